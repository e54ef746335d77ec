/*
 * Shows the alert videos for the session's vehicle in a two-column grid and lets the user open or
 * download each one. onResume builds the URLs by splitting the '|'-separated file list and adding
 * the base URL to each name. A tap opens the URL in any app that handles ACTION_VIEW. A confirmed
 * download is queued with DownloadManager into the app's movies folder, and its id and file name
 * are kept in downloads. The receiver registered in onCreate takes that entry back when the
 * download completes, copies the file into MediaStore and deletes the local copy. onDestroy
 * unregisters the receiver.
 */
package com.pelvora.arrowdev

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import android.util.Log
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pelvora.arrowdev.adapter.VideoListAdapter
import com.pelvora.arrowdev.services.SessionManager

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream

class AlertVideoActivity : AppCompatActivity() {
    lateinit var videoList: ArrayList<String>
    lateinit var sessionManager: SessionManager
    lateinit var context: Context
    /**
     * One instance is reused by every showVideoInGallery call rather than made per call, so what
     * one call leaves in it carries into the next.
     */
    var values = ContentValues(3)
    /** File names of the downloads started here and not yet copied, by download id. */
    private val downloads = HashMap<Long, String>()
    /**
     * Each finished download started here is copied into the gallery from its own file in the
     * app's movies folder; other completions are ignored.
     */
    private var onDownloadComplete: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(ctxt: Context, intent: Intent) {
            // remove both finds the entry and forgets it, so a repeated broadcast for the same id
            // is ignored. An id not started here, or the default -1, returns early.
            val name = downloads.remove(intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1)) ?: return
            // Rebuilds the same path setDestinationInExternalFilesDir wrote to. It uses context,
            // which is only assigned in onResume.
            val file: File = File(
                context.getExternalFilesDir(Environment.DIRECTORY_MOVIES)!!
                    .absolutePath + "/" + name
            )
            showVideoInGallery(file)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_alert_video)
        sessionManager = SessionManager(this)
        val toolbar: Toolbar = findViewById(R.id.toolbar_alert_video)
        val toolbarText: TextView = toolbar.findViewById(R.id.text_title_video)
        toolbar.findViewById<ImageView>(R.id.teeditImgVwtoolback).setOnClickListener {
            this.finish()
        }
        toolbarText.setText(sessionManager.vehicleno.toString())
        // Registered here and unregistered only in onDestroy, so completions are still caught
        // while the activity is paused.
        registerReceiver(onDownloadComplete, IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE))
    }

    override fun onResume() {
        super.onResume()
        // The receiver and showVideoInGallery both use this field, so it must be set before they
        // run.
        this.context = this
        // For example, videofiles "a.mp4|b.mp4" with base URL "B" gives "Ba.mp4" and "Bb.mp4".
        val videoItem = sessionManager.videofiles!!.split("|")
        videoList = arrayListOf<String>()

        videoItem.forEach {
            Log.e("TAG", "onResume: Video Item: " + it)
            Log.e("TAG", "onResume: Video URL: " + sessionManager.videobaseurl)
            val videoUrl: String = sessionManager.videobaseurl + it
            videoList.add(videoUrl)
            Log.e("TAG", "onResume: Video Final: " + videoUrl)
        }


        // The list, adapter and layout manager are rebuilt on every resume, so the grid follows
        // the session's current values.
        val videoAdapter = VideoListAdapter(videoList, context)
        findViewById<RecyclerView>(R.id.videoRecycler).layoutManager =
            GridLayoutManager(context, 2)
        findViewById<RecyclerView>(R.id.videoRecycler).adapter = videoAdapter

        videoAdapter.onItemClick = {
            val webpage: Uri = Uri.parse(it)
            val intent = Intent(Intent.ACTION_VIEW, webpage)
            if (intent.resolveActivity(packageManager) != null) {
                startActivity(intent)
            }
        }

        // The callback receives the row position, and nothing is downloaded unless the user picks
        // yes.
        videoAdapter.onBtnDownloadClick = {
            val builder = AlertDialog.Builder(this)
            builder.setMessage(getString(R.string.download_video_confirmation))
                .setCancelable(true)
                .setPositiveButton(getString(R.string.yes)) { _, _ ->
                    downloadVideo(it)
                }
                .setNegativeButton(getString(R.string.no), null)
                .show()
        }
    }

    private fun downloadVideo(position: Int) {
        // The position indexes the videoList built by the latest onResume.
        val mUrl = videoList[position]
        val request = DownloadManager.Request(
            Uri.parse(mUrl)
        )
            .setTitle("Alert Video Channel ${position + 1}")
            .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
        // The file goes into the app's own external movies directory under a name of its own,
        // which the completion receiver finds by the download's id.
        val name = "${System.currentTimeMillis()}_${Uri.parse(mUrl).lastPathSegment}"
        // For example, time 1000 and a URL ending in "clip.mp4" give the file name
        // "1000_clip.mp4", which keeps names unique across repeated downloads.
        request.setDestinationInExternalFilesDir(
            this,
            Environment.DIRECTORY_MOVIES, name
        )
        val downloadManager = getSystemService(DOWNLOAD_SERVICE) as DownloadManager
        // onReceive also runs on the main thread, so this entry is stored before any completion
        // broadcast for the id can be handled.
        downloads[downloadManager.enqueue(request)] = name
        AlertDialog.Builder(this)
            .setMessage(getString(R.string.download_video_message))
            .setCancelable(false)
            .setPositiveButton("ok", null)
            .show()

    }


    /**
     * Creates a MediaStore video entry, streams the local file into it, then marks it not pending
     * and deletes the local copy. If the copy fails, the entry is removed and the local file kept.
     */
    private fun showVideoInGallery(file: File) {
        // The title drops the file extension while the display name keeps it.
        values.put(MediaStore.Video.Media.TITLE, file.nameWithoutExtension)
        values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4")
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.name)
        // If insert returns null, uri!! throws inside the try. The catch then finds nothing to
        // delete and returns.
        val uri =
            contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values)
        try {
            val pfd: ParcelFileDescriptor? =
                context
                    .contentResolver
                    .openFileDescriptor(uri!!, "w")
            // The use blocks close the descriptor and both streams even when the copy throws.
            pfd!!.use {
                FileOutputStream(pfd.fileDescriptor).use { out ->
                    // Copy the content of the local file to the gallery
                    FileInputStream(file).use { `in` ->
                        val buf = ByteArray(8192)
                        var len: Int
                        // read returns -1 at the end of the file, which stops the loop.
                        while (`in`.read(buf).also { len = it } > 0) {
                            out.write(buf, 0, len) // Write the data to the stream
                        }
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            uri?.let { contentResolver.delete(it, null, null) }
            return
        }

        // Publish the entry
        values.clear()
        values.put(MediaStore.Video.Media.IS_PENDING, 0)
        // This update is outside the try, so a failure here is not caught.
        context.contentResolver.update(uri!!, values, null, null)
        // The local file is deleted only after the copy and the update have finished.
        file.delete()
    }

    override fun onPause() {
        super.onPause()
        pauseAllVideos()
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver(onDownloadComplete)
        pauseAllVideos()
    }

    private fun pauseAllVideos() {
        for (i in 0 until findViewById<RecyclerView>(R.id.videoRecycler).childCount) {
            val holder: RecyclerView.ViewHolder = findViewById<RecyclerView>(R.id.videoRecycler).getChildViewHolder(
                findViewById<RecyclerView>(
                    R.id.videoRecycler
                ).getChildAt(i)
            )
        }
    }

}
