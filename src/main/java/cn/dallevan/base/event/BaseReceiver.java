package cn.dallevan.base.event;

/**
 * 事件接收者：创建时即注册到 EventPublisher，由标记了 {@link Subscribe} 的方法接收事件
 */
public abstract class BaseReceiver {

	protected BaseReceiver() {
		EventPublisher.instance().register(this);
	}
}
