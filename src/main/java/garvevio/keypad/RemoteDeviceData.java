/*
 * Holds one target device's name, address and port and converts it to and from a single-key JSON
 * object of the form {"NAME":{"deviceIP":...,"devicePort":...}}. Identity is by name alone, and
 * names are stored uppercased and trimmed, so " office" and "OFFICE" are equal.
 */
package garvevio.keypad;

import java.util.Iterator;

import org.json.JSONObject;

public class RemoteDeviceData{

    private final String DEVICE_IP_JKEY = "deviceIP";
    private final String DEVICE_PORT_JKEY = "devicePort";

    public String getDeviceName() {
        return deviceName;
    }

    public String deviceAddress;
    public int devicePort;
    private String deviceName;

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName != null?deviceName.toUpperCase().trim():deviceName;
    }

    @Override
    public boolean equals(Object o) {
        // Compares names only, ignoring address and port, to match hashCode.
        boolean retVal = false;
        if (this == o) retVal = true;
        else if (o != null && getClass() == o.getClass()){
            RemoteDeviceData that = (RemoteDeviceData) o;
            retVal = getDeviceName().equals(that.getDeviceName());
        }
        return retVal;
    }

    @Override
    public int hashCode() {
        return getDeviceName().hashCode();
    }

    /**
     * Returns null if building fails, which saveDevices treats as a device to skip.
     */
    public JSONObject toJSONObj(){
        JSONObject deviceObject = null;
        JSONObject finalObj = null;
        try{
            deviceObject = new JSONObject();
            deviceObject.put(DEVICE_IP_JKEY,deviceAddress);
            deviceObject.put(DEVICE_PORT_JKEY,devicePort);
            finalObj = new JSONObject();
            finalObj.put(getDeviceName(),deviceObject);
        }catch (Exception ex){
            finalObj = null;
        }
        return finalObj;
    }

    public boolean fromJSONObj(JSONObject jsonObject){
        boolean result = false;
        if(jsonObject != null){
            try{
                Iterator<String> keys = jsonObject.keys();
                if(keys.hasNext()){
                    setDeviceName(keys.next());
                    JSONObject devObj = jsonObject.optJSONObject(getDeviceName());
                    if(devObj != null){
                        deviceAddress = devObj.optString(DEVICE_IP_JKEY,"127.0.0.1");
                        devicePort = devObj.optInt(DEVICE_PORT_JKEY,50000);
                        result = true;
                    }
                }
            }
            catch (Exception ex){
            }
        }
        return result;
    }

    /**
     * Copies address and port only; the name, and so the map key, stays as it was.
     */
    public void cloneData(RemoteDeviceData newDevice){
        if(newDevice != null){
            deviceAddress = newDevice.deviceAddress;
            devicePort    = newDevice.devicePort;
        }
    }
}
