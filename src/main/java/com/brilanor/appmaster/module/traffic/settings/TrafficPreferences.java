/*
 * Stores the app's traffic and firewall preferences in one private preference file, reached
 * through a lazily created singleton. The blocked app uid lists for Wi-Fi and mobile are kept as
 * '|'-joined strings: loadUids parses and sorts them, and addUids and removeUids change a loaded
 * copy and write it back through saveUids only when something changed. The firewall controller
 * reads these lists and the iptables flags (IPv6, inbound, leak fix, ip path) when it builds
 * rules. The remaining getters and setters hold UI and SIM state under fixed keys, with defaults
 * for unset values.
 */
package com.brilanor.appmaster.module.traffic.settings;

import android.content.Context;
import android.text.TextUtils;

import com.brilanor.appmaster.base.activity.PreferenceStore;
import com.brilanor.appmaster.base.utils.Logger;
import com.brilanor.appmaster.module.traffic.navigation.FragmentType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.StringTokenizer;

public class TrafficPreferences extends PreferenceStore
{
	
	/**
	 * The JVM initialises the holder on the first getInstance call, so the single instance is
	 * created lazily and only once, even across threads.
	 */
	private static class AppSettingsHolder
    { 
		static final TrafficPreferences INSTANCE = new TrafficPreferences();
    }

    private TrafficPreferences()
    {
    	super("appmaster_setting_pref", Context.MODE_PRIVATE);
    }

    public static TrafficPreferences getInstance()
    {
        return AppSettingsHolder.INSTANCE;
    }

	// Remove the given uids from the list stored under keyName
	private boolean removeUids(
			List<Integer> app_uid,
			String keyName) {
		Boolean changed = false;
		List<Integer> uids = loadUids(keyName);
		Logger.logDebug("SettingConfigureModel",
				" srcUids=" + uids.toString() + " app_uids=" + app_uid.toString()
				+ " key=" + keyName);
		for (Integer nuid : app_uid) {
			if (uids.indexOf(nuid) != -1) {
				changed = true;
				// nuid is an Integer, so this calls remove(Object) and drops the matching value
				// rather than the element at that index; removing [10] from [3, 10] leaves [3].
				uids.remove(nuid);
			}
		}
		// Writes back only when at least one uid was found, so the return value tells the caller
		// whether the stored list changed.
		if (changed) {
			saveUids(uids, keyName);
		}

		Logger.logDebug("SettingConfigureModel",
				" srcUids=" + uids.toString() + " changed=" + changed);
		return changed;
	}

	public boolean blockWifiUids(List<Integer> app_uid) {
		return addUids(app_uid, "AllowedPKGWifi_UIDS");
	}

	public boolean blockMobileUids(List<Integer> app_uid) {
		Logger.logDebug("SettingConfigureModel", "app_uid=" + app_uid);
		return addUids(app_uid, "AllowedPKG3G_UIDS");
	}

	public boolean unblockWifiUids(List<Integer> app_uid) {
		return removeUids(app_uid, "AllowedPKGWifi_UIDS");
	}

	public boolean unblockMobileUids(List<Integer> app_uid) {
		return removeUids(app_uid, "AllowedPKG3G_UIDS");
	}
	
	public boolean checkAndClearFirstStart() {
		// Defaults to true, so the first call ever returns true and stores false; every later call
		// returns false.
		boolean isFirstStart = getBoolean("user_first_start",true);
		if(isFirstStart) {
			putBoolean("user_first_start",false);
		}
		
		return isFirstStart;
	}

	/**
	 * Add uids to the list stored under keyName, will not modify the input list
	 * @param app_uid the uids to add
	 * @param keyName the preference key of the list
	 * @return true is a change was made
	 */
	private boolean addUids(List<Integer> app_uid,
			String keyName) {
		Boolean changed = false;
		List<Integer> uids = loadUids(keyName);
		Logger.logDebug("SettingConfigureModel",
				" srcUids=" + uids.toString() + " app_uids=" + app_uid.toString()
				+ " key=" + keyName);
		// Add application UID to the apps list if not already present
		for (Integer nuid : app_uid) {
			// Skips uids already in the list, so no duplicates are added; input [5, 5] against an
			// empty list adds 5 once, because the second pass finds the first.
			if (uids.indexOf(nuid) == -1) {
				changed = true;
				uids.add(nuid);
			}
		}
		if (changed) {
			saveUids(uids, keyName);
		}
		Logger.logDebug("SettingConfigureModel",
				" srcUids=" + uids.toString() + " changed=" + changed);
		return changed;
	}

	private void saveUids(List<Integer> uids, String keyName) {
		// Joins in list order with '|' and no trailing separator, e.g. [3, 10, 42] becomes
		// "3|10|42" and an empty list becomes an empty string.
		StringBuilder builder = new StringBuilder();
		for (Integer uid : uids) {
			if (builder.length() > 0) {
				builder.append('|');
			}
			builder.append(uid);
		}
		putString(keyName, builder.toString());
	}

	private List<Integer> loadUids(String keyName) {
		// StringTokenizer treats runs of '|' as one separator, so "3||10" yields 3 and 10, and an
		// unset key yields an empty list.
		StringTokenizer st = new StringTokenizer(getString(keyName, ""), "|");

		List<Integer> listUids = new ArrayList<Integer>();
		while (st.hasMoreTokens()) {
			String tosplit = st.nextToken();
			if(!tosplit.equals("")) {
				try {
					listUids.add(Integer.parseInt(tosplit));
				} catch (Exception e) {
					// A token that is not an integer is logged and skipped, so "3|x|10" loads as
					// [3, 10].
					Logger.logDebug("SettingConfigureModel", " paseint error: " + e);
				}
			}
		}
		// The list is sorted ascending on every load, so the order in which addUids appended uids
		// is lost on the next read; the caller receives a new ArrayList it may change.
		Collections.sort(listUids);
		Logger.logDebug("SettingConfigureModel", " listUids=" + listUids.toString());
		return listUids;
	}

	public List<Integer> getBlockedWifiUids() {
		Logger.logDebug("SettingConfigureModel", " ");
		return loadUids("AllowedPKGWifi_UIDS");
	}
	
	public List<Integer> getBlockedMobileUids() {
		Logger.logDebug("SettingConfigureModel", " ");
		return loadUids("AllowedPKG3G_UIDS");
	}

	/**
	 * iptables related
	 */
	public boolean isFixLeak(){
		// When true, the firewall controller's policy reset also runs through ip6tables even if
		// IPv6 is off.
		return getBoolean("fixLeak",false);
	}

	public boolean isEnableIPv6() {
		return getBoolean("enableIPv6", false);
	}

	public boolean isEnableInbound() {
		return getBoolean("enableInbound",false);
	}

	public boolean isKingDetect() {
		return getBoolean("kingDetect",false);
	}

	public String getIpPath() {

		// setIptablesBinary handles "system" and "builtin" explicitly and treats any other value,
		// including this default, as auto-detect.
		return getString("ip_path","auto");
	}

	public boolean isImproveProgram() {
		return getBoolean("key_imporve_program",true);
	}

	public void setImproveProgram(boolean value) {
		putBoolean("key_imporve_program", value);
	}

	public void setTrafficDetailAppPkgName(String value) {
		putString("traffic_detail_app_pkg_name", value);
	}

	public void setTrafficBeforeFragmentTag(String value) {
		putString("traffic_before_fragment_tag", value);
	}
	public boolean isShowTrafficPkgSettingNavigationView() {
		return getBoolean("show_traffic_pkg_setting_navigation_view",true);
	}

	public void setShowTrafficPkgSettingNavigationView(boolean value) {
		putBoolean("show_traffic_pkg_setting_navigation_view",value);
	}
	public String getSimImsi() {
		return getString("sim_imsi","unknown");
	}
	public void setSimImsi(String value) {
		// Null or empty input is stored as "unknown", the same value getSimImsi returns when
		// nothing is stored.
		if (TextUtils.isEmpty(value)) {
			value = "unknown";
		}
		putString("sim_imsi",value);
	}
	public String getTrafficBeforeFragmentTag() {
		return getString("traffic_before_fragment_tag",FragmentType.nameOf(FragmentType.ROOT_FRAGMENT));
	}
	public String getTrafficDetailAppPkgName() {
		return getString("traffic_detail_app_pkg_name","");
	}
	public int getTrafficDefendType() {
		return getInt("traffic_defend_type",2);
	}
	public void setAllAppsTrafficConsumeSummaryType(int value) {
		putInt("allapps_traffic_consume_summary_type",value);
	}
	public int getAllAppsTrafficConsumeSummaryType() {
		return getInt("allapps_traffic_consume_summary_type",0);
	}
}
