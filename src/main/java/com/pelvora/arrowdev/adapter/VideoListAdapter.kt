/*
 * Shows one row per string in data, each with an enlarge image and a download button, and passes
 * taps to two optional callbacks that the caller sets. A tap on enlarge first raises stopVideo,
 * asks for every row to be bound again, lowers the flag, and then reports the tapped string.
 */
package com.pelvora.arrowdev.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.pelvora.arrowdev.R

class VideoListAdapter(
    var data: ArrayList<String>,
    var context: Context) :
    RecyclerView.Adapter<VideoListAdapter.ViewHolder>() {

    var onItemClick: ((String) -> Unit)? = null
    var onBtnDownloadClick:((Int)-> Unit)? = null
    /**
     * Stays true only while the enlarge click handler calls notifyDataSetChanged.
     */
    var stopVideo = false
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.video_items_list,
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Both listeners capture the position from this bind, so they report the index and string
        // that the row had when it was last bound.
        holder.imgEnlarge!!.setOnClickListener {
            stopVideo=true
            notifyDataSetChanged()
            stopVideo=false
            onItemClick?.invoke(data[position])
        }

        holder.btnDownload!!.setOnClickListener{ onBtnDownloadClick?.invoke(position)}

    }

    override fun getItemCount(): Int {
        return data.size
    }


    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var imgEnlarge: ImageView? = itemView.findViewById(R.id.imgEnlarge)
        var btnDownload: Button? = itemView.findViewById(R.id.btnDownload)

    }

}
