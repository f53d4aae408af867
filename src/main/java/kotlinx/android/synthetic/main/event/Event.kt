// The views of the layout event as Kotlin Android Extensions gave them to app.agenda.filter.EventDetailFragment (the
// compiler plugin is gone: see build-notes.md).
package kotlinx.android.synthetic.main.event

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import de.hdodenhof.circleimageview.CircleImageView
import io.aida.plato.components.aspectviews.CoverImageView
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R

/**
 * Each property looks its view up again on every read, with no caching; view!! throws
 * NullPointerException when the fragment has no view, as before onCreateView or after
 * onDestroyView.
 */
val Fragment.container: View get() = view!!.findViewById(R.id.container)
val Fragment.event_header: View get() = view!!.findViewById(R.id.event_header)
/**
 * The declared type is the cast target: if the view under this id is of another class, reading the
 * property throws ClassCastException.
 */
val Fragment.cover: CoverImageView get() = view!!.findViewById(R.id.cover)
val Fragment.event_title: TextView get() = view!!.findViewById(R.id.event_title)
val Fragment.session_label: TextView get() = view!!.findViewById(R.id.session_label)
val Fragment.date_label: TextView get() = view!!.findViewById(R.id.date_label)
val Fragment.location_container: View get() = view!!.findViewById(R.id.location_container)
val Fragment.event_location_icon: ImageView get() = view!!.findViewById(R.id.event_location_icon)
val Fragment.location_name: TextView get() = view!!.findViewById(R.id.location_name)
/**
 * Reads in a loop repeat the tree search each time, so code that touches one view often can keep
 * it in a local for that stretch.
 */
val Fragment.description: TextView get() = view!!.findViewById(R.id.description)
val Fragment.read_more: TextView get() = view!!.findViewById(R.id.read_more)
val Fragment.expand_icon: ImageView get() = view!!.findViewById(R.id.expand_icon)
val Fragment.rating_container: View get() = view!!.findViewById(R.id.rating_container)
val Fragment.rating_section: View get() = view!!.findViewById(R.id.rating_section)
val Fragment.rating_title: TextView get() = view!!.findViewById(R.id.rating_title)
/**
 * The lookup searches the whole hierarchy under the fragment's root and returns the first match,
 * so a repeated id, as in an included layout, gives the first one found.
 */
val Fragment.rating_bar: RatingBar get() = view!!.findViewById(R.id.rating_bar)
val Fragment.rating_card: View get() = view!!.findViewById(R.id.rating_card)
val Fragment.feedback_edit: EditText get() = view!!.findViewById(R.id.feedback_edit)
/**
 * rating_ok and rating_cancel are plain lookups; listeners set on them stay with that view
 * instance only, so they must be set again after the fragment's view is recreated.
 */
val Fragment.rating_ok: Button get() = view!!.findViewById(R.id.rating_ok)
val Fragment.rating_cancel: Button get() = view!!.findViewById(R.id.rating_cancel)
val Fragment.notes_card: View get() = view!!.findViewById(R.id.notes_card)
val Fragment.notes_logo: ImageView get() = view!!.findViewById(R.id.notes_logo)
val Fragment.notes_label: TextView get() = view!!.findViewById(R.id.notes_label)
val Fragment.qanda_card: View get() = view!!.findViewById(R.id.qanda_card)
val Fragment.qanda_logo: ImageView get() = view!!.findViewById(R.id.qanda_logo)
val Fragment.qanda: TextView get() = view!!.findViewById(R.id.qanda)
val Fragment.speakers_card: View get() = view!!.findViewById(R.id.speakers_card)
val Fragment.speakers: TextView get() = view!!.findViewById(R.id.speakers)
val Fragment.speakers_list: RecyclerView get() = view!!.findViewById(R.id.speakers_list)
val Fragment.rsvps_card: View get() = view!!.findViewById(R.id.rsvps_card)
val Fragment.rsvps_title: TextView get() = view!!.findViewById(R.id.rsvps_title)
/**
 * rsvp_1 to rsvp_3 are image slots and rsvp4, spelled without an underscore, is a TextView; each
 * property name matches its id exactly.
 */
val Fragment.rsvp_1: CircleImageView get() = view!!.findViewById(R.id.rsvp_1)
val Fragment.rsvp_2: CircleImageView get() = view!!.findViewById(R.id.rsvp_2)
val Fragment.rsvp_3: CircleImageView get() = view!!.findViewById(R.id.rsvp_3)
val Fragment.rsvp4: TextView get() = view!!.findViewById(R.id.rsvp4)
/**
 * Another bottom_bar, on Activity and typed RelativeLayout, is declared in the framed_photo
 * package; this one is a View under the fragment's root.
 */
val Fragment.bottom_bar: View get() = view!!.findViewById(R.id.bottom_bar)
/**
 * rsvp_counter_label and rsvp_button are found from the fragment root, not from within bottom_bar.
 */
val Fragment.rsvp_counter_label: TextView get() = view!!.findViewById(R.id.rsvp_counter_label)
val Fragment.rsvp_button: Button get() = view!!.findViewById(R.id.rsvp_button)
