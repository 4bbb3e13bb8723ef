/*
 * Reacts to the shared ExoPlay player's state and error callbacks on behalf of MainActivity.
 * Buffering shows the spinner and the channel name. The ready state hides them and shows either
 * the live badge or the time bar. The ended state restarts the item from the beginning. Errors go
 * one of three ways: a reload of ExoPlay.videoSource, a source-type fallback through
 * ExoPlay.setSourceError, or a retry bounded by ExoPlay.checkError.
 */
package com.gallero.tivivv.ExoPlay

import android.view.View
import android.widget.ImageView
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.DefaultTimeBar
import com.gallero.tivivv.R
import com.gallero.tivivv.ui.MainActivity

class PlayerListener(private val activity: MainActivity, private val liveIcon: ImageView, private val bar: DefaultTimeBar): Player.Listener {

    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
        when (playbackState) {
            Player.STATE_BUFFERING -> {
                activity.progressBar.visibility = View.VISIBLE
                activity.tvNameChannel.visibility = View.VISIBLE
            }
            Player.STATE_READY -> {
                // A dynamic item is live, so the seek bar is replaced by the live badge.
                if (ExoPlay.exoPlayer.isCurrentMediaItemDynamic) {
                    liveIcon.visibility = View.VISIBLE
                    bar.visibility = View.GONE
                } else {
                    liveIcon.visibility = View.GONE
                    bar.visibility = View.VISIBLE
                }
                activity.progressBar.visibility = View.GONE
                activity.tvNameChannel.visibility = View.GONE
            }

            Player.STATE_ENDED -> {
                // prepare only acts if the player went idle; the seek then restarts the item from
                // the beginning.
                ExoPlay.exoPlayer.prepare()
                ExoPlay.exoPlayer.seekTo(0L)
            }
        }
    }

    override fun onPlayerError(error: PlaybackException) {
        val errorCode = error.errorCode
        when {
            // Covers the unspecified and remote error codes: the same source is loaded again and
            // played.
            // Falling behind the live window too: loading again starts at the live edge.
            errorCode <= PlaybackException.ERROR_CODE_BEHIND_LIVE_WINDOW -> {
                ExoPlay.exoPlayer.setMediaSource(ExoPlay.videoSource)
                ExoPlay.exoPlayer.prepare()
                ExoPlay.startPlayer()
            }
            // Parse failures are taken as a wrong guess of the format and move to the next source
            // type.
            errorCode == PlaybackException.ERROR_CODE_PARSING_MANIFEST_MALFORMED || errorCode == PlaybackException.ERROR_CODE_PARSING_CONTAINER_UNSUPPORTED -> {
                ExoPlay.setSourceError(activity.progressBar,activity.tvNameChannel)
            }
            errorCode == PlaybackException.ERROR_CODE_IO_UNSPECIFIED -> {
                // Reloads from the beginning instead of retrying at the current position.
                ExoPlay.exoPlayer.prepare()
                ExoPlay.exoPlayer.seekTo(0L)
            }
            else -> {
                if (errorCode > PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_TIMEOUT) {
                    // With checkError at 1, the first error raises it to 2 and the second to 3,
                    // and both retry; the third gives up and shows the error text.
                    if (ExoPlay.checkError >= 3) {
                        ExoPlay.checkError = 1
                        activity.progressBar.visibility = View.GONE
                        activity.tvNameChannel.text = activity.getString(R.string.e_play)
                        return
                    }
                    ExoPlay.checkError += 1
                }
                // Codes from just above the behind-live-window code up to the connection-timeout
                // code are retried here with no limit.
                ExoPlay.exoPlayer.prepare()
            }
        }
    }
}
