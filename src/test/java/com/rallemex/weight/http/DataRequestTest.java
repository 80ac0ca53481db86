package com.rallemex.weight.http;

import static org.junit.Assert.assertEquals;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.rallemex.weight.TestSupport;
import com.rallemex.weight.bean.RoleResult;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The one request no screen makes: the account's member list. */
@RunWith(RobolectricTestRunner.class)
public class DataRequestTest {

	@Test
	public void getUserInfoGivesTheAccountsMembers() throws Exception {
		TestSupport.freshServer();
		String uid = TestSupport.loggedIn("13900000000", TestSupport.member(null, "Ann", "2", "30", "165", "55"),
				TestSupport.member(null, "Bob", "1", "40", "181", "80"));
		TestSupport.loggedIn("13900000001", TestSupport.member(null, "Cy", "1", "20", "170", "60"));
		List<Message> got = new ArrayList<>();
		DataRequest.getInstance().getUserInfo(uid, new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				got.add(Message.obtain(msg));
			}
		}, 1);
		TestSupport.await(() -> !got.isEmpty());
		RoleResult result = (RoleResult) got.get(0).obj;
		assertEquals("1", result.code);
		assertEquals(2, result.roleList.size());
		assertEquals("Bob", result.roleList.get(1).name);
	}
}
