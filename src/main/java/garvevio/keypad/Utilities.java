package garvevio.keypad;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v4.content.ContextCompat;

public final class Utilities {

    private Utilities() {
    }

    /**
     * The same colour for every state. A null colour (a stored button without one) falls back to
     * the accent colour.
     */
    public static ColorStateList getCStateList(Integer color, Context context) {
        return ColorStateList.valueOf(color != null ? color : ContextCompat.getColor(context, R.color.colorAccent));
    }
}
