/*
 * Shows a list of notes as cards, each of which may carry text, a photo and an audio clip stored
 * as local files. onCreateViewHolder inflates the note_card layout, and the holder applies theme
 * styling once, when it is created. onBindViewHolder then hides all three parts and reveals only
 * those whose value is non-empty and, for photo and audio, whose file exists. Each holder owns at
 * most one AudioPlayer, which is released before every rebind and when RecyclerView recycles the
 * holder.
 */
package app.sessions

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.audio.AudioPlayer
import app.config.OrganisationLevel
import app.ui.base.BaseViewHolder
import app.ui.base.ThemeHelper
import app.util.StringUtils
import com.squareup.picasso.Picasso
import io.aida.plato.app.R
import io.aida.plato.models.NoteList
import java.io.File
import java.util.Arrays

class NoteListAdapter(
    private val context: Context,
    level: OrganisationLevel,
    private val notes: NoteList
) : RecyclerView.Adapter<NoteListAdapter.NoteViewHolder>() {

    /**
     * The same inflater is also handed to each AudioPlayer so it can inflate its controls into the
     * audio container.
     */
    private val inflater = LayoutInflater.from(context)
    private val themeHelper = ThemeHelper(context, level)

    override fun getItemCount(): Int {
        return notes.size
    }

    override fun onBindViewHolder(holder: NoteViewHolder, position: Int) {
        // Holders are reused, so every part starts hidden; otherwise a note without a photo would
        // keep the previous note's image visible.
        holder.imageView.visibility = View.GONE
        holder.text.visibility = View.GONE
        holder.audioContainer.visibility = View.GONE

        val item = notes.get(position)

        // A holder can be rebound without passing through onViewRecycled, so the previous clip's
        // player is released here too.
        holder.audioPlayer?.release()
        holder.audioPlayer = null

        if (StringUtils.isNotEmpty(item.text)) {
            holder.text.visibility = View.VISIBLE
            holder.text.text = item.text
        }

        if (StringUtils.isNotEmpty(item.photo)) {
            // A path that no longer points to an existing file leaves the image hidden rather than
            // attempting a load.
            val photo = File(item.photo)
            if (photo.exists()) {
                holder.imageView.visibility = View.VISIBLE
                Picasso.get()
                    .load(photo)
                    .config(Bitmap.Config.RGB_565)
                    .into(holder.imageView)
            }
        }

        if (StringUtils.isNotEmpty(item.audio)) {
            val audio = File(item.audio)
            if (audio.exists()) {
                holder.audioContainer.visibility = View.VISIBLE
                // A fresh player is created on each bind and attached into the container. It is
                // released on the next bind of this holder, or when the holder is recycled.
                holder.audioPlayer = AudioPlayer().apply {
                    load(context, Uri.fromFile(audio)).attachTo(holder.audioContainer, inflater)
                }
            }
        }

    }

    /**
     * The player is dropped when the row goes back to the pool, so it does not outlive the row it
     * belonged to.
     */
    override fun onViewRecycled(holder: NoteViewHolder) {
        holder.audioPlayer?.release()
        holder.audioPlayer = null
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NoteViewHolder {
        val view = inflater.inflate(R.layout.note_card, parent, false)
        return NoteViewHolder(view)
    }

    inner class NoteViewHolder(view: View) : BaseViewHolder(view) {

        val text: TextView = itemView.findViewById(com.facebook.R.id.text)
        val imageView: ImageView = itemView.findViewById(com.facebook.R.id.image)
        val card: View = view.findViewById(R.id.card)
        /**
         * Set only by onBindViewHolder when the note's audio file exists, and null otherwise.
         */
        var audioPlayer: AudioPlayer? = null
        val audioContainer: LinearLayout = itemView.findViewById(R.id.audio_player_container)

        init {
            // Apply theme
            styleViews()
        }

        fun styleViews() {
            val textViews = Arrays.asList<TextView>(
                text
            )
            
            // Only the note text is styled; an empty list is passed for the accent-text group.
            themeHelper.styleCardWithAccentText(
                itemView, textViews, ArrayList()
            )
        }

    }
}
