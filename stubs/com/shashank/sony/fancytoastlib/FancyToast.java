// Stand-in for the FancyToast library (not served by the registries here): a Toast whose
// coloured view tells the types the app passes apart (UtilsKt: 3 success, 4 error, 1 warning).
package com.shashank.sony.fancytoastlib;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;
import android.widget.Toast;

public final class FancyToast {
    public static final int SUCCESS = 3;
    public static final int ERROR = 4;
    public static final int WARNING = 1;

    private FancyToast() {}

    public static Toast makeText(Context context, CharSequence message, int duration, int type, boolean androidIcon) {
        Toast toast = Toast.makeText(context, message, duration);
        TextView view = new TextView(context);
        view.setText(message);
        view.setTextColor(Color.WHITE);
        view.setPadding(32, 16, 32, 16);
        view.setBackgroundColor(type == SUCCESS ? 0xFF2E7D32 : type == ERROR ? 0xFFC62828 : type == WARNING ? 0xFFEF6C00 : 0xFF1565C0);
        toast.setView(view);
        return toast;
    }
}
