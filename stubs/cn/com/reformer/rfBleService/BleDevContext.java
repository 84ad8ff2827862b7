// Stand-in for cn.com.reformer.rfBleService.BleDevContext (door-lock BLE SDK, not served): one discovered lock.
package cn.com.reformer.rfBleService;

/**
 * A lock found by a Bluetooth scan, named by its mac bytes.
 */
public class BleDevContext {
    public byte[] mac;
}
