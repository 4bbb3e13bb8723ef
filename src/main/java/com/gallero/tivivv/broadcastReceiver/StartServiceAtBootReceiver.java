/*
 * Opens MainActivity once the device has finished booting, and only if the start-at-boot
 * preference in SharedPrefs is on. Every other broadcast is ignored.
 */
package com.gallero.tivivv.broadcastReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.gallero.tivivv.sharedPrefs.SharedPrefs;
import com.gallero.tivivv.ui.MainActivity;

import kotlin.jvm.internal.Intrinsics;

public final class StartServiceAtBootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent throws here, before the action is checked.
        Intrinsics.checkNotNull(intent);
        if (Intrinsics.areEqual("android.intent.action.BOOT_COMPLETED", intent.getAction()) && SharedPrefs.Companion.getInstance().getStartBoot()) {
            // NEW_TASK is needed because a receiver's context is not an activity.
            Intent mainIntent = new Intent(context, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (context != null) {
                context.startActivity(mainIntent);
            }
        }
    }
}
