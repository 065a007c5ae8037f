/*
 * Routes integer events to every registered BaseReceiver by reflection. For each receiver, in
 * registration order, every declared method annotated with Subscribe for that event is invoked,
 * with the event's SDKParams when the method takes a parameter. Receivers are never removed, and a
 * failure in one method is logged without stopping the others.
 */
package cn.dallevan.base.event;

import cn.dallevan.base.log.LogHelper;
import cn.dallevan.base.param.SDKParams;

import java.lang.reflect.Method;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 事件分发：调用每个接收者中 event 相同的 {@link Subscribe} 方法。
 * 方法可以无参数，也可以接收一个 SDKParams（事件的数据）。
 */
public class EventPublisher {

	private static final String TAG = "EventPublisher";

	private static final EventPublisher INSTANCE = new EventPublisher();

	private final CopyOnWriteArrayList<BaseReceiver> receivers = new CopyOnWriteArrayList<BaseReceiver>();

	public static EventPublisher instance() {
		return INSTANCE;
	}

	void register(BaseReceiver receiver) {
		receivers.add(receiver);
	}

	public void publish(int event) {
		// An event without data still passes an empty SDKParams, so a one-parameter subscriber
		// never gets null through this path.
		publish(event, new SDKParams());
	}

	public void publish(int event, SDKParams data) {
		LogHelper.d(TAG, "publish event " + event + " " + data);
		for (BaseReceiver receiver : receivers) {
			// getDeclaredMethods covers only the receiver's own class, so subscriber methods
			// declared in a parent receiver class are not called.
			for (Method method : receiver.getClass().getDeclaredMethods()) {
				Subscribe subscribe = method.getAnnotation(Subscribe.class);
				if (subscribe == null || subscribe.event() != event) {
					continue;
				}
				try {
					// This lets private subscriber methods be invoked.
					method.setAccessible(true);
					if (method.getParameterTypes().length == 0) {
						method.invoke(receiver);
					} else {
						// A method with two or more parameters fails in invoke and ends up in the
						// catch below.
						method.invoke(receiver, data);
					}
				} catch (Exception e) {
					LogHelper.e(TAG, "event " + event + " failed in " + method + ": " + e);
				}
			}
		}
	}
}
