/*
 * Stands in for the Bluetooth LE body scale, a device that is not here, and for the phone's
 * Bluetooth LE hardware. Through Robolectric's Bluetooth shadows it makes Bluetooth LE present and
 * switched on, answers the app's LE scan with the scale (advertising the scale's service),
 * accepts the GATT connection, offers the service with its notifying characteristic and, once
 * the app has switched notifications on, notifies frames that encode a weight: byte 0 is 0xFF,
 * byte 1 is 0x40 plus the top 4 bits of the weight in tenths of a kilogram, byte 2 its low 8
 * bits; a final frame has six more zero bytes, a live frame ends after byte 2.
 * For tests and the start only.
 */
package com.rallemex.weight.scale;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.rallemex.weight.lib.BleCommThread;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothGatt;

public class ScaleStandIn {

	private static final String ADDRESS = "C8:FD:19:5A:00:01";
	private static final UUID SERVICE = BleCommThread.SERVICE_UUID;
	private static final UUID NOTIFY = BleCommThread.NOTIFY_UUID;
	private static final UUID CLIENT_CONFIG = BleCommThread.CLIENT_CONFIG_UUID;
	/** Flags, then the complete list of 16-bit service UUIDs: 0xFFF0, little-endian. */
	private static final byte[] ADVERTISEMENT = { 2, 0x01, 0x06, 3, 0x03, (byte) 0xF0, (byte) 0xFF };
	private static final long WAIT_MS = 5000;

	private final BluetoothAdapter adapter;
	private final BluetoothDevice device;
	private final BluetoothGattCharacteristic characteristic;
	private BluetoothGatt gatt;

	/** A phone with Bluetooth LE switched on, and the scale asleep (not yet stepped on). */
	public ScaleStandIn() {
		ShadowBluetoothAdapter.setIsBluetoothSupported(true);
		setBluetoothLe(true);
		adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		device = adapter.getRemoteDevice(ADDRESS);
		characteristic = new BluetoothGattCharacteristic(NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY,
				BluetoothGattCharacteristic.PERMISSION_READ);
		characteristic.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG,
				BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
	}

	/** Whether the phone reports the Bluetooth LE feature (false: a phone with Bluetooth 2/3 only). */
	public static void setBluetoothLe(boolean present) {
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, present);
	}

	/**
	 * The scale is stepped on and wakes up: waits (running the main looper) until the app scans,
	 * answers the scan, accepts the connection and waits until the app has switched notifications
	 * on. Does nothing if already connected.
	 */
	public void wake() {
		if (gatt != null) {
			return;
		}
		long deadline = System.currentTimeMillis() + WAIT_MS;
		List<BluetoothAdapter.LeScanCallback> scans = new ArrayList<>();
		while (scans.isEmpty()) {
			idle();
			scans.addAll(shadowOf(adapter).getLeScanCallbacks());
			if (scans.isEmpty()) {
				if (System.currentTimeMillis() > deadline) {
					throw new IllegalStateException("the app does not scan for the scale");
				}
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
		}
		for (BluetoothAdapter.LeScanCallback scan : scans) {
			scan.onLeScan(device, -58, ADVERTISEMENT.clone());
		}
		List<BluetoothGatt> gatts = shadowOf(device).getBluetoothGatts();
		if (gatts.isEmpty()) {
			throw new IllegalStateException("the app found the scale but did not connect");
		}
		gatt = gatts.get(gatts.size() - 1);
		ShadowBluetoothGatt shadow = shadowOf(gatt);
		BluetoothGattService service = new BluetoothGattService(SERVICE,
				BluetoothGattService.SERVICE_TYPE_PRIMARY);
		service.addCharacteristic(characteristic);
		shadow.addDiscoverableService(service);
		shadow.allowCharacteristicNotification(characteristic);
		shadow.notifyConnection(ADDRESS);
		idle();
		if (!Arrays.equals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE,
				characteristic.getDescriptor(CLIENT_CONFIG).getValue())) {
			throw new IllegalStateException("the app did not switch the scale's notifications on");
		}
	}

	/** Wakes the scale if needed, sends a live frame, then the final frame for kg. */
	public void weigh(float kg) {
		weighing(kg);
		notifyFrame(frame(kg, true));
	}

	/** Wakes the scale if needed and sends only a live (short) frame for kg. */
	public void weighing(float kg) {
		wake();
		notifyFrame(frame(kg, false));
	}

	/** The scale goes to sleep: it drops the connection. */
	public void sleepScale() {
		if (gatt != null) {
			shadowOf(gatt).notifyDisconnection(ADDRESS);
			gatt = null;
			idle();
		}
	}

	/** Sends raw bytes as one notification, e.g. a frame the app must cope with. */
	public void notifyFrame(byte[] frame) {
		wake();
		characteristic.setValue(frame);
		shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, characteristic, frame.clone());
		idle();
	}

	/** The frame for kg (0 to 409.5, one decimal); final frames are 9 bytes, live ones 3. */
	private static byte[] frame(float kg, boolean last) {
		int tenths = Math.round(kg * 10);
		if (tenths < 0 || tenths > 0xFFF) {
			throw new IllegalArgumentException("the scale shows 0 to 409.5 kg, not " + kg);
		}
		byte[] frame = new byte[last ? 9 : 3];
		frame[0] = (byte) 0xFF;
		frame[1] = (byte) (0x40 | tenths >> 8);
		frame[2] = (byte) tenths;
		return frame;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
