/*
 * Represents one download and its persisted record: id, URL, sizes, state and destination paths.
 * transitionTo dispatches on the current state, and a move to DOWNLOADING calls startDownload,
 * which runs the HTTP request on the calling thread and returns only after the body has been
 * written to a ".tmp" file and renamed, or after the run has failed or stopped. Other threads stop
 * a run by writing the volatile state (PAUSED, IDLE or RELEASE). The read loop checks it after
 * every chunk and then reports through notifyStateChanged with DOWNLOADING as the old state.
 * Listeners are called on the downloading thread.
 */
package cn.dallevan.base.download;

import android.webkit.URLUtil;

import cn.dallevan.base.download.exception.StateException;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import cn.dallevan.base.log.LogHelper;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;
import cn.dallevan.base.path.FilePath;
import cn.dallevan.base.stream.StreamUtil;
import cn.dallevan.base.utils.Check;
import cn.dallevan.base.utils.FileUtil;
import cn.dallevan.base.utils.MathUtil;
import cn.dallevan.base.utils.StringUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

// 一次下载任务
public class DownloadTask {
	
	/**
	 * The int values are what TaskFileParser writes to and reads from the task file, so changing
	 * them would break tasks that were saved earlier.
	 */
	public enum State {
		IDLE(0x0000),
		DOWNLOADING(0x0001),
		PAUSED(0x0002),
		FINISHED(0x0004),
		FAILED(0x0008),
		RELEASE(0x0010);
		
		private final int mValue;
		
		private State(final int val) {
			mValue = val;
		}
		
		public int getInt() {
			return mValue;
		}
		
		/**
		 * An unknown value fails the debug check and falls back to IDLE. For example, 3 reads back
		 * as IDLE.
		 */
		public static State fromInt(final int val) {
			State state = State.IDLE;
			
			switch (val) {
			case 0x0000:
				state = State.IDLE;
				break;
			case 0x0001:
				state = State.DOWNLOADING;
				break;
			case 0x0002:
				state = State.PAUSED;
				break;
			case 0x0004:
				state = State.FINISHED;
				break;
			case 0x0008:
				state = State.FAILED;
				break;
			case 0x0010:
				state = State.RELEASE;
				break;
			default:
				Check.d(false, "Invalid State:" + val);
				break;
			}
			
			return state;
		}
		
		 /**
		  * Maps each value back to its constant's name. Other values cannot occur, because every
		  * constant is listed.
		  */
		 @Override
		public String toString() {
			String ret = "";
			
			switch (mValue) {
            case 0x0000:
                ret = "IDLE";
                break;
            case 0x0001:
                ret = "DOWNLOADING";
                break;
            case 0x0002:
                ret = "PAUSED";
                break;
            case 0x0004:
                ret = "FINISHED";
                break;
            case 0x0008:
                ret = "FAILED";
                break;
            case 0x0010:
                ret = "RELEASE";
                break;
            }
			
			return ret;
		}
	}
	
	private static final String LOG_TAG = "download";
	// 下载文件缓存大小
	private static final int BUFFER_SIZE = 8192;
	// 临时文件后缀
	private static final String TEMP_SUFFIX = ".tmp";
	// 该任务的唯一标识
	@Expose
	@SerializedName("id")
	private int taskId;
	// 原始下载地址
	@Expose
	@SerializedName("url")
	private String url;
	// 目标文件大小
	@Expose
	@SerializedName("content_length")
	private long contentLength;
	// 目标文件已经下载了的大小
	@Expose
	@SerializedName("current_size")
	private long currentSize;
	// 任务的状态
	@Expose
	@SerializedName("state")
	private volatile State state = State.IDLE;
	// 目标文件的父目录路径
	@Expose
	@SerializedName("dest_path")
	private FilePath destPath;
	// 目标文件的完整路径
	@Expose
	@SerializedName("dest_file_path")
	private FilePath destFilePath;
	// 当前下载的请求对象
	private Request request;
	// 回调函数列表
	private CopyOnWriteArrayList<DownloadCallback> callbacks = new CopyOnWriteArrayList<DownloadCallback>();
	
	void setId(int id) {
		this.taskId = id;
	}
	
	// 获取任务的ID
	 public int getId() {
		return this.taskId;
	}
	
	void setUrl(String url) {
		this.url = url;
	}
	
	// 获取任务的URL
	 public String getUrl() {
		return this.url;
	}
	
	// 获取目标文件的完整大小
	public long getContentLength() {
		return this.contentLength;
	}
	
	// 获取目标文件的已下载大小
	 public long getCurrentSize() {
		return this.currentSize;
	}
	
	// 获取Task的状态
	 public State getState() {
		return this.state;
	}
	
	// 获取目标文件的路径
	 public FilePath getDestFilePath() {
		return this.destFilePath;
	}
	
	/**
	 * Duplicates are skipped by equals. Each CallbackWrapper is a new object, so different
	 * wrappers are all kept. The copy-on-write list lets notify loops run while release clears it.
	 */
	void addCallback(final DownloadCallback callback) {
		if (!this.callbacks.contains(callback))
			this.callbacks.add(callback);
	}
	
	//  删除回调函数
	 public void removeCallback(final DownloadCallback callback) {
		this.callbacks.remove(callback);
	}
	
	void setDestPath(final FilePath path) {
		this.destPath = path;
	}
	
	void setDestFilePath(final FilePath path) {
		this.destFilePath = path;
	}
	
	/**
	 * Accepts the file only when its length equals the stored contentLength. For example, with
	 * contentLength 1000 and a 900-byte file, the file is deleted and the task must download
	 * again.
	 */
	private boolean verifyFinishedFile() {
		final File file = new File(this.destFilePath.toString());
		boolean ret = false;
		
		if (file.exists()) {
			if (file.length() == this.contentLength) {
				this.contentLength = file.length();
				this.currentSize = this.contentLength;
				ret = true;
			} else {
				file.delete();
			}
		}
		
		return ret;
	}
	
	/**
	 * Compares the temp file with currentSize. A missing temp file means the partial data is gone,
	 * so the task cannot resume.
	 */
	private boolean resumeFromTempFile() {
		boolean ret = true;
		final File file = new File(this.destFilePath.toString() + TEMP_SUFFIX);
		
		if (file.exists()) {
			final long tmpSize = file.length();
			
			if (tmpSize == this.currentSize) {
				ret = true;
			} else if (MathUtil.isBoundIn(this.currentSize, tmpSize, this.contentLength)) {
				this.currentSize = tmpSize;
			} else {
				ret = false;
			}
		} else {
			ret = false;
		}
		
		return ret;
	}
	
	// 重置Task的状态
	void resetState() {
		// A null destFilePath means no response ever named a file, so the task is reset to IDLE
		// whatever state it was in.
		boolean stateNormal = false;
		
		if (this.destFilePath != null) {
			switch (this.state) {
			case FINISHED:
				stateNormal = verifyFinishedFile();
				break;
			case PAUSED:
			case FAILED:
			case DOWNLOADING:
				stateNormal = resumeFromTempFile();
				break;
			default:
				stateNormal = true;
				break;
			}
		}
		
		// Zeroing both sizes also stops startDownload from sending a Range header, so the next run
		// starts from byte 0.
		if (!stateNormal) {
			this.state = State.IDLE;
			this.contentLength = 0;
			this.currentSize = 0;
		}
	}
	
	// 转换到另外的状态，启动下载、暂停或抛出异常
	void transitionTo(final State newState) throws StateException {
		// RELEASE has no case: a released task ignores every further transition and throws
		// nothing.
		switch (this.state) {
		case IDLE:
			transitionFromIdle(newState);
			break;
		case DOWNLOADING:
			transitionFromDownloading(newState);
			break;
		case FAILED:
			transitionFromFailed(newState);
			break;
		case PAUSED:
			transitionFromPaused(newState);
			break;
		case FINISHED:
			transitionFromFinished(newState);
			break;
		}
	}
	
	private void transitionFromFinished(final State newState) throws StateException {
		switch (newState) {
		case DOWNLOADING:
			// If the finished file is still intact, listeners are notified again and no request is
			// sent. Otherwise the task downloads the whole file again from IDLE.
			if (verifyFinishedFile()) {
				notifyStateChanged(this.state);
			} else {
				this.state = State.IDLE;
				this.contentLength = 0;
				this.currentSize = 0;
				transitionFromIdle(State.DOWNLOADING);
			}
			break;
		case RELEASE:
			LogHelper.d(LOG_TAG, "ID:" + this.taskId + ",FINISHED -> RELEASE:" + this.url);
			release(State.FINISHED);
			break;
		default:
			throw new StateException("Cannot switch state from FINISHED to " + newState.toString());
		}
	}
	
	private void transitionFromIdle(final State newState) throws StateException {
		switch (newState) {
		case DOWNLOADING:
			LogHelper.d(LOG_TAG, "ID:" + this.taskId + ",IDLE -> DOWNLOADING:" + this.url);
			startDownload();
			break;
		case RELEASE:
			release(State.IDLE);
			break;
		default:
			throw new StateException("ID:" + this.taskId + ",Cannot switch state from IDLE to " + newState.toString());
		}
	}
	
	private void transitionFromPaused(final State newState) throws StateException {
		switch (newState) {
		case DOWNLOADING:
			LogHelper.d(LOG_TAG, "ID:" + this.taskId + ",PAUSED -> DOWNLOADING:" + this.url);
			startDownload();
			break;
		case RELEASE:
			release(State.PAUSED);
			break;
		default:
			throw new StateException("ID:" + this.taskId + ",Cannot switch state from PAUSED to " + newState.toString());
		}
	}
	
	private void transitionFromDownloading(final State newState) throws StateException {
		switch (newState) {
		// IDLE and PAUSED only change the field. The running loop sees the change after its
		// current chunk, then sends the state-change notice.
		case IDLE:
			LogHelper.d(LOG_TAG, "ID:" + this.taskId + ",DOWNLOADING -> IDLE:" + this.url);
			this.state = State.IDLE;
			break;
		case PAUSED:
			this.state = State.PAUSED;
			LogHelper.d(LOG_TAG, "ID:" + this.taskId + ",DOWNLOADING -> PAUSED:" + this.url);
			break;
		// A DOWNLOADING task with no request in flight (for example one loaded from the task file)
		// starts its run here. If a request is in flight, a run is already active.
		case DOWNLOADING:
			if (this.request != null) {
				throw new StateException("ID:" + this.taskId + ",Do not fire http download more than once.");
			}
			
			LogHelper.d(LOG_TAG, "ID:" + this.taskId + ",Fire http download:" + this.url);
			startDownload();
			break;
        // When a run is active, it leaves its loop and calls release(DOWNLOADING), which deletes
        // the files and sends the notice.
        case RELEASE:
            this.state = State.RELEASE;
            break;
        default:
            throw new StateException("ID:" + this.taskId + ",Cannot switch state from DOWNLOADING to " + newState.toString());
		}
	}
	
	private void transitionFromFailed(final State newState) throws StateException {
		switch (newState) {
		case DOWNLOADING:
			if (this.request != null) {
				throw new StateException("ID:" + this.taskId + ",Do not fire http download more than once.");
			}
			
			LogHelper.d(LOG_TAG, "ID:" + this.taskId + ",Fire http download:" + this.url);
			startDownload();
			break;
        case RELEASE:
            // Passes FAILED as the old state, so the manager's wrapper frees no slot.
            release(this.state);
            break;
        default:
            throw new StateException("ID:" + this.taskId + ",Cannot switch state from FAILED to " + newState.toString());
		}
	}
	
	// 删除目标文件和临时文件，并释放回调
	private void release(State oldState) {
		LogHelper.d(LOG_TAG, "ID:" + this.taskId 
				+ "," + this.state.toString() 
				+ " -> RELEASE" 
				+ ":" 
				+ this.url);
		// The state is set before the files are deleted and listeners are told, so they observe
		// RELEASE.
		this.state = State.RELEASE;
		
		if (this.destFilePath != null) {
			// 记得删除目标文件
			FileUtil.deleteIfExist(this.destFilePath);
			FileUtil.deleteIfExist(this.destFilePath.toString() + TEMP_SUFFIX);
		}

		notifyStateChanged(oldState);
		// Cleared after the notice, so listeners get the RELEASE event and nothing after it.
		this.callbacks.clear();
	}
	
	// 构建目标文件的完整路径
	private void resolveFileName(final String contentDisposition, final String mimeType) {
		// Runs only when start gave no explicit file path. Then the name is guessed from the URL
		// and response headers. An empty guess falls back to the id, for example "42" inside
		// destPath.
		if (this.destFilePath == null) {
			String fileName = URLUtil.guessFileName(this.url, contentDisposition, mimeType);
			
			if (StringUtil.isEmpty(fileName)) {
				fileName = this.taskId + "";
			}
			
			this.destFilePath = new FilePath(this.destPath).append(fileName);
		}
	}
	
	// 启动下载任务
	private void startDownload() {
		BufferedSink outputStream = null;
		ResponseBody body = null;
		
		try {
			// A second concurrent run would share request and the temp file;
			// transitionFromDownloading and transitionFromFailed refuse it before this point.
			Check.d(this.request == null);
			// Listeners learn of the move to DOWNLOADING before any network work, with the
			// previous state as oldState.
			State oldState = this.state;
			this.state = State.DOWNLOADING;
			notifyStateChanged(oldState);
			
			final OkHttpClient httpClient = new OkHttpClient();
			httpClient.followRedirects();
			final Request.Builder builder = new Request.Builder().url(this.url);
			
			// 使用断点续传
			if (this.contentLength > 0 && this.currentSize > 0) {
				// Sent only when both sizes are known. For example, currentSize 4096 gives
				// "bytes=4096-".
				builder.addHeader("RANGE", "bytes=" + this.currentSize + "-");
			}
			
			this.request = builder.build();
			final Response response = httpClient.newCall(this.request).execute();
			body = response.body();
			// A non-2xx response goes through the catch below and ends the run as FAILED.
			if (!response.isSuccessful()) {
				throw new IOException("ID:" + this.taskId + ",HTTP " + response.code() + ":" + this.url);
			}
			resolveFileName(response.header("Content-Disposition"), response.header("Content-Type"));
			
			if (!FileUtil.ensureFolder(this.destFilePath.getParent())) {
				throw new FileNotFoundException(this.destFilePath.getParent() + " doesn't exist.");
			}
			
			// A size kept from an earlier run is reused on resume. Otherwise OkHttp reports the
			// body length, which is -1 when it is unknown.
			if (this.contentLength == 0) {
				this.contentLength = body.contentLength();
			}
			
			// 文件大小未知，不支持显示进度
			if (this.contentLength < 1) {
				// A progress of -1 tells listeners that no percentage will follow.
				notifyProgress(-1);
			}
			
			File tmpFile = new File(this.destFilePath.toString() + TEMP_SUFFIX);
			
			// 如果服务器端不支持断点续传就重新下载
			if ((this.currentSize > 0 && response.code() != 206) 
					|| this.currentSize == 0) {
				this.currentSize = 0;
				tmpFile.delete();
			}
			
			// Appends, so a resumed run continues after the bytes already in the temp file.
			outputStream = Okio.buffer(Okio.appendingSink(tmpFile));
			BufferedSource bufferedSource = body.source();
			int oldPercent = 0;
			
			// Re-read on every chunk, so pause or remove from another thread stops the run within
			// one read of up to 8192 bytes.
			while (this.state == DownloadTask.State.DOWNLOADING) {
				long count = bufferedSource.read(outputStream.buffer(), BUFFER_SIZE);
				
				if (count == -1) {
					break;
				}
				
				// Writes the chunk from the sink's buffer to the file right away, so the temp
				// file's length tracks currentSize for later resumes.
				outputStream.emit();

				this.currentSize += count;
				
				// Example: with contentLength 200000 and currentSize 50000, percent is 25.
				// Listeners hear a value only when it rises above the last one.
				if (this.contentLength >= 0) {
					int percent = (int) (100 * this.currentSize / this.contentLength);
					
					if (percent > oldPercent) {
						oldPercent = percent;
						notifyProgress(oldPercent);
					}
				}
			}
			
			// Reached only when EOF ended the loop. A pause or release leaves the temp file in
			// place for resuming or for release to delete.
			if (this.state == State.DOWNLOADING) {
				this.state = State.FINISHED;
				LogHelper.d(LOG_TAG, "ID:" + this.taskId + ",DOWNLOADING -> FINISHED:" + this.url);
				// An old target file is removed first so the rename has a free name.
				FileUtil.deleteIfExist(this.destFilePath);
				tmpFile.renameTo(new File(this.destFilePath.toString()));
				LogHelper.d(LOG_TAG, "ID:" + this.taskId + ",Rename file name to " + this.destFilePath);
				
				if (this.contentLength > 0) {
					Check.d(this.currentSize == this.contentLength);
				}
				
				// For downloads of unknown size this records the real length, which
				// verifyFinishedFile later checks against.
				this.contentLength = this.currentSize;
			}
		} catch (Exception e) {
			e.printStackTrace();

			// A removed task keeps RELEASE, so the code after finally can still release it.
			if (this.state != State.RELEASE) {
				this.state = State.FAILED;
				LogHelper.w(LOG_TAG, "ID:" + this.taskId + ",DOWNLOADING -> FAILED:" + this.url);
			}
		} finally {
			StreamUtil.close(body);
			StreamUtil.close(outputStream);
			// Cleared on every exit, which lets a later DOWNLOADING transition start a new run.
			this.request = null;
		}

		// Finished, failed, paused and idle runs all report DOWNLOADING as the old state. A
		// removed task also deletes its files and drops its callbacks.
		if (this.state != State.RELEASE) {
			notifyStateChanged(State.DOWNLOADING);
		} else {
			release(State.DOWNLOADING);
		}
	}
	
	private void notifyStateChanged(final State oldState) {
		// Iterates a snapshot of the copy-on-write list, so release clearing it during a notice
		// does not affect this loop.
		for (Iterator<DownloadCallback> iter = this.callbacks.iterator(); iter.hasNext();) {
			DownloadCallback callback = iter.next();
			callback.onStateChanged(this, oldState);
		}
	}
	
	private void notifyProgress(final int percent) {
		for (Iterator<DownloadCallback> iter = this.callbacks.iterator(); iter.hasNext();) {
			DownloadCallback callback = iter.next();
			callback.onProgress(percent);
		}
	}
	
}
