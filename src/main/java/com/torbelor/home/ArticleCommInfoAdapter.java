/*
 * Fills a list of comment replies, one row each, showing the author, the reply target, the time,
 * the text with emoji rendered, and a round avatar. getView escapes spaces and line breaks, swaps
 * emoji text for image tags taken from App.map, and passes the HTML to Html.fromHtml; its image
 * getter turns each tag back into a drawable. Avatars are loaded by user ID through the shared
 * ImageLoader. Tapping a row posts message 1112 to the owner's handler when an access token is
 * stored; otherwise it shows a login prompt that opens LoginActivity after two seconds. add and
 * clearAll change the backing list without calling notifyDataSetChanged.
 */
package com.torbelor.home;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torbelor.App;
import com.torbelor.model.ArticleCommentModel;
import com.torbelor.model.ReplyModel;
import com.torbelor.userserver.LoginActivity;
import com.torbelor.util.SharedPreferenceUtil;
import com.torbelor.util.TimeUtil;
import com.torbelor.view.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class ArticleCommInfoAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * Both constructors replace this with the caller's list, so the adapter works on that same
     * list, and changes made by add or clearAll show up in it.
     */
    private List<ReplyModel> articleCommList = new ArrayList<ReplyModel>();
    /**
     * Set only by the four-argument constructor; clearAllBitmap and addBitmap expect an adapter
     * built that way.
     */
    private List<String> bitmaps;
    /**
     * Receives message 1112 when a logged-in user taps a row.
     */
    private Handler handler;
    private Context context;

    public ArticleCommInfoAdapter(Context context, Handler handler, List<ReplyModel> objs) {
        this.handler = handler;
        this.context = context;
        inflater = LayoutInflater.from(context);
        articleCommList = objs;
    }

    public ArticleCommInfoAdapter(Context context, Handler handler, List<ReplyModel> objs, List<String> bitmaps) {
        this.handler = handler;
        this.context = context;
        this.bitmaps = bitmaps;
        inflater = LayoutInflater.from(context);
        articleCommList = objs;
    }

    private void init(List<ArticleCommentModel> list) {
        if (list != null && list.size() > 0) {
            for (ArticleCommentModel model : list) {
                List<ReplyModel> lm = model.getAllPosts();
                for (int i = 0; i < lm.size(); i++) {
                    articleCommList.add(lm.get(i));
                }
            }
        }
    }


    /**
     * Appends when both lists exist. Otherwise the backing list is replaced by models, and a null
     * models makes getCount return 0.
     */
    public void add(List<ReplyModel> models) {
        if (articleCommList != null && models != null) {
            articleCommList.addAll(models);
        } else {
            articleCommList = models;
        }
    }

    /**
     * Empties the list in place, so the list passed to the constructor is emptied too.
     */
    public void clearAll() {
        if (articleCommList != null) {
            articleCommList.clear();
        }
    }

    public void clearAllBitmap() {
        bitmaps.clear();
    }

    public void addBitmap(List<String> models) {
        if (models != null) {
            bitmaps.addAll(models);
        }
    }

    @Override
    public int getCount() {
        return articleCommList != null ? articleCommList.size() : 0;
    }

    @Override
    public Object getItem(int arg0) {
        // getItem and getItemId return fixed values; getView reads the list directly by position
        // instead.
        return null;
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup arg2) {
        Hold hold;
        // The Hold caches the row's views in its tag so recycled rows skip the findViewById calls.
        if (view == null) {
            hold = new Hold();
            view = inflater.inflate(R.layout.article_comm_item_adapter, null);
            hold.layout = (RelativeLayout) view.findViewById(R.id.article_comm_layout);
            hold.lineImageView = (ImageView) view.findViewById(R.id.article_comm_line);
            hold.imageView = (CircleImageView) view.findViewById(R.id.article_comm_item_image);
            hold.nameView = (TextView) view.findViewById(R.id.article_comm_item_name);
            hold.timeView = (TextView) view.findViewById(R.id.article_comm_item_time);
            hold.contentView = (TextView) view.findViewById(R.id.article_comm_item_content);
            view.setTag(hold);
        } else {
            hold = (Hold) view.getTag();
        }
        // 数据与视图对应
        final ReplyModel replyModel = articleCommList.get(position);
        // A ReplyID that is null, empty or the text "null" marks a top-level comment, shown with
        // the author alone and no margins. Otherwise the list is searched for the comment it
        // replies to, giving "A 回复 B", and the author alone is shown when it is not there.
        if (replyModel.getReplyID() == null || "".equals(replyModel.getReplyID()) || "null".equals(replyModel.getReplyID())) {
            hold.nameView.setText(replyModel.getInputUser());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.setMargins(0, 0, 0, 0);
            hold.layout.setLayoutParams(lp);
        } else {
            hold.nameView.setText(replyModel.getInputUser());
            // Scans the whole list, comparing each ID as text with ReplyID. On a match the name
            // becomes "author 回复 target", and when several rows match, the last one wins. For
            // example, ReplyID "7" matches the reply whose getID() gives 7.
            for (int i = 0; i < articleCommList.size(); i++) {
                ReplyModel reply = articleCommList.get(i);
                String id;
                id = String.valueOf(reply.getID());
                if (id.equals(replyModel.getReplyID())) {
                    hold.nameView.setText(replyModel.getInputUser() + " 回复  " + reply.getInputUser());
                }
            }
        }
        // The divider is hidden on the first row only, so dividers appear between rows.
        if (position == 0) {
            hold.lineImageView.setVisibility(View.GONE);
        } else {
            hold.lineImageView.setVisibility(View.VISIBLE);
        }

        hold.timeView.setText(TimeUtil.getDetailDate(replyModel.getInputTime()));

        //获取服务端传过来的字符串
        String content = replyModel.getTitle();
        //将空格处理
        content = replaceSpaceToCode(content);
        //转换表情
        content = msgConvert(content);
        // Spaces are escaped before msgConvert runs. Reversing the order would turn the space in
        // "<img src" into &nbsp;, and Html.fromHtml would no longer see an image tag.
        hold.contentView.setText(Html.fromHtml(content, imageGetter_resource, null));
        // The avatar URL is built from the author's user ID. The listener acts only on completion,
        // setting the loaded bitmap on the round view.
        ImageLoader.getInstance().displayImage(
                "http://www.fashion-portal.example/service/Avatar.ashx?UserID="
                        + replyModel.getInputUserID(), hold.imageView,
                App.options, new ImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String arg0, View arg1) {

                    }

                    @Override
                    public void onLoadingFailed(String arg0, View arg1,
                                                FailReason arg2) {

                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view,
                                                  Bitmap loadedImage) {
                        ((CircleImageView) view).setImageBitmap(loadedImage);
                    }

                    @Override
                    public void onLoadingCancelled(String arg0, View arg1) {

                    }
                });
        // 跳转
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 查看AccessToken值是否存在
                String accessToken = SharedPreferenceUtil.getDate(context, "AccessToken");
                // A null or empty token counts as logged out.
                if (accessToken != null && !accessToken.equals("")) {
                    Message message = Message.obtain();
                    message.what = 1112;
                    message.obj = replyModel.getInputUser();
                    // arg1 and arg2 carry the reply ID and topic ID, and obj carries the author
                    // name.
                    message.arg1 = replyModel.getID();
                    message.arg2 = replyModel.getTopicID();
                    handler.sendMessage(message);
                } else {
                    // The dialog is not cancelable, so the prompt stays until the timer closes it.
                    final Dialog dialog = new AlertDialog.Builder(context).setMessage("请您先登录").show();
                    dialog.setCancelable(false);
                    // 开启定时器，实现2秒后自动关闭dialog并跳转登录
                    Timer timer = new Timer();
                    // A new Timer is created on each such tap; after 2000 ms it dismisses the
                    // prompt and starts LoginActivity.
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                            Intent intent = new Intent(context, LoginActivity.class);
                            context.startActivity(intent);
                        }
                    }, 2000);
                }
            }
        });
        return view;
    }

    /**
     * Resolves the src of each image tag that msgConvert wrote by parsing the text as a resource
     * ID. It returns null, and so shows no image, when the text is not a number, is not a key of
     * App.map, or names no drawable resource. For example, src "k", with k a key of App.map, gives
     * that drawable sized 40 by 40.
     */
    final Html.ImageGetter imageGetter_resource = new Html.ImageGetter() {
        public Drawable getDrawable(String source) {
            int rId;
            try {
                rId = Integer.parseInt(source);
            } catch (NumberFormatException e) {
                return null;
            }
            if (App.map == null || !App.map.containsKey(rId)) {
                return null;
            }
            Drawable drawable;
            try {
                drawable = context.getResources().getDrawable(rId);
            } catch (Resources.NotFoundException e) {
                return null;
            }
            if (drawable == null) {
                return null;
            }
            // 使用Rect定义边界
            drawable.setBounds(0, 0, 40, 40);
            return drawable;
        }
    };

    /**
     * 把表情文字替换成表情图片标签
     *
     * @param msg 消息
     * @return html文本信息
     */
    private String msgConvert(String msg) {
        String value = "";
        Iterator<Map.Entry<Integer, String>> iterator;
        // 获取本地图片数据
        Set<Map.Entry<Integer, String>> set = App.map.entrySet();
        System.out.println("......>" + set.size());
        // Every occurrence of each emoji text in App.map, for example a value v with key k, is
        // replaced by <img src="k" />, which imageGetter_resource later turns back into the
        // drawable. App.map must be non-null here.
        for (iterator = set.iterator(); iterator.hasNext(); ) {
            Map.Entry<Integer, String> object = iterator.next();
            Integer key = object.getKey();
            value = object.getValue();
            msg = msg.replace(value, "<img src=\"" + key + "\" />");
        }
        return msg;
    }

    private class Hold {
        /**
         * The divider line shown above every row except the first.
         */
        ImageView lineImageView;
        // 用户头像
        CircleImageView imageView;
        // 用户名
        TextView nameView;
        // 时间
        TextView timeView;
        // 内容
        TextView contentView;
        /**
         * The row container, whose layout params are reset to zero margins for top-level comments.
         */
        RelativeLayout layout;
    }

    /**
     * For example, "a b\nc" becomes "a&nbsp;b<br/>c", keeping spaces and line breaks through
     * Html.fromHtml. A null str throws.
     */
    public static String replaceSpaceToCode(String str) {
        return str.replace(" ", "&nbsp;").replace("\n", "<br/>");
    }

}
