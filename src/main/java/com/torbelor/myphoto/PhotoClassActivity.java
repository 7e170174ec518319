/*
 * Lists device image folders with their image counts and forwards the chosen images to whoever
 * started it. onCreate starts a background thread that reads and groups images from MediaStore,
 * then a Handler on the main thread replaces classes and installs the list adapter. Tapping a
 * folder opens PhotoActivity with that PhotoClass, and its result is passed straight back.
 */
package com.torbelor.myphoto;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.torbelor.home.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 相册列表：按文件夹列出手机中的图片，选中一个相册进入PhotoActivity，选好的图片交回调用者
 */
@SuppressLint("HandlerLeak")
public class PhotoClassActivity extends Activity {
	private ListView listView;
	private List<PhotoClass> classes = new ArrayList<PhotoClass>();
	private Handler handler;
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photoclass_main);
		context = this;
		listView = (ListView) findViewById(R.id.photoclass_listview);
		listView.setEmptyView(findViewById(R.id.photoclass_empty));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(context, PhotoActivity.class);
				Bundle bundle = new Bundle();
				// Position indexes classes, which lines up with the rows because both come from
				// the same message.
				bundle.putSerializable("obj", classes.get(position));
				intent.putExtras(bundle);
				// Request code 1000 is the one matched in onActivityResult.
				startActivityForResult(intent, 1000);
			}
		});
		// Created on the main thread before the worker starts, so the worker can post to it and
		// results are applied on the main thread.
		handler = new Handler() {
			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				classes = (List<PhotoClass>) msg.obj;
				List<String> names = new ArrayList<String>();
				for (PhotoClass photoClass : classes) {
					// Each row shows the folder name followed by its image count in parentheses,
					// e.g. a folder of 12 images ends in (12).
					names.add(photoClass.getName() + " ("
							+ photoClass.getBitList().size() + ")");
				}
				listView.setAdapter(new ArrayAdapter<String>(context,
						android.R.layout.simple_list_item_1, names));
			}
		};
		new Thread() {
			@Override
			public void run() {
				Message message = Message.obtain();
				message.obj = getPhotoClasses();
				handler.sendMessage(message);
			}
		}.start();
	}

	/** 读取手机图片，按所在文件夹分组 */
	private List<PhotoClass> getPhotoClasses() {
		// Keyed by bucket ID and insertion ordered: with rows newest first, folders follow the
		// order of their newest image and images inside stay newest first.
		Map<String, PhotoClass> map = new LinkedHashMap<String, PhotoClass>();
		Cursor cursor = null;
		try {
			cursor = getContentResolver().query(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					new String[] { MediaStore.Images.Media.DATA,
							MediaStore.Images.Media.BUCKET_ID,
							MediaStore.Images.Media.BUCKET_DISPLAY_NAME },
					null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
			while (cursor != null && cursor.moveToNext()) {
				String path = cursor.getString(0);
				// Rows without a file path are skipped.
				if (path == null) {
					continue;
				}
				PhotoClass photoClass = map.get(cursor.getString(1));
				if (photoClass == null) {
					// The folder name is taken from the first row seen for that bucket.
					photoClass = new PhotoClass(cursor.getString(2));
					map.put(cursor.getString(1), photoClass);
				}
				photoClass.getBitList().add(new PhotoModel(path));
			}
		} catch (Exception e) {
			// Any failure during the query or read is only logged; folders read so far are still
			// returned.
			e.printStackTrace();
		} finally {
			// Closed in finally so the cursor is released on both the normal and failing paths.
			if (cursor != null) {
				cursor.close();
			}
		}
		return new ArrayList<PhotoClass>(map.values());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a result with data is forwarded, with its result code unchanged; a return without
		// data leaves this list open.
		if (requestCode == 1000 && data != null) {
			setResult(resultCode, data);
			finish();
		}
	}

	/**
	 * Has the public void (View) shape that a layout onClick attribute requires.
	 */
	public void back(View v) {
		this.finish();
	}
}
