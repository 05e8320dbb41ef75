/*
 * Shows the header of the traffic monitor: the data plan's remaining and used amounts, an
 * auto-save switch, and a button that either opens plan settings or asks for phone-state
 * permission. Lifecycle calls and user actions go to a TrafficHeaderPresenter built with this
 * view. The presenter pushes text and switch state back through showPlanInfo,
 * setAutoSaveSwitcherStatus and setSwitchEnabled. The button's tag holds the flag onClick reads,
 * so setSwitchEnabled must run before the button is clicked. getTrafficPkgSettingBtnRect gives the
 * button's bounds on screen.
 */
package com.brilanor.appmaster.module.traffic.presentation.view;

import android.Manifest;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilanor.appmaster.R;
import com.brilanor.appmaster.module.common.view.common.LinearItemView;
import com.brilanor.appmaster.module.common.view.common.SettingLinearItemView;
import com.brilanor.appmaster.module.traffic.presentation.autosave.TrafficHeaderPresenter;
import com.brilanor.appmaster.module.traffic.presentation.contract.TrafficHeaderContract;
import com.brilanor.appmaster.module.traffic.presentation.view.activity.NavigateFragmentListener;
import com.brilanor.appmaster.module.traffic.presentation.view.activity.TrafficMonitorActivity;

public class TrafficMonitorHeaderView extends LinearLayout implements View.OnClickListener,
        TrafficHeaderContract.HeaderView{

    private SettingLinearItemView autoSaveSetting;
    private TextView settingButton;

    private TextView leaveText;
    private TextView leaveUnitText;
    private TextView usedText;

    /**
     * Built during field initialisation, after the LinearLayout constructor and before
     * onFinishInflate, so it exists when initViews and the lifecycle calls use it.
     */
    private TrafficHeaderContract.HeaderPresenter presenter = new TrafficHeaderPresenter(this);

    public TrafficMonitorHeaderView(Context context) {
        this(context,null);
    }

    public TrafficMonitorHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    private void initViews(){
        initAutoSaveSetting();
        initButtons();
    }

    private void initAutoSaveSetting(){
        autoSaveSetting = (SettingLinearItemView)findViewById(R.id.traffic_auto_save_setting);
        autoSaveSetting.setDescClickListener(this::onDescClick);
        // The switch shows on until the presenter supplies the real state through
        // setAutoSaveSwitcherStatus.
        autoSaveSetting.setCustomViewValue(true);
        autoSaveSetting.setOnCustomViewClickListener(this::onAutoSaveChanged);
        // With the row listener cleared, only the description tap and the switch itself react.
        autoSaveSetting.setOnLiearItemClickListener(null);
    }

    private void initButtons(){
        settingButton = (TextView)findViewById(R.id.traffic_set_setting_btn);
        settingButton.setOnClickListener(this);
        leaveText = (TextView)findViewById(R.id.traffic_set_leave_tx);
        leaveUnitText = (TextView)findViewById(R.id.traffic_set_leave_unit);
        usedText = (TextView)findViewById(R.id.traffic_set_used_tx);
    }


    void onDescClick(View view) {
       presenter.openAutoSaveSettings();
    }

    void onAutoSaveChanged(LinearItemView view,Object object) {
        // The callback's Object is cast to boolean: a non-Boolean value throws ClassCastException
        // and null throws NullPointerException on unboxing.
        presenter.setAutoSave((boolean) object);
    }

    @Override
    public void onCreate() {
        presenter.onCreate();
    }

    @Override
    public void setNavigateFragmentListener(NavigateFragmentListener navigateListener) {
        // The listener is not kept here; it goes to the presenter, which performs the navigation.
        presenter.setActivity(navigateListener);
    }

    @Override
    public void showPlanInfo(CharSequence leave_tx, CharSequence leave_unit,
                             CharSequence used_tx) {
        leaveText.setText(leave_tx);
        leaveUnitText.setText(leave_unit);
        usedText.setText(used_tx);
    }

    @Override
    public void setAutoSaveSwitcherStatus(boolean status) {
        autoSaveSetting.setCustomViewValue(status);
    }

    @Override
    public void setSwitchEnabled(boolean enabled) {
        if(enabled){
            settingButton.setText(R.string.traffic_package_setting_title);
        }else{
            settingButton.setText(R.string.traffic_request_permission);
        }
        // onClick reads this tag: true opens the package settings and false requests the
        // permission.
        settingButton.setTag(enabled);

    }

    @Override
    public void onStart() {
        presenter.onStart();
    }

    @Override
    public void onShown() {
        presenter.onShown();
    }

    @Override
    public void onHidden() {
        presenter.onHidden();
    }

    @Override
    public boolean onBackPressed() {
        // Never consumes the back action.
        return false;
    }

    @Override
    public void onResume() {
        presenter.onResume();
    }

    @Override
    public void onPause() {
        presenter.onPause();
    }

    @Override
    public void onStop() {
        presenter.onStop();
    }

    @Override
    public void onDestroyView() {
        presenter.onDestroyView();
    }

    @Override
    public void onDestroy() {
        presenter.onDestroy();
    }

    @Override
    public boolean isDetached() {
        // Always false, because this header does not track detachment the way BaseTrafficView
        // does.
        return false;
    }

    /**
     * Uses screen coordinates: the left and top come from getLocationOnScreen, and the right and
     * bottom add the width and height. For example, a 200×80 button at (40, 600) gives Rect(40,
     * 600, 240, 680). Before layout the width and height are 0, so the rect has no area.
     */
    public Rect getTrafficPkgSettingBtnRect(){
        int[] location = new int[2];
        View target = findViewById(R.id.traffic_set_setting_btn);
        target.getLocationOnScreen(location);
        return new Rect(location[0],location[1],location[0] + target.getWidth(),
                location[1] + target.getHeight());
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.traffic_set_setting_btn){
            // Unboxing requires the tag set by setSwitchEnabled; a null tag throws
            // NullPointerException. The false branch casts the context to TrafficMonitorActivity
            // to request READ_PHONE_STATE, so this view must be hosted by that activity.
            if((boolean)v.getTag()){
                presenter.openPackageSetting();
            }else{
                ((TrafficMonitorActivity)getContext()).requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE});
            }
        }
    }
}
