/*
 * Checks two storage rules without any screen: how ButtonDataContainer reads its JSON back, with
 * fallbacks for absent fields, and how SharedPrefenceWrapper stores devices under trimmed,
 * upper-cased names, with a DEFAULT device when none are stored.
 */
package garvevio.keypad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Hashtable;

@RunWith(RobolectricTestRunner.class)
public class DataRulesTest {

    @Test
    public void buttonJsonFallsBackToKeyAndDefaultDevice() {
        ButtonDataContainer button = new ButtonDataContainer("K2-1-1", 0xFF010203, "data", "name");
        button.setButtonDevice("LAMP");
        ButtonDataContainer copy = new ButtonDataContainer();
        // A full round trip through toJSONObject and fromJSONObject keeps data, device and colour.
        assertTrue(copy.fromJSONObject(button.toJSONObject().toString()));
        assertEquals("data", copy.getButtonData());
        assertEquals("LAMP", copy.getButtonDevice());
        assertEquals(Integer.valueOf(0xFF010203), copy.getButtonColor());

        // With only a key, data and name both take the key and the device becomes DEFAULT, while
        // the colour already held is kept, not reset.
        assertTrue(copy.fromJSONObject("{\"key\":\"K1-1-1\"}"));
        assertEquals("K1-1-1", copy.getButtonData());
        assertEquals("K1-1-1", copy.getButtonName());
        assertEquals("DEFAULT", copy.getButtonDevice());
        assertEquals(Integer.valueOf(0xFF010203), copy.getButtonColor());

        // Text that isn't JSON, or JSON without a key, returns false, and the failed parse leaves
        // the earlier key in place.
        assertFalse(copy.fromJSONObject("not json"));
        assertEquals("K1-1-1", copy.getButtonKey());
        assertFalse(copy.fromJSONObject("{\"btnName\":\"x\"}"));
    }

    @Test
    public void devicesRoundTripUnderNormalisedNamesWithDefaultAsFallback() {
        Context context = RuntimeEnvironment.getApplication();
        // With nothing stored, getDevices still yields DEFAULT, on port 50000.
        assertEquals(50000, SharedPrefenceWrapper.getDevices(context).get("DEFAULT").devicePort);

        Hashtable<String, RemoteDeviceData> devices = new Hashtable<>();
        SharedPrefenceWrapper.saveDevices(devices, context);
        assertEquals("127.0.0.1", SharedPrefenceWrapper.getDevices(context).get("DEFAULT").deviceAddress);

        RemoteDeviceData lamp = new RemoteDeviceData();
        lamp.setDeviceName(" lamp ");
        lamp.deviceAddress = "127.0.0.7";
        lamp.devicePort = 7000;
        devices.put(lamp.getDeviceName(), lamp);
        SharedPrefenceWrapper.saveDevices(devices, context);
        Hashtable<String, RemoteDeviceData> read = SharedPrefenceWrapper.getDevices(context);
        // Once LAMP is stored the read holds only it, so DEFAULT is added only while the table is
        // empty.
        assertEquals(1, read.size());
        assertEquals("127.0.0.7", read.get("LAMP").deviceAddress);
        assertEquals(7000, read.get("LAMP").devicePort);
    }
}
