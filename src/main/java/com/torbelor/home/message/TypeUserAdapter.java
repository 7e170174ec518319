/*
 * Adapter for picking one user, listed by user name. Each add call appends the items of a status
 * model and refreshes the list; tapping a row ends the hosting activity and returns that user's ID
 * and name as its result.
 */
package com.torbelor.home.message;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torbelor.home.R;
import com.torbelor.model.TypeUserModel;
import com.torbelor.model.TypeUsersStatusModel;

import java.util.ArrayList;
import java.util.List;

public class TypeUserAdapter extends BaseAdapter {

	private Activity activity;
	/**
	 * Starts empty and only grows; items are never removed or deduplicated, so adding the same
	 * page twice lists its users twice.
	 */
	private List<TypeUserModel> items = new ArrayList<TypeUserModel>();

	public TypeUserAdapter(Activity activity, TypeUsersStatusModel typeUsersStatusModel) {
		this.activity = activity;
		add(typeUsersStatusModel);
	}

	public void add(TypeUsersStatusModel typeUsersStatusModel) {
		// A missing model, content or item list makes the call add nothing, but the refresh below
		// still runs.
		if (typeUsersStatusModel != null && typeUsersStatusModel.getContent() != null
				&& typeUsersStatusModel.getContent().getItems() != null) {
			items.addAll(typeUsersStatusModel.getContent().getItems());
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The root of typeuser_item must be a TextView for the cast below.
			convertView = LayoutInflater.from(activity).inflate(R.layout.typeuser_item, null);
		}
		final TypeUserModel typeUserModel = items.get(position);
		((TextView) convertView).setText(typeUserModel.getUserName());
		convertView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent data = new Intent();
				data.putExtra("userID", typeUserModel.getID());
				data.putExtra("userName", typeUserModel.getUserName());
				// Result code 1 with extras userID and userName; the caller's onActivityResult
				// must read these exact keys.
				activity.setResult(1, data);
				activity.finish();
			}
		});
		return convertView;
	}
}
