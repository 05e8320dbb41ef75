/*
 * Flowable source for the non-root kill path. On each subscription it kills the package's
 * background processes through ProcessManager.killBackground, then emits the package name once and
 * completes, all on the subscribing thread.
 */
package com.brilanor.appmaster.module.common.processes.tasks;

import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;

import com.brilanor.appmaster.base.utils.Logger;

final class PackageKillEmitter implements FlowableOnSubscribe<String> {
	private final String pkgName;

	private PackageKillEmitter(String pkgName) {
		this.pkgName = pkgName;
	}

	public static FlowableOnSubscribe<String> create(String pkgName) {
		return new PackageKillEmitter(pkgName);
	}

	@Override
	public void subscribe(FlowableEmitter<String> emitter) {
		Logger.logDebug("KillProcessUseCase", " thread=" + Thread.currentThread().getName() + " info=" + pkgName);
		ProcessManager.killBackground(pkgName);

		emitter.onNext(pkgName);
		emitter.onComplete();
	}
}
