/*
 * Robolectric tests that drive the SDK through the game's AppActivity and FTGameSdk's static
 * calls, and check the numbered events that FTAdapter publishes. Each test reads the events in
 * order with events.next, passing the number it expects. ChannelSdk supplies the test keys for
 * account and cancel, and the setPaidForTest switch.
 */
package cn.dallevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.os.Looper;

import cn.dallevan.base.event.EventPublisher;
import cn.dallevan.base.param.SDKParams;
import cn.dallevan.base.utils.persist.PersistUtil;
import cn.dallevan.channel.ChannelSdk;
import cn.uc.dp.sdk.SDK;

import com.ds.base.wa.WaEntry;

import org.cocos2dx.lua.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class FTGameSdkTest {

	private GameEvents events;
	private ActivityController<AppActivity> game;

	@Before
	public void reset() {
		// event 8 (exit confirmed) drops any SDK that an earlier test left active
		EventPublisher.instance().publish(8);
		// Created after the publish, so event 8 has already gone out before this object exists.
		events = new GameEvents();
	}

	// The game's main activity starts the SDK in onCreate; event 1 says the delegate is active.
	private Activity startGame() throws Exception {
		// setup runs create, start and resume, so the SDK starts in onCreate just as it does in
		// the game.
		game = Robolectric.buildActivity(AppActivity.class).setup();
		// Event 1 is what FTAdapter.onInitResult(true) publishes.
		events.next(1);
		return game.get();
	}

	private static SDKParams params(String key, Object value) {
		SDKParams p = new SDKParams();
		p.put(key, value);
		return p;
	}

	@Test
	public void initPromotesDelegateAndPassesChannelToDataSdk() throws Exception {
		Activity activity = startGame();

		// Init must leave this exact channel value in the data SDK; the same value appears later
		// in the DataSDK log.
		assertEquals("abc||7", SDK.getInstance().getChannel());
		FTGameSdk.logout(activity, null);
		events.next(5);
	}

	@Test
	public void loginPublishesAccountOrReason() throws Exception {
		Activity activity = startGame();

		FTGameSdk.login(activity, params(ChannelSdk.KEY_ACCOUNT, "player-1"));
		// Event 3 carries accountId and token, and the id is also stored under ft_user_id, as
		// FTAdapter.onLoginSuccess does.
		SDKParams data = events.next(3);
		assertEquals("player-1", data.get("accountId"));
		assertFalse(String.valueOf(data.get("token")).isEmpty());
		assertEquals("player-1", PersistUtil.get("ft_user_id", ""));

		FTGameSdk.login(activity, new SDKParams());
		// Without an account the login fails, giving event 4 with a reason.
		assertEquals("no account given", events.next(4).get("reason"));
	}

	@Test
	public void payNeedsParamsAndAnswersUnpaidUnlessPaid() throws Exception {
		Activity activity = startGame();
		// Both null and empty params have to be rejected with IllegalArgumentException.
		for (SDKParams empty : new SDKParams[] {null, new SDKParams()}) {
			try {
				FTGameSdk.pay(activity, empty);
				fail("empty params accepted");
			} catch (IllegalArgumentException expected) {
			}
		}

		FTGameSdk.pay(activity, params("amount", 6));
		// With the paid switch off, pay ends in event 7 with the reason unpaid.
		assertEquals("unpaid", events.next(7).get("reason"));

		ChannelSdk.setPaidForTest(true);
		try {
			FTGameSdk.pay(activity, params("amount", 6));
			events.next(6);
		} finally {
			// Resets the static switch so that later tests see an unpaid channel again.
			ChannelSdk.setPaidForTest(false);
		}
	}

	@Test
	public void exitCancelKeepsSdkAndConfirmedExitDropsIt() throws Exception {
		Activity activity = startGame();

		FTGameSdk.exit(activity, params(ChannelSdk.KEY_CANCEL, true));
		// within 1000 ms of the last exit: ignored, so nothing is confirmed
		FTGameSdk.exit(activity, null);
		// A login that still succeeds shows the SDK stayed active through both exit calls.
		FTGameSdk.login(activity, params(ChannelSdk.KEY_ACCOUNT, "still-ready"));
		events.next(3);

		// Waits past the 1000 ms window so that this exit is handled.
		Thread.sleep(1100);
		FTGameSdk.exit(activity, null);
		events.next(8);
		// After event 8 the SDK no longer counts as initialized, so login throws
		// IllegalAccessException with the init reminder.
		try {
			FTGameSdk.login(activity, params(ChannelSdk.KEY_ACCOUNT, "p"));
			fail("login after exit");
		} catch (IllegalAccessException e) {
			assertEquals("请先调用FTGameSDK.init方法.", e.getMessage());
		}
	}

	@Test
	public void callsBeforeInitOrWithoutActivityThrow() throws Exception {
		// A plain Activity that is never created, so init does not run.
		Activity activity = Robolectric.buildActivity(Activity.class).get();
		try {
			FTGameSdk.call(FTAPI.USER_CENTER, activity, null);
			fail("call before init");
		} catch (IllegalAccessException expected) {
		}
		try {
			// A null activity must give IllegalArgumentException even though init has not run.
			FTGameSdk.setRoleData(null, null);
			fail("null activity");
		} catch (IllegalArgumentException expected) {
		}
	}

	@Test
	public void initThrowsWithoutInternetOrDelegate() {
		Activity activity = Robolectric.buildActivity(Activity.class).get();
		// Edits the installed package info in place, so PreInitializer.check sees the changed
		// permissions and meta-data.
		PackageInfo info = shadowOf(activity.getPackageManager())
				.getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName());

		info.requestedPermissions = new String[0];
		// No requested permissions fails the first check.
		assertInitFails(activity, "missing permission android.permission.INTERNET");

		info.requestedPermissions = new String[] {"android.permission.INTERNET"};
		// With INTERNET present, removing the delegate meta-data fails the second check.
		info.applicationInfo.metaData.remove("cn.dallevan.sdkDelegate");
		assertInitFails(activity, "missing meta-data cn.dallevan.sdkDelegate");
	}

	private static void assertInitFails(Activity activity, String message) {
		try {
			FTGameSdk.init(activity, null);
			fail("init passed");
		} catch (UnknownError e) {
			assertEquals(message, e.getMessage());
		}
	}

	@Test
	public void lifeCycleReachesActiveSdkAndSessionIsReported() throws Exception {
		Activity activity = startGame();
		ShadowLog.clear();

		game.pause().resume();
		// Idling the main looper runs whatever the pause and resume posted.
		shadowOf(Looper.getMainLooper()).idle();
		// The delegate logs under the tag ChannelSdk, with the callback name as the first word.
		assertEquals("onPause", ShadowLog.getLogsForTag("ChannelSdk").get(0).msg.split(" ")[0]);
		assertEquals("onResume", ShadowLog.getLogsForTag("ChannelSdk").get(1).msg.split(" ")[0]);
		assertEquals("check channel=abc||7", ShadowLog.getLogsForTag("DataSDK").get(0).msg);

		// each exit call reports the session so far and starts a new one
		FTGameSdk.exit(activity, params(ChannelSdk.KEY_CANCEL, true));
		FTGameSdk.login(activity, params(ChannelSdk.KEY_ACCOUNT, "p"));
		events.next(3);
		FTGameSdk.exit(activity, null);
		// The last recorded stat is the session report from this exit.
		String session = WaEntry.getRecorded().get(WaEntry.getRecorded().size() - 1);
		assertTrue(session, session.startsWith("ctSession {group=session, event=session_end"));
		// Only the stat added after the first exit reset the count is included, which gives
		// stat_count=1.
		assertTrue(session, session.endsWith("stat_count=1}"));
	}
}
