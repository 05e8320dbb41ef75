/*
 * Screen of traffic settings: over-alert threshold and hint, defaults for newly installed apps,
 * time-window and screen-lock network disabling, and disabling mobile data when Wi-Fi is on.
 * initContent binds each row or embedded control to a SettingItem in an AutoSavePresenter. The
 * presenter then pushes values back through setRowChecked and asks for pickers through
 * showTimePicker and showRadioDialog. Clicks from rows, embedded image and text views, and the two
 * buttons all turn into presenter calls keyed by SettingItem. At most one picker dialog is held in
 * the dialog field, and dismissing it clears the field so the next picker can open.
 */
package com.brilanor.appmaster.module.traffic.presentation.view;

import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilanor.appmaster.R;
import com.brilanor.appmaster.base.utils.Logger;
import com.brilanor.appmaster.base.utils.ScreenUtil;
import com.brilanor.appmaster.base.utils.ViewUtils;
import com.brilanor.appmaster.module.common.view.common.CustomAlertDialog;
import com.brilanor.appmaster.module.common.view.common.CustomRadioGroup;
import com.brilanor.appmaster.module.common.view.common.LinearItemView;
import com.brilanor.appmaster.module.common.view.common.RadioGroupDialogs;
import com.brilanor.appmaster.module.common.view.common.WheelView;
import com.brilanor.appmaster.module.traffic.navigation.FragmentType;
import com.brilanor.appmaster.module.traffic.presentation.autosave.AutoSavePresenter;
import com.brilanor.appmaster.module.traffic.presentation.autosave.AutoSavePresenter.SettingItem;
import com.brilanor.appmaster.module.traffic.presentation.contract.BaseContract;
import com.brilanor.appmaster.module.traffic.presentation.contract.AutoSaveSettingContract;
import com.brilanor.appmaster.module.traffic.presentation.view.component.TrafficDrawableCache;

/**
 * The class is its own listener for plain clicks, custom-view clicks and row clicks, so a single
 * object dispatches all input by view id. It also implements the contract the presenter drives, so
 * the same object receives the presenter's display requests.
 */
public class TrafficSettingView extends BaseTrafficView
        implements DialogInterface.OnDismissListener, View.OnClickListener,
        LinearItemView.OnCustomViewClickListener, LinearItemView.LinearItemClickCallback, AutoSaveSettingContract.AutoSaveSettingView {
    /**
     * Five dp converted to pixels once, when the class loads, and used as the inner padding of the
     * new-app Wi-Fi and mobile icons.
     */
    private static final int PADDING = ScreenUtil.dpToPx(5.0F);
    /**
     * The picker dialog currently held, or null when none is held. showTimePicker and
     * showRadioDialog check it so that pickers do not stack.
     */
    private CustomAlertDialog dialog;
    private LayoutInflater inflater;
    /**
     * Three hint labels in a fixed order. The presenter's stored hint value is a one-based index
     * into this array. The same array is returned by getTrafficAlertHintTitles.
     */
    private final String[] trafficAlertHints;
    private AutoSaveSettingContract.AutoSaveSettingPresenter presenter;

    public TrafficSettingView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        inflater = LayoutInflater.from(context);
        // The presenter is created with this view before any row is bound, so initContent can bind
        // items to it.
        presenter = new AutoSavePresenter(this);
        trafficAlertHints = new String[]{context.getResources().getString(R.string.traffic_alert_disable_network_hint_user),
                context.getResources().getString(R.string.traffic_alert_disable_network),
                context.getResources().getString(R.string.traffic_alert_hint_user)};
    }

    /**
     * Dismisses the dialog, then destroys the presenter. The view must not use the presenter after
     * this call.
     */
    @Override
    public void onDestroy() {
        if (null != dialog) {
            dismissDialog();
        }
        presenter.onDestroy();
    }

    /**
     * Takes the first two characters as the hour, so the input must start with two digits: "07:30"
     * gives 7. Non-digits throw NumberFormatException, and a string shorter than two characters
     * throws StringIndexOutOfBoundsException.
     */
    private int parseHour(final String time) {
        return Integer.valueOf(time.substring(0, 2));
    }

    /**
     * Builds one label for each entry of AutoSavePresenter.lengthOptions and preselects the entry
     * equal to the stored lock length. If no entry matches, the first label stays selected. If
     * several entries match, the last one wins.
     */
    private View createLockTimeView(CustomRadioGroup.OnCheckedListener listener) {
        String[] strings = new String[AutoSavePresenter.lengthOptions.length];
        int currentTime = (int) presenter.getValue(SettingItem.LOCK_DISALBE_NETWORK_TIME_LENGTH);
        int selectIndex = 0;
        int index = 0;
        for (final int time : AutoSavePresenter.lengthOptions) {
            if (time == currentTime) {
                selectIndex = index;
            }
            // The option value fills the format argument of the label resource.
            strings[index++] = getResources().getString(R.string.traffic_lock_disable_net_select_item, time);
        }
        return RadioGroupDialogs.createCommonRadioGroup(getContext(), strings, strings[selectIndex], listener);
    }

    /**
     * Takes everything from the fourth character onward as the minute, skipping the two hour
     * digits and the separator: "07:30" gives 30.
     */
    private int parseMinute(final String time) {
        return Integer.valueOf(time.substring(3, time.length()));
    }

    /**
     * The stored hint value is one-based while trafficAlertHints is zero-based, hence the
     * decrement: a stored 2 preselects the second label. The stored value must therefore be 1 to
     * 3.
     */
    private View createAlertHintView(CustomRadioGroup.OnCheckedListener listener) {
        int checkedIndex = (int) presenter.getValue(SettingItem.TRAFFIC_OVER_ALERT_TRAFFIC_HINT);
        checkedIndex--;
        return RadioGroupDialogs.createCommonRadioGroup(getContext(), trafficAlertHints, trafficAlertHints[checkedIndex], listener);
    }

    private View createTrafficLimitView(CustomRadioGroup.OnCheckedListener listener) {
        String[] strings = new String[]{"50%", "60%", "70%", "80%", "90%", "100%"};
        int selectIndex = (int) presenter.getValue(SettingItem.TRAFFIC_OVER_ALERT_TRAFFIC_LIMIT);
        // Maps a percentage to an index in steps of ten starting at 50: 70 gives (70 - 50) / 10 =
        // 2, which selects "70%". Integer division truncates toward zero, so 41 to 49 also give 0.
        // Values of 40 or less give a negative index, which the next line clamps to 0.
        selectIndex = ((selectIndex - 50) / 10);
        selectIndex = selectIndex < 0 ? 0 : selectIndex;
        return RadioGroupDialogs.createCommonRadioGroup(getContext(), strings, strings[selectIndex], listener);
    }

    /**
     * Asks whether to save pending changes. The save and discard listeners are built with this
     * view. The dialog is not stored in the dialog field, so dismissDialog, onDestroy and
     * onDetachedFromWindow do not close it.
     */
    private void showSaveConfirmDialog() {
        new CustomAlertDialog.Builder(getContext())
                .setTitle((CharSequence) null)
                .setMessage(R.string.traffic_setting_changed_hint)
                .setPositiveButton(R.string.common_save, TrafficSettingSaveListener.create(this))
                .setNegativeButton(R.string.common_cancel, TrafficSettingDiscardListener.create(this))
                .create()
                .show();
    }

    /**
     * Binds the three over-alert rows. The switch row reacts to clicks on its custom view, and the
     * limit and hint rows react to clicks on the whole row. Both paths end in onItemClick.
     */
    private void initAlertViews() {
        LinearItemView view = (LinearItemView) findViewById(R.id.traffic_alert_ctl);
        view.setOnCustomViewClickListener(TrafficSettingView.this);
        presenter.bindItem(SettingItem.TRAFFIC_OVER_ALERT_SWITCH, view);
        view = (LinearItemView) findViewById(R.id.common_linearitemview);
        view.setOnLiearItemClickListener(TrafficSettingView.this);
        presenter.bindItem(SettingItem.TRAFFIC_OVER_ALERT_TRAFFIC_LIMIT, view);
        view = (LinearItemView) findViewById(R.id.traffic_alert_hint);
        view.setOnLiearItemClickListener(TrafficSettingView.this);
        presenter.bindItem(SettingItem.TRAFFIC_OVER_ALERT_TRAFFIC_HINT, view);
    }

    /**
     * The Wi-Fi and mobile icons live in a separately inflated layout, so they are looked up on
     * that layout, not on this view. They are bound, then embedded in the new-install row through
     * setCustomView with null layout params.
     */
    private void initNewInstallAppViews() {
        View view = inflater.inflate(R.layout.wifi_mobile_selector_layout, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.wifi_traffic_ctl);
        imageView.setOnClickListener(TrafficSettingView.this);
        presenter.bindItem(SettingItem.NEW_INSTALLED_APP_WIFI_SWITCH, imageView);
        imageView = (ImageView) view.findViewById(R.id.mobile_traffic_ctl);
        imageView.setOnClickListener(TrafficSettingView.this);
        presenter.bindItem(SettingItem.NEW_INSTALLED_APP_MOBILE_SWITCH, imageView);
        LinearItemView linearItemView = (LinearItemView) findViewById(R.id.traffic_new_install_app_default);
        linearItemView.setCustomView(view, null);
    }

    /**
     * The start and end time text views are inflated separately and embedded in the selector row.
     * Their clicks reach onClick, not onItemClick.
     */
    private void initDisableTimeViews() {
        LinearItemView detailView = (LinearItemView) findViewById(R.id.traffic_disable_time_ctl);
        detailView.setOnCustomViewClickListener(TrafficSettingView.this);
        presenter.bindItem(SettingItem.TIMEZONE_DISALBE_NETWORK_SWITCH, detailView);
        View view = inflater.inflate(R.layout.disable_traffic_time_select_layout, null);
        TextView textView = (TextView) view.findViewById(R.id.start_time_tx);
        textView.setOnClickListener(TrafficSettingView.this);
        presenter.bindItem(SettingItem.TIMEZONE_DISALBE_NETWORK_START_TIME, textView);
        textView = (TextView) view.findViewById(R.id.end_time_tx);
        textView.setOnClickListener(TrafficSettingView.this);
        presenter.bindItem(SettingItem.TIMEZONE_DISALBE_NETWORK_END_TIME, textView);
        LinearItemView linearItemView = (LinearItemView) findViewById(R.id.traffic_disable_time_selector);
        linearItemView.setCustomView(view, null);
    }

    /**
     * Binds the lock switch, which reacts to clicks on its custom view, and the lock-length row,
     * which reacts to row clicks and whose picker is built by createLockTimeView.
     */
    private void initDisableLockViews() {
        LinearItemView detailView = (LinearItemView) findViewById(R.id.traffic_disable_lock_ctl);
        detailView.setOnCustomViewClickListener(TrafficSettingView.this);
        presenter.bindItem(SettingItem.LOCK_DISALBE_NETWORK_SWITCH, detailView);
        detailView = (LinearItemView) findViewById(R.id.traffic_disable_lock_time);
        detailView.setOnLiearItemClickListener(TrafficSettingView.this);
        presenter.bindItem(SettingItem.LOCK_DISALBE_NETWORK_TIME_LENGTH, detailView);
    }

    /**
     * Binds the single switch row for disabling mobile data while Wi-Fi is on. Its custom-view
     * clicks go through onCustomViewClick.
     */
    private void initDisableMobileWifiView() {
        LinearItemView detailView = (LinearItemView) findViewById(R.id.traffic_disable_mobile_when_wifi);
        detailView.setOnCustomViewClickListener(TrafficSettingView.this);
        presenter.bindItem(SettingItem.DISALBE_MOBILE_WHEN_OPEN_WIFI_SWITCH, detailView);
    }

    @Override
    protected int getTitleResourceId() {
        return R.string.traffic_defend_setting_title;
    }

    /**
     * The dialog is dismissed on detach.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (null != dialog) {
            dismissDialog();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Clears the dialog field when a picker closes, so the guards in showTimePicker and
        // showRadioDialog let the next one open.
        dismissDialog();
    }

    @Override
    protected boolean handleBackPress() {
        // Both branches return true, so the back press is always consumed. With unsaved changes
        // the screen stays open until the user answers the save dialog.
        if (presenter.hasUnsavedChanges()) {
            showSaveConfirmDialog();
        } else {
            exitToRoot();
        }
        return true;
    }

    /**
     * Every row must be bound before refreshItems, so the presenter can push the loaded values into
     * the bound views.
     */
    @Override
    protected void initContent() {
        initAlertViews();
        initNewInstallAppViews();
        initDisableTimeViews();
        initDisableLockViews();
        initDisableMobileWifiView();
        findViewById(R.id.save_setting_btn).setOnClickListener(TrafficSettingView.this);
        findViewById(R.id.restore_default_setting_btn).setOnClickListener(TrafficSettingView.this);
        // Runs last so that the presenter's values reach views that are already bound and have
        // their listeners.
        presenter.refreshItems();
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id. Ids not listed here are ignored.
        switch (v.getId()) {
            case R.id.save_setting_btn:
                // 1 is passed from the save button. onSaveConfirmed passes 2 for its path.
                presenter.selectDialogItem(1);
                break;
            case R.id.restore_default_setting_btn:
                // Resetting goes entirely through the presenter, which pushes the default values
                // back into the bound views.
                presenter.resetToDefaults();
                break;
            case R.id.start_time_tx:
                presenter.onItemClick(SettingItem.TIMEZONE_DISALBE_NETWORK_START_TIME);
                break;
            case R.id.end_time_tx:
                presenter.onItemClick(SettingItem.TIMEZONE_DISALBE_NETWORK_END_TIME);
                break;
            case R.id.mobile_traffic_ctl:
                presenter.onItemClick(SettingItem.NEW_INSTALLED_APP_MOBILE_SWITCH);
                break;
            case R.id.wifi_traffic_ctl:
                presenter.onItemClick(SettingItem.NEW_INSTALLED_APP_WIFI_SWITCH);
                break;
        }
    }

    /**
     * Leaves for the root fragment. The dialog and button arguments are ignored; they only give
     * the method the shape of a dialog click callback.
     */
    void onExitConfirmed(DialogInterface dialog, int which) {
        exitToRoot();
    }

    @Override
    public void setRowChecked(View v, Boolean value) {
        if (v instanceof LinearItemView) {
            LinearItemView linearItemView = (LinearItemView) v;
            linearItemView.setCustomViewBackgroundResource(value ? R.drawable.btn_common_round_rect_open_bg : R.drawable.btn_common_round_rect_close_bg);
            linearItemView.setCustomViewValue(getResources().getString(value ? R.string.common_enabled : R.string.common_closed));
            linearItemView.setCustomViewValueColor(value ? getResources().getColor(R.color.all_background) : getResources().getColor(R.color.disable_bg));
            ViewUtils.refresh(linearItemView);
        } else if (v instanceof ImageView) {
            ImageView imageView = (ImageView) v;
            imageView.setBackgroundResource(value ? R.drawable.btn_common_round_rect_open_bg : R.drawable.btn_common_round_rect_close_bg);
            // Any ImageView other than the mobile one gets the Wi-Fi icons.
            boolean mobile = v.getId() == R.id.mobile_traffic_ctl;
            imageView.setImageDrawable(value ? TrafficDrawableCache.getInstance().getDrawable(mobile ? TrafficDrawableCache.MOBILE_COMMON : TrafficDrawableCache.WIFI_COMMON)
                    : TrafficDrawableCache.getInstance().getDrawable(mobile ? TrafficDrawableCache.MOBILE_GRAY : TrafficDrawableCache.WIFI_GRAY));
            // Padding is set after the background because setting a background can replace the
            // view's padding with the drawable's own.
            imageView.setPadding(PADDING, PADDING, PADDING, PADDING);
            ViewUtils.refresh(imageView);
        }
    }

    @Override
    public boolean isDetached() {
        // Exposes the inherited detached flag through the contract.
        return detached;
    }

    @Override
    public void onItemClick(LinearItemView v) {
        Logger.logDebug("TrafficSettingView", "");
        // Maps the row id to its SettingItem. For unknown ids item stays null and the click is
        // dropped.
        SettingItem item = null;
        switch (v.getId()) {
            case R.id.traffic_alert_ctl:
                item = SettingItem.TRAFFIC_OVER_ALERT_SWITCH;
                break;
            case R.id.common_linearitemview:
                item = SettingItem.TRAFFIC_OVER_ALERT_TRAFFIC_LIMIT;
                break;
            case R.id.traffic_alert_hint:
                item = SettingItem.TRAFFIC_OVER_ALERT_TRAFFIC_HINT;
                break;
            case R.id.traffic_disable_time_ctl:
                item = SettingItem.TIMEZONE_DISALBE_NETWORK_SWITCH;
                break;
            case R.id.traffic_disable_lock_ctl:
                item = SettingItem.LOCK_DISALBE_NETWORK_SWITCH;
                break;
            case R.id.traffic_disable_lock_time:
                item = SettingItem.LOCK_DISALBE_NETWORK_TIME_LENGTH;
                break;
            case R.id.traffic_disable_mobile_when_wifi:
                item = SettingItem.DISALBE_MOBILE_WHEN_OPEN_WIFI_SWITCH;
                break;
        }
        if (item != null) {
            presenter.onItemClick(item);
        }
    }

    @Override
    public void onCustomViewClick(LinearItemView v, Object newValue) {
        Logger.logDebug("TrafficSettingView", "");
        // newValue is ignored and the click is routed like a whole-row click, so the presenter
        // alone decides the new value.
        onItemClick(v);
    }

    @Override
    public void showTimePicker(SettingItem item) {
        // A held dialog that is still showing blocks a new picker. A held dialog that is no longer
        // showing is dismissed and replaced.
        if (null != dialog && dialog.isShowing()) {
            return;
        }
        dismissDialog();
        LinearLayout content = (LinearLayout) inflater.inflate(R.layout.two_wheelview_layout,
                null);
        WheelView hourWheelView = (WheelView) content.findViewById(R.id.first_wheel);
        // For time items the value is read as an "HH:MM" string: "22:05" passes 22 to the hour
        // wheel and 5 to the minute wheel.
        String time = (String) presenter.getValue(item);
        hourWheelView.setSelectedItem(parseHour(time));
        WheelView minuteWheelView = (WheelView) content.findViewById(R.id.second_wheel);
        minuteWheelView.setSelectedItem(parseMinute(time));
        // Cancel has no listener and only closes the dialog. Confirm hands the item and both
        // wheels to a listener built with this view.
        dialog = new CustomAlertDialog.Builder(getContext())
                .setCustomTitle((View) null)
                .setView(content)
                .setNegativeButton(getResources().getString(R.string.common_cancel), null)
                .setPositiveButton(getResources().getString(R.string.common_sure), TrafficSettingConfirmListener.create(this, item, hourWheelView, minuteWheelView))
                .create();
        // Registering this view as the dismiss listener clears the dialog field however the dialog
        // closes.
        dialog.setOnDismissListener(TrafficSettingView.this);
        dialog.show();
    }

    @Override
    public void showRadioDialog(SettingItem item, CustomRadioGroup.OnCheckedListener listener) {
        // Without a listener no radio picker is shown.
        if (listener == null) {
            return;
        }
        // Unlike showTimePicker, any held dialog, shown or not, blocks a new radio dialog until
        // onDismiss or dismissDialog clears the field.
        if (null != dialog) {
            return;
        }
        View view = null;
        // Only the hint, limit and lock-length items have a picker view. For any other item, view
        // stays null.
        if (item == SettingItem.TRAFFIC_OVER_ALERT_TRAFFIC_HINT) {
            view = createAlertHintView(listener);
        } else if (item == SettingItem.TRAFFIC_OVER_ALERT_TRAFFIC_LIMIT) {
            view = createTrafficLimitView(listener);
        } else if (item == SettingItem.LOCK_DISALBE_NETWORK_TIME_LENGTH) {
            view = createLockTimeView(listener);
        }
        // Null button texts and listeners are passed. A selection goes only to the listener given
        // to the radio group.
        dialog = new CustomAlertDialog.Builder(getContext())
                .setTitle((CharSequence) null)
                .setView(view)
                .setPositiveButton(null, null)
                .setNegativeButton(null, null)
                .create();
        dialog.setOnDismissListener(this);
        dialog.show();
    }

    void saveTimeSelection(SettingItem item, WheelView hourWheelView, WheelView minuteWheelView,
                           DialogInterface dialog,
                           int which) {
        // Formats both wheels as zero-padded two-digit fields: 7 and 5 become "07:05". This is the
        // layout that parseHour and parseMinute read back.
        presenter.setValue(item, String.format("%02d:%02d", hourWheelView.getSelectedItem(),
                minuteWheelView.getSelectedItem()));
    }

    @Override
    public BaseContract.BasePresenter getTrafficPresenter() {
        // Returns the AutoSavePresenter created in the constructor.
        return presenter;
    }

    void onSaveConfirmed(DialogInterface dialog, int which) {
        // The dialog and button arguments are ignored. Saving is handed to the presenter with the
        // code for the confirm-dialog path.
        presenter.selectDialogItem(2);
    }

    @Override
    public void exitToRoot() {
        // navigateListener is inherited from BaseTrafficView, since it is not declared in this
        // class.
        navigateListener.navigateTo(FragmentType.ROOT_FRAGMENT);
    }

    @Override
    public void dismissDialog() {
        // Does nothing when no dialog is held. Otherwise it closes the dialog and clears the field
        // so the later guards see no dialog.
        if (null != dialog) {
            dialog.dismiss();
            dialog = null;
        }
    }

    @Override
    public String[] getTrafficAlertHintTitles() {
        // Returns the array itself, not a copy, so changes made by a caller show up in later hint
        // pickers.
        return trafficAlertHints;
    }
}
