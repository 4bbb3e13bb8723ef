/*
 * Plays up to two streams, each in its own player view driven by a PlayerController, and offers a
 * horizontal channel list whose visibility the remote keys toggle. onCreate binds the views and
 * builds both controllers and the list adapter. It then registers M3uObserver on the view model's
 * loadedData and starts the first player on the item saved in SharedPrefs. Both controllers are
 * released in onStop, and the back key is handled in onKeyDown rather than onBackPressed.
 */
package com.gallero.tivivv.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.ui.PlayerView;
import com.gallero.tivivv.R;
import com.gallero.tivivv.adapter.CenterLayoutManager;
import com.gallero.tivivv.models.M3UItem;
import com.gallero.tivivv.sharedPrefs.SharedPrefs;

import base.BaseActivity;

import app.player.PlayerController;

import adapters.ChannelAdapter;

import handlers.M3uObserver;
import handlers.PlayerClickListener;

import viewmodel.M3uViewModel;

import java.util.ArrayList;

public final class PlayActivityTwo extends BaseActivity {
   public ImageButton mute1;
   public ImageButton mute2;
   public ImageButton pause1;
   public ImageButton pause2;
   public RecyclerView recyclerView;
   public ChannelAdapter adapter;
   public M3uViewModel m3uVM;
   public PlayerController video1;
   public PlayerController video2;
   public PlayerView viewPlay1;
   public PlayerView viewPlay2;
   public ArrayList<M3UItem> m3uItems;
   public TextView name1;
   public TextView name2;

   public final PlayerController getVideo1() {
      return this.video1;
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.setContentView(R.layout.activity_play_two);
      this.m3uVM = new ViewModelProvider(this).get(M3uViewModel.class);
      this.viewPlay1 = this.findViewById(R.id.video_one_atwo);
      this.viewPlay2 = this.findViewById(R.id.video_two_atwo);
      this.mute1 = this.findViewById(R.id.mute_one_atwo);
      this.mute2 = this.findViewById(R.id.mute_two_atwo);
      this.pause1 = this.findViewById(R.id.pause_one_atwo);
      this.pause2 = this.findViewById(R.id.pause_two_atwo);
      this.name1 = this.findViewById(R.id.nane_video1);
      this.name2 = this.findViewById(R.id.nane_video2);
      this.recyclerView = this.findViewById(R.id.RecyclerView_aTwo);

      // Each controller gets its own player view, title label, mute button and pause button, so
      // the two players are driven independently.
      this.video1 = new PlayerController(this, this.viewPlay1, this.name1, this.mute1, this.pause1);
      this.video2 = new PlayerController(this, this.viewPlay2, this.name2, this.mute2, this.pause2);

      // Only the first player view gets a click listener here.
      this.viewPlay1.setOnClickListener(new PlayerClickListener(this));
      this.recyclerView.setLayoutManager(new CenterLayoutManager(this, 3, RecyclerView.HORIZONTAL, false));
      this.adapter = new ChannelAdapter(this);
      this.recyclerView.setAdapter(this.adapter);

      this.m3uVM.loadedData.observe(this, new M3uObserver(this));
      // Only video1 starts in this method, with the saved item; video2 stays idle until code
      // outside this method gives it something to play.
      this.getVideo1().play(SharedPrefs.Companion.getInstance().getM3UItem());
   }

   @Override
   public void onStop() {
      super.onStop();
      // Stopping releases both players, and only onCreate builds them.
      this.getVideo1().release();
      this.video2.release();
   }

   // Back hides the channel list if it is shown, otherwise closes; up and center show the list.
   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event) {
      if(keyCode == KeyEvent.KEYCODE_BACK) {
         if(this.recyclerView.getVisibility() == View.VISIBLE) {
            this.recyclerView.setVisibility(View.GONE);
         } else {
            this.finish();
         }
      } else if(keyCode != KeyEvent.KEYCODE_DPAD_UP) {
         if(keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            this.recyclerView.setVisibility(View.VISIBLE);
         }
      } else {
         this.recyclerView.setVisibility(View.VISIBLE);
      }

      // Every key, whether handled above or not, still goes to the superclass, and its result is
      // returned.
      return super.onKeyDown(keyCode, event);
   }

   /**
    * Left empty so the default back behaviour reached through super.onKeyDown does not close the
    * screen; whether back hides the list or finishes is decided in onKeyDown alone.
    */
   @Override
   public void onBackPressed() {
   }
}
