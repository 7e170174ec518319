// Stands in for xUtils 2's BitmapLoadFrom: where a loaded bitmap came from.
package com.lidroid.xutils.bitmap.callback;

public enum BitmapLoadFrom {
	/**
	 * Only URI exists here, whereas xUtils also has MEMORY_CACHE and DISK_CACHE.
	 */
	URI
}
