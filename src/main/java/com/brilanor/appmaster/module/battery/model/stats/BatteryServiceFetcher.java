/*
 * Looks up the "batteryinfo" binder through the hidden ServiceManager.getService by reflection and
 * wraps it as an IBatteryStats proxy. Any failure is logged and yields null, which
 * PowerCalculator.fromStats rejects with IllegalArgumentException, so callers must check the
 * result.
 */
package com.brilanor.appmaster.module.battery.model.stats;

import android.os.IBinder;
import android.util.Log;

import com.android.internal.app.IBatteryStats;

import java.lang.reflect.Method;

public final class BatteryServiceFetcher {

	public static IBatteryStats getBatteryStatsService() {
		IBatteryStats batteryStats = null;

		try {
			final Class<?> c = Class.forName("android.os.ServiceManager",
					false, Thread.currentThread().getContextClassLoader());
			final Method m = c.getMethod("getService",
					new Class[] { String.class });
			final IBinder binder = (IBinder) m.invoke(null,
					new Object[] { "batteryinfo" });
			batteryStats = IBatteryStats.Stub.asInterface(binder);

		} catch (Exception e) {
			Log.e("FrameworkHelper", e.getMessage(), e);
		}

		return batteryStats;
	}

}
