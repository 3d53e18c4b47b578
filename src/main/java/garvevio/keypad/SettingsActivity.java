/*
 * Lists the stored devices as tiles, four per row, each with an edit button and, except for the
 * DEFAULT device, a delete button. The device map is loaded once on create; adding, editing or
 * deleting changes that map, saves the whole map to preferences and redraws the list. The dialog
 * opened last is remembered so it can be dismissed when the screen pauses.
 */
package garvevio.keypad;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Hashtable;

public class SettingsActivity extends AppCompatActivity implements DeviceEditorCallbacks {
    private LinearLayout mainRowLayout;
    private Button newDeviceButton;

    /**
     * Most recently shown device dialog, or null; only one is tracked at a time.
     */
    private EditDeviceDialog openedDialog = null;

    private View.OnClickListener newDeviceClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Opens a blank dialog; a device created in it comes back through onDeviceDataChaged.
            EditDeviceDialog newDevice = new EditDeviceDialog();
            newDevice.setDeviceEditorCallbacksListener(SettingsActivity.this);
            newDevice.show(getSupportFragmentManager(),"deviceDialog");
            openedDialog = newDevice;
        }
    };

    private Hashtable<String, RemoteDeviceData> devices = null;

    private View.OnClickListener editDeviceClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View editButtonView) {
            // The tag holds the device name, which is the map key; the dialog gets the stored
            // object itself as its starting data.
            if(FullscreenTableActivity.checkTagIsAString(editButtonView,R.id.deviceButtonTag)){
                RemoteDeviceData remoteDevice = devices.get(editButtonView.getTag(R.id.deviceButtonTag));
                EditDeviceDialog editDeviceDialog = new EditDeviceDialog();
                editDeviceDialog.setInitialDeviceData(remoteDevice);
                editDeviceDialog.setDeviceEditorCallbacksListener(SettingsActivity.this);
                editDeviceDialog.show(getSupportFragmentManager(),"editdevice");
                openedDialog = editDeviceDialog;
            }
        }
    };

    private View.OnClickListener deleteDeviceClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View deleteButtonView) {
            // Asks for confirmation first; only "Yes" removes the device, saves the map and
            // redraws, while "No" just closes the dialog.
            if(FullscreenTableActivity.checkTagIsAString(deleteButtonView,R.id.deviceButtonTag)){
                final RemoteDeviceData remoteDevice = devices.get(deleteButtonView.getTag(R.id.deviceButtonTag));
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which){
                            case DialogInterface.BUTTON_POSITIVE:
                                devices.remove(remoteDevice.getDeviceName());
                                SharedPrefenceWrapper.saveDevices(devices,SettingsActivity.this);
                                dialog.dismiss();
                                drawDevices();
                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                                dialog.dismiss();
                                break;
                        }
                    }
                };
                AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this);
                builder.setMessage("Delete "+remoteDevice.getDeviceName()+" device?")
                    .setPositiveButton("Yes", dialogClickListener)
                    .setNegativeButton("No", dialogClickListener).show();
            }
        }
    };

    @Override
    protected void onPause() {
        // Closes the tracked device dialog, if any, before pausing.
        dismissOpenedDialog();
        super.onPause();
    }

    private void dismissOpenedDialog(){
        if(openedDialog != null){
            openedDialog.dismiss();
            openedDialog = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity);
        // When nothing usable is stored, getDevices returns a map holding just the DEFAULT device.
        devices = SharedPrefenceWrapper.getDevices(this);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        ActionBar actionB = getSupportActionBar();
        if(actionB != null){
            actionB.setDisplayHomeAsUpEnabled(true);
            actionB.setDisplayShowHomeEnabled(true);
        }

        newDeviceButton = findViewById(R.id.newDeviceButton);
        newDeviceButton.setOnClickListener(newDeviceClick);

        mainRowLayout = findViewById(R.id.mainTable);

        drawDevices();
    }

    /**
     * Rows of four: rowCount cycles 0 to 3 and a new row starts each time it is 0, so five devices
     * give one full row and a second row with one tile. Tile order follows the Hashtable's key
     * order, which is not sorted.
     */
    private void drawDevices(){
        mainRowLayout.removeAllViews();
        int rowCount = 0;
        LayoutInflater inflater = getLayoutInflater();
        LinearLayout currentRow = null;
        for (String deviceName : devices.keySet()) {
            if(rowCount == 0){
                currentRow = (LinearLayout) inflater.inflate(R.layout.inflate_llayout,mainRowLayout,false);
                mainRowLayout.addView(currentRow);
            }
            RemoteDeviceData deviceData = devices.get(deviceName);
            View inflatedDevice = inflater.inflate(R.layout.device_button,currentRow,false);
            setDeviceView(inflatedDevice,deviceData);
            currentRow.addView(inflatedDevice);
            rowCount = (rowCount+1)%4;
        }
    }

    private void setDeviceView(View deviceView, RemoteDeviceData device){
        ImageButton modifyButton = deviceView.findViewById(R.id.deviceButtonModify);
        ImageButton deleteButton = deviceView.findViewById(R.id.deviceButtonDelete);
        TextView deviceNameTextView = deviceView.findViewById(R.id.deviceNameTextView);
        deviceNameTextView.setText(device.getDeviceName());
        modifyButton.setTag(R.id.deviceButtonTag,device.getDeviceName());
        modifyButton.setOnClickListener(editDeviceClickListener);
        // The DEFAULT device gets no delete tag or listener, so it cannot be removed here; the
        // match ignores case.
        if(!device.getDeviceName().equalsIgnoreCase("DEFAULT")) {
            deleteButton.setTag(R.id.deviceButtonTag, device.getDeviceName());
            deleteButton.setOnClickListener(deleteDeviceClickListener);
            deleteButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow closes this screen and returns to the previous one.
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDeviceDataChaged(RemoteDeviceData newDevice, boolean isDevNew) {
        // A new device is added under its name; an existing one keeps its stored object and only
        // takes the new address and port, so an edit cannot rename it. The map is then saved, the
        // dialog closed and the list redrawn.
        if(isDevNew){
            devices.put(newDevice.getDeviceName(),newDevice);
        }
        else{
            RemoteDeviceData currentDeviceInCollection = devices.get(newDevice.getDeviceName());
            currentDeviceInCollection.cloneData(newDevice);
        }
        SharedPrefenceWrapper.saveDevices(devices,this);
        dismissOpenedDialog();
        drawDevices();
    }

    @Override
    public boolean isDeviceNameUsed(String deviceName) {
        // Exact, case-sensitive lookup against the stored keys, which are uppercased names.
        return devices.containsKey(deviceName);
    }
}
