/*
 * Synchronous counterparts of the reactive process tasks. Listing collects ProcessInfo objects
 * into a List, reading /proc on Lollipop and above and ActivityManager below. Stopping uses a root
 * force-stop shell command with a background-kill fallback, or a plain background kill on unrooted
 * devices. killBackground and buildForceStopCommand are package-private, so the kill emitters and
 * KillProcessUseCase share the same command and fallback.
 */
package com.brilanor.appmaster.module.common.processes.tasks;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import com.brilanor.appmaster.application.CcmtApplication;
import com.brilanor.appmaster.base.utils.Logger;
import com.brilanor.appmaster.base.utils.SystemInfoUtils;
import com.brilanor.appmaster.module.common.root.IptablesController;
import com.brilanor.appmaster.module.common.processes.entity.ProcessInfo;
import com.brilanor.appmaster.module.common.processes.model.AndroidAppProcess;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ProcessManager {
	
	public  static List<ProcessInfo> getRunningProcesses() {
		return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP ? listProcFsProcesses() : listRunningApps();
	}
	
	/**
	 * On the root path this returns before the command finishes, because the result only arrives
	 * later in a callback.
	 */
	public static void forceStop(String pkgName) {
		if (SystemInfoUtils.isRooted()) {
			forceStopWithCheck(pkgName);
		} else {
			killBackground(pkgName);
		}
	}
	
	static String buildForceStopCommand(String pkgName) {
		// Builds the shell text passed to executeCommand. For example, package com.example.app
		// gives "am force-stop  com.example.app".
		return "am force-stop  " + pkgName;
	}
	
	private static List<ProcessInfo> listRunningApps() {
		List<ProcessInfo> processInfos = new ArrayList<>();
		
		ActivityManager am = (ActivityManager) CcmtApplication.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processInfoList = am.getRunningAppProcesses();
		// getRunningAppProcesses may return null, in which case the result is an empty list.
		if (processInfoList != null) {
			for (ActivityManager.RunningAppProcessInfo processInfo : processInfoList) {
				try {
					ProcessInfo info = new ProcessInfo(processInfo.pid, processInfo.processName);
					
					processInfos.add(info);
				} catch (IOException e) {
					e.printStackTrace();
				} catch (AndroidAppProcess.NotAndroidAppProcessException e) {
					continue;
				}
			}
			
		}
		return processInfos;
	}
	
	private static List<ProcessInfo> listProcFsProcesses() {
		List<ProcessInfo> processInfoList = new ArrayList<>();
		
		File dir = new File("/proc");
		
		for (File file : dir.listFiles()) {
			if (file.isDirectory()) {
				try {
					// Only directory names that parse as an int are treated as pids; any other
					// name logs a stack trace and is skipped.
					int pid = Integer.parseInt(file.getName());
					
					ProcessInfo info = new ProcessInfo(pid);
					
					// Processes whose superclass-resolved name is empty are left out of the list.
					if (!TextUtils.isEmpty(info.getProcessName())) {
						processInfoList.add(info);
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (AndroidAppProcess.NotAndroidAppProcessException e) {
					continue;
				}
			}
		}
		return processInfoList;
	}
	
	static void killBackground(String pkgName){
		Logger.logDebug("Processes", " pkgname=" + pkgName);
		ActivityManager am = (ActivityManager) CcmtApplication.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
		// This runs in both the unrooted path and the root fallback.
		am.killBackgroundProcesses(pkgName);
	}

	// Runs a force-stop command and falls back to killing background processes when it fails.
	private static void forceStopWithCheck(final String pkgName)	{
		new IptablesController.IptablesState().setCallback(new IptablesController.IptablesState.Callback() {

			@Override
			public void onComplete(IptablesController.IptablesState state) {

				if (state != null) {
					// Only a negative exit code triggers the fallback; a null state or a
					// non-negative code leaves the outcome to the force-stop command.
					if (state.exitCode < 0) {

						killBackground(pkgName);
					}
				}
			}
		}).setUseRoot(true).executeCommand(CcmtApplication.getInstance(), buildForceStopCommand(pkgName));
	}
}
