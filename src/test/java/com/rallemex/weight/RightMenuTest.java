/*
 * Covers the member list in NewMainActivity's right menu: deleting through the long-press dialog,
 * refusals for the member in use, a failing server, and the limit on the add row. open builds all
 * the state for a test: account, members, current position, and the activity with the menu already
 * open. It keeps main, list and uid in fields for delete and names.
 */
package com.rallemex.weight;

import static com.rallemex.weight.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.rallemex.weight.bean.User;
import com.rallemex.weight.scale.ScaleStandIn;
import com.rallemex.weight.server.WeightServer;
import com.rallemex.weight.ui.AddUserActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RightMenuTest {

	private NewMainActivity main;
	private ListView list;
	private String uid;

	/**
	 * Every member gets the same profile and only the names differ. current is set after loggedIn,
	 * which resets currentPos to 0.
	 */
	private void open(int current, String... names) {
		freshServer();
		User[] members = new User[names.length];
		for (int i = 0; i < names.length; i++) {
			members[i] = member(null, names[i], "0", "30", "165", "55");
		}
		uid = loggedIn("13800000005", members);
		MyApp.getInstance().currentPos = current;
		new ScaleStandIn();
		main = Robolectric.buildActivity(NewMainActivity.class).setup().get();
		tap(main.findViewById(R.id.iv_right));
		list = (ListView) main.findViewById(R.id.right_menu).findViewById(R.id.listView);
	}

	/** Long-presses a member and confirms the delete dialog; gives the dialog. */
	private Dialog delete(int position) {
		// Cleared so that a toast left from an earlier step isn't read as this delete's answer.
		ShadowToast.reset();
		// Calls the listener directly instead of through touch, passing the position as the id as
		// well.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(position), position, position);
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("确定删除该角色？", ((TextView) d.findViewById(R.id.dialog_content)).getText().toString());
		d.findViewById(R.id.bt_dialog_ok).performClick();
		return d;
	}

	/**
	 * Joins the server's role names and, after each '|', the list's names, so one string compares
	 * both; "Anna Ben Cid |Anna|Ben|Cid" means neither side changed.
	 */
	private String names() {
		StringBuilder s = new StringBuilder();
		for (WeightServer.Role r : WeightServer.roles(uid)) {
			s.append(r.name).append(' ');
		}
		for (int i = 0; i < list.getCount(); i++) {
			s.append('|').append(((User) list.getItemAtPosition(i)).name);
		}
		return s.toString();
	}

	@Test
	public void deleteGuardsAndDelete() throws Exception {
		open(1, "Anna", "Ben", "Cid");
		Dialog d = delete(1);
		// Ben at position 1 is current, and the refusal is checked with no await, right after OK.
		assertEquals("该角色正在使用，请勿删除", ShadowToast.getTextOfLatestToast());
		d.findViewById(R.id.bt_dialog_cancle).performClick();
		assertFalse(d.isShowing());

		// Server out of reach: its error shown, nobody removed.
		WeightServer.stop();
		try {
			delete(2);
			await(() -> ShadowToast.getLatestToast() != null);
			assertEquals("网络连接失败，请检查网络", ShadowToast.getTextOfLatestToast());
			assertEquals("Anna Ben Cid |Anna|Ben|Cid", names());
		} finally {
			WeightServer.start();
		}

		// Anna goes while Ben is current. Ben moves to position 0 and the title still shows Ben,
		// so the current position follows the shift.
		delete(0);
		await(() -> !d.isShowing());
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertEquals("Ben Cid |Ben|Cid", names());
		assertEquals("Ben", ((TextView) main.findViewById(R.id.tv_name)).getText().toString());

		// Ben is still the member in use, now first in the list.
		delete(0);
		assertEquals("该角色正在使用，请勿删除", ShadowToast.getTextOfLatestToast());
		d.findViewById(R.id.bt_dialog_cancle).performClick();
		// After Anna's removal, Cid is at position 1.
		delete(1);
		await(() -> list.getCount() == 1);
		assertEquals("Ben |Ben", names());

		// The last member can't go either.
		delete(0);
		assertEquals("该角色正在使用，请勿删除", ShadowToast.getTextOfLatestToast());
		assertEquals("Ben |Ben", names());

		// With room left, the add row starts AddUserActivity.
		tap(main.findViewById(R.id.right_menu).findViewById(R.id.rl_add));
		Intent i = shadowOf(main).getNextStartedActivity();
		assertEquals(AddUserActivity.class.getName(), i.getComponent().getClassName());
	}

	@Test
	public void noAddAtEightMembers() {
		// Eight members fill the list, so the add row refuses and starts nothing.
		open(0, "A", "B", "C", "D", "E", "F", "G", "H");
		tap(main.findViewById(R.id.right_menu).findViewById(R.id.rl_add));
		assertEquals("不能添加更多", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());
	}
}
