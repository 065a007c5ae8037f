/*
 * Base class for channel delegates: it holds the FTAdapter passed in at construction, and it
 * records each init outcome before forwarding it, so isInitSuccess reflects the last report.
 */
package cn.dallevan.base.adapter;

import cn.dallevan.base.ISdk;
import cn.dallevan.ftimpl.FTAdapter;

/**
 * SDK 代理的基类：代理通过它把结果上报给 FTAdapter
 */
public abstract class BaseChannelAdapter implements ISdk {

	protected final FTAdapter ftAdapter;

	private volatile boolean initSuccess;

	protected BaseChannelAdapter(FTAdapter ftAdapter) {
		this.ftAdapter = ftAdapter;
	}

	public boolean isInitSuccess() {
		return initSuccess;
	}

	// 上报初始化结果
	protected void reportInitResult(boolean success) {
		initSuccess = success;
		ftAdapter.onInitResult(success);
	}
}
