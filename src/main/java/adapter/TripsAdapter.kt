/*
 * A RecyclerView adapter that lists Trips in rows inflated from singlerowtriplist. Each row shows
 * the ignition start and off times, the from and to places, the distance in km and the trip
 * duration. Each TripViewHolder looks up its views and attaches its click listener once in init.
 * bindItem then fills the text for the trip at that position. A tap passes the holder's current
 * position to the listener, if one has been set.
 */
package adapter

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.pelvora.arrowdev.R

import callalia.RecyclerViewOnItemClickListener

import model.Trips

/**
 * tripslist is read directly by getItemCount and onBindViewHolder, so it decides both the row
 * count and the content.
 */
class TripsAdapter(
    var context: Context,
    var tripslist: List<Trips>
): RecyclerView.Adapter<TripsAdapter.TripViewHolder>() {
    inner class TripViewHolder(itemView: View, var tripList: List<Trips>) : RecyclerView.ViewHolder(
        itemView
    ),
        View.OnClickListener {

        private var start_date: TextView? = null
        private var end_date: TextView? = null
        private var from_place: TextView? = null
        private var to_place: TextView? = null
        private var distance: TextView? = null
        private var duration: TextView? = null

        init {
            // The click listener is attached once at construction rather than on every bind.
            itemView.setOnClickListener(this)
            start_date = itemView.findViewById(R.id.txtStartDate)
            end_date = itemView.findViewById(R.id.txtOffDate)
            from_place = itemView.findViewById(R.id.txtFromPlace)
            to_place = itemView.findViewById(R.id.txtToPlace)
            distance = itemView.findViewById(R.id.txtDistance)
            duration = itemView.findViewById(R.id.txtDuration)
        }

        fun bindItem(trip: Trips) {
            start_date?.text = trip.ignitionstartdatetime
            end_date?.text = trip.ignitionoffdatetime
            from_place?.text = trip.fromplace
            to_place?.text = trip.toplace
            // Appends the unit, so a travelled distance of "12.5" shows as "12.5 Km".
            distance?.text = trip.travelleddist + " Km"
            // Only a null duration falls back to the NA string; any other value, even empty text,
            // is shown as is.
            if (trip.tripduration == null) {
                duration?.text = context.getString(R.string.NA)
            } else {
                duration?.text = trip.tripduration
            }

            Log.d("VehivcleAdapter", "&&&&&&&&&&&&& distavnce  $distance")
        }

        /**
         * adapterPosition is read at tap time, so it matches the row's current place in the list.
         */
        override fun onClick(v: View?) {
            if (v === itemView) {
                if (recyclerViewOnItemClickListener != null)
                    recyclerViewOnItemClickListener!!.onItemClick(adapterPosition, v)

            }
        }
    }

    /**
     * This field is declared after the inner class, but the holders reach it through the outer
     * instance when a tap happens.
     */
    var recyclerViewOnItemClickListener: RecyclerViewOnItemClickListener? =
        null

    fun setRecyclerViewItemClickLister(onRecyclerviewItemClickListener: RecyclerViewOnItemClickListener) {
        this.recyclerViewOnItemClickListener = onRecyclerviewItemClickListener
    }

    /**
     * Passing parent with false gives the row correct layout params while leaving the attaching to
     * RecyclerView.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TripViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.singlerowtriplist,
            parent, false
        )
        return TripViewHolder(view, tripslist)
    }

    override fun getItemCount(): Int {
        return tripslist.size
    }

    override fun onBindViewHolder(holder: TripViewHolder, position: Int) {
        holder.bindItem(tripslist.get(position))
    }
}
