/*
 * Boots the package's launcher activity under Robolectric after WeightServer.start, then prints
 * the activity's class and a walk of its visible views. Each visible view with an app resource id
 * is printed by entry name. TextViews also show their text and their hint when they have one.
 */
package com.rallemex.weight;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rallemex.weight.server.WeightServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start (README): with the backend replacement running, starts the app's launcher activity the way the host
 * does and prints what its screen shows. Run with `mvn -q test -Dtest=AppStart`; left out of the plain test run.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		WeightServer.start();
		String pkg = RuntimeEnvironment.getApplication().getPackageName();
		// The activity is found through the manifest's launcher entry rather than named, so the
		// printout follows whatever the manifest declares.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
		Class<? extends Activity> type = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		// setup takes the activity through create, start and resume and makes it visible, so the
		// views hold their first-screen text.
		Activity activity = Robolectric.buildActivity(type, launch).setup().get();
		System.out.println(activity.getClass().getName());
		print(activity.getWindow().getDecorView(), activity.getResources());
	}

	private static void print(View v, Resources res) {
		// A view that is not VISIBLE ends the walk for its whole subtree, since its children can't
		// be seen either.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		// Only ids with top byte 0x7f, the app's own resource ids, are printed; framework ids in
		// the decor view are skipped.
		if (v.getId() != View.NO_ID && (v.getId() >>> 24) == 0x7f) {
			StringBuilder line = new StringBuilder("  ").append(res.getResourceEntryName(v.getId()));
			if (v instanceof TextView) {
				TextView t = (TextView) v;
				line.append(" \"").append(t.getText()).append('"');
				if (t.getHint() != null) {
					line.append(" hint \"").append(t.getHint()).append('"');
				}
			}
			System.out.println(line);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i), res);
			}
		}
	}
}
