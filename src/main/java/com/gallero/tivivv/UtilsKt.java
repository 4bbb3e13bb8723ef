/*
 * Holds app-wide helpers: recursive file deletion, and conversion of zone-stamped timestamps into
 * clock-time or day strings for display. It also shows styled toasts through FancyToast and plays
 * an enlarge animation for a focused view. Both formatting methods share the static DATE_FORMAT
 * parser and reset its time zone before each parse.
 */
package com.gallero.tivivv;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.Keep;

import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorCompat;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import com.shashank.sony.fancytoastlib.FancyToast;

public final class UtilsKt {

    /**
     * Expects fourteen digits (year, month, day, hour, minute, second), a space, then a zone
     * offset such as +0100. No Locale is given, so the device default locale applies.
     */
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyyMMddHHmmss Z");

    public static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("HH:mm", Locale.US);

    /**
     * The leading and trailing spaces appear in the output. A yyy field prints the full year, so
     * four-digit years stay four digits.
     */
    public static final SimpleDateFormat DAY_FORMAT = new SimpleDateFormat(" MM/dd/yyy ", Locale.US);

    // Deletes a file, or a directory with all of its contents; false as soon as one deletion fails
    public static final boolean deleteRecursively(File file) {
        // A path that is neither a directory nor a file, such as a missing one, gives false.
        if (!file.isDirectory()) return file.isFile() ? file.delete() : false;
        String[] children = file.list();
        int count = children.length;

        for (int index = 0; index < count; ++index) {
            String child = children[index];
            // Children are deleted first because a directory can only be removed once it is empty.
            // After the first failure, the remaining entries are left untouched.
            if (!deleteRecursively(new File(file, child))) {
                return false;
            }
        }

        return file.delete();
    }

    public static final String formatTime(String date) {
        try {
            UtilsKt.DATE_FORMAT.setTimeZone(TimeZone.getDefault());
            // The output is shown in the device's default time zone, because TIME_FORMAT sets no
            // zone of its own.
            return TIME_FORMAT.format(UtilsKt.DATE_FORMAT.parse(date).getTime());
        } catch (Exception e) {
            // Null input or a string not matching DATE_FORMAT lands here, so callers get "00:00"
            // instead of an exception.
            return "00:00";
        }
    }

    public static final String formatDate(String date) {
        try {
            UtilsKt.DATE_FORMAT.setTimeZone(TimeZone.getDefault());
            return DAY_FORMAT.format(UtilsKt.DATE_FORMAT.parse(date).getTime());
        } catch (Exception e) {
            return "00/00/0000";
        }
    }

    public static final void showSuccessToast(Context context, String message) {
        // The three toast helpers differ only in the FancyToast type constant, which picks the
        // style.
        FancyToast.makeText(context, message, Toast.LENGTH_SHORT, FancyToast.SUCCESS, false).show();
    }

    public static final void showErrorToast(Context context, String message) {
        FancyToast.makeText(context, message, Toast.LENGTH_SHORT, FancyToast.ERROR, false).show();
    }

    public static final void showWarningToast(Context context, String message) {
        FancyToast.makeText(context, message, Toast.LENGTH_SHORT, FancyToast.WARNING, false).show();
    }

    @Keep
    public static final void focusStatus(View itemView) {
        // Grows the view 15% in width and 25% in height and lifts it by 1 in Z over 400 ms. It
        // stays that way until another animation changes it.
        ViewPropertyAnimatorCompat animator = ViewCompat.animate(itemView);
        animator.scaleX(1.15F);
        animator.scaleY(1.25F);
        animator.translationZ(1.0F);
        animator.setDuration(400L);

        animator.start();
    }
}
