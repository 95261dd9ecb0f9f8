/*
 * Screen for creating a group from a required name, optional info text and an optional image from
 * the camera or the gallery. Both image paths set imagePath, and imageHandler then decodes that
 * path into the image button. On commit the name, info and imagePath go to HttpUtil.groupcreate; a
 * successful response returns RESULT_OK and closes the screen. imagePath is saved in the instance
 * state so a chosen picture is shown again after the activity is recreated.
 */
package com.chat.ourtownchat;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.chat.ourtownchat.http.HttpUtil;
import com.chat.ourtownchat.module.Response;
import com.chat.ourtownchat.util.CommonUtils;
import com.chat.ourtownchat.util.CookieExpireUtil;
import com.chat.ourtownchat.util.FileUtils;
import com.chat.ourtownchat.util.ImagesUtil;
import com.chat.ourtownchat.util.ToastUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.mimevia.community.R;
import com.mimevia.community.utils.LodingWaitUtil;

import java.io.File;

import org.apache.http.Header;
import org.json.JSONObject;

public class CreatMyGroupActivity extends Activity implements View.OnClickListener {

	private EditText nameEditText;
	private EditText infoEditText;
	private Button commitButton;
	private InputMethodManager inputMethodManager;
	private ImageButton imageButton;
	/**
	 * Path of the chosen image; it stays null when none was picked, and groupcreate then receives
	 * null.
	 */
	private String imagePath;
	private LodingWaitUtil loadUtil;
	/**
	 * Static, so it is shared by all instances; it holds the camera output Uri.
	 */
	private static Uri imageFileUri ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.loadUtil = new LodingWaitUtil(this);
		if (savedInstanceState != null) {
			// Restores the path written by onSaveInstanceState.
			imagePath = savedInstanceState.getString("ImageFilePath");
			if (imagePath != null) {
				// Shown once the views below exist
				imageHandler.sendEmptyMessage(0);
			}
		}
		setContentView(R.layout.activity_creat_mygroup);
		nameEditText = (EditText) findViewById(R.id.myGroupNameEditText);
		infoEditText = (EditText) findViewById(R.id.myGroupInfoEditText);
		imageButton = (ImageButton) findViewById(R.id.imageButton);
		imageButton.setOnClickListener(this);
		inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

		findViewById(R.id.headerBack).setOnClickListener(this);
		findViewById(R.id.commitButton).setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.headerBack:
			finish();
			break;
		case R.id.imageButton:
			final Dialog dialog = new Dialog(CreatMyGroupActivity.this,
					R.style.MyDialogStyle2);
			dialog.setContentView(R.layout.create_menu_layout);
			dialog.setCanceledOnTouchOutside(true);
			dialog.setCancelable(true);
			dialog.findViewById(R.id.tv_camera).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();
							selectPicFromCamera();
						}
					});
			dialog.findViewById(R.id.tv_pic).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();
							selectPicFromLocal();
						}
					});
			dialog.show();
			break;
		case R.id.commitButton:
			// Only the name is required; the info text may be empty.
			if (TextUtils.isEmpty(nameEditText.getText().toString())) {
				ToastUtil.showToast(getBaseContext(), "话题名称不能为空");
				break;
			}
			// The wait dialog is closed in onFinish, which runs after both success and failure.
			this.loadUtil.showAlertDialog();
			HttpUtil.groupcreate(CreatMyGroupActivity.this,
					nameEditText.getText().toString(), imagePath, infoEditText
							.getText().toString(),
					new JsonHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode,
								Header[] headers, JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							// When needRelogin reports that a new login is needed, nothing else is
							// done with the response.
							if (!(CookieExpireUtil.getInstance()
									.needRelogin(statusCode, null,
											CreatMyGroupActivity.this))) {
								Response pRes = new Response(response);
								Log.i("response", "" + response);
								if (pRes.success) {
									Intent mIntent = new Intent();
									// The caller receives RESULT_OK with an empty intent.
									setResult(RESULT_OK, mIntent);
									finish();

								} else {
									ToastUtil.showFailure(
											CreatMyGroupActivity.this,
											pRes.message);
								}
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {
							super.onFailure(statusCode, headers, throwable,
									errorResponse);
							if (CookieExpireUtil.getInstance().needRelogin(
									statusCode, null,
									CreatMyGroupActivity.this)) {

							}
						}

						@Override
						public void onFinish() {

							super.onFinish();
							CreatMyGroupActivity.this.loadUtil
									.cancelAlertDialog();
						}

					});
			break;

		}
	}

	public void selectPicFromCamera() {
		if (!CommonUtils.isExitsSdcard()) {
			Toast.makeText(getApplicationContext(), "SD卡不存在，不能拍照",
					Toast.LENGTH_SHORT).show();
			return;
		}

		// imagePath is set before the camera starts; for request 18, onActivityResult only
		// redisplays this path.
		String tempPath = FileUtils.getTempPath();		
		String tempImageFile =  FileUtils.getTempImageFile();		
		imagePath = tempPath + "/" + tempImageFile;
		imageFileUri = Uri.fromFile(new File(imagePath));
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageFileUri);
		intent.putExtra("return-data", true);
		// Request code 18 marks a camera result in onActivityResult.
		startActivityForResult(intent, 18);
	}

	public void selectPicFromLocal() {
		Intent intent;
		// Below API 19 the picker uses ACTION_GET_CONTENT with an image type; from 19 on it uses
		// ACTION_PICK on external images. Both use request code 19.
		if (Build.VERSION.SDK_INT < 19) {
			intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
		} else {
			intent = new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		}
		startActivityForResult(intent, 19);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (requestCode == 18) {
				// The camera result carries no path; the file it wrote to imagePath is what gets
				// shown.
				imageHandler.sendEmptyMessage(0);
			} else if (requestCode == 19) {
				if (data != null) {
					Uri selectedImage = data.getData();
					if (selectedImage != null) {
						// Turns a content Uri into a file path through the DATA column. No row or
						// no such column leaves picturePath null.
						Cursor cursor = getContentResolver().query(
								selectedImage, null, null, null, null);
						if (cursor != null) {
							String picturePath = null;
							if (cursor.moveToFirst()) {
								int idx = cursor
										.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
								if (idx >= 0) {
									picturePath = cursor.getString(idx);
								}
							}
							cursor.close();
							if (picturePath == null
									|| picturePath.equals("null")) {
								Toast toast = Toast.makeText(
										CreatMyGroupActivity.this, "找不到图片",
										Toast.LENGTH_SHORT);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();
								return;
							}
							imagePath = picturePath;
						} else {
							// With no cursor, the Uri's own path is treated as the file path and
							// must exist on disk.
							File file = new File(selectedImage.getPath());
							if (!file.exists()) {
								Toast toast = Toast.makeText(
										CreatMyGroupActivity.this, "找不到图片",
										Toast.LENGTH_SHORT);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();
								return;
							}
							imagePath = selectedImage.getPath();
						}
						imageHandler.sendEmptyMessage(0);
					}
				}
			}
		}

	}

	/**
	 * Runs on the main thread. It decodes the image at imagePath, passing 1024 to decodeImageFile,
	 * and shows it in the image button; with no path it does nothing.
	 */
	Handler imageHandler = new Handler() {

		public void handleMessage(Message msg) {
			if (imagePath != null) {
				Log.i("filePath", imagePath);
				File file = new File(imagePath);
				// This local Uri hides the static field of the same name, which is left unchanged.
				Uri imageFileUri = Uri.fromFile(file);
				Bitmap bitmap = ImagesUtil.decodeImageFile(
						FileUtils.getImageFile(imageFileUri, CreatMyGroupActivity.this), 1024);

				imageButton.setImageBitmap(bitmap);
			}
		}
	};

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saved even when null, so a recreated screen restores "no image" as well.
		outState.putString("ImageFilePath", imagePath);
		super.onSaveInstanceState(outState);
	}

}
