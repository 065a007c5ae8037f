/*
 * Checked exception that carries only a message; callers must catch it or declare it.
 */
package cn.dallevan.base.download.exception;

/**
 * 下载任务不能转换到请求的状态
 */
public class StateException extends Exception {

	private static final long serialVersionUID = 1L;

	public StateException(String message) {
		super(message);
	}
}
