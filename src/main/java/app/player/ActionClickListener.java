package app.player;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import adapters.ChannelAdapter;
import adapters.FileAdapter;
import adapters.M3UItemAdapter;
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

import e6.e_2;

import java.io.File;
import java.util.Objects;

import listeners.PlayOptionClickListener;

public final class ActionClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;
    public final Object payload;

    /**
     * Each constructor fixes kind to match the types it stores in target and payload. onClick
     * casts them back by kind, so a new constructor needs its own kind and case.
     */
    public ActionClickListener(MainActivity activity, e.h_2 playerHolder) {
        this.kind = 0;
        this.target = activity;
        this.payload = playerHolder;
    }

    public ActionClickListener(PlayerView playerView, e.h_2 playerHolder) {
        this.kind = 1;
        this.target = playerView;
        this.payload = playerHolder;
    }

    public ActionClickListener(FileAdapter adapter, File material) {
        this.kind = 2;
        this.target = adapter;
        this.payload = material;
    }

    public ActionClickListener(PlaylistItemAdapter adapter, M3UItem m3uItem) {
        this.kind = 3;
        this.target = adapter;
        this.payload = m3uItem;
    }

    public ActionClickListener(M3UItemAdapter adapter, M3UItem m3uItem) {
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

    public ActionClickListener(ChannelActionsDialog fragment, View onClick) {
        this.kind = 7;
        this.target = fragment;
        this.payload = onClick;
    }

    @Override
    public final void onClick(View v) {
        switch (kind) {
            case 0:
                ExoPlay.toggleFullscreen((MainActivity) target, (e.h_2) payload, v);
                break;
            case 1:
                ExoPlay.cycleResizeMode((PlayerView) target, (e.h_2) payload, v);
                break;
            case 2:
                invoke((FileAdapter) target, (File) payload, v);
                break;
            case 3:
                invoke((PlaylistItemAdapter) target, (M3UItem) payload, v);
                break;
            case 4:
                invoke((M3UItemAdapter) target, (M3UItem) payload, v);
                break;
            case 5:
                invoke((ChannelAdapter) target, (M3UItem) payload, v);
                break;
            case 6:
                invoke((UrlAdapter) target, (UrlItem) payload, v);
                break;
            // Only the ChannelActionsDialog constructor sets kind 7, so the default branch always
            // receives that pair.
            default:
                invoke((ChannelActionsDialog) target, (View) payload, v);
                break;
        }
    }

    final void invoke(FileAdapter adapter, File fileItem, View it) {
        e_2.g(adapter, "this$0");
        // The adapter's fileClickListener must be set before the click. The file is passed on
        // unchanged.
        FileAdapter.OnFileClickListener listener = adapter.fileClickListener;
        e_2.e(listener);
        listener.onFileClick(fileItem);
    }

    final void invoke(PlaylistItemAdapter adapter, M3UItem m3uItem, View it) {
        int defaultFlag = PlaylistItemAdapter.ViewHolder.defaultFlag;
        e_2.g(adapter, "this$0");
        e_2.g(m3uItem, "$m3uItem");
        adapter.itemClickListener.onItemClick(m3uItem);
    }

    final void invoke(M3UItemAdapter adapter, M3UItem m3uItem, View it) {
        int defaultFlag = M3UItemAdapter.ViewHolder.defaultFlag;
        e_2.g(adapter, "this$0");
        e_2.g(m3uItem, "$m3uItem");
        adapter.itemClickListener.onItemClick(m3uItem);
    }

    // Lets the user choose how to play the channel.
    final void invoke(ChannelAdapter adapter, M3UItem m3uItem, View it) {
        int defaultFlag = ChannelAdapter.ViewHolder.defaultFlag;
        e_2.g(adapter, "this$0");
        e_2.g(m3uItem, "$m3uItem");
        // A null activity stops the click with a NullPointerException before any dialog is
        // created.
        PlayActivityTwo activity = adapter.activity;
        Objects.requireNonNull(activity);
        String itemName = m3uItem.getItemName();
        e_2.e(itemName);
        ChooseDialog chooseDialog = new ChooseDialog(itemName, activity);
        // play1 and play2 are read only after show(). A null one ends the click by throwing after
        // the dialog is already on screen.
        chooseDialog.show();
        TextView play1 = chooseDialog.play1;
        if (play1 == null) {
            e_2.l("play1");
            throw null;
        }
        // Option index 0 belongs to play1 and 1 to play2. Both share the same item and dialog, so
        // each option can close the dialog itself.
        play1.setOnClickListener(new PlayOptionClickListener(activity, m3uItem, chooseDialog, 0));
        TextView play2 = chooseDialog.play2;
        if (play2 == null) {
            e_2.l("play2");
            throw null;
        }
        play2.setOnClickListener(new PlayOptionClickListener(activity, m3uItem, chooseDialog, 1));
    }

    final void invoke(UrlAdapter adapter, UrlItem urlItem, View it) {
        int defaultFlag = UrlAdapter.ViewHolder.defaultFlag;
        e_2.g(adapter, "this$0");
        e_2.g(urlItem, "$urlItem");
        adapter.urlClickListener.onUrlClick(urlItem);
    }

    // Hands the channel to an external app and shows an error when none can take it.
    final void invoke(ChannelActionsDialog dialog, View onClick, View it) {
        int defaultFlag = ChannelActionsDialog.defaultFlag;
        e_2.g(dialog, "this$0");
        // The extras below carry every channel field under fixed key names. The receiving app
        // reads them by these names, so renaming a key breaks the hand-off.
        Intent intent = new Intent("com.dinhlap.mitv.Tivi");
        intent.putExtra("itemChannel", dialog.channelItem.getItemChannel());
        intent.putExtra("channelID", dialog.channelItem.getChannelID());
        intent.putExtra("itemName", dialog.channelItem.getItemName());
        intent.putExtra("itemIcon", dialog.channelItem.getItemIcon());
        intent.putExtra("itemUrl", dialog.channelItem.getItemUrl());
        intent.putExtra("drmLicense", dialog.channelItem.getDrmLicense());
        intent.addFlags(32);
        try {
            // The context comes from the stored view, not from the clicked view it.
            onClick.getContext().startActivity(intent);
        } catch (Exception ex) {
            Context context = onClick.getContext();
            e_2.f(context, "view.context");
            String message = dialog.E(R.string.send_hometv_error);
            e_2.f(message, "getString(R.string.send_hometv_error)");
            UtilsKt.showMessage(context, message);
        }
        // Runs on success and on failure, so the dialog closes either way.
        dialog.k0(false, false);
    }

}
