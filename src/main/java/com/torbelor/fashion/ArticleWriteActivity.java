/*
 * Lets the user compose a short post with up to six pictures and inline emoticons, then publishes
 * it in two steps. Pictures from the camera, the gallery or the album picker are kept twice at
 * matching indexes: as Bitmaps in objs for the preview grid and as escaped Base64 PNG text in
 * base64s for upload. Background threads report by sending numeric message codes to one Handler,
 * which does every UI update on the main thread. save sends the text first; the handler then
 * passes the returned article ID to postImg, which uploads each picture against it. isSubmit
 * blocks a second submit while one is running.
 */
package com.torbelor.fashion;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbelor.App;
import com.torbelor.home.PhotoPopWindow;
import com.torbelor.home.R;
import com.torbelor.model.ArticleInfoModel;
import com.torbelor.model.StatusModel;
import com.torbelor.myphoto.PhotoClass;
import com.torbelor.myphoto.PhotoClassActivity;
import com.torbelor.util.Config;
import com.torbelor.util.HttpUtil;
import com.torbelor.util.JsonUtil;
import com.torbelor.util.SharedPreferenceUtil;
import com.torbelor.util.ToastUtil;
import com.torbelor.util.ViewUtil;
import com.torbelor.util.manager.AppManager;
import com.torbelor.view.ScrollGridView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Suppresses the lint warning for the anonymous Handler subclass built in newHandler.
 */
@SuppressLint("HandlerLeak")
public class ArticleWriteActivity extends Activity {

	private EditText contentView;
	private TextView textView;
	private ScrollGridView gridView;

	private ArticleWriteAdapter adapter;
	private PhotoPopWindow popWindow;

	private Context context;
	/**
	 * Number of pictures shown in the grid: one is added per decoded bitmap and one removed per
	 * grid click. A nonzero count lets save accept empty text.
	 */
	private int num = 0;
	/**
	 * Scratch copy of the editor text, used only by handler cases 21 and 31.
	 */
	private String contentStr;
	private ProgressDialog dialog;
	/**
	 * Escaped Base64 strings in the same order as objs, so that one grid position removes the same
	 * picture from both lists.
	 */
	private List<String> base64s = new ArrayList<String>();
	private AbsListView.LayoutParams layoutParams;

	private int w;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.articlewrite_main);

		// 把此Activity添加到容器中
		AppManager.getAppManager().addActivity(this);
		context = this;
		dialog = new ProgressDialog(context);
		dialog.setCanceledOnTouchOutside(false);
		
		w = getWindowManager().getDefaultDisplay().getWidth();// 宽度
		// Square cell of a quarter of the screen width minus 10 px; for example, a width of 720
		// gives 170 x 170.
		layoutParams = new AbsListView.LayoutParams(w / 4 - 10, w / 4 - 10);

		contentView = (EditText) findViewById(R.id.articlewrite_edit);
		contentView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 隐藏表情框
				findViewById(R.id.articlewrite_faces).setVisibility(View.GONE);
			}
		});
		contentView.addTextChangedListener(mTextWatcher);
		textView = (TextView) findViewById(R.id.articlewrite_picnum);
		gridView = (ScrollGridView) findViewById(R.id.articlewrite_gridview);
		gridView.setOnItemClickListener(new GridItemClickListener());
		// objs must exist before any picture result or message 10 touches it.
		objs = new ArrayList<Bitmap>();
		// The handler must exist before init, because each ExpressionImageAdapter is given it to
		// send emoticon messages 21 and 31.
		newHandler();

		viewPager = (ViewPager) findViewById(R.id.articlewrite_viewpager);
		viewPager.setOffscreenPageLimit(1);
		layoutCircle = (LinearLayout) findViewById(R.id.articlewrite_pagerindex);
		// 取得表情Map
		set = map.entrySet();
		for (Iterator iterator = set.iterator(); iterator.hasNext();) {
			Map.Entry entry = (Map.Entry) iterator.next();
			list.add((Integer) entry.getKey());
		}
		init();
	}

	@Override
	protected void onStart() {
		// Clears the submit guard each time the screen becomes visible, so a returning user can
		// publish again.
		isSubmit = false;
		super.onStart();
	}

	public void newHandler() {
		// Message codes: 10 refreshes the picture grid, 21 appends emoticon text, 31 deletes
		// backwards, 0 means the post was created, 200 means the pictures were uploaded, 11 closes
		// the loading dialog, and 1, 110 and 1000 report failures.
		handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 10:
					// A fresh adapter is built over the same objs list on every refresh.
					adapter = new ArticleWriteAdapter(context, objs);
					gridView.setAdapter(adapter);
					adapter.notifyDataSetChanged();
					textView.setText(num + "张图片（点击删除）");
					break;
				case 21:
					contentStr = contentView.getText().toString();
					contentView.setText(contentStr + msg.obj.toString());
					// 设置光标
					if (contentView.getSelectionStart() == 0) {
						contentView
								.setSelection(contentView.getText().toString()
										.length());
					}
					contentStr = contentView.getText().toString();
					break;
				case 31:
					contentStr = contentView.getText().toString();
					// A trailing bracketed token is removed as a unit; for example, "hi[smile]"
					// becomes "hi" and "abc" becomes "ab". Empty text is left as it is.
					if (contentStr.endsWith("]") && contentStr.lastIndexOf("[") >= 0)
						contentStr = contentStr.substring(0, contentStr
								.lastIndexOf("["));
					else if (contentStr.length() > 0)
						contentStr = contentStr.substring(0, contentStr
								.length() - 1);
					if (contentView.getSelectionStart() == 0) {
						contentView
								.setSelection(contentView.getText().toString()
										.length());
					}
					contentView.setText(contentStr);
					break;
				case 0:
					// The second step runs only when pictures exist, and it uses the ID from
					// articleInfoModel, which saveData stored before sending this message.
					if (base64s.size() > 0) {
						postImg(base64s, articleInfoModel.getContent().getID());
					} else {
						dialog.setMessage("发表成功");
						dialog.dismiss();
						FragmentFashion.isUpdate = true;
						finish();
						isSubmit = false;
					}
					break;
				case 1:
					isSubmit = false;
					dialog.dismiss();
					ToastUtil.showShortToast(context, "发表失败");
					break;
				case 110:
					// 网络异常
					isSubmit = false;
					dialog.dismiss();
					ToastUtil.showShortToast(context, "网络似乎不给力哦！");
					break;
				// Reached only after every picture was sent and the last upload reported "Ok".
				case 200:
					dialog.setMessage("发表成功");
					dialog.dismiss();
					FragmentFashion.isUpdate = true;
					finish();
					break;
				case 11:
					dialog.dismiss();
					break;
				case 1000:
					// 网络错误
					isSubmit = false;
					dialog.dismiss();
					if (msg.obj != null) {
						// msg.obj holds the raw response. The first seven characters are dropped
						// and the rest is parsed as a number; for example, "FSERROR404" gives 404.
						int code = Integer.parseInt(msg.obj.toString()
								.substring(7));
						ToastUtil.showNetMsg(context, code, "网络错误");
					}
					break;
				default:
					break;
				}
			}
		};
	}

	// =======================================================================================
	private ViewPager viewPager; // 表情pager
	private Handler handler;
	/**
	 * Each emoticon page holds up to 31 icons, laid out in 8 columns.
	 */
	private final int GROUP_SIZE = 31;
	private final int NUM_LINE = 8;
	private LinearLayout layoutCircle;
	private MyPagerAdapter myPagerAdapter;

	private List<ImageView> circles = new ArrayList<ImageView>();
	private boolean isShow = true;
	private Map<Integer, String> map = App.map;
	private Set<Map.Entry<Integer, String>> set;
	private List<Integer> list = new ArrayList<Integer>();

	private ArrayList<GridView> grids = new ArrayList<GridView>();
	private ArticleInfoModel articleInfoModel;

	public void init() {
		// 表情view
		int pagerSize = list.size() / GROUP_SIZE + 1;
		for (int i = 0; i < pagerSize; i++) {
			GridView gv = new GridView(this);
			gv
					.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT,
							AbsListView.LayoutParams.FILL_PARENT));
			gv.setNumColumns(NUM_LINE);
			gv.setGravity(Gravity.CENTER);
			gv.setVerticalSpacing(5);

			List<Integer> obj = new ArrayList<Integer>();
			// Copies the slice [i*31, (i+1)*31), cut off at the end of the list.
			for (int j = i * GROUP_SIZE; j < list.size()
					&& j < ((i + 1) * GROUP_SIZE); j++) {
				obj.add(list.get(j));
			}

			gv.setAdapter(new ExpressionImageAdapter(context, obj, handler));
			grids.add(gv);

			// index view
			ImageView imageView = new ImageView(context);
			imageView.setPadding(3, 0, 3, 3);
			// Only the first dot starts selected, which matches the pager opening on page 0.
			if (i == 0)
				imageView.setBackgroundResource(R.drawable.dot_selected);
			else
				imageView.setBackgroundResource(R.drawable.dot_none);
			circles.add(imageView);
		}

		myPagerAdapter = new MyPagerAdapter(grids);
		viewPager.setAdapter(myPagerAdapter);
		// Keeps the dot row in step with the visible page.
		viewPager.setOnPageChangeListener(new ChangePageListener());

		for (int i = 0; i < circles.size(); i++)
			layoutCircle.addView(circles.get(i), new AbsListView.LayoutParams(10, 10));
	}

	/** 表情框 */
	public void facekey(View v) {
		// Each press toggles the panel between shown and hidden, and always resets the pager to
		// its first page.
		viewPager.setCurrentItem(0);
		if (isShow) {
			findViewById(R.id.articlewrite_faces).setVisibility(View.VISIBLE);
			// 隐藏软键盘
			ViewUtil.hideSoftinput(v, context);
		} else
			findViewById(R.id.articlewrite_faces).setVisibility(View.GONE);
		isShow = !isShow;
	}

	// =======================================================================================

	public void back(View v) {
		finish();
	}

	// ======================================================

	public void save(View v) {
		String content = contentView.getText().toString();

		// Text may be empty only when at least one picture is attached.
		if (num == 0) {
			if (content == null || content.equals("")) {
				ToastUtil.showShortToast(context, "请填写动态内容");
				return;
			}
		}

		// Length is checked before the busy guard, so an overlong text is rejected even while a
		// submit is running.
		if (content.length() > 139) {
			ToastUtil.showShortToast(context, "内容不能超过139个字符");
			return;
		}

		if (isSubmit) {
			ToastUtil.showShortToast(context, "正在发表动态，请稍后再操作");
			return;
		}

		// The flag is set on the main thread before the worker starts, so a second tap sees it at
		// once.
		isSubmit = true;
		dialog.setMessage("正在发表动态 ...");
		dialog.show();
		// A posts with pictures only is sent with a single space as its content.
		if (content == null || content.equals(""))
			content = " ";
		saveData(content);
	}

	/** 异步保存动态内容，有日志记录 */
	public void saveData(final String content) {
		new Thread() {
			public void run() {
				// 提交动态
				Message message = Message.obtain();
				try {
					JSONObject jsob = new JSONObject();

					List<JSONObject> list = new ArrayList<JSONObject>();
					JSONObject accessToken = new JSONObject();
					accessToken.put("Key", "AccessToken");
					accessToken.put("Value", SharedPreferenceUtil.getDate(context,
							"AccessToken"));
					list.add(accessToken);

					jsob.put("ActionCode", "Create");
					jsob.put("ActionParms", new JSONArray(list));
					jsob.put("Content", content);

					String s = jsob.toString();

					String result = HttpUtil.postPrivate(
							"https://www.fashion-portal.example/Service/SyncActivity.ashx",
							s, true);
					System.out
							.println("=================发表时尚圈动态=====================");
					System.out.println(result);
					// A null response, or one starting with "FSERROR", goes to code 1000 with the
					// raw text. Any other response is parsed, and status "Ok" leads to code 0.
					if (result != null && !result.startsWith("FSERROR")) {
						articleInfoModel = JsonUtil
								.JsonToBean(ArticleInfoModel.class, result);

						if (articleInfoModel != null
								&& articleInfoModel.getStatusCode()
										.equals("Ok"))
							message.what = 0;
						else
							message.what = 1;
					} else {
						// 网络错误
						message.what = 1000;
						message.obj = result;
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Any exception, including one from parsing, becomes code 110.
					message.what = 110;
				}
				handler.sendMessage(message);
			}
		}.start();
	}

	// ==================================================

	/** 添加图片 */
	public void addpic(View v) {
		// The popup's buttons are handled by PopListener, which starts the camera or the album
		// picker.
		popWindow = new PhotoPopWindow(this, new PopListener());
		popWindow.showAtLocation((View) findViewById(R.id.articlewrite_main),
				Gravity.CENTER, 0, 0);
	}

	// ==================================================
	private List<Bitmap> objs;
	private boolean isSubmit = false;
	String uuid;

	private final class PopListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			popWindow.dismiss();
			// The limit is checked before anything is launched, so no picker opens once six
			// pictures are held.
			if (base64s.size() >= 6 || objs.size() >= 6) {
				ToastUtil.showShortToast(context, "最多只能上传6张图片");
				return;
			}

			switch (v.getId()) {
			case R.id.home_btn_take_photo:
				// 拍照
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// Request code 1 is the camera and 1000 is the album picker; onActivityResult
				// branches on these same codes.
				startActivityForResult(intent, 1);
				break;
			case R.id.home_btn_pick_photo:
				// 从相册中添加
				Intent intent2 = new Intent(context, PhotoClassActivity.class);
				startActivityForResult(intent2, 1000);
				break;
			default:
				break;
			}
		}

	}

	/** Drawable转Bitmap */
	public Bitmap getBitmap(int id) {
		Resources res = context.getResources();
		Bitmap bitmap = BitmapFactory.decodeResource(res, id);
		return bitmap;
	}

	/** 生成全球唯一标识UUID */
	private String getMyUUID() {
		return UUID.randomUUID().toString();
	}

	/** bitmap转string */
	public String bitmaptoString(Bitmap bitmap) {

		// 将Bitmap转换成字符串
		ByteArrayOutputStream bStream = new ByteArrayOutputStream();
		// For PNG the quality value has no effect, because the encoding is lossless.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, bStream);
		byte[] bytes = bStream.toByteArray();
		// DEFAULT inserts line breaks into the output, which is why callers escape "\n" before the
		// string goes into JSON.
		return Base64.encodeToString(bytes, Base64.DEFAULT);
	}

	/**
	 * Scales both sides by f. A factor of 0 falls back to 0.1 instead of producing an empty
	 * bitmap.
	 */
	private static Bitmap small(Bitmap bitmap, float f) {
		Matrix matrix = new Matrix();
		if (f != 0)
			matrix.postScale(f, f); // 长和宽放大缩小的比例
		else
			matrix.postScale(0.1f, 0.1f); // 长和宽放大缩小的比例
		Bitmap resizeBmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
				bitmap.getHeight(), matrix, true);
		return resizeBmp;
	}

	/** 限制图片尺寸 */
	public Bitmap convertToBitmap(String path, int w, int h) {
		Bitmap bitmap = null;
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			opts.inPreferredConfig = Bitmap.Config.ARGB_8888; // 获取分辨率
			// With inJustDecodeBounds set, this call fills only outWidth and outHeight.
			bitmap = BitmapFactory.decodeFile(path, opts);
			// 压缩图片
			opts.inSampleSize = calculateInSampleSize(opts, w, h);
			// 压缩好比例大小后再进行decode
			opts.inJustDecodeBounds = false;
			bitmap = new WeakReference<Bitmap>(BitmapFactory.decodeFile(path,
					opts)).get();
		} catch (NullPointerException e) {
			e.printStackTrace();
			ToastUtil.showShortToast(context, "文件未找到");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	// =======================缩小图片，防止加载多张大图程序挂掉======================================
	public static int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {
			// 按比例计算 inSampleSize的值
			if (width > height)
				inSampleSize = Math.round((float) height / (float) reqHeight);
			else
				inSampleSize = Math.round((float) width / (float) reqWidth);
		}
		return inSampleSize;
	}

	// ================添加图片GridView===========================================
	private class GridItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// 删除图片
			num--;

			// The label falls back to "0张图片" instead of showing a negative count.
			if (num <= 0)
				textView.setText("0张图片");
			else
				textView.setText(num + "张图片（点击删除）");

			// Removing the same index from both lists keeps the Base64 strings matched to their
			// preview bitmaps.
			base64s.remove(position);
			objs.remove(position);
			adapter.notifyDataSetChanged();
		}
	}

	// ================添加图片===================================================
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode is not checked; a cancelled picker usually returns null data and is ignored.
		if (data != null) {
			try {
				// 限制上传最多6张图片
				if (base64s.size() >= 6 || objs.size() >= 6) {
					ToastUtil.showShortToast(context, "最多只能上传6张图片");
					dialog.dismiss();
					return;
				}
				Bitmap bitmap = null;
				String base64;

				// 选择图片
				if (requestCode == 1) {
					Uri uri = data.getData();
					if (uri == null) {
						// 获取拍照图片
						Bundle bundle = data.getExtras();
						if (bundle == null)
							return;
						bitmap = (Bitmap) bundle.get("data");
					} else {
						// 获取图库图片
						ContentResolver cr = this.getContentResolver();
						try {
							bitmap = MediaStore.Images.Media
									.getBitmap(cr, uri);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}

					base64 = bitmaptoString(bitmap);

					String time = Config.time.format(new Date());
					uuid = "~/Upload/" + time + "/" + getMyUUID() + ".png";
					uuid = uuid.replace("/", "\\/");
					// Every "/" is escaped as "\/" and every newline as "\n", so postImg can put
					// the string directly inside a JSON string literal.
					base64 = base64.replace("/", "\\/");
					base64 = base64.replace("\n", "\\n");

					// The grid is refreshed through the handler so that every view update follows
					// one path.
					if (bitmap != null) {
						objs.add(bitmap);
						num++;

						Message message = Message.obtain();
						message.what = 10;
						handler.sendMessage(message);
					}
					base64s.add(base64);
				} else if (requestCode == 2) {
					Uri uri = data.getData();
					ContentResolver cr = this.getContentResolver();
					try {
						bitmap = MediaStore.Images.Media.getBitmap(cr, uri);
						// 是否需要压缩
						float w = 0.0f;
						if (bitmap.getWidth() > bitmap.getHeight())
							w = bitmap.getHeight();
						else
							w = bitmap.getWidth();
						if (w > 1000) {
							float bi = 300.0f / w;
							bitmap = small(bitmap, bi);
						}

						base64 = bitmaptoString(bitmap);

						String time = Config.time.format(new Date());
						uuid = "~/Upload/" + time + "/" + getMyUUID()
								+ ".png";
						uuid = uuid.replace("/", "\\/");
						base64 = base64.replace("/", "\\/");
						base64 = base64.replace("\n", "\\n");
					} catch (IOException e) {
						e.printStackTrace();
					}
				} else if (requestCode == 1000) {
					// 从相册添加照片
					final PhotoClass model = (PhotoClass) data.getExtras()
							.getSerializable("obj");

					// The dialog stays open until the worker sends message 11.
					dialog.setMessage("加载图片 ...");
					dialog.show();

					// Decodes each selected album photo at a reduced size off the main thread, and
					// stops at six pictures in total.
					new Thread() {
						public void run() {
							for (int i = 0; i < model.getBitList().size(); i++) {
								if (model.getBitList().get(i) != null) {
									if (model.getBitList().get(i)
											.isSelect()) {
										// 限制上传最多6张图片
										if (base64s.size() >= 6
												|| objs.size() >= 6) {
											ToastUtil.showShortToast(context,
													"最多只能上传6张图片");
											break;
										}

										Bitmap bitmap = null;
										// 限制大小，防止内存溢出
										bitmap = convertToBitmap(model
												.getBitList().get(i).getPath(),
												300, 300);

										// Grid count, preview list and Base64 list all grow only
										// for pictures that decoded successfully.
										if (bitmap != null) {
											objs.add(bitmap);
											num++;

											Message message = Message
													.obtain();
											message.what = 10;
											handler.sendMessage(message);
											
											String _base64 = bitmaptoString(bitmap);

											String time = Config.time
													.format(new Date());
											uuid = "~/Upload/" + time
													+ "/" + getMyUUID() + ".png";
											uuid = uuid.replace("/", "\\/");
											_base64 = _base64.replace("/", "\\/");
											_base64 = _base64.replace("\n", "\\n");

											base64s.add(_base64);
										}
									}
								}
							}

							// 发消息，隐藏对话框
							handler.sendEmptyMessage(11);
						}
					}.start();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// The base class is called only when data was delivered.
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	// ----------------------------------------------
	private TextWatcher mTextWatcher = new TextWatcher() {
		// Holds the latest text, so afterTextChanged can measure it.
		private CharSequence temp; // 监听前的文本
		private int editStart; // 光标开始位置
		private int editEnd; // 光标结束位置

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			temp = s;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			editStart = contentView.getSelectionStart();
			editEnd = contentView.getSelectionEnd();

			// Only a warning is shown here; save is what refuses text over 139 characters.
			if (temp.length() > 139) {
				ToastUtil.showShortToast(context, "输入的内容超过139个字符");
			}

		}
	};

	// ----------------------------------------------

	private class ChangePageListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			// Exactly one dot, the one for the selected page, is shown as selected.
			for (int i = 0; i < circles.size(); i++) {
				if (i == position) {
					circles.get(i)
							.setBackgroundResource(R.drawable.dot_selected);
				} else {
					circles.get(i)
							.setBackgroundResource(R.drawable.dot_none);
				}
			}
		}
	}

	/**
	 * Uploads pictures one after another on a worker thread. Each one is tied to the post by the
	 * Content value "CMSArticle_" plus toID.
	 */
	public void postImg(final List<String> base64, final String toID) {
		new Thread() {
			public void run() {
				Message message = Message.obtain();
				try {
					StatusModel statusModel = null;
					for (String string : base64) {
						// The JSON is built by joining strings, which relies on each Base64 string
						// having been escaped beforehand.
						String one = "{\"ActionCode\":\"Create\",\"ActionParms\":[{\"Key\":\"FileData\",\"Value\":\"";
						String two = "\"},{\"Key\":\"FileName\",\"Value\":\"pic";
						String three = "\"}],\"Content\":\"CMSArticle_" + toID
								+ "\"}";
						String json = new StringBuilder().append(one).append(
								string).append(two).append(
								Config.dateYYYYMMDDHHmmss.format(new Date()))
								.append(".png").append(three).toString();
						String result = HttpUtil.postPrivate(
								"http://www.fashion-portal.example/Service/SyncAttach.ashx",
								json, true);
						System.out
								.println("======================上传图片=====================");
						statusModel = JsonUtil.JsonToBean(
								StatusModel.class, result);
					}

					// Only the response to the last upload decides the outcome. An empty list
					// leaves statusModel null, which gives code 1.
					if (statusModel != null
							&& statusModel.getStatusCode().equals("Ok")) {
						message.what = 200;
					} else {
						// 上传失败，避免以 what=0 重复上传
						message.what = 1;
					}

				} catch (Exception e) {
					e.printStackTrace();
					message.what = 110;
				}
				handler.sendMessage(message);
			}
		}.start();
	}
}
