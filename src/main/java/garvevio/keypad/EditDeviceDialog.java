/*
 * Dialog for adding or editing a remote device's name, IP address and port. Given initial data, it
 * runs in edit mode: the name field is filled and disabled, so only the address and port can
 * change. Without initial data, the name is checked as it is typed against empty, "DEFAULT" and
 * names the callbacks report as used. Save parses the port, validates the name and address, builds
 * a new RemoteDeviceData, removes the text watchers, dismisses, and reports the device with a flag
 * that tells whether it was an add.
 */
package garvevio.keypad;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatButton;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import java.util.regex.Matcher;

public class EditDeviceDialog extends android.support.v4.app.DialogFragment {

    private View rootView;
    private AppCompatButton cancelButton = null;
    private AppCompatButton saveButton = null;
    private EditText deviceNameEditText = null;
    private EditText deviceAddrEditText = null;
    private EditText devicePortEditText = null;
    private DeviceEditorCallbacks deviceEditorCallbacksListener = null;
    /**
     * Null means add mode; it is set back to null after a successful save.
     */
    private RemoteDeviceData initialDeviceData = null;

    /**
     * Marks the address field on each edit that is not a full IP address; it only shows an error
     * and never blocks input.
     */
    private TextWatcher inetAddressTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if( !checkIPAddress(s.toString()) ) {
                deviceAddrEditText.setError("Invalid IP entered");
            }

        }
    };

    /**
     * Upper-cases and trims before checking, the same way save normalises the name.
     */
    private TextWatcher deviceNameTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            isDeviceNameOk(s.toString().toUpperCase().trim());
        }
    };

    /**
     * Rejects an empty name or "DEFAULT" in any case, which is ButtonDataContainer's fallback
     * device, then asks the callbacks whether the name exists. With no callbacks only the first
     * check applies. Sets the field error itself as well as returning the result.
     */
    private boolean isDeviceNameOk(String devName) {
       boolean isDevNameOk = true;
        if (devName.isEmpty() || devName.equalsIgnoreCase("DEFAULT"))
        {
            deviceNameEditText.setError("Device name used or empty");
            isDevNameOk = false;
        }
        else
        {
            if (deviceEditorCallbacksListener != null &&  deviceEditorCallbacksListener.isDeviceNameUsed(devName)) {
                deviceNameEditText.setError("Device name used");
                isDevNameOk = false;
            }
        }
        return isDevNameOk;
    }

    private boolean checkIPAddress(String ip) {
        Matcher ipAddressChecker = Patterns.IP_ADDRESS.matcher(ip);
        return ipAddressChecker.matches();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        rootView = inflater.inflate(R.layout.dialog_device, null);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();

        cancelButton = rootView.findViewById(R.id.dialogCancelButton);
        saveButton = rootView.findViewById(R.id.dialogSaveButton);
        deviceNameEditText = rootView.findViewById(R.id.inetNameEditText);
        deviceAddrEditText = rootView.findViewById(R.id.inetAddressEditText);
        devicePortEditText = rootView.findViewById(R.id.portEditText);
        // Attached on every onStart and removed only on cancel or a successful save.
        deviceAddrEditText.addTextChangedListener(inetAddressTextWatcher);
        // Typed characters are upper-cased as they are entered, so the watcher and save already
        // see upper-case names.
        deviceNameEditText.setFilters( new InputFilter[]{new InputFilter.AllCaps()});

        // In edit mode the name field is locked and its watcher is not attached, so removing it
        // below does nothing. The watcher is kept for a later onStart in add mode.
        if ( initialDeviceData != null ) {
            deviceNameEditText.setText(initialDeviceData.getDeviceName());
            deviceNameEditText.setEnabled(false);
            deviceAddrEditText.setText(initialDeviceData.deviceAddress);
            // The port is shown as plain decimal text and parsed back on save.
            devicePortEditText.setText(String.valueOf(initialDeviceData.devicePort));
        } else {
            deviceNameEditText.addTextChangedListener(deviceNameTextWatcher);
        }

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deviceAddrEditText.removeTextChangedListener(inetAddressTextWatcher);
                deviceNameEditText.removeTextChangedListener(deviceNameTextWatcher);
                dismiss();
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int port;
                try {
                    // Any int is accepted, e.g. 70000; empty or non-numeric text stops the save
                    // with a field error.
                    port = Integer.valueOf(devicePortEditText.getText().toString());
                } catch (NumberFormatException e) {
                    devicePortEditText.setError("Invalid port entered");
                    return;
                }
                String ipAddress = deviceAddrEditText.getText().toString();
                // In edit mode the disabled field still holds the stored name, so that name is
                // saved after normalising.
                String name = deviceNameEditText.getText().toString().toUpperCase().trim();

                // Edit mode skips the name check because the name cannot change there.
                if ((initialDeviceData != null) || isDeviceNameOk(name) ) {
                    if (checkIPAddress(ipAddress)) {
                        // A fresh object is reported rather than a changed initialDeviceData.
                        RemoteDeviceData modifiedDevice = new RemoteDeviceData();
                        modifiedDevice.setDeviceName(name);
                        modifiedDevice.deviceAddress = ipAddress;
                        modifiedDevice.devicePort = port;

                        deviceAddrEditText.removeTextChangedListener(inetAddressTextWatcher);
                        deviceNameEditText.removeTextChangedListener(deviceNameTextWatcher);

                        // The flag passed below is true only in add mode.
                        dismiss();
                        if (deviceEditorCallbacksListener != null) {
                            deviceEditorCallbacksListener.onDeviceDataChaged(modifiedDevice, initialDeviceData == null);
                        }
                        // Cleared so that a later onStart of the same fragment opens in add mode.
                        initialDeviceData = null;
                    } else {
                        deviceAddrEditText.setError("Invalid IP entered");
                    }
                } else {
                    // Replaces the more specific error isDeviceNameOk has already set with the
                    // combined message.
                    deviceNameEditText.setError("Device name used or empty");

                }
            }
        });

        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

    }

    public void setDeviceEditorCallbacksListener(DeviceEditorCallbacks deviceEditorCallbacksListener) {
        this.deviceEditorCallbacksListener = deviceEditorCallbacksListener;
    }

    /**
     * Call before showing to open in edit mode; passing null or never calling it gives add mode.
     */
    public void setInitialDeviceData(RemoteDeviceData deviceData) {
        initialDeviceData = deviceData;
    }
}
