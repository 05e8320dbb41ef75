/*
 * Hosts one traffic screen: the static factory picks a layout resource for a FragmentType, and
 * onCreateView inflates that layout, whose root must be a BaseTrafficView, and passes it the
 * hosting activity's navigation listener. From then on, each lifecycle, visibility and back-press
 * event the fragment receives is forwarded to that inflated view, so those callbacks depend on
 * onCreateView having run first. The layout id is written to the saved state and read back in
 * onCreateView, so a recreated fragment inflates the same screen it showed before.
 */
package com.brilanor.appmaster.module.traffic.presentation.view.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brilanor.appmaster.R;
import com.brilanor.appmaster.base.activity.BaseFragment;
import com.brilanor.appmaster.base.utils.Logger;
import com.brilanor.appmaster.module.traffic.navigation.FragmentType;
import com.brilanor.appmaster.module.traffic.presentation.contract.BaseContract;
import com.brilanor.appmaster.module.traffic.presentation.view.BaseTrafficView;

public class TrafficFragment extends BaseFragment {

    private static final String TAG = "TrafficMonitorActivity";

    private static final String KEY_RESOURCE_LAYOUT_ID = "com.zhiyoo.safecenter.TrafficFragment.RESOURCE_LAYOUT_ID";
    protected NavigateFragmentListener navigateListener;
    private int layoutId;
    private BaseContract.BaseView view;

    public TrafficFragment() {
        // A retained instance keeps its fields, layoutId included, when the activity is recreated
        // for a configuration change such as a rotation.
        setRetainInstance(true);
    }

    /**
     * Example: TRAFFIC_DETAIL_FRAGMENT yields a fragment that will inflate traffic_detail_layout;
     * a type not listed in the switch throws IllegalArgumentException rather than returning a
     * fragment.
     */
    public static TrafficFragment newInstance(FragmentType tag) {
        TrafficFragment trafficFragment = new TrafficFragment();

        switch (tag) {
            case ROOT_FRAGMENT:
                Logger.logDebug("TrafficFragment","showFragmentTag = ROOT_FRAGMENT");
                trafficFragment.setLayoutId(R.layout.traffic_monitor_layout);
                break;
            case PKG_SETTING_FRAGMENT:
                trafficFragment.setLayoutId(R.layout.traffic_package_setting_view);
                break;
            case AUTOSAVE_SETTING_FRAGMENT:
                trafficFragment.setLayoutId(R.layout.traffic_setting_layout);
                break;
            case TRAFFIC_DETAIL_FRAGMENT:
                trafficFragment.setLayoutId(R.layout.traffic_detail_layout);
                break;
            default:
                throw new IllegalArgumentException("未定义的TrafficFragmentTag tag=" + tag.name());
        }
        return trafficFragment;
    }

    private void setLayoutId(int layoutId) {
        this.layoutId = layoutId;
    }

    /**
     * The inflated view decides whether it consumed the press; TrafficMonitorActivity skips its
     * default back handling when this returns true.
     */
    public boolean handleBackPressed() {
        return view.onBackPressed();
    }

    @Override
    public void onAttach(Context context) {
        Logger.logDebug(TAG,"");
        super.onAttach(context);
        // The listener is only assigned for a TrafficMonitorActivity host; with any other host the
        // field keeps its previous value, null for a new fragment, and that is what the view
        // receives.
        if (context instanceof TrafficMonitorActivity) {
            navigateListener = (TrafficMonitorActivity) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.logDebug(TAG,"");
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A restored state overrides the id set by newInstance; Bundle.getInt yields 0 when the
        // key is absent.
        if (savedInstanceState != null) {
            layoutId = savedInstanceState.getInt(KEY_RESOURCE_LAYOUT_ID);
        }
        Logger.logDebug(TAG," layoutid=" + layoutId);
        // The cast requires the layout's root element to be a BaseTrafficView; the same object is
        // kept as the contract type so the lifecycle callbacks below can call into it.
        view = (BaseTrafficView) inflater.inflate(layoutId, container, false);
        view.setNavigateFragmentListener(navigateListener);
        return (BaseTrafficView) view;
    }

    @Override
    public void onDestroy() {
        Logger.logDebug(TAG,"");
        super.onDestroy();
        view.onDestroy();
    }

    @Override
    public void onDestroyView() {
        Logger.logDebug(TAG,"");
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        Logger.logDebug(TAG,"");
        super.onDetach();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Logger.logDebug(TAG," hidden=" + hidden);
        // Hiding or showing a fragment does not move it through pause or resume, so panel switches
        // made by the activity reach the view only through this callback.
        if (hidden) {
            view.onHidden();
        } else {
            view.onShown();
        }
    }

    @Override
    public void onPause() {
        Logger.logDebug(TAG,"");
        super.onPause();
        view.onPause();
    }

    @Override
    public void onResume() {
        Logger.logDebug(TAG,"");
        super.onResume();
        view.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (outState != null) {
            outState.putInt(KEY_RESOURCE_LAYOUT_ID, layoutId);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        Logger.logDebug(TAG,"");
        super.onStart();
        view.onStart();
    }

    @Override
    public void onStop() {
        Logger.logDebug(TAG,"");
        super.onStop();
        view.onStop();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Logger.logDebug(TAG,"");
        // A fragment that is simply added and not hidden gets no onHiddenChanged call, so its
        // first display is reported here; the field is used, not the parameter.
        this.view.onShown();
    }
}
