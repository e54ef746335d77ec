/*
 * Shows one row per vehicle status, each a map read by the keys "statusNames", "value" and
 * "color". Binding puts the name and count into text views and paints both the colour swatch and
 * the count with the parsed colour. A tap on a row goes to the listener set through
 * setRecyclerViewItemClickLister, along with the holder's adapter position. Taps are dropped while
 * no listener is set.
 */
package adapter

import android.graphics.Color
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.pelvora.arrowdev.HomeActivity
import com.pelvora.arrowdev.R

import callalia.RecyclerViewOnItemClickListener

/**
 * Rows are read from this list on every count and bind call, so edits to it show only once
 * RecyclerView asks again.
 */
class VehicleStatusListAdapter(var vehivlestatusList: ArrayList<HashMap<String, String>>) : RecyclerView.Adapter<VehicleStatusListAdapter.VehiclestatusViewHolder>() {
    /**
     * Stays null until setRecyclerViewItemClickLister is called, and onClick skips the callback
     * while it is null.
     */
    var recyclerViewOnItemClickListener: RecyclerViewOnItemClickListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VehiclestatusViewHolder {
        val v: View = LayoutInflater.from(parent.context).inflate(R.layout.singlerowgraphlistitems, parent, false)
        return VehiclestatusViewHolder(v, vehivlestatusList)
    }

    override fun getItemCount(): Int {
        Log.d("VehistatuslistAdapter", vehivlestatusList.size.toString() + "")
        return vehivlestatusList.size
    }

    override fun onBindViewHolder(holder: VehiclestatusViewHolder, position: Int) {
        holder.bindItems(vehivlestatusList[position])
    }

    /**
     * Only a HomeActivity is accepted, and because it is stored in this field it must implement
     * RecyclerViewOnItemClickListener.
     */
    fun setRecyclerViewItemClickLister(onRecyclerviewItemClickListener: HomeActivity) {
        recyclerViewOnItemClickListener = onRecyclerviewItemClickListener
    }

    /**
     * The holder keeps its own reference to the list but binds only the single map passed to
     * bindItems.
     */
    inner class VehiclestatusViewHolder(itemView: View, var vehivlestatusList: ArrayList<HashMap<String, String>>) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        private val lstTxtStatus = itemView.findViewById<TextView>(R.id.lstTxtStatus)
        private val lstTxtNoOfVehicle = itemView.findViewById<TextView>(R.id.lstTxtNoOfVehicle)
        private var btnListColor = itemView.findViewById<TextView>(R.id.btnListColor)
        /**
         * The colour string must be in a form Color.parseColor accepts, such as "#FF0000". The
         * same colour fills both the swatch and the count's background.
         */
        fun bindItems(vehicleStatusDetail: HashMap<String, String>) {
            if (lstTxtStatus != null) {
                lstTxtStatus.text = vehicleStatusDetail["statusNames"]
            }
            if (lstTxtNoOfVehicle != null) {
                lstTxtNoOfVehicle.text = vehicleStatusDetail["value"]
            }
            if (btnListColor != null) {
                btnListColor.setBackgroundColor(Color.parseColor(vehicleStatusDetail["color"]))
            }
            if (lstTxtNoOfVehicle != null) {
                lstTxtNoOfVehicle.setBackgroundColor(Color.parseColor(vehicleStatusDetail["color"]))
            }
            // The listener is set again on every bind, and onClick reads the current position
            // rather than one captured here.
            itemView.setOnClickListener(this)
        }

        override fun onClick(v: View?) {
            // adapterPosition is passed on unchanged, so it can be RecyclerView.NO_POSITION while
            // the row is being removed.
            if (v == itemView) {
                if (recyclerViewOnItemClickListener != null) {
                    recyclerViewOnItemClickListener!!.onItemClick(this.adapterPosition, v)
                }
            }
        }

    }
}
