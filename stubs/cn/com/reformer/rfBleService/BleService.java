// Stand-in for cn.com.reformer.rfBleService.BleService (door-lock BLE SDK, not served): no lock device is reachable.
package cn.com.reformer.rfBleService;

import android.app.Service;
import android.bluetooth.BluetoothManager;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.util.ArrayList;

/**
 * Bound service giving the app its Bluetooth door key. No lock device can be reached here: a scan
 * finds none and an open-door command is refused at once, so callers fall back to opening over
 * Wi-Fi.
 */
public class BleService extends Service {
    private final IBinder binder = new LocalBinder();
    private final RfBleKey rfBleKey = new RfBleKey();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public RfBleKey getRfBleKey() {
        return rfBleKey;
    }

    public class LocalBinder extends Binder {
        public BleService getService() {
            return BleService.this;
        }
    }

    /**
     * The door key: scans for locks and sends open-door commands.
     */
    public static class RfBleKey {
        /** openDoor's answer when the command could not be sent. */
        private static final int ERROR_NO_DEVICE = -1;

        private OnCompletedListener onCompletedListener;
        private OnPasswordWriteListener onPasswordWriteListener;

        /**
         * Starts the key on the given Bluetooth manager (null for the default adapter).
         */
        public void init(BluetoothManager manager) {
        }

        public void free() {
        }

        public void resetBluetoothState() {
        }

        public void setOnCompletedListener(OnCompletedListener listener) {
            this.onCompletedListener = listener;
        }

        public void setOnPasswordWriteListener(OnPasswordWriteListener listener) {
            this.onPasswordWriteListener = listener;
        }

        /**
         * 0 when the command was sent; no lock is in reach here, so it never is.
         */
        public int openDoor(byte[] mac, int timeoutSeconds, String key) {
            return ERROR_NO_DEVICE;
        }

        public ArrayList<BleDevContext> getDiscoveredDevices() {
            return new ArrayList<>();
        }
    }
}
