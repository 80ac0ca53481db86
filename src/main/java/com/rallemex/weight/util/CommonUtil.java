/*
 * Groups static checks and picture helpers. A picked picture goes through getPath, which resolves
 * a Uri to a file path in one of three ways: from its document id, from the media store's data
 * column, or from a file Uri. When none of these gives a readable file, getPath copies the bytes
 * into the cache instead. getimage then decodes that path at a reduced size, and toRoundCorner can
 * clip the result.
 */
package com.rallemex.weight.util;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.rallemex.weight.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.regex.Pattern;

/**
 * 公共工具类
 */
public class CommonUtil {

	private static final CommonUtil instance = new CommonUtil();

	/** 手机号: 11 digits, a 1 then 3 to 9. */
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

	/** Longest side, in pixels, of a picture loaded by getimage. */
	private static final int MAX_SIDE = 800;

	public static CommonUtil getInstance() {
		return instance;
	}

	/**
	 * 应用文件根目录, without a trailing slash: the folder that holds Constant.sdPath's image folder.
	 */
	public static String getRootFilePath() {
		return Environment.getExternalStorageDirectory().getPath() + "/weight";
	}

	public static boolean isMobileNO(String mobiles) {
		// Null gives false. The anchors and \d{9} require the whole text to be exactly 11 digits,
		// so any space, sign or prefix fails.
		return mobiles != null && MOBILE.matcher(mobiles).matches();
	}

	public static boolean isLeapYear(int year) {
		// A year divisible by 4 is leap unless it is divisible by 100; such a year is leap again
		// only when divisible by 400.
		return (year % 4 == 0 && year % 100 != 0) || year % 400 == 0;
	}

	/**
	 * 删除图片. An empty name means no earlier picture, so nothing is deleted.
	 */
	public static void deletePhotoAtPathAndName(String path, String name) {
		if (TextUtils.isEmpty(path) || TextUtils.isEmpty(name)) {
			return;
		}
		File file = new File(path, name);
		// Only a plain file is deleted; a missing path or a folder is left alone, and the result
		// of delete is ignored.
		if (file.isFile()) {
			file.delete();
		}
	}

	/**
	 * 退出、删除确认框: the caller sets the text and both buttons' listeners after show().
	 */
	public Dialog getDelDialog(Context context) {
		Dialog dialog = new Dialog(context, R.style.dleDialog);
		dialog.setContentView(R.layout.delete_dialog);
		return dialog;
	}

	/**
	 * 取得Uri对应的文件路径. A picture that no provider gives a path for is copied into the
	 * cache folder, and that copy's path is returned.
	 */
	public String getPath(Context context, Uri uri) {
		String path = null;
		if (DocumentsContract.isDocumentUri(context, uri)) {
			String docId = DocumentsContract.getDocumentId(uri);
			// For example, the id primary:DCIM/a.jpg splits into primary and DCIM/a.jpg, which
			// gives that path under external storage. Ids from other volumes leave path null.
			String[] split = docId.split(":");
			String authority = uri.getAuthority();
			if ("com.android.externalstorage.documents".equals(authority)) {
				if ("primary".equalsIgnoreCase(split[0]) && split.length > 1) {
					path = Environment.getExternalStorageDirectory() + "/" + split[1];
				}
			} else if ("com.android.providers.media.documents".equals(authority)
					&& "image".equals(split[0]) && split.length > 1) {
				// Media documents are looked up by their id in the image table. Other kinds and
				// other authorities leave path null and fall through to the copy.
				path = getDataColumn(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						"_id=?", new String[] { split[1] });
			}
		} else if ("content".equalsIgnoreCase(uri.getScheme())) {
			path = getDataColumn(context, uri, null, null);
		} else if ("file".equalsIgnoreCase(uri.getScheme())) {
			path = uri.getPath();
		}
		// A path that the provider's column gives but that cannot be read here is also replaced by
		// the copy. If the copy fails, the unreadable path, or null, is returned.
		if (path == null || !new File(path).canRead()) {
			String copy = copyToCache(context, uri);
			if (copy != null) {
				path = copy;
			}
		}
		return path;
	}

	private String getDataColumn(Context context, Uri uri, String selection, String[] args) {
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri,
					new String[] { MediaStore.MediaColumns.DATA }, selection, args, null);
			if (cursor != null && cursor.moveToFirst()) {
				// getColumnIndexOrThrow throws when the column is missing; that, like any other
				// query failure, is caught and gives null.
				return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}

	private String copyToCache(Context context, Uri uri) {
		File dir = context.getExternalCacheDir();
		if (dir == null) {
			dir = context.getCacheDir();
		}
		// The name is always the same, so each copy overwrites the previous one and only the
		// latest picked picture stays valid.
		File file = new File(dir, "picked_image");
		InputStream in = null;
		OutputStream out = null;
		try {
			in = context.getContentResolver().openInputStream(uri);
			if (in == null) {
				return null;
			}
			out = new FileOutputStream(file);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			return file.getPath();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 圆角图片: the corners are cut with the given radius; a radius of half the side gives a
	 * round picture.
	 */
	public Bitmap toRoundCorner(Bitmap bitmap, int pixels) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		paint.setAntiAlias(true);
		// The canvas starts fully transparent and the round rectangle is drawn opaque. SRC_IN then
		// keeps the bitmap only where that shape has alpha, so the corners stay transparent; the
		// paint colour matters only for its full alpha.
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(0xff424242);
		canvas.drawRoundRect(new RectF(rect), pixels, pixels, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	/**
	 * 按比例缩小读取图片: decodes the picture at path, sampled down so its longest side is at
	 * most MAX_SIDE pixels.
	 */
	public Bitmap getimage(String srcPath) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(srcPath, opts);
		int sample = 1;
		// Only powers of two are used. A 3000 by 2000 picture tries 1 and 2 and stops at 4, since
		// 3000/4 = 750, so it decodes at about 750 by 500. When the bounds cannot be read the size
		// is not positive and sample stays 1.
		while (Math.max(opts.outWidth, opts.outHeight) / sample > MAX_SIDE) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(srcPath, opts);
	}
}
