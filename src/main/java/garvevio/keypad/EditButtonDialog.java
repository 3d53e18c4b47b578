/*
 * Dialog for editing one keypad button: its color through three RGB seek bars with a live preview,
 * the text it sends, its label and its target device. Before showing it, the caller sets the
 * callbacks, the button key and optionally the existing data. onStart looks up the views, fills
 * the device spinner from the callbacks, then loads the initial data and color. Pressing set
 * builds a new ButtonDataContainer from the current widget values and, when a key is set, hands it
 * to onButtonDataChaged after dismissing.
 */
package garvevio.keypad;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatSeekBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Set;

public class EditButtonDialog extends android.support.v4.app.DialogFragment implements SeekBar.OnSeekBarChangeListener{

    private View rootView;

    /**
     * View references are looked up again on every onStart, so they are valid only after the
     * dialog has started.
     */
    private AppCompatButton cancelButton = null;
    private AppCompatButton setButton = null;
    private AppCompatSeekBar redSeekBar = null;
    private AppCompatSeekBar greenSeekBar = null;
    private AppCompatSeekBar blueSeekBar = null;

    private TextView redTextView = null;
    private TextView greenTextView = null;
    private TextView blueTextView = null;
    private EditText toSendText = null;
    private EditText buttonNameText = null;

    private View paletteView = null;
    private Spinner deviceSpinner = null;

    private ButtonEditorCallbacks  buttonEditorCallbacks = null;
    /**
     * Key of the button being edited; without a non-empty key the set button just dismisses and
     * reports nothing.
     */
    private String currentItemKey;

    /**
     * Values to prefill; when null the dialog starts with the accent color, empty text fields and
     * the spinner's first entry.
     */
    private ButtonDataContainer initialButtonData = null;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The title bar is removed here because window features must be requested before the
        // content is set.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        rootView = inflater.inflate(R.layout.dialog_choose_color, null);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();

        cancelButton = rootView.findViewById(R.id.dialogCancelButton);
        setButton = rootView.findViewById(R.id.dialogSetButton);
        redSeekBar = rootView.findViewById(R.id.dialogRedSeekBar);
        greenSeekBar = rootView.findViewById(R.id.dialogGreenSeekBar);
        blueSeekBar = rootView.findViewById(R.id.dialogBlueSeekBar);
        redTextView = rootView.findViewById(R.id.dialogRedText);
        greenTextView = rootView.findViewById(R.id.dialogGreenText);
        blueTextView = rootView.findViewById(R.id.dialogBlueText);
        toSendText = rootView.findViewById(R.id.toSendEditText);
        buttonNameText = rootView.findViewById(R.id.buttonNameEditText);
        deviceSpinner = rootView.findViewById(R.id.deviceSpinner);
        buttonNameText.setMaxLines(3);
        paletteView = rootView.findViewById(R.id.colorPalette);

        // If initial data is given, callbacks must be set too, because the prefill loop below
        // reads the adapter installed here.
        if (buttonEditorCallbacks != null) {
            Set<String> keysSet = buttonEditorCallbacks.getDeviceNames();
            // Spinner order follows the iteration order of the returned set.
            String[] keys = keysSet.toArray(new String[keysSet.size()]);
            ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, keys);
            spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            deviceSpinner.setAdapter(spinnerAdapter);
        }

        Integer startColor = ContextCompat.getColor(getActivity(), R.color.colorAccent);

        if (initialButtonData != null)
        {
            // The initial data must carry a color, since the value is unboxed for Color.red below.
            startColor = initialButtonData.getButtonColor();
            toSendText.setText(initialButtonData.getButtonData());
            buttonNameText.setText(initialButtonData.getButtonName());
            boolean selected = false;

            ArrayAdapter<String> adapter = ((ArrayAdapter<String>)deviceSpinner.getAdapter());
            // Selects the first entry equal to the stored device name ignoring case; if none
            // matches, the spinner keeps its default selection. The stored device name must be
            // non-null.
            for(int position=0; position<adapter.getCount() && !selected; position++)
            {
                if (initialButtonData.getButtonDevice().equalsIgnoreCase(adapter.getItem(position))) {
                    deviceSpinner.setSelection(position);
                    selected = true;
                }
            }
        }



        // Each bar holds one 0-255 channel, e.g. 0xFF336699 sets 51, 102 and 153. The listeners
        // are attached only at the end, so these calls do not refresh the preview; the next lines
        // update it directly.
        redSeekBar.setProgress(Color.red(startColor));
        greenSeekBar.setProgress(Color.green(startColor));
        blueSeekBar.setProgress(Color.blue(startColor));
        paletteView.setBackgroundColor(startColor);

        showColorInfo(startColor);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        setButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The color is read from the bars rather than initialButtonData, so the saved
                // color is always opaque.
                ButtonDataContainer newBtnData = new ButtonDataContainer(currentItemKey,
                                                getCurrentColor(),
                                                getStringToSend(),
                                                getButtonName());
                // getSelectedItem is null when the spinner has no entries, which leaves the device
                // null.
                newBtnData.setButtonDevice((String)deviceSpinner.getSelectedItem());
                // Dismisses first, so the callback runs while the dialog is already closing.
                dismiss();
                if ( buttonEditorCallbacks != null && currentItemKey != null && !currentItemKey.isEmpty() ) {
                    buttonEditorCallbacks.onButtonDataChaged(currentItemKey, newBtnData);
                }
            }
        });

        redSeekBar.setOnSeekBarChangeListener(this);
        greenSeekBar.setOnSeekBarChangeListener(this);
        blueSeekBar.setOnSeekBarChangeListener(this);
        // Resizes the window for the soft keyboard so the text fields stay visible.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    private String getButtonName() {
        return buttonNameText.getText().toString();
    }

    private String getStringToSend() {
        return toSendText.getText().toString();
    }

    /**
     * Fires for programmatic and user changes alike, and rebuilds the color from all three bars,
     * not just the changed one.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        int newColor = getCurrentColor();
        showColorInfo(newColor);
        paletteView.setBackgroundColor(newColor);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Replaces an out-of-range channel with 100 instead of clamping it, e.g. 300 becomes 100.
     */
    private int checkColorRange(int value) {
        if (value < 0 || value > 255) {
            value = 100;
        }
        return value;
    }

    /**
     * Combines the three bars into an opaque color, e.g. 255, 0, 128 gives 0xFFFF0080.
     */
    private int getCurrentColor() {
        int red = checkColorRange(redSeekBar.getProgress());
        int green = checkColorRange(greenSeekBar.getProgress());
        int blue = checkColorRange(blueSeekBar.getProgress());
        return Color.rgb(red, green, blue);
    }

    private void showColorInfo(int color) {
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);
        redTextView.setText("R: " + r);
        greenTextView.setText("G: " + g);
        blueTextView.setText("B: " + b);
    }

    /**
     * The three setters must be called before the dialog is shown, because onStart reads their
     * values.
     */
    public void setButtonEditorCallbacks(ButtonEditorCallbacks buttonEditorCallbacks) {
        this.buttonEditorCallbacks = buttonEditorCallbacks;
    }

    public void setCurrentItemKey(String currentItemKey) {
        this.currentItemKey = currentItemKey;
    }

    public void setInitialButtonData(ButtonDataContainer buttonData)
    {
        this.initialButtonData = buttonData;
    }

}
