package cn.dallevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.os.Looper;

import cn.dallevan.base.event.BaseReceiver;
import cn.dallevan.base.event.Subscribe;
import cn.dallevan.base.param.SDKParams;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.robolectric.Shadows;

/** What the game receives from FTGameSdk: each event with its data, in order. */
public class GameEvents extends BaseReceiver {
	static {
		// FTGameSdk's own receiver registers first, so it has promoted the SDK when event 1 gets here
		FTGameSdk.getVersion();
	}

	private final LinkedBlockingQueue<Object[]> received = new LinkedBlockingQueue<Object[]>();

	@Subscribe(event = 1) private void initOk(SDKParams d) { received.add(new Object[] {1, d}); }
	@Subscribe(event = 2) private void initFailed(SDKParams d) { received.add(new Object[] {2, d}); }
	@Subscribe(event = 3) private void loggedIn(SDKParams d) { received.add(new Object[] {3, d}); }
	@Subscribe(event = 4) private void loginFailed(SDKParams d) { received.add(new Object[] {4, d}); }
	@Subscribe(event = 5) private void loggedOut(SDKParams d) { received.add(new Object[] {5, d}); }
	@Subscribe(event = 6) private void paid(SDKParams d) { received.add(new Object[] {6, d}); }
	@Subscribe(event = 7) private void payFailed(SDKParams d) { received.add(new Object[] {7, d}); }
	@Subscribe(event = 8) private void exited(SDKParams d) { received.add(new Object[] {8, d}); }

	/** Waits for the next event, which must be the given one, and returns its data. */
	public SDKParams next(int event) throws InterruptedException {
		Object[] e = null;
		for (int i = 0; i < 100 && e == null; i++) {
			if (Looper.myLooper() == Looper.getMainLooper()) {
				Shadows.shadowOf(Looper.getMainLooper()).idle();
			}
			e = received.poll(50, TimeUnit.MILLISECONDS);
		}
		assertNotNull("no event, expected " + event, e);
		assertEquals(event, e[0]);
		return (SDKParams) e[1];
	}

	public boolean isEmpty() {
		return received.isEmpty();
	}
}
