/*
 * Adapts a single package kill into a Flowable source. Each subscription passes the emitter and
 * the package name to MonitoredKillFunction.killAndEmit, which signals the emitter once the root
 * force-stop callback fires.
 */
package com.brilanor.appmaster.module.common.processes.tasks;

import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;

final class KillEmitter implements FlowableOnSubscribe<String> {
	private final KillProcessUseCase.MonitoredKillFunction owner;
	private final String pkgName;

	private KillEmitter(KillProcessUseCase.MonitoredKillFunction owner, String pkgName) {
		this.owner = owner;
		this.pkgName = pkgName;
	}

	public static FlowableOnSubscribe<String> create(KillProcessUseCase.MonitoredKillFunction owner, String pkgName) {
		return new KillEmitter(owner, pkgName);
	}

	@Override
	public void subscribe(FlowableEmitter<String> emitter) {
		owner.killAndEmit(pkgName, emitter);
	}
}
