/*
 * Turns delegate results into numbered events on the given EventPublisher: 1 init success, 2 init
 * failure, 3 login success with accountId and token, 4 login failure, 5 logout, 6 pay success, 7
 * pay failure, 8 exit confirmed. Failure events carry their text under reason.
 */
package cn.dallevan.ftimpl;

import cn.dallevan.base.event.EventPublisher;
import cn.dallevan.base.param.SDKParams;
import cn.dallevan.base.utils.persist.PersistUtil;
import cn.dallevan.crash.CrashManager;

/**
 * FT 一侧：SDK 代理通过它上报结果，结果以事件发给游戏
 */
public class FTAdapter {

	public static final String KEY_ACCOUNT_ID = "accountId";
	public static final String KEY_TOKEN = "token";
	public static final String KEY_REASON = "reason";

	private final EventPublisher publisher;

	public FTAdapter(EventPublisher publisher) {
		this.publisher = publisher;
	}

	public void onInitResult(boolean success) {
		if (success) {
			// 渠道SDK可能替换了崩溃处理器，把crash sdk的放回前面
			CrashManager.getInstance().insureCrashHandler(Thread.currentThread());
			publisher.publish(1);
		} else {
			publisher.publish(2);
		}
	}

	public void onLoginSuccess(String accountId, String token) {
		// The account id is saved under ft_user_id before the event is published, so subscribers
		// already find it stored.
		PersistUtil.put("ft_user_id", accountId);
		SDKParams data = new SDKParams();
		data.put(KEY_ACCOUNT_ID, accountId);
		data.put(KEY_TOKEN, token);
		publisher.publish(3, data);
	}

	public void onLoginFailed(String reason) {
		publisher.publish(4, reason(reason));
	}

	public void onLogout() {
		publisher.publish(5);
	}

	public void onPaySuccess() {
		publisher.publish(6);
	}

	public void onPayFailed(String reason) {
		publisher.publish(7, reason(reason));
	}

	public void onExitConfirmed() {
		// The crash handler is shut down before event 8 is published, so subscribers to exit run
		// after it.
		CrashManager.getInstance().exit();
		publisher.publish(8);
	}

	private static SDKParams reason(String reason) {
		SDKParams data = new SDKParams();
		data.put(KEY_REASON, reason);
		return data;
	}
}
