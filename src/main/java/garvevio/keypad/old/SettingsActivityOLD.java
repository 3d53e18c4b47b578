/*
 * Screen for editing the address and port of the stored device keyed "DEFAULT". onCreate loads the
 * saved devices, fills both fields and wires the buttons, while onResume and onPause attach and
 * detach a watcher that flags bad IP text as the user types. Save parses the port, checks the IP,
 * writes the table back through SharedPrefenceWrapper and finishes with USER_SAVE; cancel and the
 * action bar's up button finish with USER_CANCEL.
 */
package garvevio.keypad.old;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import garvevio.keypad.R;
import garvevio.keypad.RemoteDeviceData;
import garvevio.keypad.SharedPrefenceWrapper;

import java.util.Hashtable;
import java.util.regex.Matcher;

public class SettingsActivityOLD extends AppCompatActivity {
    public static final int OPEN_REQUEST_CODE = 0x08;
    /**
     * These are the codes passed to setResult by the save and cancel paths, so the caller can tell
     * whether the settings were written.
     */
    public static final int USER_SAVE = 1;
    public static final int USER_CANCEL = -1;

    private EditText inetAddressEditText = null;
    private EditText portEditText = null;
    private AppCompatButton saveSettingButton = null;
    private AppCompatButton cancelButton = null;

    private TextWatcher inetAdrressTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            if(!checkIPAddress(editable.toString()))
            {
                inetAddressEditText.setError("Invalid IP entered");
            }
        }
    };



    private View.OnClickListener saveSettingClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            int port;
            try
            {
                // Empty or non-numeric text, such as "" or "80a", throws NumberFormatException;
                // the handler marks the port field and returns before the IP is read, so nothing
                // is saved.
                port = Integer.valueOf(portEditText.getText().toString());
            }
            catch (NumberFormatException e)
            {
                portEditText.setError("Invalid port entered");
                return;
            }
            String ipAddress = inetAddressEditText.getText().toString();

            if(checkIPAddress(ipAddress))
            {
                // Loads the whole device table, changes only the "DEFAULT" entry in place and
                // saves the whole table back, so the other entries are passed to saveDevices
                // unchanged.
                Hashtable<String, RemoteDeviceData> devices =  SharedPrefenceWrapper.getDevices(SettingsActivityOLD.this);
                RemoteDeviceData defaultDevice = devices.get("DEFAULT");
                defaultDevice.deviceAddress = ipAddress;
                defaultDevice.devicePort = port;
                SharedPrefenceWrapper.saveDevices(devices, SettingsActivityOLD.this);
                devices.clear();

                setResult(USER_SAVE);
                finish();
            }
            else
            {
                inetAddressEditText.setError("Invalid IP entered");
            }

        }
    };

    /**
     * matches() requires the whole string to be an address, so leading or trailing spaces fail the
     * check.
     */
    private boolean checkIPAddress(String ip) {
        Matcher ipAddressChecker = Patterns.IP_ADDRESS.matcher(ip);
        return ipAddressChecker.matches();
    }

    private View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            setResult(USER_CANCEL);
            finish();
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        inetAddressEditText.removeTextChangedListener(inetAdrressTextWatcher);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The watcher is attached only between onResume and onPause, so it checks edits made while
        // the screen is in the foreground; the setText calls in onCreate run before onResume and
        // are not checked.
        inetAddressEditText.addTextChangedListener(inetAdrressTextWatcher);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity_old);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null)
        {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }

        inetAddressEditText = findViewById(R.id.inetAddressEditText);
        portEditText = findViewById(R.id.portEditText);
        saveSettingButton = findViewById(R.id.saveSettingButton);
        saveSettingButton.setOnClickListener(saveSettingClickListener);

        cancelButton = findViewById(R.id.cancelSettingButton);
        cancelButton.setOnClickListener(cancelClickListener);

        // Fills the fields from the stored "DEFAULT" device, showing the port as its decimal
        // string.
        Hashtable<String, RemoteDeviceData> devices =  SharedPrefenceWrapper.getDevices(SettingsActivityOLD.this);
        RemoteDeviceData defaultDevice = devices.get("DEFAULT");
        inetAddressEditText.setText(defaultDevice.deviceAddress);
        portEditText.setText(String.valueOf(defaultDevice.devicePort));

        devices.clear();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled in onCreate ends the screen the same way cancel does, returning
        // USER_CANCEL.
        if(item.getItemId() == android.R.id.home)
        {
            setResult(USER_CANCEL);
            finish();
        }

        return super.onOptionsItemSelected(item);
    }
}
