/*
 * A RecyclerView adapter that shows VehicleStatus items as cards from single_row_video_list. A
 * card shows the vehicle number, location and date only when the item has a usable mdvrunitno.
 * When it does not, the card is hidden. Holders look up their views once in init and then fill
 * them in bindItems. Taps pass the current adapter position to the listener set through
 * setRecyclerViewItemClickLister. filterList swaps the list and rebinds all rows.
 */
package adapter

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.pelvora.arrowdev.R

import callalia.RecyclerViewOnItemClickListener

import model.VehicleStatus

/**
 * vehivleList backs both the row count and the binding, and filterList can replace it.
 */
class VehicleListAdapter(
    var vehivleList: List<VehicleStatus>
) : RecyclerView.Adapter<VehicleListAdapter.VehicleViewHolder>() {

    inner class VehicleViewHolder(
        itemView: View,
        var vehivleList: List<VehicleStatus>
    ) : RecyclerView.ViewHolder(
        itemView
    ),
        View.OnClickListener {

        private var vehicle_number: TextView?=null
        private var vehicle_location: TextView?=null
        private var date: TextView?=null
        /**
         * The card is the part that gets hidden or shown, so its visibility must be set on every
         * bind.
         */
        private var cardview: CardView? = null

        init {
            vehicle_number =
                itemView.findViewById(R.id.txt_vehicle_number_video_list)
            vehicle_location =
                itemView.findViewById(R.id.txt_vehicle_location_video_list)
            date = itemView.findViewById(R.id.txt_date_video_list)
            cardview = itemView.findViewById(R.id.live_video_list_card)
        }


        /**
         * Items without a usable mdvrunitno are still counted by getItemCount; only their card is
         * hidden.
         */
        fun bindItems(vehicleDetail: VehicleStatus, pos: Int) {

            // The card is hidden when mdvrunitno is null, empty, whitespace only or the literal
            // text "null"; for example "   " hides it, while "123" shows it.
            if (vehicleDetail.mdvrunitno==null ||
                vehicleDetail.mdvrunitno.isNullOrEmpty() ||
                vehicleDetail.mdvrunitno.isBlank() ||
                vehicleDetail.mdvrunitno.equals("null"))
            {
                // GONE hides the card and removes its layout space; the text views keep whatever
                // an earlier bind wrote into them.
                if (cardview != null) {
                    cardview!!.visibility = View.GONE
                }
            }
            else {
                Log.d("Vehicleadapter", vehicleDetail.mdvrunitno)
                if (vehicle_number != null) {
                    vehicle_number!!.text = vehicleDetail.vehicleno

                }
                if (vehicle_location != null) {
                    vehicle_location!!.text = vehicleDetail.location

                }
                if (date != null) {
                    date!!.text = vehicleDetail.datetime

                }
                // Visibility is reset to VISIBLE because a recycled holder may have been hidden by
                // an earlier bind.
                if (cardview != null) {
                    cardview!!.visibility = View.VISIBLE
                }
            }

            // The holder is its own listener, so setting it again on each bind changes nothing.
            itemView.setOnClickListener(this)
        }

        /**
         * This fires only for taps on the item view, and adapterPosition is read at tap time.
         */
        override fun onClick(view: View) {
            Log.d("vehiclelist", "clicked------------------")

            if (view == itemView) {
                if (recyclerViewOnItemClickListener != null)
                    recyclerViewOnItemClickListener!!.onItemClick(adapterPosition, view)

            }
        }
    }

    /**
     * Stays null until setRecyclerViewItemClickLister is called, so taps before that are only
     * logged.
     */
    var recyclerViewOnItemClickListener: RecyclerViewOnItemClickListener? =
        null

    fun setRecyclerViewItemClickLister(onRecyclerviewItemClickListener: RecyclerViewOnItemClickListener) {
        this.recyclerViewOnItemClickListener = onRecyclerviewItemClickListener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VehicleViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.single_row_video_list,
            parent, false
        )
        return VehicleViewHolder(view, vehivleList)
    }

    override fun getItemCount(): Int {
        Log.d("VehivcleAdapter", "" + vehivleList.size)
        return vehivleList.size
    }

    override fun onBindViewHolder(holder: VehicleViewHolder, position: Int) {
        holder.bindItems(vehivleList.get(position), position)
    }


    /**
     * The new list is kept by reference, and every visible row is rebound, which also redoes the
     * hide-or-show check.
     */
    fun filterList(vehivleList: List<VehicleStatus>) {
        this.vehivleList = vehivleList
        notifyDataSetChanged()
    }
}
