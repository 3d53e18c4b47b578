/*
 * Persists the device map and the button table as JSON array strings in one private
 * SharedPreferences file, each under its own key, and reads them back into Hashtables. Saving
 * rebuilds the whole array from the map and writes it with a synchronous commit. Loading skips
 * missing or unparseable entries; devices fall back to a single default device, while buttons fall
 * back to an empty map.
 */
package garvevio.keypad;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Enumeration;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONObject;

public final class SharedPrefenceWrapper {
    private static final String PREF_TAG = "garvevio.pref";
    private static final String PREF_MAPPING_TAG = "garvevio.pref.colorMap";
    private static final String PREF_DEVICES_DATA_TAG = "garvevio.pref.devices.data";

    /**
     * Each device becomes one array element; devices that are null or fail to convert are skipped.
     * If anything throws, the stored value is left as it was, though commit still runs.
     */
    public static void saveDevices(Hashtable<String, RemoteDeviceData> devices, Context appPrefContext){
        SharedPreferences appPreferences = appPrefContext.getSharedPreferences(PREF_TAG,Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = appPreferences.edit();
        JSONArray deviceJArray = null;
        try{
            deviceJArray = new JSONArray();
            Enumeration<String> keys = devices.keys();
            String key;
            RemoteDeviceData device;
            while(keys.hasMoreElements()){
                key = keys.nextElement();
                device = devices.get(key);
                if(device != null) {
                    JSONObject deviceJObject = device.toJSONObj();
                    if(deviceJObject != null){
                        deviceJArray.put(deviceJObject);
                    }
                }
            }
        }catch (Exception ex){
            deviceJArray = null;
        }
        if(deviceJArray != null){
            prefEditor.putString(PREF_DEVICES_DATA_TAG,deviceJArray.toString());
        }
        prefEditor.commit();
    }

    public static Hashtable<String, RemoteDeviceData> getDevices(Context appPrefContext){
        Hashtable<String, RemoteDeviceData> devices = new Hashtable<String, RemoteDeviceData>();
        SharedPreferences appPreferences = appPrefContext.getSharedPreferences(PREF_TAG,Context.MODE_PRIVATE);
        String deviceDataString = appPreferences.getString(PREF_DEVICES_DATA_TAG,null);
        if(deviceDataString != null && !deviceDataString.isEmpty()){
            try{
                JSONArray deviceArray = new JSONArray(deviceDataString);
                for (int i = 0; i < deviceArray.length(); i++) {
                    JSONObject currentObject = deviceArray.optJSONObject(i);
                    RemoteDeviceData device = new RemoteDeviceData();
                    if(currentObject != null) {
                        if(device.fromJSONObj(currentObject)){
                            devices.put(device.getDeviceName(),device);
                        }
                    }
                }
                if(devices.size() == 0){
                    RemoteDeviceData defaultDevice = new RemoteDeviceData();
                    defaultDevice.setDeviceName("Default");
                    defaultDevice.deviceAddress = "127.0.0.1";
                    defaultDevice.devicePort = 50000;
                    devices.put(defaultDevice.getDeviceName(),defaultDevice);
                }
            }catch (Exception ex){
                // Callers get null here, not an empty map.
                devices = null;
            }
        }else{
            RemoteDeviceData defaultDevice = new RemoteDeviceData();
            defaultDevice.setDeviceName("Default");
            defaultDevice.deviceAddress = "127.0.0.1";
            defaultDevice.devicePort = 50000;
            devices.put(defaultDevice.getDeviceName(),defaultDevice);
        }
        return devices;
    }

    public static void saveButtonDataIntoPreferences(Hashtable<String, ButtonDataContainer> storedButtons, Context appPrefContext){
        SharedPreferences appPreferences = appPrefContext.getSharedPreferences(PREF_TAG,Context.MODE_PRIVATE);
        // An empty map writes nothing, leaving the stored table as it was; a failed serialization
        // also keeps the previous value.
        if(storedButtons.size() > 0){
            SharedPreferences.Editor appPreferencesEditor = appPreferences.edit();
            String finalResult = null;
            try{
                JSONArray itemsArray = new JSONArray();
                Enumeration<String> keys = storedButtons.keys();
                String key;
                ButtonDataContainer value;
                while(keys.hasMoreElements()){
                    key = keys.nextElement();
                    value = storedButtons.get(key);
                    JSONObject buttonJObject = value.toJSONObject();
                    if(buttonJObject != null){
                        itemsArray.put(buttonJObject);
                    }
                }
                finalResult = itemsArray.toString();
            }catch (Exception ex){
                ex.printStackTrace();
                finalResult = null;
            }

            if(finalResult != null && !finalResult.isEmpty()){
                appPreferencesEditor.putString(PREF_MAPPING_TAG,finalResult);
            }

            appPreferencesEditor.commit();
        }
    }

    /**
     * The default of "" makes the JSONArray constructor throw, which is caught, so a first run
     * returns an empty map; entries that are not objects or fail to parse are skipped, and a later
     * entry with the same key replaces an earlier one.
     */
    public static Hashtable<String, ButtonDataContainer> getColorTableFromPreferences(Context appPrefContext){
        Hashtable<String, ButtonDataContainer> buttonMap = new Hashtable<String, ButtonDataContainer>();
        SharedPreferences appPreferences = appPrefContext.getSharedPreferences(PREF_TAG,Context.MODE_PRIVATE);
        String mappingJson = appPreferences.getString(PREF_MAPPING_TAG,"");

        try {
            JSONArray array = new JSONArray(mappingJson);
            ButtonDataContainer buttonData;
            for (int i = 0; i < array.length(); i++) {
                JSONObject buttonJObj = array.optJSONObject(i);
                if(buttonJObj != null){
                    buttonData = new ButtonDataContainer();
                    if(buttonData.fromJSONObject(buttonJObj))
                    {
                        buttonMap.put(buttonData.getButtonKey(), buttonData);
                    }
                }
            }
        }catch (Exception ex) {
            ex.printStackTrace();
        }

        return buttonMap;
    }
}
