/*
 * Lets the user rate an order from one to five stars, write text and attach up to three images,
 * then posts them to Constant.ORDER_SUBMIT_COMMENT. Images come in through ChooseImageDialog,
 * either from a gallery picker or as a photo written to tempUri. Each result goes through
 * CompressTask, which compresses via the bound ServiceHelper service and appends the files to both
 * mList, the grid's backing list, and uploadFileList, the files to send. The submit button is
 * clickable only while there is text or at least one image. On submit, the request body is built
 * on a worker thread and handed to mHandler, which sends it from the main thread and, on success,
 * posts an OrderStatusEvent and finishes.
 */
package com.melvodor.client.android.ui.v2;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RatingBar;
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
import com.melvodor.client.android.util.CommonHttp;
import com.melvodor.client.android.util.LogUtil;
import com.melvodor.client.android.util.LoginAction;
import com.melvodor.client.android.util.RequestParamsUtil;
import com.melvodor.client.android.util.StringUtil;
import com.melvodor.client.android.util.ToastUtil;
import com.melvodor.client.android.util.ViewHelper;
import com.melvodor.client.android.util.WidgetHelper;
import com.melvodor.client.android.widget.ChooseImageDialog;
import com.melvodor.client.android.widget.CommonProgressDialog;
import com.melvodor.client.android.widget.ImageDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

public class ProductCommentAct extends BaseAct implements View.OnClickListener {

    @ViewInject(id = R.id.product_ratingBar)
    private RatingBar product_ratingBar;
    @ViewInject(id = R.id.tv_content)
    private TextView tv_content;
    @ViewInject(id = R.id.comment_edit)
    private EditText comment_edit;
    @ViewInject(id = R.id.image_root)
    private GridView image_root;
    @ViewInject(id = R.id.btn_submit)
    private Button btn_submit;
    /**
     * Request code for ImageChooseAct; its result carries the chosen file paths in the "imgs"
     * string array.
     */
    public static final int ADD_IMG_CODE = 10086;
    private List<String> mList;
    private List<String> uploadFileList;
    private FeedImageGridAdapter mAdapter;
    private String path_prefix;
    /**
     * Set by fromCamera just before the capture starts and saved in onSaveInstanceState, so
     * request code 13 can still find the file if the activity is recreated in the meantime.
     */
    private Uri tempUri;
    private CommonProgressDialog progressDialog;
    private String order_id;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_product_comment_v2);
    }

    @Override
    protected void initData() {
        initLeftIv(0, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Shows the five-star text at first, matching the case 5 text in the rating listener.
        tv_content.setText(getResources().getString(R.string.makerstar_tab4_member_resource_comment1));

        order_id = getIntent().getStringExtra("order_id");
        path_prefix = ViewHelper.getFileSavePath(ProductCommentAct.this);

        mList = new ArrayList<>();
        // 末尾的“添加图片”占位项
        mList.add("drawable://2130837830");
        mAdapter = new FeedImageGridAdapter(ProductCommentAct.this, R.layout.image_grid_item, mList, "1");
        image_root.setAdapter(mAdapter);

        uploadFileList = new ArrayList<String>();
        image_root.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String imageUrl = mList.get(position);
                // Tapping the placeholder opens the chooser; any other entry is shown enlarged in
                // an ImageDialog.
                if (TextUtils.equals(imageUrl, "drawable://2130837830")) {
                    showChooseDialog();
                } else {
                    new ImageDialog(ProductCommentAct.this, imageUrl, R.drawable.shape_image_def).show();
                }
            }
        });

        // Starts disabled, mirroring refreshSubmit's empty case. Removing the click listener is
        // what actually blocks taps; the background and colour only show the state.
        btn_submit.setBackgroundResource(R.drawable.shape_comment_btn_disable);
        btn_submit.setTextColor(getResources().getColor(R.color.text_999));
        btn_submit.setOnClickListener(null);
    }

    /**
     * 显示照片选择
     */
    private void showChooseDialog() {
        ChooseImageDialog dialog = new ChooseImageDialog(this, new ChooseImageDialog.ChooseImageListener() {

            @Override
            public void fromGallery() {
                Intent intent = new Intent(ProductCommentAct.this, ImageChooseAct.class);
                // Asks only for the remaining slots: with two images already uploaded, the picker
                // is told 3 - 2 = 1.
                intent.putExtra("count", 3 - uploadFileList.size());
                startActivityForResult(intent, ADD_IMG_CODE);
            }

            @Override
            public void fromCamera() {
                // Each capture gets a new file name under path_prefix, taken from the current
                // milliseconds; onDestroy deletes the temporary files under that prefix.
                tempUri = Uri.parse("file://" + path_prefix + System.currentTimeMillis());
                WidgetHelper.startTakePhoto(ProductCommentAct.this, tempUri);
            }
        });
        dialog.show();
    }

    /**
     * 按钮刷新状态
     */
    private void refreshSubmit() {
        String comment_content = comment_edit.getText().toString().trim();
        // The button is enabled when either an image or non-blank text exists. Whitespace-only
        // text counts as empty because of trim, and the star rating is checked later in onClick,
        // not here.
        if (uploadFileList.isEmpty() && StringUtil.isEmpty(comment_content)) {
            btn_submit.setBackgroundResource(R.drawable.shape_comment_btn_disable);
            btn_submit.setTextColor(getResources().getColor(R.color.text_999));
            btn_submit.setOnClickListener(null);
        } else {
            btn_submit.setBackgroundResource(R.drawable.shape_comment_btn_enable);
            btn_submit.setTextColor(getResources().getColor(R.color.white));
            btn_submit.setOnClickListener(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ViewHelper.deleteTempFiles(path_prefix);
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
        // The key is written only when tempUri was set, so a missing key leaves tempUri null.
        String tempUriString = savedInstanceState.getString("tempUriString");
        if (StringUtil.isNotEmpty(tempUriString)) {
            tempUri = Uri.parse(tempUriString);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 13:
                    // Request code 13 compresses the file at tempUri, which fromCamera set;
                    // request code 11 uses the Uri returned in data.
                    new CompressTask(tempUri.toString(), tempUri).execute();
                    break;
                case 11:
                    if (data == null) {
                        LogUtil.i(TAG, "data is null");
                        return;
                    }
                    new CompressTask(data.getDataString(), data.getData()).execute();
                    break;
                case ADD_IMG_CODE:
                    if (data == null) {
                        return;
                    }
                    // The paths are copied into a new list because CompressTask replaces and
                    // removes entries in place.
                    String[] imgs = data.getStringArrayExtra("imgs");
                    List<String> list = new ArrayList<String>();
                    for (int i = 0; i < imgs.length; i++) {
                        list.add(imgs[i]);
                    }
                    new CompressTask(list).execute();
                    break;
            }
        }
    }

    private void addImg(String path) {
        // The placeholder is removed and re-added so it stays last. With two images shown, adding
        // a third leaves three entries and no placeholder.
        mList.remove("drawable://2130837830");
        mList.add("file://" + path);
        if (mList.size() < 3) {
            mList.add("drawable://2130837830");
        }
    }

    private void addImgs(List<String> paths) {
        mList.remove("drawable://2130837830");
        for (int i = 0; i < paths.size(); i++) {
            mList.add("file://" + paths.get(i));
        }
        if (mList.size() < 3) {
            mList.add("drawable://2130837830");
        }
    }

    public void deleteImage(String key) {
        if (StringUtil.isEmpty(key)) {
            LogUtil.i(TAG, "key is null");
            return;
        }
        if (key.startsWith("file://")) {
            String path = key.substring("file://".length());
            uploadFileList.remove(path);
        }
        refreshSubmit();
    }

    @Override
    protected void initEvent() {
        comment_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                refreshSubmit();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        product_ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // Rounds to the nearest whole star, so 4.5 becomes 5. A rounded value of 0 matches
                // no case, so the label is still made visible but shows empty text.
                int star = Math.round(rating);
                String text = "";
                switch (star) {
                    case 5:
                        text = getResources().getString(R.string.makerstar_tab4_member_resource_comment1);
                        break;
                    case 4:
                        text = getResources().getString(R.string.makerstar_tab4_member_resource_comment2);
                        break;
                    case 3:
                        text = getResources().getString(R.string.makerstar_tab4_member_resource_comment3);
                        break;
                    case 2:
                        text = getResources().getString(R.string.makerstar_tab4_member_resource_comment4);
                        break;
                    case 1:
                        text = getResources().getString(R.string.makerstar_tab4_member_resource_comment5);
                        break;
                    default:
                        break;
                }
                tv_content.setVisibility(View.VISIBLE);
                tv_content.setText(text);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                // A zero rating blocks submission even though refreshSubmit has enabled the
                // button.
                if (product_ratingBar.getRating() == 0.0f) {
                    ToastUtil.show(ProductCommentAct.this, R.string.makerstar_tab4_member_resource_select_score);
                    return;
                }
                final String comment_content = comment_edit.getText().toString().trim();
                if (StringUtil.isNotEmpty(comment_content)) {
                    // Only non-empty text is checked. A true result from
                    // StringUtil.hasSensitiveword cancels the submit with no further message from
                    // this method.
                    if (StringUtil.hasSensitiveword(this, comment_content)) {
                        return;
                    }
                }

                final float rating = product_ratingBar.getRating();
                // Without a login, LoginAct is opened and nothing is sent; nothing here resumes
                // the submit afterwards.
                if (!LoginAction.isLogin(ProductCommentAct.this)) {
                    startActivity(LoginAct.class);
                } else {
                    progressDialog = new CommonProgressDialog(ProductCommentAct.this);
                    progressDialog.show();
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.setCancelable(true);
                    // The params, including WidgetHelper.mergeStream over uploadFileList, are
                    // built on this thread, off the main thread. The request is sent only once
                    // mHandler receives the result.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            getAjaxParams(comment_content, rating);
                        }
                    }).start();
                }
                break;
        }
    }

    private void getAjaxParams(String content, float rating) {

        AjaxParams params = new AjaxParams();
        Map<String, String> map = new HashMap<String, String>();
        map.put("order_id", order_id);
        // The float is sent as text, so a rating of 4 goes out as "4.0".
        map.put("comment_level", rating + "");
        map.put("content", content);
        params.put("imgs", WidgetHelper.mergeStream(this, uploadFileList));
        params.put("params", RequestParamsUtil.getHttpParams(map));

        // Message 2 carries the finished params back to mHandler, where the dialog and CommonHttp
        // are used on the main thread.
        Message msg = mHandler.obtainMessage(2);
        msg.obj = params;
        msg.sendToTarget();

    }

    /**
     * Created with the no-argument Handler constructor while the activity is being constructed, so
     * it runs on the main thread's looper. Only message 2 is handled.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 2:
                    if (progressDialog != null) {
                        // The local progress dialog closes here, and CommonHttp is then started
                        // with showDialog(true) for the network phase.
                        progressDialog.dismiss();
                    }
                    AjaxParams params = (AjaxParams) msg.obj;
                    new CommonHttp(ProductCommentAct.this, new CommonHttp.HttpResultHandlerImpl() {
                        @Override
                        public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                            ToastUtil.show(ProductCommentAct.this, R.string.makerstar_tab4_member_resource_comment_success);
                            // Listeners on App.EVENTBUS_ACTIVITY are told the order changed before
                            // this screen finishes.
                            App.EVENTBUS_ACTIVITY.post(new EventNotify.OrderStatusEvent());
                            finish();
                        }
                    }).configMethod(CommonHttp.Method.POST).showDialog(true).sendRequest(Constant.ORDER_SUBMIT_COMMENT, params);
                    break;
            }
        }
    };

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        ViewHelper.hideSoftInputFromWindow(this);
        finish();
    }

    /**
     * Turns picked images into files ready to upload. The two-argument form handles one image; the
     * list form sets multi and handles a batch, rewriting that list in place. When
     * ServiceHelper.isBinded() is false, nothing is compressed and the inputs reach onPostExecute
     * unchanged.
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
            this.multi = true;
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (ServiceHelper.isBinded()) {
                if (!multi) {
                    try {
                        LogUtil.e(TAG, "=====doInBackground======" + ServiceHelper.hanlderService);
                        Bitmap bitmap = ServiceHelper.hanlderService.compressBitmap(path);
                        path = WidgetHelper.getChooseImageFeed(ProductCommentAct.this, bitmap, false);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                        // A null path tells onPostExecute to show the error toast and add nothing.
                        path = null;
                    }
                } else {// 多张图片
                    try {
                        for (int i = 0; i < paths.size(); i++) {
                            Bitmap bitmap = null;
                            try {
                                bitmap = ServiceHelper.hanlderService.compressBitmapFeed("file://" + paths.get(i));
                            } catch (Exception e) {
                                // If the service call throws, the image is loaded locally with
                                // WidgetHelper.getImgeUrlFeed instead.
                                bitmap = WidgetHelper.getImgeUrlFeed(ProductCommentAct.this, "file://" + paths.get(i));
                            }
                            if (bitmap == null) {
                                // Removing at i and then decrementing makes the next pass revisit
                                // the same index. With [a, b] and a failing, b moves to index 0
                                // and i comes back to 0. The toast uses runOnUiThread because this
                                // code runs in the background.
                                paths.remove(i);
                                i--;
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtil.show(ProductCommentAct.this, R.string.makerstar_circle_picture_wrongful);
                                    }
                                });
                            } else {
                                // The compressed file replaces the original at the same index,
                                // which keeps the user's selection order.
                                paths.remove(i);
                                paths.add(i, WidgetHelper.getChooseImageFeed(ProductCommentAct.this, bitmap, true));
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
            // A single result is added only when path is not null; the batch branch adds whatever
            // remains in paths, which may be nothing.
            if (!multi && path == null) {
                ToastUtil.show(ProductCommentAct.this, R.string.makerstar_circle_picture_wrongful);
            } else if (!multi) {
                addImg(path);
                mAdapter.notifyDataSetChanged();
                uploadFileList.add(path);
            } else {
                addImgs(paths);
                mAdapter.notifyDataSetChanged();
                for (int i = 0; i < paths.size(); i++) {
                    uploadFileList.add(paths.get(i));
                }
            }
            // Recomputed after every result, so the submit button becomes enabled as soon as an
            // image is present.
            refreshSubmit();
            super.onPostExecute(result);
        }
    }
}
