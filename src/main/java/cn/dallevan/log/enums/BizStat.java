/*
 * Stat names; LogHelper.statSucc sends the constant's name as the event.
 */
package cn.dallevan.log.enums;

/**
 * 业务统计项
 */
public enum BizStat {
	FT_LOCAL_LOGIN,
	FT_LOCAL_PAY
}
