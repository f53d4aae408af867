/*
 * Shows a list of documents as cards and, on a tap, opens the tapped document as a PDF in another
 * app. Each view holder keeps the document it was last bound to. A tap resolves a file for that
 * document inside the level's documents directory, opens the file at once if it exists, and
 * otherwise downloads it there first while a progress bar is shown. Opening goes through a
 * FileProvider content URI, and when no app handles PDFs the user is told so and sent to a store
 * listing for a viewer.
 */
package app.exhibitor

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView
import app.config.OrganisationLevel
import app.ui.base.BaseViewHolder
import app.ui.base.StringResolver
import app.ui.base.ThemeHelper
import app.util.ApiRequestBuilder
import app.util.StorageFiles
import app.util.ToastUtils
import io.aida.plato.components.aspectviews.CoverImageView
import io.aida.plato.models.Document
import io.aida.plato.models.EntryList2
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R
import io.sentry.Sentry
import java.io.File
import java.io.IOException
import java.util.Arrays

class BrochureAdapter(
    private val context: Context,
    private val documents: EntryList2,
    private val level: OrganisationLevel
) : RecyclerView.Adapter<BrochureAdapter.BrochureViewHolder>() {
    private val inflater: LayoutInflater

    private val styler: ThemeHelper
    private val messages: StringResolver


    /**
     * The inflater, theme helper and string resolver are all built from the constructor's context
     * and level, so card styling and messages follow that organisation level.
     */
    init {
        inflater = LayoutInflater.from(context)
        styler = app.ui.base.ThemeHelper(context, level)
        messages = app.ui.base.StringResolver(context, level)
    }

    /**
     * Fallback used when no activity can view PDFs; if no app handles the store URI either, the
     * failure is dropped silently.
     */
    private fun openPlayStore() {
        val appPackageName = "com.google.android.apps.pdfviewer"
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$appPackageName"))
        try {
            context.startActivity(intent)
        } catch (anfe: ActivityNotFoundException) {
            // There's literally nothing we can do now.
        }

    }

    override fun getItemCount(): Int {
        return this.documents.size
    }

    override fun onBindViewHolder(holder: BrochureViewHolder, position: Int) {
        val item = this.documents.get(position)
        holder.bind(item)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BrochureViewHolder {
        val view = this.inflater.inflate(R.layout.brochure_item, parent, false)
        return BrochureViewHolder(view)
    }

    /**
     * bind() must run before any click, because onItemClick reads the lateinit document.
     */
    inner class BrochureViewHolder internal constructor(view: View) : BaseViewHolder(view) {
        private val container: View
        private val cover: CoverImageView
        private val title: TextView
        val progress: ProgressBar
        lateinit var document: Document

        init {
            this.container = itemView.findViewById(R.id.container)
            this.cover = itemView.findViewById(R.id.image)
            this.title = itemView.findViewById(R.id.title)
            this.progress = itemView.findViewById(R.id.progress)
            itemView.setOnClickListener { view: View -> this.onItemClick(view) }

            setupTransitions()
        }

        // Opens the cached copy of the document, downloading it first when it is missing
        private fun onItemClick(unused: View) {
            val adapter = this@BrochureAdapter
            val holder = this@BrochureViewHolder
            // Builds the cache path from the document's storage name and rejects any name whose
            // canonical path is not under the documents directory. For example, "../x.pdf"
            // resolves to the parent folder and fails the prefix test. The separator is appended
            // so that a sibling folder such as "docs2" does not pass as "docs". The document must
            // have a storage name for the !! to succeed.
            val cacheFile = try {
                val cacheDir = StorageFiles.getDocumentsDir(adapter.context, adapter.level)
                val file = File(cacheDir, holder.document.getStorageName()!!)
                val baseDir = File(cacheDir.toString()).canonicalFile
                if (!file.canonicalPath.startsWith(baseDir.path + File.separator)) {
                    throw IOException("Document name resolves outside the documents directory")
                }
                file
            } catch (e: IOException) {
                ToastUtils.showToast(adapter.context, adapter.messages.getString("global.message.image_setting_failure"))
                return
            }
            // An existing file is taken as a complete copy and opened without contacting the
            // server.
            if (cacheFile.exists()) {
                openPdf(cacheFile)
                return
            }
            // bind() hides this bar again when the holder is reused for another row.
            holder.progress.visibility = View.VISIBLE
            // The download is written to the same path the containment check approved. The bar is
            // hidden on every outcome and the PDF opened only on success; any other outcome shows
            // a toast and is reported to Sentry.
            ApiRequestBuilder.create(adapter.context, adapter.level, null)
                .download(holder.document.documentUrl)
                .progressBar(holder.progress)
                .progress { cur, total ->
                    logProgress(cur, total)
                }
                .write(cacheFile)
                .setCallback { e, file ->
                    if (e == null && file.exists()) {
                        holder.progress.visibility = View.GONE
                        openPdf(file)
                    } else {
                        holder.progress.visibility = View.GONE
                        ToastUtils.showToast(adapter.context, adapter.messages.getString("global.message.image_setting_failure"))
                        Sentry.captureException(e)
                    }
                }
        }

        /**
         * Progress is only printed to standard output as "cur/total", for example "2048/10240".
         * The on-screen bar is driven separately through progressBar().
         */
        private fun logProgress(cur: Long, total: Long) {
            println("$cur/$total")
        }

        /**
         * Needs a FileProvider whose authority is the app's package name and whose paths cover the
         * documents directory; otherwise getUriForFile throws IllegalArgumentException. NO_HISTORY
         * keeps the viewer out of the back stack, and a null file does nothing.
         */
        private fun openPdf(f: File?) {
            if (f != null) {
                val intent = Intent(Intent.ACTION_VIEW)
                val packageName = context.packageName
                val uri = FileProvider.getUriForFile(context, packageName, f)
                intent.setDataAndType(uri, "application/pdf")
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
                try {
                    context.startActivity(intent)
                } catch (anfe: ActivityNotFoundException) {
                    ToastUtils.showToast(context, messages.getString("exhibitor.message.install_pdf_viewer"))
                    openPlayStore()
                }
            }
        }

        /**
         * Hides the progress bar because a recycled holder may still show it from an earlier
         * download. Documents without a cover get the bundled placeholder image.
         */
        fun bind(document: Document) {
            this.document = document
            this.title.text = document.title
            this.progress.visibility = View.GONE
            if (document.hasCover()) {
                this.cover.setCover(document.cover)
            } else {
                this.cover.setImageResource(R.drawable.pdf_placeholder)
            }
        }

        /**
         * The title is the only view given the accent text colour.
         */
        fun setupTransitions() {
            styler.styleCardWithAccentText(this.container, Arrays.asList(
                this.title
            ), ArrayList())
        }
    }
}
