/*
 * Shows the NFC payment screen and keeps a saved payment-state code in step with what the device
 * can do. onCreate builds a PayStateManager holding codes 16 to 20 and starts it from the code
 * NfcHceHelper saved last time. It then attaches a callback that saves each transition's target
 * code back through NfcHceHelper, and dispatches one transition chosen from HCE support and
 * network availability. A broadcast receiver shows a shared success dialog, and cancelling that
 * dialog dispatches a transition to 16 and closes the screen. The state manager and the dialog are
 * static so that resetPayState can reach them, and only onCreate creates the manager.
 */
package com.chinaums.pppay;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chinaums.pppay.app.ActivityTracker;
import com.chinaums.pppay.b.NfcHceHelper;
import com.chinaums.pppay.d.PayState;
import com.chinaums.pppay.d.PayStateManager;
import com.chinaums.pppay.d.StateListener;
import com.chinaums.pppay.util.Common;
import com.melvodor.client.android.R;

/**
 * 离线/在线支付界面，拉起系统NFC设置.
 */
public class ActivityNFCPay extends BasicActivity implements
		DialogInterface.OnCancelListener, View.OnClickListener {

	/**
	 * This is false only between onResume and the next onPause, onDestroy or dialog cancel, each
	 * of which sets it back to true.
	 */
	public static boolean active = true;// 界面是否处于后台

	/**
	 * 查看/下载种子
	 */
	private TextView downloadSeedButton;
	/**
	 * 返回按钮
	 */
	private ImageView backButton;
	/**
	 * 查看/下载种子提示信息布局
	 */
	private LinearLayout downloadSeedContainer;

	/**
	 * 查看/下载种子提示信息
	 */
	private TextView downloadSeedTips;

	/**
	 * 广播接收器，用来接收NFC状态和支付结果
	 */
	private BroadcastReceiver stateReceiver = null;
	/**
	 * support the NFC
	 */
	private NfcAdapter nfcAdapter;

	/**
	 * 支付结果用来对话框显示.
	 */
	private static Dialog dialog = null;

	/**
	 * 标识支付是否开始..
	 */
	private boolean paying = false;

	/**
	 * 状态管理器.
	 */
	private static PayStateManager stateManager;

	/**
	 * Dispatches a transition from the current state to code 16, so the callback set in onCreate
	 * saves 16. It does nothing until onCreate has created the static manager. The new 16 instance
	 * is not the one added to the manager; only its code travels in the transition.
	 */
	public static void resetPayState() {
		if (stateManager != null) {
			PayState ws = stateManager.getCurrentState();
			PayState es = new PayState(16);
			PayState.StateTransition t = new PayState.StateTransition(ws.getCode(), es.getCode(), null);
			stateManager.stateListener.dispatch(t);
		}
	}

	/**
	 * 支付成功时用于弹出结果对话框的广播Action.
	 */
	public static String hceOnlineDialogAction = "qmfHceCardServiceShowOnlineDialog";

	/**
	 * 终端支付结果代码.
	 */
	private int resultCode = 0;
	/**
	 * Runs when the result dialog is cancelled by the back key or an outside touch. It clears the
	 * static dialog even if dismiss throws, then drops the state to 16 as resetPayState does.
	 * After the success broadcast resultCode is 1, so the activity finishes; with the initial 0 it
	 * stays open. It relies on stateManager, which onCreate has already set.
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		if (ActivityNFCPay.dialog != null && ActivityNFCPay.dialog.isShowing()) {
			try {
				ActivityNFCPay.dialog.dismiss();
			} catch (Exception e) {
				ActivityNFCPay.dialog = null;
			}
		}
		ActivityNFCPay.dialog = null;
		active = true;
		paying = false;
		PayState ws = stateManager.getCurrentState();
		PayState es = new PayState(16);
		PayState.StateTransition t = new PayState.StateTransition(ws.getCode(), es.getCode(), null);
		stateManager.stateListener.dispatch(t);
		
		if(1 == resultCode)
		{
			String errorMessage = getResources().getString(R.string.pos_pay_status_1019);
			ActivityNFCPay.this.finish();
		}else if(2 == resultCode)
		{
			String errorMessage = getResources().getString(R.string.pos_pay_status_0000);
			ActivityNFCPay.this.finish();
		}
		
		
	}

	
	@Override
	public void onClick(View v) {
        if (v == backButton) {
            onBackPressed();
        } else if (v == downloadSeedButton) {
			// Passes the merchant id read in onCreate (an empty string when the launching intent
			// had none), mode 256 and this class's simple name as pageFrom.
			Intent intent = new Intent(ActivityNFCPay.this, IdentityVerifyActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("merchantUserId", merchantUserId);
			intent.putExtra("MODE", 256);
			intent.putExtra("pageFrom", ActivityNFCPay.class.getSimpleName());
			startActivity(intent);
		}
	}

	private String merchantUserId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nfc_pay);

		backButton = (ImageView) findViewById(R.id.iv_back);
		downloadSeedButton = (TextView) findViewById(R.id.tv_download_seed);
		downloadSeedContainer = (LinearLayout) findViewById(R.id.download_seed_container);
		downloadSeedTips = (TextView) findViewById(R.id.tv_tips_download_seed);

		backButton.setOnClickListener(this);
		downloadSeedButton.setOnClickListener(this);

        merchantUserId = getIntent().hasExtra("merchantUserId") ? getIntent().getStringExtra("merchantUserId") : "";
        
		/**
		 * 读取已保存的支付状态并初始化状态管理器.
		 */
		int currentState = NfcHceHelper.getPayState(this
				.getApplicationContext());
		// States must be added to the manager before setInitialState picks one of them.
		stateManager = new PayStateManager();
		PayState emptySeed = new PayState(16);
		PayState sdkInit = new PayState(17);
		PayState offlineMode = new PayState(18);
		PayState onlineWithoutHce = new PayState(19);
		PayState onlineWithHce = new PayState(20);
		stateManager.addState(emptySeed);
		stateManager.addState(sdkInit);
		stateManager.addState(offlineMode);
		stateManager.addState(onlineWithoutHce);
		stateManager.addState(onlineWithHce);
		// Any saved code outside 17 to 20, including one never saved, starts the manager at 16.
		switch (currentState) {
		case 17:
			stateManager.setInitialState(sdkInit);
			break;
		case 18:
			stateManager.setInitialState(offlineMode);
			break;
		case 19:
			stateManager.setInitialState(onlineWithoutHce);
			break;
		case 20:
			stateManager.setInitialState(onlineWithHce);
			break;
		default:
			stateManager.setInitialState(emptySeed);
		}

		/** 配置状态监听器. */
		stateManager.stateListener.setCallback(new StateListener.Callback() {
			@Override
			public final void onStateChanged(Object arg0) {
				// Every branch below saves afterState, so any transition dispatched through this
				// listener stores its target code whatever the source; for example, 18 to 17
				// stores 17.
				PayState.StateTransition st = (PayState.StateTransition) arg0;
				int beforeState = st.fromState;
				int afterState = st.toState;
				if (afterState == 16) {
					/**
					 * 告诉SDK当前系统所处的状态.
					 */
					NfcHceHelper.savePayState(
							ActivityNFCPay.this.getApplicationContext(),
							afterState);
				} else if (beforeState == 18
						&& afterState == 17) {
					/**
					 * 告诉SDK当前系统所处的状态.
					 */
					NfcHceHelper.savePayState(
							ActivityNFCPay.this.getApplicationContext(),
							afterState);
				} else if (beforeState == 17
						&& afterState == 18) {
					/**
					 * 告诉SDK当前系统所处的状态.
					 */
					NfcHceHelper.savePayState(
							ActivityNFCPay.this.getApplicationContext(),
							afterState);
				} else if (beforeState == 20
						&& afterState == 19) {
					/**
					 * 告诉SDK当前系统所处的状态.
					 */
					NfcHceHelper.savePayState(
							ActivityNFCPay.this.getApplicationContext(),
							afterState);
				} else if (beforeState == 19
						&& afterState == 20) {
					/**
					 * 告诉SDK当前系统所处的状态.
					 */
					NfcHceHelper.savePayState(
							ActivityNFCPay.this.getApplicationContext(),
							afterState);
				} else {
					/**
					 * 告诉SDK当前系统所处的状态.
					 */
					NfcHceHelper.savePayState(
							ActivityNFCPay.this.getApplicationContext(),
							afterState);
				}
			}
		});

		/**
		 * 检查当前系统的状态并且执行状态转变
		 */
		PayState beforeState = stateManager.getCurrentState();
		PayState afterState;
		// The target comes from two checks. HCE with network gives 19, HCE without network 20, no
		// HCE with network 17, and no HCE without network 18. Example: a saved 18 on a device
		// without HCE that now has network dispatches 18 to 17, and the callback stores 17.
		if (Common.isSupportHCE(getApplicationContext())) {
			if (Common.isNetworkConnected(getApplicationContext(), false)) {
				// 支持HCE，并且当前有网络
				afterState = new PayState(19);
			} else {
				// 支持HCE，并且当前无网络
				afterState = new PayState(20);
			}
		} else {
			if (Common.isNetworkConnected(getApplicationContext(), false)) {
				// 不支持HCE，并且当前有网络
				afterState = new PayState(17);
			} else {
				// 不支持HCE，并且当前无网络
				afterState = new PayState(18);
			}
		}
		PayState.StateTransition t = new PayState.StateTransition(beforeState.getCode(),
				afterState.getCode(), null);
		// The callback was attached above, before this first dispatch, so the state chosen here
		// can be saved by it.
		stateManager.stateListener.dispatch(t);

		IntentFilter filter = new IntentFilter(NfcAdapter.ACTION_ADAPTER_STATE_CHANGED);
		filter.addAction(hceOnlineDialogAction);
		// The filter accepts the NFC adapter action, but the receiver ignores it. The dialog
		// action sets paying and sets resultCode to 1, so a later cancel finishes the activity. It
		// then shows the success text in the static dialog, creating one only when none is kept
		// from before.
		stateReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getAction().equals(NfcAdapter.ACTION_ADAPTER_STATE_CHANGED)) {
					// NFC开关状态变化时不做处理
				} else if (intent.getAction().equals(hceOnlineDialogAction)) {
					// 显示交易的结果为成功
					paying = true;
					String contentText = "";
					resultCode = 1;
					contentText = getResources().getString(
							R.string.pay_success_dialog_title);
					if (dialog == null) {
						dialog = new Dialog(ActivityNFCPay.this,
								R.style.POSPassportDialog);
						dialog.setContentView(R.layout.dialog_seem_toast);
					}
					// Outside touch and the back key both cancel the dialog, and the cancel goes
					// to onCancel, which resets the state.
					dialog.setCanceledOnTouchOutside(true);
					dialog.setCancelable(true);// true为点击物理返回键时可关闭
					dialog.setOnCancelListener(ActivityNFCPay.this);
					TextView toastInfo = (TextView) dialog
							.findViewById(R.id.toast_dialog_content_textview);
					toastInfo.setText(contentText);
					dialog.show();
				}
			}
		};

		// From API 33 the receiver is registered not exported. The custom dialog action must then
		// come from inside the app; the NFC state action is a system broadcast. Before API 33 the
		// app's own signature permission keeps other apps' broadcasts out.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(stateReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(stateReceiver, filter, getPackageName() + ".permission.NFC_PAY_RESULT", null);
		}

		nfcAdapter = NfcAdapter.getDefaultAdapter(this);
		// The settings prompt appears only when HCE is supported, at least one bound card exists,
		// the device has an NFC adapter and that adapter is switched off.
		if (Common.isSupportHCE(getApplicationContext())
				&& Common.getAllBindCardInfo(this).size() > 0
				&& nfcAdapter != null && (!nfcAdapter.isEnabled()) ) {
			Common.showSingleButtonsDialog(
					this,
					getResources().getString(R.string.offline_nfc_prompt),
					getResources().getString(R.string.open_nfc_prompt),
                    Gravity.CENTER, 0.0F, true,
					new BasicActivity.SingleButtonDialogListener() {

						@Override
						public void onConfirm() {
							Intent intent = new Intent();
							// Settings.ACTION_NFC_SETTINGS exists from API 16, so older systems
							// get the wireless settings screen instead.
							if (Build.VERSION.SDK_INT >= 16) {
								intent.setAction(Settings.ACTION_NFC_SETTINGS);
							} else {
								intent.setAction(Settings.ACTION_WIRELESS_SETTINGS);
							}
                            startActivity(intent);
						}
					});
		}
		ActivityTracker.getInstance().add(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		active = true;
		// This clears the whole tracker, not only this activity's entry. It then dismisses and
		// drops the static dialog so a later instance builds a fresh one, and unregisters the
		// receiver registered in onCreate.
		ActivityTracker.getInstance().clear();
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
		if (stateReceiver != null) {
			unregisterReceiver(stateReceiver);
			stateReceiver = null;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		active = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		active = false;
		// A downloaded seed hides the prompt container. Otherwise the download prompt shows only
		// when unSuportOffline equals "0"; any other case hides both the container and the tips.
		if (NfcHceHelper.isSeedDownloaded(this)) {
			downloadSeedContainer.setVisibility(View.INVISIBLE);
			downloadSeedTips.setText(R.string.tips_nfc_has_downloaded);
		} else if(x != null && x.unSuportOffline != null &&  x.unSuportOffline.equals("0")) {
		    downloadSeedTips.setVisibility(TextView.VISIBLE);
		    downloadSeedTips.setText(R.string.text_nfc_pay_01);
            downloadSeedContainer.setVisibility(View.VISIBLE);
        }else {
			downloadSeedContainer.setVisibility(View.INVISIBLE);
			downloadSeedTips.setVisibility(TextView.INVISIBLE);
		}

	}
}
