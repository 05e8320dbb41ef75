/*
 * Defines the categories and labels used by the cache cleaner. The label text and icons come from
 * application resources. CacheType binds each category to an icon and a name. The last four
 * constants also carry a message format and a description. TreeLevel names the depth of a node in
 * the result tree. WarningLevel holds a warning text per level.
 */
package com.brilanor.appmaster.module.clean.model;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import com.brilanor.appmaster.R;
import com.brilanor.appmaster.application.CcmtApplication;

public interface CleanTypes{
    /**
     * CachePresenter indexes its per-category buckets by ordinal, so the order of these constants
     * fixes which bucket each category uses.
     */
    enum CacheType {
        SYSTEM_CACHE(R.drawable.system_cache, R.string.clean_system_cache),
        APP_CACHE(R.drawable.app_cache, R.string.clean_app_cache),
        PROCESS_CACHE(R.drawable.process_cache, R.string.clean_process_cache),
        USELESS_APK_CACHE(R.drawable.useless_apk, R.string.clean_useless_apk_cache),
        UNINSTALL_RESIDUE_CACHE(R.drawable.uninstall_remain, R.string.clean_uninstalled_residue_cache),
        /**
         * These four-argument entries also carry a message format resource and a description
         * string.
         */
        INSTALLED_APP_CACHE(R.drawable.default_app_icon, R.string.clean_more_installed_app, R.string.clean_more_installed_app_title, R.string.clean_more_installed_app_des),
        BIG_FILE_CACHE(R.drawable.default_app_icon, R.string.clean_more_delete_bigfile, R.string.clean_more_delete_bigfile_title, R.string.clean_more_delete_bigfile_des),
        AUDIO_CACHE(R.drawable.default_app_icon, R.string.clean_more_delete_audio, R.string.clean_more_delete_audio_title, R.string.clean_more_delete_audio_des),
        VEDIO_CACHE(R.drawable.default_app_icon, R.string.clean_more_delete_vedio, R.string.clean_more_delete_vedio_title, R.string.clean_more_delete_vedio_des);
        private Drawable icon;
        private String name;
        private int messageRes;
        private String description;

        CacheType(int iconRes, int nameRes) {
            // Resources are resolved while the enum is initialized, so the application context
            // must be available before any constant is first used.
            Context c = CcmtApplication.getContext();
            this.icon = ContextCompat.getDrawable(c, iconRes);
            // The two-argument form leaves description null and messageRes at 0.
            this.name = c.getString(nameRes);
        }

        CacheType(int iconRes, int nameRes, int messageRes, int desRes) {
            Context c = CcmtApplication.getContext();
            this.icon = ContextCompat.getDrawable(c, iconRes);
            this.name = c.getString(nameRes);
            this.description = c.getString(desRes);
            this.messageRes = messageRes;
        }

        public Drawable getIcon() {
            return icon;
        }

        /**
         * Fills the format string stored in messageRes with the given arguments through
         * Context.getString.
         */
        public String formatMessage(Object... args) {
            return CcmtApplication.getContext().getString(messageRes, args);
        }

        public String getName() {
            return name;
        }

        public String getDescription() {
            return description;
        }
    }

    /**
     * CachePresenter maps tree depth 0, 1 and 2 to these constants by ordinal, so the order must
     * stay parent, child, grandchild.
     */
    enum TreeLevel {
        PARENT, CHILD, GRAND_CHILD
    }

    enum WarningLevel {
        /**
         * NONE carries an empty text; the other levels load their text when the enum is
         * initialized.
         */
        NONE(""),
        INSTALLED(CcmtApplication.getContext().getString(R.string.clean_warning_default)),
        SAFE(CcmtApplication.getContext().getString(R.string.clean_warning_safe));
        /**
         * A public, non-final field, so any code holding a constant can replace its text.
         */
        public String warning;

        WarningLevel(String warning) {
            this.warning = warning;
        }
    }

}
