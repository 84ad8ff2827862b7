/*
 * Finds nearby door locks over Bluetooth LE or Wi-Fi, keeps only those the server lists for this
 * user, and opens the chosen one, falling back from Bluetooth to a server-side Wi-Fi open after a
 * timeout. showLockListDialog starts each session: it loads the permitted device list into
 * cacheList, creates the timeout maps, and kicks off a scan. Bluetooth results come from the bound
 * BleService's key object and Wi-Fi results from wifiReceiver; both go through parseResult, which
 * fills authDeviceList, the list the dialog shows. Every open outcome, from the Bluetooth callback
 * or the HTTP reply, is posted to mHandler as message 1, and mHandler clears the row's progress
 * state. The same helper also turns server auth data into a QR bitmap and schedules its refresh.
 */
package com.melvodor.client.android.util;

import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;

import cn.com.reformer.rfBleService.BleDevContext;
import cn.com.reformer.rfBleService.BleService;
import cn.com.reformer.rfBleService.OnCompletedListener;
import cn.com.reformer.rfBleService.OnPasswordWriteListener;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.melvodor.client.android.R;
import com.melvodor.client.android.base.App;
import com.melvodor.client.android.base.BaseAct;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.ui.main.MainActivity;
import com.melvodor.client.android.ui.user.LoginAct;
import com.melvodor.client.android.widget.ConfirmDialog;
import com.melvodor.client.android.widget.LockListDialog;
import com.melvodor.client.android.widget.SlideUnlockView;
import com.sxd.utils.sharedpfrs.SharedPfrsUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONObject;

public class LockHelper {
    /**
     * Created by the bound BleService in onServiceConnected and null until then; most Bluetooth
     * steps check it and either wait or fall back to Wi-Fi.
     */
    private BleService.RfBleKey rfBleKey;
    private WifiManager mWifiManager;
    private BluetoothAdapter mBluetoothAdapter;

    private boolean isBleSupported;
    /**
     * Passed as the third argument of every rfBleKey.openDoor call.
     */
    private static final String VK = "BLE_DOOR_KEY_PLACEHOLDER";
    private static final String AP_PREFIX = "ESP";
    /**
     * Only Wi-Fi access points whose SSID starts with this prefix count as locks in wifiReceiver.
     */
    private static final String AP_PREFIX2 = "DM";
    /**
     * Milliseconds a Bluetooth open may take before mHandler gives up on it and sends the Wi-Fi
     * open request instead.
     */
    private static final int BLE_OPEN_TIME_OUT = 5000;
    private static final int TIME_OUT_MSG_CODE = 3;
    /**
     * Scratch list of devices found by the latest Bluetooth or Wi-Fi scan; both scan paths clear
     * and refill it, so it holds only one scan's results at a time.
     */
    private List<Lock> scanDeviceList;
    /**
     * Permitted devices that were also found nearby; it is the list shown in lockListDialog, so
     * clearing it empties the dialog rows.
     */
    private List<Lock> authDeviceList;
    private LockListDialog lockListDialog;
    public ConfirmDialog dialog;
    private BaseAct mActivity;
    /**
     * Keyed by upper-case Bluetooth MAC: false while a Bluetooth open is in flight, true once its
     * timeout fired. Created only in showLockListDialog, so that method must run before any unlock
     * or result callback.
     */
    private Map<String, Boolean> timeOutMap;
    /**
     * Maps a Bluetooth MAC to the exact Lock object used as the timeout message's obj, so
     * removeMessages and hasMessages, which match by object identity, find that message again.
     */
    private Map<String, Lock> lockMap;
    /**
     * Preference key read by setOpenDoorType; the value is OPEN_TYPE_WIFI or OPEN_TYPE_BLE.
     */
    public static  final  String PRE_DOOR_TYPE="open_door_type";
    public static final int OPEN_TYPE_WIFI = 1;
    public static final int OPEN_TYPE_BLE = 2;


    /**
     * Runs every state change on the looper of the thread that built the helper. what 1 carries an
     * open result, 3 the Bluetooth timeout, 4 a delayed rescan, and 100 the QR expiry.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    String ble_mac = String.valueOf(msg.obj);
                    Lock msgLock = lockMap.get(ble_mac);
                    // Result codes below 10 come from Bluetooth. Once the timeout has fired and
                    // Wi-Fi took over, a late Bluetooth result is dropped so it cannot toast or
                    // report a second time.
                    if (msg.arg1 < 10 && Boolean.TRUE.equals(timeOutMap.get(ble_mac))) {
                        LogUtil.w("LockHelper", "蓝牙开门超时");
                        break;
                    }
                    // Bluetooth success: report the open to the server and cancel the pending
                    // Wi-Fi fallback for this lock.
                    if (msg.arg1 == 0) {
                        ToastUtil.show(mActivity, R.string.makerstar_main_open_door_success);
                        uploadBleUnlock(ble_mac);
                        if (lockListDialog != null)
                            lockListDialog.dismiss();
                        LogUtil.i("LockHelper", "ble开门成功");
                        mActivity.statistics("13", "");
                        //抽签
                        mActivity.getIsOpenRaffle();
                        //移除超时消息
                        mHandler.removeMessages(TIME_OUT_MSG_CODE, msgLock);
                    } else if (1 == msg.arg1) {
                        // If the timeout message is still queued, the failure is only logged and
                        // the row stays in its opening state. The queued timeout then runs the
                        // Wi-Fi fallback; no error toast appears yet.
                        if (mHandler.hasMessages(TIME_OUT_MSG_CODE, msgLock)) {
                            LockHelper.saveFailLog(mActivity, "", ble_mac, "2", msg.arg1 + "", "开门密码错误", "");
                            break;
                        }
                        ToastUtil.show(mActivity, R.string.makerstar_main_open_door_pass_error);
                    } else if (2 == msg.arg1) {
                        if (mHandler.hasMessages(TIME_OUT_MSG_CODE, msgLock)) {
                            LockHelper.saveFailLog(mActivity, "", ble_mac, "2", msg.arg1 + "", "蓝牙异常断开", "");
                            break;
                        }
                        ToastUtil.show(mActivity, R.string.makerstar_main_open_door_ble_break);
                    } else if (3 == msg.arg1) {
                        if (mHandler.hasMessages(TIME_OUT_MSG_CODE, msgLock)) {
                            LockHelper.saveFailLog(mActivity, "", ble_mac, "2", msg.arg1 + "", "开门超时", "");
                            break;
                        }
                        ToastUtil.show(mActivity, R.string.makerstar_main_open_door_timeout);
                    } else if (10 == msg.arg1) {
                        ToastUtil.show(mActivity, R.string.makerstar_main_open_door_success);
                        if (lockListDialog != null)
                            lockListDialog.dismiss();
                        mActivity.statistics("13", "");
                        //抽签
                        mActivity.getIsOpenRaffle();
                        LogUtil.i("LockHelper", "wifi开门成功");
                    }
                    // Clears the spinner on every listed row with this MAC, so the slider can be
                    // used again.
                    for (Lock l : authDeviceList) {
                        if (TextUtils.equals(ble_mac, l.ble_mac)) {
                            l.opening = false;
                        }
                    }
                    lockListDialog.notifyDataSetChanged();
                    break;
                case 2:
                    if (msg.arg1 == 0) {
                    } else if (1 == msg.arg1) {
                    }
                    break;
                // The Bluetooth attempt for this lock got no success within BLE_OPEN_TIME_OUT.
                // Send the Wi-Fi open and mark the MAC as timed out, so later Bluetooth callbacks
                // are ignored.
                case TIME_OUT_MSG_CODE:
                    Lock lock = (Lock) msg.obj;
                    openDoorByWifi(lock);
                    timeOutMap.put(lock.ble_mac, true);
                    break;
                case 4:
                    reScan();
                    break;

                // The QR code's validity ran out: rebuild it from the copy parseData saved.
                // fillData schedules the next expiry again.
                case 100:
                    LogUtil.e("LockHelper","data========");
                    String strData = SharedPfrsUtil.getString(mActivity,"door_data","door_kay");
                    if (StringUtil.isNotEmpty(strData)){
                        JSONObject result = JSONUtil.toJsonObject(strData);
                        fillData(result);
                    }

                    break;
                default:
                    break;
            }

        }
    };

    /**
     * Bound by setOpenDoorType, reScan and openDoor. On connect it fetches the key object and
     * wires both library callbacks into mHandler.
     */
    public final ServiceConnection mServiceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder rawBinder) {

            mService = ((BleService.LocalBinder) rawBinder).getService();
            rfBleKey = mService.getRfBleKey();
            LogUtil.e("LockHelper", "mService.getRfBleKey() success");
            rfBleKey.init(null);
            rfBleKey.setOnCompletedListener(new OnCompletedListener() {
                @Override
                public void OnCompleted(byte[] bytClient, int iRet) {
                    // The callback gives the lock's MAC as raw bytes. It is turned into the same
                    // upper-case hex form used as timeOutMap keys, so the timeout lookup matches.
                    String formatMacString = formatByteToMac(bytClient);
                    if (!StringUtil.isEmpty(formatMacString)) {
                        String mac = formatMacString.toUpperCase();
                        LogUtil.i("LockHelper", "开门结果回调：" + mac);
                        Boolean timeOutFlag = timeOutMap.get(mac);
                        //回调超时
                        if (timeOutFlag != null && timeOutFlag) {
                            LogUtil.w("LockHelper", "蓝牙开门超时");
                        } else {
                            Message msg = mHandler.obtainMessage(1);
                            msg.arg1 = iRet;
                            msg.obj = mac;
                            msg.sendToTarget();
                        }
                    }
                }
            });
            // Password-write results are posted as message 2, which the handler accepts without
            // any action.
            rfBleKey.setOnPasswordWriteListener(new OnPasswordWriteListener() {
                @Override
                public void OnPasswordWrite(byte[] bytClient, int iRet) {
                    Message msg = mHandler.obtainMessage(2);
                    msg.arg1 = iRet;
                    msg.sendToTarget();
                }
            });
        }

        public void onServiceDisconnected(ComponentName classname) {
            mService = null;
            LogUtil.i("LockHelper", "onServiceDisconnected");
        }
    };
    private BleService mService;

    /**
     * Must be paired with onDestroy, which unregisters the Wi-Fi receiver registered here and
     * unbinds the service.
     */
    public LockHelper(BaseAct activity) {
        mActivity = activity;
        dialog = new ConfirmDialog(mActivity, null);
        isBleSupported = activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
        scanDeviceList = new ArrayList<Lock>();
        authDeviceList = new ArrayList<Lock>();
        cacheList = new ArrayList<Lock>();
        mWifiManager = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        activity.registerReceiver(wifiReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        // The dialog shares authDeviceList by reference, so changes made here appear after
        // notifyDataSetChanged.
        lockListDialog = new LockListDialog(mActivity, authDeviceList, new PrepareUnlockListener() {
            @Override
            public void unlock(Lock lock) {

                // Tries Bluetooth only when the phone supports BLE, the service has delivered the
                // key, and the adapter is on. Any other case, or a non-zero return from openDoor,
                // goes straight to the Wi-Fi request.
                if (isBleSupported && rfBleKey!=null){
                    if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
                        if (rfBleKey.openDoor(stringToBytes(lock.ble_mac), 5, VK) == 0) {
                            LogUtil.i("LockHelper", "执行蓝牙开门");
                            // Arms the fallback: unless a success removes this message within 5000
                            // ms, message 3 opens the door over Wi-Fi.
                            Message msg = mHandler.obtainMessage(TIME_OUT_MSG_CODE);
                            msg.obj = lock;
                            mHandler.sendMessageDelayed(msg, BLE_OPEN_TIME_OUT);
                            timeOutMap.put(lock.ble_mac, false);
                            lockMap.put(lock.ble_mac, lock);
                        } else {
                            //蓝牙执行异常，直接wifi开门
                            openDoorByWifi(lock);
                        }

                    } else {
                        openDoorByWifi(lock);
                    }
                }else {
                    openDoorByWifi(lock);
                }
            }

            @Override
            public void retry() {
                // Retry restarts the dialog's scan view and, 1500 ms later, runs reScan through
                // message 4.
                lockListDialog.scanDevice();
                Message msg = mHandler.obtainMessage(4);
                mHandler.sendMessageDelayed(msg, 1500);
            }
        });
    }

    /**
     * Reads the saved door type, defaulting to Bluetooth. Wi-Fi unbinds the service and resets
     * Bluetooth. Bluetooth rebinds, unbinding first only when the host is MainActivity.
     */
    public void setOpenDoorType(){
        SharedPreferences spf = PreferenceManager.getDefaultSharedPreferences(mActivity);
       int type = spf.getInt(PRE_DOOR_TYPE,OPEN_TYPE_BLE);
        LogUtil.w("LockHelper","open door type changed:"+type);
        //如果是关闭
        if (type == OPEN_TYPE_WIFI){
            if (isMyServiceRunning(BleService.class)){
                mActivity.unbindService(mServiceConnection);
            }
            //关闭蓝牙
            if (rfBleKey != null) {
                rfBleKey.resetBluetoothState();
            }
        }else {
            if (isMyServiceRunning(BleService.class)) {
                if (mActivity instanceof MainActivity)
                    mActivity.unbindService(mServiceConnection);
            }
            Intent bindIntent = new Intent(mActivity.getApplicationContext(), BleService.class);
            mActivity.bindService(bindIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Three paths. BLE on: bind and read discovered devices. BLE supported but off: ask the user
     * whether to turn it on. No BLE: shut down Bluetooth use and scan Wi-Fi instead.
     */
    public void reScan() {
        if (isBleSupported) {
            if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
                lockListDialog.scanDevice();
                Intent bindIntent = new Intent(mActivity.getApplicationContext(), BleService.class);
                mActivity.bindService(bindIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
                authDeviceList.clear();
                // The key appears only after the service connects, so the code waits 3 seconds off
                // the main thread, then reads devices on the UI thread. If the key is still null
                // then, getBLEDeviceList just logs and returns.
                if (rfBleKey == null) {
                    new Thread() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(3000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    getBLEDeviceList();
                                }
                            });
                        }
                    }.start();
                } else {
                    //获取附近蓝牙设备
                    getBLEDeviceList();
                }
            } else {
                ConfirmDialog dialog = new ConfirmDialog(mActivity, new ConfirmDialog.OnConfirmEvent() {
                    @Override
                    public void onConfirm() {
                        lockListDialog.notifyDataSetChanged();
                        lockListDialog.scanDevice();
                        Intent bindIntent = new Intent(mActivity.getApplicationContext(), BleService.class);
                        mActivity.bindService(bindIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
                        // Restarts the adapter: enable is called only if disable() returned true,
                        // meaning the shutdown request was accepted.
                        if (mBluetoothAdapter.disable()) {
                            mBluetoothAdapter.enable();
                        }
                        authDeviceList.clear();
                        if (rfBleKey == null) {
                            new Thread() {
                                @Override
                                public void run() {
                                    try {
                                        Thread.sleep(3000);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    mActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            getBLEDeviceList();
                                        }
                                    });
                                }
                            }.start();
                        } else {
                            //获取附近蓝牙设备
                            getBLEDeviceList();
                        }

                    }

                    @Override
                    public void onCancel() {
                        if (rfBleKey != null) {
                            rfBleKey.resetBluetoothState();
                        }
                        if (isMyServiceRunning(BleService.class)) {
                            if (mActivity instanceof MainActivity)
                                mActivity.unbindService(mServiceConnection);
                        }
                        if (mBluetoothAdapter.isEnabled()) {
                            mBluetoothAdapter.disable();
                        }
                        lockListDialog.notifyDataSetChanged();
                        lockListDialog.scanDevice();
                        if (mWifiManager != null && mWifiManager.isWifiEnabled()) {
                            mWifiManager.startScan();
                        } else {
                            ToastUtil.show(mActivity, "请打开wifi或蓝牙开门");
                            lockListDialog.noDeviceFound();
                        }

                    }
                });
                dialog.show();
                dialog.setContentText(mActivity.getResources().getString(R.string.makerstar_main_open_door_ble_open));

            }
        } else {

            if (rfBleKey != null) {
                rfBleKey.resetBluetoothState();
            }
            if (isMyServiceRunning(BleService.class)) {
                if (mActivity instanceof MainActivity)
                    mActivity.unbindService(mServiceConnection);
            }
            if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
                mBluetoothAdapter.disable();
            }
            lockListDialog.scanDevice();
            if (mWifiManager != null && mWifiManager.isWifiEnabled()) {
                mWifiManager.startScan();
            } else {
                lockListDialog.noDeviceFound();
            }
        }

    }

    public interface PrepareUnlockListener {
        void unlock(Lock lock);

        void retry();
    }

    /**
     * A non-empty list passed in is copied into cacheList. Otherwise getAllDevice fills it
     * asynchronously, so a scan finishing before that reply matches nothing.
     */
    public void showLockListDialog(List<Lock> cacheList) {

        if(cacheList != null && !cacheList.isEmpty()) {
            this.cacheList.clear();
            this.cacheList.addAll(cacheList);
        }else {
            getAllDevice();
        }
        if (timeOutMap == null) {
            timeOutMap = Collections.synchronizedMap(new HashMap<String, Boolean>());
        }
        if (lockMap == null) {
            lockMap = new HashMap<>();
        } else {
            lockMap.clear();
        }
        // Drops every queued message, including timeouts and QR refreshes left from an earlier
        // session, before new ones are scheduled.
        mHandler.removeCallbacksAndMessages(null);

        lockListDialog.show();
        lockListDialog.scanDevice();
        // Shows the last saved QR data at once, then parseData fetches fresh data and replaces it.
        String strData = SharedPfrsUtil.getString(mActivity,"door_data","door_kay");
        if (StringUtil.isNotEmpty(strData)){
            JSONObject result = JSONUtil.toJsonObject(strData);
            fillData(result);
        }
        requestData();
        parseData();
        openDoor();
    }

    /**
     * Same branches as reScan, except that with Bluetooth off it goes straight to Wi-Fi without
     * asking the user.
     */
    private void openDoor(){
        if (isBleSupported) {
            if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
                lockListDialog.notifyDataSetChanged();
                lockListDialog.scanDevice();
                Intent bindIntent = new Intent(mActivity.getApplicationContext(), BleService.class);
                mActivity.bindService(bindIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
                authDeviceList.clear();
                if (rfBleKey == null) {
                    new Thread() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(3000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    getBLEDeviceList();
                                }
                            });
                        }
                    }.start();
                } else {
                    //获取附近蓝牙设备
                    getBLEDeviceList();
                }
            } else {
                if (rfBleKey != null) {
                    rfBleKey.resetBluetoothState();
                }
                if (isMyServiceRunning(BleService.class)) {
                    if (mActivity instanceof MainActivity)
                        mActivity.unbindService(mServiceConnection);
                }
                if (mBluetoothAdapter.isEnabled()) {
                    mBluetoothAdapter.disable();
                }
                lockListDialog.notifyDataSetChanged();
                lockListDialog.scanDevice();
                if (mWifiManager != null && mWifiManager.isWifiEnabled()) {
                    mWifiManager.startScan();
                } else {
                    ToastUtil.show(mActivity, "请打开wifi或蓝牙开门");
                    lockListDialog.noDeviceFound();
                }

            }
        } else {
            if (mWifiManager != null && mWifiManager.isWifiEnabled()) {
                lockListDialog.notifyDataSetChanged();
                lockListDialog.scanDevice();
                mWifiManager.startScan();
            } else {
                ToastUtil.show(mActivity, R.string.makerstar_main_open_door_wifi_open);
                lockListDialog.noDeviceFound();
            }
        }
    }

    /**
     * Sends both MACs of every scanned device to the server and keeps only the returned entries
     * whose openTag is "1".
     */
    private void getAuthDoorList() {
        HashMap<String, Object> params = new HashMap<>();
        JSONArray deviceList = new JSONArray();
        for (int i = 0; i < scanDeviceList.size(); i++) {
            Lock lock = scanDeviceList.get(i);
            JSONObject device = new JSONObject();
            JSONUtil.putJsonObject(device, "deviceBlueMac", lock.ble_mac);
            JSONUtil.putJsonObject(device, "deviceWifiMac", lock.wifi_mac);
            JSONUtil.putJsonObject(deviceList, i, device);
        }
        params.put("deviceList", deviceList);
        AjaxParams httpParams = new AjaxParams();
        httpParams.put("params", RequestParamsUtil.getHttpParamsV2(params));
        new CommonHttp(mActivity, new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onBusinessSuccess(JSONObject result, Bundle bundle) {
                Type type = new TypeToken<List<Lock>>() {
                }.getType();
                List<Lock> list = new Gson().fromJson(result.optString("data"), type);
                if (list != null && !list.isEmpty()) {
                    authDeviceList.clear();
                    for (Lock lock : list) {
                        if (TextUtils.equals(lock.openTag,"1")) {
                            authDeviceList.add(lock);
                        }
                    }
                    if (authDeviceList.isEmpty()) {
                        lockListDialog.noDeviceFound();
                    } else {
                        lockListDialog.hasDeviceFound();
                        lockListDialog.notifyDataSetChanged();
                    }
                } else {

                    lockListDialog.noDeviceFound();

                }
            }

            @Override
            public void onBusinessFail(JSONObject result, Bundle bundle) {
                super.onBusinessFail(result, bundle);
                lockListDialog.noDeviceFound();
            }

            @Override
            public void onConnectError(Bundle b) {
                super.onConnectError(b);
                lockListDialog.noDeviceFound();
            }
        })
                .configMethod(CommonHttp.Method.POST)
                .showToast(false)
                .configTimeout(10000)
                .showDialog(false)
                .sendRequest(Constant.DOOR_AUTH_LIST, httpParams);
    }

    /**
     * Frees the Bluetooth key while paused; onResume initialises it again.
     */
    public void onPause() {
        if (dialog != null) {
            dialog.dismiss();
        }
        if (rfBleKey != null) {
            rfBleKey.free();
        }
    }

    public void onResume() {
        if (rfBleKey != null) {
            rfBleKey.init(null);
        }
    }

    public void onDestroy() {
        if (dialog != null) {
            dialog.dismiss();
        }
        if (rfBleKey != null) {
            rfBleKey.resetBluetoothState();
        }
        mHandler.removeCallbacksAndMessages(null);
        // unbindService throws IllegalArgumentException when this connection is not bound, even if
        // some BleService is running, so that exception is caught.
        if (isMyServiceRunning(BleService.class)) {
            LogUtil.i("LockHelper", "unbindService");
            try {
                mActivity.unbindService(mServiceConnection);
            } catch (IllegalArgumentException e) {
                LogUtil.w("LockHelper", "service not bound by this helper");
            }
        }
        mActivity.unregisterReceiver(wifiReceiver);
    }

    /**
     * Turns each discovered BLE device into a Lock whose name is its upper-case MAC, then matches
     * the list against the permitted devices with type "1".
     */
    private void getBLEDeviceList() {
        if (rfBleKey == null) {
            LogUtil.w("LockHelper", "rfBleKey is null");
            return;
        }
        ArrayList<BleDevContext> lst = rfBleKey.getDiscoveredDevices();
        scanDeviceList.clear();
        for (BleDevContext dev : lst) {
            StringBuffer sbFrom = new StringBuffer();
            String formatMac = formatByteToMac(dev.mac);
            sbFrom.append(formatMac);
            Lock lock = new Lock();
            lock.ble_mac = sbFrom.toString().toUpperCase();
            lock.name = lock.ble_mac;
            scanDeviceList.add(lock);
        }
        LogUtil.i("LockHelper", "蓝牙设备扫描结束");
        getCanOpenDoorList(scanDeviceList, "1");

    }

    private List<Lock> cacheList;

    /**
     * With no permitted devices cached yet, it does nothing and the dialog stays in its current
     * state.
     */
    private void getCanOpenDoorList(List<Lock> list, String type) {
        if (cacheList != null && !cacheList.isEmpty()) {
            parseResult(list, cacheList, type);
        }
    }

    /**
     * 获取有权限的蓝牙设备
     */
    private void parseResult(List<Lock> scanList, List<Lock> authList, String type) {
        // type "1" matches by Bluetooth MAC. type "2" matches by Wi-Fi MAC normalised with
        // getWifiMac, for example "aa:bb:cc:dd:ee:ff" becomes "AABBCCDDEEFF". A permitted entry is
        // added once for each scanned entry it matches.
        authDeviceList.clear();
        if (scanList != null && !scanList.isEmpty()) {
            for (int i = 0; i < authList.size(); i++) {
                for (int j = 0; j < scanList.size(); j++) {
                    if (TextUtils.equals(type, "1")) {
                        if (TextUtils.equals(authList.get(i).ble_mac, scanList.get(j).ble_mac)) {
                            authDeviceList.add(authList.get(i));
                        }
                    } else if (TextUtils.equals(type, "2")) {
                        if (TextUtils.equals(getWifiMac(authList.get(i).wifi_mac), getWifiMac(scanList.get(j).wifi_mac))) {
                            authDeviceList.add(authList.get(i));
                        }
                    }
                }
            }
            //没有可用设备
            if (authDeviceList.isEmpty()) {
                // If Bluetooth finds nothing, a Wi-Fi scan is tried next; its results come back
                // through wifiReceiver as type "2". A type "2" miss ends with noDeviceFound.
                if (TextUtils.equals(type, "1")) {
                    if (mWifiManager != null && mWifiManager.isWifiEnabled()) {
                        mWifiManager.startScan();
                    } else {
                        lockListDialog.noDeviceFound();
                    }
                } else {
                    lockListDialog.noDeviceFound();

                }
            } else {
                lockListDialog.hasDeviceFound();
                lockListDialog.notifyDataSetChanged();
            }

        } else {
            if (TextUtils.equals(type, "1")) {
                if (mWifiManager != null && mWifiManager.isWifiEnabled()) {
                    mWifiManager.startScan();
                } else {
                    lockListDialog.noDeviceFound();
                }
            } else {
                lockListDialog.noDeviceFound();
            }
        }
    }


    /**
     * Asks the server to open the lock by its deviceRealWifiMac. Every reply path posts message 1
     * keyed by ble_mac: arg1 10 when data.result is 0, and 11 in all other cases.
     */
    private void openDoorByWifi(final Lock lock) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("deviceWifiMac", lock.deviceRealWifiMac);
        AjaxParams httpParams = new AjaxParams();
        httpParams.put("params", RequestParamsUtil.getHttpParamsV2(params));
        new CommonHttp(mActivity, new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onBusinessSuccess(JSONObject result, Bundle bundle) {
                mActivity.showDialog(result);
                JSONObject jo = result.optJSONObject("data");
                Message msg = mHandler.obtainMessage(1);
                msg.arg1 = 11;
                if (jo != null) {
                    int res = jo.optInt("result");
                    if (res == 0) {
                        msg.arg1 = 10;
                    } else {
                        saveFailLog(mActivity, "", lock.ble_mac, "3", msg.arg1 + "", "WIFI开门失败", "");
                    }
                } else {
                    saveFailLog(mActivity, "", lock.ble_mac, "3", msg.arg1 + "", "WIFI开门失败", "");
                }
                msg.obj = lock.ble_mac;
                msg.sendToTarget();
            }

            @Override
            public void onBusinessFail(JSONObject result, Bundle bundle) {
                super.onBusinessFail(result, bundle);
                saveFailLog(mActivity, lock.ble_mac, "", "3", result.optString("errorCode"), result.optString("errorMsg"), "");
                Message msg = mHandler.obtainMessage(1);
                msg.arg1 = 11;
                msg.obj = lock.ble_mac;
                msg.sendToTarget();
            }

            @Override
            public void onConnectError(Bundle b) {
                super.onConnectError(b);
                saveFailLog(mActivity, lock.ble_mac, "", "3", "11", "连接失败", "");
                Message msg = mHandler.obtainMessage(1);
                msg.arg1 = 11;
                msg.obj = lock.ble_mac;
                msg.sendToTarget();
            }
        })
                .configMethod(CommonHttp.Method.POST)
                .showToast(false)
                .configTimeout(20000)
                .showDialog(false)
                .sendRequest(Constant.WIFI_OPEN_DOOR, httpParams);
    }

    /**
     * 蓝牙开门成功后发送记录
     */
    private void uploadBleUnlock(final String ble_mac) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("deviceBlueMac", ble_mac);
        AjaxParams httpParams = new AjaxParams();
        httpParams.put("params", RequestParamsUtil.getHttpParamsV2(params));
        new CommonHttp(mActivity, new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onBusinessSuccess(JSONObject result, Bundle bundle) {
                mActivity.showDialog(result);
            }

        })
                .configMethod(CommonHttp.Method.POST)
                .showDialog(false)
                .showToast(false)
                .sendRequest(Constant.UPLOAD_BLE_UNLOCK, httpParams);
    }

    /**
     * Joins each byte as two lower-case hex digits with no separators, for example {0x0A,
     * (byte)0xF3} gives "0af3". Returns null for null or empty input.
     */
    private String formatByteToMac(byte[] data) {
        String sbFrom = null;
        if (data != null && data.length > 0) {
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < data.length; i++) {
                sb.append(bytePadLeft(Integer.toHexString(data[i]), 2));
            }
            sbFrom = sb.toString();
        }
        return sbFrom;
    }

    /**
     * Integer.toHexString sign-extends negative bytes, for example (byte)0xA1 gives "ffffffa1", so
     * only the last two characters are kept. Short values are left-padded with zeros, for example
     * "5" with len 2 becomes "05".
     */
    private static String bytePadLeft(String str, int len) {
        if (str.length() > 2)
            str = str.substring(str.length() - 2);
        int lenstr = str.length();
        String tmp = "0000000000000000";
        if (len > lenstr && len <= 16 && len >= 0) {
            return tmp.substring(0, len - lenstr) + str;
        }
        return str;
    }

    /**
     * Only an 18-character string is converted, into 9 bytes; any other length returns null. Pairs
     * above 127 are shifted into the signed byte range, for example "A1" is 161, and 161 - 255 - 1
     * = -95.
     */
    private static byte[] stringToBytes(String outStr) {
        if (outStr.length() != 18) {
            return null;
        }
        int size = outStr.length() / 2;
        byte[] bytes = new byte[size];
        for (int i = 0; i < size; i++) {
            String subStr = outStr.substring(i * 2, i * 2 + 2);
            int subInt = Integer.valueOf(subStr, 16);
            if (subInt > 127) {
                bytes[i] = (byte) (subInt - 0xFF - 1);
            } else {
                bytes[i] = Byte.valueOf(subStr, 16);
            }
        }

        return bytes;
    }

    //判断服务是否运行
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        // Looks for a running service whose class name equals BleService's, without checking
        // whether this helper is the one bound to it.
        ActivityManager manager = (ActivityManager) mActivity.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Handles Wi-Fi scan results that reScan, openDoor or parseResult asked for. Only SSIDs with
     * AP_PREFIX2 become Locks, with the BSSID stored as wifi_mac.
     */
    private BroadcastReceiver wifiReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(action)) {
                scanDeviceList.clear();
                List<ScanResult> scanResultList = mWifiManager.getScanResults();

                if (scanResultList != null && !scanResultList.isEmpty()) {
                    for (ScanResult sr : scanResultList) {
                        if (sr.SSID != null) {
                            if (sr.SSID.startsWith(AP_PREFIX2)) {
                                Lock lock = new Lock();
                                lock.name = sr.SSID;
                                lock.wifi_mac = sr.BSSID;
                                scanDeviceList.add(lock);
                            }
                        }
                    }
                    LogUtil.i("LockHelper", "wifi热点扫描结束");
                    // Matching runs only while the dialog is showing, so a scan finishing after it
                    // closes changes nothing. An empty result list is ignored completely.
                    if (lockListDialog != null && lockListDialog.isShowing()) {
                        getCanOpenDoorList(scanDeviceList, "2");
                    } else {
                        LogUtil.w("LockHelper", "lock list dialog is not show");
                    }
                }
            }
        }
    };

    /**
     * Same 3-second wait and UI-thread device read as the inline threads in reScan and openDoor.
     */
    private Thread bleDeviceThread = new Thread(new Runnable() {
        @Override
        public void run() {
            try {
                bleDeviceThread.sleep(3000);
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getBLEDeviceList();
                    }
                });
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        }
    });

    /**
     * Posts a failed-open report with device and app details. Callers pass open_type "2" for
     * Bluetooth failures and "3" for Wi-Fi failures.
     */
    public static void saveFailLog(Context activity, String open_mac, String blue_mac, String open_type, String code, String message, String device_id) {
        AjaxParams params = new AjaxParams();
        Map<String, String> map = new HashMap<>();
        map.put("open_mac", open_mac);
        map.put("blue_mac", blue_mac);
        map.put("open_type", open_type);
        map.put("code", code);
        map.put("message", message);
        map.put("device_id", device_id);
        map.put("os_version", Build.VERSION.RELEASE);
        map.put("os_model", Build.MODEL);
        map.put("os_brand", Build.BRAND);
        map.put("app_version", AppUtil.getVersionName(activity));
        params.put("params", RequestParamsUtil.getHttpParams(map));
        new CommonHttp(activity, new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onBusinessSuccess(JSONObject result, Bundle bundle) {
            }
        })
                .configMethod(CommonHttp.Method.POST)
                .showDialog(false)
                .showToast(false)
                .sendRequest(Constant.SAVE_FAIL_LOG, params);
    }

    /**
     * Removes colons and upper-cases, so scanned BSSIDs and server MACs compare equal. A null or
     * empty value is returned as it is.
     */
    public String getWifiMac(String wifi_mac) {
        if (StringUtil.isNotEmpty(wifi_mac))
            return wifi_mac.replace(":", "").toUpperCase();
        else
            return wifi_mac;
    }

    /**
     * Each row's SlideUnlockView carries its Lock as the view tag, which onUnlock reads back to
     * know which lock was slid.
     */
    public static class LockAdapter extends CommonAdapter<Lock> implements SlideUnlockView.OnUnlockListener {
        private PrepareUnlockListener mListener;
        private Context mContext;

        public LockAdapter(Context context, int layoutId, List<Lock> datas, PrepareUnlockListener listener) {
            super(context, layoutId, datas);
            mContext = context;
            mListener = listener;
        }

        @Override
        public void convert(ViewHolder holder, Lock t) {
            SlideUnlockView suv_lock_item = holder.getView(R.id.suv_lock_item);
            suv_lock_item.setLabelText(t.name);
            suv_lock_item.setTag(t);
            suv_lock_item.setOnUnlockListener(this);
            final ProgressBar pb_lock_opening = holder.getView(R.id.pb_lock_opening);
            // While a lock is opening only the spinner changes; the slider is reset and its
            // enabled state updated only once the open finishes.
            if (t.opening) {
                pb_lock_opening.setVisibility(View.VISIBLE);
            } else {
                pb_lock_opening.setVisibility(View.GONE);
                suv_lock_item.reset();
                //设置是否可以操作
                if (TextUtils.equals(t.isPermissions, "1")) {//无权限
                    suv_lock_item.setEnable(mContext, true);
                } else if (TextUtils.equals(t.isPermissions, "0")) {
                    suv_lock_item.setEnable(mContext, false);
                }
            }
        }


        @Override
        public void onUnlock(View view) {
            if (mListener != null) {
                // The unlock request starts before the row is marked opening. mHandler clears the
                // flag again when the result arrives.
                Lock lock = (Lock) view.getTag();
                mListener.unlock(lock);
                lock.opening = true;
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Gson fills ble_mac and wifi_mac from deviceBlueMac and deviceWifiMac, and the other fields
     * by their own names. opening is UI state only and never comes from the server.
     */
    public static class Lock {
        @SerializedName("deviceBlueMac")
        public String ble_mac;
        @SerializedName("deviceWifiMac")
        public String wifi_mac;
        public String openTag;
        public String name;
        public boolean opening;
        public String deviceRealWifiMac;
        public String isPermissions;//是否有权限 "0"-有权限，"1"-无权限
    }

    /**
     * Fetches the QR auth data, saves the whole reply where message 100 and showLockListDialog
     * read it back, then renders it.
     */
    void parseData(){
        AjaxParams params = new AjaxParams();
        params.put("params", RequestParamsUtil.getHttpParams(new HashMap()));
        new CommonHttp(mActivity,new CommonHttp.HttpResultHandlerImpl(){
            @Override
            public void onBusinessSuccess(JSONObject result, Bundle bundle) {
                //保存本地
                SharedPfrsUtil.applyValue(mActivity,"door_data","door_kay",result.toString());
                fillData(result);
            }

        }).configMethod(CommonHttp.Method.POST)
                .showToast(false)
                .showDialog(false)
                .sendRequest(Constant.GET_QR_AUTH_DATA,params);
    }

    /**
     * A non-empty auth_flag other than "1" clears the QR image and skips the expiry timer. A
     * missing data object makes the dialog call control() instead.
     */
    void fillData(JSONObject result){
        JSONObject data = result.optJSONObject("data");
        if (data!=null){
            String auth_data = data.optString("auth_data");
            String qr_valid_min = data.optString("qr_valid_min");
            String auth_flag = data.optString("auth_flag");
            String cut_off_time = data.optString("cut_off_time");
            String keys = data.optString("keys");
            String prefix = data.optString("prefix");
            Bitmap bitmap = null;

            if (StringUtil.isNotEmpty(auth_flag)&&!TextUtils.equals(auth_flag,"1")){
                if (lockListDialog!=null){
                    lockListDialog.setBitmap(null,cut_off_time,auth_flag);
                }
                return;
            }

            //二维码有效期到后重新生成
            if (StringUtil.isNotEmpty(qr_valid_min)){
                // Minutes to milliseconds, for example "5" gives 5*1000*60 = 300000 ms before
                // message 100 rebuilds the code. A non-numeric value makes Integer.valueOf throw.
                int time = Integer.valueOf(qr_valid_min);
                mHandler.sendEmptyMessageDelayed(100,time*1000*60);
            }

            String url = QrUtil.createQr(prefix,keys,cut_off_time,auth_flag,qr_valid_min,auth_data);
            // The QR code is square, 70% of the stored screen width, for example 1080 gives 756
            // pixels.
            int size = (int) (App.getInstance().appData.getWidth() * 0.7);
            bitmap = QRCodeEncoder.encodeAsBitmap(url,size, size);

            if (lockListDialog!=null)
                lockListDialog.setBitmap(bitmap,cut_off_time,auth_flag);

        }else {
            if (lockListDialog!=null){
                lockListDialog.control();
            }
        }
    }

    /**
     * Passes a successful reply to the dialog's own parseData. Failures get only the base
     * handler's default behaviour.
     */
    void requestData(){
        AjaxParams params = new AjaxParams();
        params.put("params",RequestParamsUtil.getHttpParams(new HashMap()));
        new CommonHttp(mActivity,new CommonHttp.HttpResultHandlerImpl(){
            @Override
            public void onBusinessSuccess(JSONObject result, Bundle bundle) {
                if (lockListDialog!=null){
                    lockListDialog.parseData(result);
                }
            }

            @Override
            public void onConnectError(Bundle b) {
                super.onConnectError(b);
                if (lockListDialog!=null){
                }
            }

            @Override
            public void onBusinessFail(JSONObject result, Bundle bundle) {
                super.onBusinessFail(result, bundle);
                if (lockListDialog!=null){
                }
            }
        }).configMethod(CommonHttp.Method.POST)
                .showToast(false)
                .showDialog(false)
                .sendRequest(Constant.DAILY_QUOTES,params);
    }

    /**
     * 获取所有设备
     */
    private void getAllDevice() {
        AjaxParams params = new AjaxParams();
        params.put("params", RequestParamsUtil.getHttpParamsV2(new HashMap()));
        new CommonHttp(mActivity, new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onBusinessSuccess(JSONObject result, Bundle bundle) {
                // Saves the raw device list under LoginAct.PRE_DEVICE_KEY, then replaces
                // cacheList, the permitted list that every later scan is matched against.
                if (mActivity != null) {
                    SharedPreferences mPreferences = mActivity.getSharedPreferences("device_data", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = mPreferences.edit();
                    editor.putString(LoginAct.PRE_DEVICE_KEY, result.optString("data"));
                    editor.commit();
                    Type type = new TypeToken<List<Lock>>() {
                    }.getType();
                    List<Lock> list = new Gson().fromJson(result.optString("data"), type);
                    if (list == null || list.isEmpty()) {
                       lockListDialog.noDeviceFound();
                    } else {
                          cacheList.clear();
                          cacheList.addAll(list);
                    }
                }
            }

            @Override
            public void onBusinessFail(JSONObject result, Bundle bundle) {
                super.onBusinessFail(result, bundle);
                lockListDialog.noDeviceFound();
            }

            @Override
            public void onConnectError(Bundle b) {
                super.onConnectError(b);
                lockListDialog.noDeviceFound();
            }
        })
                .configMethod(CommonHttp.Method.POST)
                .configTimeout(30000)
                .showToast(false)
                .showDialog(false)
                .sendRequest(Constant.GET_ALL_DEVICE, params);
    }
}
