/*
 * Shows one article's detail page: it fetches the article on a background thread, renders its
 * introduction in a WebView inside the list header, and pages its comments into an XListView ten
 * at a time. Every worker thread reports back through one Handler built in newHandler; each
 * outcome has its own message code, and a failure code pairs with each action code (11/111,
 * 12/121, and so on). onStart picks the article, either by a plain ID or by a position in a
 * LogoNewModel list that horizontal flings step through. Favorite, like, dislike and comment
 * require a stored AccessToken; without one, a prompt opens LoginActivity after two seconds.
 * Fields such as logoID, pindex, loadmore, isHF and accessToken are written on the UI thread and
 * read by the worker threads when their requests are built.
 */
package com.torbelor.logo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.torbelor.home.R;
import com.torbelor.model.ArticleCommListModel;
import com.torbelor.model.LogoNewModel;
import com.torbelor.model.NewLogoInfoStatusModel;
import com.torbelor.model.StatusModel;
import com.torbelor.userserver.LoginActivity;
import com.torbelor.util.ClickUtil;
import com.torbelor.util.HttpUtil;
import com.torbelor.util.JsonUtil;
import com.torbelor.util.ListUtil;
import com.torbelor.util.SharedPreferenceUtil;
import com.torbelor.util.ToastUtil;
import com.torbelor.util.manager.AppManager;
import com.torbelor.view.XListView;
import com.torbelor.view.popupview.ShareView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 文章详情界面
 */
public class NewLogoInfoActivity extends Activity implements View.OnClickListener, View.OnTouchListener{
    private XListView listView;
    private WebView webView;
    private View headView;//listView 头布局
    private TextView authorAndTimeView;
    /**
     * ID of the article being shown; onStart or initDate sets it before starting the fetch
     * threads, which read it to build each request's Content.
     */
    private String logoID;//文章ID
    private Context context;
    private NewLogoInfoStatusModel newLogoInfoStatusModel;
    /**
     * 1-based comment page index sent as PageIndex; loadMore increments it, message 110 rolls it
     * back, and loading a new article or posting a comment resets it to 1.
     */
    private int pindex=1;
    private NewLogoCommInfoAdapter adapter;//评论适配器
    /**
     * When true, the next comment result (message 3) is appended to the adapter instead of
     * replacing the list; the handler also sets it after any full page of 10.
     */
    private boolean loadmore=false;
    private TextView zanView,caiView,favView,commentView;
    /**
     * Counts kept as strings for display; strAdd's incremented value is shown in the views but is
     * not stored back into these fields.
     */
    private String zantex,caitex,commenttex,favtex;//赞，踩，收藏，评论
    private ProgressDialog dialog;
    private Handler handler;

    /**
     * After a successful comment this stays true, so first-page results refill the existing
     * adapter instead of building a new one.
     */
    private boolean isComment=false;
    /**
     * Text taken from the comment dialog just before comment() starts; the worker thread reads it
     * as both Title and Content.
     */
    private String contentString;//评论内容

    private ImageView shareImageView;//分享

    /**
     * Set from the intent extra in onStart, then overwritten from shared preferences on each
     * action click; the action threads send whichever value was stored last.
     */
    private String accessToken;

    private StatusModel statusModel;

    /**
     * Article list passed by the intent; when present, position indexes its items and flings move
     * through them.
     */
    private LogoNewModel logoNewModel;
    private int position;
    private GestureDetector gestureDetector;
    /** 头部的htmlheader */
    private String htmlHeader = "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" "
            + "\"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">"
            + "<html xmlns=\"http://www.w3.org/1999/xhtml\">"
            + "<head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />"
            + "<meta content=\"width=device-width, initial-scale=1.0, minimum-scale=1.0, maximum-scale=1.0,"
            + "user-scalable=no\" name=\"viewport\" id=\"viewport\" />"
            + "<style>body { text-align: left; }"
            + "a { color:#4D86C6; text-decoration: none; }"
            + "#content { font-size:12.0pt; line-height:1.45em; font-family:'HiraginoSansGB W3'; color:#666666; }"
            + "#content p { padding:0; margin:15pt 0px; display: block; }"
            + "#content span, #content span[style], #content font, #content font[style] { color:#666666 !important;"
            + " font-family:'HiraginoSansGB W3' !important; font-size:12.0pt !important;}"
            + "#content img, #content table { width:100%% !important;}"
            + "#content table, #content table td, #content table th { border:1px solid #cccccc; border-collapse:collapse; }"
            + "   </style></head>" + "<body><form><div" + " id=\"content\" " +
            "font-size:12.0pt; font-family:'宋体'; color:#000000;><center style=\" font-size:14pt; font-weight:700; \">";

    /** 尾部 */
    private String htmlFooter = "</div> </form>"
            + "</body>" + "</html>";

    private TextView titleTextView;

    /**
     * The header is inflated before initView because the WebView and the author, time and share
     * views live inside it; the Handler is created here so it exists before onStart starts any
     * fetch thread.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.articleinfo_main);
        AppManager.getAppManager().addActivity(this);
        context=this;
        // Inflated without a parent; initView attaches it as the list header, which is why its
        // children are found through headView and not the activity.
        headView= LayoutInflater.from(context).inflate(R.layout.articleinfo_header, null);
        // This single progress dialog is shown by onFling and dismissed by the handler on message
        // 1 or -1.
        dialog=new ProgressDialog(context);
        dialog.setCanceledOnTouchOutside(false);

        // Fed from both onTouch (list and WebView) and onTouchEvent, so a swipe over the article
        // text or the comments is detected.
        gestureDetector=new GestureDetector(this, onGestureListener);//获取GestureDetector对象
        titleTextView= (TextView) findViewById(R.id.articleinfo_top_title);
        newHandler();
        initView();
    }

    /**
     * Returns the detector's result as the listener's verdict; because onFling returns false, a
     * fling is not reported as consumed, and the list or WebView still handles the event.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return gestureDetector.onTouchEvent(event);//在触屏事件触发时候调用处理方法
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event);//在触屏事件触发时候调用处理方法
    }

    //处理滑动手势
    GestureDetector.OnGestureListener onGestureListener =new GestureDetector.SimpleOnGestureListener(){
        // A swipe counts only when vertical travel is under 150 px and horizontal travel is over
        // 200 px. Example: start x=500, y=300, end x=250, y=340 gives dx=-250 and dy=40, a left
        // swipe, so position advances by one. A dx of 0 or more takes the right-swipe branch and
        // goes back one item.
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            float slidingSpacex=e2.getX()-e1.getX();
            float slidingSpacey=e2.getY()-e1.getY();
            float slidingSlineAcex=200;//水平滑动临界值
            float slidingSlineAcey=150;//垂直滑动临界值
            if(Math.abs(slidingSpacey)<slidingSlineAcey){

                if(slidingSpacex<0){//往左滑动
                    if(Math.abs(slidingSpacex)> slidingSlineAcex){

                      // The index is moved first and undone if it falls out of range, so position
                      // always stays a valid index into the item list.
                      position+=1;
                        //加载下一页的资讯
                        if(logoNewModel==null||position >=logoNewModel.getContent().getItems().size()){
                            ToastUtil.showShortToast(context,"无更多资讯");
                            position=position-1;
                        }else{
                            dialog.setMessage("正在加载");
                            dialog.show();
                            // initDate reloads the detail and the first comment page; the dialog
                            // stays up until getLogoInfo posts 1 or -1.
                            initDate();
                        }
                    }
                }else{
                    if(Math.abs(slidingSpacex)> slidingSlineAcex){
                        position-=1;
                        //加载上一页的资讯
                        if(position<0){
                            ToastUtil.showShortToast(context,"无更多资讯");
                            // Clamped back to the first item instead of moving before it.
                            position=0;
                        }else{
                            dialog.setMessage("正在加载");
                            dialog.show();
                            initDate();
                        }
                    }
                }
            }
            // Reports the fling as not handled in every case.
            return false;
        }
    };

    /**
     * The Handler is bound to the thread that creates it, here the UI thread from onCreate, so
     * every worker thread updates views only through these cases. Each case owns one message code.
     */
    public void newHandler(){
       handler=new Handler(){
           @Override
           public void handleMessage(Message msg) {
               super.handleMessage(msg);
               switch (msg.what) {
               // Detail load failed: only the progress dialog is closed, and the previously shown
               // article stays on screen.
               case -1:
                   dialog.dismiss();
                   break;
               case 1:
                   dialog.dismiss();
                   // The worker thread stored newLogoInfoStatusModel before posting 1, so
                   // updateViewData can read it here.
                   updateViewData();
                   break;
               // Three paths: the first page of a freshly opened article builds a new adapter; the
               // first page after a posted comment refills the old adapter; a later page is
               // appended.
               case 3://评论列表
                   ArticleCommListModel articleCommListModel=(ArticleCommListModel) msg.obj;
                   if(!loadmore){//首次加载
                       // The server's total replaces whatever count was shown from the list item
                       // or the detail.
                       commentView.setText(String.valueOf(articleCommListModel.getContent().getTotalItems()));

                       if(!isComment){//评论完成后会刷新列表故不需要重新设置适配器
                           // The adapter receives this handler; case 1112 expects the reply
                           // target's name in obj and two IDs in arg1 and arg2.
                           adapter=new NewLogoCommInfoAdapter(context, handler, articleCommListModel.getContent().getItems());
                           listView.setAdapter( adapter);
                       }else{
                           adapter.clearAll();
                           adapter.add(articleCommListModel.getContent().getItems());
                           adapter.notifyDataSetChanged();
                       }
                   }else{
                       adapter.add(articleCommListModel.getContent().getItems());
                       adapter.notifyDataSetChanged();
                   }

                   // Page size 10 matches the PageSize sent in getLogoCommInfo, so a full page
                   // means more may exist. Example: 10 items enable pull-to-load and set loadmore;
                   // 7 items or a null list disable it.
                   if(articleCommListModel.getContent().getItems()!=null&&articleCommListModel.getContent().getItems().size()>=10){
                       listView.setPullLoadEnable(true);
                       loadmore=true;
                   }else{
                       listView.setPullLoadEnable(false);
                       loadmore=false;
                   }
                   // The list's height is recomputed after rows change, since the list sits below
                   // the WebView header.
                   ListUtil.setListViewHeightBasedOnChildren2(listView);
                   break;
               // The page index is rolled back only for a load-more request, so the next pull asks
               // for the same page again. Example: pindex 3 fails and becomes 2; the next pull
               // requests 3 again.
               case 110://评论列表加载失败
                   if(loadmore){
                       pindex--;
                   }
                   listView.stopLoadMore();
                   ToastUtil.showShortToast(context, "网络似乎不给力哦！");
                   break;
               // Shows the favorite count plus one, without refetching.
               case 11://收藏
                   favView.setText(strAdd(favtex));
                   ToastUtil.showShortToast(context, "已收藏");
                   break;
               case 111://收藏
                   // obj is null when the request threw or the response failed to parse; only a
                   // non-null status message is shown.
                   if (msg.obj!=null) {
                       ToastUtil.showShortToast(context, ((StatusModel) msg.obj).getStatusMessage());
                   }
                   break;
               case 12://赞
                   // Shows the like count plus one; the StatusModel tops() sends in obj is not
                   // used here.
                   zanView.setText(strAdd(zantex));
                   ToastUtil.showShortToast(context, "已赞");
                   break;
               case 121://赞
                   if (msg.obj!=null) {
                       ToastUtil.showShortToast(context, ((StatusModel) msg.obj).getStatusMessage());
                   }
                   break;
               case 13://踩
                   // Shows the dislike count plus one.
                   caiView.setText(strAdd(caitex));
                   ToastUtil.showShortToast(context, "已踩");
                   break;
               case 131://踩
                   if (msg.obj!=null) {
                       ToastUtil.showShortToast(context, ((StatusModel) msg.obj).getStatusMessage());
                   }
                   break;
               // After a posted comment or reply, paging resets and the first page is fetched
               // again; isComment makes case 3 refill the existing adapter.
               case 14://评论
                   Toast.makeText(context, "评论成功", Toast.LENGTH_SHORT).show();
                   commentView.setText(strAdd(commenttex));
                   pindex=1;
                   loadmore=false;
                   isComment=true;
                   getLogoCommInfo();
                   break;
               case 141://评论
                   if (msg.obj!=null) {
                       ToastUtil.showShortToast(context, ((StatusModel) msg.obj).getStatusMessage());
                   }
                   break;
               case 1001://设置第一次启动即为0
                   // Writes "0" under ISFIRST through SharedPreferenceUtil.
                   SharedPreferenceUtil.saveDate(context, "0", "ISFIRST");
                   break;
               // Switches the next comment into reply mode: arg1 becomes the PostID and arg2 the
               // Content of the reply request, and obj, the name, goes into the dialog hint.
               case 1112://回复
                   if(msg.obj!=null){
                       isHF=true;
                       hfStr = "回复: " + msg.obj.toString() + "   ";
                       replyId = msg.arg1;
                       topicId = msg.arg2;
                       showDialog(msg.obj.toString());
                   }

                   break;
               }
           }
       };
    }

    /** 分享 */
    private void share(View v) {
        try {
            ShareView popView = new ShareView(context,newLogoInfoStatusModel.getContent());
            popView.create();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**********************文本框数值增一操作**************************/
    public String strAdd(String str){
        try{
            int n=Integer.parseInt(str);
            n++;
            str=String.valueOf(n);
        }catch(NumberFormatException e){
            e.printStackTrace();
        }
        return  str;
    }

    /**
     * Must run after headView is inflated. The header is added before any adapter is set, and the
     * adapter is only set later in message 3. Pull-to-refresh is off, so only onLoadMore does
     * anything.
     */
    public void initView(){
        webView=(WebView) headView.findViewById(R.id.articleinfo_webview);
        listView=(XListView) findViewById(R.id.articleinfo_listview);
        listView.setPullLoadEnable(true);//使得导航可以下滑加载
        listView.setPullRefreshEnable(false);
        listView.addHeaderView(headView);
        listView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                loadMore();
            }
        });

        // Both the list and the WebView forward touches to the gesture detector.
        listView.setOnTouchListener(this);
        webView.setOnTouchListener(this);

        authorAndTimeView=(TextView) headView.findViewById(R.id.articleinfo_authorandtimeview);
        shareImageView=(ImageView) headView.findViewById(R.id.articleinfo_share);
        shareImageView.setOnClickListener(this);
        zanView=(TextView) findViewById(R.id.articleinfo_zanview);
        caiView=(TextView) findViewById(R.id.articleinfo_caiview);
        favView=(TextView) findViewById(R.id.articleinfo_favview);
        commentView=(TextView) findViewById(R.id.articleinfo_commentview);

        findViewById(R.id.bottom_zan).setOnClickListener(this);
        findViewById(R.id.bottom_cai).setOnClickListener(this);
        findViewById(R.id.bottom_fav).setOnClickListener(this);
        findViewById(R.id.bottom_com).setOnClickListener(this);


    }

    //加载下一页评论
    private void loadMore(){
        pindex++;
        loadmore=true;
        getLogoCommInfo();
    }

    /**
     * Builds one HTML page: the header markup, the title, a closing center tag, the introduction
     * with every &nbsp; removed, then the footer. Root-relative image sources are rewritten to
     * absolute addresses because the page is loaded with a null base URL.
     */
    public void updateViewData(){
        webView.getSettings().setJavaScriptEnabled(true);
        String logoInfoString=newLogoInfoStatusModel.getContent().getDetail().getIntroduction().replace("&nbsp;", "");
        String title=newLogoInfoStatusModel.getContent().getTitle();
         logoInfoString=htmlHeader+title+"</center>" + logoInfoString + htmlFooter;
         logoInfoString=logoInfoString.replace("src=\"/", "src=\"http://www.portal.example/");
        webView.loadDataWithBaseURL(null, logoInfoString, "text/html; charset=UTF-8", null, null);
        webView.reload(); // 刷新
        System.out.println("time="+newLogoInfoStatusModel.getContent().getInputTime());
        String time=newLogoInfoStatusModel.getContent().getInputTime();
        // Only the first 10 characters of a longer input time are shown; a null time would throw
        // here.
        if (time.length()>10) {
            time=time.substring(0, 10);
        }
        authorAndTimeView.setText("作者："+newLogoInfoStatusModel.getContent().getInputUser()+
                "   日期："+time);
        zantex=newLogoInfoStatusModel.getContent().getTops();
        // An empty count or the literal text "null" becomes "0", so strAdd can parse it later. The
        // same rule applies to all four counts below.
        if(TextUtils.isEmpty(zantex)||"null".equals(zantex)){
            zantex="0";
        }
        zanView.setText(zantex);
        caitex=newLogoInfoStatusModel.getContent().getBottoms();
        if(TextUtils.isEmpty(caitex)||"null".equals(caitex)){
            caitex="0";
        }
        caiView.setText(caitex);
        favtex=newLogoInfoStatusModel.getContent().getFollowers();
        if(TextUtils.isEmpty(favtex)||"null".equals(favtex)){
            favtex="0";
        }
        favView.setText(favtex);
        commenttex=newLogoInfoStatusModel.getContent().getComments();
        if(TextUtils.isEmpty(commenttex)||"null".equals(commenttex)){
            commenttex="0";
        }
        commentView.setText(commenttex);
    }


    /**
     * Runs the request off the UI thread and always posts exactly one message, 1 or -1, so the
     * progress dialog is always closed.
     */
    public void getLogoInfo(){
        new Thread(){
            public void run() {
                Message msg=Message.obtain();
                try {
                    JSONObject entity = new JSONObject();
                    entity.put("ActionCode", "Read");

                    // Android's JSONObject.put drops the key when the value is null, so
                    // ActionParms is absent from this request.
                    entity.put("ActionParms", null);
                    entity.put("Content", logoID);

                    String entityString=entity.toString();
                    // Removes every backslash and unquotes "[ and ]" so a list that was serialized
                    // as a quoted string becomes a raw JSON array. The same rewrite is applied to
                    // the whole body, including values.
                    entityString=entityString.replace("\\", "").replace("\"[", "[").replace("]\"", "]");

                    String url="http://www.portal.example/Service/SyncProductContent.ashx";
                    String json=HttpUtil.post(url,entityString,entity, true);
                    System.out.println("===========查看新品速递返回信息==================");
                    System.out.println("json="+json);
                    // Stored in the field from the worker thread; the handler reads it only after
                    // message 1. Success requires a status code of exactly "Ok".
                    newLogoInfoStatusModel=JsonUtil.JsonToBean(NewLogoInfoStatusModel.class, json);
                    if(newLogoInfoStatusModel!=null&&newLogoInfoStatusModel.getStatusCode().equals("Ok")){
                        msg.what=1;
                    }else {
                        msg.what=-1;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    msg.what=-1;
                }
                handler.sendMessage(msg);
            };
        }.start();
    }
    /**
     * Requests page pindex of the article's comments, 10 per page, with TypeID 1. pindex is read
     * when the worker thread runs, after loadMore or the resets have updated it.
     */
    public void getLogoCommInfo(){
        new Thread(){
            public void run() {
                Message msg=Message.obtain();
                try {
                    JSONObject entity = new JSONObject();
                    List<JSONObject> params = new ArrayList<JSONObject>();
                    JSONObject params1 = new JSONObject();
                    params1.put("Key", "PageSize");
                    params1.put("Value", "10");
                    params.add(params1);

                    JSONObject params2 = new JSONObject();
                    params2.put("Key", "PageIndex");
                    params2.put("Value", String.valueOf(pindex));
                    params.add(params2);

                    JSONObject params3 = new JSONObject();
                    params3.put("Key", "TypeID");
                    params3.put("Value", "1");
                    params.add(params3);

                    entity.put("ActionCode", "Read");
                    // A plain List is put here, so serializing the entity quotes and escapes it;
                    // the string rewrite below turns it back into an array.
                    entity.put("ActionParms", params);
                    entity.put("Content", "CMSProduct_"+logoID);

                    String entityString=entity.toString();
                    entityString=entityString.replace("\\", "").replace("\"[", "[").replace("]\"", "]");

                    String url="http://www.portal.example/Service/SyncTopicsContent.ashx";
                    String json=HttpUtil.postPrivate(url, entityString, true);

                    ArticleCommListModel articleCommListModel=JsonUtil.JsonToBean(ArticleCommListModel.class, json);
                    // Success posts 3 with the model in obj; any null, non-"Ok" or exception path
                    // posts 110.
                    if(articleCommListModel!=null&&articleCommListModel.getStatusCode().equals("Ok")){
                        msg.what=3;
                        msg.obj=articleCommListModel;
                    }else{
                        msg.what=110;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    msg.what=110;
                }
                handler.sendMessage(msg);
            };
        }.start();
    }
    /**
     * Sharing needs no login. Every other button reads AccessToken from preferences on each click
     * and runs its action only when the token is non-null and non-empty.
     */
    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.articleinfo_share){//分享
            share(v);
        }else{

            accessToken=SharedPreferenceUtil.getDate(context, "AccessToken");
            if(accessToken!=null&&!accessToken.equals("")){
                switch (v.getId()) {
                    case R.id.bottom_fav://收藏
                        collect();
                        break;
                    case R.id.bottom_com://评论
                        // A comment from the bottom bar is never a reply, even after an earlier
                        // reply dialog.
                        isHF=false;
                        showDialog("");
                        break;
                    case R.id.bottom_zan://赞
                        tops();
                        break;
                    case R.id.bottom_cai://踩
                        bottom();
                        break;
                }

            }else{
                // This local dialog shadows the progress dialog field. After 2000 ms the timer
                // closes it and opens LoginActivity.
                final Dialog dialog= new AlertDialog.Builder(context).setMessage("请您先登录").show();
                dialog.setCancelable(false);
                Timer timer = new Timer();
                timer.schedule(new TimerTask(){
                    @Override
                    public void run() {
                        dialog.dismiss();
                        Intent intent = new Intent(context,
                                LoginActivity.class);
                        context.startActivity(intent);
                    }
                }, 2000);
            }

        }

    }

    //是否是回复
    private boolean isHF=false;
    /**
     * Set to "回复: " plus the name when a reply is chosen in case 1112.
     */
    private String hfStr="";// 回复: 名字
    /**
     * Sent as PostID when isHF is true.
     */
    private int replyId=0;//评论id
    /**
     * Sent as the Content of a reply request instead of the article ID.
     */
    private int topicId=0;


    /** 评论的dialog */
    public void showDialog(String hfName){
        final EditText et = new EditText(context);
        if(isHF){
            et.setHint("回复"+hfName+":");
        }else{
            et.setHint("写评论");
        }
        et.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,int count) {
                if (s.length()>129 && s.length()<139) {
                    ToastUtil.showShortToast(context,"还能输入" + (139 - s.length())+ "个字");
                }
                if (s.length()>139) {
                    ToastUtil.showShortToast(context,"评论内容不能超过139个字");
                    et.setText(et.getText().toString().substring(0,et.getText().toString().length()-1));
                    Editable editable = et.getText();
                    int len = editable.length();
                    et.setSelection(len);
                }else{
                    et.setEnabled(true);
                }

            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {}
            @Override
            public void afterTextChanged(Editable s) {}
        });
        new AlertDialog.Builder(context)
                .setTitle("评论")
                .setIcon(android.R.drawable.ic_dialog_info)
                .setView(et)
                .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        String input = et.getText().toString();
                        if (input.equals("")) {
                            ToastUtil.showShortToast(context , "评论内容不能为空");
                        }else{
                            contentString=input;
                            // A second length check for text that got past the watcher.
                            if(contentString.length()>139){
                                ToastUtil.showShortToast(context , "评论内容不能超过139个字");
                            }else{
                                comment();
                            }

                        }
                    }
                })
                .setPositiveButton("取消", null).show();
    }
    //收藏
    public void collect(){
        new Thread(){
            public void run() {
                Message msg=Message.obtain();
                try {
                    JSONObject entity = new JSONObject();
                    List<JSONObject> params = new ArrayList<JSONObject>();
                    JSONObject params1 = new JSONObject();
                    params1.put("Key", "AccessToken");
                    params1.put("Value", accessToken);
                    params.add(params1);

                    entity.put("ActionCode", "Create");
                    entity.put("ActionParms", params);
                    entity.put("Content", "CMSProduct_"+logoID);

                    String entityString=entity.toString();
                    entityString=entityString.replace("\\", "").replace("\"[", "[").replace("]\"", "]");

                    String url="https://www.portal.example/Service/SyncFavorite.ashx";
                    String json=HttpUtil.postPrivate(url, entityString, true);
                    System.out.println("===========收藏品牌返回信息==================");
                    statusModel=JsonUtil.JsonToBean(StatusModel.class, json);
                    if(statusModel!=null&&statusModel.getStatusCode().equals("Ok")){
                        msg.what=11;
                    }else {
                            msg.what=111;
                            msg.obj=statusModel;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    msg.what=111;
                }
                handler.sendMessage(msg);
            };
        }.start();
    }
    //赞
    public void tops(){
        new Thread(){
            public void run() {
                Message msg=Message.obtain();
                try {
                    JSONObject entity = new JSONObject();
                    List<JSONObject> params = new ArrayList<JSONObject>();
                    JSONObject params1 = new JSONObject();
                    params1.put("Key", "AccessToken");
                    params1.put("Value", accessToken);
                    params.add(params1);

                    entity.put("ActionCode", "Create");
                    entity.put("ActionParms", params);
                    entity.put("Content", "CMSProduct_"+logoID);

                    String entityString=entity.toString();
                    entityString=entityString.replace("\\", "").replace("\"[", "[").replace("]\"", "]");

                    String url="https://www.portal.example/Service/SyncDigup.ashx";
                    String json=HttpUtil.postPrivate(url, entityString, true);
                    System.out.println("===========赞品牌返回信息==================");

                    statusModel=JsonUtil.JsonToBean(StatusModel.class, json);
                    if(statusModel!=null&&statusModel.getStatusCode().equals("Ok")){
                        msg.what=12;
                        msg.obj=statusModel;
                    }else {
                        msg.what=121;
                        msg.obj=statusModel;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    msg.what=121;
                }
                handler.sendMessage(msg);
            };
        }.start();
    }
    //踩
    public void bottom(){
        new Thread(){
            public void run() {
                Message msg=Message.obtain();
                try {
                    JSONObject entity = new JSONObject();
                    List<JSONObject> params = new ArrayList<JSONObject>();
                    JSONObject params1 = new JSONObject();
                    params1.put("Key", "AccessToken");
                    params1.put("Value", accessToken);
                    params.add(params1);

                    entity.put("ActionCode", "Create");
                    entity.put("ActionParms", params);
                    entity.put("Content", "CMSProduct_"+logoID);

                    String entityString=entity.toString();
                    entityString=entityString.replace("\\", "").replace("\"[", "[").replace("]\"", "]");

                    String url="https://www.portal.example/Service/SyncDigdown.ashx";
                    String json=HttpUtil.postPrivate(url, entityString, true);
                    System.out.println("===========踩品牌返回信息==================");

                    statusModel=JsonUtil.JsonToBean(StatusModel.class, json);
                    if(statusModel!=null&&statusModel.getStatusCode().equals("Ok")){
                        msg.what=13;
                    }else {
                        msg.what=131;
                        msg.obj=statusModel;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    msg.what=131;
                }
                handler.sendMessage(msg);
            };
        }.start();
    }
    //评论
    public void comment(){
        new Thread(){
            public void run() {
                Message msg=Message.obtain();
                try {
                    JSONObject entity = new JSONObject();
                    List<JSONObject> params = new ArrayList<JSONObject>();
                    JSONObject params1 = new JSONObject();
                    params1.put("Key", "Title");
                    params1.put("Value", contentString);
                    params.add(params1);


                    JSONObject params6 = new JSONObject();
                    params6.put("Key", "Content");
                    params6.put("Value", contentString);
                    params.add(params6);


                    JSONObject params2 = new JSONObject();
                    params2.put("Key", "AccessToken");
                    params2.put("Value", accessToken);
                    params.add(params2);

                    JSONObject params3 = new JSONObject();
                    params3.put("Key", "TypeID");
                    params3.put("Value", "1");
                    params.add(params3);

                    if(isHF){
                    JSONObject params4 = new JSONObject();
                    params4.put("Key", "PostID");
                    params4.put("Value", String.valueOf(replyId));
                    params.add(params4);
                    }

                    entity.put("ActionCode", "Create");
                    // Wrapped in a JSONArray, so it serializes as a real array and the backslash
                    // and bracket rewrite used elsewhere is skipped. Backslashes the user typed
                    // are kept.
                    entity.put("ActionParms", new JSONArray(params));
                    String url="";
                    if(isHF){
                        url="https://www.portal.example/Service/SyncTopicsContent.ashx";
                        entity.put("Content", topicId+"");
                    }else{
                        url="https://www.portal.example/Service/SyncTopics.ashx";
                        entity.put("Content", "CMSProduct_"+logoID);
                    }

                    String entityString=entity.toString();

                    String json=HttpUtil.postPrivate(url, entityString, true);
                    System.out.println("===========评论品牌返回信息==================");


                    statusModel=JsonUtil.JsonToBean(StatusModel.class, json);
                    if(statusModel!=null&&statusModel.getStatusCode().equals("Ok")){
                        msg.what=14;
                    }else {
                        msg.what=141;
                        msg.obj=statusModel;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    msg.what=141;
                }
                handler.sendMessage(msg);
            };
        }.start();
    }

    /** 返回 */
    public void back(View v) {
        finish();

    }

    /**
     * Runs on every return to the screen, so the article and its first comment page are fetched
     * again each time, for example after coming back from LoginActivity. The list and position are
     * read from the intent only while logoNewModel is null, so the item reached by swiping is
     * kept.
     */
    @Override
    protected void onStart() {
        Intent intent=getIntent();
        if(intent.getExtras()!=null&&logoNewModel==null){//再次onStart时留在滑到的资讯
            logoNewModel= (LogoNewModel) intent.getExtras().getSerializable("logoNewModel");
            position=intent.getIntExtra("position",0);
        }
        accessToken=intent.getStringExtra("accessToken");
        if(logoNewModel!=null){
            initDate();
        }else{
            logoID=intent.getStringExtra("logoID");
            zantex=intent.getStringExtra("topsTxt");
            caitex=intent.getStringExtra("bottomTxt");
            favtex=intent.getStringExtra("followingTxt");
            commenttex=intent.getStringExtra("commentTxt");
            // In single-ID mode the counts come from intent extras until updateViewData replaces
            // them with the detail's values.
            ClickUtil.getClick(context,handler,logoID, "http://www.portal.example/Product/GeneralDetail.aspx?ID="+logoID,"Product");
            pindex=1;
            loadmore=false;

            getLogoInfo();
            getLogoCommInfo();
        }
        super.onStart();
    }

    /**
     * Requires 0 <= position < item count: onFling enforces this, but the position taken from the
     * intent is not checked. The list item's counts are shown first and then replaced by the
     * detail's counts when message 1 arrives.
     */
    public void initDate(){
        if(logoNewModel!=null)
        {
            logoID=logoNewModel.getContent().getItems().get(position).getID();
            zantex=logoNewModel.getContent().getItems().get(position).getTops();
            caitex=logoNewModel.getContent().getItems().get(position).getBottoms();
            favtex=logoNewModel.getContent().getItems().get(position).getFollowers();
            commenttex=logoNewModel.getContent().getItems().get(position).getComments();
            ClickUtil.getClick(context,handler,logoID, "http://www.portal.example/Product/GeneralDetail.aspx?ID="+logoID,"Product");
            // Paging is reset so the first comment page of the new article replaces the previous
            // article's list rather than being appended.
            pindex=1;
            loadmore=false;

            getLogoInfo();
            getLogoCommInfo();
        }
    }

    /**
     * Stores value under the key named defaultvalue in the private "FS" preferences; commit writes
     * synchronously.
     */
    public void saveDate(String value, String defaultvalue) {
        SharedPreferences sp = getSharedPreferences("FS",
                Activity.MODE_PRIVATE);
        sp.edit().putString(defaultvalue, value).commit();
    }

    /**
     * Returns the value under that key in "FS", or "" when absent.
     */
    public String getDate(String defaultvalue) {
        SharedPreferences sp = getSharedPreferences("FS",
                Activity.MODE_PRIVATE);
        return sp.getString(defaultvalue, "");
    }
}
