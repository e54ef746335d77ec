package adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.pelvora.arrowdev.LiveVideo
import com.pelvora.arrowdev.R

import model.ChannelModel

/**
 * One tile per camera channel. A tap on a tile's video view is reported through
 * OnVideoClicklistner; once tiles are bound the host is told to close its loading dialog (the
 * last of eight may be off screen and not bound until scrolled to).
 */
class VideoAdapter(var chanelList: List<ChannelModel>, var liveVideo: LiveVideo) : RecyclerView.Adapter<VideoAdapter.VideoViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VideoViewHolder {
        val v: View = LayoutInflater.from(parent.context).inflate(R.layout.video_tile, parent, false)
        return VideoViewHolder(v)
    }

    override fun getItemCount(): Int {
        return chanelList.size
    }

    override fun onBindViewHolder(holder: VideoViewHolder, position: Int) {
        holder.txtChannelName.text = chanelList[position].chanelName
        holder.videoView.setOnClickListener { v -> liveVideo.onVideoClick(holder.adapterPosition, v) }
        liveVideo.dismissDialog(true)
    }

    inner class VideoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val videoView: View = itemView.findViewById(R.id.video_view)
        val txtChannelName: TextView = itemView.findViewById(R.id.txt_channel_name)
    }
}
