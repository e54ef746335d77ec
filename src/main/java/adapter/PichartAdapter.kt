/*
 * A RecyclerView adapter that shows one detail row per VehicleStatus, inflated from
 * singlerowpichartdetail. Each VehicleViewHolder looks up its text views once in init, and
 * bindItems then copies the item's fields into them. Driver, mobile, temperature, duration and
 * fuel values that are null, "", "-" or "NA" are shown as the NA string resource. A tap on a row
 * reaches the listener set through setRecyclerViewItemClickLister, along with the row's current
 * adapter position. filterList swaps the backing list and redraws every row.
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
import com.pelvora.arrowdev.commonclasses.Constants

import callalia.RecyclerViewOnItemClickListener

import model.VehicleStatus

/**
 * context resolves the status label and the NA string inside the holders; vehivleList is what
 * getItemCount and onBindViewHolder read, and filterList can replace it.
 */
class PichartAdapter(
    var context: Context,
    var vehivleList: List<VehicleStatus>
) : RecyclerView.Adapter<PichartAdapter.VehicleViewHolder>() {

    /**
     * Stays null until setRecyclerViewItemClickLister is called, so taps before that do nothing.
     */
    var recyclerViewOnItemClickListener: RecyclerViewOnItemClickListener? =
        null

    /**
     * The item to show comes from onBindViewHolder through bindItems, not from this holder's own
     * list reference.
     */
    inner class VehicleViewHolder(
        itemView: View,
        var vehivleList: List<VehicleStatus>
    ) : RecyclerView.ViewHolder(
        itemView
    ),
        View.OnClickListener {

        /**
         * Each view stays null if the inflated layout has no matching id, and every write below
         * uses ?. so a missing view is skipped.
         */
        private var vehicle_status: TextView? = null
        private var vehicle_speed: TextView? = null
        private var vehicle_number: TextView? = null
        private var date_time: TextView? = null
        private var txtUserName: TextView? = null
        private var txtMobileNo: TextView? = null
        private var txtTemperature: TextView? = null
        private var vehicle_location: TextView? = null
        private var txtDuration: TextView? = null
        private var txtFuelLevel: TextView? = null
        private var txtACStatus: TextView? = null

        /**
         * The lookups run once per holder, so a recycled row reuses the same views at each later
         * bind.
         */
        init {
            vehicle_status = itemView.findViewById(R.id.txt_vehicle_status_pi_detail)
            vehicle_speed = itemView.findViewById(R.id.txt_speed_pi_detail)
            vehicle_number = itemView.findViewById(R.id.txt_vehicleno_pi_detail)
            date_time = itemView.findViewById(R.id.txt_date_pi_detail)
            txtUserName = itemView.findViewById(R.id.txtUserNameDashboardList)
            txtMobileNo = itemView.findViewById(R.id.txtMobileDashboardList)
            txtTemperature = itemView.findViewById(R.id.txtTemperatureDashboardList)
            vehicle_location = itemView.findViewById(R.id.txt_location_pi_detail)
            txtDuration = itemView.findViewById(R.id.txtDuration)
            txtFuelLevel = itemView.findViewById(R.id.txtFuelLevelDashboardList)
            txtACStatus = itemView.findViewById(R.id.txtACStatusDashboardList)
        }


        /**
         * Every field gets a value on both branches, so a recycled holder never keeps text from
         * the vehicle it showed before.
         */
        fun bindItems(vehicleDetail: VehicleStatus, pos: Int) {
            // The raw status value is turned into display text by Constants.getVehicleStatusValue,
            // which needs the adapter's context.
            vehicle_status?.text = Constants.getVehicleStatusValue(context, vehicleDetail.vehiclestatus)
            // Appends the unit, so a speed of "40" shows as "40 Km/hr".
            vehicle_speed?.text = vehicleDetail.speed + " Km/hr"
            vehicle_number?.text = vehicleDetail.vehicleno
            date_time?.text = vehicleDetail.datetime
            vehicle_location?.text = vehicleDetail.location
            txtACStatus?.text = vehicleDetail.acstatus

            // The four-way placeholder test is repeated for mobile, temperature, duration and
            // fuel: a driver name of "-" or "NA" shows R.string.NA, while any other non-empty text
            // shows as given.
            if (vehicleDetail.drivername == null ||
                vehicleDetail.drivername.equals("") ||
                vehicleDetail.drivername.equals("-") || vehicleDetail.drivername.equals("NA")
            ) {
                txtUserName?.text = context.resources.getString(R.string.NA)
            } else {
                txtUserName?.text = vehicleDetail.drivername
            }

            if (vehicleDetail.mobileno == null ||
                vehicleDetail.mobileno.equals("") ||
                vehicleDetail.mobileno.equals("-") || vehicleDetail.mobileno.equals("NA")
            ) {
                txtMobileNo?.text = context.resources.getString(R.string.NA)
            } else {
                txtMobileNo?.text = vehicleDetail.mobileno
            }

            if (vehicleDetail.temperature == null ||
                vehicleDetail.temperature.equals("") ||
                vehicleDetail.temperature.equals("-") || vehicleDetail.temperature.equals("NA")
            ) {
                txtTemperature?.text = context.resources.getString(R.string.NA)
            } else {
                txtTemperature?.text = vehicleDetail.temperature + ""
            }

            if (vehicleDetail.duration == null ||
                vehicleDetail.duration.equals("") ||
                vehicleDetail.duration.equals("-") || vehicleDetail.duration.equals("NA")
            ) {
                txtDuration?.text = context.resources.getString(R.string.NA)
            } else {
                txtDuration?.text = vehicleDetail.duration + ""
            }

            if (vehicleDetail.fuellevel == null ||
                vehicleDetail.fuellevel.equals("") ||
                vehicleDetail.fuellevel.equals("-") || vehicleDetail.fuellevel.equals("NA")
            ) {
                txtFuelLevel?.text = context.resources.getString(R.string.NA)
            } else {
                txtFuelLevel?.text = vehicleDetail.fuellevel + ""
            }

            // The holder itself is the listener, so setting it again on each bind changes nothing.
            itemView.setOnClickListener(this)
        }

        /**
         * adapterPosition is read at tap time, so it reflects inserts or removals made since the
         * last bind.
         */
        override fun onClick(view: View) {
            if (view == itemView) {
                if (recyclerViewOnItemClickListener != null)
                    recyclerViewOnItemClickListener!!.onItemClick(adapterPosition, view)

            }
        }
    }

    /**
     * Replaces any listener set earlier; the holders read the adapter's field on each tap, so the
     * change applies to rows already on screen.
     */
    fun setRecyclerViewItemClickLister(onRecyclerviewItemClickListener: RecyclerViewOnItemClickListener) {
        this.recyclerViewOnItemClickListener = onRecyclerviewItemClickListener
    }

    /**
     * Passing parent with false lets the row take its layout params from the parent while
     * RecyclerView does the attaching itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VehicleViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.singlerowpichartdetail,
            parent, false
        )
        return VehicleViewHolder(view, vehivleList)
    }

    override fun getItemCount(): Int {
        Log.d("VehivcleAdapter", "" + vehivleList.size)
        return vehivleList.size
    }

    override fun onBindViewHolder(holder: VehicleViewHolder, position: Int) {
        holder.bindItems(vehivleList[position], position)

    }


    /**
     * The given list is kept by reference, and notifyDataSetChanged rebinds all visible rows
     * without item animations.
     */
    fun filterList(vehivleList: List<VehicleStatus>) {
        this.vehivleList = vehivleList
        notifyDataSetChanged()
    }

}
