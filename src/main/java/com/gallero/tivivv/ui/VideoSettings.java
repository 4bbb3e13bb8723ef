/*
 * Lets the user edit player settings kept in SharedPrefs: buffer durations, background playback,
 * surface or texture rendering and the extension renderer mode. onCreate fills each view from the
 * saved values. It attaches a VideoSettingsClickListener with a distinct index from 0 to 8 to each
 * interactive view, plus a long-click listener on save. saveRendererMode and saveViewType write
 * the radio choices back, and both reveal the restart view, which starts hidden.
 */
package com.gallero.tivivv.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.gallero.tivivv.R;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.gallero.tivivv.sharedPrefs.SharedPrefs;

import base.BaseActivity;

import actions.VideoSettingsClickListener;

import adapters.SaveLongClickListener;

public final class VideoSettings extends BaseActivity {
   public RadioButton texture_view;
   public RadioButton mode_prefer;
   public RadioButton mode_on;
   public RadioButton mode_off;
   public TextView restart;
   public EditText edt_minBufferMs;
   public EditText edt_maxBufferMs;
   public EditText edt_bufferForPlaybackMs;
   public TextView save;
   public ImageView iv_info_video_buffer;
   public Switch sw_play_background;
   public RadioButton surface_view;

   /**
    * Checks mode_prefer, then mode_on; when neither is checked the off mode is stored, so off is
    * the fallback, matching how onCreate maps unrecognised saved values to mode_off.
    */
   public final void saveRendererMode() {
      if(this.mode_prefer.isChecked()) {
         SharedPrefs.Companion.getInstance().putExtensionRenderer(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER);
      } else {
         if(this.mode_on.isChecked()) {
            SharedPrefs.Companion.getInstance().putExtensionRenderer(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON);
         } else {
            SharedPrefs.Companion.getInstance().putExtensionRenderer(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_OFF);
         }
      }

      this.restart.setVisibility(View.VISIBLE);
   }

   /**
    * Stores texture_view as false only when surface_view is checked, so any other state, including
    * neither button checked, saves true; the toast then names the chosen type.
    */
   public final void saveViewType() {
      int message;
      if(this.surface_view.isChecked()) {
         SharedPrefs.Companion.getInstance().putTexture_view(false);
         message = R.string.surface_view;
      } else {
         SharedPrefs.Companion.getInstance().putTexture_view(true);
         message = R.string.texture_view;
      }

      Toast.makeText(this, this.getString(message), Toast.LENGTH_LONG).show();
      this.restart.setVisibility(View.VISIBLE);
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.setContentView(R.layout.activity_video_settings);
      // Holds the companion and calls getInstance for every read rather than keeping one instance.
      SharedPrefs.Companion prefs = SharedPrefs.Companion;
      this.edt_minBufferMs = this.findViewById(R.id.edt_minBufferMs);
      // Each stored buffer value is shown as decimal text through String.valueOf, so a stored 2500
      // appears in the field as 2500.
      this.edt_minBufferMs.setText(String.valueOf(prefs.getInstance().getMinBufferMs()));
      this.edt_maxBufferMs = this.findViewById(R.id.edt_maxBufferMs);
      this.edt_maxBufferMs.setText(String.valueOf(prefs.getInstance().getMaxBufferMs()));
      this.edt_bufferForPlaybackMs = this.findViewById(R.id.edt_bufferForPlaybackMs);
      this.edt_bufferForPlaybackMs.setText(String.valueOf(prefs.getInstance().getBufferForPlaybackMs()));
      this.save = this.findViewById(R.id.tv_video_save);
      this.iv_info_video_buffer = this.findViewById(R.id.iv_info_video_buffer);
      this.sw_play_background = this.findViewById(R.id.isPlayBackground);
      // The switch is set only when the preference is true; otherwise it keeps whatever state the
      // layout gives it.
      if(prefs.getInstance().isPlayBackground()) {
         this.sw_play_background.setChecked(true);
      }

      this.restart = this.findViewById(R.id.restart);
      // Stays hidden until saveRendererMode or saveViewType shows it.
      this.restart.setVisibility(View.GONE);
      this.surface_view = this.findViewById(R.id.surface_view);
      this.texture_view = this.findViewById(R.id.texture_view);
      this.mode_prefer = this.findViewById(R.id.mode_prefer);
      this.mode_on = this.findViewById(R.id.mode_on);
      this.mode_off = this.findViewById(R.id.mode_off);

      RadioButton viewTypeButton;
      // Exactly one view-type button is checked from the saved flag: true selects texture_view,
      // false selects surface_view.
      if(prefs.getInstance().isTexture_view()) {
         viewTypeButton = this.texture_view;
      } else {
         viewTypeButton = this.surface_view;
      }

      viewTypeButton.setChecked(true);

      // 1 = on, 2 = prefer, anything else = off
      int extensionRenderer = prefs.getInstance().getExtensionRenderer();
      RadioButton modeButton;
      // The saved value is compared against the library constants, so any value matching neither
      // ends on mode_off.
      if(extensionRenderer != DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON) {
         if(extensionRenderer != DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER) {
            modeButton = this.mode_off;
         } else {
            modeButton = this.mode_prefer;
         }
      } else {
         modeButton = this.mode_on;
      }

      modeButton.setChecked(true);

      // Index 0 goes to the buffer info icon, 1 to save, 2 to the background switch, 3 and 4 to
      // the view-type buttons, 5 to 7 to the renderer modes and 8 to restart; what each index does
      // lives in the listener.
      this.iv_info_video_buffer.setOnClickListener(new VideoSettingsClickListener(this, 0));
      this.save.setOnClickListener(new VideoSettingsClickListener(this, 1));
      // Save also reacts to a long press through its own listener, separate from the index-based
      // click handler.
      this.save.setOnLongClickListener(new SaveLongClickListener(this));
      this.sw_play_background.setOnClickListener(new VideoSettingsClickListener(this, 2));
      this.surface_view.setOnClickListener(new VideoSettingsClickListener(this, 3));
      this.texture_view.setOnClickListener(new VideoSettingsClickListener(this, 4));
      this.mode_prefer.setOnClickListener(new VideoSettingsClickListener(this, 5));
      this.mode_on.setOnClickListener(new VideoSettingsClickListener(this, 6));
      this.mode_off.setOnClickListener(new VideoSettingsClickListener(this, 7));
      this.restart.setOnClickListener(new VideoSettingsClickListener(this, 8));
   }
}
