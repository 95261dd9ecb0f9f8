/*
 * The bitmap field is the single working image: each rotation replaces it, and saveCrop cuts from
 * its latest state, so rotations and the crop combine. A missing or undecodable image, or cancel,
 * ends with RESULT_CANCELED. A failed save only shows a toast and keeps the screen open.
 */
package com.mimevia.community.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.ViewUtils;
import com.lidroid.xview.annotation.ViewInject;
import com.mimevia.community.BaseActivity;
import com.mimevia.community.R;
import com.mimevia.community.utils.ToastUtil;
import com.mimevia.community.utils.imgload.PictureUtil;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 裁剪图片：读入"PATH"的图片，可左右旋转，确定后取中间的正方形存为新文件，
 * 以RESULT_OK和新文件的"PATH"返回
 */
public class CropImageActivity extends BaseActivity implements View.OnClickListener {
	@ViewInject(R.id.crop_image)
	private ImageView cropImage;
	@ViewInject(R.id.rotateLeft)
	private View rotateLeft;
	@ViewInject(R.id.rotateRight)
	private View rotateRight;
	@ViewInject(R.id.okBtn)
	private View okBtn;
	@ViewInject(R.id.cancelBtn)
	private View cancelBtn;
	private Bitmap bitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.crop_image);
		ViewUtils.inject(this);
		String path = getIntent().getStringExtra("PATH");
		bitmap = path == null ? null : PictureUtil.getSmallBitmap(path);
		// Listeners are attached only after a bitmap exists, because every handler uses it.
		if (bitmap == null) {
			ToastUtil.showShort(this, "图片读取失败");
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		cropImage.setImageBitmap(bitmap);
		rotateLeft.setOnClickListener(this);
		rotateRight.setOnClickListener(this);
		okBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rotateLeft:
			rotate(-90);
			break;
		case R.id.rotateRight:
			rotate(90);
			break;
		case R.id.okBtn:
			saveCrop();
			break;
		case R.id.cancelBtn:
			setResult(RESULT_CANCELED);
			finish();
			break;
		}
	}

	private void rotate(int degrees) {
		Matrix m = new Matrix();
		m.postRotate(degrees);
		// Each quarter turn builds a new bitmap with width and height swapped; the filter flag
		// smooths the result.
		bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
		cropImage.setImageBitmap(bitmap);
	}

	private void saveCrop() {
		// The crop is the largest centered square: for 800x600 the side is 600 and the left edge
		// is (800-600)/2 = 100.
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Bitmap crop = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - size) / 2, (bitmap.getHeight() - size) / 2,
				size, size);
		// Falls back to the internal cache when external storage is unavailable.
		File dir = getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir();
		// The millisecond timestamp keeps successive crops from overwriting each other.
		File file = new File(dir, "crop_" + System.currentTimeMillis() + ".jpg");
		try {
			FileOutputStream out = new FileOutputStream(file);
			crop.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		} catch (Exception e) {
			ToastUtil.showShort(this, "图片保存失败");
			return;
		}
		Intent intent = new Intent();
		intent.putExtra("PATH", file.getAbsolutePath());
		setResult(RESULT_OK, intent);
		finish();
	}
}
