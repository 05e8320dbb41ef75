/*
 * Shows short or long toasts from a string resource or from text, always on TaskScheduler queue 0.
 * A public method called on that queue displays at once; called anywhere else, it schedules the
 * display there. All four public methods funnel into two private helpers that share one Toast, so
 * a new message replaces the one on screen instead of queuing behind it.
 */
package com.brilanor.appmaster.base.utils;

import android.content.Context;
import android.widget.Toast;

import com.brilanor.appmaster.application.CcmtApplication;
import com.brilanor.appmaster.module.common.event.TaskScheduler;

public class ToastUtils {

    /**
     * Created lazily with the application context on the first show and reused after that; it is
     * read and written only by work running on queue 0.
     */
    private static Toast toast = null;

    public static void showShort(final Context context, final int resId){
        // Called off TaskScheduler queue 0, display is deferred to it; the same check is
        // used for every show method.
        if(TaskScheduler.isOnQueue(0)){
            showWithDuration(context,resId,Toast.LENGTH_SHORT);
        }else{
            TaskScheduler.schedule(0,new Runnable() {
                @Override
                public void run() {
                    showWithDuration(context,resId,Toast.LENGTH_SHORT);
                }
            });
        }
    }

    /**
     * The first call creates the toast with resId and duration, and later calls update the text
     * and duration on the same instance before showing it again.
     */
    private static void showWithDuration(Context context, int resId, int duration) {
        if (toast == null) {
            toast = Toast.makeText(CcmtApplication.getContext(), resId, duration );
        } else {
            toast.setText(resId);
            toast.setDuration(duration);
        }
        toast.show();
    }

    public static void showShortMessage(final Context context, final CharSequence message){
        if(TaskScheduler.isOnQueue(0)){
            showMessageWithDuration(context,message,Toast.LENGTH_SHORT);
        }else{
            TaskScheduler.schedule(0,new Runnable() {
                @Override
                public void run() {
                    showMessageWithDuration(context,message,Toast.LENGTH_SHORT);
                }
            });
        }
    }

    /**
     * Works the same way as showWithDuration but for CharSequence text, so a toast first built
     * from a resource can later carry plain text, and the reverse.
     */
    private static void showMessageWithDuration(Context context, CharSequence message, int duration) {
        if (toast == null) {
            toast = Toast.makeText(CcmtApplication.getContext(), message, duration );
        } else {
            toast.setText(message);
            toast.setDuration(duration);
        }
        toast.show();
    }

    public static void showLong(final Context context, final int resId){
        if(TaskScheduler.isOnQueue(0)){
            showWithDuration(context,resId,Toast.LENGTH_LONG);
        }else{
            TaskScheduler.schedule(0, new Runnable() {
                @Override
                public void run() {
                    showWithDuration(context, resId, Toast.LENGTH_LONG);
                }
            });
        }
    }

    public static void showLongMessage(final Context context, final CharSequence message){
        if(TaskScheduler.isOnQueue(0)){
            showMessageWithDuration(context,message,Toast.LENGTH_LONG);
        }else{
            TaskScheduler.schedule(0, new Runnable() {
                @Override
                public void run() {
                    showMessageWithDuration(context, message, Toast.LENGTH_LONG);
                }
            });
        }
    }
}
