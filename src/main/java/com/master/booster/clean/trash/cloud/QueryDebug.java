package com.master.booster.clean.trash.cloud;

/**
 * Switch for the debug logging of cloud trash queries.
 *
 */
public class QueryDebug {
	/**
	 * When true, the cloud query classes log requests, responses and parsed items.
	 */
	public static boolean DEBUG;
}
