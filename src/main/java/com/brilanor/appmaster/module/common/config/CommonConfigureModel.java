/*
 * Keeps app-wide settings in a private preference store named appmaster_common_pref, with typed
 * getters and setters for download-update state, APK paths, one-time flags and dialog choices.
 * Each getter supplies its own default when the key was never written. Three package-name lists
 * (accele-locked, freezed and forbit) are each stored as one string joined with ";". Every add or
 * remove reads the whole string, edits the parsed list and writes it back. The constructor also
 * forces the root-dialog flag to true.
 */
package com.brilanor.appmaster.module.common.config;

import android.content.Context;
import android.text.TextUtils;

import com.brilanor.appmaster.base.activity.PreferenceStore;
import com.brilanor.appmaster.base.utils.DataUtils;
import com.brilanor.appmaster.base.utils.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 通用的参数配置
 */
public class CommonConfigureModel extends PreferenceStore {

    /**
     * Runs once per process, when getInstance is first called, and stores true each time, so a
     * false set through setShowHowToRootDialog lasts only until the process restarts.
     */
    private CommonConfigureModel() {
        super("appmaster_common_pref", Context.MODE_PRIVATE);
        setShowHowToRootDialog(true);
    }

    private static class ConfigHolder {
        static final CommonConfigureModel INSTANCE = new CommonConfigureModel();
    }

    public static CommonConfigureModel getInstance() {
        return ConfigHolder.INSTANCE;
    }

    public void setAppmastarApkPathInSystem(String filepath) {
        putString("appmastar_apk_path_in_system", filepath);
    }

    /**
     * Returns "" when no path has been stored; the user-path getter behaves the same.
     */
    public String getAppmastarApkPathInSystem() {
        return getString("appmastar_apk_path_in_system", "");
    }

    public void setAppmastarApkPathInUser(String filepath) {
        putString("appmastar_apk_path_in_user", filepath);
    }

    public String getAppmastarApkPathInUser() {
        return getString("appmastar_apk_path_in_user", "");
    }

    public void setUpdaterDownloadId(long downloadId) {
        putLong("updater_download_id", downloadId);
    }

    public void setUpdaterDownloadVersion(int version) {
        putInt("updater_download_version", version);
    }

    public void setUpdaterDownloadFilepath(String filepath) {
        putString("updater_download_filepath", filepath);
    }

    public void setUpdaterDownloadMd5(String md5) {
        putString("updater_download_md5", md5);
    }

    public void setNoPromptUpdaterVersion(int version) {
        putInt("no_promp_updater_version", version);
    }

    /**
     * Returns -1 when the key was never written.
     */
    public int getNoPromptUpdaterVersion() {
        return getInt("no_promp_updater_version", -1);
    }

    /**
     * Returns -1L when no download id has been stored; getUpdaterDownloadVersion likewise returns
     * -1.
     */
    public long getUpdaterDownloadId() {
        return getLong("updater_download_id", -1L);
    }

    public int getUpdaterDownloadVersion() {
        return getInt("updater_download_version", -1);
    }

    /**
     * Unlike the other string getters, this one defaults to null, so callers must check for null
     * rather than for an empty string.
     */
    public String getUpdaterDownloadFilepath() {
        return getString("updater_download_filepath", null);
    }

    public String getUpdaterDownloadMd5() {
        return getString("updater_download_md5", "");
    }

    public void setCheckUsagedataAccessPermission(boolean check) {
        putBoolean("check_usagedata_access_permission", check);
    }

    public boolean isCheckUsagedataAccessPermission() {
        return getBoolean("check_usagedata_access_permission", false);
    }

    public void setBootReceiverRunned(boolean is) {
        putBoolean("boot_receiver_is_runned", is);
    }

    public boolean isBootReceiverRunned() {
        return getBoolean("boot_receiver_is_runned", false);
    }

    /**
     * Read-modify-write of the whole list: an already present name leaves the list unchanged, but
     * the joined string is written either way.
     */
    public void addAcceleLockedApp(String pkgName) {
        List<String> pkgnameList = getAcceleLockedApps();
        if (pkgnameList.indexOf(pkgName) < 0) {
            pkgnameList.add(pkgName);
        }
        String value = DataUtils.join(pkgnameList.iterator(), ";");
        Logger.logDebug("CommonConfigureModel", "value=" + value);
        putString("accele_locked_apps_pkgname_list", value);
    }

    /**
     * Writes only when the name was stored; List.remove(Object) drops the first match.
     */
    public void removeAcceleLockedApp(String pkgName) {
        List<String> pkgnameList = getAcceleLockedApps();
        if (pkgnameList.indexOf(pkgName) >= 0) {
            pkgnameList.remove(pkgName);
            String value = DataUtils.join(pkgnameList.iterator(), ";");
            Logger.logDebug("CommonConfigureModel", "value=" + value);
            putString("accele_locked_apps_pkgname_list", value);
        }
    }

    /**
     * Stored "a;b" splits to [a, b]. The unset default "" splits to one empty string, which the
     * emptiness check drops, giving an empty list. Empty pieces from ";;" are dropped the same
     * way, and a name containing ';' would come back as several entries.
     */
    public List<String> getAcceleLockedApps() {
        String[] item = getString("accele_locked_apps_pkgname_list", "").split(";");
        List<String> pkgnameList = new ArrayList<String>(item.length);
        for (String str : item) {
            if (!TextUtils.isEmpty(str)) {
                pkgnameList.add(str);
            }
        }
        return pkgnameList;
    }

    /**
     * Same scheme as addAcceleLockedApp, under the freezed_apps key.
     */
    public void addFreezedApp(String pkgName) {
        List<String> pkgnameList = getFreezedApps();
        if (pkgnameList.indexOf(pkgName) < 0) {
            pkgnameList.add(pkgName);
        }
        String value = DataUtils.join(pkgnameList.iterator(), ";");
        Logger.logDebug("CommonConfigureModel", "value=" + value);
        putString("freezed_apps_pkgname_list", value);
    }

    public void removeFreezedApp(String pkgName) {
        List<String> pkgnameList = getFreezedApps();
        if (pkgnameList.indexOf(pkgName) >= 0) {
            pkgnameList.remove(pkgName);
            String value = DataUtils.join(pkgnameList.iterator(), ";");
            Logger.logDebug("CommonConfigureModel", "value=" + value);
            putString("freezed_apps_pkgname_list", value);
        }
    }

    /**
     * Parses like getAcceleLockedApps; each call builds a new list, so changing it writes nothing
     * back.
     */
    public List<String> getFreezedApps() {
        String[] item = getString("freezed_apps_pkgname_list", "").split(";");
        List<String> pkgnameList = new ArrayList<String>(item.length);
        for (String str : item) {
            if (!TextUtils.isEmpty(str)) {
                pkgnameList.add(str);
            }
        }
        return pkgnameList;
    }

    /**
     * Same scheme as addAcceleLockedApp, under the forbit_apps key.
     */
    public void addForbitApp(String pkgName) {
        List<String> pkgnameList = getForbitApps();
        if (pkgnameList.indexOf(pkgName) < 0) {
            pkgnameList.add(pkgName);
        }
        String value = DataUtils.join(pkgnameList.iterator(), ";");
        Logger.logDebug("CommonConfigureModel", "value=" + value);
        putString("forbit_apps_pkgname_list", value);
    }

    /**
     * Merges a batch with one write. Names are appended in order, and a name already stored or
     * repeated in appList is skipped: stored [a] plus [b, a, b] writes the list [a, b].
     */
    public void addForbitApps(List<String> appList) {
        List<String> pkgnameList = getForbitApps();
        for (String pkgName : appList) {
            if (pkgnameList.indexOf(pkgName) < 0) {
                pkgnameList.add(pkgName);
            }
        }
        String value = DataUtils.join(pkgnameList.iterator(), ";");
        Logger.logDebug("CommonConfigureModel", "value=" + value);
        putString("forbit_apps_pkgname_list", value);
    }

    /**
     * Writes only when the name was stored, dropping its first occurrence.
     */
    public void removeForbitApp(String pkgName) {
        List<String> pkgnameList = getForbitApps();
        if (pkgnameList.indexOf(pkgName) >= 0) {
            pkgnameList.remove(pkgName);
            String value = DataUtils.join(pkgnameList.iterator(), ";");
            Logger.logDebug("CommonConfigureModel", "value=" + value);
            putString("forbit_apps_pkgname_list", value);
        }
    }

    /**
     * Parses like getAcceleLockedApps, skipping empty pieces.
     */
    public List<String> getForbitApps() {
        String[] item = getString("forbit_apps_pkgname_list", "").split(";");
        List<String> pkgnameList = new ArrayList<String>(item.length);
        for (String str : item) {
            if (!TextUtils.isEmpty(str)) {
                pkgnameList.add(str);
            }
        }
        return pkgnameList;
    }

    /**
     * 设置是否显示提示root弹框
     */
    public void setShowHowToRootDialog(boolean isShow) {
        putBoolean("show_how_to_root_dialog", isShow);
    }

    /**
     * 获取是否显示提示root弹框
     */
    public boolean isShowHowToRootDialog() {
        // Defaults to true, and the constructor stores true too, so this reads false only after
        // setShowHowToRootDialog(false) in the current process.
        return getBoolean("show_how_to_root_dialog", true);
    }

    /**
     * 是否显示评分弹框
     */
    public void setShowScoreDialog(boolean isShow) {
        putBoolean("key_show_score_dialog", isShow);
    }

    /**
     * 是否显示评分弹框
     */
    public boolean isShowScoreDialog() {
        // Defaults to true until setShowScoreDialog stores a value.
        return getBoolean("key_show_score_dialog", true);
    }

    /**
     * 获取已经显示的 评分弹框 的版本号
     */
    public int getShowScoreDialogVersion() {
        // Returns 0 when no version has been stored.
        return getInt("key_show_score_dialog_version", 0);
    }

    /**
     * 设置已经显示的 评分弹框 的版本号
     */
    public void setShowScoreDialogVersion(int version) {
        putInt("key_show_score_dialog_version", version);
    }
}
