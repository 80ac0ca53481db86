package com.rallemex.weight.lib;

/**
 * Receives what BleCommThread gets from the scale. Both methods are called on a Bluetooth thread,
 * never on the main thread.
 */
public interface IBthMsgCallback {

	/**
	 * One frame notified by the scale: its bytes as unsigned decimals joined by single spaces,
	 * e.g. "255 66 16 0 0 0 0 0 0". BizCode and Models are those the service was bound with.
	 */
	void OnReceive(String data, int BizCode, int Models);

	/** A connection event, named by the action that is broadcast for it. */
	void OnMessage(String Action);
}
