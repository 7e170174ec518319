// Stands in for xUtils 2's BitmapDisplayConfig: the display settings handed to a load callback.
package com.lidroid.xutils.bitmap;

/**
 * Empty here, whereas xUtils's BitmapDisplayConfig carries the bitmap size, the animation, and the
 * loading and load-failed drawables.
 */
public class BitmapDisplayConfig {
}
