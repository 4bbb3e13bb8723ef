/*
 * Programme guide screen. The channel column comes from M3uViewModel's stored data. The programmes
 * come from a guide file that is downloaded from the SharedPrefs URL into filesDir/epg.xml and
 * parsed on a background thread. The guide can finish before or after the user picks a channel, so
 * selectedItem remembers the choice and epgList the parsed guide, and whichever comes last draws
 * the programmes. showMessage is the one place that clears the programme rows and sets the status
 * text.
 */
package com.gallero.tivivv.ui

import adapters.PlaylistItemAdapter
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.downloader.OnDownloadListener
import com.downloader.PRDownloader
import com.downloader.PRDownloaderConfig
import com.gallero.tivivv.R
import com.gallero.tivivv.UtilsKt
import com.gallero.tivivv.epg.EPG
import com.gallero.tivivv.epg.EPGTvParser
import com.gallero.tivivv.models.M3UItem
import com.gallero.tivivv.sharedPrefs.SharedPrefs
import viewmodel.M3uViewModel
import java.io.File
import java.io.FileInputStream

/**
 * Programme guide: the stored channels beside the programmes of the selected one. Focus or a first
 * tap selects a channel; a tap on the selected channel returns it to MainActivity (request 100).
 */
class EPGActivity : AppCompatActivity(), PlaylistItemAdapter.OnItemClickListener {
    lateinit var m3uViewModel: M3uViewModel
    private lateinit var channelRecyclerView: RecyclerView
    private lateinit var playlistItemAdapter: PlaylistItemAdapter
    private lateinit var tvChannel: TextView
    private lateinit var tvMessage: TextView
    private lateinit var layoutProgrammes: LinearLayout
    // Null until the guide is parsed; a missing or broken guide leaves it null.
    private var epgList: List<EPG>? = null
    private var selectedItem: M3UItem? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_epg)
        channelRecyclerView = findViewById(R.id.recyclerView_channels)
        tvChannel = findViewById(R.id.tv_epg_channel)
        tvMessage = findViewById(R.id.tv_epg_message)
        layoutProgrammes = findViewById(R.id.layout_programmes)
        channelRecyclerView.layoutManager = LinearLayoutManager(this)
        playlistItemAdapter = PlaylistItemAdapter(this)
        channelRecyclerView.adapter = playlistItemAdapter

        m3uViewModel = ViewModelProvider(this)[M3uViewModel::class.java]
        // Observed before the guide URL check, so the channel list still loads when there is no
        // guide.
        m3uViewModel.loadedData.observe(this) { playlistItemAdapter.setItems(it) }

        val urlEPG = SharedPrefs.getInstance().urlEPG
        if (urlEPG.isNullOrEmpty()) {
            showMessage(getString(R.string.epg_no_url))
            return
        }
        showMessage(getString(R.string.epg_loading))
        val file = File(filesDir, "epg.xml")
        // The downloader is set up before its first use on this screen. download writes to the
        // same folder and name as file, so parseGuide reads what was just fetched.
        PRDownloader.initialize(applicationContext, PRDownloaderConfig.newBuilder().build())
        PRDownloader.download(urlEPG, filesDir.absolutePath, "epg.xml").build().start(object : OnDownloadListener {
            override fun onDownloadComplete() {
                parseGuide(file)
            }

            override fun onError(error: com.downloader.Error?) {
                showMessage(getString(R.string.epg_error))
            }
        })
    }

    // Parses off the main thread; a guide that fails to parse (null or an exception) shows the error.
    private fun parseGuide(file: File) {
        Thread {
            val list = try {
                // use closes the stream whether parse returns or throws.
                FileInputStream(file).use { EPGTvParser.INSTANCE.parse(it) }
            } catch (_: Exception) {
                null
            }
            // Views may only change on the main thread, so the result is applied there.
            runOnUiThread {
                if (list == null) {
                    showMessage(getString(R.string.epg_error))
                } else {
                    epgList = list
                    val item = selectedItem
                    // A channel chosen while the guide was loading has its programmes drawn now.
                    // With no channel chosen, the loading message is hidden.
                    if (item != null) showProgrammes(item) else showMessage("")
                }
            }
        }.start()
    }

    private fun showMessage(message: String) {
        layoutProgrammes.removeAllViews()
        tvMessage.text = message
        // An empty message hides the view, so showMessage("") only clears the rows.
        tvMessage.visibility = if (message == "") View.GONE else View.VISIBLE
    }

    private fun showProgrammes(item: M3UItem) {
        // Stored before the guide check, so a choice made while the guide loads is kept for
        // parseGuide.
        selectedItem = item
        tvChannel.text = item.itemName
        val list = epgList ?: return
        // The guide's channel id must match the item's channelID exactly, including case, and the
        // programmes stay in guide order.
        val programmes = list.filter { it.channel == item.channelID }
        if (programmes.isEmpty()) {
            showMessage(getString(R.string.epg_empty))
            return
        }
        // Clears the previous channel's rows and the status text before this channel's rows are
        // added.
        showMessage("")
        for (epg in programmes) {
            val row = layoutInflater.inflate(R.layout.item_programme, layoutProgrammes, false)
            row.findViewById<TextView>(R.id.tv_programme_time).text =
                UtilsKt.formatDate(epg.start) + UtilsKt.formatTime(epg.start) + " - " + UtilsKt.formatTime(epg.stop)
            row.findViewById<TextView>(R.id.tv_programme_title).text = epg.title
            row.findViewById<TextView>(R.id.tv_programme_description).text = epg.description
            layoutProgrammes.addView(row)
        }
    }

    override fun onItemFocused(item: M3UItem) {
        showProgrammes(item)
    }

    override fun onItemClick(item: M3UItem) {
        // This compares identity, not equality: a tap selects its row unless that same object is
        // already selected. On a remote, focus has already selected the row, so one press returns
        // it. A row tapped without first gaining focus needs two taps: one to select, one to
        // return.
        if (item !== selectedItem) {
            showProgrammes(item)
            return
        }
        // The same extras, under the same keys, that MainActivity reads for request 100.
        val intent = Intent()
        intent.putExtra("itemChannel", item.itemChannel)
        intent.putExtra("channelID", item.channelID)
        intent.putExtra("itemName", item.itemName)
        intent.putExtra("itemIcon", item.itemIcon)
        intent.putExtra("itemUrl", item.itemUrl)
        intent.putExtra("drmLicense", item.drmLicense)
        setResult(RESULT_OK, intent)
        finish()
    }
}
