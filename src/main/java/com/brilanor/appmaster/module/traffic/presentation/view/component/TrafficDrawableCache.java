/*
 * Lazy process-wide singleton that hands out tinted traffic icons by type number and optional
 * size. Each icon is created on first request and that same Drawable is returned for later
 * requests with the same key. Views asking for the same key share one object, so bounds or state
 * changed through one view show in every other. clear empties the map so the next requests build
 * new icons.
 */
package com.brilanor.appmaster.module.traffic.presentation.view.component;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.util.ArrayMap;

import com.brilanor.appmaster.R;
import com.brilanor.appmaster.base.utils.DrawableUtils;
import com.brilanor.appmaster.base.utils.Logger;

public class TrafficDrawableCache {

    public static final int WIFI_COMMON = 0;
    public static final int WIFI_GRAY = 1;
    public static final int MOBILE_COMMON = 2;
    public static final int MOBILE_GRAY = 3;
    public static final int WIFI_YELLOW = 4;

    private TrafficDrawableCache() {
        cache = new ArrayMap<>();
    }

    /**
     * The first check skips the lock once the instance exists; the second, inside the lock, stops
     * two racing callers from each creating one.
     */
    public static TrafficDrawableCache getInstance() {
        if (instance != null) {
            return instance;
        }

        synchronized (TrafficDrawableCache.class) {
            if (instance == null) {
                instance = new TrafficDrawableCache();
            }
        }

        return instance;
    }

    private Drawable createDrawable(int type, Rect bounds) {
        Logger.logDebug("CommonDrawables", "");
        Drawable result = null;

        switch (type) {
            case WIFI_COMMON:
                result = DrawableUtils.getTintedDrawable(R.drawable.ic_wifi_traffic, R.color.text_common, bounds);
                break;
            case WIFI_GRAY:
                result = DrawableUtils.getTintedDrawable(R.drawable.ic_wifi_traffic, R.color.text_gray, bounds);
                break;
            case MOBILE_COMMON:
                result = DrawableUtils.getTintedDrawable(R.drawable.ic_mobile_traffic, R.color.text_common, bounds);
                break;
            case MOBILE_GRAY:
                result = DrawableUtils.getTintedDrawable(R.drawable.ic_mobile_traffic, R.color.text_gray, bounds);
                break;
            case WIFI_YELLOW:
                result = DrawableUtils.getTintedDrawable(R.drawable.ic_wifi_traffic, R.color.text_yellow, bounds);
                break;
           default:
                break;
        }

        return result;
    }

    // 缓存键: 类型, 有尺寸时再加上宽和高
    private String cacheKey(int type, Rect bounds) {
        // Type 4 with no bounds gives "4" and with 21 x 14 bounds gives "4_21_14", so each size is
        // cached apart from the unsized icon.
        return bounds == null
                ? String.valueOf(type)
                : String.format("%d_%d_%d", type, bounds.width(), bounds.height());
    }

    public Drawable getDrawable(int type) {
        return getDrawable(type, null);
    }

    public Drawable getDrawable(int type, Rect bounds) {
        Drawable result = null;

        // Only the five type constants, 0 to 4, pass; any other type returns null and leaves the
        // map untouched.
        if (type > -1 && type < 5) {
            Logger.logDebug("CommonDrawables", "");
            String key = cacheKey(type, bounds);
            result = cache.get(key);
            if (result == null) {
                result =  createDrawable(type, bounds);
                cache.put(key, result);
            }
        }

        return result;
    }

    public void clear() {
        cache.clear();
    }

    private ArrayMap<String, Drawable> cache;

    private static TrafficDrawableCache instance = null;

}
