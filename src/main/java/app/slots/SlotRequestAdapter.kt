/*
 * Shows each appointment of a list as a row with its formatted date and time, a status label and a
 * tinted status icon, and opens a confirmation screen when a row is tapped. onCreateViewHolder
 * inflates a row, and the holder registers its click listener and card styling once.
 * onBindViewHolder stores the appointment on the holder and fills the text and icon. onClick turns
 * the user and that stored appointment into string extras, starts ConfirmMeetingModalActivity and
 * finishes the hosting activity.
 */
package app.slots

import android.app.Activity
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import app.ui.base.BaseViewHolder
import app.ui.base.StringResolver
import app.ui.base.ThemeHelper

import app.util.DateUtils
import app.util.IntentExtrasBuilder
import app.util.UiUtils

import app.config.OrganisationLevel

import io.aida.plato.activities.my_calendar.ConfirmMeetingModalActivity
import io.aida.plato.models.Appointment
import io.aida.plato.models.AppointmentList
import io.aida.plato.models.User2
import io.aida.plato.org.R

import java.util.Arrays

class SlotRequestAdapter (private val activity: Activity, private val level: OrganisationLevel, private val user: User2, private val slotRequests: AppointmentList) :
    RecyclerView.Adapter<SlotRequestAdapter.SlotRequestHolder>(){

    private val inflater: LayoutInflater = LayoutInflater.from(activity)
    private var translator = StringResolver(activity, level)
    private val helper: ThemeHelper = ThemeHelper(activity, level)
    /**
     * Both icons are tinted with the theme's secondary colour once, at construction, and the same
     * two bitmaps are shared by every row.
     */
    private val confirmedIcon = UiUtils.getTintedBitmap(activity, R.drawable.modal_ok, helper.secondaryColor)
    private val pendingIcon = UiUtils.getTintedBitmap(activity, R.drawable.pending_black, helper.secondaryColor)

    override fun getItemCount(): Int {
        return slotRequests.size
    }

    override fun onBindViewHolder(holder: SlotRequestHolder, position:Int) {
        // The holder keeps the appointment it shows so onClick sends the right one; recycled
        // holders get it overwritten on every bind.
        holder.slotRequest = slotRequests[position]
        when {
            // A status of 0 marks a request that is still awaiting confirmation
            holder.slotRequest!!.status == 0 -> {
                // The CRLF splits the formatted time and the translated label onto two lines of
                // the same TextView.
                holder.titleView.text = DateUtils.formatDateTimeWithAmPm(holder.slotRequest!!.duration) + "\r\n" +
                        translator.getString("appointment.labels.appointment_requested")
                holder.statusIcon.setImageBitmap(pendingIcon)
            }
            else -> {
                holder.titleView.text = DateUtils.formatDateTimeWithAmPm(holder.slotRequest!!.duration)+ "\r\n" +
                        translator.getString("appointment.labels.appointment_confirmed")
                holder.statusIcon.setImageBitmap(confirmedIcon)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SlotRequestHolder {
        val view:View = inflater.inflate(R.layout.slot_request, parent, false)
        return SlotRequestHolder(view)
    }


    /**
     * Inner class so each holder can reach the adapter's activity, level, user and theme helper.
     */
    inner class SlotRequestHolder(private val view:View) : BaseViewHolder(view), View.OnClickListener {

        val titleView:TextView = view.findViewById(R.id.title)
        val statusIcon:ImageView = view.findViewById(R.id.meeting_status_icon)
        var slotRequest: Appointment? = null

        /**
         * Listener and styling are set once per created holder, not on each bind.
         */
        init {
            view.setOnClickListener(this)
            registerTitle()
        }

        fun registerTitle(){
            helper.styleCardWithAccentText(view, Arrays.asList(titleView), ArrayList())
        }

        override fun onClick(v: View) {
            val intent = Intent(activity, ConfirmMeetingModalActivity::class.java)
            // The user and appointment travel as their toString output under the keys "user" and
            // "slot_request".
            IntentExtrasBuilder(intent).putLevel(level)
                    .putString("user", user.toString())
                    .putString("slot_request", slotRequest!!.toString())
                    .applyExtras()
            activity.startActivity(intent)
            // Finishing the host means pressing back from the modal does not return to this list.
            activity.finish()
        }
    }
}
