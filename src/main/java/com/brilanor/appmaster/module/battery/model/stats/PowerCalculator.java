/*
 * Turns the system battery statistics into a BatteryStatsProxy and estimates an average energy
 * cost per network byte from it. The proxy from fromStats, together with a PowerProfileProxy,
 * feeds estimateCostPerByte.
 */
package com.brilanor.appmaster.module.battery.model.stats;

import android.os.BatteryStats;
import android.os.Parcel;

import com.android.internal.app.IBatteryStats;

public class PowerCalculator {

	/**
	 * Throws IllegalArgumentException for null, and silently returns null if a reflective step
	 * fails.
	 */
	public static BatteryStatsProxy fromStats(IBatteryStats iStats) {
		if (iStats == null) {
			throw new IllegalArgumentException();
		}

		BatteryStatsProxy batteryStats = null;

		try {
			byte[] buffer = (byte[]) IBatteryStats.class.getMethod("getStatistics").invoke(iStats);

			Parcel parcel = Parcel.obtain();
			parcel.unmarshall(buffer, 0, buffer.length);
			// unmarshall leaves the position at the end, so the parcel is rewound for the proxy
			// constructor to read from the start.
			parcel.setDataPosition(0);

			batteryStats = new BatteryStatsProxy(parcel);
			parcel.recycle();
			// Runs after recycle, because the proxy no longer needs the parcel once it is built.
			batteryStats.distributeWorkLocked(BatteryStats.STATS_SINCE_CHARGED);
		} catch (ReflectiveOperationException e) {
		}

		return batteryStats;
	}
	
	
	// Average power cost per transferred byte, weighted over mobile and wifi traffic
	public static double estimateCostPerByte(PowerProfileProxy powerProfile, BatteryStatsProxy batteryStats){
		// Dividing the profile's hourly average by 3600 gives a per-second figure.
		double minMobileTransferRate = powerProfile.getAveragePower("radio.active") / 3600;
		double minWifiTransferRate = powerProfile.getAveragePower("wifi.active") / 3600;

		long totalMobileTransfer = batteryStats.getMobileTcpBytesSent(BatteryStats.STATS_SINCE_CHARGED) + batteryStats.getMobileTcpBytesReceived(BatteryStats.STATS_SINCE_CHARGED);
		// Wifi bytes are derived as all TCP bytes minus mobile bytes.
		long totalWifiTransfer = batteryStats.getTotalTcpBytesSent(BatteryStats.STATS_SINCE_CHARGED) + batteryStats.getTotalTcpBytesReceived(BatteryStats.STATS_SINCE_CHARGED) - totalMobileTransfer;
		
		// A zero radio time also selects the default packet size below.
		long totalMobileTransferTime = batteryStats.getRadioDataUptime() / 1000;
		
		// Bits per second: e.g. 1,000,000 bytes over 4000 ms of radio time gives
		// 1,000,000*8*1000/4000 = 2,000,000. With no mobile bytes the default stands.
		double averageMobilePacketSize = totalMobileTransferTime != 0 && totalMobileTransfer != 0 ? totalMobileTransfer * 8 * 1000.0 / totalMobileTransferTime : 200000; // Default
																									// 200Kb
		double packetDistributor = (minMobileTransferRate / (averageMobilePacketSize / 8));

		// Power used in mobile
		double mobilePower = totalMobileTransfer * packetDistributor;
		// Power used in wifi
		double wifiPower = totalWifiTransfer * (minWifiTransferRate / 125000.0);

		// Mobile cost per byte is minMobileTransferRate divided by averageMobilePacketSize/8, so
		// the default 200000 gives rate/25000 and the example's 2,000,000 gives rate/250000. Wifi
		// cost per byte is fixed at minWifiTransferRate/125000, whatever the measured time.
		double costPerByte = 0;

		// With no traffic at all the result stays 0, which avoids dividing by zero.
		if (totalWifiTransfer + totalMobileTransfer != 0) {
			costPerByte = (wifiPower + mobilePower) / (totalWifiTransfer + totalMobileTransfer);
		}

		return costPerByte;
	}
	
}
