/*
 * Exposes running app processes as a Flowable use case and chooses the source by API level. On
 * Lollipop and above it scans /proc through ProcFsSource; older releases query ActivityManager
 * through RunningProcessSource. Both sources emit each ProcessInfo as it is built and then
 * complete.
 */
package com.brilanor.appmaster.module.common.processes.tasks;

import com.brilanor.appmaster.base.activity.SubscriberUseCase;
import com.brilanor.appmaster.module.common.processes.entity.ProcessInfo;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;

public class ProcessListUseCase extends SubscriberUseCase<ProcessInfo, Void> {
	
	public ProcessListUseCase() {
		super(1, 0);
	}
	
	public ProcessListUseCase(int subscribeQueue, int observeQueue) {
		super(subscribeQueue, observeQueue);
	}
	
	private Flowable<ProcessInfo> fromRunningApps() {
		return Flowable.create(RunningProcessSource.getInstance(), BackpressureStrategy.DROP);
	}
	
	private Flowable<ProcessInfo> fromProcFs() {
		return Flowable.create(ProcFsSource.getInstance(), BackpressureStrategy.DROP);
	}
	
	
	@Override
	public Flowable<ProcessInfo> build(Void aVoid) {
		return getProcessSource();
	}
	
	public Flowable<ProcessInfo> getProcessSource() {
		return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP ? fromProcFs() : fromRunningApps();
	}
}
