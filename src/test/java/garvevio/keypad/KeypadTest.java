package garvevio.keypad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.GridLayout;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.ToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.BindException;
import java.net.DatagramSocket;

@RunWith(RobolectricTestRunner.class)
public class KeypadTest {

    /**
     * setup() takes the activity through create, start and resume, so the grid is drawn on return;
     * each call builds a new activity over the same preferences.
     */
    static FullscreenTableActivity start() {
        return Robolectric.buildActivity(FullscreenTableActivity.class).setup().get();
    }

    static AppCompatButton gridButton(FullscreenTableActivity activity, int index) {
        return (AppCompatButton) ((GridLayout) activity.findViewById(R.id.mainTable)).getChildAt(index);
    }

    /** Opens the editor on a grid button in edit mode and returns the dialog's views. */
    static View openEditor(FullscreenTableActivity activity, int index) {
        View editToggle = activity.findViewById(R.id.editTableButton);
        // Clicking the toggle flips it, so it is clicked only when edit mode is off; a later call
        // then leaves edit mode on.
        if (!((ToggleButton) editToggle).isChecked()) {
            editToggle.performClick();
        }
        gridButton(activity, index).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The editor is a dialog fragment tagged dialog, and idling first lets its transaction
        // run.
        return activity.getSupportFragmentManager().findFragmentByTag("dialog").getView();
    }

    /** Fills the editor, picks the device by name and presses Set. */
    static void setButton(FullscreenTableActivity activity, int index, String name, String payload,
                          String device, int color) {
        View editor = openEditor(activity, index);
        ((EditText) editor.findViewById(R.id.buttonNameEditText)).setText(name);
        ((EditText) editor.findViewById(R.id.toSendEditText)).setText(payload);
        ((SeekBar) editor.findViewById(R.id.dialogRedSeekBar)).setProgress(Color.red(color));
        ((SeekBar) editor.findViewById(R.id.dialogGreenSeekBar)).setProgress(Color.green(color));
        ((SeekBar) editor.findViewById(R.id.dialogBlueSeekBar)).setProgress(Color.blue(color));
        Spinner spinner = editor.findViewById(R.id.deviceSpinner);
        // The device is chosen by its position in the spinner's adapter, so the name must match a
        // listed entry exactly, such as LAMP and not lamp.
        spinner.setSelection(((ArrayAdapter<String>) spinner.getAdapter()).getPosition(device));
        editor.findViewById(R.id.dialogSetButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startShowsPagesControlsAndTheFirstGrid() {
        FullscreenTableActivity activity = start();
        LinearLayout panel = activity.findViewById(R.id.leftPanel);
        // Six page buttons, PAGE 1 to PAGE 6, share the left panel with the settings button.
        for (int i = 0; i < 6; i++) {
            assertEquals("PAGE " + (i + 1), ((AppCompatButton) panel.getChildAt(i)).getText().toString());
        }
        assertEquals(panel, activity.findViewById(R.id.settingsLeftButton).getParent());
        assertNotNull(activity.findViewById(R.id.editTableButton));
        GridLayout grid = activity.findViewById(R.id.mainTable);
        // 24 buttons labelled K, then page, row and column, six to a row: index 23 is row 23/6+1 =
        // 4 and column 23%6+1 = 6, so K1-4-6.
        assertEquals(24, grid.getChildCount());
        assertEquals("K1-1-1", gridButton(activity, 0).getText().toString());
        assertEquals("K1-1-6", gridButton(activity, 5).getText().toString());
        assertEquals("K1-4-6", gridButton(activity, 23).getText().toString());
    }

    @Test
    public void pageButtonRedrawsTheGrid() {
        FullscreenTableActivity activity = start();
        LinearLayout panel = activity.findViewById(R.id.leftPanel);
        panel.getChildAt(2).performClick();
        assertEquals(24, ((GridLayout) activity.findViewById(R.id.mainTable)).getChildCount());
        assertEquals("K3-1-1", gridButton(activity, 0).getText().toString());
        // On page three, index 9 is row 9/6+1 = 2 and column 9%6+1 = 4, giving K3-2-4.
        assertEquals("K3-2-4", gridButton(activity, 9).getText().toString());
    }

    @Test
    public void tapSendsTheKeyToTheDefaultDevice() throws Exception {
        DatagramSocket device;
        try {
            // Port 50000 is the DEFAULT device's port; if another process holds it, a free port is
            // taken and DEFAULT is stored pointing there instead.
            device = Loopback.listen(50000);
        } catch (BindException taken) {
            device = Loopback.listen(0);
            Loopback.storeDevice(RuntimeEnvironment.getApplication(), "DEFAULT", device.getLocalPort());
        }
        try {
            FullscreenTableActivity activity = start();
            gridButton(activity, 7).performClick();
            // Index 7 is row 2, column 2, and an unedited button sends its own label, K1-2-2.
            assertEquals("K1-2-2", Loopback.receive(device));
        } finally {
            device.close();
        }
    }

    @Test
    public void settingsButtonOpensTheDevicesScreen() {
        FullscreenTableActivity activity = start();
        activity.findViewById(R.id.settingsLeftButton).performClick();
        // The settings button only starts an intent, checked here by its target class.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void failedSendShowsAToast() throws Exception {
        // 70000 is above the highest UDP port, 65535, so the send fails.
        Loopback.storeDevice(RuntimeEnvironment.getApplication(), "DEFAULT", 70000);
        FullscreenTableActivity activity = start();
        gridButton(activity, 0).performClick();
        // The send completes off the main thread, so the looper is run repeatedly until a toast is
        // posted.
        Loopback.idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertTrue(ShadowToast.showedToast("Something went wrong"));
    }

    @Test
    public void editorSetSavesRedrawsAndRetargetsTheButton() throws Exception {
        try (DatagramSocket device = Loopback.listen(0)) {
            Loopback.storeDevice(RuntimeEnvironment.getApplication(), "lamp", device.getLocalPort());
            FullscreenTableActivity activity = start();
            View editor = openEditor(activity, 3);
            assertEquals("K1-1-4", ((EditText) editor.findViewById(R.id.buttonNameEditText)).getText().toString());
            // An unset button shows its key as both name and payload, with DEFAULT chosen from two
            // devices, DEFAULT and the stored LAMP.
            assertEquals("K1-1-4", ((EditText) editor.findViewById(R.id.toSendEditText)).getText().toString());
            assertEquals("DEFAULT", ((Spinner) editor.findViewById(R.id.deviceSpinner)).getSelectedItem());
            assertEquals(2, ((Spinner) editor.findViewById(R.id.deviceSpinner)).getCount());
            // With no stored colour, the editor's seek bars start from the accent colour.
            int accent = activity.getResources().getColor(R.color.colorAccent);
            assertEquals(Color.red(accent), ((SeekBar) editor.findViewById(R.id.dialogRedSeekBar)).getProgress());
            editor.findViewById(R.id.dialogCancelButton).performClick();
            shadowOf(Looper.getMainLooper()).idle();

            setButton(activity, 3, "Lamp on", "ON", "LAMP", Color.rgb(10, 20, 30));
            // A second button is saved so the restart shows that both entries survive together.
            setButton(activity, 4, "Other", "OTHER", "DEFAULT", Color.rgb(1, 2, 3));
            assertEquals("Lamp on", gridButton(activity, 3).getText().toString());
            assertEquals(Color.rgb(10, 20, 30), gridButton(activity, 3).getSupportBackgroundTintList().getDefaultColor());

            // A new activity over the same preferences draws and sends from what was stored; edit
            // mode is off in it, so the click sends ON to the lamp's port.
            FullscreenTableActivity restarted = start();
            assertEquals("Lamp on", gridButton(restarted, 3).getText().toString());
            assertEquals("Other", gridButton(restarted, 4).getText().toString());
            gridButton(restarted, 3).performClick();
            assertEquals("ON", Loopback.receive(device));
        }
    }

    @Test
    public void editorCancelKeepsTheButton() {
        FullscreenTableActivity activity = start();
        View editor = openEditor(activity, 0);
        ((EditText) editor.findViewById(R.id.buttonNameEditText)).setText("changed");
        editor.findViewById(R.id.dialogCancelButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("K1-1-1", gridButton(activity, 0).getText().toString());
        // Cancel leaves the grid label as it was and writes no colour table at all.
        assertTrue(SharedPrefenceWrapper.getColorTableFromPreferences(activity).isEmpty());
    }
}
