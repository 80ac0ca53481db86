/*
 * Holds one share controller per instance. initShare sets its text and picture, and cut can supply
 * that picture from the current screen.
 */
package com.rallemex.weight.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.umeng.socialize.controller.UMSocialService;

/**
 * 分享: a picture of the screen and a title go to the share controller, whose share board the
 * caller then opens.
 */
public class ShareUtil {

	public UMSocialService mController = new UMSocialService();

	public ShareUtil(Activity activity) {
	}

	/**
	 * 截屏: draws the whole window the view sits in (the screen, not only the view) into a
	 * bitmap. Null while that window has no size yet.
	 */
	public Bitmap cut(View v) {
		View root = v.getRootView();
		// Before layout the root has no size, and createBitmap would reject a zero width or
		// height, so null is returned instead.
		if (root.getWidth() <= 0 || root.getHeight() <= 0) {
			return null;
		}
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(),
				Bitmap.Config.ARGB_8888);
		// Drawing the root captures every view in that window as it is at this moment.
		root.draw(new Canvas(bitmap));
		return bitmap;
	}

	public void initShare(String title, Bitmap picture) {
		mController.setShareContent(title);
		mController.setShareImage(picture);
	}
}
