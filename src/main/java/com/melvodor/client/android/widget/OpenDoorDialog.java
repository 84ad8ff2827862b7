/*
 * Builds a centred dialog with no title bar, 80% of the screen wide, that marks the saved opening
 * type when it is created. Picking a row stores that type, posts the event and closes the dialog.
 * The close button only dismisses it and leaves the setting as it was.
 */
package com.melvodor.client.android.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.melvodor.client.android.R;
import com.melvodor.client.android.base.App;
import com.melvodor.client.android.entity.EventNotify;
import com.melvodor.client.android.util.LockHelper;

/**
 * Chooses how doors are opened: over Bluetooth (the default) or over the network. The choice is
 * kept under LockHelper.PRE_DOOR_TYPE in the default preferences, and open screens are told by a
 * DoorTypeEvent so their lock helper switches at once.
 */
public class OpenDoorDialog extends Dialog implements View.OnClickListener {

	private Context mContext;
	private ImageView iv_door_ble;
	private ImageView iv_door_wifi;

	public OpenDoorDialog(Context context) {
		super(context);
		this.mContext = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must come before setContentView, because Android refuses window features once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_open_door);
		Window window = getWindow();
		window.setGravity(Gravity.CENTER);
		int width = mContext.getResources().getDisplayMetrics().widthPixels;
		// For example, a screen 1080 pixels wide gives a dialog 864 pixels wide.
		window.setLayout((int) (width * 0.8), WindowManager.LayoutParams.WRAP_CONTENT);
		window.setBackgroundDrawableResource(R.color.transparent);
		iv_door_ble = (ImageView) findViewById(R.id.iv_door_ble);
		iv_door_wifi = (ImageView) findViewById(R.id.iv_door_wifi);
		findViewById(R.id.ll_door_ble).setOnClickListener(this);
		findViewById(R.id.ll_door_wifi).setOnClickListener(this);
		findViewById(R.id.btn_close).setOnClickListener(this);
		SharedPreferences spf = PreferenceManager.getDefaultSharedPreferences(mContext);
		// With nothing saved yet, Bluetooth is shown as chosen.
		showType(spf.getInt(LockHelper.PRE_DOOR_TYPE, LockHelper.OPEN_TYPE_BLE));
	}

	private void showType(int type) {
		// Any value other than the network type marks Bluetooth, and the two marks always take
		// opposite visibilities, so only one is ever shown.
		iv_door_ble.setVisibility(type == LockHelper.OPEN_TYPE_WIFI ? View.INVISIBLE : View.VISIBLE);
		iv_door_wifi.setVisibility(type == LockHelper.OPEN_TYPE_WIFI ? View.VISIBLE : View.INVISIBLE);
	}

	private void saveType(int type) {
		// commit writes at once, so the new type is stored before the event below tells other
		// screens to read it.
		PreferenceManager.getDefaultSharedPreferences(mContext).edit()
				.putInt(LockHelper.PRE_DOOR_TYPE, type).commit();
		showType(type);
		App.EVENTBUS_ACTIVITY.post(new EventNotify.DoorTypeEvent());
		dismiss();
	}

	@Override
	public void onClick(View v) {
		// Clicks from views not listed here fall through and do nothing.
		switch (v.getId()) {
			case R.id.ll_door_ble:
				saveType(LockHelper.OPEN_TYPE_BLE);
				break;
			case R.id.ll_door_wifi:
				saveType(LockHelper.OPEN_TYPE_WIFI);
				break;
			case R.id.btn_close:
				dismiss();
				break;
		}
	}
}
