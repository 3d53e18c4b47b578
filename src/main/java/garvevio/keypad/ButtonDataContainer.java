/*
 * Holds one keypad button's key, color, text to send, display name and device name, and converts
 * them to and from a JSON object. fromJSONObject fills the fields from JSON. It falls back to the
 * key for missing text and name, and to "DEFAULT" for a missing device. It reports success only
 * when a non-empty key was read. Equality and hash code depend on the key alone, so two containers
 * with the same key but different colors count as equal.
 */
package garvevio.keypad;

import org.json.JSONObject;

public class ButtonDataContainer {
    private static final String PREF_JSON_KEY = "key";
    private static final String PREF_JSON_BDATA = "toSend";
    private static final String PREF_JSON_BCOLOR = "color";
    private static final String PREF_JSON_BNAME = "btnName";
    private static final String PREF_JSON_BDEVICE = "device";

    public String getButtonDevice() {
        return buttonDevice;
    }

    public void setButtonDevice(String buttonDevice) {
        this.buttonDevice = buttonDevice;
    }


    private String buttonKey;
    private String buttonData;
    /**
     * Boxed so it can stay null; put with a null value leaves the color key out of toJSONObject's
     * output.
     */
    private Integer buttonColor;
    private String buttonName;

    /**
     * Left null by both constructors; only fromJSONObject supplies the "DEFAULT" fallback.
     */
    private String buttonDevice;

    public ButtonDataContainer(String buttonKey, Integer buttonColor, String buttonData, String buttonName) {
        this.buttonKey = buttonKey;
        this.buttonColor = buttonColor;
        this.buttonData = buttonData;
        this.buttonName = buttonName;
    }

    public ButtonDataContainer() {

    }

    public String getButtonKey() {
        return buttonKey;
    }

    public String getButtonData() {
        return buttonData;
    }

    public void setButtonData(String buttonData) {
        this.buttonData = buttonData;
    }

    public Integer getButtonColor() {
        return buttonColor;
    }

    public void setButtonColor(Integer buttonColor) {
        this.buttonColor = buttonColor;
    }

    public String getButtonName() {
        return buttonName;
    }

    public void setButtonName(String buttonName) {
        this.buttonName = buttonName;
    }

    /**
     * Returns null rather than a partly filled object if any put throws.
     */
    public JSONObject toJSONObject()
    {
        JSONObject buttonObject = new JSONObject();

        try {
            buttonObject.put(PREF_JSON_KEY, buttonKey);
            buttonObject.put(PREF_JSON_BCOLOR, buttonColor);
            buttonObject.put(PREF_JSON_BDATA, buttonData);
            buttonObject.put(PREF_JSON_BNAME, buttonName);
            buttonObject.put(PREF_JSON_BDEVICE, buttonDevice);
        }
        catch (Exception e)
        {
            buttonObject = null;
        }
        return buttonObject;
    }

    /**
     * Overwrites fields in place and returns false on null input or a missing or empty key, yet
     * fields read before that check stay set. Example: {"key":"A1"} gives data "A1", name "A1",
     * device "DEFAULT" and leaves the color unchanged.
     */
    public boolean fromJSONObject(JSONObject jObj) {

        boolean result = false;
        if (jObj != null) {
            // The null fallback keeps the key null when absent, which makes the result false
            // below.
            buttonKey = jObj.optString(PREF_JSON_KEY, null);
            // Color is only replaced when the entry is present, so an earlier value survives;
            // optInt yields 0 if the entry is not a number.
            if (jObj.has(PREF_JSON_BCOLOR)) {
                buttonColor = jObj.optInt(PREF_JSON_BCOLOR);
            }
            // Data and name default to the key read just above, so this order of assignments
            // matters.
            buttonData = jObj.optString(PREF_JSON_BDATA, buttonKey);
            buttonName = jObj.optString(PREF_JSON_BNAME, buttonKey);
            buttonDevice = jObj.optString(PREF_JSON_BDEVICE, "DEFAULT");

            if ((buttonKey != null) && !buttonKey.isEmpty()) {
                result = true;
            }
        }
        return result;
    }

    /**
     * A string that fails to parse leaves newJObj null, so the call below returns false without
     * touching any field.
     */
    public boolean fromJSONObject(String jsonString) {
        JSONObject newJObj = null;
        try {

            newJObj = new JSONObject(jsonString);

        } catch ( Exception e )
        {

        }
        return fromJSONObject(newJObj);
    }

    /**
     * Compares by key only and needs a non-null buttonKey on this object.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ButtonDataContainer that = (ButtonDataContainer) o;

        return buttonKey.equals(that.buttonKey);

    }

    /**
     * Matches equals by hashing only buttonKey, which must be non-null here too.
     */
    @Override
    public int hashCode() {
        return buttonKey.hashCode();
    }
}
