/*
 * Time unit lengths in seconds, each built from the one before, so DAY equals 86400.
 */
package com.elneren.common.util.cache;

public interface CacheConstants {
	public final static int SEC = 1;
	public final static int MIN = 60 * SEC;
	public final static int HOUR = 60 * MIN;
	public final static int DAY = 24 * HOUR;
}
