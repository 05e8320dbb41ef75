/*
 * Wraps the hidden PowerProfile built for a Context and forwards getter calls to it by reflection,
 * looking up each Method again on every call. Any failure is logged and returns 0, including a
 * failed construction that leaves both fields null.
 */
package com.brilanor.appmaster.module.battery.model.stats;

import android.content.Context;
import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public class PowerProfileProxy {
	private Object powerProfileInstance;
	private Class<?> powerProfileClass;

	public PowerProfileProxy(Context context) {
		try {
			powerProfileClass = Class.forName("com.android.internal.os.PowerProfile");
			Constructor<?> constructor = powerProfileClass.getConstructor(Context.class);
			powerProfileInstance = constructor.newInstance(context);
		} catch (Exception e) {
			Log.e("PowerProfile", e.getMessage(), e);
		}

	}

	/**
	 * type is a profile key, such as "radio.active" or "wifi.active" as used in
	 * estimateCostPerByte.
	 */
	public double getAveragePower(String type) {
		double averagePower = 0;
		try {
			Method method = powerProfileClass.getMethod("getAveragePower", String.class);
			averagePower = (Double) method.invoke(powerProfileInstance, type);
		} catch (Exception e) {
			Log.e("PowerProfile", e.getMessage(), e);
		}
		return averagePower;
	}

	/**
	 * Binds the (String, int) overload of the hidden method and passes level through unchanged.
	 */
	public double getAveragePower(String type, int level) {
		double averagePower = 0;
		try {
			Method method = powerProfileClass.getMethod("getAveragePower", String.class, int.class);
			averagePower = (Double) method.invoke(powerProfileInstance, type, level);
		} catch (Exception e) {
			Log.e("PowerProfile", e.getMessage(), e);
		}
		return averagePower;
	}

	
	/**
	 * Returns 0 on failure, so a loop over the speed steps then runs no times.
	 */
	public int getNumSpeedSteps() {
		int numSpeedSteps = 0;
		try {
			Method method = powerProfileClass.getMethod("getNumSpeedSteps");
			numSpeedSteps = (Integer) method.invoke(powerProfileInstance);
		} catch (Exception e) {
			Log.e("PowerProfile", e.getMessage(), e);
		}
		return numSpeedSteps;
	}
}
