/*
 * Shows vehicle alerts as RecyclerView rows, each inflated from the singlerowalertlist layout and
 * filled by an inner view holder. The adapter owns the current list of AlertsModel items.
 * onBindViewHolder hands the item at a position to bindItem, which writes its fields into the
 * row's views and maps missing values to the NA string resource. filterList swaps in a new list
 * and redraws every row. A tap on a row goes to the listener set through
 * setRecyclerViewItemClickLister, if one has been set.
 */
package adapter

import android.annotation.SuppressLint
import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.pelvora.arrowdev.R
import com.pelvora.arrowdev.services.SessionManager

import callalia.RecyclerViewOnItemClickListener

import model.AlertsModel

/**
 * The NotifyDataSetChanged suppression covers the full redraw that filterList requests.
 */
@SuppressLint("WrongConstant", "NotifyDataSetChanged")
class AlertsAdapter : RecyclerView.Adapter<AlertsAdapter.AlertViewHolder> {
    var context: Context
    var alertlist: List<AlertsModel>
    /**
     * This stays null until setRecyclerViewItemClickLister is called, and until then row taps do
     * nothing.
     */
    var recyclerViewOnItemClickListener: RecyclerViewOnItemClickListener? = null



    constructor(context: Context, alertlist: List<AlertsModel>) {
        this.context = context
        this.alertlist = alertlist
    }


    /**
     * The holder is inner so that bindItem and onClick can read the adapter's context and its
     * current listener. A listener set after the rows were created therefore still receives taps.
     */
    inner class AlertViewHolder(itemView: View, alertlist: List<AlertsModel>) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        var sessionManager: SessionManager

        /**
         * This holds the list given when the holder was created, and filterList does not replace
         * it. bindItem takes its model from onBindViewHolder instead.
         */
        var alertlist: List<AlertsModel> = alertlist
        private var txtVehicleNO: TextView? = null
        private var txtDateTime: TextView? = null
        private var txtAlert: TextView? = null
        private var txtSpeed: TextView? = null
        private var txtLocation: TextView? = null
        private var txtACStatus: TextView? = null
        private var txtCount: TextView? = null
        private var txtCount1: TextView? = null
        private var txtDriverName: TextView? = null
        private var txtDriverMobileNo: TextView? = null
        private var txtTemperature: TextView? = null

        private var txtDuration: TextView? = null
        private var txtFuelLevel: TextView? = null
        private var imgVideo: ImageView? = null

        /**
         * Every child view is looked up once per holder, so rebinding a recycled row only sets
         * values. The row view itself is registered as the click target.
         */
        init {
            sessionManager = SessionManager(context)
            this.txtVehicleNO = itemView.findViewById<TextView>(R.id.txtVehicleNO)
            this.txtDateTime = itemView.findViewById<TextView>(R.id.txtDateTime)
            this.txtAlert = itemView.findViewById<TextView>(R.id.txtAlert)
            this.txtSpeed = itemView.findViewById<TextView>(R.id.txtSpeed)
            this.txtLocation = itemView.findViewById<TextView>(R.id.txtLocation)
            this.txtACStatus = itemView.findViewById<TextView>(R.id.txtACStatusAlertList)
            this.txtCount = itemView.findViewById<TextView>(R.id.txtCount)
            this.txtCount1 = itemView.findViewById<TextView>(R.id.txtCount1)
            this.txtDriverName = itemView.findViewById<TextView>(R.id.txtDriverNameAlertList)
            this.txtDriverMobileNo = itemView.findViewById<TextView>(R.id.txtDriverMobileAlertList)
            this.txtTemperature = itemView.findViewById<TextView>(R.id.txtTemperatureAlertList)

            this.txtDuration = itemView.findViewById<TextView>(R.id.txtDuration)
            this.txtFuelLevel = itemView.findViewById<TextView>(R.id.txtFuelLevel)
            this.imgVideo = itemView.findViewById<ImageView>(R.id.imgVideo)
            itemView.setOnClickListener(this)
        }

        fun bindItem(alert: AlertsModel) {
            txtVehicleNO?.setText(alert.vehicleno)
            txtDateTime?.setText(alert.alertdatetime)
            txtAlert?.setText(alert.alerttype)
            txtSpeed?.setText(alert.speed)
            txtLocation?.setText(alert.location)
            txtACStatus?.setText(alert.acstatus)

            // A value of "1" shows the video icon and "0" shows the unavailable icon. Any other
            // value, such as "2", hides the icon, as does a value equal to the NA string.
            var videopresent = alert.videopresent

            Log.d(videopresent, "  success == " + videopresent)
            // Video icon only shown when the alert reports a video state
            if (videopresent != context.getString(R.string.NA)) {
                imgVideo!!.visibility = View.VISIBLE
                if (videopresent.equals("0")) {
                    imgVideo!!.setImageResource(R.drawable.ic_alert_video_unavailable_circle)
                } else if (videopresent.equals("1")) {
                    imgVideo!!.setImageResource(R.drawable.ic_alert_video_circle)
                } else {
                    imgVideo!!.visibility = View.GONE
                }
            } else
            {
                imgVideo!!.visibility = View.GONE
            }



            // A null, empty, "-", "null" or "NA" driver name shows the NA text.
            if(alert.drivername == null || (alert.drivername!!.isEmpty() || alert.drivername.equals("") || alert.drivername.equals("-") || alert.drivername.equals("null") || alert.drivername.equals("NA")))
            {
                // For example, "-" or "null" shows the NA text, while any other non-empty value is
                // shown unchanged.
                txtDriverName?.setText(context.getString(R.string.NA))
            }
            else
            {
                txtDriverName?.setText(alert.drivername)
            }

            // Same rule as the driver name: null, empty, "-", "null" and "NA" become the NA text.
            if(alert.drivermobileno == null || (alert.drivermobileno!!.isEmpty() || alert.drivermobileno.equals("") || alert.drivermobileno.equals("-") || alert.drivermobileno.equals("null") || alert.drivermobileno.equals("NA")))
            {
                txtDriverMobileNo?.setText(context.getString(R.string.NA))
            }
            else
            {
                txtDriverMobileNo?.setText(alert.drivermobileno)
            }

            // As for the driver fields, null is mapped to NA here, but the literal "null" is not
            // treated as missing.
            if(alert.temperature != null)
            {
                // For example, "" or "-" shows NA and "32" is shown as "32". A blank value such as
                // " " matches none of these checks and is shown as it is.
                if(alert.temperature.equals("") || alert.temperature.equals("-")
                    || alert.temperature.equals("NA"))
                {
                    txtTemperature?.setText(context.getString(R.string.NA))
                }
                else
                {
                    txtTemperature?.setText("${alert.temperature}")
                }


            }
            else
                txtTemperature?.setText(context.getString(R.string.NA))

            // Duration and fuel level follow the same rule as temperature: null, "", "-" and "NA"
            // become the NA text, and the literal "null" is shown as it is.
            if(alert.duration != null)
            {
                if(alert.duration.equals("") || alert.duration.equals("-")
                    || alert.duration.equals("NA"))
                {
                    txtDuration?.setText(context.getString(R.string.NA))
                }
                else
                {
                    txtDuration?.setText("${alert.duration}")
                }

            }
            else
                txtDuration?.setText(context.getString(R.string.NA))

            if(alert.fuellevel != null)
            {
                if(alert.fuellevel.equals("") || alert.fuellevel.equals("-")
                    || alert.fuellevel.equals("NA"))
                {
                    txtFuelLevel?.setText(context.getString(R.string.NA))
                }
                else
                {
                    txtFuelLevel?.setText("${alert.fuellevel}")
                }

            }
            else
                txtFuelLevel?.setText(context.getString(R.string.NA))
        }

        override fun onClick(view: View) {
            // adapterPosition is this row's position in the adapter at the moment of the tap. It
            // can differ from the position the row was bound at if the data has changed since, and
            // it is passed to the listener together with the tapped view.
            var position = adapterPosition
            // Only the row itself was registered as a click target in init, so this check passes
            // for row taps.
            if (view === itemView) {
                if (recyclerViewOnItemClickListener != null) {
                    recyclerViewOnItemClickListener!!.onItemClick(position,view)
                }
            }
        }


    }


    /**
     * Every row uses the same layout, and viewType is not consulted.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AlertViewHolder {
        var view: View =
            LayoutInflater.from(parent.context).inflate(R.layout.singlerowalertlist, parent, false)
        return AlertViewHolder(view, alertlist)
    }

    /**
     * The count comes from the list that filterList last set, so the RecyclerView asks for exactly
     * that many rows.
     */
    override fun getItemCount(): Int {
        return alertlist.size
    }

    /**
     * position runs from zero up to, but not including, getItemCount, so indexing the current list
     * stays within its size.
     */
    override fun onBindViewHolder(holder: AlertViewHolder, position: Int) {
        holder.bindItem(alertlist[position])
    }

    fun setRecyclerViewItemClickLister(onRecyclerviewItemClickListener: RecyclerViewOnItemClickListener) {
        this.recyclerViewOnItemClickListener = onRecyclerviewItemClickListener
    }

    /**
     * This replaces the whole list reference and redraws every visible row. An empty list leaves
     * the RecyclerView with no rows.
     */
    fun filterList(alertlist: List<AlertsModel>) {
        this.alertlist = alertlist
        notifyDataSetChanged()
    }

}
