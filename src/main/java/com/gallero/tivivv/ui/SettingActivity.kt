/*
 * Settings screen for choosing and managing the playlist source. onCreate reads the stored list
 * URL, shows a notice that cannot be dismissed when none is set, and fills the status text and
 * both switches from SharedPrefs. It also sets up the saved-URL list, which follows
 * repository.urlItems through M3uObserver. A URL typed in, a picked file or a saved URL each leads
 * to a dialog: LinkButtonListener for the typed URL, DownloadDialog for the other two, both with
 * m3uViewModel and tvUrlUser so the result can be shown here. Switch clicks write their new state
 * straight back to SharedPrefs. While no list is stored, the back key opens a ConfirmDialog
 * instead of leaving.
 */
package com.gallero.tivivv.ui

import adapters.SaveLongClickListener
import adapters.UrlAdapter
import android.Manifest
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.Switch
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.gallero.tivivv.R
import com.gallero.tivivv.models.UrlItem
import com.gallero.tivivv.sharedPrefs.SharedPrefs
import com.gallero.tivivv.UtilsKt.showSuccessToast
import dialogs.ConfirmDialog
import dialogs.DownloadDialog
import dialogs.M3uObserver
import dialogs.PlayerClickListener
import dialogs.VoiceSettingDialog
import androidx.appcompat.app.AppCompatActivity
import listeners.DeleteUrlListener
import listeners.DialogButtonListener
import listeners.LinkButtonListener
import com.downloader.PRDownloader
import com.downloader.PRDownloaderConfig
import viewmodel.M3uViewModel

class SettingActivity : AppCompatActivity(), View.OnClickListener, UrlAdapter.UrlListener {
    /**
     * Key of the extra that onActivityResult reads from the file-picker result.
     */
    private val getLinkExtra = "GetLink"
    lateinit var m3uViewModel: M3uViewModel
    private lateinit var listRecyclerView:RecyclerView
    lateinit var urlAdapter: UrlAdapter
    private lateinit var selectFileButton:Button
    private lateinit var setVoiceButton:Button
    lateinit var tvUrlUser:TextView
    private lateinit var tvInfo:TextView
    lateinit var editText:EditText
    lateinit var switchBoot:Switch
    lateinit var switchUpdate:Switch
    private lateinit var listTestButton:Button
    /**
     * Set once in onCreate; onBackPressed reads SharedPrefs again, so it sees a list saved after
     * the screen opened.
     */
    lateinit var urlUser:String
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
        )
        setContentView(R.layout.activity_setting)

        m3uViewModel = ViewModelProvider(this)[M3uViewModel::class.java]
        urlUser = SharedPrefs.getInstance().listUser
        // The dialog cannot be cancelled. Its close button is disabled and blank, so OK is the
        // only way out. It reuses the delete-list layout.
        if(urlUser == ""){
            val dialog = Dialog(this)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog.setCancelable(false)
            dialog.setContentView(R.layout.dialog_delete_list)
            val tvTitle: TextView = dialog.findViewById(R.id.tv_title_delete_list)!!
            val mess: TextView = dialog.findViewById(R.id.tv_Message)!!
            val btn: TextView = dialog.findViewById(R.id.dialog_button_close)!!
            btn.isEnabled = false
            val btnOk: TextView = dialog.findViewById(R.id.dialog_button_delete)!!
            tvTitle.text = getString(R.string.notification)
            mess.text = getString(R.string.add_playlist_user)
            btn.text = " "
            btnOk.text = getString(R.string.ok_update)
            btnOk.requestFocus()
            btnOk.setTextColor(Color.WHITE)
            btn.setOnClickListener(DialogButtonListener(dialog, 0))
            btnOk.setOnClickListener(DialogButtonListener(dialog, 1))
            dialog.show()
        }
        listRecyclerView = findViewById(R.id.recyclerView_ListUrl)
        listRecyclerView.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        urlAdapter = UrlAdapter(this)
        listRecyclerView.adapter = urlAdapter

        listTestButton = findViewById(R.id.btn_Test_list)
        listTestButton.setOnClickListener(this)
        setVoiceButton = findViewById(R.id.btn_set_voice)
        setVoiceButton.setOnClickListener(this)
        selectFileButton = findViewById(R.id.btn_select_file)
        selectFileButton.setOnClickListener(this)
        tvUrlUser = findViewById(R.id.tv_url_User)
        tvInfo = findViewById(R.id.tv_info)
        editText = findViewById(R.id.edt_list)
        switchBoot = findViewById(R.id.switch_StartBoot)
        switchBoot.setOnClickListener(this)
        switchUpdate = findViewById(R.id.switch_auto_update)
        switchUpdate.setOnClickListener(this)
        tvInfo.text = getString(R.string.dev) + "12.2.2"
        if(urlUser == ""){
            tvUrlUser.text = getString(R.string.nullList)
        }else {
            this.urlUser = urlUser
            // The built-in list is shown by label and stored version number instead of its URL.
            if(this.urlUser == SharedPrefs.urlList)
                tvUrlUser.text = getString(R.string.list_use) + " DL Tivi: " + SharedPrefs.getInstance().version
            else
                tvUrlUser.text = getString(R.string.list_use)+this.urlUser
        }
        // The switches start from the stored values. A Switch toggles before its click listener
        // runs, so onClick reads the new state.
        if(SharedPrefs.getInstance().startBoot){
            switchBoot.isChecked = true
        }else
            switchBoot.isChecked = false
        if(SharedPrefs.getInstance().autoUpdate){
            switchUpdate.isChecked = true
        }else{
            switchUpdate.isChecked = false
        }

        // A long press on the test button goes to SaveLongClickListener; a short press is handled
        // in onClick.
        listTestButton.setOnLongClickListener(SaveLongClickListener(this))

        val configBuilder =
            PRDownloaderConfig.newBuilder()
        configBuilder.setReadTimeout(30000)
        configBuilder.setConnectTimeout(30000)
        val config = configBuilder.build()
        // Also set up here, so downloads started from this screen do not depend on MainFragment.
        PRDownloader.initialize(applicationContext, config)
        // The observer is bound to this activity's lifecycle and receives every change to the
        // saved URL items.
        m3uViewModel.repository.urlItems.observe(this, M3uObserver(this))

        // Request code 100 is the one checked in onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 100)
        }
    }

    /**
     * Cancelable confirmation that shows the URL. Focus starts on the close button; only the
     * delete button hands the item to DeleteUrlListener.
     */
    override fun onDeleteRequested(item: UrlItem) {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setCancelable(true)
        dialog.setContentView(R.layout.dialog_delete_list)
        val mess: TextView = dialog.findViewById(R.id.tv_Message)!!
        val btn: TextView = dialog.findViewById(R.id.dialog_button_close)!!
        btn.requestFocus()
        val btnOk: TextView = dialog.findViewById(R.id.dialog_button_delete)!!
        mess.text = item.url
        btn.setOnClickListener(DialogButtonListener(dialog,2))
        btnOk.setOnClickListener(DeleteUrlListener(this,item,dialog))
        dialog.show()
    }

    /**
     * With no stored list, ConfirmDialog is shown with a PlayerClickListener instead of closing
     * the activity.
     */
    override fun onBackPressed() {
        val urlUser = SharedPrefs.getInstance().listUser
        if(urlUser == ""){
            val dialog = ConfirmDialog()
            dialog.listener = PlayerClickListener(this)
            dialog.show(supportFragmentManager, "tag")
        }else
            super.onBackPressed()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_select_file -> {
                // Request code 201; the returned URL is handled in onActivityResult.
                val startForResult = Intent(this,FileAcivity::class.java)
                @Suppress("DEPRECATION")
                startActivityForResult(startForResult,201)
            }
            R.id.switch_StartBoot ->{
                if(switchBoot.isChecked) SharedPrefs.getInstance().putStartBoot(true)
                else SharedPrefs.getInstance().putStartBoot(false)
            }
            R.id.switch_auto_update ->{
                if(switchUpdate.isChecked) SharedPrefs.getInstance().putAutoUpdate(true)
                else SharedPrefs.getInstance().putAutoUpdate(false)
            }
            R.id.btn_set_voice -> VoiceSettingDialog().show(supportFragmentManager, "tag")
            R.id.btn_Test_list -> {
                var url = editText.text.toString()
                if(!url.contains("http", true)){
                    url = "http://$url"
                    editText.setText(url)
                }
                val dialog = Dialog(this)
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                dialog.setCancelable(true)
                dialog.setContentView(R.layout.dialog_delete_list)
                val tvTitle: TextView = dialog.findViewById(R.id.tv_title_delete_list)!!
                val mess: TextView = dialog.findViewById(R.id.tv_Message)!!
                // The close button is reused as "get link"; both buttons share one
                // LinkButtonListener type, told apart by mode 0 or 1 for the same URL and dialog.
                val btnGetLink: TextView = dialog.findViewById(R.id.dialog_button_close)!!
                val btnOk: TextView = dialog.findViewById(R.id.dialog_button_delete)!!
                tvTitle.text = getString(R.string.setting_list)
                btnGetLink.text = getString(R.string.get_link)
                btnOk.text = getString(R.string.download)
                btnOk.setTextColor(Color.parseColor("#17B5FF"))
                btnOk.requestFocus()
                mess.text = url
                btnGetLink.setOnClickListener(LinkButtonListener(this, url, dialog,0))
                btnOk.setOnClickListener(LinkButtonListener(this, url, dialog,1))
                dialog.show()
            }
        }
    }

    /**
     * Throws if the item's URL is null; false tells DownloadDialog the source is a saved URL,
     * while the file picker passes true.
     */
    override fun onDownloadRequested(item: UrlItem) {
        val url = item.url!!
        DownloadDialog(m3uViewModel,url,tvUrlUser,false).show(supportFragmentManager,"tag")
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A DownloadDialog opens only on RESULT_OK; a cancelled picker does nothing.
        if(resultCode == RESULT_OK){
            val url = data?.getStringExtra(getLinkExtra)
            DownloadDialog(m3uViewModel,"$url",tvUrlUser,true).show(supportFragmentManager,"tag")
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // A toast appears only on denial. Empty results mean the request was cancelled, and
        // nothing happens then.
        if (requestCode == 100) {
            // The result arrays are empty when the request is cancelled
            if (grantResults.isNotEmpty() && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                showSuccessToast(this, getString(R.string.need_permission))
            }
        }
    }
}
