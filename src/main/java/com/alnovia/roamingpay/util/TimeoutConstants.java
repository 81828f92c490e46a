/*
 * Shared durations in milliseconds, from one to five minutes; the fields are not final, so any
 * code can reassign them.
 */
package com.alnovia.roamingpay.util;

/**
 * Timeout values in milliseconds.
 */
public class TimeoutConstants {

	public static int fiveMinuteTimeout = 300000;
	public static int threeMinuteTimeout = 180000;
	public static int twoMinuteTimeout = 120000;
	public static int twoMinuteDelay = 120000;
	public static int twoMinuteWait = 120000;
	public static int oneMinuteTimeout = 60000;
}
