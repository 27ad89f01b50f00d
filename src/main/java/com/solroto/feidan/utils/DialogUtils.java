/*
 * Shows toasts, progress dialogs and alert dialogs, and every showAlertMsg overload fills in its
 * defaults and ends in the seven-argument version, which builds the AlertDialog and shows it.
 * Because these methods create and show views, call them from the main thread with a Context that
 * can host a dialog, normally an Activity.
 */
package com.solroto.feidan.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

/**
 * 对话框与提示工具
 */
public class DialogUtils {

	private DialogUtils() {
	}

	/**
	 * 显示短时间的Toast提示
	 */
	public static void showToastMsg(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 显示进度框并返回它，由调用者关闭
	 */
	public static ProgressDialog showProgressDialog(Context context, String title, String msg) {
		return ProgressDialog.show(context, title, msg);
	}

	/**
	 * 标题为“提示”、只有确定按钮的对话框
	 */
	public static void showAlertMsg(Context context, String msg) {
		showAlertMsg(context, "提示", msg);
	}

	/**
	 * 只有确定按钮的对话框
	 */
	public static void showAlertMsg(Context context, String title, String msg) {
		showAlertMsg(context, title, msg, null);
	}

	/**
	 * 确定按钮执行listener
	 */
	public static void showAlertMsg(Context context, String title, String msg,
			DialogInterface.OnClickListener listener) {
		// The positive button gets the confirm label, and no cancel button is added because
		// cancelText is null.
		showAlertMsg(context, title, msg, "确定", listener, null, null);
	}

	/**
	 * 确定按钮执行listener，另有一个只关闭对话框的按钮
	 */
	public static void showAlertMsg(Context context, String title, String msg,
			DialogInterface.OnClickListener listener, String cancelText) {
		// The cancel button gets a null listener, so pressing it only closes the dialog.
		showAlertMsg(context, title, msg, "确定", listener, cancelText, null);
	}

	/**
	 * 两个按钮的对话框，取消按钮文字为null时不显示，监听为null时按钮只关闭对话框
	 */
	public static void showAlertMsg(Context context, String title, String msg,
			String okText, DialogInterface.OnClickListener okListener,
			String cancelText, DialogInterface.OnClickListener cancelListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(msg);
		builder.setPositiveButton(okText, okListener);
		// A null cancelText leaves a single button, while any non-null text adds a negative button
		// even when its listener is null.
		if (cancelText != null) {
			builder.setNegativeButton(cancelText, cancelListener);
		}
		// show() creates and displays the dialog, and since nothing is returned, callers cannot
		// dismiss it later.
		builder.show();
	}
}
