/*
 * Pager adapter taking a Designers2Model; it forwards only the page views to HotViewPagerAdapter,
 * with null for the model.
 */
package com.torbelor.designer;

import android.content.Context;
import android.view.View;

import com.torbelor.model.Designers2Model;

import java.util.ArrayList;

public class Hot2ViewPagerAdapter extends HotViewPagerAdapter {

	public Hot2ViewPagerAdapter(ArrayList<View> views, Context context,
			Designers2Model designers2Model) {
		super(views, context, null);
	}
}
