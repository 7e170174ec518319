/*
 * Adapter contract giving an icon resource id per page index, plus the page count.
 */
package com.torbelor.view;

public interface IconPagerAdapter {
	int getIconResId(int index);
	int getCount();

}
