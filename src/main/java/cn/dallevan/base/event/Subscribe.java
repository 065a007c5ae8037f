/*
 * Method annotation kept at runtime so that EventPublisher can read it; event is the integer id
 * the method answers to.
 */
package cn.dallevan.base.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标记 BaseReceiver 中接收某个事件的方法
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Subscribe {
	int event();
}
