/*
 * Kills a list of packages as a reactive use case. build picks a root path on rooted devices and a
 * plain path otherwise, and both paths turn each package name into its own inner Flowable merged
 * by flatMap. Names are therefore emitted as each kill finishes, not in list order. On the root
 * path each kill runs a force-stop shell command and falls back to killing background processes
 * only when the command's exit code is negative.
 */
package com.brilanor.appmaster.module.common.processes.tasks;

import java.util.List;

import com.brilanor.appmaster.application.CcmtApplication;
import com.brilanor.appmaster.base.activity.SubscriberUseCase;
import com.brilanor.appmaster.base.utils.Logger;
import com.brilanor.appmaster.base.utils.SystemInfoUtils;
import com.brilanor.appmaster.module.common.root.IptablesController;

import org.reactivestreams.Publisher;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.functions.Function;

public class KillProcessUseCase extends SubscriberUseCase<String, List<String>> {
	
	public KillProcessUseCase() {
		super(1, 0);
	}

	private Flowable<String> killWithMonitor(List<String> pkgNames) {
		return Flowable.fromIterable(pkgNames).flatMap(new MonitoredKillFunction());
	}
	private static Flowable<String> killSimple(List<String> pkgNames) {
		return Flowable.fromIterable(pkgNames).flatMap(new Function<String, Publisher<String>>() {
            @Override
            public Publisher<String> apply(final String pkgName) {
                // The source emits exactly one item, the package name, after killBackground
                // returns, and then completes.
                return Flowable.create(PackageKillEmitter.create(pkgName), BackpressureStrategy.DROP);
            }

        });
	}
	
	@Override
	protected Flowable<String> build(List<String> pkgNames) {
		// Whether the device is rooted is checked again on every build rather than cached.
		return SystemInfoUtils.isRooted() ? killWithMonitor(pkgNames) : killSimple(pkgNames);
	}

	// Force-stops each package through a shell command and falls back to killing its background processes on failure.
	static final class MonitoredKillFunction implements Function<String, Publisher<String>> {
            @Override
            public Publisher<String> apply(final String pkgName) {
                return Flowable.create(KillEmitter.create(this, pkgName), BackpressureStrategy.DROP);
            }

            /**
             * The emitter completes only inside the callback, so the inner Flowable stays open
             * until executeCommand reports back. A null state skips the fallback but still emits
             * the package name and completes.
             */
            void killAndEmit(final String pkgName, final FlowableEmitter<String> emitter) {
                Logger.logDebug("KillProcessUseCase", " thread=" + Thread.currentThread().getName());
		        new IptablesController.IptablesState().setCallback(new IptablesController.IptablesState.Callback() {

			        @Override
			        public void onComplete(IptablesController.IptablesState state) {

				        if (state != null) {
					        if (state.exitCode < 0) {

						        ProcessManager.killBackground(pkgName);
					        }
                        }
                    Logger.logDebug("KillProcessUseCase", " thread=" + Thread.currentThread().getName() + " info=" + pkgName);
			        emitter.onNext(pkgName);
			        emitter.onComplete();
		        }
                }).setUseRoot(true).executeCommand(CcmtApplication.getInstance(), ProcessManager.buildForceStopCommand(pkgName));
            }
	}
}
