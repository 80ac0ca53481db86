/*
 * Drives AddUserActivity and checks what reaches WeightServer. The form takes a name, a sex, and
 * age, height and target from wheel panels, plus a portrait from the camera or the gallery
 * followed by a crop. sheet() opens the portrait popup and taps one of its buttons; crop() answers
 * the pending crop request with a 200x200 bitmap. The tests cover an account's first member, which
 * opens the main screen, and form checks with the double-back exit when there are no members. They
 * also cover a later member whose taken name is refused before another name succeeds.
 */
package com.rallemex.weight.ui;

import static com.rallemex.weight.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.rallemex.weight.MyApp;
import com.rallemex.weight.NewMainActivity;
import com.rallemex.weight.R;
import com.rallemex.weight.server.WeightServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AddUserTest {

	/** Taps a button of the portrait sheet (camera, gallery) after opening it from the portrait. */
	private static void sheet(Activity a, int button) {
		tap(a.findViewById(R.id.iv_portrait));
		// The sheet is a PopupWindow, found as the application's latest one, so its buttons are
		// reached through its content view.
		tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(button));
	}

	/** Answers the crop the activity started last with a picture in "data", as the crop app does. */
	private static Intent crop(ShadowActivity sa) {
		// Takes the next start-for-result, which must be the crop; clearing afterwards drops other
		// recorded starts so later lookups only see new ones.
		Intent crop = sa.getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		sa.receiveResult(crop, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)));
		sa.clearNextStartedActivities();
		return crop;
	}

	@Test
	public void firstMemberWithCameraPortraitOpensMain() throws Exception {
		freshServer();
		String uid = loggedIn("13800000001");
		mediaProvider();
		AddUserActivity a = Robolectric.buildActivity(AddUserActivity.class).setup().get();
		// Without members there is no screen to return to, so the back icon is hidden; compare
		// VISIBLE once the account has a member.
		assertEquals(View.INVISIBLE, a.findViewById(R.id.iv_back).getVisibility());
		tap(a.findViewById(R.id.rl_name));
		settle();
		((EditText) a.findViewById(R.id.et_name)).setText("Lily");
		tap(a.findViewById(R.id.ll_gril));
		assertTrue(a.findViewById(R.id.iv_gril).isSelected() && !a.findViewById(R.id.iv_man).isSelected());
		tap(a.findViewById(R.id.rl_birthday));
		pick(a.findViewById(R.id.dialog_age), R.id.wheel_age, 2);
		tap(a.findViewById(R.id.rl_height));
		pick(a.findViewById(R.id.dialog_height), R.id.wheelHeight, -5);
		tap(a.findViewById(R.id.rl_target));
		pick(a.findViewById(R.id.dialog_target), R.id.wheeltarget, 2);
		settle();
		View root = a.getWindow().getDecorView();
		// The wheel offsets 2, -5 and 2 must read back as these values on the form rows.
		assertEquals("37岁", text(root, R.id.tv_birthday));
		assertEquals("165cm", text(root, R.id.tv_height));
		assertEquals("62kg", text(root, R.id.tv_target));
		// A panel hides once a value is picked from it.
		assertEquals(View.INVISIBLE, a.findViewById(R.id.dialog_target).getVisibility());

		ShadowActivity sa = shadowOf(a);
		sheet(a, R.id.item_popupwindows_camera);
		Intent camera = sa.getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The camera returns no data; the activity still starts a crop on its own png file under
		// weight/image, named by digits only.
		sa.receiveResult(camera, Activity.RESULT_OK, null);
		assertTrue(crop(sa).getData().toString().matches("file://.*/weight/image/\\d+\\.png"));
		assertNotNull(((ImageView) a.findViewById(R.id.iv_portrait)).getDrawable());

		tap(a.findViewById(R.id.bt_ok));
		// Creation finishes the screen asynchronously, so the toast and the started activity are
		// read only after it finishes.
		await(a::isFinishing);
		assertEquals("创建成功", ShadowToast.getTextOfLatestToast());
		assertEquals(NewMainActivity.class.getName(), sa.getNextStartedActivity().getComponent().getClassName());
		assertEquals(1, WeightServer.roles(uid).size());
		WeightServer.Role r = WeightServer.roles(uid).get(0);
		// Sex 2 comes from the girl button; the fields are joined so one comparison checks them
		// all.
		assertEquals("Lily/2/37/165/62", r.name + "/" + r.sex + "/" + r.birthday + "/" + r.height + "/" + r.weight);
		assertTrue(WeightServer.picture(r.pic).length > 0);
		assertEquals(r.pic, MyApp.getInstance().roleList.get(0).pic);
		// The uploaded portrait comes back from the server on the main screen.
		ImageView portrait = Robolectric.buildActivity(NewMainActivity.class).setup().get().findViewById(R.id.iv_right);
		// The portrait starts as portrait_bg and changes once the uploaded picture has been
		// fetched back from the server.
		await(() -> shadowOf(portrait.getDrawable()).getCreatedFromResId() != R.drawable.portrait_bg);
	}

	@Test
	public void formChecksAndBackTwiceExits() throws Exception {
		freshServer();
		String uid = loggedIn("13800000002");
		AddUserActivity a = Robolectric.buildActivity(AddUserActivity.class).setup().get();
		View ok = a.findViewById(R.id.bt_ok);
		tap(ok);
		assertEquals("请输入昵称", ShadowToast.getTextOfLatestToast());
		((EditText) a.findViewById(R.id.et_name)).setText("  ");
		tap(ok);
		assertEquals("请输入昵称", ShadowToast.getTextOfLatestToast());
		((EditText) a.findViewById(R.id.et_name)).setText("Max");
		tap(ok);
		assertEquals("请选择您的生日", ShadowToast.getTextOfLatestToast());
		tap(a.findViewById(R.id.rl_birthday));
		pick(a.findViewById(R.id.dialog_age), R.id.wheel_age, 0);
		tap(ok);
		assertEquals("请选择您的身高", ShadowToast.getTextOfLatestToast());
		// A cancelled panel picks nothing.
		tap(a.findViewById(R.id.rl_height));
		// Cancelling the height panel leaves the height unset, so the same toast follows.
		tap(a.findViewById(R.id.dialog_height).findViewById(R.id.bt_cancle));
		tap(ok);
		assertEquals("请选择您的身高", ShadowToast.getTextOfLatestToast());
		tap(a.findViewById(R.id.rl_height));
		pick(a.findViewById(R.id.dialog_height), R.id.wheelHeight, 0);
		tap(ok);
		assertEquals("请选择您目标体重", ShadowToast.getTextOfLatestToast());
		// No role is created while any field is still missing.
		assertTrue(WeightServer.roles(uid).isEmpty());

		// Back with no members: a toast first, again after 2 s, and the app ends on a quick second press.
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		// More than 2 s later the first-press window has passed, so the next press toasts again
		// instead of exiting; the reset makes sure a new toast is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		ShadowToast.reset();
		a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		// A second press inside the window exits with status 0, which exitStatus returns, and the
		// screen finishes.
		assertEquals(0, exitStatus(() -> a.onKeyDown(KeyEvent.KEYCODE_BACK, back)));
		assertTrue(a.isFinishing());
		// Runs out the pending 2 s window so nothing stays queued after the test.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
	}

	@Test
	public void nextMemberWithGalleryPortraitAndTakenName() throws Exception {
		freshServer();
		String uid = loggedIn("13800000003", member(null, "Anna", "2", "30", "165", "55"));
		mediaProvider();
		AddUserActivity a = Robolectric.buildActivity(AddUserActivity.class).setup().get();
		// With a member already present, the back icon shows.
		assertEquals(View.VISIBLE, a.findViewById(R.id.iv_back).getVisibility());
		tap(a.findViewById(R.id.rl_birthday));
		pick(a.findViewById(R.id.dialog_age), R.id.wheel_age, 0);
		tap(a.findViewById(R.id.rl_height));
		pick(a.findViewById(R.id.dialog_height), R.id.wheelHeight, 0);
		tap(a.findViewById(R.id.rl_target));
		pick(a.findViewById(R.id.dialog_target), R.id.wheeltarget, 0);
		// Sent without a portrait (a form, not multipart): the server still finds the taken name.
		((EditText) a.findViewById(R.id.et_name)).setText("Anna");
		tap(a.findViewById(R.id.bt_ok));
		// Anna is already a member of this account, so the server refuses the name.
		await(() -> "该角色已经创建".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(a.isFinishing());
		// The progress view hides again after the refusal, leaving the form usable for a second
		// try.
		assertEquals(View.GONE, a.findViewById(R.id.progress).getVisibility());

		ShadowActivity sa = shadowOf(a);
		sheet(a, R.id.item_popupwindows_Photo);
		Intent pick = sa.getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.getAction());
		// A document no provider gives a path for is copied and the copy is cropped.
		Uri doc = Uri.parse("content://com.android.providers.media.documents/document/image%3A7");
		byte[] jpeg = { 1, 2, 3, 4 };
		shadowOf(a.getContentResolver()).registerInputStream(doc, new ByteArrayInputStream(jpeg));
		sa.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(doc));
		Intent crop = crop(sa);
		// The crop works on a copy holding exactly the document's bytes.
		assertArrayEquals(jpeg, Files.readAllBytes(new File(crop.getData().getPath()).toPath()));
		// The camera opened and cancelled leaves that portrait in place.
		sheet(a, R.id.item_popupwindows_camera);
		// A cancelled camera result must not replace the gallery portrait.
		sa.receiveResult(sa.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		sa.clearNextStartedActivities();

		((EditText) a.findViewById(R.id.et_name)).setText("Ben");
		tap(a.findViewById(R.id.bt_ok));
		await(a::isFinishing);
		assertEquals(Activity.RESULT_OK, sa.getResultCode());
		// A later member returns RESULT_OK to the caller and starts no main screen.
		assertNull(sa.getNextStartedActivity());
		WeightServer.Role r = WeightServer.roles(uid).get(1);
		// No sex was tapped, so sex is 1; the offset-0 picks give age 35, height 170 and target
		// 60.
		assertEquals("Ben/1/35/170/60", r.name + "/" + r.sex + "/" + r.birthday + "/" + r.height + "/" + r.weight);
		assertTrue(WeightServer.picture(r.pic).length > 0);
		assertEquals(2, MyApp.getInstance().roleList.size());

		// With members, back just closes the screen.
		AddUserActivity b = Robolectric.buildActivity(AddUserActivity.class).setup().get();
		b.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(b.isFinishing());
	}
}
