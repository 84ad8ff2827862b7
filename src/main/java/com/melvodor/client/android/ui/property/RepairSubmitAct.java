/*
 * Collects up to three photos for a repair request and submits the request with the item, location
 * and description passed in the launching intent. Picked or captured images go through
 * CompressTask, which compresses them off the main thread through the bound ServiceHelper service
 * and then, on the UI thread, adds them to both mList, the grid's display list, and
 * uploadFileList, the local paths to upload. On submit, a background thread uploads uploadFileList
 * through qiNiuUtil and passes the returned names to getAjaxParams. mHandler then carries the
 * built params back to the main thread, where CommonHttp posts them. Leaving the screen asks for
 * confirmation once any image is queued.
 */
package com.melvodor.client.android.ui.property;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvodor.client.android.R;
import com.melvodor.client.android.adapter.FeedImageGridAdapter;
import com.melvodor.client.android.base.App;
import com.melvodor.client.android.base.BaseAct;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.entity.EventNotify;
import com.melvodor.client.android.service.ServiceHelper;
import com.melvodor.client.android.ui.mainv1.ImageChooseAct;
import com.melvodor.client.android.ui.user.LoginAct;
import com.melvodor.client.android.util.AppUtil;
import com.melvodor.client.android.util.CommonHttp;
import com.melvodor.client.android.util.LogUtil;
import com.melvodor.client.android.util.LoginAction;
import com.melvodor.client.android.util.QiNiuUtil;
import com.melvodor.client.android.util.RequestParamsUtil;
import com.melvodor.client.android.util.StringUtil;
import com.melvodor.client.android.util.ToastUtil;
import com.melvodor.client.android.util.ViewHelper;
import com.melvodor.client.android.util.WidgetHelper;
import com.melvodor.client.android.widget.ChooseImageDialog;
import com.melvodor.client.android.widget.CommonProgressDialog;
import com.melvodor.client.android.widget.ConfirmDialog;
import com.melvodor.client.android.widget.ImageDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * Handles its own clicks for the back icon, cancel and submit through onClick, registered in
 * initEvent.
 */
public class RepairSubmitAct extends BaseAct implements View.OnClickListener{
    @ViewInject(id = R.id.iv_back)
    private ImageView iv_back;
    @ViewInject(id = R.id.image_root)
    private GridView image_root;
    @ViewInject(id = R.id.btn_cancel)
    private TextView btn_cancel;
    @ViewInject(id = R.id.btn_submit)
    private TextView btn_submit;

    @ViewInject(id = R.id.tv_location_name)
    private TextView tv_location_name;
    @ViewInject(id = R.id.tv_item_name)
    private TextView tv_item_name;
    @ViewInject(id = R.id.tv_desc)
    private TextView tv_desc;

    private Map<String, Integer> imgs_index_map;

    /**
     * Request code for ImageChooseAct; its result carries an "imgs" string array that
     * onActivityResult hands to a batch CompressTask.
     */
    public static final int ADD_IMG_CODE = 10086;
    private QiNiuUtil qiNiuUtil;
    /**
     * Directory prefix for camera output; fromCamera appends the current time in milliseconds to
     * build each file URI.
     */
    private String path_prefix;
    private FeedImageGridAdapter mAdapter;
    private List<String> mList;

    /**
     * Camera target URI; it is saved in onSaveInstanceState so the camera result can still find
     * the file if the activity is recreated.
     */
    private Uri tempUri;
    private List<String> uploadFileList;
    private CommonProgressDialog progressDialog;
    private String item_id;
    private String item_name;
    private String describe;
    private String location_id;
    private String location_name;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_repair_submit);
    }

    @Override
    protected void initData() {
        // All five extras are displayed or sent as they are; a missing extra yields null.
        item_id = getIntent().getStringExtra("item_id");
        item_name = getIntent().getStringExtra("item_name");
        describe = getIntent().getStringExtra("describe");
        location_id = getIntent().getStringExtra("location_id");
        location_name = getIntent().getStringExtra("location_name");
        tv_location_name.setText(location_name);
        tv_item_name.setText(item_name);
        tv_desc.setText(describe);
        qiNiuUtil = new QiNiuUtil();
        // CompressTask skips compression whenever ServiceHelper.isBinded() is false, so the bind
        // must start before any image is chosen.
        ServiceHelper.bind(getApplicationContext());
        imgs_index_map = new LinkedHashMap<String, Integer>();
        path_prefix = ViewHelper.getFileSavePath(RepairSubmitAct.this);
        mList = new ArrayList<String>();
        // The grid starts with only the add entry, which a tap turns into the image source
        // chooser.
        mList.add("drawable://2130837829");
        mAdapter = new FeedImageGridAdapter(RepairSubmitAct.this, R.layout.image_grid_item, mList, false, 3);
        image_root.setAdapter(mAdapter);
        uploadFileList = new ArrayList<>();
        image_root.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String imageUrl = mList.get(position);
                // Cells are told apart by their string: the add entry opens the chooser, and any
                // other entry is previewed in ImageDialog.
                if (TextUtils.equals(imageUrl, "drawable://2130837829")) {
                    showChooseDialog();
                } else {
                    new ImageDialog(RepairSubmitAct.this, imageUrl, R.drawable.shape_image_def).show();
                }
            }
        });
    }

    private void showChooseDialog() {
        ChooseImageDialog dialog = new ChooseImageDialog(RepairSubmitAct.this, new ChooseImageDialog.ChooseImageListener() {
            @Override
            public void fromGallery() {
                Intent intent = new Intent(RepairSubmitAct.this, ImageChooseAct.class);
                // The gallery picker is limited to the slots left, e.g. with one queued image
                // count = 3 - 1 = 2.
                intent.putExtra("count", 3 - uploadFileList.size());
                startActivityForResult(intent, ADD_IMG_CODE);
            }

            @Override
            public void fromCamera() {
                // The timestamp makes each capture a new file under path_prefix; tempUri must live
                // until the camera result arrives.
                tempUri = Uri.parse("file://" + path_prefix + System.currentTimeMillis());
                WidgetHelper.startTakePhoto(RepairSubmitAct.this, tempUri);
            }
        });
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, leaving both lists untouched.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 13:// 拍照
                    if (tempUri != null) {
                        // The saved tempUri serves as both the path string and the Uri, since the
                        // file location is already known here.
                        new CompressTask(tempUri.toString(), tempUri).execute();
                    }
                    break;
                case 11:// 相册选择
                    if (data == null) {
                        LogUtil.i(TAG, "data is null");
                        return;
                    }
                    LogUtil.e(TAG, "data=======" + data.getDataString());
                    // The picked URI is passed both as its string form and as the Uri itself.
                    new CompressTask(data.getDataString(), data.getData()).execute();
                    break;
                case ADD_IMG_CODE:
                    if (data != null) {
                        // The dialog cannot be cancelled, so it stays until addImgs dismisses it
                        // when the batch CompressTask delivers.
                        progressDialog = new CommonProgressDialog(RepairSubmitAct.this);
                        progressDialog.show();
                        progressDialog.setCanceledOnTouchOutside(false);
                        progressDialog.setCancelable(false);
                        String[] imgs = data.getStringArrayExtra("imgs");
                        List<String> list = new ArrayList<String>();
                        // The array is copied into an ArrayList because CompressTask removes and
                        // replaces entries in place, which needs a resizable list.
                        for (int i = 0; i < imgs.length; i++) {
                            list.add(imgs[i]);
                        }
                        new CompressTask(list).execute();
                    }
                    break;
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (tempUri != null) {
            outState.putParcelable("tempUri", tempUri);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // This is null when nothing was saved, and onActivityResult checks for that before
        // compressing.
        tempUri = savedInstanceState.getParcelable("tempUri");
    }

    private void addImg(String str) {
        // Dropping the add entry first keeps it last after the new image; it is re-added only
        // while fewer than three cells remain, e.g. one image gives 1 cell, then 2 with the add
        // entry.
        mList.remove("drawable://2130837829");
        mList.add("file://" + str);
        if (mList.size() < 3) {
            mList.add("drawable://2130837829");
        }
    }

    /**
     * Also closes the progress dialog that onActivityResult opened for a gallery batch.
     */
    private void addImgs(List<String> strs) {
        if (null != progressDialog) {
            progressDialog.dismiss();
        }
        mList.remove("drawable://2130837829");
        for (int i = 0; i < strs.size(); i++) {
            mList.add("file://" + strs.get(i));
        }
        if (mList.size() < 3) {
            mList.add("drawable://2130837829");
        }
    }

    public void deleteImage(String key) {
        if (StringUtil.isEmpty(key)) {
            LogUtil.i(TAG, "key is null");
        } else {
            imgs_index_map.remove(key);
            if (key.startsWith("file://")) {
                key = key.substring("file://".length());
                uploadFileList.remove(key);
            }
        }
    }

    /**
     * Runs in one of two modes: the path/uri constructor handles one camera or gallery image, and
     * the list constructor sets multi for a gallery batch. doInBackground writes its results back
     * into path or paths, and onPostExecute reads them on the UI thread.
     */
    class CompressTask extends AsyncTask<Void, Void, Void> {
        String path;
        Uri uri;
        boolean multi; // 是否多张照片

        public CompressTask(String path, Uri uri) {
            this.path = path;
            this.uri = uri;
        }

        List<String> paths;

        public CompressTask(List<String> paths) {
            this.paths = paths;
            multi = true;
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            // If the service is not bound, nothing is compressed and onPostExecute receives the
            // inputs unchanged.
            if (ServiceHelper.isBinded()) {
                if (!multi) {
                    try {
                        LogUtil.e(TAG,"=====doInBackground======"+ServiceHelper.hanlderService);
                        Bitmap bitmap = ServiceHelper.hanlderService.compressBitmap(path);
                        // The compressed bitmap is saved through WidgetHelper, and path now holds
                        // that file's path; a RemoteException sets it to null, which onPostExecute
                        // reports as an invalid image.
                        path = WidgetHelper.getChooseImageFeed(RepairSubmitAct.this, bitmap,false);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                        path = null;
                    }
                } else {
                    Bitmap bitmap;
                    try {
                        for (int i = 0; i < paths.size(); i++) {
                            try {
                                // Service compression is tried first; any exception falls back to
                                // WidgetHelper loading the image in this process.
                                bitmap = ServiceHelper.hanlderService.compressBitmapFeed("file://" + paths.get(i));
                            } catch (Exception e) {
                                bitmap = WidgetHelper.getImgeUrlFeed(RepairSubmitAct.this, "file://" + paths.get(i));
                            }

                            // A null bitmap drops the path, and the invalid-image toast is posted
                            // to the UI thread because this runs on the worker thread.
                            if (null == bitmap) {
                                paths.remove(i);
                                // the next path has moved into slot i
                                i--;
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtil.show(RepairSubmitAct.this, "图片不合法");
                                    }
                                });
                            } else {
                                // The entry is replaced in place so index i now holds the saved
                                // compressed file's path, e.g. ["a", "b"] becomes ["a2", "b"]
                                // after the first pass, where "a2" is the saved copy.
                                paths.remove(i);
                                paths.add(i, WidgetHelper.getChooseImageFeed(RepairSubmitAct.this, bitmap, true));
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
            // In single mode a null path means compression failed, so nothing is added.
            if (!multi && path == null) {
                ToastUtil.show(RepairSubmitAct.this, "图片不合法");
            } else if (!multi) {
                addImg(path);
                mAdapter.notifyDataSetChanged();
                LogUtil.e(TAG, "path====" + path);
                uploadFileList.add(path);
            } else {
                // By now paths holds only images that were compressed and saved.
                addImgs(paths);
                mAdapter.notifyDataSetChanged();
                for (int i = 0; i < paths.size(); i++) {
                    uploadFileList.add(paths.get(i));
                }
            }
            super.onPostExecute(result);
        }
    }

    @Override
    protected void initEvent() {
        btn_cancel.setOnClickListener(this);
        btn_submit.setOnClickListener(this);
        iv_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
            case R.id.btn_cancel:
                onBackPressed();
                break;
            case R.id.btn_submit:
                // Taps for which AppUtil.isFastClick() returns true are ignored.
                if (!AppUtil.isFastClick()){
                    if (uploadFileList.isEmpty()){
                        // With no images, the dialog's cancel action submits without images and
                        // its confirm action opens the image chooser.
                        ConfirmDialog dialog = new ConfirmDialog(RepairSubmitAct.this, new ConfirmDialog.OnConfirmEvent(){
                            @Override
                            public void onCancel() {
                                submitRepair();
                            }

                            @Override
                            public void onConfirm() {
                                showChooseDialog();
                            }
                        });
                        dialog.show();
                        dialog.setContentText("添加图片，能帮助工作人员快速定位并解决问题！");
                        dialog.setCancelText("直接提交");
                        dialog.setOkText("添加图片");
                        // Both flags stop the dialog from closing without one of its two choices.
                        dialog.setCancelable(false);
                        dialog.setCanceledOnTouchOutside(false);
                    }else{
                        submitRepair();
                    }
                }
                break;
        }
    }

    private void submitRepair() {
        // When not logged in, LoginAct is opened and nothing is submitted, so submit has to be
        // tapped again after login.
        if (!LoginAction.isLogin(RepairSubmitAct.this)){
            startActivity(LoginAct.class);
        }else {
            progressDialog = new CommonProgressDialog(RepairSubmitAct.this);
            progressDialog.show();
            progressDialog.setCanceledOnTouchOutside(false);
            // This dialog is cancelable, unlike the batch compression dialog; cancelling hides it,
            // but the upload thread keeps running.
            progressDialog.setCancelable(true);
            // Upload work runs off the main thread. getAjaxParams may be called from this thread
            // or from the upload listener, so it hands the result to mHandler.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (uploadFileList == null || uploadFileList.isEmpty()) {
                        // With no images, img_path is sent empty.
                        getAjaxParams("");
                    } else {
                        qiNiuUtil.uploadMutliFiles(uploadFileList, new QiNiuUtil.UploadMutliListener() {
                            @Override
                            public void onUploadMutliSuccess(String names) {
                                getAjaxParams(names);
                            }

                            @Override
                            public void onUploadMutliFail(Error e) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (null != progressDialog) {
                                            progressDialog.dismiss();
                                        }
                                        ToastUtil.show(RepairSubmitAct.this, "图片上传失败，请重试");
                                    }
                                });
                            }
                        });
                    }
                }
            }).start();
        }
    }

    /**
     * Builds a form whose only field, "params", is produced by RequestParamsUtil from the four
     * values. It then sends message 2 so the request starts on mHandler's thread.
     */
    private void getAjaxParams(String imgs) {
        AjaxParams params = new AjaxParams();
        Map<String, String> map = new HashMap<String, String>();
        map.put("describe", describe);
        map.put("item_id", item_id);
        map.put("location_id", location_id);
        map.put("img_path", imgs);
        params.put("params", RequestParamsUtil.getHttpParams(map));
        Message msg = mHandler.obtainMessage(2);
        msg.obj = params;
        msg.sendToTarget();
    }

    /**
     * Created without a Looper argument, so it binds to the thread that constructs the activity,
     * the main thread; what 2 is the only message it acts on.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2: {
                    // The local progress dialog closes here before CommonHttp, configured with
                    // showDialog(true), sends the request.
                    if (null != progressDialog) {
                        progressDialog.dismiss();
                    }
                    AjaxParams params = (AjaxParams) msg.obj;
                    new CommonHttp(RepairSubmitAct.this, new CommonHttp.HttpResultHandlerImpl() {
                        @Override
                        public void onBusinessSuccess(JSONObject resp, Bundle reqParam) {
                            ToastUtil.show(RepairSubmitAct.this, "提交成功，社区运营官会立即处理！");
                            // onEvent in this class finishes the screen when it receives this
                            // event type; RepairHistoryAct is then opened.
                            App.EVENTBUS_ACTIVITY.post(new EventNotify.RepairSubmitEvent());
                            startActivity(RepairHistoryAct.class);
                        }
                    })
                            .configMethod(CommonHttp.Method.POST)
                            .configTimeout(30 * 1000)
                            .showDialog(true)
                            .sendRequest(Constant.REPAIR_SUBMIT_ORDER, params);
                }
                break;
                default:
                    break;
            }
        }
    };

    public void onBackPressed(){
        // With nothing queued the screen closes at once; otherwise it asks first, because leaving
        // discards the queued images, and cancel keeps the screen.
        if(uploadFileList.isEmpty()){
            finish();
        }else{
            ConfirmDialog dialog = new ConfirmDialog(RepairSubmitAct.this, new ConfirmDialog.OnConfirmEvent(){

                @Override
                public void onCancel() {

                }

                @Override
                public void onConfirm() {
                    finish();
                }
            });
            dialog.show();
            dialog.setContentText("您上传的图片将取消");
            dialog.setOkText("确认返回");
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is routed to onBackPressed and consumed, so the confirmation cannot be
        // skipped.
        boolean flag = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            flag = true;
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    /**
     * Closes this screen on a RepairSubmitEvent, so after a successful submit it is not left
     * behind RepairHistoryAct.
     */
    public void onEvent(EventNotify.RepairSubmitEvent e){
        finish();
    }
}
