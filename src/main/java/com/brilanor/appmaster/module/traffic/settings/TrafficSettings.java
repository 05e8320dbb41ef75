/*
 * Holds traffic accounting settings in a second private preference file behind a lazily created
 * singleton. These cover data totals and usage counters per network, billing cycle type, start day
 * and time bounds, over-limit alerts, and the schedule and lock for disabling network access. Each
 * getter reads one fixed key and returns a default when the key is unset. Its matching setter
 * writes the same key through the PreferenceStore put methods without checking the value. A few
 * defaults are computed from the running API level at each read rather than stored.
 */
package com.brilanor.appmaster.module.traffic.settings;

import android.content.Context;
import android.os.Build;

import com.brilanor.appmaster.base.activity.PreferenceStore;
import com.brilanor.appmaster.base.utils.Logger;

public class TrafficSettings extends PreferenceStore
{   
	/**
	 * Same holder idiom as TrafficPreferences: the JVM builds the instance once, on the first
	 * getInstance call.
	 */
	private static class TrafficSettingsHolder
    { 
		static final TrafficSettings INSTANCE = new TrafficSettings();
    }

    private TrafficSettings()
    {
    	super("netserver_setting_pref", Context.MODE_PRIVATE);
    }

    public static TrafficSettings getInstance()
    {
        return TrafficSettingsHolder.INSTANCE;
    }
	/**
	 * alarm wifi status		
	 */
    public boolean isAlarmWifiStatus() {
    	return getBoolean("alarm_wifi_status",false);
    }

    /**			   
	 * disable network wifi
	 */
	public int getTrafficDisableNetworkLockTimeLength() {
		// Returns 5 until setTrafficDisableNetworkLockTimeLength stores another value.
		return getInt("traffic_disable_network_lock_time_length",5);
	}

    /**			   
	 * disable network
	 */
	public boolean isTrafficDisableMobileWhenWifiOpen() {
		// Defaults to true, so this setting stays on until setTrafficDisableMobileWhenWifiOpen
		// stores false.
		return getBoolean("traffic_disable_mobile_when_wifi_open",true);
	}

	/**
     * disable network wifi
     */
    public boolean isTrafficDisableNetworkLockSwitcher() {
    	// The default is evaluated on each read: true below API 21 (Lollipop), false from API 21
    	// on. A value stored by setTrafficDisableNetworkLockSwitcher takes precedence over it.
    	return getBoolean("traffic_disable_network_lock_switcher",Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP);
    }

    /**			   
	 * disable network
	 */
	public String getTrafficDisableNetworkTimezoneEnd() {
		// With both keys unset the window runs from "00:00" to "07:00". The strings come back
		// exactly as the matching setters stored them, with no format check here.
		return getString("traffic_disable_network_timezone_end","07:00");
	}

    /**			   
	 * disable network
	 */
	public String getTrafficDisableNetworkTimezoneStart() {
		return getString("traffic_disable_network_timezone_start","00:00");
	}
	
	/**
     * disable network
     */
    public boolean isTrafficDisableNetworkTimezoneSwitcher() {
    	// Uses the same API-level default as the lock switcher: true below Lollipop, false on
    	// Lollipop and later.
    	return getBoolean("traffic_disable_network_timezone_switcher",Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP);
    } 

    /**			   
	 * network ctrl
	 */
	public boolean isTrafficNewAppDefaultMobileSwitcher() {	
		// Both new-app default switches read true until their setters store false.
		return getBoolean("traffic_new_app_default_mobile_switcher",true);
	}

	/**
     *  network ctrl
     */
    public boolean isTrafficNewAppDefaultWifiSwitcher() {
    	return getBoolean("traffic_new_app_default_wifi_switcher",true);	
    }

    /**
     * traffic alert hint
     */
    public int getTrafficOverAlertSwitchHint() {
    	// The default is 3 on Lollipop and later and 1 below it; setTrafficOverAlertSwitchHint
    	// stores any int.
    	return getInt("traffic_over_alert_switch_hint",Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? 3 : 1); 
    }

    /**
     * traffic alert limit
     */
    public int getTrafficOverAlertSwitchLimit() {
    	// The default is 90 when unset; setTrafficOverAlertSwitchLimit writes any int, so range
    	// checks must happen in callers.
    	return getInt("traffic_over_alert_switch_limit",90);
	}
    
    /**
     * traffic alert switch
     */
    public boolean isTrafficOverAlertSwitch() {
    	// Over-limit alerts are on by default.
    	return getBoolean("traffic_over_alert_switch", true);
	}
    
    public long getStasTrafficTime() {
		// Returns 0 when no time has been stored.
		return getLong("stas_traffic_time",0);
	}

	public void setTrafficTimePerCycleWifi(int value) {
		putInt("traffic_time_per_cycle_wifi",value);
	}
	public void setTrafficTotalMobile(long value) {
		putLong("traffic_total_mobile",value);
	}
	public void setTrafficDisableNetworkTimezoneEnd(String value) {
		putString("traffic_disable_network_timezone_end",value);
	}
	public void setTrafficOverDialogShow(boolean value) {
		putBoolean("traffic_over_dialog_show", value);
	}
	public void setTrafficTimePerCycleMobile(int value) {
		putInt("traffic_time_per_cycle_mobile",value);
	}
	public void setTrafficTotalWifi(long value) {
		putLong("traffic_total_wifi",value);  
	}
	public void setTrafficDisableNetworkTimezoneStart(String value) {
		putString("traffic_disable_network_timezone_start",value);  
	}
	
	public void setTrafficOverAlertDialogShow(boolean value) {
		putBoolean("traffic_over_alert_dialog_show", value);
	}

	public long getTrafficTotalMobile() {
		return getLong("traffic_total_mobile",0);
	}
	public void setTrafficCycletypeWifi(int value) {
		putInt("traffic_cycletype_wifi",value);
	}
	public void setTrafficUsedMobile(long value) {
		Logger.logDebug("NetworkService","setTrafficUsedMobile used="+value);
		// Writes "traffic_used_mobile", the key that getTrafficUsedMobile reads.
		putLong("traffic_used_mobile",value);
	}
	public void setTrafficSaveSwitch(boolean value) {
		putBoolean("traffic_save_switch",value); 
		// Only this setter calls commit after writing.
		commit();
	}
	public long getTrafficTotalWifi() {
		return getLong("traffic_total_wifi",0);
	}
	public void setTrafficCycletypeMobile(int value) {
		putInt("traffic_cycletype_mobile",value);
	}
	public void setTrafficUsedWifi(long value) {
		Logger.logDebug("NetworkService","setTrafficUsedWifi used="+value);
		// Logs each value before storing it, as setTrafficUsedMobile does.
		putLong("traffic_used_wifi",value);
	}
	public void setLockScreenMobileStatus(boolean value) {
		putBoolean("lock_screen_mobile_status", value);
	}
	

	public int getTrafficTimePerCycleWifi() {
		return getInt("traffic_time_per_cycle_wifi",0);
	}
	public void setTrafficStartdayWifi(int value) {
		putInt("traffic_startday_wifi",value);
	}
	public void setTrafficTotalForDisplayMobile(long value) {
		putLong("traffic_total_for_display_mobile",value);  
	}

	public void setAlarmMobileStatus(boolean value) {
		putBoolean("alarm_mobile_status", value);
	}

	public int getTrafficTimePerCycleMobile() {
		return getInt("traffic_time_per_cycle_mobile",0);
	}
	public void setTrafficStartdayMobile(int value) {
		putInt("traffic_startday_mobile",value);
	}
	public void setTrafficTotalForDisplayWifi(long value) {
		putLong("traffic_total_for_display_wifi",value);  
	}

	public void setAlarmWifiStatus(boolean value) {
		putBoolean("alarm_wifi_status", value);
	}

	public int getTrafficCycletypeWifi() {
		return getInt("traffic_cycletype_wifi",0);
	}

	public void setTrafficUnitForDisplayMobile(int value) {
		putInt("traffic_unit_for_display_mobile",value);
	}

	public void setTrafficCycleStarttimeWifi(long value) {
		putLong("traffic_cycle_starttime_wifi",value);
	}

	public void setTrafficDisableMobileWhenWifiOpen(boolean value) {
		putBoolean("traffic_disable_mobile_when_wifi_open",value);
	}

	public int getTrafficCycletypeMobile() {
		return getInt("traffic_cycletype_mobile",0);
	}

	public void setTrafficUnitForDisplayWifi(int value) {
		putInt("traffic_unit_for_display_wifi",value);
	}

	public void setTrafficCycleEndtimeWifi(long value) {
		putLong("traffic_cycle_endtime_wifi",value);
	}

	public void setTrafficDisableNetworkLockSwitcher(boolean value) {
		putBoolean("traffic_disable_network_lock_switcher",value);
	}

	public int getTrafficStartdayWifi() {
		return getInt("traffic_startday_wifi",0);
	}

	public void setTrafficDisableNetworkTimezoneSwitcher(boolean value) {
		putBoolean("traffic_disable_network_timezone_switcher",value);
	}

	public void setTrafficDisableNetworkLockTimeLength(int value) {
		putInt("traffic_disable_network_lock_time_length",value);
	}

	public void setTrafficCycleStarttimeMobile(long value) {
		putLong("traffic_cycle_starttime_mobile",value);
	}
	public int getTrafficStartdayMobile() {
		return getInt("traffic_startday_mobile",0);
	}

	public void setTrafficNewAppDefaultMobileSwitcher(boolean value) {
		putBoolean("traffic_new_app_default_mobile_switcher",value);
	}
	public void setTrafficOverAlertSwitchHint(int value) {
		putInt("traffic_over_alert_switch_hint",value);	
	}

	public void setTrafficCycleEndtimeMobile(long value) {
		putLong("traffic_cycle_endtime_mobile",value);
	}

	public long getTrafficUsedMobile() {
		return getLong("traffic_used_mobile",0);
	}

	public void setTrafficOverAlertSwitchLimit(int value) {
		putInt("traffic_over_alert_switch_limit",value);
	}

	public void setStasTrafficTime(long value) {
		putLong("stas_traffic_time",value);  
	}

	public void setTrafficNewAppDefaultWifiSwitcher(boolean value) {
		putBoolean("traffic_new_app_default_wifi_switcher",value); 
	}
	public long getTrafficUsedWifi() {
		// The usage and total counters all default to 0 when unset.
		return getLong("traffic_used_wifi",0);
	}
	public void setTrafficOverAlertSwitch(boolean value) {
		putBoolean("traffic_over_alert_switch",value);
	}
	public long getTrafficTotalForDisplayMobile() {
		return getLong("traffic_total_for_display_mobile",0);
	}
	public int getTrafficUnitForDisplayMobile() {
		return getInt("traffic_unit_for_display_mobile",0);
	}
	public long getTrafficTotalForDisplayWifi() {
		return getLong("traffic_total_for_display_wifi",0);
	}
	public int getTrafficUnitForDisplayWifi() {
		return getInt("traffic_unit_for_display_wifi",0);
	}
	public long getTrafficCycleStarttimeWifi() {
		// Cycle start and end times default to -1 rather than 0, unlike the usage and total
		// counters, so an unset bound can be told apart from a stored zero.
		return getLong("traffic_cycle_starttime_wifi",-1);
	}
	public long getTrafficCycleEndtimeWifi() {
		return getLong("traffic_cycle_endtime_wifi",-1);
	}

	public long getTrafficCycleStarttimeMobile() {
		return getLong("traffic_cycle_starttime_mobile",-1);
	}
	public long getTrafficCycleEndtimeMobile() {
		return getLong("traffic_cycle_endtime_mobile",-1);
	}
	public boolean isTrafficOverDialogShow() {
		// Both dialog flags default to true, so the dialogs stay enabled until their setters store
		// false.
		return getBoolean("traffic_over_dialog_show",true);
	}
	public boolean isTrafficOverAlertDialogShow() {
		return getBoolean("traffic_over_alert_dialog_show",true);
	}
	public boolean isTrafficSaveSwitch() {
		return getBoolean("traffic_save_switch",false);
	}

	public boolean isLockScreenMobileStatus() {
		return getBoolean("lock_screen_mobile_status",false);
	}
	public boolean isLockScreenWifiStatus() {
		return getBoolean("lock_screen_wifi_status",false);
	}
	public boolean isAlarmMobileStatus() {
		return getBoolean("alarm_mobile_status",false);
	}
}
