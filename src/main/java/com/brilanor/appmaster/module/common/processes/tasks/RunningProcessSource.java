/*
 * Streams app processes known to ActivityManager. On each subscription it reads
 * getRunningAppProcesses, builds a ProcessInfo from each entry's pid and process name, emits it,
 * and then completes. Entries that fail with IOException are logged and skipped, entries rejected
 * as non-app processes are skipped silently, and a null list completes with no items.
 */
package com.brilanor.appmaster.module.common.processes.tasks;

import android.app.ActivityManager;
import android.content.Context;

import com.brilanor.appmaster.application.CcmtApplication;
import com.brilanor.appmaster.module.common.processes.entity.ProcessInfo;
import com.brilanor.appmaster.module.common.processes.model.AndroidAppProcess;

import java.io.IOException;
import java.util.List;

import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;

final class RunningProcessSource implements FlowableOnSubscribe<ProcessInfo> {
	
	private final static RunningProcessSource INSTANCE = new RunningProcessSource();
	
	private RunningProcessSource() {
		
	}
	
	public static FlowableOnSubscribe<ProcessInfo> getInstance() {
		return INSTANCE;
	}
	
	@Override
	public void subscribe(FlowableEmitter<ProcessInfo> emitter) {
		ActivityManager am = (ActivityManager) CcmtApplication.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processInfoList = am.getRunningAppProcesses();
		if (processInfoList != null) {
			for (ActivityManager.RunningAppProcessInfo processInfo : processInfoList) {
				try {
					// The name comes straight from ActivityManager, and unlike ProcFsSource no
					// empty-name check follows before emitting.
					ProcessInfo info = new ProcessInfo(processInfo.pid, processInfo.processName);
					
					emitter.onNext(info);
				} catch (IOException e) {
					e.printStackTrace();
				} catch (AndroidAppProcess.NotAndroidAppProcessException e) {
					continue;
				}
			}
		}

		emitter.onComplete();
	}
}
