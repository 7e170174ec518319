/*
 * Lists user types by role name; tapping a row opens TypeUserActivity for that type and waits for
 * its result. Count and items come straight from the status model's content list, and a null model
 * or null content counts as empty.
 */
package com.torbelor.home.message;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torbelor.home.R;
import com.torbelor.model.UserTypesModel;
import com.torbelor.model.UserTypesStatusModel;

public class AddUserTypesAdapter extends BaseAdapter {

	private Activity activity;
	private UserTypesStatusModel userTypesStatusModel;

	public AddUserTypesAdapter(Activity activity, UserTypesStatusModel userTypesStatusModel) {
		this.activity = activity;
		this.userTypesStatusModel = userTypesStatusModel;
	}

	@Override
	public int getCount() {
		if (userTypesStatusModel == null || userTypesStatusModel.getContent() == null) {
			return 0;
		}
		return userTypesStatusModel.getContent().size();
	}

	@Override
	public Object getItem(int position) {
		return userTypesStatusModel.getContent().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The row layout's root must be a TextView, since the cast below applies to the whole
			// inflated view.
			convertView = LayoutInflater.from(activity).inflate(R.layout.addusertypes_item, null);
		}
		final UserTypesModel userTypesModel = userTypesStatusModel.getContent().get(position);
		((TextView) convertView).setText(userTypesModel.getRoleName());
		// A new listener is set on every bind, so a recycled row opens the type it shows now, not
		// the one it was first created for.
		convertView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(activity, TypeUserActivity.class);
				Bundle bundle = new Bundle();
				// The type travels under the key Obj, which the receiving activity must read with
				// the same spelling.
				bundle.putSerializable("Obj", userTypesModel);
				intent.putExtras(bundle);
				// Request code 1; the chosen user comes back to the hosting activity's
				// onActivityResult.
				activity.startActivityForResult(intent, 1);
			}
		});
		return convertView;
	}
}
