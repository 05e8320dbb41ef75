/*
 * Builds a dialog on the platform AlertDialog whose body is one inflated layout with a title bar,
 * a content frame, an optional checkbox and two buttons. The constructor looks up all of those
 * views once, so each setter only edits text, children or visibility. Builder collects options in
 * AlertParams, and create() constructs the dialog and lets AlertParams.apply push title, body,
 * buttons, checkbox and window type into it. It then sets the cancel, dismiss and key behaviour.
 * Each button click and each dismiss() ends in the base class dismiss, after any click listener
 * has run.
 */
package com.brilanor.appmaster.module.common.view.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilanor.appmaster.R;

public class CustomAlertDialog extends AlertDialog implements DialogInterface {
    protected static float dialogWidthRatio = 0.8f;
    private static int titleTextSize = 24;
    private static int buttonHeight = 50;
    private static int messageTextSize = 16;
    private static int titleColor = 0xff333333;
    private static int dimColor = 0x33000000;
    private static int dividerHeight = 1;
    private View horizontalSeparator;
    private LinearLayout titleLayout;
    private TextView titleText;
    private FrameLayout contentLayout;
    private TextView messageText;
    private Button positiveButton;
    private Button negativeButton;
    private View contentView;
    private CheckBox noPromptCheckBox;
    private LinearLayout buttonLayout;
    private LinearLayout positiveButtonLayout;
    private LinearLayout negativeButtonLayout;
    private View separator;   //分隔栏
    private LinearLayout messageContainer;
    private BackPressListener backPressListener;
    private boolean enabled = true;

    /**
     * Uses the custom_alter_dialog_style theme; Builder.create takes this path when its theme id
     * is 0.
     */
    public CustomAlertDialog(Context context) {
        this(context, R.style.custom_alter_dialog_style);
    }

    /**
     * Dims what lies behind the window at 0.6 and builds the view tree before returning, so the
     * setters and AlertParams.apply can be called straight after construction.
     */
    public CustomAlertDialog(Context context, int theme) {
        super(context, theme);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.dimAmount = 0.6f;
        getWindow().setAttributes(params);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        initViews();
    }

    private void initViews() {
        Context context = getContext();
        // Inflated without a parent, so layout params are set by hand before the view is passed to
        // setView.
        View view = LayoutInflater.from(context).inflate(R.layout.custom_alert_dialog_layout, null);
        ViewGroup.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(lp);

        titleLayout = (LinearLayout) view.findViewById(R.id.title_layout);
        titleText = (TextView) view.findViewById(R.id.title_text);
        buttonLayout = (LinearLayout) view.findViewById(R.id.btn_layout);
        positiveButton = (Button) view.findViewById(R.id.btn_positive);
        negativeButton = (Button) view.findViewById(R.id.btn_negative);
        separator = view.findViewById(R.id.seprator);
        horizontalSeparator = view.findViewById(R.id.hori_seprator);
        positiveButtonLayout = (LinearLayout) view.findViewById(R.id.btn_positive_layout);
        negativeButtonLayout = (LinearLayout) view.findViewById(R.id.btn_negative_layout);
        contentLayout = (FrameLayout) view.findViewById(R.id.content_layout);
        messageText = (TextView) view.findViewById(R.id.content);
        noPromptCheckBox = (CheckBox) view.findViewById(R.id.no_promp_checkbox);
        messageContainer = (LinearLayout) view.findViewById(R.id.common_message_container);
        // setView makes this layout the dialog body; every field above points into it.
        setView(view);
    }

    /**
     * Set a custom title.  Hide default title.
     */
    public void setCustomTitle(View customTitle) {
        // Clearing first means repeated calls leave only the newest custom title in the title bar.
        titleLayout.removeAllViews();
        titleLayout.addView(customTitle);
        titleLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Icons are not shown: both setIcon overloads ignore their argument, so the calls from
     * AlertParams.apply have no visible effect.
     */
    @Override
    public void setIcon(int resId) {
        //do nothing
    }

    @Override
    public void setIcon(Drawable icon) {
        //do nothing
    }

    /**
     * Applies the dialog_message_padding_top dimension as top padding on the message container and
     * sets the other three sides to 0; called only when the title is hidden.
     */
    private void adjustMessagePadding() {
        Resources res = getContext().getResources();
        int dimen = res.getDimensionPixelSize(R.dimen.dialog_message_padding_top);
        messageContainer.setPadding(0, dimen, 0, 0);
    }

    /**
     * Reveals the content frame as well as setting the text, so a message set after construction
     * is displayed.
     */
    public void setMessage(CharSequence message) {
        contentLayout.setVisibility(View.VISIBLE);
        messageText.setText(message);
    }

    /**
     * The platform listener is always replaced by a wrapper that checks for null, so a null
     * listener, as Builder.create passes when none was set, does nothing on dismiss.
     */
    @Override
    public void setOnDismissListener(final OnDismissListener listener) {
        super.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                if (null != listener) {
                    listener.onDismiss(dialog);
                }
            }
        });
    }

    /**
     * If title text is null, hide title.
     */
    public void setTitle(CharSequence title) {
        // TextUtils.isEmpty treats null and empty text alike, so a Builder with no title takes
        // this branch and the message gets the extra top padding.
        if (TextUtils.isEmpty(title)) {
            titleLayout.setVisibility(View.GONE);
            adjustMessagePadding();
        } else {
            titleLayout.setVisibility(View.VISIBLE);
            titleText.setText(title);
        }
    }

    /**
     * Hides a button's container together with the separator between the two buttons; other values
     * of which only reach the final check. For example, AlertParams.apply with neither button text
     * hides both, and the horizontal separator becomes INVISIBLE, which unlike GONE keeps its
     * space in the layout.
     */
    public void hideButton(int which) {
        switch (which) {
            case BUTTON_POSITIVE: {
                positiveButtonLayout.setVisibility(View.GONE);
                separator.setVisibility(View.GONE);
                break;
            }
            case BUTTON_NEGATIVE:
                separator.setVisibility(View.GONE);
                negativeButtonLayout.setVisibility(View.GONE);
                break;
        }

        //如果按钮2个都被隐藏，隐藏横向分隔栏
        if ((positiveButtonLayout.getVisibility() == View.GONE) && (negativeButtonLayout.getVisibility() == View.GONE)) {
            horizontalSeparator.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Runs the listener, if any, with this dialog and the button id, then closes through the base
     * class dismiss, bypassing the override below so the two do not call each other.
     */
    public void performButtonClick(OnClickListener listener, int which) {
        if (null != listener) {
            listener.onClick(this, which);
        }
        super.dismiss();
    }

    /**
     * Replaces everything in the content frame with the given view; AlertParams.apply picks this
     * over the message when both are set.
     */
    public void setCustomMessageView(View view) {
        contentLayout.removeAllViews();
        contentLayout.setVisibility(View.VISIBLE);
        contentLayout.addView(view);
    }

    /**
     * With show false nothing changes, so the checkbox keeps whatever visibility the layout gave
     * it. The box is unchecked before the new listener is attached, so that reset is not reported
     * to it.
     */
    public void setNoPromptCheckBox(boolean show, CompoundButton.OnCheckedChangeListener listener) {
        if (show) {
            noPromptCheckBox.setVisibility(View.VISIBLE);
            noPromptCheckBox.setChecked(false);
            noPromptCheckBox.setOnCheckedChangeListener(listener);
        }
    }

    /**
     * Routes every dismiss, including the negative button's, through performButtonClick with no
     * listener and button 0, which ends in the base class dismiss.
     */
    @Override
    public void dismiss() {
        performButtonClick(null, 0);
    }

    @Override
    public void onBackPressed() {
        // Default handling runs first, and the base class cancels here only when the dialog is
        // cancelable; the back listener, if set, is notified afterwards.
        super.onBackPressed();
        if (backPressListener != null) {
            backPressListener.onBack();
        }
    }

    @Override
    public void setButton(final int whichButton, CharSequence text, final OnClickListener listener) {
        // Only BUTTON_NEGATIVE and BUTTON_POSITIVE are handled, and either one makes the button
        // row visible. Both run the listener and then close once: the negative one through the
        // dismiss override, the positive one through performButtonClick directly.
        switch (whichButton) {
            case BUTTON_NEGATIVE:
                buttonLayout.setVisibility(View.VISIBLE);
                negativeButton.setText(text);
                negativeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onClick(CustomAlertDialog.this, whichButton);
                        }
                        CustomAlertDialog.this.dismiss();
                    }
                });
                break;
            case BUTTON_POSITIVE:
                buttonLayout.setVisibility(View.VISIBLE);
                positiveButton.setText(text);
                positiveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CustomAlertDialog.this.performButtonClick(listener, whichButton);
                    }
                });
                break;
            default:
                break;
        }
    }

    @Override
    public void setContentView(int viewId) {
        // Inflates without a parent and defers to the View overload, which does the wrapping.
        Context context = getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(viewId, null);
        setContentView(view);
    }

    @Override
    public void setContentView(View view) {
        // Keeps the view in contentView and wraps it in a full-size FrameLayout, so the base class
        // receives the wrapper rather than the given view.
        contentView = view;
        FrameLayout parentLayout = new FrameLayout(getContext());
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        parentLayout.setLayoutParams(lp);
        parentLayout.addView(contentView);
        super.setContentView(parentLayout);
    }

    /**
     * Callback notified from onBackPressed after the default back handling.
     */
    public interface BackPressListener {
        void onBack();
    }

    /**
     * Setters only record values in an AlertParams, and nothing reaches a dialog until create().
     * The order of different setters therefore does not matter, and repeating one keeps the last
     * value.
     */
    public static class Builder {
        private AlertParams params;

        public Builder(Context context, int theme) {
            params = new AlertParams(context, theme);
        }

        public Builder(Context context) {
            // Theme 0 makes create() use the dialog's default style.
            this(context, 0);
        }

        public Context getContext() {
            return params.context;
        }

        public Builder setTitle(int tittleId) {
            // If the lookup throws, for example for an unknown resource id, the exception is
            // dropped and the previous title is kept.
            try {
                params.title = params.context.getString(tittleId);
            } catch (Exception e) {
                //do nothing
            }
            return this;
        }

        public Builder setTitle(CharSequence title) {
            params.title = title;
            return this;
        }

        public Builder setCustomTitle(View customTitleView) {
            params.customTitle = customTitleView;
            return this;
        }

        public Builder setMessage(int messageId) {
            // As with setTitle(int), a failing lookup leaves the previous message in place.
            try {
                params.message = params.context.getString(messageId);
            } catch (Exception e) {
                //do nothing
            }
            return this;
        }

        public Builder setMessage(CharSequence message) {
            params.message = message;
            return this;
        }

        public Builder setViewLayout(int viewId) {
            // Inflates at once with the builder's context and no parent; apply later puts the view
            // in the content frame in place of the message.
            params.view = LayoutInflater.from(getContext()).inflate(viewId, null);
            return this;
        }

        public Builder setView(View view) {
            params.view = view;
            return this;
        }

        public Builder setCancelable(boolean cancelbale) {
            // False also changes key handling in create(), where the back key is then swallowed.
            params.cancelable = cancelbale;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean cancel) {
            params.canceledOnTouchOutside = cancel;
            return this;
        }

        public Builder setOnDismissListener(OnDismissListener listener) {
            params.dismissListener = listener;
            return this;
        }

        public Builder setOnKeyListener(OnKeyListener onKeyListener) {
            params.keyListener = onKeyListener;
            return this;
        }

        public Builder setPositiveButton(int textId, OnClickListener listener) {
            // Unlike setTitle(int), a failing lookup here throws to the caller.
            params.positiveText = params.context.getString(textId);
            params.positiveListener = listener;
            return this;
        }

        public Builder setPositiveButton(CharSequence text, OnClickListener listener) {
            params.positiveText = text;
            params.positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(int textId, OnClickListener listener) {
            // getText keeps any styling from the string resource, whereas the positive variant
            // uses getString and gets plain text.
            params.negativeText = params.context.getText(textId);
            params.negativeListener = listener;
            return this;
        }

        public Builder setNegativeButton(CharSequence text, OnClickListener listener) {
            params.negativeText = text;
            params.negativeListener = listener;
            return this;
        }

        /**
         * Set dialog show in system window.
         */
        public Builder setSystemWindow(boolean show) {
            params.systemWindow = show;
            return this;
        }

        /**
         * Used only for non-cancelable dialogs. Every key is passed to the key listener; back is
         * consumed by returning true whatever it answers, so it cannot close the dialog.
         */
        boolean handleKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            boolean isBack = keyCode == KeyEvent.KEYCODE_BACK;
            if (params.keyListener != null) {
                return params.keyListener.onKey(dialog, keyCode, event) || isBack;
            }

            return isBack;
        }

        public CustomAlertDialog create() {
            CustomAlertDialog dialog;
            // A theme id of 0 falls back to the one-argument constructor. apply runs before the
            // cancel settings, and both rely on the views the constructor built. For example, with
            // cancelable false and no key listener, a back press makes handleKey return true and
            // the dialog stays open.
            if (params.themeResId == 0) {
                dialog = new CustomAlertDialog(params.context);
            } else {
                dialog = new CustomAlertDialog(params.context, params.themeResId);
            }

            params.apply(dialog);
            dialog.setCancelable(params.cancelable);
            dialog.setCanceledOnTouchOutside(params.canceledOnTouchOutside);
            dialog.setOnCancelListener(params.cancelListener);
            dialog.setOnDismissListener(params.dismissListener);
            if (!params.cancelable) {
                // handleKey reads params.keyListener when each key arrives, so a key listener set
                // on this builder after create() is still used.
                dialog.setOnKeyListener((dialog1, keyCode, event) -> handleKey(dialog1, keyCode, event));
            } else {
                dialog.setOnKeyListener(params.keyListener);
            }

            return dialog;
        }

    }

    /**
     * Holds Builder options until apply. Defaults are cancelable, closable by an outside touch,
     * and no title, body or button text.
     */
    private static class AlertParams {
        public Context context;
        public int themeResId;
        public boolean cancelable = true;
        public boolean systemWindow;
        public boolean canceledOnTouchOutside = true;
        public CharSequence title;
        public CharSequence message;
        public Drawable icon;
        public int iconId;
        public View customTitle;
        public View view;
        public boolean showNoPrompt;
        public CharSequence positiveText;
        public OnClickListener positiveListener;
        public CharSequence negativeText;
        public OnClickListener negativeListener;
        public CompoundButton.OnCheckedChangeListener noPromptListener;
        public OnKeyListener keyListener;
        public OnCancelListener cancelListener;
        public OnDismissListener dismissListener;

        public AlertParams(Context context, int themeResId) {
            this.context = context;
            this.themeResId = themeResId;
        }

        /**
         * A custom title wins over title text, and a custom view wins over the message. A button
         * whose text is null is hidden, so a dialog given only positive text shows one button and
         * no separator between buttons.
         */
        public void apply(CustomAlertDialog dialog) {
            if (customTitle != null) {
                dialog.setCustomTitle(customTitle);
            } else {
                dialog.setTitle(title);
                if (iconId >= 0) {
                    dialog.setIcon(iconId);
                } else if (icon != null) {
                    dialog.setIcon(icon);
                }
            }
            if (view != null) {
                dialog.setCustomMessageView(view);
            } else if (message != null) {
                dialog.setMessage(message);
            }
            if (positiveText != null) {
                dialog.setButton(DialogInterface.BUTTON_POSITIVE, positiveText, positiveListener);
            } else {
                dialog.hideButton(DialogInterface.BUTTON_POSITIVE);
            }

            if (negativeText != null) {
                dialog.setButton(DialogInterface.BUTTON_NEGATIVE, negativeText, negativeListener);
            } else {
                dialog.hideButton(DialogInterface.BUTTON_NEGATIVE);
            }

            // With showNoPrompt false this leaves the checkbox untouched.
            dialog.setNoPromptCheckBox(showNoPrompt, noPromptListener);

            if (systemWindow) {
                // O and newer allow only TYPE_APPLICATION_OVERLAY; KITKAT and newer use TYPE_TOAST,
                // while older releases use TYPE_PHONE.
                int windowType = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                        ? WindowManager.LayoutParams.TYPE_TOAST : WindowManager.LayoutParams.TYPE_PHONE;
                dialog.getWindow().setType(windowType);
            }
        }
    }
}
