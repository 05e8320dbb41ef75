/*
 * Builds the app's shared dialogs: a blocking loading dialog returned to the caller, and several
 * CustomAlertDialog prompts that are built and shown at once. The root prompt reads and writes a
 * flag in CommonConfigureModel so that only one copy can be up at a time.
 */
package com.brilanor.appmaster.module.common.view.common;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;

import com.brilanor.appmaster.R;
import com.brilanor.appmaster.base.utils.RootUtil;
import com.brilanor.appmaster.module.common.config.CommonConfigureModel;

public class CommonDialogs {
	public static Dialog createLoadingDialog(Context context){
		Dialog loadingDialog = new Dialog(context, R.style.dialog_fullscreen_style);
		loadingDialog.setContentView(R.layout.loading_dialog_layout);
		// Returning true for the first back press consumes it; repeats return false, and
		// setCancelable(false) below still keeps back from closing the dialog.
		loadingDialog.setOnKeyListener((dialog, keyCode, event) -> keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0);
		loadingDialog.setCancelable(false);
		return loadingDialog;
	}
	
	public static void showEnableDialog(Context context, DialogInterface.OnClickListener enableBtnClickListener, DialogInterface.OnClickListener cancelBtnClickListener){
		new CustomAlertDialog.Builder(context).setTitle(null).setViewLayout(R.layout.uninstall_ccmt_navigation_dialog).setOnDismissListener(null).
				setPositiveButton(R.string.common_enable, enableBtnClickListener).setNegativeButton(R.string.common_cancel, cancelBtnClickListener).create().show();
	}
	
	public static void showRootDialog(Context context, String reason){
		// The flag is cleared before showing and set back to true on dismiss, so a second call
		// while the dialog is open does nothing, and the next call after it closes shows it again.
		if(CommonConfigureModel.getInstance().isShowHowToRootDialog()){
			CustomAlertDialog customAlertDialog = new CustomAlertDialog.Builder(context).setTitle(null).setMessage(reason).
					setOnDismissListener((dialog)-> CommonConfigureModel.getInstance().setShowHowToRootDialog(true)).
					setPositiveButton(R.string.root_how_to, (dialog, which) -> {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.rootguide.example/howtoroot"));
						// NEW_TASK is added because the context passed in need not be an Activity.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
					}).setNegativeButton(R.string.common_cancel, null).create();
			CommonConfigureModel.getInstance().setShowHowToRootDialog(false);
			customAlertDialog.show();
		}
	}
	
	public static void showRestartDialog(Context context, boolean bRestartAppmaster, String message){
		// Confirming calls RootUtil.killZygote with the given context.
		new CustomAlertDialog.Builder(context).setTitle(null).setMessage(R.string.model_permissions_restart_promp).setOnDismissListener(null).
				setPositiveButton(R.string.common_restart, (dialog, which) -> RootUtil.killZygote(context)).setNegativeButton(R.string.common_cancel, null).create().show();
	}
	
	public static void showPermissionRefusedDialog(Context context, DialogInterface.OnClickListener sureClick, DialogInterface.OnClickListener cancelClick){
		new CustomAlertDialog.Builder(context).setTitle(R.string.updater_permission_refused).setMessage(R.string.updater_permission_refused_detail).
				setPositiveButton(R.string.common_sure, sureClick).setNegativeButton(R.string.common_cancel, cancelClick).create().show();
	}
}
