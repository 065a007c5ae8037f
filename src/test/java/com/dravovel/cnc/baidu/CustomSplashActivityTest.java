/*
 * Launches whichever activity the manifest marks as launcher, checking that it is the splash
 * screen, that it starts the cocos2d-x game activity and closes, or that with an empty app key it
 * shows a network toast and stays. The Baidu SDK stub answers init on the main looper, which the
 * helper drives until the splash is finishing. It also checks how orientation strings map to
 * Baidu's orientation values.
 */
package com.dravovel.cnc.baidu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.baidu.gamesdk.BDGameSDKSetting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CustomSplashActivityTest {

	// Starts the launcher activity that the manifest names, as Android would, and waits for the
	// splash thread to post back to the UI thread.
	private Activity startLauncher() throws Exception {
		// Limiting the package keeps resolution to this app's own launcher.
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
		Class<? extends Activity> clazz = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(clazz, main).setup().get();
		// Runs the main looper up to 50 times with 20 ms pauses, about one second, stopping once
		// the splash finishes.
		for (int i = 0; i < 50 && !activity.isFinishing(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		return activity;
	}

	@Test
	public void splashStartsTheGameAndFinishes() throws Exception {
		Activity splash = startLauncher();

		assertTrue(splash instanceof CustomSplashActivity);
		Intent started = shadowOf(splash).getNextStartedActivity();
		assertEquals("org.cocos2dx.lua.AppActivity", started.getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void emptyKeyShowsToastAndStays() throws Exception {
		String pkg = RuntimeEnvironment.getApplication().getPackageName();
		// Blanks the APPKEY meta-data before launch; the Baidu stub treats an empty key as a
		// failed init.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(pkg)
				.applicationInfo.metaData.putString("APPKEY", "");

		Activity splash = startLauncher();

		assertEquals("亲网络异常，请检查网络，重新启动", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(splash).getNextStartedActivity());
		assertTrue(!splash.isFinishing());
	}

	@Test
	public void orientationIsPortraitOnlyForP() {
		// Only "p" in either case gives portrait; null and any other value give landscape.
		assertEquals(BDGameSDKSetting.Orientation.PORTRAIT, CustomSplashActivity.getOrientation("p"));
		assertEquals(BDGameSDKSetting.Orientation.PORTRAIT, CustomSplashActivity.getOrientation("P"));
		assertEquals(BDGameSDKSetting.Orientation.LANDSCAPE, CustomSplashActivity.getOrientation(null));
		assertEquals(BDGameSDKSetting.Orientation.LANDSCAPE, CustomSplashActivity.getOrientation("L"));
	}
}
