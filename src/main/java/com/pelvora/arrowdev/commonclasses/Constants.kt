/*
 * Turns raw vehicle status text into localized labels. getVehicleStatusValue finds a state
 * keyword, ignoring case, and appends the localized direction taken from the text after the first
 * hyphen, which it gets through getDirectionValue. The class also holds shared state names and
 * empty-list messages.
 */
package com.pelvora.arrowdev.commonclasses

import android.content.Context
import com.pelvora.arrowdev.R

class Constants {
    companion object {


        const val Idle = "Idle"
        const val Moving = "Moving"
        const val Stopped = "Stopped"
        const val Inactive = "Inactive"
        const val Out_Of_Service = "Out Of Service"


        const val No_records_found = "No records found"

        const val No_Records_found = "No Records found"


        /**
         * The checks run in the order Moving, Idle, Stopped, Inactive, so text that contains more
         * than one keyword takes the first match. Text containing "Out Of Service" matches none of
         * them and gets the NA string. For example, "Moving-NE" gives the Moving label, then " -
         * ", then the NE label. Without a hyphen the direction is empty, so "Moving" gives the
         * Moving label followed by " - ".
         */
        fun getVehicleStatusValue(context: Context, localStr: String): String {
            var value = ""

            if (localStr.contains(Moving, true))
                value = "${context.getString(R.string.Moving)} - ${getDirectionValue(
                    context,
                    localStr.substringAfter("-", "")
                )}"

            else if (localStr.contains(Idle, true))
                value = "${context.getString(R.string.Idle)} - ${getDirectionValue(
                    context,
                    localStr.substringAfter("-", "")
                )}"

            else if (localStr.contains(Stopped, true))
                value =  "${context.getString(R.string.Stopped)} - ${getDirectionValue(
                    context,
                    localStr.substringAfter("-", "")
                )}"

            else if (localStr.contains(Inactive, true))
                value =  "${context.getString(R.string.Inactive)} - ${getDirectionValue(
                    context,
                    localStr.substringAfter("-", "")
                )}"

            else
                value =  context.getString(R.string.NA)

            return value

        }

        fun getDirectionValue(context: Context, direction: String): String {
            var value = ""
            when {
                // Two-letter directions are tested before single letters because "NE" also
                // contains "N" and "E". Text with none of N, E, S or W, ignoring case, returns an
                // empty string.
                direction.contains("NE", true) -> value = context.getString(R.string.NE)
                direction.contains("NW", true) -> value = context.getString(R.string.NW)
                direction.contains("SE", true) -> value = context.getString(R.string.SE)
                direction.contains("SW", true) -> value = context.getString(R.string.SW)
                direction.contains("E", true) -> value = context.getString(R.string.E)
                direction.contains("W", true) -> value = context.getString(R.string.W)
                direction.contains("N", true) -> value = context.getString(R.string.N)
                direction.contains("S", true) -> value = context.getString(R.string.S)

                else -> value = ""
            }
            return value
        }

    }

}
