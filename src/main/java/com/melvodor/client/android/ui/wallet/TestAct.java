package com.melvodor.client.android.ui.wallet;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import com.melvodor.client.android.R;
import com.melvodor.client.android.adapter.FeedImageGridAdapter;
import com.melvodor.client.android.base.AppCompatBaseAct;
import com.melvodor.client.android.service.ServiceHelper;
import com.melvodor.client.android.ui.mainv1.ImageChooseAct;
import com.melvodor.client.android.util.LogUtil;
import com.melvodor.client.android.util.QiNiuUtil;
import com.melvodor.client.android.util.StringUtil;
import com.melvodor.client.android.util.ToastUtil;
import com.melvodor.client.android.util.ViewHelper;
import com.melvodor.client.android.util.WidgetHelper;
import com.melvodor.client.android.widget.ChangeTextView;
import com.melvodor.client.android.widget.ChooseImageDialog;
import com.melvodor.client.android.widget.CommonProgressDialog;
import com.melvodor.client.android.widget.ImageDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class TestAct extends AppCompatBaseAct {

    private String TAG = "TestAct";
    public static final int ADD_IMG_CODE = 10086;
    private GridView image_root;
    private Button btn_submit;
    private ChangeTextView change_text_view;
    private Map<String, Integer> imgs_index_map;
    private FeedImageGridAdapter mAdapter;
    private List<String> mList;
    /**
     * Directory from ViewHelper.getFileSavePath. Camera file names are built on it, and onDestroy
     * deletes temp files under it.
     */
    private String path_prefix;
    /**
     * Target of the current camera capture. It is kept in the saved state so request 13 can still
     * find the photo after the activity is recreated.
     */
    private Uri tempUri;
    private QiNiuUtil qiNiuUtil;
    private List<String> uploadFileList;
    /**
     * Blocks the screen while a multi-image result is compressed; addImgs dismisses it.
     */
    private CommonProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the camera target saved by onSaveInstanceState, for the case where the camera
        // result is delivered to a recreated activity.
        if (savedInstanceState != null) {
            tempUri = savedInstanceState.getParcelable("tempUri");
        }

        setContentView(R.layout.activity_test);

        image_root = (GridView) findViewById(R.id.image_root);
        btn_submit = (Button) findViewById(R.id.btn_submit);
        change_text_view = (ChangeTextView) findViewById(R.id.change_text_view);
        qiNiuUtil = new QiNiuUtil();

        // CompressTask checks ServiceHelper.isBinded and skips compression entirely when this
        // binding is not yet in place.
        ServiceHelper.bind(getApplicationContext());
        imgs_index_map = new LinkedHashMap<>();
        path_prefix = ViewHelper.getFileSavePath(TestAct.this);

        mList = new ArrayList<>();
        // The grid starts with a single cell, the add tile.
        mList.add("drawable://2130837829");
        mAdapter = new FeedImageGridAdapter(TestAct.this, R.layout.image_grid_item, mList);
        image_root.setAdapter(mAdapter);

        uploadFileList = new ArrayList<>(); //所有上传的文件

        change_text_view.setTextSize(15.0F);

        image_root.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String imageUrl = mList.get(position);
                // Matching is by string equality, so only the add tile opens the chooser; any real
                // image opens a preview dialog.
                if (TextUtils.equals(imageUrl, "drawable://2130837829")) {
                    showChooseDialog();
                } else {
                    new ImageDialog(TestAct.this, imageUrl, R.drawable.shape_image_def).show();
                }
            }
        });
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty queue sends nothing.
                if (uploadFileList != null && !uploadFileList.isEmpty()) {
                    qiNiuUtil.uploadMutliFiles(uploadFileList, new QiNiuUtil.UploadMutliListener() {

                        @Override
                        public void onUploadMutliSuccess(String urls) {

                        }

                        @Override
                        public void onUploadMutliFail(Error e) {

                        }
                    });
                }
            }
        });
    }

    private void showChooseDialog() {
        ChooseImageDialog dialog = new ChooseImageDialog(TestAct.this, new ChooseImageDialog.ChooseImageListener() {

            //从相册选择
            @Override
            public void fromGallery() {
                /**
                 * 调用自己的图片选择器
                 */
                Intent intent = new Intent(TestAct.this, ImageChooseAct.class);
                // Passes the number of free slots to the picker. For example, with one file
                // already queued, the picker is told it may return 2.
                intent.putExtra("count", 3 - uploadFileList.size());
                startActivityForResult(intent, ADD_IMG_CODE);
            }

            //拍照选择
            @Override
            public void fromCamera() {
                // Each capture is named by the current time in milliseconds, appended directly to
                // path_prefix.
                tempUri = Uri.parse("file://" + path_prefix + System.currentTimeMillis());
                WidgetHelper.startTakePhoto(TestAct.this, tempUri);
            }
        });
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored for every request code.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // The returned data string serves as the path to compress, so a missing intent is
                // only logged.
                case 11:
                    if (data == null) {
                        LogUtil.i(TAG, "data is null");
                        return;
                    }
                    LogUtil.e(TAG, "data=======" + data.getDataString());
                    CompressTask task = new CompressTask(data.getDataString(), data.getData());
                    task.execute();
                    break;
                case 13:
                    // No intent check is made here, because the photo location comes from tempUri
                    // rather than from data.
                    CompressTask task_0 = new CompressTask(tempUri.toString(), tempUri);
                    task_0.execute();
                    break;
                case ADD_IMG_CODE:
                    // The dialog is made non-cancelable so the grid can't be used until addImgs
                    // dismisses it.
                    if (data != null) {
                        progressDialog = new CommonProgressDialog(this);
                        progressDialog.show();
                        progressDialog.setCanceledOnTouchOutside(false);
                        progressDialog.setCancelable(false);

                        String[] imgs = data.getStringArrayExtra("imgs");
                        final List<String> list = new ArrayList<>();
                        // Copies the picker's array into a mutable list, because CompressTask
                        // removes and inserts entries in place.
                        for (int i = 0; i < imgs.length; i++) {
                            list.add(imgs[i]);
                        }

                        CompressTask task_1 = new CompressTask(list);
                        task_1.execute();
                    }
                    break;
            }
        }
    }

    /**
     * Works in one of two modes, chosen by the constructor. Single mode replaces path with the
     * compressed file, or clears it on a remote error. Multi mode rewrites paths in place, so
     * onPostExecute reads the results from the same fields.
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
            multi = true;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // When the service is unbound, path and paths keep their original inputs.
            if (ServiceHelper.isBinded()) {
                Bitmap bitmap;
                if (!multi) {
                    try {
                        LogUtil.e(TAG, "=====doInBackground======" + ServiceHelper.hanlderService);
                        // path is replaced by the file from getChooseImageFeed. If the remote call
                        // throws, path is cleared and the image is not added.
                        bitmap = ServiceHelper.hanlderService.compressBitmap(path);
                        path = WidgetHelper.getChooseImageFeed(TestAct.this, bitmap, false);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                        path = null;
                    }
                } else {
                    try {

                        for (int i = 0; i < paths.size(); i++) {
                            // If the service call throws, the code falls back to
                            // WidgetHelper.getImgeUrlFeed instead of dropping the image.
                            try {
                                bitmap = ServiceHelper.hanlderService.compressBitmapFeed("file://" + paths.get(i));
                            } catch (Exception e) {
                                bitmap = WidgetHelper.getImgeUrlFeed(TestAct.this, "file://" + paths.get(i));
                            }
                            // A null bitmap from either route drops the entry and shows a toast.
                            // For example, with paths [a, b] and a unreadable, a is removed, i
                            // becomes -1 and then 0, and b is processed next.
                            if (null == bitmap) {
                                paths.remove(i);
                                // the next path has moved into slot i
                                i--;
                                // doInBackground runs off the main thread, so the toast has to be
                                // posted through runOnUiThread.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtil.show(TestAct.this, "图片不合法");
                                    }
                                });
                            } else {
                                // Removing and re-inserting at the same index keeps the order. For
                                // example, [a, b] becomes [a', b] after the first pass.
                                paths.remove(i);
                                paths.add(i, WidgetHelper.getChooseImageFeed(TestAct.this, bitmap, Boolean.valueOf(true)));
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
        protected void onPostExecute(Void aVoid) {
            // Runs on the UI thread, which is where mList, the adapter and uploadFileList are
            // changed.
            if (!multi) {/**
             * 单图时
             */
                if (path == null) {
                    return;
                }
                addImg(path);
                mAdapter.notifyDataSetChanged();
                LogUtil.e(TAG, "path====" + path);

                uploadFileList.add(path);
            } else {
                /**
                 * 多图同步时
                 */
                addImgs(paths);
                mAdapter.notifyDataSetChanged();
                // Every surviving compressed path is queued, in the picker's order.
                for (int i = 0; i < paths.size(); i++) {
                    uploadFileList.add(paths.get(i));
                }
            }
            super.onPostExecute(aVoid);
        }
    }

    /**
     * 单图添加
     *
     * @param path
     */
    private void addImg(String path) {
        mList.remove("drawable://2130837829");
        mList.add("file://" + path);
        if (mList.size() < 3) {
            mList.add("drawable://2130837829");
        }
    }


    /**
     * 多图添加
     *
     * @param paths
     */
    private void addImgs(List<String> paths) {
        // Ends the wait that onActivityResult started for a multi-image result.
        if (null != progressDialog) {
            progressDialog.dismiss();
        }

        mList.remove("drawable://2130837829");
        for (int i = 0; i < paths.size(); i++) {
            mList.add("file://" + paths.get(i));
        }
        if (mList.size() < 3) {
            mList.add("drawable://2130837829");
        }


    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("tempUri", tempUri);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // When the screen is destroyed, clears two directories under external storage and the temp
        // files under path_prefix.
        ViewHelper.deleteFile(Environment.getExternalStorageDirectory() + "/msc/audio/");
        ViewHelper.deleteFile(Environment.getExternalStorageDirectory() + "/msc/temp/");
        ViewHelper.deleteTempFiles(path_prefix);
    }

    /**
     * 删除添加的图片
     *
     * @param path
     */
    public void deleteImage(String path) {
        // An empty path is only logged.
        if (StringUtil.isEmpty(path)) {
            LogUtil.i(TAG, "key is null");
        } else {
            imgs_index_map.remove(path);
            if (path.startsWith("file://")) {
                String uploadPath = path.substring("file://".length());
                uploadFileList.remove(uploadPath);
            }
        }
    }

    /**
     * Collects the absolute paths of plain files directly inside /msc/audio/. fList only ever
     * holds that root, so subdirectories are not descended. A missing directory gives an empty
     * list.
     */
    private ArrayList<String> getFiles() {
        ArrayList<String> filePath = new ArrayList<>();
        File file = new File(Environment.getExternalStorageDirectory() + "/msc/audio/");
        LinkedList<File> fList = new LinkedList<>();
        fList.addLast(file);
        File f;
        for (int i = 0; i < fList.size(); i++) {
            f = fList.get(i);
            if (f.exists() && f.isDirectory() && f.listFiles() != null) {
                for (File child : f.listFiles()) {
                    if (child.isFile()) {
                        filePath.add(child.getAbsolutePath());
                    }
                }
            }
        }
        return filePath;
    }
}
