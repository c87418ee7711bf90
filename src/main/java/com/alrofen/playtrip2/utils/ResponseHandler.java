package com.alrofen.playtrip2.utils;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.alrofen.playtrip2.App;
import com.alrofen.playtrip2.network.parser.Response;

/**
 * Checks the status of a backend reply: 0 is success, anything else is shown with DialogUtils.
 */
public class ResponseHandler {

	/** Status the backend answers when the access token is not valid. */
	public static final int STATUS_INVALID_TOKEN = -3;

	/**
	 * On an invalid access token the saved login is cleared and MainActivity is told to show the
	 * login screen, whatever showDialog says.
	 */
	public static boolean checkResponse(Context context, Response response, boolean showDialog) {
		if (response.status == 0) {
			return true;
		}
		// Checked before showDialog, so an expired login is handled even on quiet calls.
		if (response.status == STATUS_INVALID_TOKEN) {
			((App) context.getApplicationContext()).clearSavedData();
			DialogUtils.showToast(context, "登录已失效，请重新登录", Toast.LENGTH_LONG);
			// The saved login is cleared first, so MainActivity finds none when it reacts to this
			// action.
			context.sendBroadcast(new Intent("MainActivity_Refresh"));
		} else if (showDialog) {
			// Every other failure, STATUS_BAD_RESPONSE included, shows its status number.
			showErrorCode(context, response.status);
		}
		return false;
	}

	public static boolean handleResponse(Context context, Response response) {
		return checkResponse(context, response, true);
	}

	public static boolean handleResponseWithDialog(Context context, Response response, boolean showDialog) {
		return checkResponse(context, response, showDialog);
	}

	public static void showErrorCode(Context context, int status) {
		showError(context, "操作失败（错误代码 " + status + "）");
	}

	public static void showError(Context context, String error) {
		DialogUtils.showMessage(context, "提示", error);
	}
}
