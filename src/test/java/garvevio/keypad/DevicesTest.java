/*
 * Drives the devices screen through Robolectric, opened by the keypad's settings button, and
 * checks what it lists, what its new-device and edit dialogs accept and store, and that deleting
 * asks first. Results are read back through SharedPrefenceWrapper, and one test sends a UDP packet
 * from the keypad to a loopback listener to show a new device is used.
 */
package garvevio.keypad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.net.DatagramSocket;
import java.util.Hashtable;

@RunWith(RobolectricTestRunner.class)
public class DevicesTest {

    /**
     * Kept so a test can pause and resume the same keypad after leaving the devices screen.
     */
    private ActivityController<FullscreenTableActivity> keypad;

    /** Opens the devices screen with the keypad's settings button. */
    private SettingsActivity openDevices() {
        keypad = Robolectric.buildActivity(FullscreenTableActivity.class).setup();
        keypad.get().findViewById(R.id.settingsLeftButton).performClick();
        // The click only records an intent; the settings activity is built from that intent by
        // hand.
        return Robolectric.buildActivity(SettingsActivity.class,
                shadowOf(keypad.get()).getNextStartedActivity()).setup().get();
    }

    private static LinearLayout rows(SettingsActivity activity) {
        return activity.findViewById(R.id.mainTable);
    }

    /** The device's view on the screen, found by its name. */
    private static View deviceView(SettingsActivity activity, String name) {
        // Walks every row and every device view in it, comparing the name label exactly; returns
        // null when no device has that name, which the delete test relies on.
        for (int r = 0; r < rows(activity).getChildCount(); r++) {
            LinearLayout row = (LinearLayout) rows(activity).getChildAt(r);
            for (int i = 0; i < row.getChildCount(); i++) {
                TextView text = row.getChildAt(i).findViewById(R.id.deviceNameTextView);
                if (text.getText().toString().equals(name)) {
                    return row.getChildAt(i);
                }
            }
        }
        return null;
    }

    private static View deviceDialog(SettingsActivity activity, View opener, String tag) {
        opener.performClick();
        // The dialog fragment is added by a transaction that runs on the main looper, so the
        // looper is idled before the fragment is looked up by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    private static void fill(View dialog, String name, String address, String port) {
        // A null name leaves the name field untouched, as the edit dialog needs with its disabled
        // name field.
        if (name != null) {
            ((EditText) dialog.findViewById(R.id.inetNameEditText)).setText(name);
        }
        ((EditText) dialog.findViewById(R.id.inetAddressEditText)).setText(address);
        ((EditText) dialog.findViewById(R.id.portEditText)).setText(port);
        dialog.findViewById(R.id.dialogSaveButton).performClick();
        // Idling lets whatever the save button posts run before the test reads the store or the
        // list.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Hashtable<String, RemoteDeviceData> stored() {
        return SharedPrefenceWrapper.getDevices(RuntimeEnvironment.getApplication());
    }

    @Test
    public void listsStoredDevicesFourToARow() {
        SettingsActivity activity = openDevices();
        // Only the DEFAULT fallback is stored at first, giving one row, and DEFAULT shows no
        // delete button.
        assertEquals(1, rows(activity).getChildCount());
        assertNotNull(deviceView(activity, "DEFAULT"));
        assertEquals(View.GONE, deviceView(activity, "DEFAULT").findViewById(R.id.deviceButtonDelete).getVisibility());
        for (int i = 1; i <= 4; i++) {
            // storeDevice reads the table, DEFAULT included, and adds to it, so four more make
            // five devices: a full row of four and a second row of one.
            Loopback.storeDevice(RuntimeEnvironment.getApplication(), "D" + i, 50000 + i);
        }
        // The screen is opened again so its list is built from the new table.
        activity = openDevices();
        assertEquals(2, rows(activity).getChildCount());
        assertEquals(4, ((LinearLayout) rows(activity).getChildAt(0)).getChildCount());
        assertEquals(1, ((LinearLayout) rows(activity).getChildAt(1)).getChildCount());
    }

    @Test
    public void newDeviceIsStoredListedAndUsedByTheKeypad() throws Exception {
        try (DatagramSocket device = Loopback.listen(0)) {
            SettingsActivity activity = openDevices();
            fill(deviceDialog(activity, activity.findViewById(R.id.newDeviceButton), "deviceDialog"),
                    "lamp", "127.0.0.1", String.valueOf(device.getLocalPort()));
            // The name typed as lamp is stored as LAMP, and a user device gets a visible delete
            // button.
            assertEquals(device.getLocalPort(), stored().get("LAMP").devicePort);
            assertNotNull(deviceView(activity, "LAMP"));
            assertEquals(View.VISIBLE, deviceView(activity, "LAMP").findViewById(R.id.deviceButtonDelete).getVisibility());

            activity.finish();
            // The settings screen is closed and the keypad cycled through pause and resume, as on
            // a real return, before setButton picks LAMP in the editor's spinner.
            keypad.pause().resume();
            KeypadTest.setButton(keypad.get(), 0, "Lamp", "ON", "LAMP", 0xFF112233);
            // setButton leaves edit mode on; this click turns it off so the grid click sends the
            // payload instead of opening the editor.
            keypad.get().findViewById(R.id.editTableButton).performClick();
            KeypadTest.gridButton(keypad.get(), 0).performClick();
            assertEquals("ON", Loopback.receive(device));
        }
    }

    @Test
    public void newDeviceRefusesBadInput() {
        Loopback.storeDevice(RuntimeEnvironment.getApplication(), "USED", 5000);
        SettingsActivity activity = openDevices();
        View dialog = deviceDialog(activity, activity.findViewById(R.id.newDeviceButton), "deviceDialog");
        EditText name = dialog.findViewById(R.id.inetNameEditText);
        EditText address = dialog.findViewById(R.id.inetAddressEditText);
        // An empty name, DEFAULT and an existing name, each typed in lower case, must all set an
        // error; the error is cleared first so each check sees a fresh one.
        for (String badName : new String[]{"", "default", "used"}) {
            name.setError(null);
            fill(dialog, badName, "127.0.0.2", "5001");
            assertNotNull(badName, name.getError());
        }
        // 300 is outside an IPv4 octet's 0 to 255 range, so the address is refused.
        fill(dialog, "NEW", "300.1.1.1", "5001");
        assertNotNull(address.getError());
        fill(dialog, "NEW", "127.0.0.2", "");
        assertNotNull(((EditText) dialog.findViewById(R.id.portEditText)).getError());
        // Two entries, DEFAULT and USED, show nothing was saved, and the dialog stays open.
        assertEquals(2, stored().size());
        assertEquals("127.0.0.1", stored().get("USED").deviceAddress);
        assertTrue(dialog.isShown());
    }

    @Test
    public void editStoresNewAddressAndPortUnderTheSameName() {
        Loopback.storeDevice(RuntimeEnvironment.getApplication(), "LAMP", 5000);
        SettingsActivity activity = openDevices();
        // The modify button opens the dialog under the tag editdevice, filled with the stored
        // values and with its name field disabled.
        View dialog = deviceDialog(activity, deviceView(activity, "LAMP").findViewById(R.id.deviceButtonModify), "editdevice");
        EditText name = dialog.findViewById(R.id.inetNameEditText);
        assertEquals("LAMP", name.getText().toString());
        assertFalse(name.isEnabled());
        assertEquals("127.0.0.1", ((EditText) dialog.findViewById(R.id.inetAddressEditText)).getText().toString());
        assertEquals("5000", ((EditText) dialog.findViewById(R.id.portEditText)).getText().toString());
        fill(dialog, null, "127.0.0.5", "6000");
        RemoteDeviceData lamp = stored().get("LAMP");
        assertEquals("127.0.0.5", lamp.deviceAddress);
        assertEquals(6000, lamp.devicePort);
        // The edit replaced LAMP in place rather than adding an entry, leaving DEFAULT and LAMP.
        assertEquals(2, stored().size());
    }

    @Test
    public void editorShownAgainAfterAnEditChecksNewNames() {
        Loopback.storeDevice(RuntimeEnvironment.getApplication(), "LAMP", 5000);
        SettingsActivity activity = openDevices();
        // The dialog is built by hand so the same instance can be shown twice, first to edit LAMP
        // and then under the new-device tag.
        EditDeviceDialog editor = new EditDeviceDialog();
        editor.setDeviceEditorCallbacksListener(activity);
        editor.setInitialDeviceData(stored().get("LAMP"));
        editor.show(activity.getSupportFragmentManager(), "editdevice");
        shadowOf(Looper.getMainLooper()).idle();
        fill(editor.getView(), null, "127.0.0.5", "6000");

        // Shown again after a saved edit, the instance has its name field enabled, and setting an
        // existing name in lower case gives the error at once, without pressing save.
        editor.show(activity.getSupportFragmentManager(), "deviceDialog");
        shadowOf(Looper.getMainLooper()).idle();
        EditText name = editor.getView().findViewById(R.id.inetNameEditText);
        assertTrue(name.isEnabled());
        name.setText("lamp");
        assertEquals("Device name used", name.getError().toString());
    }

    @Test
    public void deleteAsksThenRemovesOrKeeps() {
        Loopback.storeDevice(RuntimeEnvironment.getApplication(), "LAMP", 5000);
        SettingsActivity activity = openDevices();
        View delete = deviceView(activity, "LAMP").findViewById(R.id.deviceButtonDelete);
        delete.performClick();
        // The delete button opens an alert naming the device; the negative button keeps it, and
        // the positive one removes it from the store and from the list.
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Delete LAMP device?", ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(stored().get("LAMP"));

        delete.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(stored().get("LAMP"));
        assertNull(deviceView(activity, "LAMP"));
    }

    @Test
    public void upArrowClosesTheScreen() {
        SettingsActivity activity = openDevices();
        // The home item finishes the screen.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }
}
