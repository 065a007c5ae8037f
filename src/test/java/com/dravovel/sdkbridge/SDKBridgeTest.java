/*
 * Plain JUnit, with no Android runner: the Wrapper never touches its activity, so null is passed.
 * It checks that the wrapper's login success fills the bridge's account, with the channel prefix
 * taken from the provider info, and that a later failure clears it and keeps the reason.
 */
package com.dravovel.sdkbridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import org.junit.Test;

public class SDKBridgeTest {

	/** A wrapper as a channel would write one: its login answers with the user it is given. */
	private static class Wrapper implements IAuthenticationSDK, ISDKWarpper {
		String user;

		@Override
		public void Login(Activity activity, SDKBridge bridge) {
			if (user == null) {
				bridge.OnAuthenticationFailed(this, "cancelled");
			} else {
				bridge.OnAuthenticationSuccess(this, user, "token-" + user, "{}");
			}
		}

		@Override
		public void logout() {
		}

		@Override
		public boolean init(Activity activity, SdkConfigInfo config) {
			return true;
		}

		@Override
		public SdkProviderInfo getProviderInfo() {
			// "ch" is the prefix the bridge must copy into channelPrefix of the account.
			return new SdkProviderInfo("ch", "Channel", 1, false);
		}

		@Override
		public void confirmExit(Activity activity, SDKBridge exitCallback) {
		}

		@Override
		public void onEnterLoginView(SDKBridge loginCallback) {
		}

		@Override
		public void onGameCheckVersionBegin() {
		}

		@Override
		public void onGameCheckVersionEnd() {
		}
	}

	@Test
	public void loginReportsReachTheBridge() {
		SDKBridge bridge = new SDKBridge();
		Wrapper wrapper = new Wrapper();

		wrapper.user = "u1";
		wrapper.Login(null, bridge);
		LoginAccountInfo account = bridge.getLoginAccount();
		assertEquals("ch", account.channelPrefix);
		assertEquals("u1", account.channelAccountId);
		assertEquals("token-u1", account.token);
		assertEquals("{}", account.extra);

		wrapper.user = null;
		wrapper.Login(null, bridge);
		// A failed login must clear the account from the earlier success and keep the reason
		// given.
		assertNull(bridge.getLoginAccount());
		assertEquals("cancelled", bridge.getLastFailReason());
	}
}
