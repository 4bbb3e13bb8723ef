/*
 * Builds the playlist screen that lists channels and downloads the user's M3U list on creation.
 * onCreateView wires the RecyclerView, adapter, search field and search-clear button, and sets up
 * PRDownloader. It then deletes any earlier list.m3u in the app files directory and starts a fresh
 * download to that same name, reporting to a ListDownloadListener that holds this fragment. Taps
 * and focus changes come back through the adapter callbacks and go to MainActivity, so the host
 * must be a MainActivity. refreshPlaylist works only after onCreateView, because it uses
 * m3uViewModel.
 */
package com.gallero.tivivv.ui

import adapters.M3UAdapter
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.gallero.tivivv.R
import com.gallero.tivivv.adapter.CenterLayoutManager
import com.gallero.tivivv.models.M3UItem
import com.gallero.tivivv.sharedPrefs.SharedPrefs
import com.gallero.tivivv.UtilsKt.showWarningToast
import com.downloader.PRDownloader
import com.downloader.PRDownloaderConfig
import com.downloader.request.DownloadRequestBuilder
import dialogs.PlayerClickListener
import java.io.File
import java.util.ArrayList
import listeners.ListDownloadListener
import listeners.SearchTextWatcher
import viewmodel.ListUpdateRunnable
import viewmodel.M3uViewModel

class MainFragment : Fragment(), M3UAdapter.OnItemListener {

    lateinit var activity: MainActivity
    private lateinit var searchViewNull: ImageView
    lateinit var adapter: M3UAdapter
    private lateinit var itemList:ArrayList<M3UItem>
    lateinit var recyclerView: RecyclerView
    private lateinit var layoutSearch: RelativeLayout
    lateinit var searchView: EditText
    lateinit var m3uViewModel: M3uViewModel
    companion object{
        @JvmStatic
        fun refreshPlaylist(fragment: MainFragment, itemList:ArrayList<M3UItem>) {
            showWarningToast(
                fragment.requireContext(),
                fragment.getString(R.string.update)
            )
            fragment.m3uViewModel.clearList()
            Thread(ListUpdateRunnable(itemList,fragment.m3uViewModel)).start()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_main, container, false)
        // The cast throws if the host is not a MainActivity, and later calls such as playItem and
        // isLandscape depend on it.
        activity = getActivity() as MainActivity
        m3uViewModel = ViewModelProvider(this)[M3uViewModel::class.java]
        searchView = view.findViewById(R.id.searchView)
        activity.hideKeyboard(searchView)
        searchViewNull = view.findViewById(R.id.searchViewNull)
        layoutSearch = view.findViewById(R.id.layout_search)
        recyclerView = view.findViewById(R.id.recyclerView_fagment)
        // Landscape gets a horizontal manager with 4 and portrait a vertical one with 1;
        // onItemFocused scrolls only in the landscape form.
        val linearLayoutManager = if(activity.isLandscape()){
            CenterLayoutManager(context,4,RecyclerView.HORIZONTAL,false)
        }else{
            CenterLayoutManager(context!!,1,RecyclerView.VERTICAL,false)
        }
        recyclerView.layoutManager = linearLayoutManager
        adapter = M3UAdapter(this)
        recyclerView.adapter = adapter
        searchViewNull.setOnClickListener(PlayerClickListener(this))
        searchView.addTextChangedListener(SearchTextWatcher(this))

        val configBuilder = PRDownloaderConfig.newBuilder()
        configBuilder.setReadTimeout(30000)
        configBuilder.setConnectTimeout(30000)
        val config = configBuilder.build()
        // Must run before the DownloadRequestBuilder below starts a request; both timeouts are 30
        // seconds.
        PRDownloader.initialize(context?.applicationContext, config)
        // Focus is requested one second after the view is created, not at once.
        Handler(Looper.getMainLooper()).postDelayed({
            recyclerView.requestFocus()
        }, 1000)

        // Used as the download directory; list.m3u inside it is the file deleted just below and
        // written again by the download.
        val path : String? = context?.applicationContext!!.filesDir?.absolutePath
        val file = File("${context?.applicationContext!!.filesDir?.absolutePath}/list.m3u")
        if(file.exists())
            file.delete()


        val urlUser = SharedPrefs.getInstance().listUser
        if(urlUser!=""){
            if(urlUser == SharedPrefs.urlList ||(SharedPrefs.getInstance().autoUpdate && urlUser.contains("http"))){
                val downloadData =
                    DownloadRequestBuilder(urlUser,path,"list.m3u")
                downloadData.build().start(ListDownloadListener(this, "list.m3u"))
            }
        }
        return view
    }

    override fun onItemClick(item: M3UItem) {
        activity.playItem(item)
        if(activity.isLandscape()){
            activity.listLayout.visibility = View.GONE
        }
        // Runs after playback starts; itemName must be non-null or the !! throws.
        activity.currentIndex = activity.findChannelIndex(item.itemName!!)
    }

    /**
     * Scrolls to the item only in landscape and only when it has become selected.
     */
    override fun onItemFocused(position: Int, is_select: Boolean) {
        if(activity.isLandscape())
            if(is_select){
                recyclerView.smoothScrollToPosition(position)
            }
    }
}
