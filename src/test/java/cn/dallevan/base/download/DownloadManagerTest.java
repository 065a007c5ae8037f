/*
 * Tests DownloadManager against a local JDK HttpServer that serves fixed random files and honours
 * open byte ranges. Each test builds a manager with newManager over a temporary downloads folder
 * and task file, then watches it through Recorder callbacks. The shared log records, in arrival
 * order, each request the server sees and each FINISHED callback, so tests can check what was
 * fetched, from which offset and in what order.
 */
package cn.dallevan.base.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cn.dallevan.base.download.DownloadTask.State;
import cn.dallevan.base.download.exception.StateException;
import cn.dallevan.base.path.DataFile;
import cn.dallevan.base.path.FilePath;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Served content by file name, filled in serve before the server starts and only read
	 * afterwards.
	 */
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();
	// what happened, in order: "GET name range" from the server, "FINISHED name" from callbacks
	private final List<String> log = new CopyOnWriteArrayList<String>();
	private HttpServer server;
	private File folder;
	private DataFile taskFile;

	/**
	 * Seeding Random with the size makes the content the same on each run for a given size.
	 */
	private static byte[] bytes(int size) {
		byte[] b = new byte[size];
		new Random(size).nextBytes(b);
		return b;
	}

	@Before
	public void serve() throws Exception {
		files.put("a.bin", bytes(20000));
		files.put("b.bin", bytes(30000));
		files.put("slow.bin", bytes(300000));
		files.put("slow2.bin", bytes(100000));
		// Port 0 lets the system pick a free port; url() reads back the one chosen.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			// Drops the leading slash, so "/a.bin" becomes the map key "a.bin".
			String name = exchange.getRequestURI().getPath().substring(1);
			String range = exchange.getRequestHeaders().getFirst("Range");
			log.add("GET " + name + " " + range);
			byte[] data = files.get(name);
			// Unknown names answer 404 with a short body, which unreachableOrMissingUrlEndsFailed
			// relies on.
			if (data == null) {
				byte[] page = "not found".getBytes();
				exchange.sendResponseHeaders(404, page.length);
				exchange.getResponseBody().write(page);
				exchange.close();
				return;
			}
			// Strips every non-digit from the header, which reads the start offset of an open
			// range such as "bytes=40960-" as 40960; no header means from 0.
			int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
			if (from > 0) {
				exchange.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + (data.length - 1) + "/" + data.length);
			}
			// A resumed request gets 206 and only the remaining bytes, e.g. 300000 bytes from
			// 120000 sends 180000.
			exchange.sendResponseHeaders(from > 0 ? 206 : 200, data.length - from);
			try (OutputStream out = exchange.getResponseBody()) {
				// Writes 4096-byte chunks with a flush after each so progress arrives in steps.
				// The slow files sleep 5 ms per chunk, so slow.bin's 74 chunks take at least about
				// 370 ms, leaving time to pause it.
				for (int i = from; i < data.length; i += 4096) {
					out.write(data, i, Math.min(4096, data.length - i));
					out.flush();
					if (name.startsWith("slow")) {
						Thread.sleep(5);
					}
				}
			} catch (Exception paused) {
				exchange.close();
			}
		});
		// A cached pool serves several downloads at once instead of one after another.
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		folder = tmp.newFolder("downloads");
		// The task file lives in the temporary root, outside the downloads folder.
		taskFile = new DataFile(new FilePath(new File(tmp.getRoot(), "tasks.json").getPath()));
	}

	@After
	public void stop() {
		server.stop(0);
	}

	private String url(String name) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + name;
	}

	private DownloadManager newManager(int maxSize, boolean autoResume) {
		DownloadConfig config = new DownloadConfig();
		config.setTaskFilePath(taskFile);
		config.setFolderPath(new FilePath(folder.getPath()));
		config.setMaxSize(maxSize);
		config.setAutoResume(autoResume);
		DownloadManager manager = new DownloadManager();
		manager.init(config);
		return manager;
	}

	/** Keeps the progress and the states a task reaches. */
	private class Recorder implements DownloadCallback {
		/**
		 * Filled from download threads and read by the test thread, hence blocking queues.
		 */
		final LinkedBlockingQueue<Integer> progress = new LinkedBlockingQueue<Integer>();
		final LinkedBlockingQueue<State> states = new LinkedBlockingQueue<State>();

		@Override
		public void onProgress(int percent) {
			progress.add(percent);
		}

		@Override
		public void onStateChanged(DownloadTask task, State oldState) {
			// Logged before the state is queued, so a waiting test never sees FINISHED ahead of
			// its log entry.
			if (task.getState() == State.FINISHED) {
				log.add("FINISHED " + new File(task.getDestFilePath().toString()).getName());
			}
			states.add(task.getState());
			if (task.getState() == State.FINISHED) {
				// the game is still in its callback while it calls the manager from another thread
				try {
					// Holds the callback thread for 300 ms so the test can call the manager while
					// a callback is still running.
					Thread.sleep(300);
				} catch (InterruptedException e) {
					throw new AssertionError(e);
				}
			}
		}

		/**
		 * Skips earlier states until the wanted one comes, failing if no state at all arrives
		 * within 20 seconds.
		 */
		void await(State wanted) throws InterruptedException {
			State state;
			do {
				state = states.poll(20, TimeUnit.SECONDS);
				assertNotNull("no " + wanted, state);
			} while (state != wanted);
		}
	}

	private byte[] saved(String name) throws Exception {
		return Files.readAllBytes(new File(folder, name).toPath());
	}

	@Test
	public void downloadsFilesIntoFolderAndRemoveDeletesThem() throws Exception {
		// A limit of 3 lets a.bin and b.bin download at the same time.
		DownloadManager manager = newManager(3, false);
		Recorder a = new Recorder();
		Recorder b = new Recorder();

		DownloadTask taskA = manager.start(url("a.bin"), null, a);
		manager.start(url("b.bin"), null, b);
		a.await(State.FINISHED);
		assertArrayEquals(files.get("a.bin"), saved("a.bin"));
		try {
			// A finished task must refuse a move to PAUSED with StateException.
			taskA.transitionTo(State.PAUSED);
			fail("a finished task paused");
		} catch (StateException expected) {
		}
		// Removing from another thread with a 5 second join turns a deadlock against the sleeping
		// callback into a failed assertion rather than a hung test.
		Thread remover = new Thread(() -> manager.remove(taskA.getId()));
		remover.start();
		remover.join(5000);
		assertFalse("remove deadlocked with the finishing download", remover.isAlive());
		assertFalse(new File(folder, "a.bin").exists());

		b.await(State.FINISHED);
		assertArrayEquals(files.get("b.bin"), saved("b.bin"));
		// a finished task whose file is gone downloads it again, whole
		new File(folder, "b.bin").delete();
		// No callback is passed, yet b.await still sees FINISHED: starting the same URL must reuse
		// b's task and its callback.
		manager.start(url("b.bin"), null, null);
		b.await(State.FINISHED);
		assertArrayEquals(files.get("b.bin"), saved("b.bin"));
		// Progress must rise strictly and end at exactly 100.
		Integer last = 0;
		for (Integer p : a.progress) {
			assertTrue(p > last);
			last = p;
		}
		assertEquals(Integer.valueOf(100), last);
		// a.bin was removed, so only b.bin's task is left.
		assertEquals(1, manager.getTasks().size());
	}

	@Test
	public void pausedDownloadResumesWithRange() throws Exception {
		DownloadManager manager = newManager(3, false);
		Recorder slow = new Recorder();
		DownloadTask task = manager.start(url("slow.bin"), null, slow);
		// Waits for at least 10 percent so part of the file is on disk before the pause.
		while (slow.progress.take() < 10) {
		}

		manager.pause(task.getId());
		slow.await(State.PAUSED);
		long done = task.getCurrentSize();
		assertTrue(done > 0 && done < files.get("slow.bin").length);

		manager.start(url("slow.bin"), null, null);
		slow.await(State.FINISHED);
		// Entry 0 is the first full request; entry 1 must ask from exactly the bytes kept, e.g.
		// done 40960 gives "bytes=40960-".
		assertEquals("GET slow.bin bytes=" + done + "-", log.get(1));
		assertArrayEquals(files.get("slow.bin"), saved("slow.bin"));
	}

	@Test
	public void secondDownloadWaitsWhileLimitIsReached() throws Exception {
		// a task read from the task file and started by URL gives its slot back; removing it
		// once finished gives back none
		DownloadTask saved = new DownloadTask();
		saved.setUrl(url("a.bin"));
		saved.setDestPath(new FilePath(folder.getPath()));
		new TaskFileParser().saveTasks(taskFile, Collections.singletonList(saved));
		// Limit 1: if the loaded task kept its slot, slow.bin below would never start.
		DownloadManager manager = newManager(1, false);
		Recorder loaded = new Recorder();
		DownloadTask task = manager.start(url("a.bin"), null, loaded);
		loaded.await(State.FINISHED);
		manager.remove(task.getId());
		// Only requests after this point are checked.
		log.clear();

		Recorder first = new Recorder();
		Recorder second = new Recorder();

		manager.start(url("slow.bin"), null, first);
		manager.start(url("slow2.bin"), null, second);
		second.await(State.FINISHED);

		// With one slot, slow2.bin is requested only after slow.bin has finished.
		assertEquals("GET slow.bin null", log.get(0));
		assertEquals("FINISHED slow.bin", log.get(1));
		assertEquals("GET slow2.bin null", log.get(2));
	}

	@Test
	public void taskFileSavedOnTickIsReadBackOnNextStart() throws Exception {
		Recorder a = new Recorder();
		newManager(3, false).start(url("a.bin"), null, a);
		a.await(State.FINISHED);
		File saved = new File(taskFile.getPath().toString());
		// The task file is written on a later tick, so this polls up to 100 times 100 ms, 10
		// seconds in all.
		for (int i = 0; i < 100 && !saved.exists(); i++) {
			Thread.sleep(100);
		}

		// A second manager over the same task file must list the finished task with its content
		// length.
		DownloadManager next = newManager(3, true);
		assertEquals(1, next.getTasks().size());
		DownloadTask task = next.findTaskByUrl(url("a.bin"));
		assertEquals(State.FINISHED, task.getState());
		assertEquals(files.get("a.bin").length, task.getContentLength());
	}

	@Test
	public void corruptTaskFileIsMovedAsideAndYieldsNoTasks() throws Exception {
		File file = new File(taskFile.getPath().toString());
		// Not valid JSON, so reading the task list fails.
		Files.write(file.toPath(), "{not a task list".getBytes());

		assertTrue(newManager(3, true).getTasks().isEmpty());
		assertFalse(file.exists());
		// Exactly one renamed copy, starting with "tasks.json_", must be left beside where the
		// file was.
		assertTrue(tmp.getRoot().list((dir, name) -> name.startsWith("tasks.json_")).length == 1);
	}

	@Test
	public void unreachableOrMissingUrlEndsFailed() throws Exception {
		int closedPort;
		// Binding and closing a socket yields a port nothing listens on, so the connection is
		// refused.
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		Recorder r = new Recorder();
		DownloadManager manager = newManager(3, false);
		manager.start("http://127.0.0.1:" + closedPort + "/x.bin", null, r);
		r.await(State.FAILED);

		Recorder missing = new Recorder();
		manager.start(url("missing.bin"), null, missing);
		missing.await(State.FAILED);
		// A 404 must leave no file behind in the downloads folder.
		assertFalse(new File(folder, "missing.bin").exists());
	}
}
