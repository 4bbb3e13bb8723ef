/*
 * The activity plays channels from an M3U list through the ExoPlay player and lets the user switch
 * channels by list, D-pad, typed number or voice. onCreate builds the views, the MainFragment
 * list, the player and a media session. It then takes the starting item from a DLTIVI intent or
 * from SharedPrefs and passes it to resumePlayback. Later switches go through playItem, which
 * stores the item in SharedPrefs and refreshes the session metadata. The key handling, voice
 * search and number entry share currentIndex and m3UItems. The lifecycle callbacks save the
 * playback position in SharedPrefs, and resumePlayback seeks to it once and then clears it.
 */
package com.gallero.tivivv.ui

import android.Manifest
import android.app.AlarmManager
import android.app.PendingIntent
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.speech.RecognizerIntent
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaSessionCompat
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.lifecycle.ViewModelProvider

import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat

import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.github.ybq.android.spinkit.SpinKitView
import com.google.android.exoplayer2.ui.PlayerView
import com.gallero.tivivv.ExoPlay.ExoPlay
import com.gallero.tivivv.R
import com.gallero.tivivv.UtilsKt.deleteRecursively
import com.gallero.tivivv.UtilsKt.showSuccessToast
import com.gallero.tivivv.models.M3UItem
import com.gallero.tivivv.sharedPrefs.SharedPrefs

import app.player.MainActivityClickListener

import com.google.android.exoplayer2.ext.mediasession.MediaSessionConnector

import java.util.Locale

import main.BackPressDialog
import main.M3uObserver
import main.OptionChannelRunnable

import media.MetadataProvider

import viewmodel.M3uViewModel

class MainActivity : AppCompatActivity() {

    lateinit var playerView: PlayerView

    /**
     * Within this class, only number entry, voice search and D-pad stepping set this index. Its
     * starting value of 0 need not match the item that onCreate resumes.
     */
    var  currentIndex: Int = 0

    /**
     * Each digit or DEL key removes the pending copy of this runnable and posts it again, so it
     * runs once, after the last key in a burst.
     */
    lateinit var optionChannelRunnable:  Runnable
    lateinit var handler:  Handler
   lateinit var  mainFragment : MainFragment
    lateinit var mediaSession: MediaSessionCompat
    lateinit var  mediaSessionConnector :MediaSessionConnector
           /**
            * True from onStop until the next onResume. onPictureInPictureModeChanged reads it to
            * decide between finishing and restoring portrait when picture-in-picture closes.
            */
           var wasStopped = false
   /**
    * onActivityResult matches this value to recognise the result of the speech recogniser.
    */
   private val VOICE_REQUEST_CODE = 111
    lateinit var tvNameChannel:  TextView
    lateinit var  tvOptionChannel:  TextView
    lateinit var  progressBar:  SpinKitView
    lateinit var listLayout:  RelativeLayout
    lateinit var layoutRoot:  View
  lateinit var
    m3uItem: M3UItem

    /**
     * The key, voice and number paths read this lateinit list. Reading it before it is assigned
     * throws UninitializedPropertyAccessException.
     */
    lateinit var m3UItems: List<M3UItem>
    private lateinit var  viewModel: M3uViewModel


    /**
     * Acts only in landscape. Below API 30 it sets the deprecated system UI flags; from API 30 it
     * hides the system bars through a WindowInsetsControllerCompat bound to layoutRoot, so
     * layoutRoot must be assigned first. onStart calls it again so the bars are hidden once more
     * when the activity returns.
     */
    private fun setImmersiveMode() {
          if(isLandscape()) {
              if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                  @Suppress("DEPRECATION")
                  window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                          or View.SYSTEM_UI_FLAG_FULLSCREEN
                          or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
              } else {
                  window.let {
                      val windowInsetsController = WindowInsetsControllerCompat(it, layoutRoot)
                      windowInsetsController.hide(WindowInsetsCompat.Type.systemBars())
                      windowInsetsController.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_BARS_BY_SWIPE)
                      windowInsetsController.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE)
                  }
              }
          }
        }


    /**
     * The title is set at once, but the icon loads asynchronously through Glide, which is tied to
     * this activity. When the bitmap arrives, the connector gets a MetadataProvider built from it.
     * When the load is cleared, the provider gets the activity in place of the bitmap. A failed
     * load installs nothing, so the provider set for an earlier item stays in place.
     */
    private fun updateMediaMetadata(item:M3UItem) {
        val metadata: MediaMetadataCompat.Builder = MediaMetadataCompat.Builder()
        metadata.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, item.itemName)
             metadata.putString(MediaMetadataCompat.METADATA_KEY_TITLE, item.itemName)
            val requestManager: RequestManager =
                Glide.with(this)
            val requestBuilder =
                requestManager.asBitmap()
                    .load(item.itemIcon)
            requestBuilder.into(
                object : CustomTarget<Bitmap>() {

                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                        val connector = mediaSessionConnector
                        val provider = MetadataProvider(metadata, resource)
                        connector.setMediaMetadataProvider(provider)
                    }

                    override fun onLoadCleared(placeholder: Drawable?) {
                        val connector = mediaSessionConnector
                        val provider = MetadataProvider(metadata, this@MainActivity)
                        connector.setMediaMetadataProvider(provider)
                    }

                    override fun onLoadFailed(errorDrawable: Drawable?) {

                    }
                }
            )
    }



    /**
     * setUseController(true) comes before showController, so the controller can appear even if the
     * layout had disabled it.
     */
    fun toggleController() {

        if (playerView.isControllerVisible()) {
            playerView.hideController()
        } else {
            playerView.setUseController(true)
            playerView.showController()
        }
    }


    /**
     * The request code picks the branch. 100 rebuilds an item from the extras and plays it. 101
     * schedules a relaunch and finishes. VOICE_REQUEST_CODE searches by speech. 22 finishes on
     * success. 102 replays the saved item whatever the result code.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK && requestCode == 100) {

            try {
               // data may be null, in which case every extra is null. Any exception from building
               // or playing the item is swallowed, so a bad result leaves playback as it was.
               val itemChannel= data?.getStringExtra("itemChannel")
               val channelID= data?.getStringExtra("channelID")
               val itemName= data?.getStringExtra("itemName")
               val itemIcon= data?.getStringExtra("itemIcon")
               val itemUrl= data?.getStringExtra("itemUrl")
               val drmLicense = data?.getStringExtra("drmLicense")
                m3uItem =  M3UItem(itemChannel,channelID,itemName,itemIcon,itemUrl,drmLicense)
              playItem(m3uItem)
            } catch (_: Exception) {
            }

        } else if (resultCode == RESULT_OK && requestCode == 101) {
            try {
                val intent = Intent(this, MainActivity::class.java)
                // The PendingIntent targets this same activity, using request code 900 and
                // FLAG_IMMUTABLE.
                val pendingIntent = PendingIntent.getActivity(
                    applicationContext,
                    900,
                    intent,
                    PendingIntent.FLAG_IMMUTABLE
                )
                val mgr = getSystemService(ALARM_SERVICE) as AlarmManager
                // Kotlin's indexed set calls AlarmManager.set(RTC, now, pendingIntent). The alarm
                // fires right away, so the activity starts again after finish(). RTC does not wake
                // a sleeping device.
                mgr[AlarmManager.RTC, System.currentTimeMillis()] = pendingIntent
                finish()
            } catch (_: Exception) {
                // If scheduling throws, the activity still finishes, but without a relaunch.
                finish()
            }
        } else if (requestCode == VOICE_REQUEST_CODE) {
            if (resultCode == RESULT_OK && data != null) {
                // Grabs the most likely result
                val resultUserInput: String = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)!![0]
              // While the channel list is showing, the spoken text goes to the fragment's search
              // box. Otherwise it is matched directly against the channels.
              val  isFragmentVisible = listLayout.visibility == View.VISIBLE
                if(!isFragmentVisible) {
                    for (item in m3UItems) {
                        // Spaces are removed and the text is lowercased on both sides. For
                        // example, "BBC One" becomes "bbcone", which is contained in "bbconehd"
                        // from "BBC One HD". Channels are checked in list order, and the first
                        // match on name or group wins.
                        val query = resultUserInput.replace(" ", "").lowercase(Locale.ROOT)
                        if (item.itemName.toString().replace(" ", "")
                                .lowercase(Locale.ROOT).contains(query)
                            || item.itemChannel.toString().replace(" ", "")
                                .lowercase(Locale.ROOT).contains(query)
                        ) {
                            // indexOf returns the first equal element. Because the loop also stops
                            // at the first match, the index found is the one being played.
                            currentIndex = m3UItems.indexOf(item)
                            playItem(item)
                            return
                        }
                    }
                    // Reached only when no channel name or group contains the query.
                    showSuccessToast(this, getString(R.string.no_channel))
                    return
                }
               else {
                    mainFragment.searchView.setText(resultUserInput)
                     }
            }
        }
        else if(requestCode == 22){
            // With any result other than RESULT_OK, the activity stays open.
            if (resultCode == RESULT_OK)
                finish()

        }
        else if(requestCode == 102){
            playItem(SharedPrefs.getInstance().getM3UItem())
        }
    }

    /**
     * In landscape, back closes the list first, then hides the controller, and only then opens
     * BackPressDialog with listener mode 2. In portrait it opens the dialog with mode 3 at once.
     * super is never called, so back never finishes the activity directly.
     */
    override fun onBackPressed() {
      if (isLandscape()) {
            if (listLayout.visibility == View.VISIBLE) {
              listLayout.visibility = View.GONE
                return
            }
            if (playerView.isControllerVisible()) {
                playerView.hideController()
            }
            else  {
                val dialogFrag = BackPressDialog()
                dialogFrag.clickListener= MainActivityClickListener(this, 2)
                dialogFrag.show(supportFragmentManager, "tag")
            }
        }
        else {
         val dialogFrag = BackPressDialog()
          dialogFrag.clickListener=MainActivityClickListener(this, 3)
          dialogFrag.show(supportFragmentManager, "tag")
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        Toast.makeText(this, "Created  Morrow🔱", Toast.LENGTH_LONG).show()
        super.onCreate(savedInstanceState)
         // The lock follows the orientation the activity starts in. The sensor can flip between
         // the two landscape or the two portrait sides, but not cross between them.
         requestedOrientation= if (isLandscape()) ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE else ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
        // The SharedPrefs texture-view setting chooses between the two layouts. Both must provide
        // the view ids looked up below.
        setContentView(if(SharedPrefs.getInstance().isTexture_view)R.layout.activity_main2 else R.layout.activity_main)

        viewModel = ViewModelProvider(this).get(M3uViewModel::class.java)
        // Observe file data

        viewModel.loadedData.observe(this, M3uObserver(this))





        layoutRoot = findViewById(R.id.layout_root)
        handler = Handler(Looper.getMainLooper())
        listLayout = findViewById(R.id.layout_fragment_main)
        playerView = findViewById(R.id.video_view)


        progressBar = findViewById(R.id.progressBar)
        tvNameChannel = findViewById(R.id.tv_name_Channel)
        tvOptionChannel = findViewById(R.id.tv_option_Channel)
        // Number entry appends to this "0". For example, typing 1 then 2 gives "012", which toInt
        // reads as 12. DEL needs at least two characters, so it can never remove the leading zero.
        tvOptionChannel.text = "0"
        // Built after the views are found, because the runnable receives this activity.
        optionChannelRunnable=OptionChannelRunnable(this)

          setImmersiveMode()



        mainFragment=MainFragment()
        val transaction = supportFragmentManager.beginTransaction()
        transaction.replace(R.id.fragment_main, mainFragment)
        transaction.commit()

        ExoPlay.intiExoPlay(this)
        ExoPlay.addListener(this)

        layoutRoot.setOnClickListener(MainActivityClickListener(this, 1))


        mediaSession = MediaSessionCompat(this, packageName)
        mediaSessionConnector = MediaSessionConnector(mediaSession)
        // Attach the player to the session connector
        val exoPlayer = ExoPlay.exoPlayer
        // mediaSessionConnector must be set before resumePlayback runs, because
        // updateMediaMetadata reads it.
        mediaSessionConnector.setPlayer(exoPlayer)
        mediaSession.isActive = true



            // A DLTIVI intent supplies the starting channel. Any other launch resumes the item
            // last stored in SharedPrefs.
            if (intent.action == "android.intent.action.DLTIVI"){
                val itemChannel= intent.getStringExtra("itemChannel")
                val channelID= intent.getStringExtra("channelID")
                val itemName= intent.getStringExtra("itemName")
                val itemIcon= intent.getStringExtra("itemIcon")
                val itemUrl= intent.getStringExtra("itemUrl")
                var  drmLicense: String?=null;
                // The DRM extra is read in its own try, so a failure here leaves drmLicense null
                // and keeps the other extras.
                try {
                    drmLicense= intent.getStringExtra("drmLicense")
                }catch (_: Exception){}

                m3uItem =  M3UItem(itemChannel,channelID,itemName,itemIcon,itemUrl,drmLicense)

            }
      else m3uItem =SharedPrefs.getInstance().getM3UItem();
        resumePlayback(m3uItem)

    }


    /**
     * Every branch falls through to super.onKeyDown, so this method never consumes a key itself.
     * LEFT and RIGHT open the list only under showChannelList's conditions.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {

        when (keyCode) {
            android.view.KeyEvent.KEYCODE_DPAD_LEFT, android.view.KeyEvent.KEYCODE_DPAD_RIGHT -> {
                showChannelList()
            }

            android.view.KeyEvent.KEYCODE_DPAD_UP
            -> {
                if ( listLayout.visibility != View.VISIBLE) {
                    if(!playerView.isControllerVisible()) {


                 // UP moves to the next index and DOWN to the previous one, without wrapping. It
                 // works only while the list and controller are hidden. currentIndex also follows
                 // a channel chosen in the list, by number or by voice, so the step is from it.
                 if( currentIndex < m3UItems.size-1) {
                     currentIndex++
                            m3uItem = m3UItems[currentIndex]
                            playItem(m3uItem)
                        }
                    }
                }
            }

            android.view.KeyEvent.KEYCODE_DPAD_DOWN -> {

                if( listLayout.visibility != View.VISIBLE) {
                    if(!playerView.isControllerVisible()) {


                 if (currentIndex > 0) {
                           currentIndex-=1
                            m3uItem= m3UItems[currentIndex]
                            playItem(m3uItem)
                        }

                    }
                }
            }

            android.view.KeyEvent.KEYCODE_DPAD_CENTER ->{
                // A visible number overlay means digits are pending, so CENTER confirms them.
                // Otherwise CENTER toggles the controller.
                if( tvOptionChannel.visibility == View.VISIBLE) {
                    tvOptionChannel.visibility = View.GONE
                   // The text holds digits behind a leading zero. For example, "07" becomes 7,
                   // which plays m3UItems[6]. "0" alone fails the range check and shows the
                   // no-channel toast.
                   val  numberr = tvOptionChannel.text.toString().toInt()
                    if( numberr >0 && numberr <= m3UItems.size) {
                    currentIndex = numberr-1
                    playItem(m3UItems[numberr-1])
                } else {
                        showSuccessToast(getApplicationContext(), getString(R.string.no_channel));
                    }
                    // Reset so the next entry again starts from the leading zero.
                    tvOptionChannel.text = "0"
                }
                else {
                    toggleController()
                }
            }

            KeyEvent.KEYCODE_MENU,
            KeyEvent.KEYCODE_TV_CONTENTS_MENU, KeyEvent.KEYCODE_TV_MEDIA_CONTEXT_MENU -> {
                toggleController()
            }
            // The voice key is a key code stored in SharedPrefs and compared at run time. when
            // branches are tried in order, so if that code equals a key matched above, the earlier
            // branch wins.
            SharedPrefs.getInstance().getKeyVoice() -> {
                 // Below API 23 this branch does nothing. When permission is missing, it only asks
                 // for it, and the user must press the key again after granting it.
                 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                        // Check if the Speech Recognition permission has been granted
                        if (checkSelfPermission(Manifest.permission.RECORD_AUDIO)
                            != PackageManager.PERMISSION_GRANTED
                        ) {

                            // Asks user for permission to record audio using
                            // a runtime permission check
                            requestPermissions(
                                arrayOf(Manifest.permission.RECORD_AUDIO), 100
                            )
                        } else {
                            try {
                                var  intent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
                                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
                                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault().toString())
                                intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE,packageName)
                                intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.speak))
                                // The recogniser's answer returns through onActivityResult under
                                // VOICE_REQUEST_CODE.
                                startActivityForResult(intent, VOICE_REQUEST_CODE)
                            }catch (ae: ActivityNotFoundException){
                                showSuccessToast(this, getString(R.string.error_voice))
                            }
                        }

                }
            }

            android.view.KeyEvent.KEYCODE_0 -> {
                appendDigit("0")
            }

            android.view.KeyEvent.KEYCODE_1 -> {
                appendDigit("1")
            }

            android.view.KeyEvent.KEYCODE_2 -> {
                appendDigit("2")
            }

            android.view.KeyEvent.KEYCODE_3 -> {
                appendDigit("3")
            }

            android.view.KeyEvent.KEYCODE_4 -> {
                appendDigit("4")
            }

            android.view.KeyEvent.KEYCODE_5 -> {
                appendDigit("5")
            }

            android.view.KeyEvent.KEYCODE_6 -> {
                appendDigit("6")
            }

            android.view.KeyEvent.KEYCODE_7 -> {
                appendDigit("7")
            }

            android.view.KeyEvent.KEYCODE_8 -> {
                appendDigit("8")
            }

            android.view.KeyEvent.KEYCODE_9 -> {
                appendDigit("9")
            }
            // Removes the last typed digit, for example "012" to "01", and restarts the confirm
            // timer with 3 seconds instead of the 5 seconds used for digits. Nothing happens while
            // the list is showing or only "0" remains.
            android.view.KeyEvent.KEYCODE_DEL -> {
                var channelNumber = tvOptionChannel.text.toString()

                if (channelNumber.length >= 2 && listLayout.visibility != View.VISIBLE) {
                    tvOptionChannel.text=   channelNumber.substring(0, channelNumber.length - 1)
                    tvOptionChannel.visibility = View.VISIBLE
                    handler.removeCallbacks(optionChannelRunnable)
                    handler.postDelayed(optionChannelRunnable, 3000)
                }
            }
        }

        return super.onKeyDown(keyCode, event)

    }

    /**
     * Reads the current configuration, so the result reflects the orientation at the moment of the
     * call.
     */
    fun isLandscape(): Boolean {
        val orientation = resources.configuration.orientation
        return orientation == Configuration.ORIENTATION_LANDSCAPE
    }

    // Index of the channel with the given name, or 0 if there is none
    fun findChannelIndex(name: String): Int {
        for (index in m3UItems.indices) {
            if (name == m3UItems[index].itemName) {
                return index
            }
        }
        return 0
    }

    /**
     * Switches playback. It shows the name, sets the source, records the item in the field and in
     * SharedPrefs, and then refreshes the session metadata. Unlike resumePlayback, it does not
     * seek to a saved position.
     */
    fun playItem(m3uItem:M3UItem) {

        tvNameChannel.text = m3uItem.itemName
        ExoPlay.setSource(m3uItem)
        this.m3uItem=m3uItem
        SharedPrefs.getInstance().putM3UItem(this.m3uItem)

        updateMediaMetadata(m3uItem)
    }

    private fun resumePlayback(item:M3UItem) {
        tvNameChannel.text = item.itemName
       ExoPlay.setSource(item)
      val position= SharedPrefs.getInstance().position
        // A stored position of 0 means nothing was saved. After seeking, the value is reset to 0,
        // so only the first resume after a save jumps. The position is kept in milliseconds as an
        // Int and widened to Long for seekTo.
        if(position != 0) {
            ExoPlay.exoPlayer.seekTo(position.toLong())
          SharedPrefs.getInstance().putPosition(0);
        }
                SharedPrefs.getInstance().putM3UItem(this.m3uItem)


        updateMediaMetadata(item)
    }

    /**
     * Ignored while the list is showing. Each digit makes the overlay visible and pushes the
     * confirm timer 5 seconds past the latest key.
     */
    private fun appendDigit(digit: String) {

        if ( listLayout.visibility==View.VISIBLE) {

            return;
        }

        tvOptionChannel.setText(tvOptionChannel.getText().toString() + digit)
        tvOptionChannel.visibility = View.VISIBLE
        handler.removeCallbacks(optionChannelRunnable)
        handler.postDelayed(optionChannelRunnable, 5000)
    }

    /**
     * Opens the list only in landscape and only while the controller is hidden.
     */
    private fun showChannelList() {
        if(isLandscape()) {
                if(!playerView.isControllerVisible()) {
                    listLayout.visibility= View.VISIBLE

                    playerView.hideController()


            }
        }
    }





    /**
     * Hides the soft keyboard for the window that holds the given view, with no flags.
     */
    fun hideKeyboard(view: View) {
        val inputMethodManager = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
    }
   /**
    * Only the DLTIVI action changes the channel. Any exception while reading the extras or
    * resuming is swallowed, and super is called afterwards either way.
    */
   override fun onNewIntent(intent: Intent?) {
        try {
            if (intent != null && intent.action != null && intent.action.equals("android.intent.action.DLTIVI")) {
     val itemChannel= intent.getStringExtra("itemChannel")
     val channelID= intent.getStringExtra("channelID")
     val itemName= intent.getStringExtra("itemName")
     val itemIcon= intent.getStringExtra("itemIcon")
     val itemUrl= intent.getStringExtra("itemUrl")
                var  drmLicense: String?=null;
                try {
                        drmLicense= intent.getStringExtra("drmLicense")
                    }catch (_: Exception){}
     m3uItem =  M3UItem(itemChannel,channelID,itemName,itemIcon,itemUrl,drmLicense)
                // A position saved for the channel playing before is not applied to this one.
                SharedPrefs.getInstance().putPosition(0)
                resumePlayback(m3uItem)
            }
        } catch (ex: Exception) {
        }
        super.onNewIntent(intent)
    }




    /**
     * Acts only when picture-in-picture closes. If the activity was stopped by then, it finishes.
     * Otherwise it saves the current position for a later resumePlayback and locks the activity to
     * portrait.
     */
    override fun onPictureInPictureModeChanged(isInPictureInPictureMode: Boolean, newConfig: Configuration) {
        if (!isInPictureInPictureMode) {
            if (wasStopped){
                finish()
            }
            else {
                SharedPrefs.getInstance().putPosition(ExoPlay.exoPlayer.currentPosition.toInt())
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
            }
        }
    }

 /**
  * Starts the player only when a list user is stored and the player is not already playing. It
  * then clears wasStopped so a later picture-in-picture exit is not treated as stopped.
  */
 override fun onResume() {
    super.onResume()
     if(!SharedPrefs.getInstance().listUser.equals(""))
     {
         if(!ExoPlay.exoPlayer.isPlaying()) {
             ExoPlay.startPlayer()
         }
     }
     wasStopped=false
    }

    /**
     * With no list user stored, it opens SettingActivity under request code 22, whose RESULT_OK
     * makes onActivityResult finish this activity. Otherwise it starts the player if it is idle.
     */
    public override fun onStart() {
        super.onStart()
        if(SharedPrefs.getInstance().listUser.equals(""))
        {
            startActivityForResult(Intent(
                this@MainActivity,
                SettingActivity::class.java
            ),22)
        }
        else {
            if(!ExoPlay.exoPlayer.isPlaying()) {
                ExoPlay.startPlayer()
            }
        }
        this.setImmersiveMode()
    }
    /**
     * Stops playback unless the play-in-background setting is on. wasStopped is set in both cases.
     */
    public override fun onStop() {
        super.onStop()
        if(!SharedPrefs.getInstance().isPlayBackground) {
            ExoPlay.stopPlayer()
        }
        wasStopped=true

    }
    /**
     * Releases the player, then passes the cache, files and code-cache directories to
     * deleteRecursively, catching any exception. The media session is deactivated and released
     * before super.onDestroy.
     */
    override fun onDestroy() {

        ExoPlay.releasePlayer()

        val context=applicationContext;
        if (context != null) {
            try {
                val folderCache = context.cacheDir
                val folderAppFiles = context.filesDir
                val folderCodeCache = context.codeCacheDir


                folderCache.deleteRecursively()
                folderAppFiles.deleteRecursively()
                folderCodeCache.deleteRecursively()
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
        }
        mediaSession.isActive = false
        mediaSession.release();
        super.onDestroy()
    }






    /**
     * Acts only on API 24 and above, and only in portrait. With background play on, it saves the
     * position and enters picture-in-picture, ignoring any exception. Otherwise it calls onStop
     * directly, which stops the player and sets wasStopped.
     */
    override  fun onUserLeaveHint() {
        super.onUserLeaveHint()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && !isLandscape()) {
            if(SharedPrefs.getInstance().isPlayBackground) {
                try {
                    SharedPrefs.getInstance().putPosition(ExoPlay.exoPlayer.currentPosition.toInt())
                    enterPictureInPictureMode()
                } catch (ex: java.lang.Exception) {
                }
            }
            else {
                onStop()
            }
        }

    }




}
