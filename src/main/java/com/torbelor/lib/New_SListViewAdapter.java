/*
 * Backs a list of article cards with a list of MarkArticleModel items taken from either of two
 * status-model shapes. getView binds each item's title and counts, sizes the cover image from the
 * Width and Height in its URL, and hands the load to the shared image loader. Click listeners
 * either open ArticleInfoActivity or, when an access token is stored, run favorite, digup or
 * comment requests on new threads. Each request adds one to the item's count string on success and
 * posts a result code to the supplied Handler. The shared fields accessToken, contentString and
 * statusModel are written by getView, the comment dialog and the worker threads, so their values
 * depend on call order.
 */
package com.torbelor.lib;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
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
import com.torbelor.model.Mark2ArticleStatusModel;
import com.torbelor.model.MarkArticleModel;
import com.torbelor.model.MarkArticleStatusModel;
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

/**
 * The adapter keeps whatever list getItems() returns and appends to it in add(), so that list must
 * support addAll.
 */
@SuppressLint("HandlerLeak") public class New_SListViewAdapter extends BaseAdapter {
  private Context context;

  private List<MarkArticleModel> articlesModel;
  /**
   * Set by the comment dialog's submit button just before comment() starts its thread, which reads
   * it when building the request.
   */
  private String contentString;
  /**
   * Overwritten by whichever request thread parses a response last, and passed as message.obj on
   * failed responses.
   */
  private StatusModel statusModel;
  /**
   * Refreshed from SharedPreferences on every getView, so the click listeners see the token read
   * at the most recent bind.
   */
  private String accessToken;
  /**
   * Holds only the most recently bound row's views; the listeners made in getView capture its
   * TextViews at bind time.
   */
  private ViewHolder holder;

  private static final ColorDrawable TRANSPARENT_DRAWABLE = new ColorDrawable(
    android.R.color.transparent);

  /**
   * Receives every request result: what 11/111 for favorite, 12/121 for digup and 13/131 for
   * comment, success first.
   */
  private Handler handler;

  public New_SListViewAdapter(MarkArticleStatusModel articlesModel,
    Context context, Handler handler) {
    super();
    // Both constructors differ only in how deep the items list sits inside the model.
    this.articlesModel = articlesModel.getContent().getItems();
    this.context = context;
    this.handler = handler;
  }

  public New_SListViewAdapter(Mark2ArticleStatusModel articlesModel,
    Context context, Handler handler) {
    super();
    this.articlesModel = articlesModel.getContent().getArticle().getItems();
    this.context = context;
    this.handler = handler;
  }

  /**
   * If the page or its items are null, the exception is logged, the list stays as it was and no
   * refresh is triggered.
   */
  public void add(MarkArticleStatusModel array) {
    try {
      this.articlesModel.addAll(array.getContent().getItems());
      notifyDataSetChanged();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public void add(Mark2ArticleStatusModel array) {
    try {
      this.articlesModel.addAll(array.getContent().getArticle().getItems());
      notifyDataSetChanged();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public int getCount() {
    // Reports 0 rows when the list is null instead of throwing.
    int count = 0;
    try {
      count = articlesModel.size();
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
    // Inflates and caches the child views only for a new row; recycled rows reuse the holder
    // stored in the tag.
    if (convertView == null) {
      holder = new ViewHolder();
      convertView = LayoutInflater.from(context)
        .inflate(R.layout.home_waterfallitem, null);

      holder.waterfall_image = (ImageView) convertView
        .findViewById(R.id.waterfall_image);
      holder.waterfall_image_content = (TextView) convertView
        .findViewById(R.id.waterfall_image_content);

      holder.shoucang = (ImageView) convertView.findViewById(R.id.shoucang);
      holder.fav_text = (TextView) convertView.findViewById(R.id.fav_text);

      holder.pinglun = (ImageView) convertView.findViewById(R.id.pinglun);
      holder.com_text = (TextView) convertView.findViewById(R.id.com_text);

      holder.dingzan = (ImageView) convertView.findViewById(R.id.dingzan);
      holder.zan_text = (TextView) convertView.findViewById(R.id.zan_text);

      convertView.setTag(holder);
    } else {
      holder = (ViewHolder) convertView.getTag();

    }

    MarkArticleModel articleModel = articlesModel.get(position);

    holder.waterfall_image_content.setText(articleModel.getTitle());
    holder.fav_text.setText(articleModel.getFollowers());
    holder.com_text.setText(articleModel.getComments());
    holder.zan_text.setText(articleModel.getTops());

    // Read on every bind so a login made after the adapter was created reaches later clicks.
    accessToken = SharedPreferenceUtil.getDate(context, "AccessToken");
    // The cover URL is relative and gets the site host prepended.
    String path = "http://www.articles.example"
      + articleModel.getCoverUrl();
    // GIF covers are not loaded: any pending load for this recycled ImageView is cancelled so an
    // older image cannot land on it, and the default drawable is shown.
    if (!path.endsWith("gif")) {

      // With no query string, a default 500 by 650 size is assumed so the parsing below always has
      // values.
      if (path.lastIndexOf("?") == -1) {
        path = path + "?Width=500&Height=650";
      }
      // The image is requested without its query; for "/a.jpg?Width=500&Height=650" the loader
      // gets "/a.jpg".
      final String urlstr = path.substring(0, path.lastIndexOf("?"));
      // Takes the text after "Width=" and splits on "&Height=", e.g. "500&Height=650" gives
      // ["500","650"]. The query must end with Width=<int>&Height=<int> in that order, otherwise
      // parseInt or the index throws.
      String[] size = path.substring(path.lastIndexOf("Width=") + 6).split(
        "&Height=");

      int width = Integer.parseInt(size[0]);
      int height = Integer.parseInt(size[1]);

      ViewGroup.LayoutParams lp = holder.waterfall_image.getLayoutParams();
      // Keeps the cover's aspect ratio at the grid column width; multiplying before dividing
      // limits integer truncation, e.g. itemWidth 300 gives 300*650/500 = 390.
      lp.height = FragmentHome.itemWidth * height / width;
      holder.waterfall_image.setLayoutParams(lp);

      App.imageLoader.displayImage(urlstr, holder.waterfall_image,
        App.options, new ImageLoadingListener() {
          @Override public void onLoadingStarted(String imageUri, View view) {
          }

          @Override public void onLoadingFailed(String imageUri, View view,
            FailReason failReason) {

          }

          @Override public void onLoadingComplete(String imageUri, View view,
            Bitmap loadedImage) {
            // Only successful loads are faded in; failures and cancellations leave the view as the
            // loader set it.
            App.fadeInDisplay((ImageView) view, loadedImage);
          }

          @Override public void onLoadingCancelled(String imageUri, View view) {

          }
        });
    } else {
      App.imageLoader.cancelDisplayTask(holder.waterfall_image);
      holder.waterfall_image.setImageResource(R.drawable.load_default);
    }

    // Listeners are rebuilt on every bind so a recycled row acts on its current position, not the
    // one it was created for.
    holder.waterfall_image.setOnClickListener(new OpenArticleInfoListener(position));
    holder.shoucang.setOnClickListener(new CollectClickListener(position,
      holder.fav_text));
    holder.pinglun.setOnClickListener(new OpenArticleInfoListener(position));
    holder.dingzan.setOnClickListener(new DigupClickListener(position,
      holder.zan_text));
    return convertView;
  }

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
   * 渐显图片
   */
  private void fadeInDisplay(
    ImageView imageView, Bitmap bitmap) {
    final TransitionDrawable transitionDrawable = new TransitionDrawable(
      new Drawable[] {
        TRANSPARENT_DRAWABLE,
        new BitmapDrawable(imageView.getResources(), bitmap) });
    imageView.setImageDrawable(transitionDrawable);
    transitionDrawable.startTransition(500);
  }

  private class OpenArticleInfoListener implements View.OnClickListener {
    private int position;

    public OpenArticleInfoListener(int position) {
      this.position = position;
    }

    @Override public void onClick(View v) {

      Intent intent = new Intent();
      intent.setClass(context, ArticleInfoActivity.class);

      // The extra keys, including "aticID", must match what ArticleInfoActivity reads.
      intent.putExtra("aticID", articlesModel.get(position).getID());

      intent.putExtra("followingTxt",
        articlesModel.get(position).getFollowers());
      intent.putExtra("topsTxt", articlesModel.get(position).getTops());
      intent.putExtra("commentTxt", articlesModel.get(position)
        .getComments());
      intent
        .putExtra("bottomTxt", articlesModel.get(position).getBottoms());

      // Passes the token read at the last bind, which may be null when not logged in.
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

    @Override public void onClick(View v) {

      // A null or empty token blocks the request; a non-cancelable prompt is shown, and after 2000
      // ms the timer's task dismisses it and starts LoginActivity.
      if (accessToken != null && !accessToken.equals("")) {
        collect(position, textView);
      } else {
        final Dialog dialog = new AlertDialog.Builder(context).setMessage(
          "请您先登录").show();
        dialog.setCancelable(false);
        Timer timer = new Timer();
        TimerTask task = new TimerTask() {
          @Override public void run() {
            dialog.dismiss();

            Intent intent = new Intent(context, LoginActivity.class);
            context.startActivity(intent);
          }
        };
        timer.schedule(task, 2000);
      }

    }

  }

  /**
   * Same login gate as the other listeners, but on success opens the comment dialog instead of
   * sending a request directly.
   */
  private class CommentClickListener implements View.OnClickListener {
    private int position;
    private TextView textView;

    public CommentClickListener(int position, TextView textView) {
      this.position = position;
      this.textView = textView;
    }

    @Override public void onClick(View v) {
      if (accessToken != null && !accessToken.equals("")) {
        showDialog(position, textView);
      } else {
        final Dialog dialog = new AlertDialog.Builder(context).setMessage(
          "请您先登录").show();
        dialog.setCancelable(false);
        Timer timer = new Timer();
        TimerTask task = new TimerTask() {
          @Override public void run() {
            dialog.dismiss();
            Intent intent = new Intent(context, LoginActivity.class);
            context.startActivity(intent);
          }
        };
        timer.schedule(task, 2000);
      }

    }

  }

  /**
   * Same login gate as CollectClickListener, leading to digup().
   */
  private class DigupClickListener implements View.OnClickListener {
    private int position;
    private TextView textView;

    public DigupClickListener(int position, TextView textView) {
      this.position = position;
      this.textView = textView;
    }

    @Override public void onClick(View v) {
      if (accessToken != null && !accessToken.equals("")) {
        digup(position, textView);
      } else {
        final Dialog dialog = new AlertDialog.Builder(context).setMessage(
          "请您先登录").show();
        dialog.setCancelable(false);
        Timer timer = new Timer();
        TimerTask task = new TimerTask() {
          @Override public void run() {
            dialog.dismiss();
            Intent intent = new Intent(context, LoginActivity.class);
            context.startActivity(intent);
          }
        };
        timer.schedule(task, 2000);
      }

    }

  }

  // 评论对话框
  public void showDialog(final int newposition, final TextView textView) {
    // Between 130 and 138 characters a toast shows how many remain, e.g. 135 gives 4; past 139 the
    // final character of the text is removed and the cursor moved to the end, so the field settles
    // at 139.
    final EditText et = new EditText(context);
    et.addTextChangedListener(new TextWatcher() {
      @Override public void onTextChanged(CharSequence s, int start,
        int before, int count) {
        if (s.length() > 129 && s.length() < 139) {
          ToastUtil.showShortToast(context, "还能输入" + (139 - s.length())
            + "个字");
        }
        if (s.length() > 139) {
          ToastUtil.showShortToast(context, "评论内容不能超过139个字");

          et.setText(et.getText().toString().substring(0,
            et.getText().toString().length() - 1));
          et.setSelection(et.getText().toString().length());

        } else {
          et.setEnabled(true);
        }
      }

      @Override public void beforeTextChanged(CharSequence s, int start,
        int count, int after) {

      }

      @Override public void afterTextChanged(Editable s) {

      }
    });
    // The button in the negative slot submits and the one in the positive slot only closes the
    // dialog.
    new AlertDialog.Builder(context)
      .setTitle("评论")
      .setIcon(android.R.drawable.ic_dialog_info)
      .setView(et)
      .setNegativeButton("确定", new DialogInterface.OnClickListener() {
        @Override public void onClick(DialogInterface dialog, int which) {
          String input = et.getText().toString();
          // Empty input shows a toast and sends nothing; the length check repeats the watcher's
          // 139 limit for text that bypassed it.
          if (input.equals("")) {
            ToastUtil.showShortToast(context, "评论内容不能为空");
          } else {
            // Must be assigned before comment() because its thread reads the field rather than a
            // parameter.
            contentString = input;
            if (contentString.length() > 139) {
              ToastUtil.showShortToast(context, "评论内容不能拆过139个字");
            } else {
              comment(newposition, textView);
            }
          }
        }
      }).setPositiveButton("取消", null).show();
  }

  // 收藏
  public void collect(final int newposition, final TextView textView) {

    // The network call runs off the UI thread; results return only through the handler message.
    new Thread() {
      @Override public void run() {
        Message message = new Message();
        try {
          // The request carries the token as a Key/Value pair in ActionParms and names the target
          // as "CMSArticle_" plus the item ID.
          JSONObject jsonObjectP5 = new JSONObject();
          List<JSONObject> arrPar = new ArrayList<JSONObject>();
          {
            JSONObject jobj1 = new JSONObject();
            jobj1.put("Key", "AccessToken");
            jobj1.put("Value", accessToken);
            arrPar.add(jobj1);
          }

          jsonObjectP5.put("ActionCode", "Create");
          jsonObjectP5.put("ActionParms", arrPar);

          jsonObjectP5.put("Content",
            "CMSArticle_" + articlesModel.get(newposition).getID());

          // Removes every backslash and unquotes bracketed runs so that, if the plain List was
          // serialised as an escaped string, the server still receives an array; comment() instead
          // wraps its list in a JSONArray and sends toString() unchanged.
          String parm = jsonObjectP5.toString().replace("\\", "")
            .replace("\"[", "[").replace("]\"", "]");

          String json;
          json = HttpUtil.postPrivate(
            "https://www.articles.example/Service/SyncFavorite.ashx",
            parm, true);
          System.out.println("===========收藏文章返回信息==================");
          // Success requires a parsed model whose status code is exactly "Ok"; anything else is
          // reported as 111 with the model attached.
          statusModel = JsonUtil.JsonToBean(StatusModel.class, json);

          if ((statusModel != null)
            && statusModel.getStatusCode().equals("Ok")) {
            // An empty or "null" follower count counts as 0, so "" becomes "1" and "7" becomes
            // "8"; a non-numeric count throws and falls to the catch.
            String followers = articlesModel.get(newposition).getFollowers();
            if (followers.equals("") || followers.equals("null")) {
              followers = "0";
            }
            articlesModel.get(newposition).setFollowers(
              String.valueOf(Integer.parseInt(followers) + 1));
            // The TextView rides in message.obj so the handler can show the new count on the label
            // captured at bind time.
            message.what = 11;
            message.obj = textView;
          } else {
            message.what = 111;
            message.obj = statusModel;
          }
        } catch (Exception e) {
          e.printStackTrace();
          // On exceptions message.obj stays null, unlike the failed-response path, which carries
          // statusModel.
          message.what = 111;
        }
        handler.sendMessage(message);
      }
    }.start();
  }

  // 顶
  public void digup(final int newposition, final TextView textView) {

    new Thread() {
      @Override public void run() {
        Message message = new Message();
        try {
          JSONObject jsonObjectP5 = new JSONObject();
          List<JSONObject> arrPar = new ArrayList<JSONObject>();
          {
            JSONObject jobj1 = new JSONObject();
            jobj1.put("Key", "AccessToken");
            jobj1.put("Value", accessToken);
            arrPar.add(jobj1);
          }

          jsonObjectP5.put("ActionCode", "Create");
          jsonObjectP5.put("ActionParms", arrPar);

          // When the item carries a RefferID that is neither empty nor "null", the vote goes to
          // that ID instead of the item's own.
          if ((articlesModel.get(newposition).getRefferID() != null)
            && !articlesModel.get(newposition).getRefferID().equals("")
            && !articlesModel.get(newposition).getRefferID().equals("null")) {
            jsonObjectP5.put("Content", "CMSArticle_"
              + articlesModel.get(newposition).getRefferID());
          } else {
            jsonObjectP5.put("Content", "CMSArticle_"
              + articlesModel.get(newposition).getID());
          }

          String parm = jsonObjectP5.toString().replace("\\", "")
            .replace("\"[", "[").replace("]\"", "]");

          String json;
          json = HttpUtil.postPrivate(
            "https://www.articles.example/Service/SyncDigup.ashx", parm,
            true);
          System.out.println("===========赞文章返回信息==================");
          statusModel = JsonUtil.JsonToBean(StatusModel.class, json);

          if ((statusModel != null)
            && statusModel.getStatusCode().equals("Ok")) {
            // Same counting rule as collect: "" or "null" is treated as 0 before adding one to the
            // tops count.
            String tops = articlesModel.get(newposition).getTops();
            if (tops.equals("") || tops.equals("null")) {
              tops = "0";
            }

            articlesModel.get(newposition).setTops(
              String.valueOf(Integer.parseInt(tops) + 1));
            message.obj = textView;
            message.what = 12;
          } else {
            message.what = 121;
            message.obj = statusModel;
          }
        } catch (Exception e) {
          e.printStackTrace();
          message.what = 121;
        }
        handler.sendMessage(message);
      }
    }.start();
  }

  // 评论文章
  public void comment(final int newposition, final TextView textView) {

    new Thread() {
      @Override public void run() {
        Message message = new Message();
        try {
          JSONObject jsonObjectP5 = new JSONObject();
          List<JSONObject> arrPar = new ArrayList<JSONObject>();
          {
            JSONObject jobj1 = new JSONObject();
            // The comment text is sent both as Title and as Content in ActionParms.
            jobj1.put("Key", "Title");
            jobj1.put("Value", contentString);
            arrPar.add(jobj1);
          }
          {
            JSONObject jobj2 = new JSONObject();
            jobj2.put("Key", "Content");
            jobj2.put("Value", contentString);
            arrPar.add(jobj2);
          }
          {
            JSONObject jobj3 = new JSONObject();
            jobj3.put("Key", "AccessToken");
            jobj3.put("Value", accessToken);
            arrPar.add(jobj3);
          }

          {
            JSONObject jobj4 = new JSONObject();
            jobj4.put("Key", "TypeID");
            jobj4.put("Value", "1");
            arrPar.add(jobj4);
          }

          jsonObjectP5.put("ActionCode", "Create");
          // Wrapping the list in a JSONArray serialises it as a real array, so no string
          // replacement follows.
          jsonObjectP5.put("ActionParms", new JSONArray(arrPar));

          jsonObjectP5.put("Content",
            "CMSArticle_" + articlesModel.get(newposition).getID());

          String parm = jsonObjectP5.toString();

          String json;
          json = HttpUtil.postPrivate(
            "https://www.articles.example/Service/SyncTopics.ashx", parm,
            true);
          System.out.println("===========评论文章返回信息==================");
          statusModel = JsonUtil.JsonToBean(StatusModel.class, json);

          if ((statusModel != null)
            && statusModel.getStatusCode().equals("Ok")) {
            message.obj = textView;

            message.what = 13;

            // The item's comment count is only raised after the server answers "Ok", so failures
            // leave the displayed counts unchanged.
            String comments = articlesModel.get(newposition).getComments();
            if (comments.equals("") || comments.equals("null")) {
              comments = "0";
            }

            articlesModel.get(newposition).setComments(
              String.valueOf(Integer.parseInt(comments) + 1));

          } else {
            message.what = 131;
            message.obj = statusModel;
          }
        } catch (Exception e) {
          e.printStackTrace();
          // As in the other requests, any thrown exception, including a network or parse failure,
          // is reported with the failure code and no payload.
          message.what = 131;
        }

        handler.sendMessage(message);
      }
    }.start();
  }

}
