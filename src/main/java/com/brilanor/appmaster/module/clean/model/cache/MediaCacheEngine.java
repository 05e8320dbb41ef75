/*
 * Lists video and audio files known to the system media index as cleanable entries, and deletes a
 * chosen entry. getMediaCache runs scanVideos and then scanAudios on one emitter. Each scan
 * queries the external media store through queryCacheItems and then emits the shared infoMap entry
 * for its type. cleanMediaItem deletes the file behind an entry and asks the media scanner to
 * refresh its folder. Both flows buffer what they emit and run on the subscribing thread unless
 * the caller moves them.
 */
package com.brilanor.appmaster.module.clean.model.cache;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;

import com.brilanor.appmaster.application.CcmtApplication;
import com.brilanor.appmaster.base.utils.FileUtil;
import com.brilanor.appmaster.base.utils.Logger;
import com.brilanor.appmaster.module.clean.model.CleanTypes;
import com.brilanor.appmaster.module.clean.model.entity.CacheItemInfo;

import java.io.File;

public class MediaCacheEngine {
    public static Flowable<CacheItemInfo> getMediaCache(){
        // Order matters: every video item and the video infoMap entry come before any audio item,
        // and onComplete runs only after both scans return.
        return Flowable.create(emitter -> {
            scanVideos(emitter);
            scanAudios(emitter);
            Logger.logDebug("MediaEngine"," emitter onComplete ");
            emitter.onComplete();
        }, BackpressureStrategy.BUFFER);
    }

    public static Flowable<CacheItemInfo> cleanMediaItem(CacheItemInfo iteminfo){
        return Flowable.create(emitter -> {
            // Only video and audio entries are deleted; an entry of any other type completes the
            // flow with nothing emitted.
            if(iteminfo.cacheType == CleanTypes.CacheType.VEDIO_CACHE || iteminfo.cacheType == CleanTypes.CacheType.AUDIO_CACHE) {
                Logger.logDebug("MediaEngine"," iteminfo="+iteminfo);
                File file = new File(iteminfo.filePath);
                FileUtil.deleteRecursively(file);
                // Exceptions raised while requesting the rescan are printed and swallowed, so the
                // item is still emitted after the delete.
                notifyMediaScanner(file);
                emitter.onNext(iteminfo);
            }
            emitter.onComplete();
        },BackpressureStrategy.BUFFER);
    }

    /**
     * Emits one entry per row whose file is still on disk; a null cursor emits nothing. The
     * indexes assume the projection order _ID, DATA, DISPLAY_NAME, SIZE: index 1 is the path, 2
     * the name used as description, 3 the size, and _ID at 0 is never read.
     */
    private static void queryCacheItems(CleanTypes.CacheType type,Uri uri, String[] projections, String selection,
                                            String[] selectionArgs, String sortOrder, FlowableEmitter<CacheItemInfo> emitter){
        Context context = CcmtApplication.getContext();
        Cursor cursor = context.getContentResolver().query(uri,projections,selection, selectionArgs, sortOrder);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String file_path = cursor.getString(1);
                // Index rows can outlive their files, so a row whose path no longer exists is
                // skipped rather than offered for cleaning.
                if(!FileUtil.fileExists(file_path))
                    continue;
                String file_name = cursor.getString(2);
                long size = cursor.getLong(3);
                CacheItemInfo info = new CacheItemInfo(type);
                info.filePath = file_path;
                info.size = size;
                info.description = file_name;
                Logger.logDebug("MediaEngine","  info="+info);
                emitter.onNext(info);
            }
            cursor.close();
        }
    }

    private static void notifyMediaScanner(File file){
        Context context = CcmtApplication.getContext();
        try {
            String [] paths = new String[1];
            // The parent directory is scanned, not the deleted file: deleting /sdcard/Movies/a.mp4
            // rescans /sdcard/Movies.
            paths [0] = file.getParent();
            MediaScannerConnection.scanFile(context,paths,null,null);
            // From KitKat on, a scan broadcast goes to the parent folder; older releases get a
            // media-mounted broadcast for the whole external storage root instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                intent.setData(Uri.fromFile(file.getParentFile()));
                context.sendBroadcast(intent);
            } else{
                context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,
                        Uri.parse("file://" +  Environment.getExternalStorageDirectory())));
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    static void scanVideos(FlowableEmitter<CacheItemInfo> emitter){
        String [] projections = new String[]{MediaStore.Video.VideoColumns._ID, MediaStore.Video.VideoColumns.DATA,
                MediaStore.Video.VideoColumns.DISPLAY_NAME, MediaStore.Video.VideoColumns.SIZE };
        Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        queryCacheItems(CleanTypes.CacheType.VEDIO_CACHE,uri, projections, null,null,null, emitter);
        emitter.onNext(CacheItemInfo.infoMap.get(CleanTypes.CacheType.VEDIO_CACHE));
    }

    static void scanAudios(FlowableEmitter<CacheItemInfo> emitter){
        String [] projections = new String[]{MediaStore.Audio.AudioColumns._ID, MediaStore.Audio.AudioColumns.DATA,
                MediaStore.Audio.AudioColumns.DISPLAY_NAME, MediaStore.Audio.AudioColumns.SIZE};
        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        queryCacheItems(CleanTypes.CacheType.AUDIO_CACHE,uri,projections,null,null,null,emitter);
        emitter.onNext(CacheItemInfo.infoMap.get(CleanTypes.CacheType.AUDIO_CACHE));
    }
}
