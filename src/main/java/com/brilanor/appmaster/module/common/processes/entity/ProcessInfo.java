/*
 * Snapshot of one app process. The superclass constructor resolves the pid, and optionally a given
 * name, then loadStats reads CPU times from the process's Stat record and total PSS from
 * ActivityManager once, so every getter returns values fixed at construction. A pid the superclass
 * rejects throws NotAndroidAppProcessException before any stats are read.
 */
package com.brilanor.appmaster.module.common.processes.entity;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;

import com.brilanor.appmaster.application.CcmtApplication;
import com.brilanor.appmaster.module.common.processes.model.AndroidAppProcess;
import com.brilanor.appmaster.module.common.processes.model.Stat;

import java.io.IOException;

public class ProcessInfo extends AndroidAppProcess {

	private String pkgName;
	private long memorySize;
	private long userTime;
	private long systemTime;
	private long childUserTime;
	private long childSystemTime;


	/**
	 * Shared by all instances and resolved when the class is first loaded, so the application
	 * instance must already exist by then.
	 */
	private static ActivityManager activityManager = (ActivityManager) CcmtApplication.getInstance().getSystemService(Context.ACTIVITY_SERVICE);

	public ProcessInfo(int pid) throws NotAndroidAppProcessException, IOException {
		super(pid);

		loadStats();
	}

	public ProcessInfo(int pid, String processName) throws NotAndroidAppProcessException, IOException {
		super(pid, processName);

		loadStats();
	}

	/**
	 * Runs last in both constructors because it needs the pid and the package name that the
	 * superclass sets up. An IOException from Stat.get aborts construction of the object.
	 */
	private void loadStats() throws IOException {
		Stat stat = Stat.get(pid);

		pkgName = getPackageName();
		userTime = stat.getUserTime();
		systemTime = stat.getSystemTime();
		childUserTime = stat.getChildUserTime();
		childSystemTime = stat.getChildSystemTime();

		// Total PSS is reported in kilobytes; stored in bytes.
		Debug.MemoryInfo[] memoryInfoArray = activityManager.getProcessMemoryInfo(new int[]{pid});
		// Only one pid is requested, so index 0 holds its result. For example, a PSS of 2048 kB
		// becomes 2097152 bytes, and the long literal keeps the multiply in long arithmetic.
		memorySize = memoryInfoArray[0].getTotalPss() * 1024L;
	}

	public String getProcessName() {
		return name;
	}

	public int getPid() {
		return pid;
	}

	public String getPkgName() {
		return pkgName;
	}

	public long getMemorySize() {
		return memorySize;
	}

	public long getUserTime() {
		return userTime;
	}

	public long getSystemTime() {
		return systemTime;
	}

	public long getChildUserTime() {
		return childUserTime;
	}

	public long getChildSystemTime() {
		return childSystemTime;
	}

	@Override
	public String toString() {
		return "[ pid=" + pid
			+ ", processName=" + name
			+ ", pkgName=" + pkgName
			+ ", memorySize=" + memorySize
			+ " ]";
	}
}
