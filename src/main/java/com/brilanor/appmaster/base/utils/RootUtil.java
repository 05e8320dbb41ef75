/*
 * Runs batches of root shell commands through ProcessQueryTask to copy this app's APK into the
 * system partition, kill the zygote process, and uninstall packages. showRootDialog offers a
 * restart when the stored system APK path exists, and otherwise an enable dialog whose listener
 * leads to promoteToSystemApp. The copy and uninstall batches remount /system read-write, change
 * files, and remount it read-only. They store or read both APK paths in CommonConfigureModel.
 * Subscriber callbacks stop the flow when the state is null or the exit code is negative.
 */
package com.brilanor.appmaster.base.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.brilanor.appmaster.R;
import com.brilanor.appmaster.base.activity.DefaultSubscriber;
import com.brilanor.appmaster.module.common.event.EventBus;
import com.brilanor.appmaster.module.common.config.CommonConfigureModel;
import com.brilanor.appmaster.module.common.root.ProcessQueryTask;
import com.brilanor.appmaster.module.common.view.common.CommonDialogs;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RootUtil {

    /**
     * Picks the system install path by API level: below 19 it is /system/app/AppMaster.apk, for 19
     * and 20 it is /system/priv-app/AppMaster.apk, and above 20 it is
     * /system/priv-app/AppMaster/AppMaster.apk inside a per-app folder.
     */
    private static String getSystemAppPath(){
        String appSystemPath = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
                appSystemPath = "/system/priv-app/" + "AppMaster" + "/";
            } else {
                appSystemPath = "/system/priv-app/";
            }
        } else {
            appSystemPath = "/system/app/";
        }
        appSystemPath += "AppMaster.apk";
        return appSystemPath;
    }
    /**
     * Builds an ordered command list: the read-write remount comes first and the read-only remount
     * last, so /system is writable only around the copy and chmod steps.
     */
    private static List<String> buildRemountCommands(String srcApkPath){
        List<String> remountCmds = new ArrayList<>();
        remountCmds.add("mount -o remount,rw -t /dev/block/mtdblock0 /system");

        String appSystemPath = getSystemAppPath();

        File dstApk = new File(appSystemPath);
        File appSystemParentDir = dstApk.getParentFile();
        // An existing system copy is replaced only when its size differs from the source; with
        // equal sizes the cp is skipped, but chmod 644 and both remounts still run.
        if (dstApk.exists()) {
            File fSrc = new File(srcApkPath);
            long srcSize = fSrc.length();
            long dstSize = dstApk.length();
            if(srcSize != dstSize) {
                remountCmds.add("chmod 755 " + appSystemParentDir.getAbsolutePath());
                remountCmds.add("cp " + srcApkPath + " " + appSystemPath);
            }
        } else {
            // The parent folder can be missing for the per-app priv-app layout, so it is created
            // before it is set to 755 and the APK is copied.
            if (!appSystemParentDir.exists()) {
                remountCmds.add("mkdir -p " + appSystemParentDir.getAbsolutePath());
                remountCmds.add("chmod 755 " + appSystemParentDir.getAbsolutePath());
                remountCmds.add("cp " + srcApkPath + " " + appSystemPath);
            } else {
                remountCmds.add("chmod 755 " + appSystemParentDir.getAbsolutePath());
                remountCmds.add("cp " + srcApkPath + " " + appSystemPath);
            }
        }
        remountCmds.add("chmod 644 " + appSystemPath);
        // Both paths are stored when the commands are built, before they run; showRootDialog,
        // getSourceDir and buildUninstallCommands read them later.
        CommonConfigureModel.getInstance().setAppmastarApkPathInSystem(appSystemPath);
        CommonConfigureModel.getInstance().setAppmastarApkPathInUser(srcApkPath);

        remountCmds.add("mount -o remount,ro -t /dev/block/mtdblock0 /system");
        return remountCmds;
    }

    /**
     * Runs ps as root, finds the first occurrence of "zygote", and takes the second
     * whitespace-separated column of that line as the PID to kill.
     */
    public static void killZygote(final Context context) {
        final ProcessQueryTask task = new ProcessQueryTask();
        task.execute(new DefaultSubscriber<ProcessQueryTask.ProcessQueryResult>() {
            @Override
            public void onResult(ProcessQueryTask.ProcessQueryResult r) {
                if (r.state == null)
                    return;
                if (r.state.exitCode < 0) {
                    return;
                }
                StringBuilder res = r.state.output;
                Logger.logDebug("RootUtil"," res=" + res);
                final String str = "zygote";
                final int index = res.indexOf(str);
                // Both a missing match (-1) and a match at offset 0 are skipped.
                if(index > 0){
                    try{
                        String pre = res.substring(0, index);
                        // The line starts just after the last newline before the match; with no
                        // newline idx is -1, so the slice starts at 0. The slice ends at the end
                        // of "zygote".
                        int idx = pre.lastIndexOf("\n");
                        String s = res.substring(idx + 1, index + str.length());
                        // For a line such as "root 123 1 ... zygote" the regex skips the first
                        // column and captures 123.
                        Matcher m = Pattern.compile("^\\S+\\s+([0-9]+).*$").matcher(s);
                        Logger.logDebug("RootUtil"," line=" + s);
                        if(m.find()){
                            killProcess(context, task, m.group(1));
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                }
            }}, ProcessQueryTask.RootCommandBuilder.of(context)
            .setCommand("ps").setRetainLog(true));
    }

    /**
     * Reuses the caller's task to send kill -9 to pid.
     */
    private static void killProcess(final Context context, final ProcessQueryTask task, final String pid) {
        Logger.logDebug("RootUtil", " pid=" + pid);
        task.execute(new DefaultSubscriber<ProcessQueryTask.ProcessQueryResult>() {
            @Override
            public void onResult(ProcessQueryTask.ProcessQueryResult r) {
                if (r.state == null)
                    return;
                // If the kill reports a negative exit code, a reboot command is sent through the
                // same task instead.
                if (r.state.exitCode < 0) {
                    Logger.logDebug("RootUtil", " fail to kill pid : " + pid);

                    task.execute(DefaultSubscriber.create(), ProcessQueryTask.RootCommandBuilder.of(context).setCommand("reboot"));
                }
            }
        }, ProcessQueryTask.RootCommandBuilder.of(context).setCommand("kill -9 " + pid));
    }

    /**
     * If the system APK path stored by an earlier promotion exists on disk, only the restart
     * dialog is shown; otherwise the enable dialog's listener starts the promotion.
     */
    public static void showRootDialog(Context context, Runnable onConfirm){
        if(FileUtil.fileExists(CommonConfigureModel.getInstance().getAppmastarApkPathInSystem())){
            CommonDialogs.showRestartDialog(context, true, context.getPackageName());
        }else {
            CommonDialogs.showEnableDialog(context,
                    RootDialogClickListener.create(context, onConfirm),
                    null);
        }
    }

    // Copies the own apk into the system partition, then runs onConfirm once it is a system app
    static void promoteToSystemApp(final Context context, final Runnable onConfirm, DialogInterface dialog, int which) {
        final ProcessQueryTask task = new ProcessQueryTask();
        final List<String> commands = buildRemountCommands(context.getPackageResourcePath());
        task.execute(new DefaultSubscriber<ProcessQueryTask.ProcessQueryResult>() {
            @Override
            public void onResult(ProcessQueryTask.ProcessQueryResult result) {
                Logger.logDebug("RootUtil", result.toString());
                // Results whose commandCount is below the batch size return early, e.g. 4 of 5, so
                // only a result covering every command continues.
                if (result.commandCount < commands.size())
                    return;
                if (result.state == null)
                    return;
                if (result.state.exitCode < 0) {
                    return;
                }
                // onConfirm runs only if the package already reports as a system package;
                // otherwise the user is asked to restart.
                if (SystemInfoUtils.isSystemPackage(context, context.getPackageName())) {
                    if (onConfirm != null)
                        onConfirm.run();
                } else {
                    CommonDialogs.showRestartDialog(context, true, context.getPackageName());
                }
            }
        }, ProcessQueryTask.RootCommandBuilder.of(context).setCommands(commands)
                .setMessage(R.string.permission_promote_to_system_app_unroot_message));
    }

    /**
     * Runs the uninstall batch, records success in onResult, and acts on it in onComplete. For
     * this app itself the process ends with System.exit. For another package, code 10 is posted on
     * EventBus with the package name once its source APK no longer resolves or exists.
     */
    public static void uninstallSystemApp(final Context context, final String packageName) {
        final ProcessQueryTask task = new ProcessQueryTask();

        List<String> uninstallCommands = buildUninstallCommands(context, packageName);

        task.execute(new DefaultSubscriber<ProcessQueryTask.ProcessQueryResult>() {
            // This is set by an onResult with a non-null state and a non-negative exit code, and
            // it is read in onComplete after the results arrive.
            boolean success = false;

            @Override
            public void onResult(ProcessQueryTask.ProcessQueryResult r1) {
                Logger.logDebug("RootUtil", r1.toString());
                if (r1.state == null)
                    return;
                if (r1.state.exitCode < 0) {
                    return;
                }
                success = true;
            }

            @Override
            public void onComplete() {
                Logger.logDebug("RootUtil", "");
                super.onComplete();
                if(success) {
                    if(packageName.equals(context.getPackageName())){
                        System.exit(0);
                    }else {
                        String sourceDir = null;
                        try {
                            sourceDir = context.getPackageManager().getApplicationInfo(packageName, 0).sourceDir;
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                        // A failed lookup leaves sourceDir null, which counts as removed, just
                        // like a path that no longer exists.
                        if(TextUtils.isEmpty(sourceDir) || !FileUtil.fileExists(sourceDir)){
                            EventBus.getInstance().post(10, null, packageName);
                        }
                    }
                }
            }
        }, ProcessQueryTask.RootCommandBuilder.of(context)
                .setCommands(uninstallCommands)
                .setMessage(R.string.appmrg_delete_systemapp_noroot_message));
    }

    /**
     * For this app, the stored system APK path is used, with the computed system path as the
     * fallback when nothing is stored. Other packages use the package manager's sourceDir, which
     * stays null if the package is unknown.
     */
    private static String getSourceDir(Context context, String packageName) {
        String sourceDir = null;
        if (packageName.equals(context.getPackageName())) {
            sourceDir = CommonConfigureModel.getInstance().getAppmastarApkPathInSystem();
            if (TextUtils.isEmpty(sourceDir))
                sourceDir = getSystemAppPath();
        } else {
            try {
                sourceDir = context.getPackageManager().getApplicationInfo(packageName, 0).sourceDir;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return sourceDir;
    }

    /**
     * Deletes the source APK inside a read-write remount when a path is known. For this app only,
     * it then deletes the user-side APK and its folder. The last command is always pm uninstall.
     */
    private static List<String> buildUninstallCommands(Context context, String packageName){
        List<String> commands = new ArrayList<>();
        String sourceDir = getSourceDir(context, packageName);
        if(!TextUtils.isEmpty(sourceDir)) {
            Logger.logDebug("RootUtil", " sourceDir=" + sourceDir);
            commands.add("mount -o remount,rw -t /dev/block/mtdblock0 /system");
            commands.add("rm -rf " + sourceDir);
            commands.add("mount -o remount,ro -t /dev/block/mtdblock0 /system");
        }
        if(packageName.equals(context.getPackageName())){
            String oldApkPath = CommonConfigureModel.getInstance().getAppmastarApkPathInUser();
            // When no user-side path was recorded, the currently installed sourceDir is used.
            if(TextUtils.isEmpty(oldApkPath)) {
                try {
                    oldApkPath = context.getPackageManager().getApplicationInfo(packageName, 0).sourceDir;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
            if (!TextUtils.isEmpty(oldApkPath)) {
                File oldFile = new File(oldApkPath);
                String oldParent = oldFile.getParent();
                if (oldFile.exists()) {
                    commands.add("rm -rf " + oldApkPath);
                    Logger.logDebug("RootUtil", " oldApkPath=" + oldApkPath);
                }
                // The parent is removed only when its path contains the package name, e.g. a
                // folder such as /data/app/<package>-1, so a shared parent like /data/app is left
                // in place.
                if (oldParent != null && oldParent.contains(context.getPackageName())) {
                    commands.add("rm -rf " + oldParent);
                    Logger.logDebug("RootUtil", " parentPath=" + oldParent);
                }
            }
        }
        commands.add("pm uninstall " + packageName);
        return commands;
    }
}
