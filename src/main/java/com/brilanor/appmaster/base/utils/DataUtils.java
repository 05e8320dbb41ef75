/*
 * Static helpers for parsing numbers with a fallback, formatting timestamps and file sizes for
 * display, joining iterated values and copying SparseArray values into a list. They share no
 * state, and formatFileSize is the only method that calls another: it passes the platform's size
 * text through spaceBeforeUnit.
 */
package com.brilanor.appmaster.base.utils;

import android.content.Context;
import android.text.format.Formatter;
import android.util.SparseArray;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class DataUtils {

    /**
     * Any parse failure, null input included, returns def.
     */
    public static int parseIntSafe(String value, int def) {
        int res;
        try{
            res = Integer.valueOf(value);
        }catch(Exception e){
            res = def;
        }
        return res;
    }

    public static long parseLongSafe(String value, long def){
        long res;
        try{
            res = Long.valueOf(value);
        }catch(Exception e){
            res = def;
        }
        return res;
    }

    public static String formatDate(final long timestamp){
        String pattern = "yyyy-MM-dd HH:mm:ss:SSS";
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        return format.format(new Date(timestamp));
    }

    public static String formatFileSize(Context context,long size){
        return spaceBeforeUnit(Formatter.formatFileSize(context,size));
    }

    /**
     * Splits at the first character that is neither a digit nor '.', so "1.5MB" becomes "1.5 MB";
     * text that already holds a space is returned as is.
     */
    private static String spaceBeforeUnit(String str){
        if(str.contains(" ")){
            return str;
        }

        int splitIndex = str.length();
        for(int i=0; i<str.length(); i++){
            if(Character.isDigit(str.charAt(i)) || str.charAt(i) =='.'){
                continue;
            }
            splitIndex = i;
            break;
        }

        return new StringBuilder(str.substring(0,splitIndex)).append(" ").append(str.substring(splitIndex)).toString();
    }

    /**
     * Each element, the last one included, is followed by separator, so a and b joined with ","
     * give "a,b,".
     */
    public static <T> String join(Iterator<T> iterator,String separator){
        StringBuilder buff = new StringBuilder();
        while(iterator.hasNext()){
            buff.append(iterator.next().toString()).append(separator);
        }

        return buff.toString();
    }

    /**
     * A null array gives null rather than an empty list; values come out in ascending key order.
     */
    public static <T> List<T> sparseArrayToList(SparseArray<T> array){
        List<T> res;
        if(array == null){
            res = null;
        }else{
            res = new ArrayList<T>(array.size());
            for(int i=0; i<array.size(); i++){
                res.add(array.valueAt(i));
            }
        }

        return res;
    }
}
