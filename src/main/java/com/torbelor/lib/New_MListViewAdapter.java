/*
 * Backs a waterfall list of articles. getView binds each item of the shared ArticlesModel to a
 * recycled row, sizes its cover from the Width and Height in the cover address, and attaches click
 * listeners. The cover, the row and the comment icon open ArticleInfoActivity for that position.
 * The favourite and like icons first check the stored access token, then either send the user to
 * LoginActivity or call collect or digup. collect, digup and comment each post a JSON request on a
 * new thread, add one to the item's counter string on success, and report back through the Handler
 * given to the constructor with a numeric what code.
 */
package com.torbelor.lib;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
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
import com.torbelor.model.ArticlesModel;
import com.torbelor.model.StatusModel;
import com.torbelor.userserver.LoginActivity;
import com.torbelor.util.HttpUtil;
import com.torbelor.util.JsonUtil;
import com.torbelor.util.SharedPreferenceUtil;
import com.torbelor.util.ToastUtil;
import com.lidroid.xutils.BitmapUtils;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class New_MListViewAdapter extends BaseAdapter {
	/**
	 * Every listener and worker thread indexes this model's item list by the position it captured.
	 */
	ArticlesModel articlesModel;
	Context context;
	/**
	 * Receives the single result Message from collect, digup and comment; sendMessage is called
	 * from their worker threads.
	 */
	Handler newHandler;
	/**
	 * Holds the holder of the row most recently bound by getView.
	 */
	ViewHolder holder;
	/**
	 * Last parsed server status, written by whichever worker thread finishes last; on a non-Ok
	 * reply it is also sent as message.obj.
	 */
	StatusModel statusModel;
	BitmapUtils bitmapUtils;
	Drawable drawable;
	/**
	 * Re-read from shared preferences on every getView call; the click listeners check it for null
	 * or empty before allowing favourite and like.
	 */
	String accessToken;
	/**
	 * Comment text stored by the dialog's submit button and read later by the comment thread.
	 */
	String contentString;
	public New_MListViewAdapter(ArticlesModel articlesModel, Context context,
			Handler newHandler) {
		super();
		this.articlesModel = articlesModel;
		this.context = context;
		this.newHandler = newHandler;
		this.bitmapUtils = new BitmapUtils(context);
		this.drawable = this.context.getResources().getDrawable(R.drawable.load_default);
	}

	/**
	 * 加载数据
	 */
	public void add(ArticlesModel obj) {
		try {
			// Appends the next batch to the existing item list in place; any exception, such as a
			// null content in obj, is printed and the list is left as it was.
			this.articlesModel.getContent().getItems().addAll(obj.getContent().getItems());
			this.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public int getCount() {
		int count = 0;
		try {
			if (articlesModel != null) {
				count = articlesModel.getContent().getItems().size();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view;
		if(convertView == null){
			holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.home_waterfallitem,null);
            holder.waterfall_image = (ImageView)view.findViewById(R.id.waterfall_image);
            holder.waterfall_image_content = (TextView)view.findViewById(R.id.waterfall_image_content);
            holder.shoucang = (ImageView) view.findViewById(R.id.shoucang);
            holder.fav_text = (TextView) view.findViewById(R.id.fav_text);
            holder.pinglun = (ImageView) view.findViewById(R.id.pinglun);
            holder.com_text = (TextView) view.findViewById(R.id.com_text);
            holder.dingzan = (ImageView) view.findViewById(R.id.dingzan);
            holder.zan_text = (TextView) view.findViewById(R.id.zan_text);
            view.setTag(holder);
		}else{
			view = convertView;
            holder = (ViewHolder) view.getTag();
		}
		final ArticleModel articleModel = articlesModel.getContent()
                .getItems().get(position);
        holder.waterfall_image_content.setText(articleModel.getTitle());
        holder.fav_text.setText(articleModel.getFollowers());
        holder.com_text.setText(articleModel.getComments());
        holder.zan_text.setText(articleModel.getTops());
        accessToken = SharedPreferenceUtil.getDate(context, "AccessToken");
        // Cover paths get the host prefixed; an address with no query gets a default size of 500
        // by 650, so the parsing below finds both parameters.
        String urlstr="http://www.style-hub.example"+articleModel.getCoverUrl();
        if(urlstr.lastIndexOf("?")==-1){
        	urlstr=urlstr+"?Width=500&Height=650";
        }
        // Drops the query so the loader requests the bare image address.
        String imageUrl = urlstr.substring(0,urlstr.lastIndexOf("?"));
       // 图片宽高取自地址中的 Width/Height 参数
       String[] size = urlstr.substring(urlstr.lastIndexOf("Width=")+6).split("&Height=");
       // For ...?Width=500&Height=650 the split gives 500 and 650; a query without Width= or
       // &Height= makes parseInt or the index 1 lookup throw.
       int width =Integer.parseInt(size[0]);
       int height =Integer.parseInt(size[1]);
       ViewGroup.LayoutParams params = holder.waterfall_image.getLayoutParams();
       // Keeps the cover's aspect ratio at the column width using integer arithmetic: with
       // itemWidth 300 and the default 500 by 650 size, the height is 300*650/500 = 390.
       params.height=FragmentHome.itemWidth*height/width;
       holder.waterfall_image.setLayoutParams(params);
      // Loads the bare address into the cover and fades the bitmap in through App.fadeInDisplay
      // once it arrives; start, failure and cancel do nothing.
      App.imageLoader.displayImage(imageUrl, holder.waterfall_image, App.options, new ImageLoadingListener() {
  		
  		@Override
  		public void onLoadingStarted(String imageUri, View targetView) {
  		}
  		
  		@Override
  		public void onLoadingFailed(String imageUri, View targetView, FailReason failReason) {
  		}
  		
  		@Override
  		public void onLoadingComplete(String imageUri, View targetView, Bitmap loadedImage) {
  			App.fadeInDisplay(((ImageView) targetView), loadedImage);  	
  		}
  		
  		@Override
  		public void onLoadingCancelled(String imageUri, View targetView) {
  		}
  	});

		// The cover, the whole row and the comment icon all open the article detail; only
		// favourite and like run the login-gated network actions.
		holder.waterfall_image.setOnClickListener(new OpenArticleInfoListener(position));
		view.setOnClickListener(new OpenArticleInfoListener(position));
		holder.shoucang.setOnClickListener(new CollectClickListener(position, holder.fav_text));
		holder.pinglun.setOnClickListener(new OpenArticleInfoListener(position));
		holder.dingzan.setOnClickListener(new DigupClickListener(position, holder.zan_text));
        return view;
	}
	/**
	 * 评论对话框
	 */
	public void showDialog(final int newposition, final TextView textView){
		final EditText et = new EditText(context);
		et.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Between 130 and 138 characters a toast shows how many remain, e.g. 135
				// characters gives 139-135 = 4.
				if(s.length()>129 && s.length()<139){
					ToastUtil.showShortToast(context, "还能输入"+(139-s.length())+"个字");
				}
				// Over 139 characters the last character is cut and the cursor moved to the end;
				// that setText runs this watcher again with the shorter text.
				if (s.length()>139) {
					ToastUtil.showShortToast(context, "评论内容不能超过139个字");
					et.setText(et.getText().toString().substring(0, et.getText().toString().length()-1));
					//光标移动到最后
					et.setSelection(et.getText().length());	
				}else {
					et.setEnabled(true);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// The button in the negative slot is labelled as confirm and submits; the one in the
		// positive slot only closes the dialog.
		new AlertDialog.Builder(context).setTitle("评论")
				.setIcon(android.R.drawable.ic_dialog_info).setView(et)
				.setNegativeButton("确定", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						String input = et.getText().toString();
						// Empty input only shows a toast; otherwise the text goes into
						// contentString before comment reads it on its worker thread.
						if (input.equals("")) {
							ToastUtil.showShortToast(context, "评论内容不能为空");
						} else {
							contentString = input;
							if (contentString.length() > 139) {
								ToastUtil.showShortToast(context, "评论内容不能超过139个字");
							} else {
								comment(newposition, textView);
							}
						}
					}
				}).setPositiveButton("取消", null).show();
	}
	/**
	 * 收藏
	 */
	public void collect(final int newposition, final TextView textView){
		new Thread(){
			public void run() {
				Message message = Message.obtain();
				try {
					JSONObject jsonObject = new JSONObject();
					List<JSONObject> jsonObjects = new ArrayList<JSONObject>();
					JSONObject jsonObject2 = new JSONObject();
					jsonObject2.put("Key", "AccessToken");
					jsonObject2.put("Value", accessToken);
					jsonObjects.add(jsonObject2);
					jsonObject.put("ActionCode", "Create");
					// ActionParms is put as a plain List, which JSONObject writes as a quoted
					// string; the replacements below strip the escaping and the surrounding quotes
					// so the parameters reach the server as an array.
					jsonObject.put("ActionParms", jsonObjects);
					jsonObject.put("Content", "CMSArticle_"+articlesModel.getContent().getItems().get(newposition).getID());	
						       String str = jsonObject.toString().replace("\\", "");
						       str = str.replace("\"[","[");
						       str = str.replace("]\"","]");
								 // The post blocks this worker thread; its reply is parsed into
								 // StatusModel, and only a status code of Ok counts as success.
								 String result = HttpUtil.postPrivate("https://www.style-hub.example/Service/SyncFavorite.ashx", str,true);//用户收藏文章
								 System.out.println("===========收藏文章返回信息==================");
								 statusModel = JsonUtil.JsonToBean(StatusModel.class,result);
								 if ((statusModel!=null)&&(statusModel.getStatusCode().equals("Ok"))) {					
									 //收藏数量加1   
									     String followString = articlesModel.getContent().getItems().get(newposition).getFollowers();
								         // Counters are stored as strings, so the value is parsed,
								         // incremented and stored back (7 becomes 8); a
								         // non-numeric count throws before what is set, so the
								         // catch sends 111 with no obj.
								         articlesModel.getContent().getItems().get(newposition).setFollowers(""+(Integer.parseInt(followString)+1));
									 message.what = 11;
									 message.obj = textView;
								}else {
									message.what = 111;
									message.obj = statusModel;
								}
					} catch (Exception e) {
						e.printStackTrace();
						message.what = 111;
					} 
				// Exactly one message is sent per call, whatever the outcome.
				newHandler.sendMessage(message);
			}
		}.start();
	}
	/**
	 * 赞文章
	 */
	public void digup(final int newposition, final TextView textView){
		new Thread(){
			public void run() {
				Message message = Message.obtain();
				try {
					JSONObject jsonObject = new JSONObject();
					List<JSONObject> jsonObjects = new ArrayList<JSONObject>();
					JSONObject jsonObject2 = new JSONObject();
					jsonObject2.put("Key", "AccessToken");
					jsonObject2.put("Value", accessToken);
					jsonObjects.add(jsonObject2);
					jsonObject.put("ActionCode", "Create");
					jsonObject.put("ActionParms", jsonObjects);
					// A like targets RefferID when it is non-null, non-empty and not the text
					// null; otherwise it targets the item's own ID.
					if(articlesModel.getContent().getItems().get(newposition).getRefferID()!=null && !articlesModel.getContent().getItems().get(newposition).getRefferID().equals("") && !articlesModel.getContent().getItems().get(newposition).getRefferID().equals("null"))
					{
						jsonObject.put("Content", "CMSArticle_"+ articlesModel.getContent().getItems().get(newposition).getRefferID());
					}else {
						jsonObject.put("Content", "CMSArticle_"+ articlesModel.getContent().getItems().get(newposition).getID());
					}
					   String str = jsonObject.toString().replace("\\", "");
				       str = str.replace("\"[","[");
				       str = str.replace("]\"","]");
						 String result = HttpUtil.postPrivate("https://www.style-hub.example/Service/SyncDigup.ashx", str,true);
						 System.out.println("===========赞文章返回信息==================");
						 System.out.println(result);
						 System.out.println("========================================");  
						 statusModel = JsonUtil.JsonToBean(StatusModel.class, result);
						 if ((statusModel!=null)&&(statusModel.getStatusCode().equals("Ok"))) {
							//赞的数量加1                                                                                                           
						      String topString = articlesModel.getContent().getItems().get(newposition).getTops();                                                                                            
						      articlesModel.getContent().getItems().get(newposition).setTops(""+(Integer.parseInt(topString)+1));
							message.obj = textView;
							message.what = 12;
						}else {	
							message.what = 121;
							message.obj = statusModel;
						}
					} catch (Exception e) {
						e.printStackTrace();
						message.what = 121;
					} 
				    newHandler.sendMessage(message);				
			}
		}.start();
	}
	/**
	 * 评论 
	 */
	public void comment(final int newposition, final TextView textView){
		new Thread(){
			public void run() {
				Message message = Message.obtain();
				try {
					JSONObject jsonObject = new JSONObject();
					List<JSONObject> jsonObjects = new ArrayList<JSONObject>();
					JSONObject jsonObject2 = new JSONObject();
					jsonObject2.put("Key", "Title");
					jsonObject2.put("Value", contentString);
					jsonObjects.add(jsonObject2);

					JSONObject jsonObject4 = new JSONObject();
					jsonObject4.put("Key", "Content");
					jsonObject4.put("Value", contentString);
					jsonObjects.add(jsonObject4);

					JSONObject jsonObject3 = new JSONObject();
					jsonObject3.put("Key", "AccessToken");
					jsonObject3.put("Value", accessToken);
					jsonObjects.add(jsonObject3);
					
					JSONObject jsonObject5 = new JSONObject();
					jsonObject5.put("Key", "TypeID");
					jsonObject5.put("Value", "1");
					jsonObjects.add(jsonObject5);
					jsonObject.put("ActionCode", "Create");
					// Wrapping the list in JSONArray makes ActionParms a real array, so unlike
					// collect and digup no string replacement is needed.
					jsonObject.put("ActionParms", new JSONArray(jsonObjects));
					jsonObject.put("Content", "CMSArticle_"+articlesModel.getContent().getItems().get(newposition).getID());					
				         String str = jsonObject.toString();
						 String result = HttpUtil.postPrivate("https://www.style-hub.example/Service/SyncTopics.ashx", str,true);
						 System.out.println("===========评论文章返回信息==================");
						 statusModel = JsonUtil.JsonToBean(StatusModel.class, result);
						 if ((statusModel!=null)&&(statusModel.getStatusCode().equals("Ok"))) {
							message.obj = textView;
							// what is set before the counter update; if parsing the comment count
							// throws, the catch resets what to 131 while obj still holds the
							// TextView.
							message.what = 13;
						    //评论的数量加1
							String commentsString = articlesModel.getContent().getItems().get(newposition).getComments();
						       articlesModel.getContent().getItems().get(newposition).setComments(""+(Integer.parseInt(commentsString)+1));
						}
						 else {
							message.what = 131;
							message.obj = statusModel;
						}
					} catch (Exception e) {
						e.printStackTrace();
						message.what = 131;
					} 
				    newHandler.sendMessage(message);				
			}
			
		}.start();
	}
	/**
	 * Caches a row's child views in the row tag so getView skips the findViewById lookups on
	 * recycled rows.
	 */
	private class ViewHolder {
        public ImageView waterfall_image;
        public TextView waterfall_image_content;
        public ImageView shoucang;
        public TextView fav_text;
        public ImageView pinglun;
        public TextView com_text;
        public ImageView dingzan;
        public TextView zan_text;
    }

	/**
	 * Opens ArticleInfoActivity with the whole serialized model, the position, that item's ID and
	 * counter strings, and the current access token.
	 */
	private class OpenArticleInfoListener implements View.OnClickListener {

		private int position;

		public OpenArticleInfoListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(context, ArticleInfoActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("articlesModel", articlesModel);
			intent.putExtras(bundle);
			intent.putExtra("position", position);
			intent.putExtra("aticID", articlesModel.getContent().getItems().get(position).getID());
			intent.putExtra("followingTxt", articlesModel.getContent().getItems().get(position).getFollowers());
			intent.putExtra("topsTxt", articlesModel.getContent().getItems().get(position).getTops());
			intent.putExtra("commentTxt", articlesModel.getContent().getItems().get(position).getComments());
			intent.putExtra("bottomTxt", articlesModel.getContent().getItems().get(position).getBottoms());
			intent.putExtra("accessToken",accessToken);
			context.startActivity(intent);
		}
	}
	/**
	 * Runs collect for its position only when an access token is present; otherwise it sends the
	 * user to log in.
	 */
	private class CollectClickListener implements View.OnClickListener {

		private int position;
		private TextView textView;

		public CollectClickListener(int position, TextView textView) {
			this.position = position;
			this.textView = textView;
		}

		@Override
		public void onClick(View v) {
			if (accessToken==null || accessToken.equals("")) {
				// Without a token, shows a prompt the user cannot dismiss; after 2000 ms the Timer
				// closes it and starts LoginActivity.
				final Dialog dialog = new AlertDialog.Builder(context).setMessage("请您先登录").show();
				// 消息框点击不消失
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
				// The TextView passed on is the row's favourite count view, which comes back in
				// the Message as obj.
				collect(position, textView);
			}
		}
	}
	/**
	 * Applies the same login check as the other listeners, then opens the comment dialog for its
	 * position.
	 */
	private class CommentClickListener implements View.OnClickListener {

		private int position;
		private TextView textView;
		public CommentClickListener(int position, TextView textView) {
			this.position = position;
			this.textView = textView;
		}

		@Override
		public void onClick(View v) {
			System.out.println("pinglun click");
			if (accessToken==null || accessToken.equals("")) {
				final Dialog dialog = new AlertDialog.Builder(context).setMessage("请您先登录").show();
				// 消息框点击不消失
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
	 * Applies the same login check, then runs digup for its position with the row's like count
	 * view.
	 */
	private class DigupClickListener implements View.OnClickListener {

		private int position;
		private TextView textView;
		public DigupClickListener(int position, TextView textView) {
			this.position = position;
			this.textView = textView;
		}

		@Override
		public void onClick(View v) {
			if (accessToken==null || accessToken.equals("")) {
				final Dialog dialog = new AlertDialog.Builder(context).setMessage("请您先登录").show();
				// 消息框点击不消失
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

}
