/*
 * Serves eight click actions from one View.OnClickListener type. Each constructor fixes a kind
 * from 0 to 7 and stores a matching target and payload. onClick switches on kind, casts both back
 * to that constructor's types and forwards them with the clicked view. Kinds 0 and 1 call ExoPlay
 * helpers, kinds 2, 3, 4 and 6 hand the bound item to a listener held by its adapter, kind 5 opens
 * a ChooseDialog with two play options, and kind 7 sends the dialog's channel to another app by
 * intent.
 */
package app.player;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import adapters.ChannelAdapter;
import adapters.FileAdapter;
import adapters.M3UAdapter;
import adapters.PlaylistItemAdapter;
import adapters.UrlAdapter;

import com.google.android.exoplayer2.ui.PlayerView;
import com.gallero.tivivv.ExoPlay.ExoPlay;
import com.gallero.tivivv.R;
import com.gallero.tivivv.UtilsKt;
import com.gallero.tivivv.models.M3UItem;
import com.gallero.tivivv.models.UrlItem;
import com.gallero.tivivv.ui.MainActivity;
import com.gallero.tivivv.ui.PlayActivityTwo;

import dialogs.ChannelActionsDialog;
import dialogs.ChooseDialog;

import kotlin.jvm.internal.Intrinsics;

import java.io.File;
import java.util.Objects;

import listeners.PlayOptionClickListener;

public final class ActionClickListener implements View.OnClickListener {
    /**
     * Set once by a constructor to a value from 0 to 7; it alone picks the onClick branch and
     * fixes which types target and payload hold.
     */
    public final int kind;
    /**
     * Stored as Object and cast back in onClick; the casts hold because each constructor pairs its
     * kind with fixed parameter types, so a new kind needs a new constructor and a new case
     * together.
     */
    public final Object target;
    public final Object payload;

    public ActionClickListener(MainActivity activity, AppCompatActivity playerHolder) {
        this.kind = 0;
        this.target = activity;
        this.payload = playerHolder;
    }

    public ActionClickListener(PlayerView playerView, AppCompatActivity playerHolder) {
        this.kind = 1;
        this.target = playerView;
        this.payload = playerHolder;
    }

    /**
     * Kinds 2 to 6 bind one item when the listener is built, so a click reports that item even if
     * the adapter's data changes afterwards.
     */
    public ActionClickListener(FileAdapter adapter, File file) {
        this.kind = 2;
        this.target = adapter;
        this.payload = file;
    }

    public ActionClickListener(PlaylistItemAdapter adapter, M3UItem m3uItem) {
        this.kind = 3;
        this.target = adapter;
        this.payload = m3uItem;
    }

    public ActionClickListener(M3UAdapter adapter, M3UItem m3uItem) {
        this.kind = 4;
        this.target = adapter;
        this.payload = m3uItem;
    }

    public ActionClickListener(ChannelAdapter adapter, M3UItem m3uItem) {
        this.kind = 5;
        this.target = adapter;
        this.payload = m3uItem;
    }

    public ActionClickListener(UrlAdapter adapter, UrlItem urlItem) {
        this.kind = 6;
        this.target = adapter;
        this.payload = urlItem;
    }

    /**
     * The stored view is used only for its Context, which sendChannel needs to start the activity
     * and show the error toast.
     */
    public ActionClickListener(ChannelActionsDialog fragment, View view) {
        this.kind = 7;
        this.target = fragment;
        this.payload = view;
    }

    @Override
    public final void onClick(View v) {
        switch (kind) {
            case 0:
                ExoPlay.toggleFullscreen((MainActivity) target, (AppCompatActivity) payload, v);
                break;
            case 1:
                ExoPlay.cycleResizeMode((PlayerView) target, (AppCompatActivity) payload, v);
                break;
            case 2:
                openFile((FileAdapter) target, (File) payload, v);
                break;
            case 3:
                clickItem((PlaylistItemAdapter) target, (M3UItem) payload, v);
                break;
            case 4:
                clickItem((M3UAdapter) target, (M3UItem) payload, v);
                break;
            case 5:
                choosePlayer((ChannelAdapter) target, (M3UItem) payload, v);
                break;
            case 6:
                clickUrl((UrlAdapter) target, (UrlItem) payload, v);
                break;
            default:
                sendChannel((ChannelActionsDialog) target, (View) payload, v);
                break;
        }
    }

    final void openFile(FileAdapter adapter, File fileItem, View it) {
        FileAdapter.OnFileClickListener listener = adapter.fileClickListener;
        // checkNotNull throws a NullPointerException when no file listener is set, so the file is
        // only ever passed to a present listener.
        Intrinsics.checkNotNull(listener);
        listener.onFileClick(fileItem);
    }

    final void clickItem(PlaylistItemAdapter adapter, M3UItem m3uItem, View it) {
        // The two clickItem overloads differ only in adapter type; a null itemClickListener ends
        // in a NullPointerException here.
        adapter.itemClickListener.onItemClick(m3uItem);
    }

    final void clickItem(M3UAdapter adapter, M3UItem m3uItem, View it) {
        adapter.itemClickListener.onItemClick(m3uItem);
    }

    // Lets the user choose how to play the channel.
    final void choosePlayer(ChannelAdapter adapter, M3UItem m3uItem, View it) {
        PlayActivityTwo activity = adapter.activity;
        // The activity and the item name must both be non-null; each check throws before any
        // dialog is built.
        Objects.requireNonNull(activity);
        String itemName = m3uItem.getItemName();
        Intrinsics.checkNotNull(itemName);
        ChooseDialog chooseDialog = new ChooseDialog(itemName, activity);
        chooseDialog.show();
        // play1 and play2 are read only after show(); if either is still null the helper throws,
        // so the throw null after it never runs.
        TextView play1 = chooseDialog.play1;
        if (play1 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("play1");
            throw null;
        }
        // The two option listeners share activity, item and dialog; only the last argument, 0 or
        // 1, differs between them.
        play1.setOnClickListener(new PlayOptionClickListener(activity, m3uItem, chooseDialog, 0));
        TextView play2 = chooseDialog.play2;
        if (play2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("play2");
            throw null;
        }
        play2.setOnClickListener(new PlayOptionClickListener(activity, m3uItem, chooseDialog, 1));
    }

    final void clickUrl(UrlAdapter adapter, UrlItem urlItem, View it) {
        adapter.urlClickListener.onUrlClick(urlItem);
    }

    // Hands the channel to an external app and shows an error when none can take it.
    final void sendChannel(ChannelActionsDialog dialog, View view, View it) {
        // The six extras come from the dialog's channelItem, and a receiving app must read them
        // under these exact keys.
        Intent intent = new Intent("com.dinhlap.mitv.Tivi");
        intent.putExtra("itemChannel", dialog.channelItem.getItemChannel());
        intent.putExtra("channelID", dialog.channelItem.getChannelID());
        intent.putExtra("itemName", dialog.channelItem.getItemName());
        intent.putExtra("itemIcon", dialog.channelItem.getItemIcon());
        intent.putExtra("itemUrl", dialog.channelItem.getItemUrl());
        intent.putExtra("drmLicense", dialog.channelItem.getDrmLicense());
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        // Any exception from startActivity, such as no activity handling the action, is caught so
        // the click does not crash.
        try {
            view.getContext().startActivity(intent);
        } catch (Exception ex) {
            Context context = view.getContext();
            String message = dialog.getString(R.string.send_hometv_error);
            UtilsKt.showErrorToast(context, message);
        }
        // dismiss runs on both outcomes, so the dialog closes whether or not another app took the
        // channel.
        dialog.dismiss();
    }

}
