package cn.dallevan.base.download;

import cn.dallevan.base.download.DownloadTask.State;

// 下载回调
public interface DownloadCallback {
	// 下载进度
	public void onProgress(int progress);
	// 下载状态改变了
	public void onStateChanged(DownloadTask task, State oldState);
}
