/*
 * Keeps at most one guide overlay per NavigationType in a process-wide singleton. showNavigation
 * removes any overlay of that type, builds a new one, converts the given screen rectangle into the
 * parent's coordinates, attaches a listener and records the view. The listener's button and
 * highlight callbacks remove the overlay through the same singleton before running the caller's
 * hook, so the map and the view tree stay in step.
 */
package com.brilanor.appmaster.module.traffic.presentation.view.navigation;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.view.ViewGroup;

public class NavigationManager {

    public enum NavigationType {
        NAV_TRAFFIC_PACKAGE_SETTING
    }

    /**
     * Sized to the number of navigation types, with one slot each.
     */
    private ArrayMap<NavigationType, BaseNavigationView> navigationViews = new ArrayMap<>(NavigationType.values().length);
    /**
     * One shared instance is used whenever showNavigation gets no listener, and its type is
     * overwritten on each such call.
     */
    private DefaultNavigationListener defaultListener = new DefaultNavigationListener();

    private static class InstanceHolder {
        /**
         * Created on the first getInstance call, when the holder class is loaded.
         */
        static final NavigationManager INSTANCE = new NavigationManager();
    }

    public static NavigationManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void removeNavigation(NavigationType type) {
        BaseNavigationView oldView = navigationViews.get(type);
        if(oldView != null){
            if(oldView.getParent() != null){
                ((ViewGroup)oldView.getParent()).removeView(oldView);
                navigationViews.remove(type);
            }
        }
    }

    public void showNavigation(NavigationType type, ViewGroup parent, Rect rect, DefaultNavigationListener listener){
        if (parent != null) {
            removeNavigation(type);
            BaseNavigationView view = createView(type, parent.getContext());
            parent.addView(view);
            // convert the screen rect into the parent's coordinates
            int[] location = new int[2];
            parent.getLocationOnScreen(location);
            // rect is changed in place, so the caller's Rect ends up in parent coordinates; a null
            // rect is skipped. For example, a parent at (0,200) turns top 500 into 300.
            if(rect != null){
                rect.left -= location[0];
                rect.right -= location[0];
                rect.top -= location[1];
                rect.bottom -= location[1];
                view.setHighlightRect(rect);
            }
            if(listener == null){
                listener = defaultListener;
            }
            // The type set here is the one that onKnownClick and onHighlightClick later remove.
            listener.setNavigationType(type);
            view.setNavListener(listener);
            view.setVisibility(View.VISIBLE);
            view.requestLayout();
            navigationViews.put(type,view);
        }
    }

    private BaseNavigationView createView(NavigationType type, Context ctx){
        switch (type) {
            case NAV_TRAFFIC_PACKAGE_SETTING:
                return new PackageSettingNavigationView(ctx);
            default:
                // Reached only for a type that has no case here.
                throw new IllegalArgumentException("错误的NavigationType类型");
        }
    }

    public static class DefaultNavigationListener implements BaseNavigationView.NavigationListener {

        NavigationType navigationType;

        void setNavigationType(NavigationType type) {
            this.navigationType = type;
        }

        @Override
        public final void onKnownClick() {
            // Removal happens before the overridable hook, and the method is final, so subclasses
            // cannot skip it.
            NavigationManager.getInstance().removeNavigation(navigationType);
            onKnownClicked();
        }

        public void onKnownClicked() {
        }

        @Override
        public final void onHighlightClick() {
            NavigationManager.getInstance().removeNavigation(navigationType);
            onHighlightClicked();
        }

        public void onHighlightClicked() {
        }
    }

    /**
     * Only empties the map; views that are already attached remain in their parents.
     */
    public void removeAll(){
        navigationViews.clear();
    }

    /**
     * Returns false for an unknown type as well as for a tracked view that is hidden.
     */
    public boolean isShowing(NavigationType type) {
        BaseNavigationView view = navigationViews.get(type);
        return view != null && view.getVisibility() == View.VISIBLE;
    }
}
