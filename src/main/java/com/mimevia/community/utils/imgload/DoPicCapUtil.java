/*
 * Static steps of an image-picking flow for a posting screen, driven by MENUSTATE values returned
 * from menu activities. The gallery or camera is launched first. A gallery result is resolved to a
 * file path, and the chosen image fills a slot while a new empty slot is appended. Later a slot
 * can be deleted or opened in a full-screen viewer, and the temporary file is removed after
 * posting. The caller owns the slot list and must pass the same list and slot index through these
 * calls.
 */
package com.mimevia.community.utils.imgload;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.mimevia.community.activity.DetailActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 发表页面的选图流程：选相册/拍照、取路径、加入与查看/删除图片
 * 图片集合每项的"url"为本地路径，url为null的一项是“添加”格
 */
public class DoPicCapUtil {

	/**
	 * 菜单返回后打开相册(MENUSTATE 2，请求码2)或相机(MENUSTATE 3，请求码3，照片写到uri)
	 */
	public static void openCapture(Intent data, Activity activity, Uri uri) {
		// A state other than 2 or 3, including a missing extra read as 0, launches nothing.
		int state = data.getIntExtra("MENUSTATE", 0);
		if (state == 2) {
			Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			intent.setType("image/*");
			activity.startActivityForResult(intent, 2);
		} else if (state == 3) {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// The camera writes the photo to uri rather than into the result data, so the caller
			// reads the image from uri.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			activity.startActivityForResult(intent, 3);
		}
	}

	/**
	 * 相册返回的图片Uri转为文件路径
	 */
	public static String doPicture(Intent data, Activity activity) {
		Uri uri = data.getData();
		// Used as the fallback when the media query yields no path.
		String path = uri.getPath();
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = activity.getContentResolver().query(uri, proj, null, null, null);
		if (cursor != null) {
			int index = cursor.getColumnIndex(proj[0]);
			// Uses the DATA column only when the column exists, a row exists and the value is
			// non-null.
			if (index >= 0 && cursor.moveToFirst() && cursor.getString(index) != null) {
				path = cursor.getString(index);
			}
			cursor.close();
		}
		return path;
	}

	/**
	 * 把裁剪后的图片放进pos格，末尾补一个“添加”格，Base64数据加入strList
	 */
	public static List<String> addData(String path, String picStream, List<Map<String, Object>> list, int pos,
			List<String> strList) {
		// Overwrites slot pos, then appends a fresh slot with a null url, so another image can be
		// added after it.
		list.get(pos).put("url", path);
		Map<String, Object> add = new HashMap<String, Object>();
		add.put("url", null);
		list.add(add);
		strList.add(picStream);
		return strList;
	}

	/**
	 * 查看菜单的结果：MENUSTATE 5删除pos格，6全屏查看
	 */
	public static List<Map<String, Object>> lookDeletePic(Intent data, Activity activity, int pos,
			List<Map<String, Object>> list) {
		// A state other than 5 or 6 returns the list unchanged.
		int state = data.getIntExtra("MENUSTATE", 0);
		if (state == 5) {
			// Removes by index only. strList is not touched here.
			list.remove(pos);
		} else if (state == 6) {
			List<String> urls = new ArrayList<String>();
			int current = 0;
			for (int i = 0; i < list.size(); i++) {
				Object url = list.get(i).get("url");
				if (url != null) {
					// current counts only slots with a url, so the viewer index skips empty slots.
					// With slots [a, b, empty] and pos 1, current is 1.
					if (i == pos) {
						current = urls.size();
					}
					urls.add("file://" + url);
				}
			}
			Intent intent = new Intent(activity, DetailActivity.class);
			intent.putExtra(DetailActivity.MODEL, urls.toArray(new String[urls.size()]));
			intent.putExtra(DetailActivity.CURRENT_INDEX, current);
			activity.startActivity(intent);
		}
		return list;
	}

	/**
	 * 发表成功后删除裁剪产生的临时图片
	 */
	public static void deleteTemp(String path) {
		File file = new File(path);
		// A missing file is skipped, and the result of delete is not checked.
		if (file.exists()) {
			file.delete();
		}
	}
}
