/*
 * Shows the products a user has collected in a two-column list with pull-down refresh. onCreate
 * reads the user id from the launching intent, sets the column width, wires the list's refresh
 * listener and starts the first load. Each load runs on a worker thread: it posts a read request,
 * parses the reply into the shared myFollowerLogoModels field, then sends a message to the
 * handler. The handler rebuilds the adapter on success, toggles the empty view, and changes like,
 * comment and collect counters in place from messages that carry a TextView or StatusModel.
 */
package com.torbelor.home.message;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.View;
import android.widget.TextView;

import com.torbelor.home.R;
import com.torbelor.lib.IXListViewRefreshListener;
import com.torbelor.lib.XMultiColumnListView;
import com.torbelor.model.MyFollowerLogoModels;
import com.torbelor.model.StatusModel;
import com.torbelor.util.HttpUtil;
import com.torbelor.util.JsonUtil;
import com.torbelor.util.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * Its fields are shared between the worker thread that writes the loaded model and the handler
 * that reads it after the message arrives.
 */
public class CollectLogoActivity extends Activity
{
    private Context context;
    private Display display;
    /**
     * Public and static, so it keeps the last computed width across instances; onCreate overwrites
     * the default of 100 with the screen width divided by column_count.
     */
    public static int itemWidth = 100;
    private XMultiColumnListView listView;
    private String userID;
    private CollectLogoOnAdapter adapter;
    /**
     * Each reload assigns this whatever JsonToBean returns, including null, before the handler is
     * told which case occurred.
     */
    private MyFollowerLogoModels myFollowerLogoModels;
    /**
     * Divides the screen width: on a 720-pixel-wide display each item gets 720 / 2 = 360.
     */
    private int column_count = 2;

    private static final String TAG = "CollectLogoActivity";

    /**
     * Created while the activity is built on the main thread, so all view updates below run there.
     * Code 0 means data loaded and 110 a failed load; 11, 12, 13 and 1199 mean success; 111, 121
     * and 131 mean failure with an optional StatusModel.
     */
    public Handler handler = new Handler()
    {
        public void handleMessage(android.os.Message msg)
        {
            switch (msg.what)
            {
                case 0:

                    // A new adapter is built on every successful load instead of updating the old
                    // one, so the list always reflects the latest model.
                    adapter = new CollectLogoOnAdapter(myFollowerLogoModels,
                            CollectLogoActivity.this, handler,true);
                    listView.setAdapter(adapter);
                    findViewById(R.id.followerlogo_progressbar)
                            .setVisibility(View.GONE);

                    // Each null check guards the next getter call; the empty view appears when any
                    // level is null or the item list has zero entries.
                    if (myFollowerLogoModels != null
                            && myFollowerLogoModels.getContent() != null
                            && myFollowerLogoModels.getContent().getItems() != null
                            && myFollowerLogoModels.getContent().getItems()
                                    .size() != 0)
                        findViewById(R.id.collectarticle_empty).setVisibility(
                                View.GONE);
                    else
                        findViewById(R.id.collectarticle_empty).setVisibility(
                                View.VISIBLE);
                    break;
                case 110:
                    findViewById(R.id.followerlogo_progressbar)
                            .setVisibility(View.GONE);
                    ToastUtil.showShortToast(context, "网络似乎不给力哦！");
                    break;
                case 1199:
                    ToastUtil.showShortToast(context, "取消收藏成功");
                    if (msg.obj != null)
                    {
                        TextView favourite_count = (TextView) msg.obj;
                        // The view's text must be a plain integer for parseInt; a count showing
                        // "5" becomes "4".
                        favourite_count
                                .setText((Integer.parseInt(favourite_count
                                        .getText().toString()) - 1) + "");
                    }
                    // Reloads the whole list after an uncollect so the list matches the latest
                    // server data.
                    getUserFollowLogoData(userID);
                    break;
                case 12:
                    ToastUtil.showShortToast(context, "已顶");
                    if (msg.obj != null)
                    {
                        TextView top_count = (TextView) msg.obj;
                        // Adds one to the shown count, so "7" becomes "8".
                        top_count.setText((Integer.parseInt(top_count.getText()
                                .toString()) + 1) + "");
                    }
                    break;
                case 13:
                    ToastUtil.showShortToast(context, "评论成功");
                    if (msg.obj != null)
                    {
                        TextView comment_count = (TextView) msg.obj;
                        comment_count.setText((Integer.parseInt(comment_count
                                .getText().toString()) + 1) + "");
                    }
                    break;
                case 11:
                    ToastUtil.showShortToast(context, "收藏成功");
                    if (msg.obj != null)
                    {
                        TextView favourite_count = (TextView) msg.obj;
                        favourite_count
                                .setText((Integer.parseInt(favourite_count
                                        .getText().toString()) + 1) + "");
                    }
                    break;
                case 111:
                    if (msg.obj != null)
                    {
                        // Failure codes prefer the server's status message; the break inside the
                        // if skips the generic failure toast.
                        StatusModel status = (StatusModel) msg.obj;
                        ToastUtil
                                .showShortToast(context,
                                        status.getStatusMessage());
                        break;
                    }
                    ToastUtil.showShortToast(context, "收藏失败");
                    break;
                case 121:
                    if (msg.obj != null)
                    {
                        StatusModel status = (StatusModel) msg.obj;
                        ToastUtil
                                .showShortToast(context,
                                        status.getStatusMessage());
                        break;
                    }
                    ToastUtil.showShortToast(context, "点赞失败");
                    break;
                case 131:
                    if (msg.obj != null)
                    {
                        StatusModel status = (StatusModel) msg.obj;
                        ToastUtil
                                .showShortToast(context,
                                        status.getStatusMessage());
                        break;
                    }
                    ToastUtil.showShortToast(context, "评论失败");
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.collectlogo_main);
        context = this;
        // Requires the launching intent to carry extras with a String under "UserID"; a null
        // Bundle would throw here.
        userID = (String) getIntent().getExtras().get("UserID");
        display = getWindowManager().getDefaultDisplay();
        // Must run before the adapter is built, since the width is set only here.
        itemWidth = display.getWidth() / column_count;
        initView();
        getUserFollowLogoData(userID);

    }

    public void initView()
    {
        listView = (XMultiColumnListView) findViewById(R.id.followerlogo_listview);
        // Labels the refresh header with the last saved refresh time.
        listView.setRefreshTime(getDate());
        listView.setPullRefreshEnable(new IXListViewRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                // The load continues on its worker thread, so the time is saved and the header
                // stopped right away; the list updates later when the handler receives code 0.
                getUserFollowLogoData(userID);
                saveDate();
                listView.stopRefresh(getDate());
            }
        });

        // Only pull-down refresh stays active; a load fetches the whole list in one request.
        listView.disablePullLoad();

    }

    public void back(View v)
    {
        finish();
    }

    public String getDate()
    {
        // Reads the last refresh time from the private "FS" preferences; on first use it seeds the
        // key with the current time.
        SharedPreferences sp = getSharedPreferences("FS", MODE_PRIVATE);
        String updatetime = sp.getString("CollectLogoActivity_updatetime", "");
        if (updatetime == null || updatetime.equals(""))
        {
            saveDate();
        }
        return updatetime;
    }

    public void saveDate()
    {
        SharedPreferences sp = getSharedPreferences("FS", MODE_PRIVATE);
        // Formats year-month-day and time to the second; commit writes the value synchronously
        // before returning.
        SimpleDateFormat sDateFormat = new SimpleDateFormat(
                "yyyy-MM-dd hh:mm:ss");
        String date = sDateFormat.format(new Date());
        sp.edit().putString("CollectLogoActivity_updatetime", date).commit();
    }

    /**
     * 获取用户收藏的产品数据
     * 
     * @param userID
     */
    public void getUserFollowLogoData(final String userID)
    {
        new Thread()
        {
            public void run()
            {
                // Takes a pooled Message; both the success and failure paths set its what before
                // sending.
                android.os.Message msg = android.os.Message.obtain();
                try
                {
                    JSONObject parmObject = new JSONObject();

                    JSONObject jo = null;
                    List<JSONObject> list = new ArrayList<JSONObject>();
                    jo = new JSONObject();
                    // Builds a request shaped as ActionCode "Read" with ActionParms holding one
                    // Key/Value pair that filters by FollowingID.
                    jo.put("Key", "FollowingID");
                    jo.put("Value", userID);
                    list.add(jo);

                    parmObject.put("ActionCode", "Read");
                    parmObject.put("ActionParms", list);
                    // org.json writes the Java List as a quoted, escaped string; stripping
                    // backslashes and the quotes around the brackets turns ActionParms back into a
                    // plain JSON array, and an empty array becomes null.
                    String strResult = parmObject.toString().replace("\\", "")
                            .replace("\"[", "[").replace("]\"", "]")
                            .replace("[]", "null");
                    // A blocking network call, which is why the whole load runs off the main
                    // thread.
                    String json = HttpUtil.post(
                            "http://www.catalog-service.example/Service/SyncProduct.ashx",
                            strResult);
                    System.out
                            .println("=======================收藏的产品====================");
                    myFollowerLogoModels = JsonUtil.JsonToBean(
                            MyFollowerLogoModels.class, json);
                    // A reply that parses to null is treated the same as a failed request.
                    msg.what = myFollowerLogoModels == null ? 110 : 0;
                } catch (Exception e)
                {
                    e.printStackTrace();
                    // 110 marks a failed load; the list keeps what it showed.
                    msg.what = 110;
                }
                // Hands the result to the handler, whose handleMessage runs on the main thread
                // where views may be touched.
                handler.sendMessage(msg);
            }
        }.start();
    }

}
