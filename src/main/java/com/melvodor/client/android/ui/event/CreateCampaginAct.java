/*
 * Form for creating an event: title, address, start, end and apply-end times, a participant limit,
 * a description and at least one image. Each date field is filled in two steps: CalendarDialog
 * stores the chosen date in the view's tag, then showTimeDialog appends a time to the view's text.
 * Images from the gallery or camera come back through onActivityResult and are compressed off the
 * UI thread by CompressTask. Their saved paths go both into mList, which the grid shows with the
 * placeholder string kept last, and into uploadFileList, which is uploaded. Submit checks the
 * fields in a fixed order and stops with a toast at the first failure, then POSTs everything and
 * finishes the screen once the success dialog is dismissed.
 */
package com.melvodor.client.android.ui.event;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.melvodor.client.android.R;
import com.melvodor.client.android.adapter.FeedImageGridAdapter;
import com.melvodor.client.android.base.BaseAct;
import com.melvodor.client.android.calendar.CalendarDialog;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.service.ServiceHelper;
import com.melvodor.client.android.util.AppUtil;
import com.melvodor.client.android.util.CommonHttp;
import com.melvodor.client.android.util.HttpParamsBuilder;
import com.melvodor.client.android.util.LogUtil;
import com.melvodor.client.android.util.StringUtil;
import com.melvodor.client.android.util.ToastUtil;
import com.melvodor.client.android.util.ViewHelper;
import com.melvodor.client.android.util.WidgetHelper;
import com.melvodor.client.android.widget.ChooseImageDialog;
import com.melvodor.client.android.widget.ConfirmDialog;
import com.melvodor.client.android.widget.HalfTimePickerDialog;
import com.melvodor.client.android.widget.ImageDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

public class CreateCampaginAct extends BaseAct implements View.OnClickListener {

   @ViewInject(id = R.id.title)
   EditText title;
   @ViewInject(id = R.id.startTime)
   TextView startTime;
   @ViewInject(id = R.id.endTime)
   TextView endTime;
   @ViewInject(id = R.id.address)
   EditText address;
   @ViewInject(id = R.id.count)
   EditText count;
   @ViewInject(id = R.id.intro)
   EditText intro;
   @ViewInject(id = R.id.sunmit)
   Button sunmit;
   @ViewInject(id = R.id.applyendDate)
   TextView applyendDate;
   @ViewInject(id = R.id.location)
   ImageView location;

   /**
    * Coordinates from the SELECT_ADDRESS result; they stay 0.0 and are sent as 0.0 if no address
    * result is received.
    */
   private double mLatitude;
   private double mLongitude;
   /**
    * Request code matched in onActivityResult to read latitude, longitude and address extras.
    */
   public final static int SELECT_ADDRESS = 1;
   private String mAddress;
   /**
    * Time of the last click accepted by isFastDoubleClick.
    */
   private long lastClickTime;
   /**
    * Keyed by image URL; deleteImage removes a key from it.
    */
   private Map<String, Integer> imgs_index_map;
   private FeedImageGridAdapter mAdapter;
   private List<String> mList;
   @ViewInject(id = R.id.image_root)
   private GridView image_root;
 @ViewInject(id=R.id.sv_campagin)
   private ScrollView sv_campagin;
   /**
    * Camera output target. It is written to the saved state so the camera result can still be
    * found if the activity is recreated while the camera app is open.
    */
   private Uri tempUri;
   /**
    * Directory for temporary image files; its contents are deleted in onDestroy.
    */
   private String path_prefix;
   private List<String> uploadFileList;

   @Override
   protected void initView() {
      setContentView(R.layout.activity_create_campagin);
      
   }

   @Override
   protected void initData() {
      initLeftIv();
      initTextTitle(getResources().getString(R.string.activity_sign_create_campagin));
      // The compression service is bound early so CompressTask can use it. While it is unbound,
      // the picked image is decoded directly instead.
      ServiceHelper.bind(getApplicationContext());
      imgs_index_map = new LinkedHashMap<String, Integer>();
      path_prefix = ViewHelper.getFileSavePath(this);
      mList = new ArrayList<String>();
      // placeholder entry shown as the "add image" cell
      mList.add("drawable://2130837829");
      mAdapter = new FeedImageGridAdapter(this, R.layout.image_grid_item, mList);
      image_root.setAdapter(mAdapter);
      uploadFileList = new ArrayList<String>();
      image_root.setOnItemClickListener(new AdapterView.OnItemClickListener() {

         @Override
         public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The placeholder cell opens the source chooser; any other cell opens a full preview
            // of that image.
            String imageUrl = mList.get(position);
            if (TextUtils.equals(imageUrl, "drawable://2130837829")) {
               showChooseDialog();
            } else {
            	
               new ImageDialog(CreateCampaginAct.this, imageUrl, R.drawable.shape_image_def).show();
            }

         }
      });
   }

   private void showChooseDialog() {
      ChooseImageDialog dialog = new ChooseImageDialog(this, new ChooseImageDialog.ChooseImageListener() {

         @Override
         public void fromGallery() {
            WidgetHelper.getImageFromGallery(CreateCampaginAct.this);

         }

         @Override
         public void fromCamera() {
            // Each photo gets a new file named by the current milliseconds under path_prefix, so
            // earlier photos are not overwritten.
            tempUri = Uri.parse("file://" + path_prefix + System.currentTimeMillis());
            WidgetHelper.startTakePhoto(CreateCampaginAct.this, tempUri);

         }
      });
      dialog.show();
   }

   @Override
   protected void initEvent() {
      address.setOnClickListener(this);
      startTime.setOnClickListener(this);
      endTime.setOnClickListener(this);
      applyendDate.setOnClickListener(this);
      sunmit.setOnClickListener(this);
      location.setOnClickListener(this);
      
   }

   @Override
   public void onClick(View v) {
      switch (v.getId()) {
         case R.id.address:
         case R.id.location:
            if (AppUtil.isFastClick()) {
               return;
            }
            break;

         case R.id.startTime:
            if (AppUtil.isFastClick()) {
               return;
            }
            new CalendarDialog(CreateCampaginAct.this, new CalendarDialog.OnDateSelectedListener() {

               @Override
               public void onDateSelected(String date) {
                  // The tag holds only the date part until showTimeDialog combines it with a time.
                  startTime.setTag(date);
                  showTimeDialog(startTime);

               }
            }).show();
            break;

         case R.id.endTime: {
            if (AppUtil.isFastClick()) {
               return;
            }
            new CalendarDialog(CreateCampaginAct.this, new CalendarDialog.OnDateSelectedListener() {

               @Override
               public void onDateSelected(String date) {
                  endTime.setTag(date);
                  showTimeDialog(endTime);

               }
            }).show();
            break;

         }
         case R.id.applyendDate: {
            if (AppUtil.isFastClick()) {
               return;
            }
            new CalendarDialog(CreateCampaginAct.this, new CalendarDialog.OnDateSelectedListener() {

               @Override
               public void onDateSelected(String date) {
                  applyendDate.setTag(date);
                  showTimeDialog(applyendDate);

               }
            }).show();
            break;

         }
         case R.id.sunmit: {
            if (AppUtil.isFastClick()) {
               return;
            }
            // Fields are checked in this order: title, address, start, end, apply-end, limit,
            // description, date order, images. Free-text fields are also checked for sensitive
            // words, which stop submission without showing a toast here.
            String ti = title.getText().toString();
            if (TextUtils.isEmpty(ti)) {
               ToastUtil.show(this, R.string.activity_theme_not_null);
               return;
            } else {
               if (StringUtil.hasSensitiveword(this, ti)) {
                  return;
               }
            }
            String addressText = address.getText().toString();
            if (TextUtils.isEmpty(addressText)) {
               ToastUtil.show(this, R.string.activity_address_not_null);
               return;
            } else {
               if (StringUtil.hasSensitiveword(this, addressText)) {
                  return;
               }
            }
            String t1 = startTime.getText().toString();
            if (TextUtils.isEmpty(t1)) {
               ToastUtil.show(this, R.string.activity_start_time_not_null);
               return;
            }
            String t2 = endTime.getText().toString();
            if (TextUtils.isEmpty(t2)) {
               ToastUtil.show(this, R.string.activity_end_time_not_null);
               return;
            }
            String t3 = applyendDate.getText().toString();
            if (TextUtils.isEmpty(t3)) {
               ToastUtil.show(this, R.string.activity_limit_time_not_null);
               return;
            }
            String c = count.getText().toString();
            if (TextUtils.isEmpty(c)) {
               ToastUtil.show(this, R.string.activity_limit_people_not_null);
               return;
            }else {
                     // A non-numeric or out-of-int-range value shows the format error. Numbers
                     // below 5 are rejected: "4" fails and "12" passes. The original string c, not
                     // the parsed int, is what gets sent.
                     int limitNum=0;
                     try{
                     limitNum=Integer.parseInt(c);
                  }catch(NumberFormatException e){
                     ToastUtil.show(this, R.string.activity_limit_people_error);
                     return;
                  }
               if (limitNum<5) {
                  ToastUtil.show(this, R.string.activity_limit_people);
                  return;
               }
            }
            String in = intro.getText().toString();
            if (TextUtils.isEmpty(in)) {
               ToastUtil.show(this, R.string.activity_desc_info_not_null);
               return;
            } else {
               if (StringUtil.hasSensitiveword(this, in)) {
                  return;
               }
            }
            // The shown text is expected as "yyyy-MM-dd HH:mm", so ":00" is appended to parse it
            // with seconds.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
               Date date1 = formatter.parse(t1 + ":00");
               
               Date date2 = formatter.parse(t2 + ":00");
               
               Date date3 = formatter.parse(t3 + ":00");
               // A start equal to the end passes; only a start strictly later than the end is
               // rejected. The apply-end time is compared with the end time only, not with the
               // start time.
               if(date1.getTime()>date2.getTime()){
                  ToastUtil.show(this, R.string.activity_start_end);
                  return;
               }
               if((date3.getTime()>date2.getTime())){
                  ToastUtil.show(this, R.string.activity_limit_end);
                  return;
               }
            } catch (ParseException e) {
               e.printStackTrace();
            }
             // The placeholder never enters uploadFileList, so this counts only real compressed
             // images.
             if (uploadFileList == null || uploadFileList.size() <= 0) {
               ToastUtil.show(this, R.string.activity_upload_one_pic);
               return;
            }
            requestData(ti, t1, t2, t3, addressText, c, in);
            break;
         }
      }
   }

   private void showTimeDialog(TextView tv) {
      HalfTimePickerDialog htpd = new HalfTimePickerDialog(CreateCampaginAct.this);
      htpd.setDateChangedListener(new HalfTimePickerDialog.DataTimeChange() {

         @Override
         public void getDate(String date) {
            // The tag holds the date chosen in CalendarDialog; the result is that date, a space,
            // then the picked time.
            String s = String.valueOf(tv.getTag());
            tv.setText(s + " " + date);
         }
      });
      htpd.show();
   }

   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      if (resultCode == RESULT_OK) {
         switch (requestCode) {
            case SELECT_ADDRESS:
               // Missing extras fall back to 0.0 for both coordinates.
               mLatitude = data.getDoubleExtra("latitude", 0.);
               mLongitude = data.getDoubleExtra("longitude", 0.);
               mAddress = data.getStringExtra("address");
               address.setText(mAddress);
               break;
            case 11:// 相册
               // A gallery result without an Intent carries no image URI, so nothing is
               // compressed.
               if (data == null) {
                  LogUtil.i(TAG, "data is null");
                  return;
               }
               LogUtil.e(TAG, data.getDataString()+"===onActivityResult=="+data.getData());
               new CompressTask(data.getDataString(), data.getData()).execute();
               break;
            case 13:// camera
               // The camera writes to tempUri, the location passed to startTakePhoto, so that URI
               // is compressed rather than anything from data.
               new CompressTask(tempUri.toString(), tempUri).execute();
               break;
            default:
               break;
         }
      }
   }

   /**
    * path starts as the source string and doInBackground replaces it with the saved compressed
    * file, or with null on failure. onPostExecute then reads the same field on the UI thread after
    * doInBackground returns.
    */
   class CompressTask extends AsyncTask<Void, Void, Void> {
      String path;
      Uri uri;

      public CompressTask(String path, Uri uri) {
         super();
         this.path = path;
         this.uri = uri;
      }

      @Override
      protected Void doInBackground(Void... params) {
         // Binding is checked once per task. If the service call throws, the image is decoded
         // directly by WidgetHelper as when unbound.
         boolean binded = ServiceHelper.isBinded();
         Bitmap bitmap;
         try {
            {
            	 LogUtil.e(TAG, "====="+"doInBackground======"+ServiceHelper.hanlderService);
            	try{
            		bitmap = binded ? ServiceHelper.hanlderService.compressBitmap(path) : WidgetHelper.getImgeUrlFeed(CreateCampaginAct.this, path);
            	}catch(Exception e){
            		bitmap = WidgetHelper.getImgeUrlFeed(CreateCampaginAct.this, path);
            	}
               if (bitmap == null) {
                  // Toasts must be shown on the UI thread, so the message is posted there from the
                  // background task.
                  runOnUiThread(new Runnable() {
                     
                     @Override
                     public void run() {
                        ToastUtil.show(CreateCampaginAct.this, R.string.activity_pic_wrongful);
                        
                     }
                  });
                  path = null;
                  return null;
               } else {  
                  // Saves the bitmap and keeps the new file path for onPostExecute.
                  path = WidgetHelper.getChooseImageFeed(CreateCampaginAct.this, bitmap, false);
               }
            }
         } catch (Exception e) {
            e.printStackTrace();
         }
        
         return null;
      }
      
      @Override
   protected void onPostExecute(Void result) {
         // A null path means decoding or saving failed, so neither the grid nor the upload list
         // changes.
         if (path == null) {
            return;
         }
         addImg(path);
         mAdapter.notifyDataSetChanged();
         uploadFileList.add(path);
         super.onPostExecute(result);
      }
   }

   private void addImg(String path) {
      mList.remove("drawable://2130837829");
      mList.add("file://" + path);
      if (!mList.contains("drawable://2130837829")) {
         mList.add("drawable://2130837829");
      }
   }

   @Override
   protected void onDestroy() {
      super.onDestroy();
      ViewHelper.deleteTempFiles(path_prefix);
      
   }

   public void deleteImage(String key) {
      // An empty key is logged and ignored.
      if (StringUtil.isEmpty(key)) {
         LogUtil.i(TAG, "key is null");
         return;
      }
      imgs_index_map.remove(key);
      if (key.startsWith("file://")) {
         String s = key.substring("file://".length());
         uploadFileList.remove(s);
      }
   }
   
   /**
    * Parameters in order: title, start, end, apply-end, address, limit, description. All form
    * values go through HttpParamsBuilder along with the coordinates and the token. The images are
    * merged by WidgetHelper.mergeStream into the single "img" field.
    */
   void requestData(String n,String t1,String t2,String t3,String a,String c,String in) {
		AjaxParams params = HttpParamsBuilder.begin().add("title", n)
            .add("startDate", t1).add("endDate", t2).add("applyendDate", t3)
            .add("limit_number", c).add("address", a)
            .add("content", in).add("lat", mLatitude).add("lng", mLongitude).addToken().end();

		params.put("img", WidgetHelper.mergeStream(this, uploadFileList));
		CommonHttp http = new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {
			@Override
			public void onBusinessSuccess(JSONObject resp, Bundle bd) {
				// On success a confirm-only dialog is shown that an outside tap cannot close.
				// Dismissing it finishes the activity, so the form is left only after the user
				// acknowledges.
				ConfirmDialog dialog = new ConfirmDialog(CreateCampaginAct.this, new ConfirmDialog.OnConfirmEvent() {

               @Override
               public void onConfirm() {}

               @Override
               public void onCancel() {}
            });
				 dialog.show();
				 dialog.setCancelVisible(View.GONE);
				  dialog.setCanceledOnTouchOutside(false);
               dialog.setContentText(getResources().getString(R.string.activity_get_request));
               dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                  @Override
                  public void onDismiss(DialogInterface dialog) {
                  finish();
                    
                  }
               });
			}
		});
		// 60000 ms timeout with a blocking progress dialog while the images upload; failures go to
		// the default handler.
		http.configTimeout(1000*60).configMethod(com.melvodor.client.android.util.CommonHttp.Method.POST)
		.showDialog(true);
		http.sendRequest(Constant.CREATECAMPAIGN, params);
	}
   
   /**
    * Returns true for a click within 3000 ms after the last accepted one, without moving
    * lastClickTime. Example: accepted at 10000, click at 12000 → true; click at 13500 → false and
    * lastClickTime becomes 13500. A difference of 0 counts as not fast.
    */
   private boolean isFastDoubleClick() {
      long time = System.currentTimeMillis();
      long timeD = time - lastClickTime;
      if (0 < timeD && timeD < 3000) {
         return true;
      }
      lastClickTime = time;
      return false;
   }
   @Override
   protected void onSaveInstanceState(Bundle outState) {
      super.onSaveInstanceState(outState);
      // Only a pending camera URI needs keeping; the form fields themselves are not saved here.
      if(tempUri != null){
         outState.putString("tempUriString", tempUri.toString());
         LogUtil.i(TAG,"内存不足回收"+tempUri.toString());
      }
   }

   @Override
   protected void onRestoreInstanceState(Bundle savedInstanceState) {
      super.onRestoreInstanceState(savedInstanceState);
      String tempUriString = savedInstanceState.getString("tempUriString");
      // The URI is restored only when a saved string exists, so a result from the camera can still
      // be compressed after recreation.
      if(StringUtil.isNotEmpty(tempUriString)){
         tempUri = Uri.parse(tempUriString);
      }
   }

}
