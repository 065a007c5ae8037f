/*
 * Runs the game activity under Robolectric and checks the crash setup end to end through the stats
 * the WaEntry stub records, the Android log, the uncaught-exception handler chain and the crash
 * log file written under the app's files. A login puts the player's account into the crash
 * headers, and a second init restores the crash handler after another handler replaced it. The
 * activity's stop and restart then check the foreground and background switch.
 */
package cn.dallevan.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import cn.dallevan.FTGameSdk;
import cn.dallevan.GameEvents;
import cn.dallevan.base.param.SDKParams;
import cn.dallevan.channel.ChannelSdk;

import com.ds.base.wa.WaEntry;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lua.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class CrashManagerTest {

	/** An uncaught-exception handler that keeps what it receives. */
	private static class Received implements Thread.UncaughtExceptionHandler {
		final List<Throwable> seen = new ArrayList<Throwable>();

		@Override
		public void uncaughtException(Thread t, Throwable e) {
			seen.add(e);
		}
	}

	private static boolean logged(String tag, String msg) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			if (item.msg.equals(msg)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void crashIsLoggedWithGameHeadersAndHandedOn() throws Exception {
		// Installed before the activity starts, so the crash SDK keeps this handler as the one to
		// pass crashes on to.
		Received systemDefault = new Received();
		Thread.setDefaultUncaughtExceptionHandler(systemDefault);
		// Created before the activity so its receiver catches the first init event.
		GameEvents events = new GameEvents();
		ActivityController<AppActivity> game = Robolectric.buildActivity(AppActivity.class).setup();
		Activity activity = game.get();
		events.next(1);
		assertTrue(WaEntry.getRecorded().contains("ctCrash {group=crash_init, event=crash_init_start, label=default}"));
		assertTrue(WaEntry.getRecorded().contains("ctCrash {group=crash_init, event=crash_init_result, label=success}"));

		SDKParams account = new SDKParams();
		account.put(ChannelSdk.KEY_ACCOUNT, "player-42");
		// This account must show up as mt_user_id in the crash log.
		FTGameSdk.login(activity, account);
		events.next(3);

		// a channel SDK replaces the default handler; the next init puts the crash SDK's back in front
		Received channelHandler = new Received();
		Thread.setDefaultUncaughtExceptionHandler(channelHandler);
		FTGameSdk.init(activity, null);
		events.next(1);
		assertTrue(logged("CrashManager", "crash已经初始化了"));
		// After the second init, the default handler must again be the crash manager's.
		assertSame(CrashManager.getInstance().getUncaughtExceptionHandler(), Thread.getDefaultUncaughtExceptionHandler());

		// neither thread has a handler of its own: the crash is handled once, with no re-entry
		IllegalStateException boom = new IllegalStateException("boom");
		// The thread sets no handler of its own, so its exception goes to the default one.
		Thread thread = new Thread(() -> {
			throw boom;
		});
		thread.start();
		thread.join();

		// Both earlier handlers get the crash: the channel's exactly once, and the one set first
		// gets the very same exception object.
		assertEquals(1, channelHandler.seen.size());
		assertSame(boom, systemDefault.seen.get(0));
		// Exactly one log file must have been written for the single crash.
		File[] logs = new File(activity.getFilesDir(), "mahatmaSDK/crash/logs/0").listFiles();
		assertEquals(1, logs.length);
		String log = new String(Files.readAllBytes(logs[0].toPath()), StandardCharsets.UTF_8);
		assertTrue(log, log.contains("mt_game_name: FT Game\n"));
		assertTrue(log, log.contains("mt_user_id: player-42\n"));
		assertTrue(log, log.contains("java.lang.IllegalStateException: boom"));
		assertTrue(WaEntry.getRecorded().contains("ctCrash {group=crash_file, event=crash_file_log, label=default, logType=java, fileName="
				+ logs[0].getName() + "}"));

		game.pause().stop();
		// Stopping the activity must log the switch with false, and restarting it must log true.
		assertTrue(logged("CrashManager", "发生前后台切换 : false"));
		game.restart().start();
		assertTrue(logged("CrashManager", "发生前后台切换 : true"));
	}
}
