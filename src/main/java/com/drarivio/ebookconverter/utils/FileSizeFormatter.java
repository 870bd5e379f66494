/*
 * Formats a positive byte count with 1024-based units, rounded to a whole number: 1536 gives "2
 * KB", and zero or less gives "0".
 */
package com.drarivio.ebookconverter.utils;

import java.text.DecimalFormat;

public class FileSizeFormatter {

	public static String formatSize(long size) {
		if (size <= 0) return "0";
		final String[] units = new String[] { "B", "KB", "MB", "GB", "TB" };
		
		int digitGroups = (int) (Math.log10(size)/Math.log10(1024));
		return new DecimalFormat("#").format(size/Math.pow(1024, digitGroups)) + " " + units[digitGroups];
	}
}
