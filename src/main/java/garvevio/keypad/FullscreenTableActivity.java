/*
 * Presents a keypad of 24 buttons per page (4 rows by 6 columns) across six pages chosen from a
 * left-hand panel, with each button's settings read from preferences and kept on the button as a
 * JSON string tag. In normal mode a press parses that tag and sends a UDP packet to the named
 * device. With the edit toggle on, a press opens a dialog whose result returns through
 * onButtonDataChaged, which redraws the grid and saves the table. The device map is reloaded from
 * preferences on every resume and dropped on pause, so devices saved on the settings screen take
 * effect on return.
 */
package garvevio.keypad;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.GridLayout;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Toast;
import android.widget.ToggleButton;

import garvevio.keypad.net.UdpUtilities;

import java.util.Hashtable;
import java.util.Random;
import java.util.Set;

public class FullscreenTableActivity extends AppCompatActivity implements AsyncErrorCallback, ButtonEditorCallbacks {

    private static final Random random = new Random();

    private GridLayout mainTable = null;

    private LinearLayout leftMenuPanel = null;

    private ToggleButton editButton = null;

    /**
     * One-based page number, kept between 1 and 6; it forms the first part of every button key.
     */
    private int currentPage = 1;

    /**
     * Both activities call this before casting a tag, so a missing or non-String tag is skipped
     * instead of failing the cast.
     */
    public static boolean checkTagIsAString(View view, @IdRes int tag){
        return view.getTag(tag) != null && view.getTag(tag) instanceof String;
    }

    /**
     * Alpha is fixed at 255 and each of red, green and blue is drawn from 0 to 255.
     */
    public int getRandomColor(){
        return Color.argb(255,random.nextInt(256),random.nextInt(256),random.nextInt(256));
    }

    /**
     * Device name to target, filled in onResume and set to null in onPause; a button's device name
     * must match a key here exactly for its press to send anything.
     */
    private Hashtable<String, RemoteDeviceData> devices = null;

    /**
     * The button's JSON tag is rebuilt into a ButtonDataContainer and its device name looked up;
     * if no such device is stored, the press does nothing, and send errors come back through
     * onError as a toast.
     */
    private View.OnClickListener normalModeGridButtonClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            AppCompatButton pressedButton = (AppCompatButton)view;
            if(checkTagIsAString(pressedButton,R.id.udpBtnDataTag)) {
                String buttonJSONDataString = (String)pressedButton.getTag(R.id.udpBtnDataTag);
                ButtonDataContainer buttonDataHolder = new ButtonDataContainer();
                buttonDataHolder.fromJSONObject(buttonJSONDataString);
                if(devices.containsKey(buttonDataHolder.getButtonDevice())) {
                    UdpUtilities.sendUdpPacket(devices.get(buttonDataHolder.getButtonDevice()), buttonDataHolder, FullscreenTableActivity.this);
                }
            }
        }
    };

    private View.OnClickListener editModeGridButtonClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            AppCompatButton pressedButton = (AppCompatButton)view;
            // Takes the tint list's default color, or the accent color when the button has no tint
            // list.
            int pressedButtonsColor = pressedButton.getSupportBackgroundTintList() != null?
                    pressedButton.getSupportBackgroundTintList().getDefaultColor():
                    ContextCompat.getColor(FullscreenTableActivity.this,R.color.colorAccent);
            if(checkTagIsAString(pressedButton,R.id.udpBtnDataTag)) {
                String buttonJSONDataString = (String)pressedButton.getTag(R.id.udpBtnDataTag);
                ButtonDataContainer buttonDataHolder = new ButtonDataContainer();
                buttonDataHolder.fromJSONObject(buttonJSONDataString);
                // The dialog is keyed by the button key, seeded with the current data, and reports
                // edits back to this activity through onButtonDataChaged.
                EditButtonDialog editButtonDialog = new EditButtonDialog();
                editButtonDialog.setCurrentItemKey(buttonDataHolder.getButtonKey());
                editButtonDialog.setButtonEditorCallbacks(FullscreenTableActivity.this);
                editButtonDialog.setInitialButtonData(buttonDataHolder);
                editButtonDialog.show(getSupportFragmentManager(),"dialog");
            }
        }
    };

    private View.OnClickListener leftPageButtonCliclListener = new View.OnClickListener() {
        @Override
        public void onClick(View pressedButton) {
            // A missing, non-Integer or out-of-range tag falls back to page 1, e.g. a tag of 7
            // draws page 1.
            Object rtag = pressedButton.getTag(R.id.pageButtonTag);
            currentPage = rtag != null && rtag instanceof Integer ? (int) rtag : 1;
            currentPage = ((currentPage < 1) | (currentPage > 6))?1:currentPage;
            drawMainGrid();
        }
    };

    @Override
    protected void onResume() {
        // Drops any leftover map before loading a fresh copy, so changes saved by the settings
        // screen are picked up; getDevices can return null when the stored device JSON is
        // malformed.
        clearDevices();
        super.onResume();
        devices = SharedPrefenceWrapper.getDevices(this);
    }

    @Override
    protected void onPause() {
        clearDevices();
        super.onPause();
    }

    /**
     * Empties and releases the map; does nothing when it is already null.
     */
    private void clearDevices(){
        if(devices!=null) {
            devices.clear();
            devices = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.table_activity);

        mainTable = findViewById(R.id.mainTable);
        leftMenuPanel = findViewById(R.id.leftPanel);
        editButton = findViewById(R.id.editTableButton);
        hideActionBar();

        // Creates the six page buttons, each tagged with its page number and inserted at index
        // i-1, so they come before any children the layout already defines in that panel.
        for (int i = 1; i <= 6 ; i++) {
            AppCompatButton current = (AppCompatButton)
                    getLayoutInflater().inflate(R.layout.inflate_left_button,leftMenuPanel,false);
            current.setText("PAGE "+i);
            current.setTag(R.id.pageButtonTag,i);
            current.setOnClickListener(leftPageButtonCliclListener);
            leftMenuPanel.addView(current,i-1);
        }

        // Must run after editButton is found, because drawing checks the toggle to pick each
        // button's listener.
        drawMainGrid();

        findViewById(R.id.settingsLeftButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent goToSetings = new Intent(FullscreenTableActivity.this,SettingsActivity.class);
                startActivity(goToSetings);
            }
        });

        // Switching mode rebinds listeners on the buttons already in the grid; later redraws pick
        // the listener from the toggle state instead.
        editButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    for (int i = 0; i < mainTable.getChildCount(); i++) {
                        View tmpChild = mainTable.getChildAt(i);
                        if(tmpChild instanceof AppCompatButton) {
                            tmpChild.setOnClickListener(editModeGridButtonClick);
                        }
                    }
                }
                else{
                    for (int i = 0; i < mainTable.getChildCount(); i++) {
                        View tmpChild = mainTable.getChildAt(i);
                        if(tmpChild instanceof AppCompatButton) {
                            tmpChild.setOnClickListener(normalModeGridButtonClick);
                        }
                    }
                }
            }
        });
    }

    /**
     * Reads the table fresh from preferences, draws it, then clears the loaded copy, so nothing
     * holds the table between draws.
     */
    private void drawMainGrid(){
        Hashtable<String, ButtonDataContainer> storedButtons = SharedPrefenceWrapper.getColorTableFromPreferences(this);
        drawMainGrid(storedButtons);
        storedButtons.clear();
    }

    /**
     * Rebuilds the whole page from scratch; keys have the form K<page>-<row>-<column>, one-based,
     * so on page 2 i = 0 and j = 3 give "K2-1-4". Stored entries supply color, text and tag;
     * missing ones get an entry with the accent color, the key as text and device "DEFAULT", which
     * matches the uppercased name of the fallback device from getDevices.
     */
    private void drawMainGrid(Hashtable<String, ButtonDataContainer> storedButtons){

        mainTable.removeAllViews();

        // Clamped again because this overload is also reached directly after an edit.
        currentPage = ((currentPage < 1) | (currentPage > 6))?1:currentPage;

        for (int i = 0 ; i <4; i++) {
            for (int j = 0; j < 6; j++) {
                AppCompatButton newButton = (AppCompatButton) getLayoutInflater().inflate(R.layout.inflate_main_button, mainTable, false);
                String buttonKey = "K"+currentPage+"-"+(i+1)+"-"+(j+1);
                if(editButton.isChecked()) {
                    newButton.setOnClickListener(editModeGridButtonClick);
                }
                else{
                    newButton.setOnClickListener(normalModeGridButtonClick);
                }
                if(storedButtons.containsKey(buttonKey)){
                    ButtonDataContainer currentButton = storedButtons.get(buttonKey);
                    newButton.setSupportBackgroundTintList(Utilities.getCStateList(currentButton.getButtonColor(), this));
                    newButton.setText(currentButton.getButtonName());
                    newButton.setTag(R.id.udpBtnDataTag, currentButton.toJSONObject().toString());
                }else{
                    ButtonDataContainer currentButton = new ButtonDataContainer(buttonKey,ContextCompat.getColor(this,R.color.colorAccent),buttonKey,buttonKey);
                    currentButton.setButtonDevice("DEFAULT");
                    newButton.setTag(R.id.udpBtnDataTag,currentButton.toJSONObject().toString());
                    newButton.setText(buttonKey);
                }


                // Added in row-major order, 24 per page.
                mainTable.addView(newButton);
            }
        }
    }

    private void hideActionBar(){
        ActionBar aB = getSupportActionBar();
        if(aB != null){
            aB.hide();
        }
    }

    /**
     * Keeps red, green and blue and replaces only the alpha, e.g. 0xFF336699 with newAlpha 128
     * gives 0x80336699.
     */
    private int adjustColorAlpha(int color, int newAlpha){
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        return Color.argb(newAlpha,red,green,blue);
    }

    /**
     * Looks up the tint for the empty state set, falling back to the accent color when the list
     * has no match for it.
     */
    private int getButtonColor(AppCompatButton button){
        return button.getSupportBackgroundTintList().getColorForState(new int[0],ContextCompat.getColor(this,R.color.colorAccent));
    }

    @Override
    public void onError(String errorMessage) {
        Toast.makeText(this,errorMessage,Toast.LENGTH_LONG).show();
    }

    @Override
    public void onButtonDataChaged(String key, ButtonDataContainer newButtonData){
        // Reloads the stored table, replaces the entry under key, redraws from that same map
        // before saving it, then clears the local copy.
        Hashtable<String, ButtonDataContainer> storedButtons = SharedPrefenceWrapper.getColorTableFromPreferences(this);
        if(storedButtons.containsKey(key)){
            storedButtons.remove(key);
        }
        storedButtons.put(key,newButtonData);
        drawMainGrid(storedButtons);
        SharedPrefenceWrapper.saveButtonDataIntoPreferences(storedButtons,this);
        storedButtons.clear();
    }

    @Override
    public Set<String> getDeviceNames() {
        // These are the keys of the map loaded in onResume, offered to the button editor as device
        // choices.
        return devices.keySet();
    }
}
