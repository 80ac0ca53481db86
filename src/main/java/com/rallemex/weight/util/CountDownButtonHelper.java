/*
 * Swaps a button for a countdown label: start hides the button, shows the text view and runs a
 * timer that rewrites the label with the seconds left. When the timer ends the views swap back and
 * the optional listener is called; cancel swaps them back without calling it.
 */
package com.rallemex.weight.util;

import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class CountDownButtonHelper {

	private Button bt_getpwd;
	private TextView textView;
	private CountDownTimer countDownTimer;
	private OnFinishListener listener;

	/**
	 * @param bt_getpwd 可以点击的按钮
	 * @param defaultString 默认显示的字符串
	 * @param max 最大的倒计时时间
	 * @param interval 间隔时间
	 */
	public CountDownButtonHelper(final Button bt_getpwd,final TextView textView, final String defaultString, int max, final int interval) {
		this.bt_getpwd = bt_getpwd;
		this.textView = textView;
		// Ticks come every interval minus 10 ms, so an interval of 1 fires about every 990 ms.
		countDownTimer = new CountDownTimer(max * 1000, interval * 1000 - 10) {

			@Override
			public void onTick(long millisUntilFinished) {
				// Adding 15 ms before the integer division turns a tick at 58995 ms into 59, not
				// 58.
				textView.setText(defaultString + "(" + (millisUntilFinished+15) / 1000 + "秒)");
			}

			@Override
			public void onFinish() {
				textView.setVisibility(View.INVISIBLE);
				bt_getpwd.setVisibility(View.VISIBLE);
				if (listener != null) {
					listener.finish();
				}
			}
		};
	}

	/**
	 * 开始
	 */
	public void start() {
		textView.setVisibility(View.VISIBLE);
		bt_getpwd.setVisibility(View.INVISIBLE);
		countDownTimer.start();
	}

	/**
	 * 取消
	 */
	public void cancel() {
		textView.setVisibility(View.INVISIBLE);
		bt_getpwd.setVisibility(View.VISIBLE);
		countDownTimer.cancel();
	}

	/**
	 * 设置OnFinishListener
	 * 
	 * @param onFinishListener
	 */
	public void setOnFinishListener(
			OnFinishListener onFinishListener) {
		listener = onFinishListener;
	}

	public interface OnFinishListener {
		public void finish();
	}

}
