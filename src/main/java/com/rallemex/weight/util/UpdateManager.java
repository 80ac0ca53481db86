/*
 * Offers an app update when the server names a newer version than the installed one, then
 * downloads and installs it. checkUpdate either opens a notice dialog or shows a toast. The
 * notice's update button opens a progress dialog and starts DownloadApkThread. That thread streams
 * the file to apkFile() and reports back through mHandler on the main looper, so all dialog, toast
 * and install work runs on the UI thread. The thread writes progress and reads cancelUpdate; the
 * cancel button sets cancelUpdate from the UI side.
 */
package com.rallemex.weight.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.rallemex.weight.Constant;
import com.rallemex.weight.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 检查更新: compares the server's newest version with the installed one, offers the download,
 * fetches Constant.downLoadApk with a progress dialog and hands the file to the installer.
 */
public class UpdateManager {

	private static final String TAG = "UpdateManager";
	private static final int DOWNLOAD = 1; // 下载中
	private static final int DOWNLOAD_FINISH = 2; // 下载结束
	private static final int DOWNLOAD_FAILED = 3; // 下载失败

	private final Context mContext;
	/**
	 * Percent done, 0..100, written by the download thread just before each DOWNLOAD message and
	 * read by the handler.
	 */
	private int progress;
	/** Set by the cancel button; the download thread stops at its next read. */
	private volatile boolean cancelUpdate = false;
	private ProgressBar mProgress;
	private Dialog mDownloadDialog;

	/**
	 * Bound to the main looper, so messages sent from the download thread reach views on the UI
	 * thread. DOWNLOAD_FINISH dismisses the progress dialog before installApk launches the
	 * installer.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOAD:
				mProgress.setProgress(progress);
				break;
			case DOWNLOAD_FINISH:
				mDownloadDialog.dismiss();
				installApk();
				break;
			case DOWNLOAD_FAILED:
				mDownloadDialog.dismiss();
				Toast.makeText(mContext, "下载失败", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	public UpdateManager(Context context) {
		this.mContext = context;
	}

	/**
	 * @param serverVersion the newest Android version the server names, e.g. 1.2
	 */
	public void checkUpdate(float serverVersion) {
		// Strictly greater, so an equal version counts as current and shows soft_update_no; e.g.
		// server 1.2 against an installed "1.0" opens the notice.
		if (serverVersion > getVersion()) {
			showNoticeDialog();
		} else {
			Toast.makeText(mContext, R.string.soft_update_no, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * The installed version: its versionName read as a number (e.g. "1.0"), else its versionCode.
	 */
	private float getVersion() {
		try {
			PackageInfo info = mContext.getPackageManager().getPackageInfo(
					mContext.getPackageName(), 0);
			try {
				// A versionName that is not a plain number, such as "1.0.1" or null, throws here
				// and drops to the catch below.
				return Float.parseFloat(info.versionName);
			} catch (RuntimeException e) {
				// The fallback compares the server's number with an integer code such as 3.
				return info.versionCode;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			// 0 makes any positive server version count as newer.
			return 0;
		}
	}

	private void showNoticeDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(R.string.soft_update_title);
		builder.setMessage(R.string.soft_update_info);
		builder.setPositiveButton(R.string.soft_update_updatebtn,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						showDownloadDialog();
					}
				});
		builder.setNegativeButton(R.string.soft_update_later,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	private void showDownloadDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(R.string.soft_update_title);
		View v = LayoutInflater.from(mContext).inflate(R.layout.softupdate_progress, null);
		// mProgress has to be set before the thread starts, because the handler updates it on the
		// first DOWNLOAD message.
		mProgress = (ProgressBar) v.findViewById(R.id.update_progress);
		builder.setView(v);
		builder.setNegativeButton(R.string.soft_update_cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Only a flag: the thread sees it at its next loop test, then deletes the
						// partial file without sending any message.
						cancelUpdate = true;
					}
				});
		// Back and outside taps can't close it, so the cancel button is the only way to end the
		// download early.
		builder.setCancelable(false);
		mDownloadDialog = builder.create();
		mDownloadDialog.show();
		new DownloadApkThread().start();
	}

	private File apkFile() {
		// The download thread and installApk both call this, so the file written is the file
		// installed.
		return new File(CommonUtil.getRootFilePath() + "/download", Constant.downLoadApkName + ".apk");
	}

	private class DownloadApkThread extends Thread {
		@Override
		public void run() {
			File apk = apkFile();
			HttpURLConnection conn = null;
			try {
				conn = (HttpURLConnection) new URL(Constant.downLoadApk).openConnection();
				conn.setConnectTimeout(10000);
				conn.setReadTimeout(20000);
				// A non-200 reply becomes an IOException so it takes the failure path below: the
				// file is deleted and DOWNLOAD_FAILED is sent.
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
					throw new java.io.IOException("HTTP " + conn.getResponseCode());
				}
				// -1 when the server sends no length; progress is then never updated and the bar
				// stays where it is.
				int length = conn.getContentLength();
				apk.getParentFile().mkdirs();
				InputStream is = conn.getInputStream();
				FileOutputStream fos = new FileOutputStream(apk);
				try {
					int count = 0;
					byte[] buf = new byte[8192];
					int n;
					// cancelUpdate is tested before every read, so a cancel takes effect within
					// one 8 KiB buffer or one read timeout.
					while (!cancelUpdate && (n = is.read(buf)) != -1) {
						fos.write(buf, 0, n);
						count += n;
						if (length > 0) {
							// The long product keeps count * 100 from overflowing int on files
							// past about 21 MB; e.g. 4096 of 8192 bytes gives 50.
							progress = (int) (count * 100L / length);
							mHandler.sendEmptyMessage(DOWNLOAD);
						}
					}
				} finally {
					fos.close();
					is.close();
				}
				// A cancelled download is removed and reports nothing, since the cancel button has
				// already dismissed the dialog.
				if (cancelUpdate) {
					apk.delete();
				} else {
					mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
				}
			} catch (Exception e) {
				LogUtil.e(TAG, "download failed: " + e);
				apk.delete();
				// After a cancel, a failure stays silent because the dialog is already gone.
				if (!cancelUpdate) {
					mHandler.sendEmptyMessage(DOWNLOAD_FAILED);
				}
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
			}
		}
	}

	/** 安装APK文件 */
	private void installApk() {
		File apk = apkFile();
		// Nothing is launched when the file is missing.
		if (!apk.exists()) {
			return;
		}
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		// mContext need not be an Activity, and starting an activity from any other context
		// requires a new task.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(i);
	}
}
