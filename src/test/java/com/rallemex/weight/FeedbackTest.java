/*
 * Drives the two feedback screens against WeightServer: the chat-style AdviceActivity2 reached
 * through the left menu, and the form AdviceActivity. Each test resets the server and logs a
 * member in through TestSupport before any activity is built, because the screens send MyApp's uid
 * with the text. Results are read back from the server's stored suggestions and from list rows,
 * toasts and the progress view. await runs the main looper until the asynchronous reply has
 * landed.
 */
package com.rallemex.weight;

import static com.rallemex.weight.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.rallemex.weight.scale.ScaleStandIn;
import com.rallemex.weight.server.WeightServer;
import com.rallemex.weight.ui.AdviceActivity;
import com.rallemex.weight.ui.AdviceActivity2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

	/**
	 * Opens the left menu on NewMainActivity and taps the feedback row, then builds
	 * AdviceActivity2 from the exact intent that was recorded, so any extras the menu added reach
	 * it. The class-name assertion fails early if the row leads somewhere else.
	 */
	private static AdviceActivity2 chat() {
		new ScaleStandIn();
		NewMainActivity main = Robolectric.buildActivity(NewMainActivity.class).setup().get();
		tap(main.findViewById(R.id.ib_left));
		tap(main.findViewById(R.id.rl_feedback));
		Intent i = shadowOf(main).getNextStartedActivity();
		assertEquals(AdviceActivity2.class.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(AdviceActivity2.class, i).setup().get();
	}

	/**
	 * Inflates the adapter's view for position i with no recycled view and reads its tv_content
	 * text. Position 0 is the prompt, so sent messages start at 1.
	 */
	private static String row(ListView lv, int i) {
		return text(lv.getAdapter().getView(i, null, lv), R.id.tv_content);
	}

	@Test
	public void feedbackFromLeftMenuReachesServerAndChat() throws Exception {
		freshServer();
		final String uid = loggedIn("13800000001", member(null, "Anna", "0", "30", "165", "55"));
		AdviceActivity2 a = chat();
		final ListView lv = (ListView) a.findViewById(R.id.lv_advice);
		EditText et = (EditText) a.findViewById(R.id.et_content);
		assertEquals(1 + 1, lv.getCount()); // the prompt and the footer

		// Blank input sends nothing.
		et.setText("   ");
		a.findViewById(R.id.bt_sendadvice).performClick();
		// The progress view stays GONE, which shows that whitespace-only text is rejected before
		// any request starts.
		assertEquals(View.GONE, a.findViewById(R.id.progress).getVisibility());

		et.setText(" Bigger digits please ");
		a.findViewById(R.id.bt_sendadvice).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.progress).getVisibility());
		// One send takes the count from 2 to 4: the sent text and the server's acknowledgement go
		// between the prompt and the footer.
		await(() -> lv.getCount() == 3 + 1);
		assertEquals(1, WeightServer.suggestions().size());
		assertEquals(uid, WeightServer.suggestions().get(0).uid);
		// The server stores the text trimmed of the spaces around it, behind a fixed prefix.
		assertEquals("来自weight:Bigger digits please", WeightServer.suggestions().get(0).content);
		assertEquals("Bigger digits please", row(lv, 1));
		assertEquals("我们已近收到您的建议，会尽快做出处理!!", row(lv, 2));
		// The box is cleared only on success; refusedFeedbackKeepsText checks that a failure keeps
		// the text.
		assertEquals("", et.getText().toString());
		assertEquals(View.GONE, a.findViewById(R.id.progress).getVisibility());

		a.findViewById(R.id.iv_back).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void refusedFeedbackKeepsText() throws Exception {
		freshServer();
		loggedIn("13800000002", member(null, "Anna", "0", "30", "165", "55"));
		AdviceActivity2 a = chat();
		// This is set after chat(), so the login and the menu use the real account while the send
		// goes out with this uid.
		MyApp.getInstance().uid = "unknown"; // the server answers "0"
		EditText et = (EditText) a.findViewById(R.id.et_content);
		et.setText("hello");
		a.findViewById(R.id.bt_sendadvice).performClick();
		await(() -> ShadowToast.getLatestToast() != null);
		assertEquals("参数错误", ShadowToast.getTextOfLatestToast());
		assertEquals("hello", et.getText().toString());
		// The count is still 2, so a refusal adds no rows.
		assertEquals(2, ((ListView) a.findViewById(R.id.lv_advice)).getCount());

		// Unreachable server: its error as a toast, text kept.
		WeightServer.stop();
		// The finally brings the server back up even when an assertion fails, so it is running for
		// whatever runs next.
		try {
			// The toast shadow is cleared so that await waits for a new toast and doesn't return
			// at once on the earlier refusal.
			ShadowToast.reset();
			a.findViewById(R.id.bt_sendadvice).performClick();
			await(() -> ShadowToast.getLatestToast() != null);
			assertEquals("网络连接失败，请检查网络", ShadowToast.getTextOfLatestToast());
			assertEquals("hello", et.getText().toString());
			assertEquals(View.GONE, a.findViewById(R.id.progress).getVisibility());
		} finally {
			WeightServer.start();
		}
	}

	@Test
	public void adviceFormSendBackAndClear() throws Exception {
		freshServer();
		String uid = loggedIn("13800000003", member(null, "Anna", "0", "30", "165", "55"));
		// This form is built directly, not through the menu, and takes the uid that loggedIn left
		// in MyApp.
		AdviceActivity a = Robolectric.buildActivity(AdviceActivity.class).setup().get();
		EditText et = (EditText) a.findViewById(R.id.et_advice);
		et.setText("Louder beep");
		a.findViewById(R.id.bt_ok).performClick();
		await(() -> ShadowToast.getLatestToast() != null);
		assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
		assertEquals(uid, WeightServer.suggestions().get(0).uid);
		assertEquals("来自weight:Louder beep", WeightServer.suggestions().get(0).content);

		et.setText("draft");
		// Cancel clears the draft but keeps the activity open; only iv_back finishes it.
		a.findViewById(R.id.bt_cancle).performClick();
		assertEquals("", et.getText().toString());
		assertFalse(a.isFinishing());
		a.findViewById(R.id.iv_back).performClick();
		assertTrue(a.isFinishing());
	}
}
