package com.alrofen.playtrip2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.alrofen.playtrip2.api.ApiUrls;
import com.alrofen.playtrip2.network.RequestListenerAdapter;
import com.alrofen.playtrip2.network.RequestTask;
import com.alrofen.playtrip2.network.parser.UploadFileResponse;
import com.alrofen.playtrip2.utils.AvatarDisplayHelper;
import com.alrofen.playtrip2.utils.CommonUtils;
import com.alrofen.playtrip2.utils.DialogUtils;
import com.alrofen.playtrip2.utils.ImagePicker;
import com.alrofen.playtrip2.utils.ResponseHandler;

/**
 * Changes the user's avatar: pick an image, upload it, keep the returned file name in the profile.
 */
public class EditProfileActivity extends Activity {

	private static final int REQUEST_PICK = 0;

	App app;
	RequestTask uploadRequest;
	AlertDialog progressDialog;

	public void clickBack(View v) {
		finish();
	}

	public void clickPick(View v) {
		ImagePicker.getInstance().pickImage(this, REQUEST_PICK);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (App) getApplication();
		setContentView(R.layout.activity_edit_profile);
		AvatarDisplayHelper.displayAvatar(app.getProfile(), (ImageView) findViewById(R.id.avatar));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_PICK && resultCode == RESULT_OK && data != null) {
			String path = CommonUtils.getPathFromUri(this, data.getData());
			if (path != null) {
				uploadAvatar(path);
			}
		}
	}

	private void uploadAvatar(String path) {
		if (uploadRequest != null) {
			return;
		}
		uploadRequest = RequestTask.create(ApiUrls.AVATAR_UPLOAD_URL)
				.addHeader("accessToken", app.getAccessToken())
				.addFileParam("file", path);
		uploadRequest.startMultipart(new RequestListenerAdapter() {

			@Override
			public void onStart(RequestTask request) {
				progressDialog = DialogUtils.showBlockDialog(EditProfileActivity.this, "提示", "正在上传头像，请稍后...");
			}

			@Override
			public void onSuccess(RequestTask request, String result) {
				UploadFileResponse response = UploadFileResponse.parseJson(result);
				if (ResponseHandler.handleResponseWithDialog(EditProfileActivity.this, response, true)) {
					app.getProfile().avatar = response.fileName;
					app.saveToPreferences();
					sendBroadcast(new Intent("InfoFragment_REFRESH"));
					finish();
				}
			}

			@Override
			public void onFinish(RequestTask request) {
				progressDialog.dismiss();
				uploadRequest = null;
			}

			@Override
			public void onFailure(RequestTask request, String error) {
				ResponseHandler.showError(EditProfileActivity.this, error);
			}
		});
	}
}
