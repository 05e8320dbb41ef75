/*
 * Wraps the hidden BatteryStatsImpl, rebuilt from a Parcel, and forwards each call to the method
 * of the same name by reflection, looking the Method up again on every call.
 * PowerCalculator.fromStats builds it from the bytes of IBatteryStats.getStatistics and calls
 * distributeWorkLocked before the byte and time getters are read. Each forwarding method catches
 * any exception, logs it and returns 0 or null. A failed construction therefore makes every getter
 * return those defaults instead of throwing.
 */
package com.brilanor.appmaster.module.battery.model.stats;

import android.os.BatteryStats;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;
import android.util.SparseArray;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public class BatteryStatsProxy {
	/**
	 * Creator
	 */
	public static final Parcelable.Creator<BatteryStatsProxy> CREATOR = new Parcelable.Creator<BatteryStatsProxy>() {
		@Override
		public BatteryStatsProxy createFromParcel(Parcel source) {
			return new BatteryStatsProxy(source);
		}

		@Override
		public BatteryStatsProxy[] newArray(int size) {
			return new BatteryStatsProxy[size];
		}
	};
	/**
	 * Stays null when construction fails; invoking an instance method on null then throws inside
	 * the try, which gives the default result.
	 */
	private Object batteryStatsImpl;

	/**
	 * Null when the class is not found, so each getMethod call throws NullPointerException, which
	 * is caught the same way.
	 */
	private Class<?> batteryStatsClass;

	/**
	 * Reads the parcel from its current position, so the caller must rewind it first and may
	 * recycle it only after this returns, as fromStats does.
	 */
	public BatteryStatsProxy(Parcel source) {
		try {
			batteryStatsClass = Class.forName("com.android.internal.os.BatteryStatsImpl");
			Constructor<?> constructor = batteryStatsClass.getConstructor(Parcel.class);
			batteryStatsImpl = constructor.newInstance(source);
		} catch (Exception e) {
			Log.e("BatteryStatsImpl", e.getMessage(), e);
		}

	}

	public long getRadioDataUptime() {
		long radioDataUptime = 0;
		try {
			Method method = batteryStatsClass.getMethod("getRadioDataUptime");
			radioDataUptime = (Long) method.invoke(batteryStatsImpl);
		} catch (Exception e) {
			Log.e("BatteryStatsImpl", e.getMessage(), e);
		}
		return radioDataUptime;
	}

	/**
	 * which selects the stats window; fromStats and estimateCostPerByte pass
	 * BatteryStats.STATS_SINCE_CHARGED.
	 */
	public long computeBatteryRealtime(long rawRealtime, int which) {
		long computeBatteryRealtime = 0;
		try {
			Method method = batteryStatsClass.getMethod("computeBatteryRealtime", long.class, int.class);
			computeBatteryRealtime = (Long) method.invoke(batteryStatsImpl, rawRealtime, which);
		} catch (Exception e) {
			Log.e("BatteryStatsImpl", e.getMessage(), e);
		}
		return computeBatteryRealtime;
	}

	/**
	 * Returns nothing, so a reflective failure here shows up only in the log.
	 */
	public void distributeWorkLocked(int which) {
		try {
			Method method = batteryStatsClass.getMethod("distributeWorkLocked", int.class);
			method.invoke(batteryStatsImpl, which);
		} catch (Exception e) {
			Log.e("BatteryStatsImpl", e.getMessage(), e);
		}
	}

	public long getMobileTcpBytesReceived(int which) {
		long mobileTcpBytesReceived = 0;
		try {
			Method method = batteryStatsClass.getMethod("getMobileTcpBytesReceived", int.class);
			mobileTcpBytesReceived = (Long) method.invoke(batteryStatsImpl, which);
		} catch (Exception e) {
			Log.e("BatteryStatsImpl", e.getMessage(), e);
		}
		return mobileTcpBytesReceived;
	}

	public long computeBatteryUptime(long curTime, int which) {
		long computeBatteryUptime = 0;
		try {
			Method method = batteryStatsClass.getMethod("computeBatteryUptime", long.class, int.class);
			computeBatteryUptime = (Long) method.invoke(batteryStatsImpl, curTime, which);
		} catch (Exception e) {
			Log.e("BatteryStatsImpl", e.getMessage(), e);
		}
		return computeBatteryUptime;
	}

	/**
	 * Returns null rather than an empty array on failure, and the cast is unchecked, so the
	 * element types are not verified here.
	 */
	public SparseArray<? extends BatteryStats.Uid> getUidStats() {
		SparseArray<BatteryStats.Uid> uidStats = null;
		try {
			Method method = batteryStatsClass.getMethod("getUidStats");
			uidStats = (SparseArray<BatteryStats.Uid>) method.invoke(batteryStatsImpl);
		} catch (Exception e) {
			Log.e("BatteryStatsImpl", e.getMessage(), e);
		}
		return uidStats;
	}

	public long getMobileTcpBytesSent(int which) {
		long mobileTcpBytesSent = 0;
		try {
			Method method = batteryStatsClass.getMethod("getMobileTcpBytesSent", int.class);
			mobileTcpBytesSent = (Long) method.invoke(batteryStatsImpl, which);
		} catch (Exception e) {
			Log.e("BatteryStatsImpl", e.getMessage(), e);
		}
		return mobileTcpBytesSent;
	}

	public long getScreenOnTime(long rawRealtime, int which) {
		long screenOnTime = 0;
		try {
			Method method = batteryStatsClass.getMethod("getScreenOnTime", long.class, int.class);
			screenOnTime = (Long) method.invoke(batteryStatsImpl, rawRealtime, which);
		} catch (Exception e) {
			Log.e("BatteryStatsImpl", e.getMessage(), e);
		}
		return screenOnTime;
	}

	public long getTotalTcpBytesReceived(int which) {
		long totalTcpBytesReceived = 0;
		try {
			Method method = batteryStatsClass.getMethod("getTotalTcpBytesReceived", int.class);
			totalTcpBytesReceived = (Long) method.invoke(batteryStatsImpl, which);
		} catch (Exception e) {
			Log.e("BatteryStatsImpl", e.getMessage(), e);
		}
		return totalTcpBytesReceived;
	}

	public long getTotalTcpBytesSent(int which) {
		long totalTcpBytesSent = 0;
		try {
			Method method = batteryStatsClass.getMethod("getTotalTcpBytesSent", int.class);
			totalTcpBytesSent = (Long) method.invoke(batteryStatsImpl, which);
		} catch (Exception e) {
			Log.e("BatteryStatsImpl", e.getMessage(), e);
		}
		return totalTcpBytesSent;
	}

}
