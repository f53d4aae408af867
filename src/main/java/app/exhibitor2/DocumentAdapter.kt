/*
 * Shows a list of documents in a RecyclerView, each row with a title and an icon tinted by file
 * type. Tapping a row opens the file from local storage if it is already there; otherwise it
 * downloads the file while showing the row's progress bar. When the file is ready, a PDF goes to a
 * viewer app and any other type goes to the share sheet. The strings, theme and tinted "more" icon
 * are built once in init and used by every row, and bindDocument must run before a tap because the
 * click handler reads the bound document.
 */
package app.exhibitor2

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView

import io.aida.plato.models.Document
import io.aida.plato.models.EntryList2
import io.aida.plato.app.R
import io.sentry.Sentry

import java.io.File
import java.io.IOException
import java.util.ArrayList

import app.ui.base.BaseViewHolder
import app.ui.base.StringResolver
import app.ui.base.ThemeHelper

import app.config.OrganisationLevel

import app.util.ApiRequestBuilder
import app.util.StorageFiles
import util.getTintedBitmap
import util.showToast

import views.ViewIds

/**
 * Every entry in documents must be a Document, and level picks which strings and theme colours are
 * used.
 */
final class DocumentAdapter(private val context: Context, private val documents: EntryList2, private val level: OrganisationLevel) :
    RecyclerView.Adapter<DocumentAdapter.DocumentViewHolder>() {

    private val strings: StringResolver
    private val theme: ThemeHelper
    private val inflater: LayoutInflater
    /**
     * Tinted once here and reused by every holder in styleCard, so no row has to tint it again.
     */
    private val moreIcon: Bitmap

    init {
        strings = StringResolver(context, level)
        theme = ThemeHelper(context, level)
        inflater = LayoutInflater.from(context)
        moreIcon = getTintedBitmap(context, R.drawable.faqs_more, theme.getAccentTextColor())
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DocumentViewHolder {
        val view = inflater.inflate(R.layout.lannelix_document_item, parent, false)
        return DocumentViewHolder(view)
    }

    override fun onBindViewHolder(holder: DocumentViewHolder, position: Int) {
        // The cast throws ClassCastException for an entry that is not a Document.
        val d = documents[position] as Document
        holder.bindDocument(d)

        // Hide the divider under the last item
        if (position == itemCount - 1) {
            // Both branches are needed because recycled holders keep their last visibility; with 5
            // items, only position 4 hides the divider.
            holder.itemView.findViewById<View>(ViewIds.divider).visibility = View.GONE
        } else {
            holder.itemView.findViewById<View>(ViewIds.divider).visibility = View.VISIBLE
        }
    }

    override fun getItemCount(): Int {
        return documents.size
    }

    inner class DocumentViewHolder(private val view: View) : BaseViewHolder(view) {
        /**
         * Set by bindDocument and read by the click handler, so a tap before binding would throw
         * UninitializedPropertyAccessException.
         */
        lateinit var d: Document

        init {
            view.setOnClickListener { v ->
                val file: File

                val holder = this@DocumentViewHolder
                // The local path is the documents directory plus the storage name, which must not
                // be null; an IOException here shows a toast and stops the tap.
                try {
                    file =
                        File(
                            StorageFiles.getDocumentsDir(context, level),
                            holder.d.getStorageName()!!
                        )
                } catch (e: IOException) {
                    showToast(
                        context,
                        strings.getString("global.message.image_setting_failure")
                    )
                    return@setOnClickListener
                }

                // A file already on disk is reused without any network request.
                if (file.exists()) {
                    if (d.isPdf()) {
                        openWithViewer(file)
                    } else {
                        shareDocument(file)
                    }

                    return@setOnClickListener
                }

                // The type is read at tap time so the callback still uses this document's type if
                // the holder is rebound during the download.
                val isPdf = holder.d.isPdf()
                val depList = itemView.findViewById<ProgressBar>(ViewIds.progress)
                depList.visibility = View.VISIBLE

                // The download writes to the same path that the exists check uses, so the next tap
                // opens the stored copy.
                ApiRequestBuilder.create(context, level, null)
                    .download(
                        holder.d.documentUrl
                    )
                    .progressBar(depList)
                    .progress { downloadedBytes, totalBytes -> println("$downloadedBytes/$totalBytes") }
                    .write(file).setCallback { e, file ->
                        if (e == null && file.exists()) {
                            depList.visibility = View.GONE

                            if (isPdf) {
                                openWithViewer(file)
                            } else {
                                shareDocument(file)
                            }
                        } else {
                            depList.visibility = View.GONE
                            showToast(
                                context,
                                strings.getString("global.message.image_setting_failure")
                            )
                            Sentry.captureException(e)
                        }
                    }
            }

            // Styling does not depend on the document, so it runs once per holder instead of on
            // every bind.
            styleCard()
        }

        private fun openWithViewer(file: File?) {
            if (file == null) return
            val intent = Intent(Intent.ACTION_VIEW)
            // A content URI plus the read-grant flag lets the other app open a file in this app's
            // storage.
            val fileUri = FileProvider.getUriForFile(context, context.packageName, file)
            intent.setDataAndType(fileUri, "application/pdf")
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            // NO_HISTORY keeps the viewer out of the back stack once the user leaves it.
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)


            try {
                context.startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                showToast(
                    context,
                    strings.getString("exhibitor.message.install_pdf_viewer")
                )

                // With no app able to show a PDF, the user is pointed to the store listing after
                // the toast.
                openPdfViewerStore()
            }

        }

        private fun shareDocument(file: File?) {
            if (file != null) {
                val importIntent = Intent(Intent.ACTION_SEND)
                val fileUri = FileProvider.getUriForFile(context, context.packageName, file)
                // The type is a generic application type, and the same URI is also passed as
                // EXTRA_STREAM for the send action.
                importIntent.setDataAndType(fileUri, "application/*")
                importIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                importIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
                importIntent.putExtra(Intent.EXTRA_STREAM, fileUri)

                context.startActivity(importIntent)
            }

        }

        fun bindDocument(document: Document) {
            this.d = document
            itemView.findViewById<TextView>(ViewIds.title).text = document.title
            // Hidden on every bind so a recycled row does not keep the spinner from another
            // download.
            itemView.findViewById<ProgressBar>(ViewIds.progress).visibility = View.GONE

            // The first matching check wins, and anything unmatched, PDFs included, gets the PDF
            // icon in red.
            val bitmap = when {
                document.isDoc() -> getTintedBitmap(context, R.drawable.file_doc, theme.getFacebookBlue())
                document.isXls() -> getTintedBitmap(context, R.drawable.file_xls, theme.getGreenColor())
                document.isImage() -> getTintedBitmap(context, R.drawable.file_jpg, theme.getPinkColor())
                document.isPpt() -> getTintedBitmap(context, R.drawable.file_ppt, theme.getOrangeColor())
                else -> getTintedBitmap(context, R.drawable.file_pdf, theme.getRedColor())
            }

            itemView.findViewById<ImageView>(ViewIds.fileIcon)
                .setImageBitmap(bitmap)
        }

        //region Styling
        fun styleCard() {
            theme.styleCardWithAccentText(
                itemView.findViewById(ViewIds.card), listOf<TextView>(itemView.findViewById<TextView>(ViewIds.title)), ArrayList()
            )

            // The divider uses the accent text colour to match the title styled above.
            itemView.findViewById<View>(ViewIds.divider).setBackgroundColor(theme.getAccentTextColor())

            itemView.findViewById<ImageView>(ViewIds.moreIcon)
                .setImageBitmap(moreIcon)
        }
        //endregion
    }

    /**
     * Opens the store page for a PDF viewer.
     */
    private fun openPdfViewerStore() {
        val intent = Intent(
            Intent.ACTION_VIEW,
            Uri.parse("market://details?id=com.google.android.apps.pdfviewer")
        )

        // If no app can handle the store link, the failure is ignored and nothing more happens.
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {

        }
    }
}
