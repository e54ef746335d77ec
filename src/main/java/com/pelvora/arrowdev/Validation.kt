/*
 * Formats and checks values for display and date filters. checkValidation swaps placeholder text
 * for the localized NA string. The three checkMobileValidation overloads show a phone number
 * either as an underlined, clickable link or as a non-clickable NA. validateDates accepts a start
 * and end time only if both are set, in order, and less than three whole days apart, and otherwise
 * shows a toast with the reason.
 */
package com.pelvora.arrowdev

import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.util.Log
import android.widget.TextView
import android.widget.Toast

import java.text.SimpleDateFormat
import java.util.concurrent.TimeUnit

import model.AlertsModel
import model.DynamicModel
import model.VehicleStatus

class Validation {
    val TAG="com"

    fun checkValidation(text: String, context: Context): String {

        // Returns the text unless it is empty, "-", "null" or "NA", in which case the localized NA
        // string is returned.
        if (!text.equals(null) && !text.equals("") && !text.equals("-") && !text.equals("null") && !text.equals("NA")) {
            return text
        } else {
            return context.getString(R.string.NA)
        }
    }

    /**
     * A number counts as present unless it is empty, "-" or "NA"; present numbers get the link
     * styling, and others become NA without it.
     */
    fun checkMobileValidation(textView: TextView, list: VehicleStatus, context: Context) {
        if (list.mobileno != "" && list.mobileno != "-" && list.mobileno != "NA") {
            textView.text=list.mobileno
            setUnderline(textView)
        } else {
            textView.text=context.getString(R.string.NA)
            removeUnderline(textView)
        }
    }



    fun checkMobileValidation(textView: TextView, list: AlertsModel, context: Context) {
        // Unlike the other two overloads, this one also treats the localized NA string itself as
        // missing, so a value already replaced by checkValidation is not shown as a link.
        if (list.drivermobileno != "" && list.drivermobileno != "-" && list.drivermobileno != "NA" && list.drivermobileno != context.getString(R.string.NA)) {
            textView.text=list.drivermobileno
            setUnderline(textView)
        } else {
            textView.text=context.getString(R.string.NA)
            removeUnderline(textView)
        }
    }

    fun checkMobileValidation(textView: TextView, list: DynamicModel, context: Context) {
        if (list.drivermobileno != "" && list.drivermobileno != "-" && list.drivermobileno != "NA") {
            textView.text=list.drivermobileno
            setUnderline(textView)
        } else {
            textView.text=context.getString(R.string.NA)
            removeUnderline(textView)
        }
    }


    fun setUnderline(textView: TextView){
        textView.setTextColor(Color.parseColor("#0000EE"))
        // The underline bit is ORed into the existing paint flags so other flags stay set;
        // removeUnderline clears only that bit with and-inv.
        textView.setPaintFlags(textView.getPaintFlags() or Paint.UNDERLINE_TEXT_FLAG)
        textView.setClickable(true)
    }

    fun removeUnderline(textView: TextView){
        textView.setTextColor(Color.parseColor("#949494"))
        textView.setPaintFlags(textView.getPaintFlags() and Paint.UNDERLINE_TEXT_FLAG.inv())
        textView.setClickable(false)
    }

    fun validateDates(context: Context, startDate: String, endDate: String): Boolean {
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        if (startDate.equals("") && endDate.equals("")) {
            Toast.makeText(context, context.getString(R.string.Please_select_start_end_date_and_time), Toast.LENGTH_SHORT).show()
            return false
        } else {
            if (startDate.equals(null) || startDate.equals("")) {
                Toast.makeText(context, context.getString(R.string.Please_select_start_date_and_time), Toast.LENGTH_SHORT).show()
                return false
            } else if (endDate.equals(null) || endDate.equals("")) {
                Toast.makeText(context, context.getString(R.string.Please_select_end_date_and_time), Toast.LENGTH_SHORT).show()
                return false
            } else {
                // Inputs are expected as yyyy-MM-dd HH:mm; :00 is appended to supply the seconds
                // the format needs.
                val dateStart = sdf.parse("$startDate:00")
                val dateEnd = sdf.parse("$endDate:00")

                if (dateEnd.before(dateStart)) {
                    Toast.makeText(context, context.getString(R.string.Difference_between_start_date_and_end_date_should_be_maximum_of_3_days), Toast.LENGTH_SHORT).show()
                    return false
                }


                val diff = dateEnd.time - dateStart.time
                // DAYS.convert truncates, so a span of 2 days 23 hours gives 2 and passes, while
                // exactly 3 days gives 3 and is rejected; an end before the start is rejected
                // earlier.
                val noofdays = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS)
                Log.d(TAG, "validateDates: " + noofdays)
                if (noofdays > 2) {
                    Toast.makeText(context, context.getString(R.string.Difference_between_start_date_and_end_date_should_be_maximum_of_3_days), Toast.LENGTH_SHORT).show()
                    return false
                } else
                    return true
            }
        }

    }

}
