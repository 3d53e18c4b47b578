/*
 * Covers the older screens: SettingsActivityOLD, which edits the DEFAULT device's address and port
 * and ends with a result code, and UdpUtilitiesV1, a static UDP sender that reads its destination
 * from its own preferences and reports failures through a callback. Each sender test disposes the
 * client in a finally block so no static client carries over to the next test.
 */
package garvevio.keypad.old;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import garvevio.keypad.Loopback;
import garvevio.keypad.R;
import garvevio.keypad.RemoteDeviceData;
import garvevio.keypad.SharedPrefenceWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.DatagramSocket;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OldScreensTest {

    private static SettingsActivityOLD openOldSettings() {
        Context app = RuntimeEnvironment.getApplication();
        return Robolectric.buildActivity(SettingsActivityOLD.class,
                new Intent(app, SettingsActivityOLD.class)).setup().get();
    }

    private static RemoteDeviceData storedDefault() {
        return SharedPrefenceWrapper.getDevices(RuntimeEnvironment.getApplication()).get("DEFAULT");
    }

    @Test
    public void oldSettingsSaveTheDefaultDevice() {
        SettingsActivityOLD activity = openOldSettings();
        EditText address = activity.findViewById(R.id.inetAddressEditText);
        EditText port = activity.findViewById(R.id.portEditText);
        assertEquals("127.0.0.1", address.getText().toString());
        assertEquals("50000", port.getText().toString());

        port.setText("");
        activity.findViewById(R.id.saveSettingButton).performClick();
        // An empty port sets an error and keeps the screen open.
        assertNotNull(port.getError());
        assertFalse(activity.isFinishing());

        address.setText("not an address");
        port.setText("6000");
        activity.findViewById(R.id.saveSettingButton).performClick();
        assertEquals("Invalid IP entered", address.getError().toString());
        assertFalse(activity.isFinishing());
        // A bad address is refused with its own message and nothing is written, so the stored port
        // is still 50000.
        assertEquals(50000, storedDefault().devicePort);

        address.setText("127.0.0.9");
        activity.findViewById(R.id.saveSettingButton).performClick();
        // A valid pair is written to DEFAULT, and the screen finishes with USER_SAVE as its
        // result.
        assertEquals(SettingsActivityOLD.USER_SAVE, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
        assertEquals("127.0.0.9", storedDefault().deviceAddress);
        assertEquals(6000, storedDefault().devicePort);
    }

    @Test
    public void oldSettingsCancelAndUpReportCancel() {
        SettingsActivityOLD cancelled = openOldSettings();
        cancelled.findViewById(R.id.cancelSettingButton).performClick();
        // The cancel button and the home item both finish with USER_CANCEL.
        assertEquals(SettingsActivityOLD.USER_CANCEL, shadowOf(cancelled).getResultCode());
        assertTrue(cancelled.isFinishing());

        SettingsActivityOLD up = openOldSettings();
        shadowOf(up).clickMenuItem(android.R.id.home);
        assertEquals(SettingsActivityOLD.USER_CANCEL, shadowOf(up).getResultCode());
        assertTrue(up.isFinishing());
    }

    private static void pointPreferencesAt(int port) {
        // The sender reads its destination from its own preferences file, not the device table;
        // commit writes synchronously, so the values are in place before the client is created.
        RuntimeEnvironment.getApplication().getSharedPreferences(UdpUtilitiesV1.PREF_TAG, Context.MODE_PRIVATE).edit()
                .putString(UdpUtilitiesV1.PREF_IP_TAG, "127.0.0.1")
                .putInt(UdpUtilitiesV1.PREF_PORT_TAG, port)
                .commit();
    }

    @Test
    public void oldSenderSendsToThePreferredDestination() throws Exception {
        List<String> errors = new ArrayList<>();
        try (DatagramSocket device = Loopback.listen(0)) {
            pointPreferencesAt(device.getLocalPort());
            // The error callback appends to a list, so an empty list afterwards shows the send
            // reported nothing.
            UdpUtilitiesV1.initNewUdpClient(errors::add, RuntimeEnvironment.getApplication());
            UdpUtilitiesV1.sendUdpPacket("hello");
            assertEquals("hello", Loopback.receive(device));
        } finally {
            UdpUtilitiesV1.disposeUdpClient();
        }
        assertTrue(errors.isEmpty());
    }

    @Test
    public void oldSenderReportsAnUnreachableDestination() throws Exception {
        int closedPort;
        // Binding then closing a socket yields a port that nothing listens on afterwards.
        try (DatagramSocket gone = Loopback.listen(0)) {
            closedPort = gone.getLocalPort();
        }
        List<String> errors = new ArrayList<>();
        pointPreferencesAt(closedPort);
        UdpUtilitiesV1.initNewUdpClient(errors::add, RuntimeEnvironment.getApplication());
        try {
            // The ICMP answer to one send fails the next one.
            for (int i = 0; i < 50 && errors.isEmpty(); i++) {
                // Up to 50 sends 20 ms apart give the ICMP reply time to arrive and fail a later
                // send.
                UdpUtilitiesV1.sendUdpPacket("anyone?");
                Thread.sleep(20);
            }
        } finally {
            UdpUtilitiesV1.disposeUdpClient();
        }
        // The first reported error must carry this exact text.
        assertEquals("Destination Unreachable", errors.get(0));
    }
}
