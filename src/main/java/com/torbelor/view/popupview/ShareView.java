/*
 * Builds share data from an article, a new product entry, a user post or a download link, then
 * offers four social platforms in a dialog grid and posts the chosen one as a web page through
 * ShareSDK. Each constructor fills shareModel with title, summary, image path and page address and
 * prepares a progress dialog. create() shows the grid; tapping a cell dismisses the dialog, maps
 * position 0–3 to flag 1–4 and calls share(). share() trims the text, clears the chosen platform's
 * stored account and sends title, text, link and image.
 */
package com.torbelor.view.popupview;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.torbelor.home.R;
import com.torbelor.model.ArticleModel;
import com.torbelor.model.FashionUserModel;
import com.torbelor.model.NewLogoInfoModel;
import com.torbelor.model.ShareModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ShareView {
	private Context context;

	private Dialog dialogView;
	private ProgressDialog dialog;

	private ShareModel shareModel;

	PopupWindow popupWindow;
	/**
	 * Parallel arrays: index i pairs an icon with a label, and their order must match the
	 * position-to-flag mapping in ItemClickListener.
	 */
	private int[] images = { R.drawable.logo_sinaweibo,
			R.drawable.logo_tencentweibo, R.drawable.logo_wechatmoments,
			R.drawable.logo_wechat };
	private String[] names = { "新浪微博", "腾讯微博", "微信朋友圈", "微信好友" };

	/**
	 * Type 1 links to the general detail page and type 2 to the brand show page with isLogo set; a
	 * null obj or any other type leaves shareModel null, so share() does nothing.
	 */
	public ShareView(Context context, ArticleModel obj, int type) {
		this.context = context;

		if (obj != null) {
			switch (type) {
			case 1:
				shareModel = new ShareModel(obj.getTitle(), obj.getSummary(),
						"http://www.share-portal.example" + obj.getCoverUrl(),
						"http://www.share-portal.example/Article/GeneralDetail.aspx?ID="
								+ obj.getID());
				shareModel.isLogo = false;
				break;
			case 2:
				shareModel = new ShareModel(obj.getTitle(), obj.getSummary(),
						"http://www.share-portal.example" + obj.getCoverUrl(),
						"http://www.share-portal.example/Article/BrandShow.aspx?id="
								+ obj.getID());
				shareModel.isLogo = true;
				break;

			default:
				break;
			}

		}

		dialog = new ProgressDialog(context);
		dialog.setMessage("正在分享 ...");
	}

	public ShareView(Context context, NewLogoInfoModel obj) {
		this.context = context;

		if (obj != null) {
			shareModel = new ShareModel(obj.getTitle(), obj.getSummary(),
					"http://www.share-portal.example" + obj.getCoverUrl(),
					"http://www.share-portal.example/Article/NewProductDetail.aspx?ID="
							+ obj.getID());
			shareModel.isLogo = false;
		}
		dialog = new ProgressDialog(context);
		dialog.setMessage("正在分享 ...");
	}

	/**
	 * With no attachments the three-argument ShareModel is used; otherwise the first attachment's
	 * file path is appended to the site root as the image path.
	 */
	public ShareView(Context context, FashionUserModel obj) throws Exception {
		this.context = context;
		if (obj != null) {
			if (obj.getAttachs() == null || obj.getAttachs().isEmpty()) {
				shareModel = new ShareModel("", obj.getSummary(),
						"http://www.share-portal.example/apps/");
			} else {
				shareModel = new ShareModel("", obj.getSummary(),
						"http://www.share-portal.example"
								+ obj.getAttachs().get(0).getFilePath(),
						"http://www.share-portal.example/apps/");
			}
			shareModel.isLogo=false;
		}
		dialog = new ProgressDialog(context);
		dialog.setMessage("正在分享 ...");
	}

	/**
	 * The download string goes in the position the other constructors use for the image path.
	 */
	public ShareView(Context context, String download) throws Exception {
		this.context = context;
		shareModel = new ShareModel("城市潮流", "城市潮流", download,
				"http://www.share-portal.example/apps/");
		shareModel.isLogo=false;
		dialog = new ProgressDialog(context);
		dialog.setMessage("正在分享 ...");
	}

	/**
	 * Must run before any share choice, since dialogView is only assigned here and the click
	 * handler dismisses it.
	 */
	public void create() {
		View convertView = LayoutInflater.from(context).inflate(
				R.layout.shareview, null);
		GridView gridView = (GridView) convertView.findViewById(R.id.gridView);
		gridView.setAdapter(getAdapter());
		gridView.setOnItemClickListener(new ItemClickListener());
		dialogView = new Dialog(context);
		dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogView.setContentView(convertView);
		dialogView.show();
	}

	public void share(int flag) {
		if (shareModel != null) {
			// A null title reads as "null" rather than throwing.
			String contentStr = shareModel.title + "——" + shareModel.content;
			if (contentStr != null && contentStr.length() > 139) {
				contentStr = contentStr.substring(0, 139);
			}

			Platform platform = null;
			// Flags 1–4 select Sina Weibo, Tencent Weibo, WeChat Moments and WeChat; each case
			// clears that platform's stored account before sharing.
			switch (flag) {
			case 1:
				platform = ShareSDK.getPlatform(context, SinaWeibo.NAME);
				platform.removeAccount();
				break;
			case 2:
				platform = ShareSDK.getPlatform(context, TencentWeibo.NAME);
				platform.removeAccount();
				break;
			case 3:
				platform = ShareSDK.getPlatform(context, WechatMoments.NAME);
				platform.removeAccount();
				break;
			case 4:
				platform = ShareSDK.getPlatform(context, Wechat.NAME);
				platform.removeAccount();
				break;
			default:
				break;
			}

			// Errors are only printed; completion and cancellation are ignored.
			platform.setPlatformActionListener(new PlatformActionListener() {

				@Override
				public void onError(Platform platform, int action, Throwable throwable) {
					System.out.println("----分享错误---"+action);
					throwable.printStackTrace();
				}

				@Override
				public void onComplete(Platform platform, int action,
						HashMap<String, Object> result) {

				}

				@Override
				public void onCancel(Platform platform, int action) {

				}
			});

			Platform.ShareParams sp = new Platform.ShareParams();
			sp.setUrl(shareModel.address);
			sp.setShareType(Platform.SHARE_WEBPAGE);

			// Only WeChat Moments sharing a brand item gets a second title line.
			if (flag == 3&&shareModel.isLogo) {
				sp.setTitle(shareModel.title + "\n" + "品牌详情");
			} else {
				sp.setTitle(shareModel.title);
			}
			sp.setTitleUrl(shareModel.address);
			// The text was already capped at 139 characters; a 150-character text becomes 139,
			// then 100 plus "..." for 103.
			if (contentStr.length() > 100) {
				contentStr = contentStr.substring(0, 100) + "...";
			}
			sp.setText(contentStr + "\n" + shareModel.address);

			try {

				// Strips "~" from the image path; if imgpath is null, the NullPointerException is
				// caught and the share goes ahead without an image URL.
				sp.setImageUrl(shareModel.imgpath.replace("~", ""));

			} catch (Exception e) {

				e.printStackTrace();

			}

			platform.share(sp);

		}
	}

	private final class ItemClickListener implements
			AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The dialog closes before sharing starts.
			dialogView.dismiss();

			// Grid positions 0–3 become flags 1–4.
			int flag = 0;
			switch (position) {
			case 0:
				flag = 1;
				break;
			case 1:
				flag = 2;
				break;
			case 2:
				flag = 3;
				break;
			case 3:
				flag = 4;
				break;
			default:
				break;
			}

			share(flag);
		}

	}

	/**
	 * Builds one map per platform keyed "image" and "name", which SimpleAdapter binds to each
	 * cell's imageView and textView.
	 */
	private ListAdapter getAdapter() {
		List<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < images.length; i++) {
			HashMap<String, Object> item = new HashMap<String, Object>();
			item.put("image", images[i]);
			item.put("name", names[i]);
			data.add(item);
		}
		return new SimpleAdapter(context, data,
				R.layout.shareview_item, new String[] { "image", "name" },
				new int[] { R.id.imageView, R.id.textView });
	}

}
