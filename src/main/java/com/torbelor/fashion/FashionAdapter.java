/*
 * Binds a list of outfit posts to list rows and sends the row's like, dislike, follow and comment
 * actions to the server on background threads. getView fills a cached holder per row, loads the
 * author avatar through the app image loader and each group icon through its own download task,
 * and renders the summary as HTML with emoticon images. Each network method builds a JSON request
 * carrying the stored access token and posts it. It reports the outcome by sending a Message with
 * a numeric what code to the Handler given at construction, leaving the UI update to that handler.
 * The row actions read and mutate the shared objs list by position, so positions must stay valid
 * while a request is in flight.
 */
package com.torbelor.fashion;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torbelor.App;
import com.torbelor.home.R;
import com.torbelor.model.FashionGCStatusModel;
import com.torbelor.model.FashionUserModel;
import com.torbelor.model.GroupsModel;
import com.torbelor.model.StatusModel;
import com.torbelor.model.UserStaModel;
import com.torbelor.userserver.LoginActivity;
import com.torbelor.userserver.MyZoomActivity;
import com.torbelor.util.HttpUtil;
import com.torbelor.util.JsonUtil;
import com.torbelor.util.SharedPreferenceUtil;
import com.torbelor.util.StringUtil;
import com.torbelor.util.TimeUtil;
import com.torbelor.util.ToastUtil;
import com.torbelor.view.CircleImageView;
import com.torbelor.view.MyGridView;
import com.torbelor.view.popupview.ShareView;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class FashionAdapter extends BaseAdapter
{

    /**
     * Used for inflating, starting activities, reading stored preferences and loading resources;
     * every listener and background thread reaches it through the adapter.
     */
    Context context;

    /**
     * Backing list for the rows; stays null if the constructor could not read the items, in which
     * case getCount reports zero rows.
     */
    List<FashionUserModel> objs;

    LayoutInflater inflater;

    /**
     * Chooses between the two feed modes: it decides the follow icon, whether a follow tap creates
     * or deletes, and which tag comment() sends, and it is passed to the detail screen.
     */
    boolean isgc;
   
    /**
     * When true the follow button is hidden on every row.
     */
    boolean isme;

    /**
     * Holder of the row most recently bound by getView; it is reassigned on every call and is read
     * later by the avatar loading callback.
     */
    Hold hold;

    /**
     * Receives every result Message from the background requests and from showDialog; the adapter
     * only sets what, arg1, arg2 and obj.
     */
    Handler handler;

    @SuppressWarnings("unchecked")
    public FashionAdapter(Context context, FashionGCStatusModel fashionGCStatusModel, boolean isgc, Handler handler,boolean isme)
    {
        this.context = context;
        try
        {

            // Any exception while walking the model's content chain is caught below, leaving objs
            // null instead of failing construction.
            objs = fashionGCStatusModel.getContent().getItems();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        inflater = LayoutInflater.from(context);
        this.isgc = isgc;
        this.isme=isme;
        this.handler = handler;
    }

    public void add(List<FashionUserModel> objs)
    {
        // If objs is null, addAll throws and the catch prints it, so nothing is added and no
        // change is notified.
        try
        {
            this.objs.addAll(objs);
            notifyDataSetChanged();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    @Override
    public int getCount()
    {

        return objs != null ? objs.size() : 0;
    }

    @Override
    public Object getItem(int position)
    {
        // With a null list, this returns null for any position rather than throwing.
        return objs != null ? objs.get(position) : null;
    }

    @Override
    public long getItemId(int position)
    {
        return 0;
    }

    @SuppressWarnings("deprecation")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        // A new row is inflated only when there is no recycled view; the holder is stored as the
        // view's tag so later calls skip the findViewById lookups.
        if (convertView == null)
        {
            hold = new Hold();
            convertView = inflater.inflate(R.layout.fashionadapter, null);
            hold.userImageView = (CircleImageView) convertView.findViewById(R.id.fashionadapter_userimg);

            hold.userNameView = (TextView) convertView.findViewById(R.id.fashionadapter_username);

            hold.timeView = (TextView) convertView.findViewById(R.id.fashionadapter_time);

            hold.contentTextView = (TextView) convertView.findViewById(R.id.fashionadapter_content);

            hold.gridView = (MyGridView) convertView.findViewById(R.id.fashionadapter_img_gridview);

            hold.topsView = (TextView) convertView.findViewById(R.id.fashionadapter_a);

            hold.bottomsView = (TextView) convertView.findViewById(R.id.fashionadapter_b);

            hold.commentCountView = (TextView) convertView.findViewById(R.id.fashionadapter_d);
            hold.topsLayout = (LinearLayout) convertView.findViewById(R.id.fashionadapter_aa);
            hold.bottomsLayout = (LinearLayout) convertView.findViewById(R.id.fashionadapter_bb);
            hold.commentLayout = (LinearLayout) convertView.findViewById(R.id.fashionadapter_dd);

            hold.gzView = (ImageView) convertView.findViewById(R.id.fashionadapter_guanzhu);

            hold.groups = (LinearLayout) convertView.findViewById(R.id.fashionadapter_groupimg);
            convertView.setTag(hold);
        }
        else
        {
            hold = (Hold) convertView.getTag();
        }
        // Everything below runs for both new and recycled rows, so each view must be reset here or
        // it keeps the previous item's state.
        final FashionUserModel item = objs.get(position);
        // The default avatar background is set before the download so a recycled row does not show
        // the previous user's picture while loading.
        hold.userImageView.setBackgroundResource(R.drawable.user_default);
        String imgPath = "http://www.stylehub.example" + item.getCoverUrl();
        imgPath = imgPath.replace("~", "");
        {
            // The avatar is fetched by user ID, and the URL is stored as the view's tag so the
            // completion callback can compare against it.
            final String urlstr = "http://www.stylehub.example/service/Avatar.ashx?UserID=" + item.getInputUserID();
            hold.userImageView.setTag(urlstr);
            App.imageLoader.displayImage(urlstr, hold.userImageView, App.options, new ImageLoadingListener() {

                @Override
                public void onLoadingStarted(String arg0, View arg1)
                {

                }

                @Override
                public void onLoadingFailed(String arg0, View arg1, FailReason arg2)
                {

                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
                {
                    if (null != view && loadedImage != null)
                    {
                        // The bitmap is set only if the tag on the image view currently in the
                        // shared hold field still equals this request's URL.
                        if (hold.userImageView.getTag().equals(urlstr))
                        {
                            ((ImageView) view).setImageBitmap(loadedImage);
                        }
                    }
                }

                @Override
                public void onLoadingCancelled(String arg0, View arg1)
                {

                }
            });
        }
        // Opens the author's profile screen with the author's name and ID.
        hold.userImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0)
            {
                Intent intent = new Intent(context, MyZoomActivity.class);
                intent.putExtra("name", item.getInputUser());
                intent.putExtra("userId", item.getInputUserID());
                context.startActivity(intent);
            }
        });
        hold.userNameView.setText(item.getInputUser());
        hold.timeView.setText(TimeUtil.friendlyTime(item.getInputTime()));
        hold.topsView.setText(item.getTops());
        hold.bottomsView.setText(item.getBottoms());
        hold.commentCountView.setText(item.getComments());
        // Listeners are rebuilt on each bind with the current position, so a recycled row acts on
        // the item it now shows rather than the one it was created for.
        hold.topsLayout.setOnClickListener(new TopsClickListener(position, hold.topsView));
        hold.bottomsLayout.setOnClickListener(new BottomsClickListener(position, hold.bottomsView));
        hold.commentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0)
            {
                Intent intent = new Intent();
                intent.setClass(context, FashionUserInfoActivity.class);
                intent.putExtra("aticID", item.getID());
                intent.putExtra("isgc", isgc);
                context.startActivity(intent);
            }
        });
        hold.gzView.setOnClickListener(new FollowClickListener(position, hold.gzView));
        // The summary is HTML-escaped first, so markup in user text renders as literal characters,
        // then spaces and newlines become &nbsp; and <br/>, and last emoticon text is swapped for
        // img tags that imageGetter_resource resolves.
        String content = msgConvert(replaceSpaceToCode(TextUtils.htmlEncode(item.getSummary())));
        hold.contentTextView.setText(Html.fromHtml(content, imageGetter_resource, null));
        // Group icons are added dynamically, so the container is cleared first; otherwise a
        // recycled row would keep the previous item's icons.
        hold.groups.removeAllViews();
        if (item.getGroups() != null)
        {
            for (GroupsModel groupsModel : item.getGroups())
            {
                try
                {
                    // The path is GBK-encoded and encoded slashes are turned back, so only the
                    // other characters stay escaped; for example "/img/g.png" encodes to
                    // "%2Fimg%2Fg.png" and is restored to "/img/g.png".
                    String strGBK = URLEncoder.encode(groupsModel.getAvatarUrl(), "GBK");
                    String imgPath1 = "http://www.stylehub.example" + strGBK;
                    imgPath1 = imgPath1.replace("~", "");
                    imgPath1 = imgPath1.replace("%2F", "/");

                    ImageView groupView = new ImageView(this.context);
                    // Each icon gets its own download task on every bind; the task keeps the raw
                    // avatar path for the popup label it shows on tap.
                    new MyTask().execute(new TasksModel(groupView, imgPath1, groupsModel.getAvatarUrl()));
                    hold.groups.addView(groupView);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
        // The image grid gets a fresh adapter for this item's attachments and is hidden when there
        // are none; taps on its empty area open the same detail screen as the row.
        if (item.getAttachs() != null && item.getAttachs().size() > 0)
        {
            hold.gridView.setVisibility(View.VISIBLE);
            FashionGridViewAdapter adapter = new FashionGridViewAdapter(context, inflater, item.getAttachs());
            hold.gridView.setAdapter(adapter);
            hold.gridView.setOnBlankClickListener(new BlankClickListener(item,isgc));
        }
        else
        {
            hold.gridView.setVisibility(View.GONE);
        }
        if (isgc)
        {
            // Without a stored token, or with the text "null" stored, the add icon is shown
            // regardless of the item's follow status.
            String key = SharedPreferenceUtil.getDate(context, "AccessToken");
            if (key == null || key.equals("") || key.equals("null"))
            {
                hold.gzView.setBackgroundResource(R.drawable.btn_care_add);
            }
            else
            {
                // The follow icon follows the item's status string, compared literally to "true",
                // which addOrDelFavorite flips after a successful request.
                if (item.getFollowingStatus().equals("true"))
                {
                    hold.gzView.setBackgroundResource(R.drawable.btn_care_cancel);
                }
                else
                {
                    hold.gzView.setBackgroundResource(R.drawable.btn_care_add);
                }
            }
        }
        else
        {

            // Outside the isgc mode the cancel icon is always shown, matching addOrDelFavorite,
            // which always sends Delete in that mode.
            hold.gzView.setBackgroundResource(R.drawable.btn_care_cancel);
        }
        if (isme)
        {
            hold.gzView.setVisibility(View.GONE);
        }
        else
        {
            hold.gzView.setVisibility(View.VISIBLE);
        }

        // A tap anywhere else on the row opens the detail screen; unlike the comment area, it also
        // passes the author's user ID.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent();
                intent.setClass(context, FashionUserInfoActivity.class);
                intent.putExtra("aticID",item.getID());
                intent.putExtra("UserID",item.getInputUserID());
                intent.putExtra("isgc", isgc);
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    /**
     * Caches the row's child views; one instance lives in each inflated row's tag.
     */
    class Hold
    {
        public CircleImageView userImageView;

        public TextView userNameView;

        public TextView timeView;

        public TextView contentTextView;

        public MyGridView gridView;

        public TextView topsView;

        public TextView bottomsView;

        public TextView commentCountView;

        public LinearLayout topsLayout, bottomsLayout, commentLayout;

        public ImageView gzView;

        public LinearLayout groups;
    }

    /**
     * Like button handler: requires a stored access token, then calls zanCai with iszan true for
     * the row's item.
     */
    private class TopsClickListener implements View.OnClickListener
    {
        private TextView textView;

        private int position;
        public TopsClickListener(int position,TextView textView)
        {
            this.position=position;
            this.textView=textView;
        }

        @Override
        public void onClick(View v)
        {
            String key = SharedPreferenceUtil.getDate(context, "AccessToken");
            // A missing or "null" token shows a login prompt that cannot be cancelled; a timer
            // closes it and opens the login screen after 2000 ms.
            if (key == null || key.equals("") || key.equals("null"))
            {
                final Dialog dialog = new AlertDialog.Builder(context).setMessage("请您先登录").show();
                dialog.setCancelable(false);
                Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run()
                    {
                        dialog.dismiss();
                        Intent intent = new Intent(context, LoginActivity.class);
                        context.startActivity(intent);
                    }
                }, 2000);
            }
            else
            {
                // The row's TextView is passed along so zanCai can read the current count from it
                // and the handler can update it.
                zanCai(objs.get(position).getID(), true, isgc,textView,position);
            }
        }
    }

    /**
     * Dislike counterpart of TopsClickListener, with the same login check but calling zanCai with
     * iszan false.
     */
    private class BottomsClickListener implements View.OnClickListener
    {
        private TextView textView;

        private int position;
        public BottomsClickListener(int position,TextView textView)
        {
            this.position=position;
            this.textView=textView;
        }

        @Override
        public void onClick(View v)
        {
            String key = SharedPreferenceUtil.getDate(context, "AccessToken");
            if (key == null || key.equals("") || key.equals("null"))
            {
                final Dialog dialog = new AlertDialog.Builder(context).setMessage("请您先登录").show();
                dialog.setCancelable(false);
                Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run()
                    {
                        dialog.dismiss();
                        Intent intent = new Intent(context, LoginActivity.class);
                        context.startActivity(intent);
                    }
                }, 2000);
            }
            else
            {

                zanCai(objs.get(position).getID(), false, isgc,textView,position);
            }
        }
    }

    /**
     * Builds and shows a share view for the given post; the position argument is not stored.
     */
    private class ShareClickListener implements View.OnClickListener
    {
        private FashionUserModel obj;

        public ShareClickListener(int position,FashionUserModel obj)
        {
            this.obj=obj;
        }

        @Override
        public void onClick(View v)
        {
                try {
                    ShareView shareView=new ShareView(context,obj);
                    shareView.create();
                }catch (Exception e){
                    e.printStackTrace();
                }


        }
    }

    /**
     * Forwards the item's ID and the feed mode to showDialog, which hands the request to the
     * handler.
     */
    private class CommentClickListener implements View.OnClickListener
    {
        private int position;

        public CommentClickListener(int position)
        {
            this.position=position;
        }

        @Override
        public void onClick(View v)
        {
            showDialog(objs.get(position).getID(), isgc);
        }
    }

    /**
     * Passes the row's icon, item ID, author ID and position to addOrDelFavorite, which decides
     * between follow and unfollow.
     */
    private class FollowClickListener implements View.OnClickListener
    {
        private ImageView imageView;

        private int position;
        public FollowClickListener(int position,ImageView imageView)
        {
            this.position=position;
            this.imageView=imageView;
        }

        @Override
        public void onClick(View v)
        {
            addOrDelFavorite(imageView, objs.get(position).getID(),isgc,objs.get(position).getInputUserID(),position);
        }
    }

    /**
     * For example "a b\nc" becomes "a&nbsp;b<br/>c", keeping spacing and line breaks once the text
     * is parsed as HTML.
     */
    public static String replaceSpaceToCode(String str)
    {
        return str.replace(" ", "&nbsp;").replace("\n", "<br/>");
    }

    /**
     * For each entry of App.map, every HTML-escaped occurrence of the value text is replaced by an
     * img tag whose src is the entry's integer key, which imageGetter_resource later parses back
     * into a drawable ID; an entry (k, v) turns each escaped v into <img src="k" />.
     */
    private String msgConvert(String content)
    {
        Set<Map.Entry<Integer, String>> keys = App.map.entrySet();
        Iterator<Map.Entry<Integer, String>> iterator = keys.iterator();
        while (iterator.hasNext())
        {
            Map.Entry<Integer, String> entry = iterator.next();
            Integer key = entry.getKey();
            String value = entry.getValue();
            content = content.replace(TextUtils.htmlEncode(value), "<img src=\"" + key + "\" />");
        }
        return content;
    }

    /**
     * Reads the profile of the given user on a new thread and reports it with what 3 and the
     * parsed model as obj.
     */
    public void getUserStatus(final String userID)
    {
        new Thread() {
            // Created when the thread object is built, so the same Message is filled in run and
            // sent exactly once.
            Message message = Message.obtain();

            @Override
            public void run()
            {
                try
                {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("ActionCode", "Read");
                    jsonObject.put("ActionParms", null);
                    jsonObject.put("Content", userID);
                    String code = HttpUtil.postPrivate("http://www.stylehub.example/Service/SyncUserContent.ashx", jsonObject.toString(), true);
                    System.out.println("==============获取会员资料==============");
                    UserStaModel userStaModel = JsonUtil.JsonToBean(UserStaModel.class, code);
                    // If the reply is not an Ok status, the message is sent with what left at its
                    // default and no obj.
                    if (userStaModel != null && userStaModel.getStatusCode() != null && userStaModel.getStatusCode().equals("Ok"))
                    {
                        message.what = 3;
                        message.obj = userStaModel;
                    }
                }
                catch (Exception e)
                {
                    // Any failure, including a parse or network exception, sends what 110.
                    message.what = 110;
                    e.printStackTrace();
                }
                handler.sendMessage(message);
            }
        }.start();
    }

    /**
     * Opens the detail screen when the image grid reports a tap outside its images, passing the
     * item ID and the mode captured at bind time.
     */
    public class BlankClickListener implements MyGridView.OnBlankClickListener
    {

        private FashionUserModel item;
        private boolean isgc;
        public BlankClickListener(FashionUserModel item,boolean isgc)
        {
            this.item=item;
            this.isgc=isgc;
        }

        @Override
        public void BlankClickListener()
        {
            Intent intent = new Intent();
            intent.setClass(context, FashionUserInfoActivity.class);
            intent.putExtra("aticID", item.getID());
            intent.putExtra("isgc", isgc);
            context.startActivity(intent);

        }

    }
    /**
     * 关注
     */
    public void addOrDelFavorite(final ImageView imageView,final String id,final boolean isgc,final String userid,final int position)
    {
        // Following oneself is refused locally with a toast, before any thread or request is
        // started.
        if(userid.equals(SharedPreferenceUtil.getDate(context, "UserID"))){
            ToastUtil.showShortToast(context,"不能关注自己");
            return;
        }

        new Thread(){

            @Override
            public void run(){
                // On any exception the catch only prints it, so no message reaches the handler and
                // the caller sees no result.
                Message message=Message.obtain();
                try {
                    JSONObject jsonObject=new JSONObject();
                    List<JSONObject> parms=new ArrayList<JSONObject>();
                    JSONObject object=new JSONObject();
                    object.put("Key","AccessToken");
                    object.put("Value",SharedPreferenceUtil.getDate(context,"AccessToken"));
                    parms.add(object);

                    // In isgc mode the action toggles on the item's current status: "true" sends
                    // Delete, anything else sends Create; the other mode always sends Delete.
                    if (isgc)
                    {
                        if(objs.get(position).getFollowingStatus().equals("true")){
                            jsonObject.put("ActionCode","Delete");
                        }else{
                            jsonObject.put("ActionCode","Create");
                        }
                    }
                    else
                    {
                        jsonObject.put("ActionCode","Delete");
                    }
                    jsonObject.put("ActionParms",parms);
                    jsonObject.put("Content", "CMSUser_" + userid);
                    // The replacements run over the whole string: they strip every backslash, drop
                    // a quote before [ and after ], and turn [] into null, so a parameter list
                    // serialized as a quoted string goes out as a bare array.
                    String json = jsonObject.toString().replace("\\", "").replace("\"[", "[").replace("]\"", "]").replace("[]", "null");
                    String code=HttpUtil.post("https://www.stylehub.example/Service/SyncFavorite.ashx",json);
                    System.out.println("=================关注和取消关注广场朋友=============");
                    StatusModel statusModel= JsonUtil.JsonToBean(StatusModel.class,code);
                    // Only after the server answers Ok is the local status flipped, so the next
                    // bind and the next tap see the new state.
                    if(statusModel!=null&&statusModel.getStatusCode().equals("Ok")){
                        if (isgc)
                        {
                            // Reporting 16 after an unfollow and 15 after a follow, both carrying
                            // the icon as obj; in the other mode 14 is sent without an obj.
                            if(objs.get(position).getFollowingStatus().equals("true")){
                                objs.get(position).setFollowingStatus("false");
                                message.what=16;
                                message.obj=imageView;
                            }else{
                                objs.get(position).setFollowingStatus("true");
                                message.obj=imageView;
                                message.what=15;
                            }
                        }
                        else
                        {
                            message.what=14;
                        }
                    }else{
                        // A non-Ok reply sends 151 in isgc mode or 161 otherwise, with the parsed
                        // status, possibly null, as obj.
                        if (isgc)
                        {
                            message.what=151;
                        }
                        else
                        {
                            message.what=161;
                        }
                        message.obj=statusModel;
                    }
                    handler.sendMessage(message);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * 赞和踩
     * @param id
     */
    public void zanCai(final String id,final boolean iszan,final boolean isgc,final TextView textView,final int position) {
        // Likes or dislikes an article on a new thread; the request body is the same for both, and
        // only the endpoint differs by iszan.
        new Thread(){

            @Override
            public void run(){
                Message message=Message.obtain();
                try {
                    JSONObject jsonObject=new JSONObject();
                    List<JSONObject> parms=new ArrayList<JSONObject>();
                    JSONObject object=new JSONObject();
                    object.put("Key","AccessToken");
                    object.put("Value",SharedPreferenceUtil.getDate(context, "AccessToken"));
                    parms.add(object);


                    jsonObject.put("ActionCode","Create");
                    jsonObject.put("ActionParms",parms);
                    jsonObject.put("Content", "CMSArticle_" + id);
                    // Same string rewrite as in addOrDelFavorite, turning the serialized parameter
                    // list into a bare array or null.
                    String json = jsonObject.toString().replace("\\","").replace("\"[","[").replace("]\"","]").replace("[]","null");
                    String uploadurl;
                    if(iszan){
                        uploadurl="https://www.stylehub.example/Service/SyncDigup.ashx";
                    }else{
                        uploadurl="https://www.stylehub.example/Service/SyncDigdown.ashx";
                    }
                    String code=HttpUtil.post(uploadurl,json);
                    StatusModel statusModel= JsonUtil.JsonToBean(StatusModel.class, code);
                    if(statusModel!=null&&statusModel.getStatusCode().equals("Ok")){
                        // The new count comes from the TextView's current text plus one; for
                        // example "7" gives 8, stored as "8" in tops for a like (what 17) or in
                        // bottoms for a dislike (what 18). Non-numeric text throws and no message
                        // is sent.
                        int num=Integer.parseInt(textView.getText().toString())+1;
                        if(iszan){
                            objs.get(position).setTops( ""+num);
                            message.what=17;
                        }else{
                            objs.get(position).setBottoms(""+num);
                            message.what=18;
                        }

                        message.obj=textView;
                    }else{
                        // A non-Ok reply sends 171 with the parsed status as obj; exceptions send
                        // nothing.
                        message.what=171;
                        message.obj=statusModel;
                    }
                    handler.sendMessage(message);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * 评论
     * @param title
     * @param articleID
     * @param isgc
     */
    public void comment(final String title,final String articleID,final boolean isgc)
    {
        // Posts a comment on a new thread; the same title string is sent as both the Title and
        // Content parameters, along with the token and a TypeID of "1".
        new Thread(){

            @Override
            public void run(){
                Message message=Message.obtain();
                try {
                    JSONObject jsonObject=new JSONObject();
                    List<JSONObject> parms=new ArrayList<JSONObject>();
                    JSONObject object=new JSONObject();
                    object.put("Key","Title");
                    object.put("Value",title);
                    parms.add(object);

                    JSONObject object2=new JSONObject();
                    object2.put("Key","Content");
                    object2.put("Value",title);
                    parms.add(object2);

                    JSONObject object3=new JSONObject();
                    object3.put("Key","AccessToken");
                    object3.put("Value",SharedPreferenceUtil.getDate(context, "AccessToken"));
                    parms.add(object3);

                    JSONObject object4=new JSONObject();
                    object4.put("Key","TypeID");
                    object4.put("Value","1");
                    parms.add(object4);

                    jsonObject.put("ActionCode","Create");
                    // Unlike the other requests, the list is wrapped in a JSONArray, so toString
                    // already yields a real array and no string rewrite is needed.
                    jsonObject.put("ActionParms",new JSONArray(parms));
                    jsonObject.put("Content", "CMSArticle_" + articleID);
                    String json = jsonObject.toString();

                    String code=HttpUtil.postPrivate("https://www.stylehub.example/Service/SyncTopics.ashx",json,true);
                    StatusModel statusModel= JsonUtil.JsonToBean(StatusModel.class, code);
                    // On Ok it sends what 19 with "GC" or "GZ" as obj depending on the mode; a
                    // non-Ok reply sends 191 with the status, and an exception sends 110.
                    if(statusModel!=null&&statusModel.getStatusCode().equals("Ok")){
                        message.what=19;
                        if (isgc)
                        {
                            message.obj="GC";
                        }
                        else
                        {
                            message.obj="GZ";
                        }
                    }else{
                        message.what=191;
                        message.obj=statusModel;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    message.what=110;
                }
                handler.sendMessage(message);
            }
        }.start();
    }

    /**
     * @param articleID
     * @param isgc
     */
    public void showDialog(String articleID,boolean isgc)
    {
        // Sends what 300 to the handler, carrying the article ID as arg1 and the mode as arg2 (1
        // for isgc); an ID that is not a decimal integer throws NumberFormatException on the
        // calling thread before anything is sent.
        Message message=Message.obtain();
        message.arg1=Integer.parseInt(articleID);
        message.arg2=isgc?1:0;
        message.what=300;
        handler.sendMessage(message);
    }



    /**
     * 图片加载
     */
    class MyTask extends AsyncTask<TasksModel,Void, Bitmap> {
        /**
         * Set in doInBackground and read in onPostExecute, which the framework runs after it on
         * the main thread, so they are filled before use.
         */
        ImageView img;String oldurl;

        @Override
        protected Bitmap doInBackground(TasksModel... params)
        {
            img=params[0].imageView;
            oldurl=params[0].oldurl;
            String website=params[0].urlString;
            // A failed connection or decode leaves the bitmap null, and onPostExecute then sets a
            // null image while still attaching the tap popup.
            Bitmap bitmap = null;
            URL myFileUrl=null;
            try {
                myFileUrl = new URL(website);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            try {
                HttpURLConnection conn=(HttpURLConnection)myFileUrl.openConnection();
                conn.setDoInput(true);
                conn.connect();
                InputStream is = conn.getInputStream();
                bitmap = BitmapFactory.decodeStream(is);
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return bitmap;
        }
        @Override
        protected void onPostExecute(Bitmap result) {

            // Tapping a group icon shows an 80 by 80 popup with the group text derived from the
            // raw avatar path, placed 20 pixels left of the icon and one popup height above it,
            // and dismissed after 1000 ms.
            img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    TextView tv=new TextView(context);
                    tv.setBackgroundResource(R.drawable.pop_msg_bg);
                    tv.setLayoutParams(new ViewGroup.LayoutParams(-1,-1));
                    tv.setTextColor(Color.GRAY);
                    tv.setGravity(Gravity.CENTER_HORIZONTAL);
                    tv.setPadding(0, 10, 0, 0);
                    tv.setTextSize(10);
                    tv.setText(StringUtil.getGroup(oldurl));
                    final PopupWindow popupWindow=new PopupWindow(tv, 80, 80);
                    popupWindow.setFocusable(true);
                    popupWindow.setOutsideTouchable(true);
                    // An empty background drawable is set along with outside touchable, so a tap
                    // outside the popup also dismisses it.
                    popupWindow.setBackgroundDrawable(new BitmapDrawable());
                    int[] location = new int[2];
                    v.getLocationOnScreen(location);

                    popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, location[0] - 20, location[1] - popupWindow.getHeight());
                    new Handler().postDelayed(new Runnable()
                    {
                        public void run()
                        {
                            popupWindow.dismiss();
                        }
                    }, 1000);
                }
            });

            img.setImageBitmap(result);
            super.onPostExecute(result);
        }
    }



    /**
     * Resolves the src values written by msgConvert: each src is parsed as a drawable resource ID
     * and drawn at 35 by 35, so any img src that is not an integer throws NumberFormatException
     * during Html.fromHtml.
     */
    final Html.ImageGetter imageGetter_resource = new Html.ImageGetter() {
        @Override
        public Drawable getDrawable(String source) {

            int rId = Integer.parseInt(source);
            //根据id从资源文件中获取图片对象
            Drawable d = context.getResources().getDrawable(rId);
            d.setBounds(0, 0, 35, 35);//此处设置的是图片显示大小
            return d;
        }
    };
}
