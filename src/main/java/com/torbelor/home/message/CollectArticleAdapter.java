/*
 * Binds a list of article models to grid cells that show a cover image, a title, and follower,
 * comment and like counts. It lets the user collect or uncollect an article, like it, comment on
 * it or open its detail screen. getView sizes each cover from the width and height carried in its
 * URL, loads the image through the shared loader and attaches click listeners for that position.
 * The collect, like and comment actions each run one HTTP post on a new thread, raise the matching
 * count in the model on success and report the outcome to the handler supplied by the owner. The
 * access token is reread on every getView and read later by the listeners and request threads.
 */
package com.torbelor.home.message;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.torbelor.App;
import com.torbelor.home.ArticleInfoActivity;
import com.torbelor.home.FragmentHome;
import com.torbelor.home.R;
import com.torbelor.model.ArticleModel;
import com.torbelor.model.MyArticleModels;
import com.torbelor.model.StatusModel;
import com.torbelor.userserver.LoginActivity;
import com.torbelor.util.HttpUtil;
import com.torbelor.util.JsonUtil;
import com.torbelor.util.SharedPreferenceUtil;
import com.torbelor.util.ToastUtil;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class CollectArticleAdapter extends BaseAdapter {
	/**
	 * Shared with the caller by reference; add() appends to its item list and the request threads
	 * write updated counts into its items.
	 */
	MyArticleModels articlesModel;
	Context context;
	/**
	 * Receives every action result as a Message whose what code and obj are set by collect, digup
	 * and comment; redrawing the counts after a request is left to it.
	 */
	Handler newHandler;
	Drawable drawable;
	/**
	 * Fixed for the adapter's lifetime: true makes every collect click send a Delete action, false
	 * a Create action.
	 */
	private boolean isCollect;

	public CollectArticleAdapter(MyArticleModels articlesModel, Context context, Handler handler, boolean isCollect) {
		super();
		this.articlesModel = articlesModel;
		this.context = context;
		newHandler = handler;
		this.isCollect = isCollect;
		drawable = context.getResources().getDrawable(R.drawable.load_default);
	}

	/**
	 * Appends the items of another page to the current list and redraws; any exception, such as a
	 * null content or item list, is printed and the redraw is skipped.
	 */
	public void add(MyArticleModels articlesModel) {
		try {
			this.articlesModel.getContent().getItems().addAll(articlesModel.getContent().getItems());
			notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * How many items are in the data set represented by this Adapter.
	 * 
	 * @return Count of items.
	 */

	@Override
	public int getCount() {
		return articlesModel != null && articlesModel.getContent() != null && articlesModel.getContent().getItems() != null ? articlesModel.getContent().getItems()
				.size() : 0;
	}

	/**
	 * Returns no item and id 0 for every position, so the adapter's own code reads items from
	 * articlesModel by position.
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Get a View that displays the data at the specified position in the data
	 * set. You can either create a View manually or inflate it from an XML
	 * layout file. When the View is inflated, the parent View (GridView,
	 * ListView...) will apply layout parameters using the layout parameters
	 * provided by this Adapter.
	 * 
	 * @param position
	 *            The position of the item within the adapter's data set of the
	 *            item whose view we want.
	 * @param convertView
	 *            The old view to reuse, if possible. Note: You should check
	 *            that this view is non-null and of an appropriate type before
	 *            using. If it is not possible to convert this view to display
	 *            the correct data, this method can create a new view.
	 * @param parent
	 *            The parent that this view will eventually be attached to
	 * @return A View corresponding to the data at the specified position.
	 */
	Holder holder;
	/**
	 * accessToken is reloaded in each getView and used later by the click listeners and request
	 * threads; contentString holds the last comment text accepted by showDialog, for comment() to
	 * send.
	 */
	String accessToken, contentString;
	/**
	 * Last parsed server reply, overwritten by whichever request thread finished most recently.
	 */
	StatusModel statusModel;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled cells keep their Holder in the view tag, so the views are looked up only when a
		// new cell is inflated.
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(context).inflate(R.layout.home_waterfallitem, null);
			holder.waterfall_image = (ImageView) convertView.findViewById(R.id.waterfall_image);
			holder.waterfall_image_content = (TextView) convertView.findViewById(R.id.waterfall_image_content);
			holder.shoucang = (ImageView) convertView.findViewById(R.id.shoucang);
			holder.fav_text = (TextView) convertView.findViewById(R.id.fav_text);
			holder.pinglun = (ImageView) convertView.findViewById(R.id.pinglun);
			holder.com_text = (TextView) convertView.findViewById(R.id.com_text);
			holder.dingzan = (ImageView) convertView.findViewById(R.id.dingzan);
			holder.zan_text = (TextView) convertView.findViewById(R.id.zan_text);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		ArticleModel articleModel = articlesModel.getContent().getItems().get(position);

		holder.waterfall_image_content.setText(articleModel.getTitle());
		holder.fav_text.setText(articleModel.getFollowers());
		holder.com_text.setText(articleModel.getComments());
		holder.zan_text.setText(articleModel.getTops());

		// Read here rather than once, so a login made after the adapter was built is seen on the
		// next bind.
		accessToken = SharedPreferenceUtil.getDate(context, "AccessToken");
		String pathbak = "http://www.portal.example" + articleModel.getCoverUrl();
		// A cover path with no query string gets the default size appended, so its image ends up
		// 640/400 of the item width in height.
		if (pathbak.lastIndexOf("?") == -1) {
			pathbak += "?Width=400&Height=640";
		}
		// the cover URL carries the original image size as Width/Height query parameters
		String arr[] = pathbak.substring(pathbak.lastIndexOf("Width=") + 6).split("&Height=");
		// For "/a.jpg?Width=200&Height=100" the text after "Width=" is "200&Height=100", which
		// splits into ["200","100"]. If the query has no "Width=", lastIndexOf gives -1, the
		// substring starts at index 5 and parsing falls to the defaults. A missing Height leaves
		// one element and also lands in the defaults.
		int w, h;
		try {
			w = Integer.parseInt(arr[0]);
			h = Integer.parseInt(arr[1]);
		} catch (Exception e) { // 尺寸参数不全时使用默认尺寸
			w = 400;
			h = 640;
		}
		ViewGroup.LayoutParams vlp = holder.waterfall_image.getLayoutParams();
		// Keeps the cover's aspect ratio at the column width: itemWidth 300 with
		// Width=200&Height=100 gives 300*100/200 = 150 pixels, and integer division truncates.
		vlp.height = FragmentHome.itemWidth * h / w;
		holder.waterfall_image.setLayoutParams(vlp);
		String path = pathbak;
		// The size query is dropped before loading, so the loader fetches the bare image path; a
		// "?" is always present because one was appended above when absent.
		String urlstr = path.substring(0, path.lastIndexOf("?"));
		App.imageLoader.displayImage(urlstr, holder.waterfall_image, App.options, new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				// Only a completed load is faded in; failures and cancellations leave the view as
				// the loader options set it.
				App.fadeInDisplay((ImageView) view, loadedImage);
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
			}
		});
		// Listeners are recreated on every bind, so a recycled cell always acts on its current
		// position; the image and the comment icon both open the detail screen.
		holder.waterfall_image.setOnClickListener(new OpenArticleInfoListener(position));
		holder.shoucang.setOnClickListener(new CollectClickListener(position, holder.fav_text));
		holder.pinglun.setOnClickListener(new OpenArticleInfoListener(position));
		holder.dingzan.setOnClickListener(new DigupClickListener(position, holder.zan_text));
		return convertView;
	}

	private class Holder {
		public ImageView waterfall_image;
		public ImageView pinglun, dingzan, shoucang;
		public TextView com_text, fav_text, zan_text, waterfall_image_content;
	}

	/**
	 * Builds a comment box limited to 139 characters. On confirm with non-empty text, it stores
	 * the text in contentString and starts comment() for that position.
	 */
	public void showDialog(final int newpositin, final TextView textView) {
		final EditText et = new EditText(context);
		et.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				// Shows the remaining count while the length is 130 to 138, for example 4 left at
				// 135 characters; at exactly 139 no toast appears.
				if (s.length() > 129 && s.length() < 139) {
					ToastUtil.showShortToast(context, "还能输入" + (139 - s.length() + "") + "个字");
				}

				if (s.length() > 139) {
					ToastUtil.showShortToast(context, "评论内容不能超过139个字");
					// Past 139 characters the last character is removed and the cursor moves to
					// the end; setText runs this watcher again with the shorter text.
					et.setText(et.getText().toString().substring(0, et.getText().toString().length() - 1));
					et.setSelection(et.getText().toString().length());
				} else {
					et.setEnabled(true);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		new AlertDialog.Builder(context).setTitle("评论").setIcon(android.R.drawable.ic_dialog_info).setView(et)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String input = et.getText().toString();
						// Only the empty string is rejected; whitespace-only text is still sent.
						if (input.equals("")) {
							ToastUtil.showShortToast(context, "评论内容不能为空");
						} else {
							contentString = input;
							comment(newpositin, textView);
						}
					}
				}).setNegativeButton("取消", null).show();

	}

	/**
	 * Opens the detail activity for the captured position, passing the article id, its four count
	 * strings and the token as extras.
	 */
	private class OpenArticleInfoListener implements View.OnClickListener {
		private int position;

		public OpenArticleInfoListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View view) {
			Intent intent = new Intent();
			intent.setClass(context, ArticleInfoActivity.class);
			intent.putExtra("aticID", articlesModel.getContent().getItems().get(position).getID());
			intent.putExtra("followingTxt", articlesModel.getContent().getItems().get(position).getFollowers());
			intent.putExtra("topsTxt", articlesModel.getContent().getItems().get(position).getTops());
			intent.putExtra("commentTxt", articlesModel.getContent().getItems().get(position).getComments());
			intent.putExtra("bottomTxt", articlesModel.getContent().getItems().get(position).getBottoms());
			// Passes the token as cached at the last bind, which is null or empty when no login
			// was stored.
			intent.putExtra("accessToken", accessToken);
			context.startActivity(intent);
		}
	}

	private class CollectClickListener implements View.OnClickListener {
		private int position;
		private TextView textView;

		public CollectClickListener(int position, TextView textView) {
			this.position = position;
			this.textView = textView;
		}

		@Override
		public void onClick(View view) {
			// Without a token, shows a login prompt that cannot be cancelled, then after 2000 ms
			// dismisses it and starts the login screen from the Timer's thread. With a token, the
			// request runs at once.
			if (accessToken == null || accessToken.equals("")) {
				final AlertDialog dialog = new AlertDialog.Builder(context).setMessage("请您先登录").show();
				dialog.setCancelable(false);
				Timer timer = new Timer();
				timer.schedule(new TimerTask() {
					public void run() {
						dialog.dismiss();
						Intent intent = new Intent(context, LoginActivity.class);
						context.startActivity(intent);
					}

				}, 2000);
			} else {
				collect(position, isCollect, textView);
			}
		}
	}

	/**
	 * Same login gate as the collect listener, but a logged-in click opens the comment dialog for
	 * the captured position.
	 */
	private class CommentClickListener implements View.OnClickListener {
		private int position;
		private TextView textView;

		public CommentClickListener(int position, TextView textView) {
			this.position = position;
			this.textView = textView;
		}

		@Override
		public void onClick(View view) {
			if (accessToken == null || accessToken.equals("")) {
				final AlertDialog dialog = new AlertDialog.Builder(context).setMessage("请您先登录").show();
				dialog.setCancelable(false);
				Timer timer = new Timer();
				timer.schedule(new TimerTask() {
					public void run() {
						dialog.dismiss();
						Intent intent = new Intent(context, LoginActivity.class);
						context.startActivity(intent);
					}

				}, 2000);
			} else {
				showDialog(position, textView);
			}
		}
	}

	/**
	 * Same login gate again; a logged-in click sends a like for the captured position.
	 */
	private class DigupClickListener implements View.OnClickListener {
		private int position;
		private TextView textView;

		public DigupClickListener(int position, TextView textView) {
			this.position = position;
			this.textView = textView;
		}

		@Override
		public void onClick(View view) {
			if (accessToken == null || accessToken.equals("")) {
				final AlertDialog dialog = new AlertDialog.Builder(context).setMessage("请您先登录").show();
				dialog.setCancelable(false);
				Timer timer = new Timer();
				timer.schedule(new TimerTask() {
					public void run() {
						dialog.dismiss();
						Intent intent = new Intent(context, LoginActivity.class);
						context.startActivity(intent);
					}

				}, 2000);
			} else {
				digup(position, textView);
			}
		}
	}

	/**
	 * Posts a favorite Create or Delete for the article at newposition on a new thread, then sends
	 * exactly one Message to newHandler whatever the outcome.
	 */
	public void collect(final int newposition, final boolean isCollect, final TextView textView) {
		new Thread() {
			public void run() {
				Message message = new Message();
				try {
					JSONObject jsonObject = new JSONObject();
					List<JSONObject> jsons = new ArrayList<JSONObject>();

					JSONObject json1 = new JSONObject();
					// ActionParms is a list of Key/Value objects; here it carries only the access
					// token.
					json1.put("Key", "AccessToken");
					json1.put("Value", accessToken);
					jsons.add(json1);

					if (isCollect) {
						jsonObject.put("ActionCode", "Delete");
					} else {
						jsonObject.put("ActionCode", "Create");
					}
					jsonObject.put("ActionParms", jsons);
					jsonObject.put("Content", "CMSArticle_" + articlesModel.getContent().getItems().get(newposition).getID());
					// The plain List under ActionParms is written by JSONObject as a quoted
					// string. Stripping backslashes and the quotes around the brackets makes it
					// appear as a bare JSON array in the posted text.
					String jsonTxt = jsonObject.toString().replace("\\", "").replace("\"[", "[").replace("]\"", "]");
					String result = HttpUtil.postPrivate("https://www.portal.example/Service/SyncFavorite.ashx", jsonTxt, true);
					System.out.println("===========收藏|取消收藏文章返回信息==================");
					statusModel = JsonUtil.JsonToBean(StatusModel.class, result);
					// Success is a non-null reply whose status code is exactly "Ok". Any other
					// reply goes to the failure branch, and a parse that throws also ends as code
					// 111.
					if (statusModel != null && statusModel.getStatusCode().equals("Ok")) {
						if (!isCollect) {
							// Only a successful Create raises the count, parsed from the displayed
							// text, so "7" becomes "8"; non-numeric text throws and reports 111. A
							// Delete reports 1199 with no count change and no obj.
							articlesModel.getContent().getItems().get(newposition).setFollowers((Integer.parseInt(textView.getText().toString()) + 1) + "");
							message.what = 11;
							message.obj = textView;
						} else {
							message.what = 1199;
						}
					} else {
						message.what = 111;
						message.obj = statusModel;
					}
				} catch (Exception ex) {
					ex.printStackTrace();
					// An exception reports the failure code with a null obj, unlike a non-Ok
					// reply, which passes statusModel.
					message.what = 111;
				}
				newHandler.sendMessage(message);

			};
		}.start();
	}

	/**
	 * Posts a like for the article at newposition on a new thread and reports 12 with the TextView
	 * on success, 121 otherwise.
	 */
	public void digup(final int newposition, final TextView textView) {
		new Thread() {
			public void run() {
				Message message = new Message();
				try {
					JSONObject jsonObject = new JSONObject();
					List<JSONObject> jsons = new ArrayList<JSONObject>();

					JSONObject json1 = new JSONObject();
					json1.put("Key", "AccessToken");
					json1.put("Value", accessToken);
					jsons.add(json1);
					jsonObject.put("ActionCode", "Create");
					jsonObject.put("ActionParms", jsons);
					// a referenced article is liked through its original ID
					if (articlesModel.getContent().getItems().get(newposition).getRefferID() != null
							&& !articlesModel.getContent().getItems().get(newposition).getRefferID().equals("")
							&& !articlesModel.getContent().getItems().get(newposition).getRefferID().equals("null")) {
						// Reached only when RefferID is non-null, non-empty and not the literal
						// text "null"; otherwise the article's own ID is used.
						jsonObject.put("Content", "CMSArticle_" + articlesModel.getContent().getItems().get(newposition).getRefferID());
					} else {
						jsonObject.put("Content", "CMSArticle_" + articlesModel.getContent().getItems().get(newposition).getID());
					}
					String jsonTxt = jsonObject.toString().replace("\\", "").replace("\"[", "[").replace("]\"", "]");
					String result = HttpUtil.postPrivate("https://www.portal.example/Service/SyncDigup.ashx", jsonTxt, true);
					System.out.println("===========赞文章返回信息==================");
					statusModel = JsonUtil.JsonToBean(StatusModel.class, result);
					if (statusModel != null && statusModel.getStatusCode().equals("Ok")) {
						// Raises the like count from the shown text in the same way as the
						// follower count; the model is updated before the handler redraws.
						articlesModel.getContent().getItems().get(newposition).setTops((Integer.parseInt(textView.getText().toString()) + 1) + "");
						message.what = 12;
						message.obj = textView;
					} else {
						message.what = 121;
						message.obj = statusModel;
					}
				} catch (Exception ex) {
					ex.printStackTrace();
					message.what = 121;
				}
				newHandler.sendMessage(message);

			};
		}.start();
	}

	/**
	 * Posts the text in contentString as both Title and Content, with TypeID "1", against the
	 * article at newposition. showDialog must set contentString first.
	 */
	public void comment(final int newposition, final TextView textView) {
		new Thread() {
			public void run() {
				Message message = new Message();
				try {
					JSONObject jsonObject = new JSONObject();
					List<JSONObject> jsons = new ArrayList<JSONObject>();

					JSONObject json1 = new JSONObject();
					json1.put("Key", "Title");
					json1.put("Value", contentString);
					jsons.add(json1);

					JSONObject json2 = new JSONObject();
					json2.put("Key", "Content");
					json2.put("Value", contentString);
					jsons.add(json2);

					JSONObject json3 = new JSONObject();
					json3.put("Key", "AccessToken");
					json3.put("Value", accessToken);
					jsons.add(json3);

					JSONObject json4 = new JSONObject();
					json4.put("Key", "TypeID");
					json4.put("Value", "1");
					jsons.add(json4);

					jsonObject.put("ActionCode", "Create");
					// Wrapping the list in a JSONArray makes it serialize as a real array, so this
					// request needs no string replacements.
					jsonObject.put("ActionParms", new JSONArray(jsons));
					jsonObject.put("Content", "CMSArticle_" + articlesModel.getContent().getItems().get(newposition).getID());
					String jsonTxt = jsonObject.toString();
					String result = HttpUtil.postPrivate("https://www.portal.example/Service/SyncTopics.ashx", jsonTxt, true);
					System.out.println("===========评论文章返回信息==================");
					statusModel = JsonUtil.JsonToBean(StatusModel.class, result);
					if (statusModel != null && statusModel.getStatusCode().equals("Ok")) {
						// On success the comment count is raised by one in the model and 13 is
						// sent with the TextView; failures send 131.
						articlesModel.getContent().getItems().get(newposition).setComments((Integer.parseInt(textView.getText().toString()) + 1) + "");
						message.what = 13;
						message.obj = textView;
					} else {
						message.what = 131;
						message.obj = statusModel;
					}
				} catch (Exception ex) {
					ex.printStackTrace();
					message.what = 131;
				}

				newHandler.sendMessage(message);

			};
		}.start();
	}
}
