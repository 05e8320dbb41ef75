/*
 * Holds one battery-usage entry: either an app, with packageName, uid and running state, or a
 * non-app consumer named by its PowerConsumer category, together with its estimated power and
 * per-component times. Callers fill it through setters, and QuickOptimizePresenter reads running,
 * protectedApp and packageName to choose the apps it stops.
 */
package com.brilanor.appmaster.module.battery.model.entity;

import android.graphics.drawable.Drawable;

public class AppBatteryInfo {

	/**
	 * Starts true, so a new entry counts as selected until something clears it.
	 */
	public boolean selected = true;
	/**
	 * The time fields are boxed and stay null until set, so unboxing an unset value such as
	 * getScreenTime() throws NullPointerException.
	 */
	private Long wakeLockTime;
	private Long mobileTime;
	private Long wifiTime;
	private Long bluetoothTime;
	private Long screenTime;
	private Long foregroundTime;
	private Long backgroundTime;
	/**
	 * Indicates if the application is protected.
	 */
	public boolean protectedApp;
	private double power;
	private String label;
	private transient Drawable icon;
	private String packageName;
	private int uid;
	private boolean running;

	private PowerConsumer consumer;

	/**
	 * Category of a consumer; the presenter selects app entries with getUsageByType(APP).
	 */
	public enum PowerConsumer {
		IDLE, CELL, PHONE, WIFI, BLUETOOTH, SCREEN, APP, KERNEL, MEDIASERVER, OTHER
	}

	public AppBatteryInfo() {
	}

	/**
	 * Leaves power and uid at 0 and packageName null until their setters run.
	 */
	public AppBatteryInfo(String name, PowerConsumer consumer, Drawable icon) {

		this.label = name;
		this.consumer = consumer;
		this.icon = icon;
	}

	public double getPower() {
		return power;
	}

	public void setPower(double power) {
		this.power = power;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public void setIcon(Drawable icon) {
		this.icon = icon;
	}

	public void setConsumer(PowerConsumer consumer) {
		this.consumer = consumer;
	}

	public void setForegroundTime(Long foregroundTime) {
		this.foregroundTime = foregroundTime;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public void setRunning(boolean running) {
		this.running = running;
	}

	public Drawable getIcon() {
		return icon;
	}

	public void setBackgroundTime(Long backgroundTime) {
		this.backgroundTime = backgroundTime;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setWakeLockTime(Long wakeLockTime) {
		this.wakeLockTime = wakeLockTime;
	}

	public String getLabel() {
		return label;
	}

	public void setMobileTime(Long mobileTime) {
		this.mobileTime = mobileTime;
	}

	public void setWifiTime(Long wifiTime) {
		this.wifiTime = wifiTime;
	}

	public boolean isRunning() {
		return running;
	}

	public PowerConsumer getConsumer() {
		return consumer;
	}

	public void setScreenTime(Long screenTime) {
		this.screenTime = screenTime;
	}

	public Long getScreenTime() {
		return screenTime;
	}

	public void setBluetoothTime(Long bluetoothTime) {
		this.bluetoothTime = bluetoothTime;
	}

	/**
	 * Prints only package, uid, label and power, and leaves out times, consumer and icon.
	 */
	@Override
	public String toString() {
		return " packageName=" + packageName + " uid=" + uid + " label=" + label + " power=" + power;
	}
}
