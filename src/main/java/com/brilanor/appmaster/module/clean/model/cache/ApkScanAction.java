/*
 * Runs the APK scan when subscribed, starting at the external storage root, but only when that
 * storage is mounted. Otherwise it shows a toast with the sdcard_unmounted message. Either way it
 * emits the USELESS_APK_CACHE entry from CacheItemInfo.infoMap last, then completes.
 */
package com.brilanor.appmaster.module.clean.model.cache;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.brilanor.appmaster.R;
import com.brilanor.appmaster.base.utils.Logger;
import com.brilanor.appmaster.base.utils.ToastUtils;
import com.brilanor.appmaster.module.clean.model.CleanTypes;
import com.brilanor.appmaster.module.clean.model.entity.CacheItemInfo;

import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;

final class ApkScanAction implements FlowableOnSubscribe<CacheItemInfo> {
    private final Context context;

    private ApkScanAction(Context context) {
        this.context = context;
    }

    static FlowableOnSubscribe<CacheItemInfo> create(Context context) {
        return new ApkScanAction(context);
    }

    @Override
    public void subscribe(FlowableEmitter<CacheItemInfo> emitter) throws Exception {
        // TextUtils.equals also copes with a null storage state, which just counts as not mounted.
        if (TextUtils.equals(Environment.MEDIA_MOUNTED, Environment.getExternalStorageState())) {
            ApkCacheEngine.scanApkDirectory(Environment.getExternalStorageDirectory(), emitter);
        } else {
            ToastUtils.showShortMessage(context, context.getResources().getString(R.string.sdcard_unmounted));
        }
        // Emitted after every scanned item and even when storage is unmounted, so subscribers can
        // treat this entry as the end of the APK results.
        emitter.onNext(CacheItemInfo.infoMap.get(CleanTypes.CacheType.USELESS_APK_CACHE));
        Logger.logDebug("ApkCacheEngine", " emitter onComplete ");
        emitter.onComplete();
    }
}
