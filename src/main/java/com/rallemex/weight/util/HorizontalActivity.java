/*
 * Sets the window transitions for every screen that extends it.
 */
package com.rallemex.weight.util;

import android.app.Activity;
import android.os.Bundle;

import com.rallemex.weight.R;

/**
 * Base of the secondary screens: they open and close with a horizontal slide.
 */
public class HorizontalActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Called right after the start and right after finish, where it replaces the default
		// transition for that step.
		overridePendingTransition(R.anim.activity_open_in_anim, R.anim.activity_open_out_anim);
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.activity_close_in_anim, R.anim.activity_close_out_anim);
	}
}
