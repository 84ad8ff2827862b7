/*
 * Screen for writing and publishing a circle feed post. A post can hold text with @-mentions and
 * emoji, up to nine images, or a shared object passed in as JSON. initData reads the intent extras
 * and wires the toolbar, the back button, the publish button and the image grid. Images picked
 * from the gallery or camera come back through onActivityResult, where CompressTask saves
 * compressed copies and appends them to mList, uploadFileList and miniUploadUriList together. On
 * publish, a worker thread uploads the images through qiNiuUtil, getAjaxParams builds the request
 * with thumbnails, and a message to mHandler sends it on the main thread.
 */
package com.melvodor.client.android.ui.circle;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.text.Editable;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.hyphenate.easeui.utils.EaseSmileUtils;
import com.melvodor.client.android.R;
import com.melvodor.client.android.adapter.FeedImageGridAdapter;
import com.melvodor.client.android.base.App;
import com.melvodor.client.android.base.BaseAct;
import com.melvodor.client.android.data.Config;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.entity.RObject;
import com.melvodor.client.android.entity.Share;
import com.melvodor.client.android.service.ServiceHelper;
import com.melvodor.client.android.ui.mainv1.ImageChooseAct;
import com.melvodor.client.android.ui.user.LoginAct;
import com.melvodor.client.android.util.AppUtil;
import com.melvodor.client.android.util.CommonHttp;
import com.melvodor.client.android.util.ImageListener;
import com.melvodor.client.android.util.LogUtil;
import com.melvodor.client.android.util.LoginAction;
import com.melvodor.client.android.util.QiNiuUtil;
import com.melvodor.client.android.util.RequestParamsUtil;
import com.melvodor.client.android.util.ShareUtils;
import com.melvodor.client.android.util.StringUtil;
import com.melvodor.client.android.util.ToastUtil;
import com.melvodor.client.android.util.ViewHelper;
import com.melvodor.client.android.util.WidgetHelper;
import com.melvodor.client.android.widget.ChooseImageDialog;
import com.melvodor.client.android.widget.CommonProgressDialog;
import com.melvodor.client.android.widget.ConfirmDialog;
import com.melvodor.client.android.widget.FeedInputToolBar;
import com.melvodor.client.android.widget.ImageDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

public class FeedIssueAct extends BaseAct{
	@ViewInject(id = R.id.select_group)
	private TextView select_group;
	@ViewInject(id = R.id.word_count)
	private TextView word_count;
	@ViewInject(id = R.id.feed_content)
	private EditText feed_content;
	@ViewInject(id = R.id.image_root)
	private GridView image_root;
	@ViewInject(id = R.id.feed_issue_tool_bar)
	private FeedInputToolBar feed_issue_tool_bar;
	@ViewInject(id=R.id.share_layout)
	private ViewGroup share_layout;
	@ViewInject(id=R.id.share_img)
	private ImageView share_img;
	@ViewInject(id=R.id.share_text)
	private TextView share_text;
	@ViewInject(id=R.id.share_content)
	private ViewGroup share_content;
	@ViewInject(id=R.id.share_feed_issue_view)
	View share_feed_issue_view;
	@ViewInject(id = R.id.group_view)
	View group_view;
	//发布类型，为raffle时发布成功后处理分享结果
	private String type; 
	/**
	 * When non-empty, the toolbar's image button is hidden and the value is sent as the fromType
	 * request parameter.
	 */
	private String fromType;
	//初始化可以输入的字数
	private int canEditCount = 700;
	//分享内容（JSON）
	private String share_object;
	private List<String> mList;
	private FeedImageGridAdapter mAdapter;
	public static final int SELECT_GROUP = 1;
	public static final int SELECT_AT = 100;
	private Map<String,Integer> imgs_index_map ;
	/**
	 * Characters left, recomputed on every text change as canEditCount minus getShowCount; a
	 * negative value blocks a text-only post.
	 */
	private int otherCount;
	//圈子ID
	private String group_id;
	private QiNiuUtil qiNiuUtil;
	//圈子Icon图标
	private String group_icon;
	//圈子名称
	private String group_name;
	//用户当前位置
	private String location;

	/**
	 * Directory for camera temp files; onDestroy deletes the temp files under it.
	 */
	private String path_prefix;
	//相机拍照生成的图片缓存
	private Uri tempUri;
	//添加图片的请求码
	public static final int ADD_IMG_CODE = 10086;
	//选择图片后发布动态需要显示的进度框
	private CommonProgressDialog progressDialog;
	//待上传的图片路径
	private List<String> uploadFileList;
	//待上传图片的缩略图路径
	private List<String> miniUploadFileList;
	//上传图片的压缩图片的Uri
	private List<Uri> miniUploadUriList;
	/**
	 * Raw length of the text last passed to getShowCount.
	 */
	private int afterCcount;

	void getIntentData(Bundle bundle) {
		if (this.getIntent() != null) {
			if (this.getIntent().getType() != null) {

				switch (this.getIntent().getType()) {
					case "text/plain":
						CharSequence text = (CharSequence) bundle.get(Intent.EXTRA_TEXT);
						feed_content.setText(text);
						break;
					case "image/*":
						break;
				}
			}
		}
	}

	@Override
	protected void initView() {
		setContentView(R.layout.activity_feed_issue);
		word_count = (TextView) findViewById(R.id.word_count);
	}

	@Override
	protected void initData() {
		type = getIntent().getStringExtra("type");
		fromType = getIntent().getStringExtra("fromType");
		qiNiuUtil = new QiNiuUtil();
		feed_issue_tool_bar.init(null);
		if(StringUtil.isNotEmpty(fromType)){
			feed_issue_tool_bar.setBtnImageVisibility(View.GONE);
		}
		feed_issue_tool_bar.setToolBarListener(new FeedInputToolBar.ToolBarListener() {

			@Override
			public void onEmojiconInputEvent(CharSequence emojiContent) {
				// Inserts at the cursor; a negative selection or a cursor at the end falls back to
				// append.
				int index = feed_content.getSelectionStart();
				Editable edit = feed_content.getEditableText();
				if (index < 0 || index >= edit.length()) {
					edit.append(emojiContent);
				} else {
					edit.insert(index, emojiContent);
				}
			}

			@Override
			public void onEmojiconDeleteEvent() {
				if (!TextUtils.isEmpty(feed_content.getText())) {
					// Sends a synthetic delete key so the EditText's own delete handling removes
					// what is before the cursor; nothing is sent when the text is empty.
					KeyEvent event = new KeyEvent(0, 0, 0,
							KeyEvent.KEYCODE_DEL, 0, 0, 0, 0,
							KeyEvent.KEYCODE_ENDCALL);
					feed_content.dispatchKeyEvent(event);
				}
			}

			@Override
			public void onImageClick() {
				// Nine items without the chooser entry means nine images are already chosen,
				// because addImg and addImgs re-add that entry only while the list has fewer than
				// nine items.
				if(mList.size() == 9 && !mList.contains("drawable://2130837829")){
					ToastUtil.show(FeedIssueAct.this, "最多只能上传9张图片");
					return;
				}
				showChooseDialog();
			}

			@Override
			public void onAtClick() {
				Intent data = new Intent(FeedIssueAct.this, CircleAtSearchAct.class);
				startActivityForResult(data, SELECT_AT);
			}

			@Override
			public void onCircleClick() {

				// isFastClick drops rapid repeat taps so the group list is not started twice.
				if (!AppUtil.isFastClick()) {
					Intent data = new Intent(FeedIssueAct.this, GroupListAct.class);
					data.putExtra("type", "3");
					startActivityForResult(data, SELECT_GROUP);
				}


			}
		});

		// Binds the helper service that CompressTask uses; a task that runs before binding
		// finishes keeps the original paths uncompressed.
		ServiceHelper.bind(getApplicationContext());

		path_prefix = ViewHelper.getFileSavePath(this);
		
		initLeftIv(R.drawable.btn_nav_back, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Asks before leaving only when something would be lost: typed text, chosen images
				// or a shared object.
				String content = ViewHelper.getTextViewContent(feed_content);
				if (StringUtil.isNotEmpty(content)
						|| (uploadFileList != null && !uploadFileList.isEmpty())|| StringUtil.isNotEmpty(share_object)) {
					ConfirmDialog dialog = new ConfirmDialog(FeedIssueAct.this, new ConfirmDialog.OnConfirmEvent() {
						
						// The continue button just closes the dialog; only the quit button
						// finishes the screen.
						@Override
						public void onConfirm() {
							
						}
						
						@Override
						public void onCancel() {
							finish();
						}
					});
					dialog.show();
					dialog.setContentText(getResources().getString(R.string.makerstar_circle_exit_publish));
					dialog.setCancelText(getResources().getString(R.string.makerstar_circle_quit_publish));
					dialog.setOkText(getResources().getString(R.string.makerstar_circle_continue_publish));
				} else {
					finish();
				}
			}
		});
		initRightTwo2("发布", R.color.text_333, 0, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!AppUtil.isFastClick()) {
					if (!LoginAction.isLogin(FeedIssueAct.this)) {
						startActivity(LoginAct.class);
					} else {
						submitFeed();
					}
				}
			}
		});


		// Without login the screen finishes at once and skips the rest of setup, so mList, the
		// upload lists and the grid adapter are never created.
		if (!LoginAction.isLogin(this)) {
			startActivity(LoginAct.class);
			finish();
		}else {
			share_object = getIntent().getStringExtra("share_object");

			Intent intent = getIntent();
			if (intent != null) {
				String text = getIntent().getStringExtra(Intent.EXTRA_TEXT);//接收分享数据
				// A shared object takes priority over EXTRA_TEXT: the image grid is hidden and a
				// preview card shows the share's image and description instead.
				if (StringUtil.isNotEmpty(share_object)) {
					image_root.setVisibility(View.GONE);
					share_layout.setVisibility(View.VISIBLE);
					share_feed_issue_view.setBackgroundColor(getResources().getColor(R.color.app_bg));
					DisplayImageOptions dio = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).showImageOnFail(R.drawable.ic_launcher2).showImageOnLoading(R.drawable.ic_launcher2).build();
					Share share =new Gson().fromJson(share_object, Share.class);
					String imgUrl = share.getImgUrl();
					// Type "1" or a missing image URL shows the launcher icon. A relative URL gets
					// Config.IMG_URL_PRE in front, so "a/b.jpg" becomes IMG_URL_PRE + "a/b.jpg".
					if(TextUtils.equals("1", share.getType()) || StringUtil.isEmpty(imgUrl)){
						share_img.setImageResource(R.drawable.ic_launcher2);
					}else{
						if (StringUtil.isNotEmpty(imgUrl) && !imgUrl.startsWith("http://") && !imgUrl.startsWith("https://")) {
							imgUrl = Config.IMG_URL_PRE + imgUrl;
						}
						ImageLoader.getInstance().displayImage(imgUrl, share_img, dio, new ImageListener());
					}
					share_text.setText(share.getDesc());
				} else if(StringUtil.isNotEmpty(text)){

					feed_content.setText(text);

				} else {
					image_root.setVisibility(View.VISIBLE);
					share_layout.setVisibility(View.GONE);
					share_feed_issue_view.setBackgroundColor(getResources().getColor(R.color.white));
				}
			}

			// Shows the full limit until the first text change updates the counter.
			word_count.setText(canEditCount + "");
			group_id = getIntent().getStringExtra("group_id");
			group_name = getIntent().getStringExtra("name");
			if (StringUtil.isNotEmpty(group_name)) {
				select_group.setText(group_name);
			} else {
				select_group.setText(getResources().getString(R.string.makerstar_circle_select));
			}
			imgs_index_map = new LinkedHashMap<String, Integer>();
			mList = new ArrayList<String>();
			// The adapter reads mList directly, so every change to mList must be followed by
			// notifyDataSetChanged.
			mAdapter = new FeedImageGridAdapter(this, R.layout.image_grid_item, mList, false, 3);
			image_root.setAdapter(mAdapter);
			uploadFileList = new ArrayList<>();
			miniUploadUriList = new ArrayList<>();
			miniUploadFileList = new ArrayList<>();

			image_root.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
										int position, long id) {
					if (!AppUtil.isFastClick()) {
						// The chooser entry opens the picker; any other item opens a full preview
						// of that image.
						String imageUrl = mList.get(position);
						if (TextUtils.equals(imageUrl, "drawable://2130837829")) {
							showChooseDialog();
						} else {
							new ImageDialog(FeedIssueAct.this, imageUrl, R.drawable.shape_image_def).show();
						}
					}
				}
			});
			// Sent as the "location" request parameter when publishing.
			location = App.city;
		}
	}

	/**
	 * Offers gallery or camera. The gallery may return at most 9 - uploadFileList.size() images,
	 * so with 3 already chosen it allows 6. The camera writes to a timestamped file under
	 * path_prefix. tempUri is kept in a field, and saved across recreation, because
	 * onActivityResult reads it back for the photo result.
	 */
	private void showChooseDialog() {
		ChooseImageDialog dialog = new ChooseImageDialog(FeedIssueAct.this, new ChooseImageDialog.ChooseImageListener() {

			@Override
			public void fromGallery() {
				Intent data = new Intent(FeedIssueAct.this, ImageChooseAct.class);
				data.putExtra("count", 9 - uploadFileList.size());
				startActivityForResult(data, ADD_IMG_CODE);
			}

			@Override
			public void fromCamera() {
				tempUri = Uri.parse("file://" + path_prefix
						+ System.currentTimeMillis());
				WidgetHelper.startTakePhoto(FeedIssueAct.this,tempUri);
			}
		});
		dialog.show();
	}

	@Override
	protected void initEvent() {
		// Opens the same group list as the toolbar's circle button.
		group_view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!AppUtil.isFastClick()){
				Intent data = new Intent(FeedIssueAct.this, GroupListAct.class);
				data.putExtra("type", "3");
				startActivityForResult(data, SELECT_GROUP);
				}
			}
		});

		// 监听EDITTEXT事件
		feed_content.setOnClickListener(new EditText.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the editor closes the emoji panel so it does not cover the keyboard.
				feed_issue_tool_bar.hintEmojiView();
			}
		});

		feed_content.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Each mention block counts as one character, so the remaining count does not
				// depend on the block's markup length.
				otherCount = canEditCount - getShowCount(s.toString());
				word_count.setText(otherCount + "");
				System.out.println("----change----");
			}

			public void beforeTextChanged(CharSequence s,
										  int start, int count, int after) {

			}

			public void afterTextChanged(Editable s) {
			}
		});

	}

	/**
	 * Builds the publish request on the calling background thread. Uploaded URLs are doubled: one
	 * URL "a" gives "a,a", while "a,b" gives
	 * "a,a?imageView2/1/w/324/h/324,b,b?imageView2/1/w/324/h/324". Each image is listed once as is
	 * and once with a 324x324 suffix, and the trailing comma is then cut off.
	 */
	private void getAjaxParams(final String content, String urls) {
		String img_path = "";
		if (StringUtil.isNotEmpty(urls)) {
			String[] strs = urls.split(",");
			if (strs.length == 1) {
				img_path = strs[0] + "," + strs[0];
			}else if(strs.length>1){
				for (int i = 0; i < strs.length; i++) {
					img_path += strs[i];
					img_path += ",";
					img_path += strs[i];
					img_path += "?imageView2/1/w/324/h/324";
					img_path += ",";
				}
				img_path = img_path.substring(0, img_path.length() - 1);
			}
		}
		AjaxParams params = new AjaxParams();
		Map<String, String> map = new HashMap<>();
		map.put("location", location);
		map.put("content", ViewHelper.getURLRealContent(content));
		map.put("group_id", group_id);
		map.put("group_name", group_name);
		map.put("img_path", img_path);
		if (StringUtil.isNotEmpty(fromType)) map.put("fromType", fromType);
		if (StringUtil.isNotEmpty(share_object)) map.put("share_object", share_object);
		// Thumbnails are made only when there are images. imgs_thumbnails_scale is non-null only
		// for exactly one image, because getWHPercentage returns null otherwise.
		if (uploadFileList != null && !uploadFileList.isEmpty()) {
			miniUploadFileList = compressBitmap(this, miniUploadUriList);
			map.put("imgs_thumbnails_scale", getWHPercentage(FeedIssueAct.this,miniUploadUriList));
		}
		// The originals and their thumbnails are merged into the single "imgs" parameter.
		params.put("imgs", WidgetHelper.mergeStream(this,uploadFileList, miniUploadFileList));
		params.put("params", RequestParamsUtil.getHttpParams(map));
		// The request goes through mHandler with what = 2 so that the dialog and HTTP call run on
		// the main thread. This method is called from submitFeed's worker thread or from the
		// upload callback.
		Message msg = mHandler.obtainMessage(2);
		msg.obj = params;
		msg.sendToTarget();
	}

	// 发布
	protected void submitFeed() {
		// Text checks apply only to a text-only post. With images or a shared object, empty text,
		// over-long text and sensitive words are not checked here.
		final String content = ViewHelper.getTextViewContent(feed_content);
		if ((uploadFileList == null || uploadFileList.isEmpty()) && !StringUtil.isNotEmpty(share_object)) {
			if (StringUtil.isEmpty(content)) {
				ToastUtil.show(this, "请输入动态内容");
				return;
			} else if (otherCount < 0) {
				ToastUtil.show(this, "内容不能超过" + canEditCount + "字");
				return;
			}else if(StringUtil.hasSensitiveword(FeedIssueAct.this, content)){
				return ;
			}
		}

		if (!LoginAction.isLogin(this)) {
			startActivity(LoginAct.class);
		} else {
			progressDialog = new CommonProgressDialog(FeedIssueAct.this);
			progressDialog.show();
			progressDialog.setCanceledOnTouchOutside(false);
			// Unlike the compression dialog, this one can be dismissed with back.
			progressDialog.setCancelable(true);
			// Upload and thumbnail work runs off the main thread; only the failure callback
			// switches back to the UI thread for the dialog and toast.
			new Thread(new Runnable() {

				@Override
				public void run() {
					if (uploadFileList != null && !uploadFileList.isEmpty()) {
						qiNiuUtil.uploadMutliFiles(uploadFileList, new QiNiuUtil.UploadMutliListener() {

							@Override
							public void onUploadMutliSuccess(String urls) {
								// urls is the comma-separated list that getAjaxParams splits.
								getAjaxParams(content, urls);
							}

							@Override
							public void onUploadMutliFail(Error error) {
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										if(progressDialog!=null){
											progressDialog.dismiss();
										}
										ToastUtil.show(FeedIssueAct.this, "图片上传失败");
									}
								});
							}
						});
					}else{
						getAjaxParams(content,"");
					}
				}
			}).start();



		}

	}

	/**
	 * Created as an activity field, so its messages run on the main thread. Only what = 2,
	 * carrying the AjaxParams from getAjaxParams, is handled.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 2:
					// The local progress dialog is closed because CommonHttp shows its own dialog
					// with showDialog(true).
					if(progressDialog!=null){
						progressDialog.dismiss();
					}
					AjaxParams params = (AjaxParams) msg.obj;
					CommonHttp ch = new CommonHttp(FeedIssueAct.this, new CommonHttp.HttpResultHandlerImpl() {

						@Override
						public void onBusinessSuccess(JSONObject resp, Bundle extras) {
							
							if(StringUtil.isNotEmpty(share_object)){
								ToastUtil.show(FeedIssueAct.this, R.string.share_success);
							}else{
								ToastUtil.show(FeedIssueAct.this, R.string.makerstar_circle_publish_success);
							}
							// Returns RESULT_OK to the caller and closes. For type "raffle", the
							// share result is handled after finish is called.
							setResult(RESULT_OK);
							finish();
							if (StringUtil.isNotEmpty(type) && TextUtils.equals(type, "raffle")) {
								ShareUtils.handleShareResult(FeedIssueAct.this);
								
							}
						}
					});
					ch.configMethod(CommonHttp.Method.POST).showDialog(true).sendRequest(Constant.GROUP_PUBLISH_V1, params);
					break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored for every request code.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case SELECT_GROUP:
					if (data != null) {
						group_name = data.getStringExtra("name");
						select_group.setText(group_name);
						group_id = data.getStringExtra("id");
						group_icon = data.getStringExtra("icon");
						feed_issue_tool_bar.setBtnCirleIcon(group_icon);
					}
					break;
				case SELECT_AT:
					if (data != null) {
						String name = data.getStringExtra("name");
						String id = data.getStringExtra("id");
						// The mention is inserted as markup from getAtRealContent. The whole text
						// is then rendered again so that each mention block shows as a highlighted
						// image, with the cursor placed right after the new mention.
						String content = ViewHelper.getAtRealContent(name, id);
						int index = feed_content.getSelectionStart();
						Editable edit = feed_content.getEditableText();
						if (index < 0 || index >= edit.length()) {
							edit.append(content);
						} else {
							edit.insert(index, content);
						}
						String newContent = feed_content.getText().toString();

						ChangeFacePic2TextView(this, newContent, feed_content, index+content.length());

					}
					break;
				case ADD_IMG_CODE:
					if(data!=null){
						// The dialog cannot be cancelled; addImgs closes it once compression ends.
						progressDialog = new CommonProgressDialog(FeedIssueAct.this);
						progressDialog.show();
						progressDialog.setCanceledOnTouchOutside(false);
						progressDialog.setCancelable(false);
						String[] imgs = data.getStringArrayExtra("imgs");
						List<String> list = new ArrayList<String>();
						for (int i = 0; i < imgs.length; i++) {
							list.add(imgs[i]);
						}
						new CompressTask(list).execute();
					}
					break;
				// A single image Uri: its data string is compressed, and the original Uri is kept
				// for thumbnail generation.
				case 11:
					if (data == null) {
						LogUtil.i(TAG, "data is null");
						break;
					}
					new CompressTask(data.getDataString(), data.getData()).execute();//后续处理用压缩图片代替原图
					LogUtil.e(TAG, data.getData() +"==========path====="+ data.getDataString() + "=============" + Uri.parse(data.getDataString()));
					break;
				case 13://拍照
					// Camera result: the file written to tempUri is compressed, and tempUri itself
					// is kept for thumbnails.
					new CompressTask(tempUri.toString(), tempUri).execute();
					break;
			}
		}
	}

	/**
	 * Keeps the chooser entry last: it is removed, the new file is appended, and the entry is
	 * re-added only while there are fewer than nine items. With 8 images plus the entry, removal
	 * leaves 8, the add makes 9, and the entry is not re-added.
	 */
	private void addImg(String path) {
		if (mList != null && !mList.isEmpty()) {
			mList.remove("drawable://2130837829");
		}
		mList.add("file://" + path);
		if (mList.size() < 9) {
			mList.add("drawable://2130837829");
		}
	}

	/**
	 * Same rule as addImg for a batch. It also closes the dialog opened for ADD_IMG_CODE.
	 */
	private void addImgs(List<String> paths){
		if(progressDialog!=null){
			progressDialog.dismiss();
		}
		if (mList != null && !mList.isEmpty()) {
			mList.remove("drawable://2130837829");
		}
		for(int i = 0; i < paths.size(); i++){
			mList.add("file://" + paths.get(i));
		}
		if (mList.size() < 9) {
			mList.add("drawable://2130837829");
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Temp files are removed only when the screen is destroyed, so camera and compressed files
		// stay on disk while the post is being edited.
		ViewHelper.deleteTempFiles(path_prefix);
	}

	public void deleteImage(String key) {
		if (StringUtil.isEmpty(key)) {
			LogUtil.i(TAG, "key is null");
			return;
		}

		int index = 0;
		for(int i = 0;i< uploadFileList.size();i++){
			if (key.startsWith("file://")) {
				String path = key.substring("file://".length());
				if(TextUtils.equals(uploadFileList.get(i), path)){
					index = i;
				}
			}
		}
		imgs_index_map.remove(key);
		if (key.startsWith("file://")) {
			String path = key.substring("file://".length());
			uploadFileList.remove(path);
			miniUploadUriList.remove(index);
		}
	}

	/**
	 * Compresses either one image (path plus Uri) or a list of file paths on a background thread
	 * using the bound service. On the main thread it then appends the results to the grid and to
	 * both upload lists. Single mode keeps the caller's Uri for thumbnails; list mode stores file
	 * Uris of the compressed copies.
	 */
	class CompressTask extends AsyncTask<Void, Void, Void> {

		String path;
		Uri uri;
		List<String> paths;
		boolean multi;

		public CompressTask(String path, Uri uri) {
			this.path = path;
			this.uri = uri;
			multi = false;
		}

		public CompressTask(List<String> paths) {
			this.paths = paths;
			multi = true;
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			if (ServiceHelper.isBinded()) {
				if(!multi){
					try {
						// On success path becomes the saved compressed copy; a RemoteException
						// leaves the original path.
						Bitmap bitmap = ServiceHelper.hanlderService.compressBitmapFeed(path);
						path = WidgetHelper.getChooseImageFeed(FeedIssueAct.this, bitmap,true);
						LogUtil.e(TAG, "bitmap=========" + bitmap);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}else{
					try {
						for(int i = 0;i< paths.size();i++){
							Bitmap bitmap = null;
							try {
								// If the service call throws, the image is decoded locally through
								// WidgetHelper instead.
								bitmap = ServiceHelper.hanlderService.compressBitmapFeed("file://"+paths.get(i));
							} catch (Exception e) {
								bitmap = WidgetHelper.getImgeUrlFeed(FeedIssueAct.this,"file://"+paths.get(i));
							}
							// Images that cannot be decoded are dropped with a toast. i-- keeps
							// the next path, which slid into index i, from being skipped.
							if(bitmap == null){
								paths.remove(i);
								i--;
								runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										ToastUtil.show(FeedIssueAct.this, R.string.makerstar_circle_picture_wrongful);
									}
								});
							} else {
								// The compressed copy's path replaces the original at the same
								// index, so the order of paths is kept.
								paths.remove(i);
								paths.add(i,WidgetHelper.getChooseImageFeed(FeedIssueAct.this, bitmap,true));
							}
						}
					}catch (Exception e){
						e.printStackTrace();
					}
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// The grid is updated and notified before the upload lists are appended, so grid order
			// and upload order match.
			if(!multi){
				addImg(path);
				mAdapter.notifyDataSetChanged();
				uploadFileList.add(path);
				miniUploadUriList.add(uri);
			}else{
				addImgs(paths);
				mAdapter.notifyDataSetChanged();
				for(int i = 0;i<paths.size();i++){
					uploadFileList.add(paths.get(i));
					miniUploadUriList.add(Uri.parse("file://"+paths.get(i)));
				}
			}
			super.onPostExecute(result);
		}
	}

	//按目标宽度生成缩略图并保存为jpg文件，返回文件路径列表
	public List<String> compressBitmap(Context context, List<Uri> list) {
		// Saves a JPEG thumbnail at quality 80 for each Uri and returns the paths. One image is
		// scaled to 678 px wide if landscape, or 501 px if portrait or square; several images are
		// 324 px wide each. Narrower images keep their size, and the height keeps the aspect ratio
		// with integer division, so 1356x900 landscape becomes 678x450. Undecodable images are
		// skipped, so the list can be shorter than the input.
		List<String> outList = new ArrayList<>();
		int MIN_W1 = 678;
		int MIN_W2 = 501;
		int MIN_W3 = 324;
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// The first decode reads only width and height, without allocating pixels.
		opts.inJustDecodeBounds = true;
		int outX= opts.outWidth;
		int outY= opts.outHeight;
		//当选取图片为单个的时候
		if (list.size() == 1) {
			String path = WidgetHelper.getFilePathFromUri(context, list.get(0));
			BitmapFactory.decodeFile(path, opts);
			//按横图或竖图选择目标宽度
			if(opts.outWidth > opts.outHeight){
				if(opts.outWidth <= MIN_W1){
					LogUtil.i(TAG, "图片原尺寸小于目标尺寸");
					outX = opts.outWidth;
					outY = opts.outHeight;
				}else{
					outX = MIN_W1;
					outY = opts.outHeight * MIN_W1 / opts.outWidth;
				}
			} else if(opts.outWidth <= opts.outHeight) {
				if(opts.outWidth <= MIN_W2){
					LogUtil.i(TAG, "图片原尺寸小于目标尺寸");
					outX = opts.outWidth;
					outY = opts.outHeight;
				}else{
					outX = MIN_W2;
					outY = opts.outHeight * MIN_W2 / opts.outWidth;
				}
			}
			// 减少解码时的内存占用
			opts.inPreferredConfig = Bitmap.Config.RGB_565;
			opts.inPurgeable = true;
			opts.inInputShareable = true;
			opts.inJustDecodeBounds = false;
			Bitmap bitmap1 = null;
			InputStream in = null;
			try {
				in = context.getContentResolver().openInputStream(list.get(0));
				bitmap1 = BitmapFactory.decodeStream(in,null, opts);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} finally {
				closeQuietly(in);
			}
			if (bitmap1 == null) {
				return outList;
			}
			// 按比例缩放图片
			Bitmap bm = Bitmap.createScaledBitmap(bitmap1, outX, outY, false);
			if (bm == bitmap1) {
				LogUtil.i(TAG, "没有缩放，直接返回原图");
			}
			String str = ViewHelper.getFileSavePath(context) +  System.currentTimeMillis() + ".jpg";
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(str);
				// 把压缩后的数据存到文件中
				bm.compress(Bitmap.CompressFormat.JPEG, 80, fos);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} finally {
				try {
					if (fos != null) {
						fos.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			bm.recycle();
			outList.add(str);
		} else if (list.size() > 1) {
			for (int i = 0; i < list.size(); i++) {
				String path = WidgetHelper.getFilePathFromUri(context, list.get(i));
				BitmapFactory.decodeFile(path, opts);
				if(opts.outWidth <= MIN_W3){
					LogUtil.i(TAG, "图片原尺寸小于目标尺寸");
					outX = opts.outWidth;
					outY = opts.outHeight;
				}else{
					outX = MIN_W3;
					outY = opts.outHeight * MIN_W3 / opts.outWidth;
				}
				// 减少解码时的内存占用
				opts.inPreferredConfig = Bitmap.Config.RGB_565;
				opts.inPurgeable = true;
				opts.inInputShareable = true;
				opts.inJustDecodeBounds = false;
				Bitmap bitmap1 = null;
				InputStream in = null;
				try {
					in = context.getContentResolver().openInputStream(list.get(i));
					bitmap1 = BitmapFactory.decodeStream(in,
							null, opts);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} finally {
					closeQuietly(in);
				}
				if (bitmap1 == null) {
					continue;
				}
				LogUtil.i(TAG, "out:w="+outX+" & h="+outY);
				// 按比例缩放图片
				Bitmap bm = Bitmap.createScaledBitmap(bitmap1, outX, outY, false);
				if (bm == bitmap1) {
					LogUtil.i(TAG, "没有缩放，直接返回原图");
				}
				String str = ViewHelper.getFileSavePath(context) +  System.currentTimeMillis() + ".jpg";
				FileOutputStream fos = null;
				try {
					fos = new FileOutputStream(str);
					// 把压缩后的数据存到文件中
					bm.compress(Bitmap.CompressFormat.JPEG, 80, fos);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} finally {
					try {
						if (fos != null) {
							fos.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (bitmap1 != null) {
					bitmap1.recycle();
					outList.add(str);
				}
			}
		}
		return outList;
	}

	/**
	 * Accepts null; a close failure is only printed.
	 */
	private static void closeQuietly(InputStream in) {
		if (in != null) {
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	//计算单张图片缩放后的宽高，格式为 宽*高
	public String getWHPercentage(Context context, List<Uri> list) {
		// Uses the same target-width rule as compressBitmap's single-image branch but reads only
		// the bounds, returning "width*height". A 1000x2000 portrait image gives "501*1002", and a
		// 400x300 image keeps "400*300". Returns null unless there is exactly one Uri.
		String ret = null;
		int MIN_W1= 678;
		int MIN_W2 = 501;
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		if (list.size() == 1) {
			String path = WidgetHelper.getFilePathFromUri(context, list.get(0));
			BitmapFactory.decodeFile(path, opts);
			int outX= opts.outWidth;
			int outY= opts.outHeight;
			if(opts.outWidth > opts.outHeight){
				if(opts.outWidth <= MIN_W1){
					LogUtil.i(TAG, "图片原尺寸小于目标尺寸");
				}else{
					outX = MIN_W1;
					outY = opts.outHeight * MIN_W1 / opts.outWidth;
				}
			} else if(opts.outWidth <= opts.outHeight) {
				if(opts.outWidth <= MIN_W2){
					LogUtil.i(TAG, "图片原尺寸小于目标尺寸");
				}else{
					outX = MIN_W2;
					outY = opts.outHeight * MIN_W2 / opts.outWidth;
				}
			}
			ret = outX+"*"+outY;
		}
		return ret;
	}

	/**
	 * 保存拍照临时文件的Uri
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only a started camera capture has a Uri to save.
		if(tempUri != null){
			outState.putString("outUriString", tempUri.toString());
		}
	}


	/**
	 * 恢复拍照临时文件的Uri
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		String outUriString = savedInstanceState.getString("outUriString");
		if(StringUtil.isNotEmpty(outUriString)){
			tempUri = Uri.parse(outUriString);
		}
	}

	class MyTopic extends RObject {

	}
	/**
	 * 将@提醒标签替换为高亮图片显示，并设置光标位置
	 */
	public static void ChangeFacePic2TextView(Context mContext,
			String str_title_extr, EditText tv_title_extr, int index) {
		// Empty or null input clears the editor and sets no cursor.
		if (null == str_title_extr || "".equals(str_title_extr)) {
			tv_title_extr.setText("");
			return;
		}
		try {
			SpannableString ss = new SpannableString(str_title_extr);
			int i = 0;
			int j = 0;
			int k = 0;
			// j finds the next "<ovu100>" and k the next "</ovu100>". Each pair becomes one
			// ImageSpan over the whole block, from j up to k + 9, where 9 is the length of
			// "</ovu100>".
			while (i < str_title_extr.length()) {
				if (str_title_extr.indexOf("<ovu100>", j) != -1
						&& str_title_extr.indexOf("</ovu100>", k) != -1) {
					j = str_title_extr.indexOf("<ovu100>", j);
					k = str_title_extr.indexOf("</ovu100>", k);
					String str_smail = str_title_extr.substring(j, k + 9);
					// The label drawn is the part from "@" up to "</text>" inside the block. If
					// either is missing, the outer catch skips the whole update and the editor
					// keeps its plain text.
					String text_reference = str_smail.substring(
							str_smail.indexOf("@"),
							str_smail.indexOf("</text>"));
					Bitmap bit = textAsBitmap(mContext, text_reference);
					Drawable d = new BitmapDrawable(bit);
					if (d != null) {
						try {
							TextPaint textPaint = new TextPaint();
							int size = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15, mContext.getResources().getDisplayMetrics());
							textPaint.setTextSize(size);
							int h1 = (int) (textPaint.descent() - textPaint.ascent());
							System.out.println("h------------height1-----" + h1);
							System.out.println("h------------height2-----" + d.getIntrinsicHeight());
							d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
							// The span replaces the raw markup visually while the text itself
							// keeps the tags, which getShowCount relies on.
							ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BOTTOM);
							ss.setSpan(span, j, j + str_smail.length(),
									Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						} catch (SecurityException e) {
							e.printStackTrace();
						}
					}
					// After a block, the search continues from its closing tag; with no complete
					// pair left, the else branch moves on one character at a time until the end.
					j = k;
					i = k;
					k++;
				} else {
					j++;
					k++;
					i = k;
				}
			}
			// Emoji codes are turned into images after the mention spans are set.
			Spannable span = EaseSmileUtils.getSmiledText(mContext, ss);
			tv_title_extr.setText(span, TextView.BufferType.SPANNABLE);
			// A cursor index outside the text puts the cursor at the end instead.
			if(index >= 0  && index <= ss.length()){
				tv_title_extr.setSelection(index);
			}else{
				tv_title_extr.setSelection(ss.length());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
   /**
    * 文字转成bitmap
    * @param context
    * @param text
    * @return
    */
	public static Bitmap textAsBitmap(Context context, String text) {

		TextPaint textPaint = new TextPaint();
		textPaint.setColor(Color.parseColor("#1577c7"));
		// getSize is treated as an sp value and scaled again by display density.
		int size = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, getSize(context), context.getResources().getDisplayMetrics());
		textPaint.setTextSize(size);
		int h = (int) (textPaint.descent() - textPaint.ascent());
		//绘制图像到指定的画布
	    StaticLayout mLayout = new StaticLayout(text, textPaint, (int) textPaint.measureText(text), Layout.Alignment.ALIGN_NORMAL, 1, 0, true);
		Bitmap bitmap = Bitmap.createBitmap(mLayout.getWidth(), mLayout.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		mLayout.draw(canvas);
		Log.d("textAsBitmap", String.format("1:%d %d", mLayout.getWidth(), mLayout.getHeight()));
		return bitmap;
	}
    /**
     * 创建img
     * @param context
     * @param text
     * @return
     */
	public static Bitmap createBitmap(Context context, String text) {
		// Draws text at baseline (20, 30) on a fixed 300x400 cyan bitmap. getSize is used here
		// directly as pixels, not as sp.
		int width = 300;// 宽度自己定义
		int height = 400;// 高度自己定义
		//创建位图
		Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		//创建画板
		Canvas canvas = new Canvas(bmp);
		//填充背景色
		canvas.drawColor(Color.CYAN);//背景色

		//创建画笔
		Paint paint = new Paint();
		paint.setTextAlign(Paint.Align.LEFT);
		paint.setAntiAlias(true);
		paint.setTextSize(getSize(context));//字体大小

		canvas.drawText(text, 20, 30, paint);// 设置字体起点x，y坐标
		canvas.save(Canvas.ALL_SAVE_FLAG);// 保存
		canvas.restore();// 恢复
		return bmp;
	}
	 /**
	  * Converts sp to pixels rounded to nearest: 15 sp at scaledDensity 1.5 gives 22.5 + 0.5 = 23.
	  */
	 public static int sp2px(Context context, float spValue) {  
	        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;  
	        return (int) (spValue * fontScale + 0.5f);  
	    }  
	 /**
	     * 计算显示字数，每个<ovu100>标签块只算一个字
	     */
	    private int getShowCount(String str){
	    	// Counts each <ovu100>…</ovu100> block as one character. "ab" followed by a
	    	// 30-character block gives 32 - 30 + 1 = 3. The regex dot does not match line breaks,
	    	// so a block across lines is counted in full.
	    	int real_count = 0;
	    	int show_count = 0;
	    	// <ovu100> </ovu100>
	    	String regex = "<ovu100>(.*?)</ovu100>";
	    	Pattern pattern = Pattern.compile(regex);
	    	Matcher match = pattern.matcher(str);
	    	while (match.find()) {
	    		real_count ++;
	    		show_count = show_count + (match.end() - match.start());
	    	}

	    	afterCcount = str.length();

	    	return afterCcount - show_count + real_count ;
	    }
	    /**
	     * Scales 30 by the smaller of width/720 and height/1080. A 1080x1920 screen gives min(1.5,
	     * 1.78) = 1.5, so the result is 45.
	     */
	    public static int getSize(Context context){

	    	DisplayMetrics dm = context.getResources().getDisplayMetrics();
	    	int mScreenWidth =dm.widthPixels;
	    	int mScreenHeight =dm.heightPixels;
	        float ratioWidth = mScreenWidth/720f; 
			float ratioHeight = mScreenHeight/1080f;
			float ratioMetrics = Math.min(ratioWidth, ratioHeight);
			
	    	return Math.round(ratioMetrics*30);
	    }
}
