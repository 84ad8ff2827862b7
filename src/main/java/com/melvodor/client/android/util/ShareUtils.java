/*
 * Sends a link with a title, text and thumbnail to QQ, QZone, WeChat chat or timeline, or Weibo,
 * or opens an in-app publish screen, chosen from one of three grid dialogs. A caller builds
 * ShareUtils with an Activity, may override content through the setters, then opens a dialog. Each
 * grid click dismisses the dialog and calls the matching shareTo method with the stored text.
 * WeChat and Weibo load the thumbnail on a worker thread and send the SDK request on the UI
 * thread. QQ results reach qqShareListener once the host Activity forwards onActivityResult, and a
 * completed QQ share calls handleShareResult, which posts to the server and fires the static
 * OnResultSuccess callback.
 */
package com.melvodor.client.android.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;

import com.melvodor.client.android.R;
import com.melvodor.client.android.base.App;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.ui.circle.FeedIssueAct;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.utils.Utility;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 分享至主流社交平台
 */
public class ShareUtils {

	/**
	 * Compared with the bitmap's decoded in-memory size in getThumbData, not its encoded length.
	 * For example, a 96×96 bitmap at 4 bytes per pixel is 36864 bytes, which is not below the
	 * limit, so it is scaled to IMAGE_SCALED_SIZE square before encoding.
	 */
	private static final int THUMB_BYTE_MAX = 32768;
	private static final int IMAGE_SCALED_SIZE = 100;
	/**
	 * Image URI that getThumbData loads when mShareImage fails to load.
	 */
	private static final String SHARE_IMAGE_DEFAULT = "drawable://2130837593";
	/**
	 * App IDs that the constructor passes to the QQ, WeChat and Weibo SDK factories.
	 */
	public static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
	public static final String WEIBO_APP_ID = "YOUR_WEIBO_APP_ID";
	private static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";
	
	private static final String TAG = "ShareUtils";
	
	/**
	 * Activity used for SDK setup, toasts, string lookup, runOnUiThread and starting FeedIssueAct.
	 */
	private Activity mContext;
	private String mShareUrl = "http://www.share.example/";
	private String shareTitle = "示例应用";
	private String shareText = "欢迎加入";
	private String mShareImage = "http://resources.share.example/userfiles/icon/app_icon_96.png";
	/**
	 * Static, so a type set through one instance stays for later instances until a non-empty type
	 * replaces it.
	 */
	private static String mType;
	/**
	 * Only passed to shareToOVU; stays null until setShareData receives a non-empty value.
	 */
	private String shareData;
	/**
	 * Assigned only by showMakerDialog.
	 */
	public MakerDialog dialog;

	private IWXAPI wxApi;
	private Tencent mTencent;
	private IWeiboShareAPI mWeiboShareAPI ;
	
	/**
	 * Static and cleared by every constructor, so a listener must be set after the ShareUtils it
	 * belongs to is built; the most recently set listener receives every report.
	 */
	public static OnResultSuccess onResultSuccess;
	
	/**
	 * 构造函数
	 * 
	 * @param context
	 *            activity
	 * @param url
	 *            分享的链接地址
	 */
	public ShareUtils(Activity context, String url) {
		// Drops a listener left by an earlier instance, because the field is shared by all
		// instances.
		onResultSuccess = null;
		mContext = context;
		mTencent = Tencent.createInstance(QQ_APP_ID,context);
		wxApi = WXAPIFactory.createWXAPI(mContext, WECHAT_APP_ID);
		// Both SDKs are registered here, before any share method can send a request.
		wxApi.registerApp(WECHAT_APP_ID);
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(mContext, WEIBO_APP_ID);
		mWeiboShareAPI.registerApp() ;
		// The app name replaces the field initializers for title and text, so those initial
		// literals never reach a share.
		shareTitle = getString(R.string.app_name);
		shareText = getString(R.string.app_name);
		// A null or empty url keeps the default link.
		if(StringUtil.isNotEmpty(url)){
			mShareUrl = url;
		}
	}

	/**
	 * 设置受分享的连接
	 * 
	 * @param url
	 */
	public void setShareUrl(String url) {
		// Like the other setters, null or empty input is ignored, so a field can be changed but
		// never cleared once it holds a value.
		if(StringUtil.isNotEmpty(url)){
			mShareUrl = url;
		}
	}
	
	public void setShareType(String type) {
		if(StringUtil.isNotEmpty(type)){
			// Writes the static field, which shareToOVU later sends as the "type" extra.
			mType = type;
		}
	}

	/**
	 * 设置具体的分享内容
	 * 
	 * @param text
	 *            分享文案
	 */
	public void setShareText(String text) {
		if (!TextUtils.isEmpty(text)) {
			shareText = text;
		}
	}
	
	public void setShareData(String share_object) {
		if(StringUtil.isNotEmpty(share_object)){
			shareData = share_object;
		}
	}

	public void setShareTitle(String title) {
		if(StringUtil.isNotEmpty(title)){
			shareTitle = title;
		}
	}
	
	/**
	 * 设置分享图片
	 * 
	 * @param imgUrl
	 *            图片url
	 */
	public void setShareImage(String imgUrl) {
		if(StringUtil.isNotEmpty(imgUrl)){
			mShareImage = imgUrl;
		}
	}

	/**
	 * Produces the thumbnail bytes. If mShareImage does not load, the default image is encoded. A
	 * bitmap whose decoded size is below THUMB_BYTE_MAX is encoded as is; a larger one is first
	 * scaled to 100×100.
	 */
	@SuppressLint("NewApi")
	private byte[] getThumbData() {
		byte[] thumbData = null;
		ImageLoader imageLoader = ImageLoader.getInstance();
		// loadImageSync blocks until the image is loaded, so the calling thread waits. sendToWechat
		// and shareToWB call this on a worker thread, never on the UI thread.
		Bitmap bitmap = imageLoader.loadImageSync(mShareImage);
		if (bitmap == null) {
			LogUtil.i(TAG, "bitmap is null, load default image");
			thumbData = WXShareUtil.bmpToByteArray(imageLoader.loadImageSync(SHARE_IMAGE_DEFAULT), true);
		} else {
			int size = getBitmapSize(bitmap);
			if (size < THUMB_BYTE_MAX) {
				thumbData = WXShareUtil.bmpToByteArray(bitmap, true);
			} else {
				// Scales to a fixed square without keeping the aspect ratio, so a 640×480 image
				// becomes 100×100 and is stretched; false disables filtering.
				Bitmap bitmapThumb = Bitmap.createScaledBitmap(bitmap, IMAGE_SCALED_SIZE, IMAGE_SCALED_SIZE, false);
				thumbData = WXShareUtil.bmpToByteArray(bitmapThumb, true);
				LogUtil.i(TAG, "bitmap size is " + thumbData.length);
			}
		}
		return thumbData;
	}

	/**
	 * Picks the size call available on the running API level: allocation byte count from KitKat,
	 * byte count from Honeycomb MR1, otherwise row bytes times height. For example, 200 rows of
	 * 800 bytes gives 160000.
	 */
	@SuppressLint("NewApi")
	public int getBitmapSize(Bitmap bitmap) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			return bitmap.getAllocationByteCount();
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
			return bitmap.getByteCount();
		}
		return bitmap.getRowBytes() * bitmap.getHeight();
	}
	
	/**
	 * 分享到QQ
	 */
	public void shareToQQ(String text) {
		// Shows a toast and stops when QQ is missing. Otherwise it fills the Bundle keys the
		// Tencent SDK reads, using the text argument as the summary rather than shareText. Results
		// only arrive if the host forwards onActivityResult. SDK exceptions are logged and not
		// rethrown.
		if(!ViewHelper.isQQClientAvailable(mContext)){
			ToastUtil.show(mContext, "设备上未安装QQ");
		}else{
			Bundle params = new Bundle();
			params.putString("targetUrl", mShareUrl);
			params.putString("title", shareTitle);
			params.putString("summary", text);
			params.putString("appName", getString(R.string.app_name));
			params.putString("imageUrl", mShareImage);
			try {
				mTencent.shareToQQ(mContext, params, qqShareListener);
			} catch (Exception e) {
				LogUtil.e(TAG, "分享到qq失败");
			}
		}
	}

	
	/**
	 * 分享到QQ空间
	 */
	public void shareToQZone(String text) {
		if(!ViewHelper.isQQClientAvailable(mContext)){
			ToastUtil.show(mContext, "设备上未安装QQ");
		}else{
			Bundle params = new Bundle();
			params.putString("targetUrl", mShareUrl);
			params.putString("title", shareTitle);
			params.putString("summary", text);
			params.putString("appName", getString(R.string.app_name));
			// QZone takes a list of image URLs; an empty mShareImage leaves the list empty instead
			// of adding an empty entry.
			ArrayList<String> imageUrls = new ArrayList<String>();
			if(StringUtil.isNotEmpty(mShareImage)){
				imageUrls.add(mShareImage);
			}
			LogUtil.e(TAG, "mShareImage======="+mShareImage) ;
			params.putStringArrayList("imageUrl", imageUrls);
			try {
				mTencent.shareToQzone(mContext, params, qqShareListener);
			} catch (Exception e) {
				LogUtil.e(TAG, "分享到qq空间失败");
			}
		}
	}

	/**
	 * 分享到微信
	 */
	public void shareToWechat(String text) {
		// Checks for the WeChat app before any thumbnail work starts.
		if(!wxApi.isWXAppInstalled()){
			ToastUtil.show(mContext, R.string.wx_not_install);
		}else{
			sendToWechat(SendMessageToWX.Req.WXSceneSession, text);
		}
	}

	/**
	 * 分享到微信朋友圈
	 */
	public void shareToCircle(String text) {
		if(!wxApi.isWXAppInstalled()){
			ToastUtil.show(mContext, R.string.wx_not_install);
		}else{
			sendToWechat(SendMessageToWX.Req.WXSceneTimeline, text);
		}
	}

	/**
	 * flag is the SDK scene constant that selects chat or timeline and is copied into req.scene.
	 * msg is final so both runnables can reach it.
	 */
	private void sendToWechat(final int flag, String text) {
		WXWebpageObject webpage = new WXWebpageObject(mShareUrl);
		final WXMediaMessage msg = new WXMediaMessage(webpage);

		if (flag == SendMessageToWX.Req.WXSceneSession) {
			msg.title = shareTitle;
		} else {
			msg.title = shareTitle;
		}
		msg.description = text;
		// The thumbnail is loaded on a worker thread; the request is then built and sent on the UI
		// thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The thumbnail is set before the UI runnable is posted, so the request built
				// there already carries it.
				msg.thumbData = getThumbData();
				mContext.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						SendMessageToWX.Req req = new SendMessageToWX.Req();
						// The current time in milliseconds serves as the transaction id, so two
						// requests sent in the same millisecond would share an id.
						req.transaction = String.valueOf(System.currentTimeMillis());
						req.message = msg;
						req.scene = flag;

						wxApi.sendReq(req);
					}
				});
			}
		}).start();
	}

	/**
	 * 分享到微博
	 */
	public void shareToWB(final String text) {
		// Without the Weibo app only a toast is shown and no thread is started.
		if(!mWeiboShareAPI.isWeiboAppInstalled()){
			ToastUtil.show(mContext, R.string.wb_not_install);
		}else{
			final WeiboMessage message = new WeiboMessage();
			// getWebpageObj loads the thumbnail, so it runs on a worker thread; the request is sent
			// on the UI thread.
			new Thread(new Runnable() {
				@Override
				public void run() {
					// The media object is built, including its blocking thumbnail load, before the
					// send is posted to the UI thread.
					message.mediaObject = getWebpageObj(text);
					mContext.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
							request.transaction = String.valueOf(System.currentTimeMillis());
							request.message = message;
							mWeiboShareAPI.sendRequest(mContext, request);
						}
					});
				}
			}).start();
		}
	}

	/**
	 * Public, but it calls getThumbData, which blocks until the image loads, so calling it from
	 * the UI thread stalls the UI. Each call makes a new GUID for identify.
	 */
	public WebpageObject getWebpageObj(String text) {
		WebpageObject mediaObject = new WebpageObject();
		mediaObject.identify = Utility.generateGUID();
		mediaObject.title = shareTitle;
		mediaObject.description = text;
		mediaObject.thumbData = getThumbData();
		mediaObject.actionUrl = mShareUrl;
		mediaObject.defaultText = "Webpage 默认文案";
		return mediaObject;
	}
	
	/**
	 * 分享到应用内圈子（打开发布页）
	 */
	public void shareToOVU(String data){
		// Opens the publish screen with data passed through as it is (it may be null), the static
		// mType, and fromType "1".
		Intent intent = new Intent(mContext, FeedIssueAct.class);
		intent.putExtra("share_object", data);
		intent.putExtra("type", mType);
		intent.putExtra("fromType", "1");
		mContext.startActivity(intent);
	}

	
	/**
	 * QQ分享返回监听器
	 */
	private IUiListener qqShareListener = new IUiListener() {
		@Override
		public void onCancel() {
			LogUtil.i(TAG, "取消分享");
		}

		@Override
		public void onComplete(Object response) {
			ToastUtil.show(mContext, R.string.share_success);
			handleShareResult(mContext);
		}

		@Override
		public void onError(UiError e) {
			LogUtil.i(TAG, "分享失败");
		}
	};

	public void onNewIntent(Intent intent) {
	}
	
	/**
	 * The host Activity must call this from its own onActivityResult, or qqShareListener never
	 * hears back. Every result goes to onActivityResultData. Only request code 10100 with one of
	 * the three listed result codes also goes to handleResultData.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// QQ 分享回调
		Tencent.onActivityResultData(requestCode, resultCode, data, qqShareListener);
		if (requestCode == 10100) {
			if (resultCode == 10103 || resultCode == 10104 || resultCode == 11103) {
				Tencent.handleResultData(data, qqShareListener);
			}
		}
	}
	
	/**
	 * Call from the host's onDestroy so the Tencent instance releases its resources.
	 */
	public void onDestroy() {
		if (mTencent != null) {
			mTencent.releaseResource();
		}
	}

	/*
	 * 获取资源文字串
	 */
	private String getString(int id) {
		return mContext.getString(id);
	}
	
	/**
	 * Static, so it runs without an instance. When the user is not logged in it only logs.
	 * Otherwise it POSTs to REQ_SHARE with no dialog or toast, and on business success calls the
	 * shared listener if one is set.
	 */
	public static void handleShareResult(Context mContext) {
		if(!LoginAction.isLogin(mContext)){
			LogUtil.i(TAG, "用户未登录");
			return ;
		}
    	new CommonHttp(mContext, new CommonHttp.HttpResultHandlerImpl() {
			@Override
			public void onBusinessSuccess(JSONObject resp, Bundle extras) {
				 if(onResultSuccess!=null){
		                //执行回调
		            	onResultSuccess.success();
		            }
			   }
		}).showDialog(false).showToast(false).configMethod(CommonHttp.Method.POST).sendRequest(Constant.REQ_SHARE);
    }
	
	//分享成功回调
	public  interface OnResultSuccess{
		/**
		 * Called after the server accepts the share report that handleShareResult sends.
		 */
		void success();
    }
	
	public void setOnResultSuccess(OnResultSuccess listener) {
		onResultSuccess = listener ;
    }
	
	
	/**
	 * Passes false, so ShareDialog leaves its last grid cell empty.
	 */
	public void showDialog(){
		showDialog(false);
	}
	
	/**
	 * Keeps the dialog in a field so callers can reach it after it is shown.
	 */
	public void showMakerDialog(boolean flag){
		dialog = new MakerDialog(mContext,flag);
		dialog.show();
	}
	public void showDialog(boolean flag){
		new ShareDialog(mContext, flag).show();
	}
	
	public void showVoteDialog(boolean flag){
		new VoteDialog(mContext, flag).show();
	}
	
	//投票后分享的dialog
	class VoteDialog extends Dialog{
		/**
		 * Three-item dialog whose grid positions 0 to 2 map to WeChat chat, WeChat timeline and
		 * the in-app publish screen.
		 */
		private GridView share_grid;
		/**
		 * Paired with names by index; the order must match the click switch.
		 */
		private int[] resIds = { R.drawable.share_to_wx,R.drawable.share_to_wx_circle,R.drawable.share_to_ovu_icon };
		private String[] names;
		private boolean flag = false;

		public VoteDialog(Context context) {
			super(context);
			names = new String[] {context.getResources().getString(R.string.makerstar_common_wechat),
					context.getResources().getString(R.string.makerstar_common_wechat_circle),
					context.getResources().getString(R.string.makerstar_common_circle)};
		}

		public VoteDialog(Context context,boolean flag) {
			super(context);
			this.flag = flag;
			names = new String[] {context.getResources().getString(R.string.makerstar_common_wechat),
					context.getResources().getString(R.string.makerstar_common_wechat_circle),
					context.getResources().getString(R.string.makerstar_common_circle)};
		}
		
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.dialog_share);
			Window window = getWindow();
			window.setBackgroundDrawableResource(R.color.transparent);
			// When the stored screen width is 0, asks AppUtil to measure the screen and then reads
			// the width again.
			int width = App.getInstance().appData.getWidth();
			if(width == 0){
				LogUtil.i("app", "app force close...");
				if(mContext instanceof Activity){
					AppUtil.getScreenSize(mContext) ;
				}
				width = App.getInstance().appData.getWidth();
			}
			// Full width, height fitted to content, and anchored to the bottom of the screen.
			window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
			window.getAttributes().gravity = Gravity.BOTTOM;
			share_grid = (GridView) findViewById(R.id.share_grid);

			ArrayList<HashMap<String, Object>> dataList = new ArrayList<HashMap<String, Object>>();
			for (int i = 0; i < resIds.length; i++) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("itemImage", resIds[i]);
				map.put("itemName", names[i]);
				dataList.add(map);
			}

			// Binds each map's "itemImage" to the image view and "itemName" to the label, in that
			// order.
			final SimpleAdapter simpleAdapter = new SimpleAdapter(mContext, dataList, R.layout.share_grid_item,
					new String[] { "itemImage", "itemName" }, new int[] { R.id.share_type_img, R.id.share_type_name }) {};

			share_grid.setAdapter(simpleAdapter);
			share_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Dismisses first, then starts the share for the tapped position.
					dismiss();
					switch (position) {
						case 0:
							shareToWechat(shareText);
							break;
						case 1:
							shareToCircle(shareText);
							break;
						case 2:
							shareToOVU(shareData);
							break;
					}
				}
			});

			findViewById(R.id.tv_share_cancel).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dismiss();
						}
					});
		}
	}
	
	//一般的分享dialog
	class ShareDialog extends Dialog{
		/**
		 * Six-item dialog covering every share target; the last cell is filled only when flag is
		 * true.
		 */
		private GridView share_grid;
		private int[] resIds = { R.drawable.share_to_wx,R.drawable.share_to_wx_circle,
				R.drawable.share_to_qq,R.drawable.share_to_qzone, R.drawable.share_to_weibo, R.drawable.share_to_ovu_icon };
		private String[] names;
		private boolean flag = false;

		public ShareDialog(Context context) {
			super(context);
			// Each construction appends a "Share|" entry with the current time to the app-wide
			// string buffer.
			App.stringBuffer.append("Share|"+ ViewHelper.getCurrentTime()+",");
			names= new String[] {context.getResources().getString(R.string.makerstar_common_wechat),
					context.getResources().getString(R.string.makerstar_common_wechat_circle),
					context.getResources().getString(R.string.makerstar_common_qq),
					context.getResources().getString(R.string.makerstar_common_qq_circle),
					context.getResources().getString(R.string.makerstar_common_sina),
					context.getResources().getString(R.string.makerstar_common_circle) };
		}

		public ShareDialog(Context context,boolean flag) {
			super(context);
			App.stringBuffer.append("Share|"+ ViewHelper.getCurrentTime()+",");
			this.flag = flag;
			names = new String[] {context.getResources().getString(R.string.makerstar_common_wechat),
					context.getResources().getString(R.string.makerstar_common_wechat_circle),
					context.getResources().getString(R.string.makerstar_common_qq),
					context.getResources().getString(R.string.makerstar_common_qq_circle),
					context.getResources().getString(R.string.makerstar_common_sina),
					context.getResources().getString(R.string.makerstar_common_circle) };
		}
		
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.dialog_share);
			Window window = getWindow();
			window.setBackgroundDrawableResource(R.color.transparent);
			int width = App.getInstance().appData.getWidth();
			if(width == 0){
				LogUtil.i("app", "app force close...");
				if(mContext instanceof Activity){
					AppUtil.getScreenSize(mContext) ;
				}
				width = App.getInstance().appData.getWidth();
			}
			window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
			window.getAttributes().gravity = Gravity.BOTTOM;
			share_grid = (GridView) findViewById(R.id.share_grid);

			ArrayList<HashMap<String, Object>> dataList = new ArrayList<HashMap<String, Object>>();
			for (int i = 0; i < resIds.length; i++) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				// An empty map is still added when flag is false, so the list keeps six entries
				// and positions 0 to 4 still match the switch cases.
				if (i == resIds.length - 1) {
					if (flag) {
						map.put("itemImage", resIds[i]);
						map.put("itemName", names[i]);
					}
				} else {
					map.put("itemImage", resIds[i]);
					map.put("itemName", names[i]);
				}
				dataList.add(map);
			}

			final SimpleAdapter simpleAdapter = new SimpleAdapter(mContext, dataList, R.layout.share_grid_item,
					new String[] { "itemImage", "itemName" }, new int[] { R.id.share_type_img, R.id.share_type_name }) {};

			share_grid.setAdapter(simpleAdapter);
			share_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					dismiss();
					switch (position) {
						case 0:
							shareToWechat(shareText);
							break;
						case 1:
							shareToCircle(shareText);
							break;
						case 2:
							shareToQQ(shareText);
							break;
						case 3:
							shareToQZone(shareText);
							break;
						case 4:
							shareToWB(shareText);
							break;
						case 5:
							shareToOVU(shareData);
							break;
					}
				}
			});

			findViewById(R.id.tv_share_cancel).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dismiss();
						}
					});
		}
	}
	
	//makerstar 
	class MakerDialog extends Dialog{
		/**
		 * Centered dialog with three targets: WeChat chat, WeChat timeline and QQ.
		 */
		private GridView share_grid;
		private int[] resIds = { R.drawable.share_to_wx,R.drawable.share_to_wx_circle,R.drawable.share_to_qq};
		private String[] names;
		private boolean flag = false;

		public MakerDialog(Context context) {
			super(context);
			App.stringBuffer.append("Share|"+ ViewHelper.getCurrentTime()+",");
			names= new String[] {context.getResources().getString(R.string.makerstar_common_wechat),
					context.getResources().getString(R.string.makerstar_common_wechat_circle),
					context.getResources().getString(R.string.makerstar_common_qq) };
		}

		public MakerDialog(Context context,boolean flag) {
			super(context);
			this.flag = flag;
			// Records the same "Share|" time entry as ShareDialog.
			App.stringBuffer.append("Share|"+ ViewHelper.getCurrentTime()+",");
			names = new String[] {context.getResources().getString(R.string.makerstar_common_wechat),
					context.getResources().getString(R.string.makerstar_common_wechat_circle),
					context.getResources().getString(R.string.makerstar_common_qq) };
		}
		
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.dialog_maker_share);
			Window window = getWindow();
			window.setBackgroundDrawableResource(R.drawable.shape_white_btn);
			int width = App.getInstance().appData.getWidth();
			if(width == 0){
				LogUtil.i("app", "app force close...");
				if(mContext instanceof Activity){
					AppUtil.getScreenSize(mContext) ;
				}
				width = App.getInstance().appData.getWidth();
			}
			// Fits content in both directions and centers the dialog, unlike the bottom-anchored
			// dialogs above.
			window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
			window.getAttributes().gravity = Gravity.CENTER;
			share_grid = (GridView) findViewById(R.id.share_grid);

			ArrayList<HashMap<String, Object>> dataList = new ArrayList<HashMap<String, Object>>();
			for (int i = 0; i < resIds.length; i++) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("itemImage", resIds[i]);
				map.put("itemName", names[i]);
				dataList.add(map);
			}

			final SimpleAdapter simpleAdapter = new SimpleAdapter(mContext, dataList, R.layout.share_grid_item,
					new String[] { "itemImage", "itemName" }, new int[] { R.id.share_type_img, R.id.share_type_name }) {};

			// flag only decides whether the "more" view is shown; the grid stays the same.
			View more = findViewById(R.id.more) ;
			if(flag){
				more.setVisibility(View.VISIBLE);
			}else{
				more.setVisibility(View.GONE);
			}
			
			share_grid.setAdapter(simpleAdapter);
			share_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					dismiss();
					switch (position) {
						case 0:
							shareToWechat(shareText);
							break;
						case 1:
							shareToCircle(shareText);
							break;
						case 2:
							shareToQQ(shareText);
							break;
					}
				}
			});
			// Neither an outside touch nor the back key closes it, so only a grid tap or the close
			// view dismisses it.
			setCanceledOnTouchOutside(false);
			setCancelable(false);
			findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dismiss();
							// Only the close view notifies the listener; a grid tap dismisses
							// without notifying it.
							if(listener!=null){
								listener.OnTouchListener();
							}
						}
					});
		}
	}
	
	/**
	 * Callback fired when the close view of MakerDialog is tapped.
	 */
	public interface OnTouchListener{
		void OnTouchListener() ;
	}
	
	/**
	 * Set through setListener; when it is null, closing MakerDialog notifies no one.
	 */
	OnTouchListener listener;
	public void setListener(OnTouchListener listener){
		this.listener = listener;
	}
}
