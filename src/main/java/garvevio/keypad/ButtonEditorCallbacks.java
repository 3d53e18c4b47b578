/*
 * Lets the button editor report edited button data and fetch device names.
 */
package garvevio.keypad;

import java.util.Set;

public interface ButtonEditorCallbacks {
    void onButtonDataChaged(String buttonKey, ButtonDataContainer buttonData);
    Set<String> getDeviceNames();
}
