/*
 * Collects a repair report (category, site, text, up to three photos and audio clips) and posts it
 * to the server. initData loads the settled-site and location lists and sets up the image grid.
 * Chosen photos are compressed by CompressTask and then added to both mList, which the grid shows,
 * and uploadFileList, which is uploaded. On submit, audio clips under /msc/audio/ are first
 * handled by DoAudio. submitRepair then uploads photos through QiNiuUtil on a worker thread, and
 * getAjaxParams passes the built params to mHandler, which sends the final request on the main
 * thread.
 */
package com.melvodor.client.android.ui.property;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.speech.SpeechRecognizer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melvodor.client.android.R;
import com.melvodor.client.android.adapter.FeedImageGridAdapter;
import com.melvodor.client.android.base.BaseAct;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.entity.CommonSelector;
import com.melvodor.client.android.entity.LuckDrawEntity;
import com.melvodor.client.android.service.ServiceHelper;
import com.melvodor.client.android.ui.mainv1.ImageChooseAct;
import com.melvodor.client.android.ui.user.LoginAct;
import com.melvodor.client.android.ui.v4.ResourceDetailV4Act;
import com.melvodor.client.android.util.AppUtil;
import com.melvodor.client.android.util.CommonHttp;
import com.melvodor.client.android.util.LogUtil;
import com.melvodor.client.android.util.LoginAction;
import com.melvodor.client.android.util.QiNiuUtil;
import com.melvodor.client.android.util.RequestParamsUtil;
import com.melvodor.client.android.util.StringUtil;
import com.melvodor.client.android.util.ToastUtil;
import com.melvodor.client.android.util.ViewHelper;
import com.melvodor.client.android.util.WaveFile;
import com.melvodor.client.android.util.WidgetHelper;
import com.melvodor.client.android.widget.ChooseImageDialog;
import com.melvodor.client.android.widget.CommonProgressDialog;
import com.melvodor.client.android.widget.ConfirmDialog;
import com.melvodor.client.android.widget.ImageDialog;
import com.melvodor.client.android.widget.LuckDrawDialog;
import com.melvodor.client.android.widget.MultiSelectorDialog;
import com.melvodor.client.android.widget.SoundPlayer;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 报事报修填写
 */
public class RepairMainAct extends BaseAct implements View.OnClickListener {
	//代表选择相册返回
	public static final int ADD_IMG_CODE = 10086;
	@ViewInject(id = R.id.repair_category_layout)
	private ViewGroup repair_category_layout;
	@ViewInject(id = R.id.repair_category)
	private TextView repair_category;
	@ViewInject(id = R.id.repair_site_layout)
	private ViewGroup repair_site_layout;
	@ViewInject(id = R.id.repair_site)
	private TextView repair_site;
	@ViewInject(id = R.id.repair_content)
	private EditText repair_content;
	/**
	 * Base for the remaining-count label: the watcher shows this minus the text length, e.g. 30
	 * typed characters display 70.
	 */
	private int canEditCount = 100;
	@ViewInject(id = R.id.word_count)
	private TextView word_count;
	@ViewInject(id = R.id.btn_submit)
	private Button btn_submit;
	private String category_id;
	private String category_name;
	@ViewInject(id = R.id.image_root)
	private GridView image_root;
	private List<String> mList;
	private FeedImageGridAdapter mAdapter;
	private CommonProgressDialog progressDialog;
	private QiNiuUtil qiNiuUtil;
	private List<String> uploadFileList;
	@ViewInject(id = R.id.btn_player)
	private View btn_player;
	@ViewInject(id = R.id.playerimage)
	private ImageView playerimage;
	private Map<String, Integer> imgs_index_map;
	/**
	 * Ids of the sites returned by the settled-location query. submitRepair asks for confirmation
	 * when the chosen site_id is not among them.
	 */
	private List<String> id_list;
	@ViewInject(id = R.id.time)
	private TextView time;
	@ViewInject(id = R.id.btn_record)
	private View btn_record;
	/**
	 * Cleared on every submit; DoAudio adds the merged wav path, which getAjaxParams sends as the
	 * "voices" stream.
	 */
	private List<String> voiceFileList = new ArrayList<String>();
	private String path_prefix;
	private String site_id;
	private String site_name;
	//录音长度
	int endTime;
	private long startTime;
	/**
	 * Choices for the site dialog, replaced whenever requestData succeeds.
	 */
	private ArrayList<CommonSelector> mLocationList = new ArrayList<CommonSelector>();
	private SpeechRecognizer mIat; 
	
	/**
	 * Camera output target. It is kept in the saved instance state so request code 13 can still
	 * find the photo after the activity is recreated.
	 */
	private Uri tempUri;
	LuckDrawDialog drawDialog;
	String timestamp;
	

	@Override
	protected void initView() {
		setContentView(R.layout.activity_repair_main);
	}

	@Override
	protected void initData() {
		// Both outcomes of the luck-draw dialog leave this screen: confirm opens the resource
		// detail for the given id, cancel opens the repair history.
		drawDialog = new LuckDrawDialog(this, new LuckDrawDialog.OnConfirmEvent() {
			
			@Override
			public void onConfirm(String id) {
				Intent in = new Intent(RepairMainAct.this,ResourceDetailV4Act.class);
				in.putExtra("id", id);
				RepairMainAct.this.startActivity(in);
				RepairMainAct.this.finish();
			}

			@Override
			public void onCancel() {
				RepairMainAct.this.startActivity(RepairHistoryAct.class);
				RepairMainAct.this.finish();
			}
		});
		
		initLeftIv();
		initTextTitle(getResources().getString(R.string.repair_title));
		qiNiuUtil = new QiNiuUtil();
		// Binds the service that CompressTask uses. If it is not bound when a task runs, no
		// compression happens and the paths pass through unchanged.
		ServiceHelper.bind(getApplicationContext());
		
		// Clears audio and temp files from earlier sessions, so getFiles and the merge see only
		// clips made after this screen opened.
		ViewHelper.deleteFile(Environment.getExternalStorageDirectory()
				+ "/msc/audio/");
		ViewHelper.deleteFile(Environment.getExternalStorageDirectory()
				+ "/msc/temp/");
		
		word_count.setText(canEditCount + "");
		this.id_list = new ArrayList<String>();
		this.imgs_index_map = new LinkedHashMap<String, Integer>();
		path_prefix = ViewHelper.getFileSavePath(this);
		mList = new ArrayList<String>();
		// The grid starts with only the fixed drawable entry, so a single tappable add cell is
		// shown.
		mList.add("drawable://2130837829");
		

		mAdapter = new FeedImageGridAdapter(this, R.layout.image_grid_item,
				mList);
		
		
		image_root.setAdapter(mAdapter);
		uploadFileList = new ArrayList<String>();
		image_root.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions map straight into mList because the adapter was built on that same
				// list.
				String imageUrl = mList.get(position);
				if (TextUtils.equals(imageUrl, "drawable://2130837829")) {
					showChooseDialog();

				} else {
					new ImageDialog(RepairMainAct.this, imageUrl, R.drawable.shape_image_def)
							.show();
				}
			}
		});
		
		requestData();
		queryMemberSettledLocation();
	}

	/**
	 * If the server returns exactly one site, it is preselected and shown. Every returned id goes
	 * into id_list; empty or missing data leaves the site unset.
	 */
	private void queryMemberSettledLocation() {
		AjaxParams params = new AjaxParams();
		Map<String, Object> map = new HashMap<String, Object>();
		params.put("params", RequestParamsUtil.getHttpParamsV2(map));
		new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {

			@Override
			public void onBusinessSuccess(JSONObject resp, Bundle extras) {
				JSONArray json = resp.optJSONArray("data");
				if (json != null && json.length() > 0) {
					if (json.length() == 1) {
						site_id = json.optJSONObject(0).optString("id");
						site_name = json.optJSONObject(0).optString("name");
						repair_site.setText(site_name);						
					}
					for (int i = 0; i < json.length(); i++) {
						id_list.add(json.optJSONObject(i).optString("id"));
					}
				}
			}
		}).configMethod(CommonHttp.Method.POST)
				.showDialog(false)
				.sendRequest(Constant.QUERY_MEMBER_SETTLED_LOCATION, params);
	}
	
	/**
	 * Loads the site choices with search_type "1". The list is cleared before the Gson result is
	 * added, so a null or empty parse leaves the dialog with no choices.
	 */
	void requestData() {
		AjaxParams params = new AjaxParams();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("search_type", "1");
		params.put("params", RequestParamsUtil.getHttpParamsV2(map));
		new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {
			@Override
			public void onBusinessSuccess(JSONObject resp, Bundle extras) {
				Type listType = new TypeToken<List<CommonSelector>>() {
				}.getType();
				ArrayList<CommonSelector> list = new Gson().fromJson(
						resp.optString("data"), listType);
				mLocationList.clear();
				if (list != null && !list.isEmpty()) {
					mLocationList.addAll(list);
				}
			}
		}).configMethod(CommonHttp.Method.POST)
				.showDialog(false).sendRequest(Constant.GET_LOCATIONLIST_V101, params);
	}

	@Override
	protected void initEvent() {
		btn_submit.setOnClickListener(this);
		btn_player.setOnClickListener(this);
		repair_category_layout.setOnClickListener(this);
		repair_site_layout.setOnClickListener(this);
		repair_content.addTextChangedListener(new TextWatcher() {


			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Updates on every edit, e.g. with 100 as base and 120 characters typed the label
				// shows -20.
				word_count.setText(canEditCount - s.length() + "");
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.btn_submit:
			// Debounces repeated taps; a fast second tap does nothing.
			if (!AppUtil.isFastClick()) {
				if(!LoginAction.isLogin(this)){		
					startActivity(LoginAct.class);
					return;
				}
				
				final String content = ViewHelper.getTextViewContent(repair_content);			
				// A report needs text or a voice length above zero; either one is enough.
				if (StringUtil.isEmpty(content) && endTime <= 0) {
					ToastUtil.show(this, R.string.makerstar_repair_input);
					return;
				}
				if (StringUtil.isEmpty(category_id)) {
					ToastUtil.show(this,
							R.string.makerstar_repair_select_project);
					return;
				}
				if (StringUtil.isEmpty(site_id)) {
					ToastUtil.show(this,
							R.string.makerstar_appointment_station_select_input);
					return;
				}	
				
				// Empties the earlier merge output first, so only the freshly merged file is
				// attached.
				voiceFileList.clear();
				ViewHelper.deleteFile(Environment.getExternalStorageDirectory()
						+ "/msc/temp/");
				// When audio clips exist, DoAudio merges them and calls submitRepair afterwards;
				// otherwise submitRepair runs directly.
				if (getFiles() != null && getFiles().size() > 0) {
					new DoAudio().execute();
				} else {
					submitRepair();
				}
			}
			break;
		case R.id.btn_player:
			if (getFiles() != null && getFiles().size() > 0) {
				SoundPlayer mplayer = SoundPlayer.getInstance();
				mplayer.setSoundImage(playerimage);
				mplayer.playerSound(getFiles());
			}
			break;
		case R.id.repair_category_layout:
			intent = new Intent(this, RepairCategoryAct.class);
			intent.putExtra("id", this.category_id);
			// Request code 1 is read back in onActivityResult as the chosen category id and name.
			startActivityForResult(intent, 1);
			break;
		case R.id.repair_site_layout:
			if (!AppUtil.isFastClick()) {	
				if(mLocationList==null) return;
				// The selected names and ids strings are stored as the dialog returns them and are
				// sent as location_id.
				MultiSelectorDialog mDialog = new MultiSelectorDialog(
						this, mLocationList, 1,
						new MultiSelectorDialog.OnSelectEvent() {
							@Override
							public void onSelect(String names, String ids) {
								RepairMainAct.this.site_id = ids;
								RepairMainAct.this.site_name = names;
								RepairMainAct.this.repair_site.setText(site_name);
							}

							@Override
							public void onCancel() {

							}
						});
				mDialog.show();
				mDialog.setTitleText("选择站点");
			}
			break;		
		}
	}
	
	/**
	 * Builds the final request params and posts them as message 2 to mHandler, because it runs on
	 * a worker thread or in an upload callback. The network call and dialog dismissal must happen
	 * on the main thread. urls is the uploaded image list, or "" when there were no photos.
	 */
	private void getAjaxParams(String content,String urls){
		AjaxParams params = new AjaxParams();
		Map<String, String> map = new HashMap<String, String>();
		map.put("describe", content);
		map.put("item_id", category_id);
		map.put("location_id", site_id);
		map.put("img_path", urls);
		// Voice fields are added only when endTime is above zero. The stream is attached only if
		// DoAudio listed a merged file.
		if (endTime > 0) {
			if (voiceFileList != null && !voiceFileList.isEmpty()) {
				params.put("voices", WidgetHelper.mergeStream(RepairMainAct.this, voiceFileList));
			}
			map.put("voice_name", "me.wav");
			map.put("voice_time", endTime + "");
		}
		params.put("params", RequestParamsUtil.getHttpParams(map));
		Message msg = mHandler.obtainMessage(2);
		msg.obj = params;
		msg.sendToTarget();
	}

	/**
	 * Also reached from DoAudio.onPostExecute, so the login and input checks repeat here before
	 * anything is uploaded.
	 */
	private void submitRepair() {
		if(!LoginAction.isLogin(this)){		
			startActivity(LoginAct.class);
			return;
		}
		final String content = ViewHelper.getTextViewContent(repair_content);
		if (StringUtil.isEmpty(content) && endTime <= 0) {
			ToastUtil.show(this, R.string.makerstar_repair_input);
			return;
		}
		if (StringUtil.isEmpty(category_id)) {
			ToastUtil.show(this, R.string.makerstar_repair_select_project);
			return;
		}
		if (StringUtil.isEmpty(site_id)) {
			ToastUtil.show(this,
					R.string.makerstar_appointment_station_select_input);
			return;
		}
		// The site is not one the member has settled in, so the upload starts only after
		// confirmation. Cancel leaves everything unchanged and shows no progress.
		if (id_list.indexOf(site_id) == -1) {
			ConfirmDialog dialog = new ConfirmDialog(RepairMainAct.this,
					new ConfirmDialog.OnConfirmEvent() {

						@Override
						public void onCancel() {

						}

						@Override
						public void onConfirm() {
							progressDialog = new CommonProgressDialog(
									RepairMainAct.this);
							progressDialog.show();
							progressDialog.setCanceledOnTouchOutside(false);
							progressDialog.setCancelable(true);
							// Upload and request building run off the main thread; QiNiuUtil
							// reports success with the joined URLs or failure through
							// onUploadFail.
							new Thread(new Runnable() {
								@Override
								public void run() {									
									if (uploadFileList != null
											&& !uploadFileList.isEmpty()) {
										qiNiuUtil.uploadMutliFiles(
												uploadFileList,
												new QiNiuUtil.UploadMutliListener() {

													@Override
													public void onUploadMutliSuccess(
															String urls) {
														getAjaxParams(content,urls);									

													}

													@Override
													public void onUploadMutliFail(
															Error error) {
														onUploadFail();
													}
												});
									} else {
										getAjaxParams(content,"");
									}

								}
							}).start();									
						}
					});
			dialog.show();
			dialog.setContentText("您未入驻该站点，确认向该站点提交报事报修？");
		} else {
			progressDialog = new CommonProgressDialog(RepairMainAct.this);
			progressDialog.show();
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setCancelable(true);
			new Thread(new Runnable() {
				@Override
				public void run() {
					if (uploadFileList != null && !uploadFileList.isEmpty()) {
						qiNiuUtil.uploadMutliFiles(uploadFileList,
								new QiNiuUtil.UploadMutliListener() {

									@Override
									public void onUploadMutliSuccess(String urls) {
										getAjaxParams(content,urls);
									}

									@Override
									public void onUploadMutliFail(Error error) {
										onUploadFail();
									}
								});
					} else {
						getAjaxParams(content,"");
					}
				}
			}).start();
		}
	}

	
	/**
	 * Runs on the UI thread because it is called from the upload callback. It closes the progress
	 * dialog that submitRepair opened.
	 */
	private void onUploadFail() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (progressDialog != null)
					progressDialog.dismiss();
				ToastUtil.show(RepairMainAct.this, "图片上传失败");
			}
		});
	}

	private void showChooseDialog() {
		ChooseImageDialog dialog = new ChooseImageDialog(this,
				new ChooseImageDialog.ChooseImageListener() {

					@Override
					public void fromGallery() {

						Intent intent = new Intent(RepairMainAct.this,
								ImageChooseAct.class);
						// Requests only the remaining slots, e.g. with one photo added the gallery
						// may return two.
						intent.putExtra("count", 3 - uploadFileList.size());
						startActivityForResult(intent, ADD_IMG_CODE);
					}

					@Override
					public void fromCamera() {
						// Names the photo by the current time under path_prefix; onDestroy removes
						// temp files there.
						tempUri = Uri.parse("file://" + path_prefix
								+ System.currentTimeMillis());
						WidgetHelper.startTakePhoto(RepairMainAct.this, tempUri);
					}
				});
		dialog.show();
	}

	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (tempUri != null) {
			outState.putString("tempUriString", tempUri.toString());
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		String tempUriString = savedInstanceState.getString("tempUriString");
		if (StringUtil.isNotEmpty(tempUriString)) {
			tempUri = Uri.parse(tempUriString);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored for every request code.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 1:
				// Request code 1 comes from RepairCategoryAct; the category chosen there replaces
				// the current one.
				category_id=data.getStringExtra("id");
				category_name=data.getStringExtra("name");
				repair_category.setText(category_name);
				break;			
			case 11:
				if (data == null) {
					LogUtil.i(TAG ,"data is null");
					return;
				}
				LogUtil.e(TAG ,"data=======" + data.getDataString());
				new CompressTask(data.getDataString(), data.getData())
						.execute();
				break;
			case 13:
				// Uses tempUri, which was set when the camera was opened or restored from the
				// saved state.
				new CompressTask(tempUri.toString(), tempUri).execute();
				break;
			case ADD_IMG_CODE:
				if(data!=null){
					// Not cancelable, so the user waits until addImgs dismisses it after
					// compression.
					progressDialog = new CommonProgressDialog(this);
					progressDialog.show();
					progressDialog.setCanceledOnTouchOutside(false);
					progressDialog.setCancelable(false);
				    String [] imgs=data.getStringArrayExtra("imgs");
				    List<String> list=new ArrayList<String>();
				    for(int i=0;i<imgs.length;i++){				    
				    	list.add(imgs[i]);
				    }
					new CompressTask(list)
							.execute();
				}
				break;
			}
		}
	}


	
	/**
	 * Moves the add cell to the end. For example [a, add] becomes [a, b, add], while two images
	 * plus one more give three images and no add cell.
	 */
	private void addImg(String str) {
		mList.remove("drawable://2130837829");
		mList.add("file://" + str);
		if (mList.size() < 3) {
			mList.add("drawable://2130837829");
		}
	}
	/**
	 * Same reordering as addImg for a batch, and it closes the non-cancelable progress dialog
	 * opened for the gallery result.
	 */
	private void addImgs(List<String> strs) {		
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		mList.remove("drawable://2130837829");
		for(int i=0;i<strs.size();i++){
			mList.add("file://" + strs.get(i));
		}
		
		if (mList.size() < 3) {
			mList.add("drawable://2130837829");
		}
	}

	
	/**
	 * Created during field initialisation on the main thread, so handleMessage runs there. That
	 * thread sends the submit request that getAjaxParams hands over.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {				
			case 2:
				if (progressDialog != null)
					progressDialog.dismiss();
				AjaxParams params = (AjaxParams) msg.obj;
				new CommonHttp(RepairMainAct.this, new CommonHttp.HttpResultHandlerImpl() {

					@Override
					public void onBusinessSuccess(JSONObject resp, Bundle extras) {
						// Removes this report's audio so the next report starts with no leftover
						// clips.
						ViewHelper.deleteFile(Environment
								.getExternalStorageDirectory() + "/msc/audio/");
						ViewHelper.deleteFile(Environment
								.getExternalStorageDirectory() + "/msc/temp/");
						ToastUtil.show(RepairMainAct.this,
								R.string.makerstar_repair_deal);
						Gson gson = new Gson();
						LuckDrawEntity mEntity = gson.fromJson(resp.optString("luckDrawCouponVo"), LuckDrawEntity.class);
						if(mEntity != null){
							// "0" means no prize, so the history screen opens. Any other value
							// shows the draw dialog with the result. A null entity leaves the user
							// on this screen.
							if(TextUtils.equals("0", mEntity.getIs_prize_winning())){
								RepairMainAct.this.startActivity(RepairHistoryAct.class);
								RepairMainAct.this.finish();
							}else{
								if(drawDialog != null){
									drawDialog.show();
									drawDialog.setData(mEntity);
								}
							}
						}						
					}
				})
						.configMethod(CommonHttp.Method.POST)
						.configTimeout(30000)
						.showDialog(true)
						.sendRequest(
								Constant.REPAIR_SUBMIT_ORDER,
								params);
				break;		
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ViewHelper.deleteFile(Environment.getExternalStorageDirectory()
				+ "/msc/audio/");
		ViewHelper.deleteFile(Environment.getExternalStorageDirectory()
				+ "/msc/temp/");
		// Also removes the camera photos and saved compressed images stored under path_prefix.
		ViewHelper.deleteTempFiles(path_prefix);
	}

	public void deleteImage(String key) {
		if (StringUtil.isEmpty(key)) {
			LogUtil.i(TAG ,"key is null");
			return;
		}
		imgs_index_map.remove(key);
		if (key.startsWith("file://")) {
			String s = key.substring("file://".length());
			uploadFileList.remove(s);
		}
	}

	/**
	 * Two modes: the single constructor compresses one image from a camera or data path; the list
	 * constructor compresses every gallery path in place and sets multi.
	 */
	class CompressTask extends AsyncTask<Void, Void, Void> {
		String path;
		Uri uri;
        List<String> paths;
        boolean multi;

		public CompressTask(String path, Uri uri) {
			this.path = path;
			this.uri = uri;
		}		
		public CompressTask(List<String> paths) {			
			this.paths = paths;
			this.multi=true;
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			// Without a bound service nothing changes, and onPostExecute adds the original paths.
			if (ServiceHelper.isBinded()) {
				if(!multi){
					try {
						LogUtil.e(TAG ,"=====doInBackground======"
								+ ServiceHelper.hanlderService);
						// Compresses through the service and saves the bitmap. A RemoteException
						// sets path to null, which onPostExecute reports with a toast.
						Bitmap bitmap = ServiceHelper.hanlderService
								.compressBitmap(path);
						path = WidgetHelper.getChooseImageFeed(
								RepairMainAct.this, bitmap, false);
					} catch (RemoteException e) {
						e.printStackTrace();
						path = null;
					}
				}else{
					try {
						for(int i=0;i<paths.size();i++){
							Bitmap bitmap = null;
							try {
								// If the service call throws, the bitmap is loaded locally from
								// the same file URL instead.
								bitmap = ServiceHelper.hanlderService.compressBitmapFeed("file://"+paths.get(i));
							} catch (Exception e) {
								bitmap = WidgetHelper.getImgeUrlFeed(RepairMainAct.this, "file://"+paths.get(i));
							}
							// An image that could not be decoded is dropped from paths. The toast
							// is posted to the UI thread because this runs in the background.
							if (bitmap == null) {
								paths.remove(i);
								// the next entry moved into slot i
								i--;
								runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										ToastUtil.show(RepairMainAct.this, "图片不合法");
									}
								});
							}else{
								// Replaces the entry at the same index with the saved compressed
								// file, keeping the original order.
								paths.remove(i);
								paths.add(i,WidgetHelper.getChooseImageFeed(RepairMainAct.this, bitmap, true));
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Grid display and the upload list are updated together, so each shown photo is also
			// uploaded.
			if(!multi){
				if (path == null) {
					ToastUtil.show(RepairMainAct.this, "图片不合法");
					return;
				}
				addImg(path);
				mAdapter.notifyDataSetChanged();
				LogUtil.e(TAG ,"path====" + path);
				uploadFileList.add(path);
			}else{
				addImgs(paths);
				mAdapter.notifyDataSetChanged();
				// Every path that survived compression is queued for upload, in grid order.
				for(int i=0;i<paths.size();i++){
					uploadFileList.add(paths.get(i));
				}
				
			}
			
			super.onPostExecute(result);
		}
	}


	/**
	 * Collects the regular files directly inside /msc/audio/. It returns an empty list when the
	 * directory is missing or unreadable.
	 */
	private ArrayList<String> getFiles() {
		ArrayList<String> filePath = new ArrayList<String>();
		File file = new File(Environment.getExternalStorageDirectory()+"/msc/audio/");
		LinkedList<File> fList = new LinkedList<File>();
		fList.addLast(file);
		for (int i = 0; i < fList.size(); i++) {
			File f = fList.get(i);
			if (f.exists() && f.isDirectory() && f.listFiles() != null) {
				for (File file2 : f.listFiles()) {
					if (file2.isFile()) {
						filePath.add(file2.getAbsolutePath());
					}
				}
			}
		}
		return filePath;
	}

	
	/**
	 * Calls WaveFile.CombineWaveFile on the clips from getFiles in the background. Then, on the
	 * main thread, it lists /msc/temp/me.wav as the voice file and continues with submitRepair.
	 */
	private class DoAudio extends AsyncTask {

		@Override
		protected Object doInBackground(Object... params) {
			LogUtil.e(TAG ,"-------combine multiple file-------");
			WaveFile.CombineWaveFile(getFiles());
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			voiceFileList.add(Environment.getExternalStorageDirectory()
					+ "/msc/temp/me.wav");
			submitRepair();
			super.onPostExecute(result);
		}
	}
}
