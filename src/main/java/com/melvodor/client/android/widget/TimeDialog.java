/*
 * Bottom-anchored dialog wrapping a TimeView picker that returns a chosen name and id to a
 * ChooseListener, or a picked hour range for type 3. The constructor seeds the result from the
 * first selector, and onCreate wires the picker's change callback to keep names and ids current.
 * OK shows a short progress dialog whose dismissal delivers the result and closes this dialog.
 * Type 3 also needs setTime, called after the dialog is shown, to give the picker its bounds.
 */
package com.melvodor.client.android.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.melvodor.client.android.R;
import com.melvodor.client.android.entity.CommonSelector;
import com.melvodor.client.android.util.StringUtil;

import java.util.ArrayList;

public class TimeDialog  extends Dialog implements View.OnClickListener {

    private Handler mHandler;
    private CommonProgressDialog progressDialog;

    ChooseListener listener;

    /**
     * Current selection, comma-joined for type 2, updated by the picker callback and read when OK
     * is confirmed.
     */
    String names,ids;

    private TimeView mGLCView;

    /**
     * True only while the change callback runs; the OK path delivers names and ids only when it is
     * false.
     */
    private boolean is_change;

    ArrayList<CommonSelector> csList;



    int type;

    /**
     * Bounds given through setTime and reused by each type 3 change to rebuild the minute range.
     */
    int mStartHour,mEndHour,mStartMinute,mEndMinute;

    /**
     * 点击时间对话框是 监听
     * @param type
     */
    public TimeDialog(@NonNull Context context, int type, ArrayList<CommonSelector> csList, ChooseListener listener) {

        super(context);
        this.listener = listener;
        this.type = type;
        this.csList = csList;
        progressDialog = new CommonProgressDialog(context);
        mHandler = new Handler();
        // Type 1 seeds from the first selector, and type 2 joins the first selector and its first
        // map entry with a comma, e.g. "A,B" and "1,2". Both need a non-empty list, and type 3
        // starts with null names and ids.
        if (type==1){
            names = csList.get(0).name;
            ids = csList.get(0).id;
        }else if (type==2){

            names = csList.get(0).name+","+csList.get(0).map.get(0).name;

            ids = csList.get(0).id+","+csList.get(0).map.get(0).id;

        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_time);
        final Window window = getWindow();
        final WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.gravity = Gravity.BOTTOM;
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawableResource(R.color.translucence_9);
        mGLCView = (TimeView) findViewById(R.id.calendar_view);

        mGLCView.setDataType(type);

        // Type 3 gets its picker data from setTime instead of the selector list.
        if (type!=3)
            mGLCView.setOneData(csList);

        mGLCView.setmOnDateChangedListener(new TimeView.OnDateChangedListener() {
            @Override
            public void onDataChanged(String text, String Id, int y, int m,boolean refresh) {
                is_change = true;

                // In type 3, text and Id are parsed as start and end hours, so non-numeric values
                // throw NumberFormatException. A start hour strictly inside the bounds opens
                // minutes 0 to 59 (bounds 9 to 18, start 12), while a start on or outside a bound
                // keeps the configured minutes.
                if (type  == 3){
                    int startHour =  Integer.valueOf(text);
                    int endHour  = Integer.valueOf(Id);


                    if(startHour>mStartHour && startHour< mEndHour){
                        mGLCView.setThirdData(mStartHour,mEndHour,0,59,y,m);
                    }else {
                        mGLCView.setThirdData(mStartHour, mEndHour, mStartMinute, mEndMinute, y, m);
                    }

                    names = text;
                    ids= Id;
                }else {
                    // Other types push the new text and id back into the picker only when the
                    // callback asks for a refresh.
                    if (refresh){
                        mGLCView.setChangeValues(text,Id);
                    }
                    names = text;
                    ids= Id;
                }
                is_change= false;

            }

        });

        findViewById(R.id.ok).setOnClickListener(this);
        findViewById(R.id.cancel).setOnClickListener(this);

    }


    /**
     * Parameter order is start hour, end hour, start minute, end minute; mGLCView is assigned in
     * onCreate, so this works only once the dialog has been shown.
     */
    public void setTime(int startTime, int endTime,int startminute,int endminute) {
            mStartHour = startTime;
            mEndHour = endTime;
        mStartMinute = startminute;
        mEndMinute = endminute;
            mGLCView.setThirdData(startTime,endTime,startminute,endminute,startTime,startminute);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ok:
                // With no listener, OK does nothing and the dialog stays open.
                if (listener!=null) {
                    progressDialog.show();
                    progressDialog.setCanceledOnTouchOutside(false);
                    // The progress dialog closes itself after 800 ms, which fires the dismiss
                    // listener set below.
                    mHandler.postDelayed(new Runnable() {
                        public void run() {
                            progressDialog.dismiss();
                        }
                    }, 800);

                    progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            if (type != 3 ) {
                                System.out.println("-----------------------is_change"+is_change);
                                if (!is_change) {
                                    System.out.println("-----------------------names"+names);
                                    System.out.println("-----------------------ids"+ids);
                                    if (StringUtil.isNotEmpty(names)) {
                                        listener.setData(names, ids);
                                    }
                                }
                            }else {
                                // Type 3 reads the result straight from the two picker views
                                // rather than from names and ids.
                                listener.setData(mGLCView.getmYearPickerView().getContentByCurrValue(),mGLCView.getmDayPickerView().getContentByCurrValue());
                            }

                            dismiss();
                        }
                    });
                }

                break;

            case R.id.cancel:
                dismiss();
                break;
        }
    }

    public interface ChooseListener {
        void setData(String name, String id);
    }


}
