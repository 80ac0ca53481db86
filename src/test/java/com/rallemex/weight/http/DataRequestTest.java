package com.rallemex.weight.http;

import static org.junit.Assert.assertEquals;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.rallemex.weight.TestSupport;
import com.rallemex.weight.bean.RoleResult;
import com.rallemex.weight.server.WeightServer;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The one request no screen makes (the account's member list), and replies that are not JSON. */
@RunWith(RobolectricTestRunner.class)
public class DataRequestTest {

	private final List<Message> got = new ArrayList<>();
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// Copied because the looper recycles the original message once handleMessage returns,
			// which would clear what and obj before the test reads them.
			got.add(Message.obtain(msg));
		}
	};

	@Test
	public void getUserInfoGivesTheAccountsMembers() throws Exception {
		TestSupport.freshServer();
		String uid = TestSupport.loggedIn("13900000000", TestSupport.member(null, "Ann", "2", "30", "165", "55"),
				TestSupport.member(null, "Bob", "1", "40", "181", "80"));
		// This other account's member must not show up in the first account's list, which is why
		// exactly 2 are expected.
		TestSupport.loggedIn("13900000001", TestSupport.member(null, "Cy", "1", "20", "170", "60"));
		DataRequest.getInstance().getUserInfo(uid, handler, 1);
		TestSupport.await(() -> !got.isEmpty());
		RoleResult result = (RoleResult) got.get(0).obj;
		assertEquals("1", result.code);
		assertEquals(2, result.roleList.size());
		assertEquals("Bob", result.roleList.get(1).name);
	}

	@Test
	public void pageInsteadOfJsonReachesTheHandlerAsAnError() throws Exception {
		WeightServer.stop();
		// Bound only after WeightServer.stop(). Every path answers status 200 with an HTML body,
		// so the HTTP exchange succeeds and only JSON parsing fails.
		HttpServer proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		proxy.createContext("/", ex -> {
			byte[] page = "<html>502 Bad Gateway</html>".getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, page.length);
			ex.getResponseBody().write(page);
			ex.close();
		});
		proxy.start();
		try {
			DataRequest.getInstance().getDataMonth("1", "2026-12", handler, 1);
			DataRequest.getInstance().getVersion(handler, 2);
			TestSupport.await(() -> got.size() == 2);
			for (Message m : got) {
				assertEquals(DataRequest.REQUEST_ERROR, m.what);
				assertEquals("解析json异常", m.obj);
			}
		} finally {
			// Stop(0) closes at once; WeightServer is restarted even when an assertion failed, so
			// later tests still have it.
			proxy.stop(0);
			WeightServer.start();
		}
	}
}
