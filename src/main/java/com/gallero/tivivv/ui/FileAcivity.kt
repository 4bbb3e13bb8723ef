/*
 * A small file picker. It opens at the external storage root and goes one folder deeper per tap,
 * with openFolder keeping the path label and the adapter's contents in step. The first file tapped
 * ends the screen.
 */
package com.gallero.tivivv.ui

import adapters.FileAdapter
import android.content.Intent
import android.os.Bundle
import android.os.Environment
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.gallero.tivivv.R
import java.io.File

/**
 * Lists a folder of the device's storage for SettingActivity (request 201). A folder opens in place;
 * a file is returned as RESULT_OK with its path in the "GetLink" extra.
 */
class FileAcivity : AppCompatActivity(), FileAdapter.OnFileClickListener {
    private val getLinkExtra = "GetLink"
    private lateinit var fileRecyclerView: RecyclerView
    private lateinit var fileAdapter: FileAdapter
    private lateinit var tvPath: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_file)
        tvPath = findViewById(R.id.tv_path)
        fileRecyclerView = findViewById(R.id.recyclerView_file)
        fileRecyclerView.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        fileAdapter = FileAdapter(this)
        fileRecyclerView.adapter = fileAdapter
        // The call is deprecated on newer Android versions, and the suppression covers only this
        // statement.
        @Suppress("DEPRECATION")
        openFolder(Environment.getExternalStorageDirectory())
    }

    private fun openFolder(folder: File) {
        // The label always names the folder whose entries the adapter shows.
        tvPath.text = folder.absolutePath
        fileAdapter.setFolder(folder)
    }

    override fun onFileClick(file: File) {
        if (file.isDirectory) {
            openFolder(file)
        } else {
            setResult(RESULT_OK, Intent().putExtra(getLinkExtra, file.absolutePath))
            finish()
        }
    }
}
