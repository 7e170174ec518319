/*
 * Shows a grid of the photos carried in the incoming "obj" extra. The adapter toggles their
 * selection directly on the shared static model, and submit returns that same model to the caller.
 */
package com.torbelor.myphoto;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;

import com.torbelor.home.R;

public class PhotoActivity extends Activity {
	private GridView gridView;
	private PhotoAdapter adapter;
	public static PhotoClass model;
	private Context context;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_main);
		context= this;
		try {
			gridView= (GridView) findViewById(R.id.photo_gridview);
			// This must run before the adapter is set, because PhotoAdapter reads this static
			// field. A missing extra throws, and the exception is only logged, so the grid stays
			// empty.
			model=(PhotoClass)this.getIntent().getExtras().get("obj");
			adapter= new PhotoAdapter(context);
			gridView.setAdapter(adapter);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	public void submit(View v)
	{
		Intent data = new Intent();  
		Bundle b=new Bundle();
		b.putSerializable("obj", model);
		data.putExtras(b);
		// Returns result code 1000 with the model under key "obj". back() calls no setResult, so
		// the caller gets no data.
		setResult(1000, data);
		this.finish();
		
	}
	public void back(View v)
	{
		this.finish();
	}
}
