/*
 * Call setBthCallBack first, then init, and start the thread only after init returned 0, since run
 * uses the adapter that init stores. run itself only waits for Bluetooth and starts the first
 * scan; everything after that happens in the scan and GATT callbacks on Bluetooth threads. The
 * instance's monitor guards mGatt and scanning, so close, startScan and a scan result never
 * interleave. A non-null mGatt means a connection is being made or held, and while it is set no
 * further scan starts.
 */
package com.rallemex.weight.lib;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;

import java.util.UUID;

/**
 * Talks to the Bluetooth LE scale. Once started it waits for Bluetooth to be on, scans for a
 * device advertising SERVICE_UUID, connects to it over GATT, subscribes to NOTIFY_UUID and hands
 * every notified frame to the callback as its bytes in unsigned decimal joined by single spaces.
 * Connection events are broadcast with the actions below. After a disconnection it scans again,
 * until close() is called.
 */
public class BleCommThread extends Thread {
	private static final String TAG = "BleCommThread";

	public static final String ACTION_GATT_CONNECTED = "com.example.bluetooth.le.ACTION_GATT_CONNECTED";
	public static final String ACTION_GATT_DISCONNECTED = "com.example.bluetooth.le.ACTION_GATT_DISCONNECTED";
	public static final String ACTION_GATT_SERVICES_DISCOVERED = "com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED";
	public static final String ACTION_DATA_AVAILABLE = "com.example.bluetooth.le.ACTION_DATA_AVAILABLE";
	public static final String ACTION_GATT_FINISH_SEARCH = "com.example.bluetooth.le.ACTION_GATT_FINISH_SEARCH";
	public static final String ACTION_GATT_BEGIN_CONNECT = "com.example.bluetooth.le.ACTION_GATT_BEGIN_CONNECT";

	/** The scale's service, advertised by the scale, and its notifying characteristic. */
	public static final UUID SERVICE_UUID = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
	public static final UUID NOTIFY_UUID = UUID.fromString("0000fff4-0000-1000-8000-00805f9b34fb");
	/** Client characteristic configuration descriptor, written to switch notifications on. */
	public static final UUID CLIENT_CONFIG_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	private final Context mContext;
	/**
	 * Passed unchanged with every frame to OnReceive.
	 */
	private final int mBizCode;
	private final int mModels;
	/**
	 * Volatile because it is read on Bluetooth threads. Readers copy it to a local first, so a
	 * null set in between cannot slip past the check.
	 */
	private volatile IBthMsgCallback mCallback;
	private BluetoothAdapter mAdapter;
	private BluetoothGatt mGatt;
	private volatile boolean mClosed = false;

	public BleCommThread(Context context, int bizCode, int models) {
		super(TAG);
		mContext = context;
		mBizCode = bizCode;
		mModels = models;
	}

	public void setBthCallBack(IBthMsgCallback callback) {
		mCallback = callback;
	}

	/**
	 * @return 0 when the scale can be used, -3 without Bluetooth, -2 below Android 4.3, -1
	 *         without Bluetooth LE.
	 */
	public int init() {
		// The version is checked first because BluetoothManager is unavailable below API 18, so
		// such a device returns -2 even if it has no Bluetooth.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
			return -2;
		}
		BluetoothManager manager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
		mAdapter = manager == null ? null : manager.getAdapter();
		if (mAdapter == null) {
			return -3;
		}
		if (!mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
			return -1;
		}
		return 0;
	}

	@Override
	public void run() {
		// Bluetooth may still be switching on, or the user may not have switched it on yet.
		while (!mClosed && !mAdapter.isEnabled()) {
			// Polled every 500 ms. close ends the wait, and startScan then does nothing because
			// mClosed is set.
			SystemClock.sleep(500);
		}
		startScan();
	}

	/** Stops scanning and drops the connection; nothing is delivered or broadcast afterwards. */
	public synchronized void close() {
		// Set first, so callbacks that are already running stop sending once they see it.
		mClosed = true;
		if (mAdapter != null) {
			mAdapter.stopLeScan(mScanCallback);
		}
		if (mGatt != null) {
			mGatt.close();
			mGatt = null;
		}
	}

	private synchronized void startScan() {
		if (!mClosed && mGatt == null) {
			// The scan is filtered by the service, so only devices advertising it report. The
			// result is only logged, and a failed start is not retried.
			boolean ok = mAdapter.startLeScan(new UUID[] { SERVICE_UUID }, mScanCallback);
			Log.i(TAG, "scan started: " + ok);
		}
	}

	private void send(String action) {
		if (mClosed) {
			return;
		}
		// Limited to this app's package, so other apps do not receive it.
		mContext.sendBroadcast(new Intent(action).setPackage(mContext.getPackageName()));
		IBthMsgCallback callback = mCallback;
		if (callback != null) {
			callback.OnMessage(action);
		}
	}

	private final BluetoothAdapter.LeScanCallback mScanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
			synchronized (BleCommThread.this) {
				// Results may keep arriving until the scan stops; only the first one connects and
				// later ones return here.
				if (mClosed || mGatt != null) {
					return;
				}
				mAdapter.stopLeScan(this);
				send(ACTION_GATT_FINISH_SEARCH);
				send(ACTION_GATT_BEGIN_CONNECT);
				// autoConnect false asks for a direct connection. mGatt is set under the lock, so
				// no second scan result or startScan gets through.
				mGatt = device.connectGatt(mContext, false, mGattCallback);
			}
		}
	};

	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				send(ACTION_GATT_CONNECTED);
				gatt.discoverServices();
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				synchronized (BleCommThread.this) {
					// Cleared only when it is still the current connection, so a late callback
					// from an older one cannot drop a newer mGatt. Scanning then resumes unless
					// close was called.
					if (mGatt == gatt) {
						mGatt = null;
					}
				}
				gatt.close();
				send(ACTION_GATT_DISCONNECTED);
				startScan();
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			BluetoothGattService service = gatt.getService(SERVICE_UUID);
			BluetoothGattCharacteristic characteristic = service == null ? null : service
					.getCharacteristic(NOTIFY_UUID);
			if (characteristic == null) {
				Log.e(TAG, "scale characteristic not found, status " + status);
				return;
			}
			// Both the local switch and the descriptor write are needed before the scale sends
			// frames. Without the descriptor only the local part is done, and the services action
			// is still sent.
			gatt.setCharacteristicNotification(characteristic, true);
			BluetoothGattDescriptor config = characteristic.getDescriptor(CLIENT_CONFIG_UUID);
			if (config != null) {
				config.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
				gatt.writeDescriptor(config);
			}
			send(ACTION_GATT_SERVICES_DISCOVERED);
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			byte[] value = characteristic.getValue();
			if (mClosed || value == null || !NOTIFY_UUID.equals(characteristic.getUuid())) {
				return;
			}
			StringBuilder data = new StringBuilder();
			for (byte b : value) {
				if (data.length() > 0) {
					data.append(' ');
				}
				// Masking gives unsigned values from 0 to 255, e.g. byte -56 becomes 200.
				data.append(b & 0xFF);
			}
			IBthMsgCallback callback = mCallback;
			if (callback != null) {
				callback.OnReceive(data.toString(), mBizCode, mModels);
			}
			// The callback gets the frame before the data action is broadcast.
			send(ACTION_DATA_AVAILABLE);
		}
	};
}
