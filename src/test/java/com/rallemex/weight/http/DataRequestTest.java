package com.rallemex.weight.http;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.rallemex.weight.MyApp;
import com.rallemex.weight.bean.*;
import com.rallemex.weight.server.WeightServer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DataRequestTest {

	private final DataRequest req = DataRequest.getInstance();

	@Before
	public void setUp() {
		WeightServer.start();
		WeightServer.reset();
	}

	/** Runs a request and returns the Message its Handler receives on the main looper. */
	private static Message call(Consumer<Handler> request) throws InterruptedException {
		final List<Message> got = new ArrayList<>();
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				got.add(Message.obtain(msg));
			}
		};
		request.accept(handler);
		long end = System.currentTimeMillis() + 10000;
		while (got.isEmpty() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertFalse("no reply", got.isEmpty());
		return got.get(0);
	}

	private static String code(Message m) throws ReflectiveOperationException {
		return m.obj instanceof String ? (String) m.obj : (String) m.obj.getClass().getField("code").get(m.obj);
	}

	@Test
	public void accountsRegisterLoginPasswordAndFeedback() throws Exception {
		Message m = call(h -> req.register("13800000000", "secret1", h, 17));
		assertEquals("1", code(m));
		assertEquals("13800000000", MyApp.getInstance().phone);
		String uid = ((RegisterResult) m.obj).uid;
		assertEquals("-3", code(call(h -> req.register("13800000000", "other1", h, 17))));
		assertEquals("-2", code(call(h -> req.login("13800000000", "wrong1", h, 0x11))));
		LoginResult login = (LoginResult) call(h -> req.login("13800000000", "secret1", h, 0x11)).obj;
		assertEquals("2", login.code);
		assertEquals(uid, login.uid);
		assertEquals("1", code(call(h -> req.GetPwd("13800000000", h, 17))));
		assertEquals("1", code(call(h -> req.sendAdivce(uid, "太重了", 17, h))));
		assertEquals("来自weight:太重了", WeightServer.suggestions().get(0).content);
	}

	@Test
	public void membersCreatedUpdatedListedAndDeleted() throws Exception {
		String uid = WeightServer.addAccount("13900000000", "secret1");
		MyApp.getInstance().uid = uid;
		assertEquals("1", code(call(h -> req.createRole(null, "2", "Ann", "30", "165", "55", uid, h, 34))));
		File img = File.createTempFile("pic", ".jpg");
		try (FileOutputStream out = new FileOutputStream(img)) {
			out.write(new byte[] {1, 2, 3, '\r', '\n', '-', '-'});
		}
		assertEquals("1", code(call(h -> req.createRole(img.getPath(), "1", "Bob", "40", "180", "75", uid, h, 34))));
		assertEquals("-2", code(call(h -> req.createRole(null, "1", "Bob", "40", "180", "75", uid, h, 34))));
		assertEquals(2, MyApp.getInstance().roleList.size()); // a refused member is not listed
		User bob = MyApp.getInstance().roleList.get(1);
		assertArrayEquals(new byte[] {1, 2, 3, '\r', '\n', '-', '-'}, WeightServer.picture(bob.pic));

		MyApp.getInstance().currentPos = 1;
		assertEquals("1", code(call(h -> req.updateRole(bob.pic, null, "1", "Rob", "41", "181", "70", bob.roleid, h, 18))));
		assertEquals("Rob", MyApp.getInstance().roleList.get(1).name);
		assertEquals(bob.pic, MyApp.getInstance().roleList.get(1).pic);
		assertEquals("-1", code(call(h -> req.updateRole(bob.pic, null, "1", "", "41", "181", "70", bob.roleid, h, 18))));
		assertEquals("Rob", MyApp.getInstance().roleList.get(1).name);
		LoginResult login = (LoginResult) call(h -> req.login("13900000000", "secret1", h, 0x11)).obj;
		assertEquals("1", login.code);
		assertEquals("181", login.roleInfo.get(1).height);

		assertEquals("1", code(call(h -> req.DeleRole(bob.roleid, h, 17))));
		RoleResult roles = (RoleResult) call(h -> req.getUserInfo(uid, h, 1)).obj;
		assertEquals(1, roles.roleList.size());
		assertEquals("Ann", roles.roleList.get(0).name);
	}

	@Test
	public void weightsByPageAndByMonth() throws Exception {
		String rid = WeightServer.addRole(WeightServer.addAccount("13700000000", "secret1"), "Ann", "2", "30", "165", "55");
		WeightServer.addWeight(rid, "58.0", "80.0", "21.3", "", 1426000000L); // March 2015
		for (String w : new String[] {"57.5", "57.0", "56.5"}) {
			assertEquals("1", code(call(h -> req.uploadWeight(rid, w, "90.0", "20.7", "-0.5", h, 50))));
		}
		RecordResult page = (RecordResult) call(h -> req.GetRecord(rid, "1", "3", h, 17)).obj;
		assertEquals("1", page.code);
		assertEquals("56.5", page.weightList.get(0).weight);
		assertEquals("-0.5", page.weightList.get(0).changeWeight);
		page = (RecordResult) call(h -> req.GetRecord(rid, "2", "3", h, 17)).obj;
		assertEquals("1426000000", page.weightList.get(0).timestamp);
		assertEquals("3", code(call(h -> req.GetRecord(rid, "3", "3", h, 17))));
		assertEquals("-1", code(call(h -> req.GetRecord("999", "1", "3", h, 17))));

		RecordResult month = (RecordResult) call(h -> req.getDataMonth(rid, "2015-03", h, 51)).obj;
		assertEquals("1", month.code);
		assertEquals(1, month.weightList.size());
		assertEquals("2", code(call(h -> req.getDataMonth(rid, "2015-04", h, 51))));
	}

	@Test
	public void versionErrorLogAndNetworkFailure() throws Exception {
		WeightServer.setVersion("2.5");
		TheVersion v = (TheVersion) call(h -> req.getVersion(h, 19)).obj;
		assertEquals("2.5", v.version.weight_android);

		assertEquals("1", code(call(h -> req.uploadError("7", "boom", h, 0))));
		assertEquals("boom", WeightServer.errorLogs().get(0).content);

		WeightServer.stop();
		try {
			Message m = call(h -> req.getVersion(h, 19));
			assertEquals(DataRequest.REQUEST_ERROR, m.what);
			assertNotNull(m.obj);
		} finally {
			WeightServer.start();
		}
	}
}
