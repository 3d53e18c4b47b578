/*
 * Lets the device editor report saved devices and check name clashes.
 */
package garvevio.keypad;

public interface DeviceEditorCallbacks {
    void onDeviceDataChaged(RemoteDeviceData deviceData, boolean isAdded);
    boolean isDeviceNameUsed(String deviceName);
}
