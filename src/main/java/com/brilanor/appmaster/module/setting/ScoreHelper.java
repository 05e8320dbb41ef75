/*
 * Shows a rate-this-app dialog at most once per versionCode, and not at all once either button has
 * cleared the config flag. The version is recorded before the dialog appears, so closing it
 * without a choice still uses up this version's turn.
 */
package com.brilanor.appmaster.module.setting;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.brilanor.appmaster.R;
import com.brilanor.appmaster.module.common.config.CommonConfigureModel;
import com.brilanor.appmaster.module.common.view.common.CustomAlertDialog;

/**
 * The rating prompt shown after a finished job: once per app version, until the user rates the
 * app or asks never to be asked again.
 */
public class ScoreHelper {

    public static void showScoreDialog(Activity activity) {
        CommonConfigureModel config = CommonConfigureModel.getInstance();
        int version;
        try {
            version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // Without the package's own info there is no version to compare, so no dialog is
            // shown.
            return;
        }
        if (activity.isFinishing() || !config.isShowScoreDialog() || config.getShowScoreDialogVersion() == version) {
            return;
        }
        config.setShowScoreDialogVersion(version);
        new CustomAlertDialog.Builder(activity)
                .setTitle(R.string.score_dialog_title)
                .setMessage(R.string.score_dialog_message)
                .setPositiveButton(R.string.score_dialog_rate, (dialog, which) -> {
                    // The flag is cleared before opening the store, so it stays off even if no app
                    // takes the link.
                    config.setShowScoreDialog(false);
                    try {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + activity.getPackageName())));
                    } catch (ActivityNotFoundException e) {
                        // With no app for market links the press only logs the stack trace.
                        e.printStackTrace();
                    }
                })
                .setNegativeButton(R.string.score_dialog_never, (dialog, which) -> config.setShowScoreDialog(false))
                .create().show();
    }
}
