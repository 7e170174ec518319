/*
 * Sets up process-wide state when the application starts. It stores a fresh session ID, creates a
 * device UUID and a first-run flag once, configures the shared Universal Image Loader, fills the
 * emoticon map and starts JPush. If a user name and password are stored, it logs in again on a
 * background thread. The static fields imageLoader, options and map are filled here for other code
 * to read, so they are only ready after onCreate has run. Login results reach the rest of the app
 * only through the "FS" preferences file and, on failure, by opening LoginActivity.
 */
package com.torbelor;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.telephony.TelephonyManager;
import android.widget.ImageView;

import cn.jpush.android.api.JPushInterface;

import com.torbelor.home.R;
import com.torbelor.model.LoginModel;
import com.torbelor.userserver.LoginActivity;
import com.torbelor.util.HttpUtil;
import com.torbelor.util.JsonUtil;
import com.torbelor.util.SharedPreferenceUtil;
import com.torbelor.util.ToastUtil;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("NewApi") public class App extends Application {
	private  String android_id;
	public static ImageLoader imageLoader;
	public static DisplayImageOptions options;
	/**
	 * This one transparent drawable is shared by every fadeInDisplay call as the first layer of
	 * each transition.
	 */
	private static final ColorDrawable TRANSPARENT_DRAWABLE = new ColorDrawable(android.R.color.transparent);
	public static Intent logIntent;
	/**
	 * Keys are drawable resource IDs and values are bracketed text tags; it stays empty until
	 * initMap runs in onCreate, and finding the drawable for a tag means scanning the values.
	 */
	public static Map<Integer, String> map = new HashMap<Integer, String>();

	@Override
	public void onCreate() {
		super.onCreate();
		// A new random ID replaces the stored one on every process start, so the value only lasts
		// for the current launch.
		SharedPreferenceUtil.saveDate(this, getSessionID(), "SessionID");
		// The device UUID is only written when none is stored or it is empty, and ISFIRST is set
		// to "1" only in this branch, so the flag marks the launch that created the UUID.
		if(SharedPreferenceUtil.getDate(this, "UUID")==null ||SharedPreferenceUtil.getDate(this, "UUID").equals("")){
			SharedPreferenceUtil.saveDate(this, getMyUUID(), "UUID");
			SharedPreferenceUtil.saveDate(this, "1", "ISFIRST");
		}
		
        // 创建ImageLoder配置选项  
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
              .memoryCacheExtraOptions(480, 600) // 内存缓存文件的最大长宽  
                .discCacheExtraOptions(480, 600, Bitmap.CompressFormat.PNG, 75, null) // 本地缓存的详细信息(缓存的最大长宽)  	
                .threadPoolSize(3) // 线程池内加载的数量  
                .threadPriority(3)  
                .denyCacheImageMultipleSizesInMemory()  
                .memoryCache(new UsingFreqLimitedMemoryCache(4 * 1024 * 1024)) // 内存缓存的最大值
                .memoryCacheSize(4 * 1024 * 1024)  
                .discCacheSize(50 * 1024 * 1024)  
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .discCache(new UnlimitedDiscCache(new File("/sdcard/FS/image/cache")))//本地缓存路径
                .tasksProcessingOrder(QueueProcessingType.LIFO)  
                .discCacheFileCount(100) // 缓存的文件数量  
                .defaultDisplayImageOptions(DisplayImageOptions.createSimple())  
                .imageDownloader(new BaseImageDownloader(getApplicationContext(), 5 * 1000, 30 * 1000)) // connectTimeout (5 s), readTimeout (30 s)超时时间  
                .writeDebugLogs()  
                .build();//开始构建  
  
        // 使用DisplayImageOptions.Builder()创建DisplayImageOptions 
        options = new DisplayImageOptions.Builder()  
                .bitmapConfig(Bitmap.Config.RGB_565) //设置图片的解码类型  
               .showImageForEmptyUri(R.drawable.load_default)//设置图片Uri为空或是错误的时候显示的图片  
                .showImageOnFail(R.drawable.nopic) // 设置图片加载或解码过程中发生错误显示的图片      
                .build();//构建完成  
		
		// The singleton must be initialised with this config before any display call. The static
		// imageLoader then points at that same instance, while options stays separate, so callers
		// pass it with each display request.
		ImageLoader.getInstance().init(config);
		imageLoader = ImageLoader.getInstance();
		// Both caches are emptied on every start, so images kept by an earlier run are downloaded
		// again.
		imageLoader.clearMemoryCache();
		imageLoader.clearDiscCache();
		
		initMap();//初始化表情
		// JPush starts after the emoticon map is filled and before the re-login thread is
		// launched.
		JPushInterface.init(this);
		
		//重新登录
		String password = getDate("Password");
		String userName = getDate("UserName");
		// getDate returns "" for a missing key, so when nothing is stored the empty branch is
		// taken and no login is tried.
		if (password==null || password.equals("") ||
				userName==null || userName.equals("")) {
			
		}else{
			// loginData returns at once after starting its thread, so onCreate finishes without
			// waiting for the network.
			loginData(userName, password);
		}
		
	}

	/**
	 * Writes one string into the private "FS" preferences file. commit writes synchronously, and
	 * its boolean result is ignored.
	 */
	public void saveDate(String data, String tag) {
		SharedPreferences preferences = this.getSharedPreferences("FS", MODE_PRIVATE);
		preferences.edit().putString(tag, data).commit();
	}

	/**
	 * Returns "" instead of null when the tag was never saved.
	 */
	public String getDate(String tag) {

		SharedPreferences preferences = this.getSharedPreferences("FS", MODE_PRIVATE);
		return preferences.getString(tag, "");
	}
	
	/**
	 * 重新登陆
	 */
	public void loginData(final String userName,final String passWord) {

		// The request runs on a plain worker thread, so the blocking HTTP call stays off the main
		// thread.
		Thread thread = new Thread() {

			@Override
			public void run() {
				try {// index=0, name=UserName, value=xx
						// index=1,name=PassWord, value=yy

					JSONObject objs = new JSONObject();
					// ActionParms is an array of Key/Value objects, one for the user name and one
					// for the password.
					List<JSONObject> lists = new ArrayList<JSONObject>();
					JSONObject jsobj = new JSONObject();
					jsobj.put("Key", "UserName");
					jsobj.put("Value", userName);
					lists.add(jsobj);

					JSONObject jsobj1 = new JSONObject();
					jsobj1.put("Key", "Password");
					jsobj1.put("Value",passWord);
					lists.add(jsobj1);

					objs.put("ActionCode", "Create");
					
					objs.put("ActionParms", new JSONArray(lists));
					// Android's JSONObject removes a key when it is given null, so "Content" does
					// not appear in json after this line.
					objs.put("Content", null);

					String json = objs.toString();
					
					// Puts the null Content back by hand. For example, {"ActionCode":"Create",...}
					// loses its leading brace and becomes
					// {"Content":null,"ActionCode":"Create",...}.
					String body = "{\"Content\":null,"+json.substring(1, json.length());
					
					System.out.println();
					
					 // Blocks this worker thread until the server replies or the call throws.
					 String result = HttpUtil.postPrivate(
							 "https://www.app-service.example/Service/SyncSession.ashx", body, true);
					System.out.println("==============登录数据============");
					LoginModel info = JsonUtil.JsonToBean(
							LoginModel.class, result);

					// Only "Ok" and "Failed" are handled, and any other status changes nothing. A
					// result that cannot be parsed ends in the catch below.
					if (info.getStatusCode().equals("Ok")) { // 登陆成功
						if (info != null && info.getContent() != null) {
							
							// The four values returned by the server overwrite the stored ones.
							// UserID is turned into text by concatenation, so 42 is saved as "42".
							saveDate(info.getContent().getRealName(),"RealName");
							saveDate(info.getContent().getUserName(),"UserName");
							saveDate(info.getContent().getAccessToken(), "AccessToken");
							saveDate(info.getContent().getUserID() + "","UserID");
							

						}
					} else if (info.getStatusCode().equals("Failed")) {
						ToastUtil.showShortToast(getApplicationContext(), "自动登陆失败，请重新登录");
						System.out.println("application login fail");
						// Removing Password means the next onCreate finds it empty and skips
						// automatic re-login until the user signs in again.
						SharedPreferences preferences = getSharedPreferences("FS", MODE_PRIVATE);
						SharedPreferences.Editor editor = preferences.edit();
						editor.remove("RealName");
						editor.remove("UserName");
						editor.remove("Password");
						editor.remove("AccessToken");
						editor.remove("UserID");
						editor.commit();
						
						Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
						// started from the application context, so a new task is required
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
					}
				} catch (Exception e) {
					// Any failure is only printed. The stored credentials are kept, so the next
					// launch tries again.
					e.printStackTrace();
				}
			}

		};
		thread.start();
	}

	/**
	 * Fade in bitmap on loading
	 */
	public static void fadeInDisplay(ImageView imageView, Bitmap bitmap) {
		try {
			// Layer 0 is transparent and layer 1 is the bitmap, so startTransition(500) fades the
			// image in over 500 ms.
			final TransitionDrawable transitionDrawable = new TransitionDrawable(new Drawable[] {
					TRANSPARENT_DRAWABLE, new BitmapDrawable(imageView.getResources(), bitmap) });
			imageView.setImageDrawable(transitionDrawable);
			transitionDrawable.startTransition(500);
		} catch (Exception e) {
			// On an exception the trace is printed and the view may keep its previous drawable.
			e.printStackTrace();
		}

	}

	
	/**
	 * Builds a UUID from device identifiers, so repeated calls on the same device with unchanged
	 * identifiers give the same string.
	 */
	public String getMyUUID(){  
        TelephonyManager tm = (TelephonyManager) this.getBaseContext().getSystemService(TELEPHONY_SERVICE);    
        String tmDevice, tmSerial, androidId;    
        // Concatenating with "" turns a null result into the text "null", so a missing identifier
        // still hashes to a fixed value.
        tmDevice = "" + tm.getDeviceId();    
        tmSerial = "" + tm.getSimSerialNumber();    
        androidId = "" + android.provider.Settings.Secure.getString(getContentResolver(),android.provider.Settings.Secure.ANDROID_ID);    
        // The ANDROID_ID hash fills the high 64 bits. The low 64 bits are the device ID hash
        // shifted left by 32 and ORed with the SIM serial hash.
        UUID deviceUuid = new UUID(androidId.hashCode(), ((long)tmDevice.hashCode() << 32) | tmSerial.hashCode());    
        return deviceUuid.toString();  
      
    }  
	
	/**
	 * Returns a new random UUID on each call; onCreate calls it once per start.
	 */
	public  String getSessionID(){
		 return UUID.randomUUID().toString();
	}
	
	/**
	 * 表情初始化
	 */
	public  void initMap(){
		// Each put is keyed by the drawable ID, so a repeated key replaces the earlier value and
		// the map holds one tag per distinct drawable.
		map.put(com.torbelor.home.R.drawable.a024x, "[微笑]");
		map.put(com.torbelor.home.R.drawable.a041x, "[撇嘴]");
		map.put(com.torbelor.home.R.drawable.a020x, "[色]");
		map.put(com.torbelor.home.R.drawable.a044x, "[发呆]");
		map.put(com.torbelor.home.R.drawable.a022x, "[得意]");
		map.put(com.torbelor.home.R.drawable.a010x, "[流泪]");
		map.put(com.torbelor.home.R.drawable.a105x, "[闭嘴]");
		map.put(com.torbelor.home.R.drawable.a036x, "[睡]");
		map.put(com.torbelor.home.R.drawable.a011x, "[大哭]");
		map.put(com.torbelor.home.R.drawable.a025x, "[发怒]");
		map.put(com.torbelor.home.R.drawable.a026x, "[尴尬]");
		map.put(com.torbelor.home.R.drawable.a002x, "[调皮]");
		// This entry takes its drawable from the com.ant.liao resource class, not from
		// com.torbelor.home like the rest.
		map.put(com.ant.liao.R.drawable.icon, "[呲牙]");
		map.put(com.torbelor.home.R.drawable.a034x, "[惊讶]");
		map.put(com.torbelor.home.R.drawable.a033x, "[难过]");
		map.put(com.torbelor.home.R.drawable.a013x, "[酷]");
		map.put(com.torbelor.home.R.drawable.a028x, "[冷汗]");
		map.put(com.torbelor.home.R.drawable.a014x, "[抓狂]");
		map.put(com.torbelor.home.R.drawable.a023x, "[吐]");
		map.put(com.torbelor.home.R.drawable.a004x, "[偷笑]");
		map.put(com.torbelor.home.R.drawable.a004x, "[偷笑]");
		map.put(com.torbelor.home.R.drawable.a019x, "[可爱]");
		map.put(com.torbelor.home.R.drawable.a031x, "[白眼]");
		map.put(com.torbelor.home.R.drawable.a032x, "[傲慢]");
		map.put(com.torbelor.home.R.drawable.a080x, "[饥饿]");
		map.put(com.torbelor.home.R.drawable.a081x, "[困]");
		map.put(com.torbelor.home.R.drawable.a027x, "[惊恐]");
		map.put(com.torbelor.home.R.drawable.a003x, "[流汗]");
		map.put(com.torbelor.home.R.drawable.a038x, "[憨笑]");
		map.put(com.torbelor.home.R.drawable.a051x, "[大兵]");
		map.put(com.torbelor.home.R.drawable.a043x, "[奋斗]");
		map.put(com.torbelor.home.R.drawable.a082x, "[咒骂]");
		map.put(com.torbelor.home.R.drawable.a035x, "[疑问]");
		map.put(com.torbelor.home.R.drawable.a012x, "[嘘]");
		map.put(com.torbelor.home.R.drawable.a083x, "[折磨]");
		map.put(com.torbelor.home.R.drawable.a040x, "[衰]");
		map.put(com.torbelor.home.R.drawable.a077x, "[骷髅]");
		map.put(com.torbelor.home.R.drawable.a050x, "[晕]");
		map.put(com.torbelor.home.R.drawable.a006x, "[敲打]");
		map.put(com.torbelor.home.R.drawable.a005x, "[再见]");
		map.put(com.torbelor.home.R.drawable.a007x, "[擦汗]");
		map.put(com.torbelor.home.R.drawable.a084x, "[抠鼻]");
		map.put(com.torbelor.home.R.drawable.a085x, "[鼓掌]");
		map.put(com.torbelor.home.R.drawable.a086x, "[糗大了]");
		map.put(com.torbelor.home.R.drawable.a047x, "[坏笑]");
		map.put(com.torbelor.home.R.drawable.a087x, "[左哼哼]");
		map.put(com.torbelor.home.R.drawable.a045x, "[右哼哼]");
		map.put(com.torbelor.home.R.drawable.a088x, "[哈欠]");
		map.put(com.torbelor.home.R.drawable.a049x, "[鄙视]");
		map.put(com.torbelor.home.R.drawable.a015x, "[委屈]");
		map.put(com.torbelor.home.R.drawable.a089x, "[快哭了]");
		map.put(com.torbelor.home.R.drawable.a042x, "[阴险]");
		map.put(com.torbelor.home.R.drawable.a037x, "[亲亲]");
		map.put(com.torbelor.home.R.drawable.a090x, "[吓]");
		map.put(com.torbelor.home.R.drawable.a052x, "[可怜]");
		map.put(com.torbelor.home.R.drawable.a018x, "[菜刀]");
		map.put(com.torbelor.home.R.drawable.a061x, "[西瓜]");
		map.put(com.torbelor.home.R.drawable.a062x, "[啤酒]");
		map.put(com.torbelor.home.R.drawable.a091x, "[篮球]");
		map.put(com.torbelor.home.R.drawable.a092x, "[乒乓]");
		map.put(com.torbelor.home.R.drawable.a059x, "[饭]");
		map.put(com.torbelor.home.R.drawable.a008x, "[猪头]");
		map.put(com.torbelor.home.R.drawable.a009x, "[玫瑰]");
		map.put(com.torbelor.home.R.drawable.a058x, "[凋谢]");
		map.put(com.torbelor.home.R.drawable.a030x, "[示爱]");
		map.put(com.torbelor.home.R.drawable.a029x, "[爱心]");
		map.put(com.torbelor.home.R.drawable.a073x, "[心碎]");
		map.put(com.torbelor.home.R.drawable.a060x, "[蛋糕]");
		map.put(com.torbelor.home.R.drawable.a079x, "[闪电]");
		map.put(com.torbelor.home.R.drawable.a017x, "[炸弹]");
		map.put(com.torbelor.home.R.drawable.a069x, "[刀]");
		map.put(com.torbelor.home.R.drawable.a076x, "[足球]");
		map.put(com.torbelor.home.R.drawable.a063x, "[瓢虫]");
		map.put(com.torbelor.home.R.drawable.a016x, "[便便]");
		map.put(com.torbelor.home.R.drawable.a068x, "[月亮]");
		map.put(com.torbelor.home.R.drawable.a074x, "[太阳]");
		map.put(com.torbelor.home.R.drawable.a075x, "[礼物]");
		map.put(com.torbelor.home.R.drawable.a046x, "[拥抱]");
		map.put(com.torbelor.home.R.drawable.a053x, "[强]");
		map.put(com.torbelor.home.R.drawable.a054x, "[弱]");
		map.put(com.torbelor.home.R.drawable.a055x, "[握手]");
		map.put(com.torbelor.home.R.drawable.a056x, "[胜利]");
		map.put(com.torbelor.home.R.drawable.a057x, "[抱拳]");
		map.put(com.torbelor.home.R.drawable.a064x, "[勾引]");
		map.put(com.torbelor.home.R.drawable.a072x, "[拳头]");
		map.put(com.torbelor.home.R.drawable.a071x, "[差劲]");
		map.put(com.torbelor.home.R.drawable.a066x, "[爱你]");
		map.put(com.torbelor.home.R.drawable.a093x, "[NO]");
		map.put(com.torbelor.home.R.drawable.a065x, "[OK]");
		map.put(com.torbelor.home.R.drawable.a039x, "[爱情]");
		map.put(com.torbelor.home.R.drawable.a048x, "[飞吻]");
		map.put(com.torbelor.home.R.drawable.a094x, "[跳跳]");
		map.put(com.torbelor.home.R.drawable.a070x, "[发抖]");
		map.put(com.torbelor.home.R.drawable.a095x, "[怄火]");
		map.put(com.torbelor.home.R.drawable.a096x, "[转圈]");
		map.put(com.torbelor.home.R.drawable.a097x, "[磕头]");
		map.put(com.torbelor.home.R.drawable.a098x, "[回头]");
		map.put(com.torbelor.home.R.drawable.a099x, "[跳绳]");
		map.put(com.torbelor.home.R.drawable.a078x, "[挥手]");
		map.put(com.torbelor.home.R.drawable.a100x, "[激动]");
		map.put(com.torbelor.home.R.drawable.a101x, "[街舞]");
		map.put(com.torbelor.home.R.drawable.a102x, "[献吻]");
		map.put(com.torbelor.home.R.drawable.a103x, "[左太极]");
		map.put(com.torbelor.home.R.drawable.a104x, "[右太极]");
	}

}
