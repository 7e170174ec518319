/*
 * Backs a list of article cards from a MyArticleModels collection, reusing row views and sizing
 * each cover image from the Width and Height in its cover path. The cover and comment icons open
 * the article detail screen. The collect and like icons first check the stored access token:
 * without one they send the user to login after a two-second notice, and with one they start a
 * background thread that posts JSON to a server service. On success each worker increments the
 * count in the model. Every worker reports to the Handler given at construction as message code
 * 11/111, 12/121 or 13/131, with the TextView or StatusModel as obj. accessToken is refreshed in
 * every getView call and read later by the listeners and workers.
 */
package com.torbelor.home.message;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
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
public class ZanArticleAdapter extends BaseAdapter
{

	Context context;// 上下文
	MyArticleModels articlesModel;// 文章列表集合
	/**
	 * Reread from shared preferences in each getView call; null or empty makes the click listeners
	 * treat the user as logged out.
	 */
	String accessToken;// 用户登陆后的loginkey
	/**
	 * Points at the holder of the row most recently bound by getView and is reassigned on every
	 * call.
	 */
	ZanHolder holder;// ViewHolder

	/**
	 * Placeholder shown in the cover until the image loader completes.
	 */
	Drawable drawable;
	/**
	 * handler 主要完成其他任何线程跟UI线程通信（发送消息到队列中去）
	 */
	Handler newHandler;
	/**
	 * Written by whichever worker thread finished last; each request overwrites it.
	 */
	StatusModel statusModel;
	/**
	 * Set by the dialog's confirm button just before comment starts, so comment posts the most
	 * recently confirmed text.
	 */
	String contentString;// 输入评论内容

	/**
	 * Every request result is delivered to newHandler as a Message, so it must handle codes 11,
	 * 12, 13 and their failure codes 111, 121, 131.
	 */
	public ZanArticleAdapter (MyArticleModels models, Context context, Handler newHandler)
	{
		this.articlesModel = models;
		this.context = context;
		this.newHandler = newHandler;
		drawable = context.getResources().getDrawable(R.drawable.load_default);// 默认图片
	}

	/**
	 * 添加集合
	 * 
	 * @param articlesModel
	 */
	public void add(MyArticleModels articlesModel)
	{
		try
		{
			// Appends the new page's items and redraws; if either model, its content or its item
			// list is null, the exception is printed and the list stays as it was.
			this.articlesModel.getContent().getItems().addAll(articlesModel.getContent().getItems());
		    notifyDataSetChanged();
		} catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	@Override
	public int getCount() 
	{
		// Zero when the model, its content or its item list is null, so an empty or failed load
		// draws no rows.
		return articlesModel == null || articlesModel.getContent() == null || articlesModel.getContent().getItems() == null ? 0 : articlesModel.getContent().getItems().size();
	}

	@Override
	public Object getItem(int position)
	{
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{

		// A new row caches its views in a ZanHolder stored as the view's tag, so recycled rows
		// skip findViewById.
		if (convertView == null)
		{
			holder = new ZanHolder();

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

		} else
		{
			holder = (ZanHolder) convertView.getTag();
		}

		// Position indexes the item list directly and must be below getCount.
		final ArticleModel articleModel = articlesModel.getContent().getItems().get(position);
		// 测试
		System.out.println("----------------------------------------------");
		System.out.println("----postion------" + position);
		System.out.println("------------" + articleModel.getTitle() + "-------------" + articleModel.getID());

		// 设置文章内容
		holder.waterfall_image_content.setText(articleModel.getTitle());
		// 设置关注、评论、赞数目
		holder.fav_text.setText(articleModel.getFollowers());
		holder.com_text.setText(articleModel.getComments());
		holder.zan_text.setText(articleModel.getTops());

		// 取出本地存储的Key
		accessToken = SharedPreferenceUtil.getDate(context, "AccessToken");

		// 图片地址
		String pathbak = "http://www.fashion-portal.example" + articleModel.getCoverUrl();
		// A cover path without a query gets a default 500x650 size, so the parsing below always
		// finds Width and Height.
		if (pathbak.lastIndexOf("?") == -1)
		{
			pathbak += "?Width=500&Height=650";
		}
		String path = pathbak;
		// The loader gets the path before '?'; the query only sets the view height, e.g. a path
		// ending '?Width=500&Height=650' splits into as = {"500", "650"}.
		String urlstr = path.substring(0, path.lastIndexOf("?"));
		// 宽高
		String[] as = path.substring(path.lastIndexOf("Width=") + 6).split("&Height=");

		// parseInt throws if either value is not a plain integer, for example when another
		// parameter follows Height.
		int w, h;
		w = Integer.parseInt(as[0]);
		h = Integer.parseInt(as[1]);// 获取图片宽高
		// 按照高度，改变imageView尺寸
		ViewGroup.LayoutParams lp = holder.waterfall_image.getLayoutParams();
		// Keeps the cover's aspect ratio at the shared column width: with itemWidth 300 and a
		// 500x650 cover, the height is 300*650/500 = 390, truncated by integer division.
		lp.height = FragmentHome.itemWidth * h / w;
		holder.waterfall_image.setLayoutParams(lp);

		// 加载图片
		holder.waterfall_image.setImageDrawable(drawable);
		// Only the completion callback acts, fading the bitmap in through App.fadeInDisplay;
		// start, failure and cancel leave the placeholder in place.
		App.imageLoader.displayImage(urlstr, holder.waterfall_image, App.options, new ImageLoadingListener()
		{
			@Override
			public void onLoadingStarted(String imageUri, View view)
			{

			}
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason)
			{

			}
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
			{
				App.fadeInDisplay((ImageView) view, loadedImage);
			}
			@Override
			public void onLoadingCancelled(String imageUri, View view)
			{

			}

		});

		// 图片监听
		holder.waterfall_image.setOnClickListener(new OpenArticleInfoListener(position));
		// 评论图片同样进入文章详细页面
		holder.shoucang.setOnClickListener(new CollectClickListener(position, holder.fav_text));
		// 评论监听
		holder.pinglun.setOnClickListener(new OpenArticleInfoListener(position));
		// 赞监听
		holder.dingzan.setOnClickListener(new DigupClickListener(position, holder.zan_text));

		return convertView;
	}

	/**
	 * 图片监听
	 * 
	 */
	private class OpenArticleInfoListener implements View.OnClickListener
	{

		/**
		 * Captured at bind time; the item is looked up again at click time, so the list must still
		 * hold this position when the user taps.
		 */
		private int position;

		public OpenArticleInfoListener (int position)
		{
			this.position = position;
		}

		@Override
		public void onClick(View view)
		{
			// 点击进入文章详细页面。
			System.out.println("waterfall_image click");

			System.out.println("articleModel.getID()" + articlesModel.getContent().getItems().get(position).getID());

			Intent intent = new Intent();
			intent.setClass(context, ArticleInfoActivity.class);

			// Counts are read from the model at click time, so increments already made by collect,
			// digup or comment carry over to the detail screen.
			intent.putExtra("aticID", articlesModel.getContent().getItems().get(position).getID());
			intent.putExtra("followingTxt", articlesModel.getContent().getItems().get(position).getFollowers());
			intent.putExtra("topsTxt", articlesModel.getContent().getItems().get(position).getTops());
			intent.putExtra("commentTxt", articlesModel.getContent().getItems().get(position).getComments());
			intent.putExtra("bottomTxt", articlesModel.getContent().getItems().get(position).getBottoms());
			intent.putExtra("accessToken", accessToken);

			context.startActivity(intent);
		}
	}

	/**
	 * 收藏监听事件
	 * 
	 */
	private class CollectClickListener implements View.OnClickListener
	{

		private int position;
		private TextView textView;

		/**
		 * fav_text is the counter that collect parses and increments.
		 */
		public CollectClickListener (int position, TextView fav_text)
		{
			this.position = position;
			this.textView = fav_text;
		}

		@Override
		public void onClick(View view)
		{
			// 如果没登陆收藏就弹出警告框
			if (accessToken == null || accessToken.equals(""))
			{

				// When logged out, a non-cancelable notice shows for 2000 ms, then the Timer's
				// thread dismisses it and opens the login screen.
				final Dialog dialog = new AlertDialog.Builder(context).setMessage("请您先登录").show();
				// 让此dialog无法被取消
				dialog.setCancelable(false);
				Timer timer = new Timer();
				timer.schedule(new TimerTask()
				{
					@Override
					public void run()
					{
						dialog.dismiss();
						// 将Intent切换到登录界面。
						Intent intent = new Intent(context, LoginActivity.class);
						context.startActivity(intent);
					}
				}, 2000);
			} else
			{
				// When logged in, the request runs on its own thread and the result goes to
				// newHandler.
				collect(position, textView);
			}

		}
	}

	/**
	 * 赞点击事件
	 * 
	 */
	private class DigupClickListener implements View.OnClickListener
	{

		private int position;
		private TextView textView;

		/**
		 * top_text is the like counter that digup parses and increments.
		 */
		public DigupClickListener (int position, TextView top_text)
		{
			this.position = position;
			this.textView = top_text;
		}

		@Override
		public void onClick(View view)
		{

			System.out.println("dingzan click");
			// 如果没登陆就弹出警告框
			if (accessToken == null || accessToken.equals(""))
			{

				// Same login gate as collecting: a fixed notice, then the login screen.
				final Dialog dialog = new AlertDialog.Builder(context).setMessage("请您先登录").show();
				// 让此dialog无法被取消
				dialog.setCancelable(false);
				Timer timer = new Timer();
				timer.schedule(new TimerTask()
				{
					@Override
					public void run()
					{
						dialog.dismiss();

						// 将Intent切换到登录界面。
						Intent intent = new Intent(context, LoginActivity.class);

						context.startActivity(intent);
					}
				}, 2000);

			} else
			{
				// Starts the like request with the counter it will increment.
				digup(position, textView);
			}

		}
	}

	/**
	 * 点击评论监听
	 * 
	 */
	private class CommentClickListener implements View.OnClickListener
	{
		private int position;
		private TextView textView;

		/**
		 * com_text is the comment counter that comment parses and increments.
		 */
		public CommentClickListener (int position, TextView com_text)
		{
			this.position = position;
			this.textView = com_text;
		}

		@Override
		public void onClick(View view)
		{
			// 如果没登陆就弹出警告框，否则弹出评论输入框
			if (accessToken == null || accessToken.equals(""))
			{

				final Dialog dialog = new AlertDialog.Builder(context).setMessage("请您先登录").show();
				// 让此dialog无法被取消
				dialog.setCancelable(false);
				Timer timer = new Timer();
				timer.schedule(new TimerTask()
				{

					@Override
					public void run()
					{

						dialog.dismiss();
						// 将Intent切换到登录界面。
						Intent intent = new Intent(context, LoginActivity.class);
						context.startActivity(intent);
					}

				}, 2000);
			} else
			{
				// Logged-in users get the input dialog; the request starts only from its confirm
				// button.
				showDialog(position, textView);
			}

		}
	}

	/**
	 * 评论输入Dialog
	 * 
	 * @param newposition
	 * @param textView
	 */
	public void showDialog(final int newposition, final TextView textView)
	{

		// 评论内容输入框
		final EditText et = new EditText(context);

		// 监听EditText属性改变
		et.addTextChangedListener(new TextWatcher()
		{

			@Override
			public void afterTextChanged(Editable s) 
			{

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{

				// From 130 to 138 characters a toast shows how many remain, e.g. 135 characters
				// gives 4 left.
				if (s.length() > 129 && s.length() < 139)
				{
					ToastUtil.showShortToast(context, "还能输入" + (139 - s.length()) + "个字");
				}

				if (s.length() > 139)
				{
					ToastUtil.showShortToast(context, "评论内容不能超过139个字");
					// Over 139 characters the last character is dropped and the cursor moves to
					// the end; setText fires this watcher again, so a long paste is trimmed one
					// character per pass until 139 remain.
					et.setText(et.getText().toString().substring(0, et.getText().toString().length() - 1));
					et.setSelection(et.getText().toString().length());
				} else
				{

					et.setEnabled(true);
				}

			}
		});

		// The dialog closes on either button; empty text only shows a toast and sends nothing.
		new AlertDialog.Builder(context).setTitle("评论").setIcon(android.R.drawable.ic_dialog_info).setView(et).setPositiveButton("确定", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				String input = et.getText().toString();

				if (input.equals(""))
				{
					ToastUtil.showShortToast(context, "评论内容不能为空");
				} else
				{
					// Stored in the field because comment reads it from its worker thread.
					contentString = input;
					comment(newposition, textView);
				}
			}
		}).setNegativeButton("取消", null).show();
	}

	/**
	 * 收藏文章
	 * 
	 * @param newposition
	 * @param textView
	 */
	public void collect(final int newposition, final TextView textView)
	{
		// The network call runs off the UI thread; a message always reaches newHandler, and after
		// an exception obj is left null.
		new Thread()
		{
			@Override
			public void run()
			{
				Message msgMessage = new Message();

				try
				{

					JSONObject jsonObject = new JSONObject();
					List<JSONObject> list = new ArrayList<JSONObject>();
					JSONObject jsonObject2 = new JSONObject();

					// ActionParms is a list of Key/Value pairs, here holding only the token.
					jsonObject2.put("Key", "AccessToken");
					jsonObject2.put("Value", accessToken);
					list.add(jsonObject2);

					jsonObject.put("ActionCode", "Create");
					jsonObject.put("ActionParms", list);
					// The target is named as "CMSArticle_" followed by the article ID.
					jsonObject.put("Content", "CMSArticle_" + articlesModel.getContent().getItems().get(newposition).getID());

					// The list is put as a plain List, so the text is patched: all backslashes are
					// removed and the quotes around "[...]" are dropped so ActionParms goes out as
					// a bare JSON array.
					String jsonString = jsonObject.toString().replace("\\", "").replace("\"[", "[").replace("]\"", "]");
					// 调用接口
					String addr = "https://www.fashion-portal.example/Service/SyncFavorite.ashx";
					String response = HttpUtil.postPrivate(addr, jsonString, true);
					System.out.println("===========收藏文章返回信息==================");

					// 对返回的Json进行解析
					statusModel = JsonUtil.JsonToBean(StatusModel.class, response);
					// A null parse or any status other than "Ok" is reported as 111 with the
					// StatusModel.
					if (statusModel == null || !statusModel.getStatusCode().equals("Ok"))
					{
						msgMessage.what = 111;
						msgMessage.obj = statusModel;
					} else
					{
						// 收藏数加1
						articlesModel.getContent().getItems().get(newposition).setFollowers(Integer.parseInt(textView.getText().toString()) + 1 + "");
						// On success the model's follower count becomes the shown count plus one,
						// e.g. "7" gives "8"; non-numeric text throws and is reported as 111.
						msgMessage.what = 11;
						msgMessage.obj = textView;
					}

				} catch (Exception e)
				{
					e.printStackTrace();
					msgMessage.what = 111;
				}

				newHandler.sendMessage(msgMessage);

			}
		}.start();

	}

	/**
	 * 赞文章
	 * 
	 * @param newposition
	 * @param textView
	 */
	public void digup(final int newposition, final TextView textView)
	{

		new Thread()
		{
			@Override
			public void run()
			{

				Message msgMessage = new Message();
				try
				{

					JSONObject jsonObject = new JSONObject();
					List<JSONObject> list = new ArrayList<JSONObject>();
					JSONObject jsonObject2 = new JSONObject();

					jsonObject2.put("Key", "AccessToken");
					jsonObject2.put("Value", accessToken);
					list.add(jsonObject2);

					jsonObject.put("ActionCode", "Create");
					jsonObject.put("ActionParms", list);
					// The like targets RefferID when it is neither empty nor the text "null", and
					// otherwise the article's own ID.
					if (articlesModel.getContent().getItems().get(newposition) == null || (articlesModel.getContent().getItems().get(newposition).getRefferID().equals(""))|| (articlesModel.getContent(). getItems().get(newposition).getRefferID().equals("null")))
					{
						jsonObject.put("Content", "CMSArticle_" + articlesModel.getContent().getItems().get(newposition).getID());
					} else if (!(articlesModel.getContent().getItems().get(newposition).getRefferID().equals("")))
					{
						jsonObject.put("Content", "CMSArticle_" + articlesModel.getContent().getItems().get(newposition).getRefferID());
					}

					// Same text patching as collect, so the list is sent as a bare array.
					String jsonString = jsonObject.toString().replace("\\", "").replace("\"[", "[").replace("]\"", "]");
					// 调用接口
					String addr = "https://www.fashion-portal.example/Service/SyncDigup.ashx";
					String response = HttpUtil.postPrivate(addr, jsonString, true);

					System.out.println("===========赞文章返回信息==================");

					// 对返回的Json进行解析
					statusModel = JsonUtil.JsonToBean(StatusModel.class, response);
					// Failure is reported as 121; success increments the like count in the model
					// and reports 12 with the TextView.
					if (statusModel == null || !statusModel.getStatusCode().equals("Ok"))
					{
						msgMessage.what = 121;
						msgMessage.obj = statusModel;
					} else
					{
						// 赞数加1
						articlesModel.getContent().getItems().get(newposition).setTops(Integer.parseInt(textView.getText().toString()) + 1 + "");
						msgMessage.what = 12;
						msgMessage.obj = textView;
					}

				} catch (Exception e)
				{
					e.printStackTrace();
					msgMessage.what = 121;
				}

				newHandler.sendMessage(msgMessage);
			}
		}.start();

	}

	/**
	 * 评论文章
	 * 
	 * @param newposition
	 * @param textView
	 */
	public void comment(final int newposition,final TextView textView)
	{

		new Thread()
		{
			@Override
			public void run()
			{

				Message msgMessage = new Message();
				try
				{

					JSONObject jsonObject = new JSONObject();
					List<JSONObject> list = new ArrayList<JSONObject>();

					JSONObject jsonObject2 = new JSONObject();
					// The same text is sent as both Title and Content.
					jsonObject2.put("Key", "Title");
					jsonObject2.put("Value", contentString);
					list.add(jsonObject2);

					JSONObject jsonObject1 = new JSONObject();
					jsonObject1.put("Key", "Content");
					jsonObject1.put("Value", contentString);
					list.add(jsonObject1);

					JSONObject jsonObject3 = new JSONObject();
					jsonObject3.put("Key", "AccessToken");
					jsonObject3.put("Value", accessToken);
					list.add(jsonObject3);

					JSONObject jsonObject4 = new JSONObject();
					jsonObject4.put("Key", "TypeID");
					jsonObject4.put("Value", "1");
					list.add(jsonObject4);

					jsonObject.put("ActionCode", "Create");
					// Wrapped in a JSONArray, so it serializes as an array directly and no text
					// patching follows.
					jsonObject.put("ActionParms", new JSONArray(list));
					jsonObject.put("Content", "CMSArticle_" + articlesModel.getContent().getItems().get(newposition).getID());

					String jsonString = jsonObject.toString();
					// 调用接口
					String addr = "https://www.fashion-portal.example/Service/SyncTopics.ashx";
					String response = HttpUtil.postPrivate(addr, jsonString, true);

					System.out.println("===========评论文章返回信息==================");

					// 对返回的Json进行解析
					statusModel = JsonUtil.JsonToBean(StatusModel.class, response);
					// Failure is reported as 131; success increments the comment count in the
					// model and reports 13 with the TextView.
					if (statusModel == null || !statusModel.getStatusCode().equals("Ok"))
					{
						msgMessage.what = 131;
						msgMessage.obj = statusModel;
					} else
					{
						// 评论数加1
						articlesModel.getContent().getItems().get(newposition).setComments(Integer.parseInt(textView.getText().toString()) + 1 + "");
						msgMessage.what = 13;
						msgMessage.obj = textView;
					}

				} catch (Exception e)
				{
					e.printStackTrace();
					msgMessage.what = 131;
				}

				newHandler.sendMessage(msgMessage);

			}
		}.start();

	}

}
