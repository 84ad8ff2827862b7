// Stand-in for cn.com.reformer.rfBleService.OnPasswordWriteListener (door-lock BLE SDK, not served).
package cn.com.reformer.rfBleService;

/**
 * Outcome of writing a lock password for the lock with this mac.
 */
public interface OnPasswordWriteListener {

    void OnPasswordWrite(byte[] bytClient, int iRet);
}
