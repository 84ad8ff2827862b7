// Stand-in for cn.com.reformer.rfBleService.OnCompletedListener (door-lock BLE SDK, not served).
package cn.com.reformer.rfBleService;

/**
 * Outcome of an open-door command for the lock with this mac: 0 opened, otherwise an error.
 */
public interface OnCompletedListener {

    void OnCompleted(byte[] bytClient, int iRet);
}
