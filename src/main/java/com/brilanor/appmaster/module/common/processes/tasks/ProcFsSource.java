/*
 * Streams app processes by scanning /proc on each subscription. Each numeric directory name is
 * taken as a pid and wrapped in a ProcessInfo, which is emitted only when its process name is
 * non-empty. Completion follows the full scan, and one stateless instance serves all subscribers.
 */
package com.brilanor.appmaster.module.common.processes.tasks;

import android.text.TextUtils;

import com.brilanor.appmaster.module.common.processes.entity.ProcessInfo;
import com.brilanor.appmaster.module.common.processes.model.AndroidAppProcess;

import java.io.File;
import java.io.IOException;

import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;

final class ProcFsSource implements FlowableOnSubscribe<ProcessInfo> {
	
	private final static ProcFsSource INSTANCE = new ProcFsSource();
	
	private ProcFsSource() {
	}

	public static FlowableOnSubscribe<ProcessInfo> getInstance() {
		return INSTANCE;
	}
	
	@Override
	public void subscribe(FlowableEmitter<ProcessInfo> emitter) {
		File dir = new File("/proc");

		for (File file : dir.listFiles()) {
			if (file.isDirectory()) {
				try {
					// Entries such as "self" fail parseInt; they are logged and skipped, so a bad
					// entry never stops the scan.
					int pid = Integer.parseInt(file.getName());

					ProcessInfo info = new ProcessInfo(pid);

					if (!TextUtils.isEmpty(info.getProcessName())) {
						emitter.onNext(info);
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (AndroidAppProcess.NotAndroidAppProcessException e) {
					// Pids that are not app processes are skipped without logging.
					continue;
				}

			}
		}
		emitter.onComplete();
	}
}
