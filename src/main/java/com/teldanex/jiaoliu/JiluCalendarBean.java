/*
 * Per-day calendar flag; HasWork is an int, so a missing key reads as 0.
 */
package com.teldanex.jiaoliu;

/**
 * 日历中的一天（getdates），HasWork 为 1 表示当天有任务
 */
public class JiluCalendarBean {
	private String Date;
	private int HasWork;

	public String getDate() {
		return Date;
	}

	public int getHasWork() {
		return HasWork;
	}
}
