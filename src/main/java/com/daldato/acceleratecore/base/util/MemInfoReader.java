/*
 * Reports total memory as the first number in /proc/meminfo, or 0 when the file reads empty or
 * null.
 */
package com.daldato.acceleratecore.base.util;

import android.text.TextUtils;

public class MemInfoReader {

	public static long getTotalMemory() {
		String content = FileUtil.readFile("/proc/meminfo");
		if (TextUtils.isEmpty(content)) {
			return 0;
		}
		int start = content.indexOf(':');
		// The first 'k' marks the end of the number, as in "MemTotal: 2048 kB", which yields 2048.
		int end = content.indexOf('k');
		content = content.substring(start + 1, end).trim();
		return Long.parseLong(content);
	}
}
