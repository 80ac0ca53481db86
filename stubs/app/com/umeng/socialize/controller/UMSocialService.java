/*
 * Stand-in for the share SDK's share controller (com.umeng.socialize), which no package registry
 * serves. It keeps the text and picture handed to it, and its share board is a plain dialog that
 * shows them; nothing is sent anywhere.
 */
package com.umeng.socialize.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.widget.ImageView;

public class UMSocialService {

	private String shareContent;
	private Bitmap shareImage;

	public void setShareContent(String content) {
		this.shareContent = content;
	}

	public void setShareImage(Bitmap image) {
		this.shareImage = image;
	}

	/**
	 * Opens the share board over activity. The app passes false for flag; the board is the same
	 * either way.
	 */
	public void openShare(Activity activity, boolean flag) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(shareContent);
		if (shareImage != null) {
			ImageView image = new ImageView(activity);
			image.setAdjustViewBounds(true);
			// Scaled down to a third of the screen's height, so the text above keeps its room.
			image.setMaxHeight(activity.getResources().getDisplayMetrics().heightPixels / 3);
			image.setImageBitmap(shareImage);
			builder.setView(image);
		}
		builder.setNegativeButton(android.R.string.cancel, null);
		// The board offers only cancel, whereas the SDK's share board lists the platforms to share
		// to.
		builder.show();
	}
}
