/*
 * Exposes the BleCommThread to local clients through MyBinder. onDestroy closes it, so scanning
 * and the GATT connection end with the service.
 */
package com.rallemex.weight.lib;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/**
 * Bound service that owns the scale's BleCommThread. The thread is built from the bind intent's
 * "BizCode" and "Models" extras; the binder hands it out, and the client sets its callback, calls
 * init and starts it. When the last client unbinds the service is destroyed and the thread closed.
 */
public class BthCommService extends Service {

	private BleCommThread mThread;

	@Override
	public IBinder onBind(Intent intent) {
		// Missing extras default to 0, and that value is then passed with every frame. Each onBind
		// builds a new thread that has not been started.
		mThread = new BleCommThread(getApplicationContext(), intent.getIntExtra("BizCode", 0),
				intent.getIntExtra("Models", 0));
		return new MyBinder();
	}

	@Override
	public void onDestroy() {
		if (mThread != null) {
			mThread.close();
		}
		super.onDestroy();
	}

	public class MyBinder extends Binder {
		public BleCommThread getThread() {
			return mThread;
		}
	}
}
