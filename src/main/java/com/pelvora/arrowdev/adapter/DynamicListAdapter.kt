/*
 * Shows one row per DynamicModel vehicle record in a RecyclerView. Each holder looks up its
 * TextViews once when it is created. bindItem then writes the record's fields into those views and
 * falls back to the NA string when a value is null, blank, "-" or "NA". Row taps go to a listener
 * that is installed with setRecyclerViewItemClickLister. filterList replaces the backing list and
 * redraws the rows.
 */
package com.pelvora.arrowdev.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.pelvora.arrowdev.R
import com.pelvora.arrowdev.commonclasses.Constants

import callalia.RecyclerViewOnItemClickListener

import model.DynamicModel

/**
 * context is used to look up strings during binding, and dynamiclist is a var so that filterList
 * can replace it.
 */
class DynamicListAdapter(
    var context: Context,
    var dynamiclist: List<DynamicModel>
) : RecyclerView.Adapter<DynamicListAdapter.DynamicViewHolder>() {

    /**
     * This stays null until setRecyclerViewItemClickLister is called, and row taps are ignored
     * while it is null.
     */
    var recyclerViewOnItemClickListener: RecyclerViewOnItemClickListener? = null
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DynamicViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.singlerowdynamiclist, parent, false)
        return DynamicViewHolder(view, dynamiclist)
    }

    override fun getItemCount(): Int {
        return dynamiclist.size
    }

    override fun onBindViewHolder(holder: DynamicViewHolder, position: Int) {
        // Reads from the adapter's current list, so after filterList the rows bind from the new
        // list.
        holder.bindItem(dynamiclist[position])
    }

    /**
     * Because it is an inner class, the holder can read the adapter's context and click listener
     * directly.
     */
    inner class DynamicViewHolder(itemView: View, var dynamiclists: List<DynamicModel>) :
        RecyclerView.ViewHolder(itemView), View.OnClickListener {
        private var txtStatus: TextView? = null
        private var txtGPS: TextView? = null
        private var txtVehicleNO: TextView? = null
        private var txtUserName: TextView? = null
        private var txtDriverName: TextView? = null
        private var txtMobileNo: TextView? = null
        private var txtLocation: TextView? = null
        private var txtFuelLevel: TextView? = null
        private var txtSpeed: TextView? = null
        private var txtIgnition: TextView? = null
        private var txtTrackTime: TextView? = null
        private var txtCount: TextView? = null
        private var txtTemperature: TextView? = null
        private var txtDuration: TextView? = null
        private var txtACStatus: TextView? = null


        /**
         * Views are found once per holder rather than on every bind. A field stays null if the
         * layout lacks its id, and the ?. assignments in bindItem then skip it.
         */
        init {

            txtStatus = itemView.findViewById(R.id.txtStatus)
            txtGPS = itemView.findViewById(R.id.txtGPS)
            txtVehicleNO = itemView.findViewById(R.id.txtVehicleNO)
            txtUserName = itemView.findViewById(R.id.txtUserNameDynamicList)
            txtDriverName = itemView.findViewById(R.id.txtDriverNameDynamicList)
            txtMobileNo = itemView.findViewById(R.id.txtMobileDynamicList)
            txtLocation = itemView.findViewById(R.id.txtLocation)
            txtFuelLevel = itemView.findViewById(R.id.txtFuelLevel)
            txtSpeed = itemView.findViewById(R.id.txtSpeed)
            txtIgnition = itemView.findViewById(R.id.txtIgnition)
            txtTrackTime = itemView.findViewById(R.id.txtTrackTime)
            txtCount = itemView.findViewById(R.id.txtCount)
            txtTemperature = itemView.findViewById(R.id.txtTemperatureDynamicList)
            txtDuration = itemView.findViewById(R.id.txtDuration)
            txtACStatus = itemView.findViewById(R.id.txtACStatusDynamicList)

            itemView.setOnClickListener(this)

        }

        /**
         * Each checked field is written in both branches, so a reused holder does not keep the
         * previous row's text in those views.
         */
        fun bindItem(dynamiclist: DynamicModel) {
            txtStatus?.text =
                Constants.getVehicleStatusValue(context, dynamiclist.vehiclestatus)
            txtVehicleNO?.text = dynamiclist.vehicleno

            // The status is trimmed before the comparison, so " GpsValid.gif " shows on, while any
            // other value, including an empty one, shows off.
            if (dynamiclist.gpsstatus.trim() == "GpsValid.gif") {
                txtGPS?.text = context.getString(R.string.on)
            } else {
                txtGPS?.text = context.getString(R.string.off)
            }
            // username, drivername and drivermobileno follow one rule: null, empty, "-" or "NA"
            // shows the NA string, and anything else shows as is. For example, "-" gives NA, and a
            // value padded with spaces is shown untrimmed.
            if (dynamiclist.username != null) {
                if (dynamiclist.username.isNotEmpty() && dynamiclist.username != "" && dynamiclist.username != "-" && !dynamiclist.username.equals(
                        "NA"
                    )
                ) {
                    txtUserName?.text = dynamiclist.username
                } else {
                    txtUserName?.text = context.getString(R.string.NA)
                }
            } else {
                txtUserName?.text = context.getString(R.string.NA)
            }
            if (dynamiclist.drivername != null) {
                if (dynamiclist.drivername.isNotEmpty() && dynamiclist.drivername != "" && dynamiclist.drivername != "-" && !dynamiclist.drivername.equals(
                        "NA"
                    )
                ) {
                    txtDriverName?.text = dynamiclist.drivername
                } else {
                    txtDriverName?.text = context.getString(R.string.NA)
                }
            } else {
                txtDriverName?.text = context.getString(R.string.NA)
            }

            if (dynamiclist.drivermobileno != null) {
                if (dynamiclist.drivermobileno.isNotEmpty() && dynamiclist.drivermobileno != "" && dynamiclist.drivermobileno != "-" && !dynamiclist.drivermobileno.equals(
                        "NA"
                    )
                ) {
                    txtMobileNo?.text = (dynamiclist.drivermobileno)
                } else {
                    txtMobileNo?.text = context.getString(R.string.NA)
                }
            } else {
                txtMobileNo?.text = context.getString(R.string.NA)
            }
            txtLocation?.text = dynamiclist.location
            txtSpeed?.text = dynamiclist.speed
            txtACStatus?.text = dynamiclist.acstatus
            // Fuel level, temperature and duration follow the same rule without the isNotEmpty
            // call, which the != "" test already covers.
            if (dynamiclist.fuellevel != null) {
                if (dynamiclist.fuellevel != "" && dynamiclist.fuellevel != "-" && !dynamiclist.fuellevel.equals(
                        "NA"
                    )
                ) {

                    txtFuelLevel?.text = "" + dynamiclist.fuellevel

                } else {
                    txtFuelLevel?.text = context.getString(R.string.NA)
                }
            } else {
                txtFuelLevel?.text = context.getString(R.string.NA)
            }
            if (dynamiclist.temperature != null) {
                if (dynamiclist.temperature != "" && dynamiclist.temperature != "-" && !dynamiclist.temperature.equals(
                        "NA"
                    )
                ) {
                    txtTemperature?.text = "" + dynamiclist.temperature
                } else {
                    txtTemperature?.text = context.getString(R.string.NA)
                }
            } else {
                txtTemperature?.text = context.getString(R.string.NA)
            }
            if (dynamiclist.duration != null) {
                if (dynamiclist.duration != "" && dynamiclist.duration != "-" && !dynamiclist.duration.equals(
                        "NA"
                    )
                ) {
                    txtDuration?.text = "" + dynamiclist.duration
                } else {
                    txtDuration?.text = context.getString(R.string.NA)
                }
            } else {
                txtDuration?.text = context.getString(R.string.NA)
            }


            // This is an exact, case-sensitive match after trimming, so "ON " shows on, while "on"
            // or "Off" shows off.
            if (dynamiclist.ignition.trim() == "ON") {
                txtIgnition?.text = context.getString(R.string.on)
            } else {
                txtIgnition?.text = context.getString(R.string.off)
            }
            txtTrackTime?.text = dynamiclist.tracktime
        }

        override fun onClick(v: View?) {
            // The listener is registered only on itemView, so this test passes for every row tap.
            // adapterPosition is the holder's current position and can be RecyclerView.NO_POSITION
            // while an update is pending.
            if (v == itemView) {
                if (recyclerViewOnItemClickListener != null)
                    recyclerViewOnItemClickListener!!.onItemClick(adapterPosition, v)
            }
        }


    }

    /**
     * Replaces any earlier listener, since only one is held at a time.
     */
    fun setRecyclerViewItemClickLister(onRecyclerviewItemClickListener: RecyclerViewOnItemClickListener) {
        this.recyclerViewOnItemClickListener = onRecyclerviewItemClickListener
    }

    /**
     * The list is swapped wholesale and stored as passed, and notifyDataSetChanged rebinds every
     * visible row without item animations.
     */
    fun filterList(dymaniclist: List<DynamicModel>) {

        this.dynamiclist = dymaniclist
        notifyDataSetChanged()
    }



}
