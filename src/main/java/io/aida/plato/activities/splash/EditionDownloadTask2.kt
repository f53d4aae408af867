/*
 * Runs on a background thread to store images for the cached organisation of one
 * OrganisationLevel, then reports completion to an optional callback on the main thread.
 * doInBackground first resolves the splash and icons directories. If the level's cache holds an
 * organisation, it downloads the splash images and then the feature icons. Every target goes
 * through fileInside to stay within its directory and through downloadIfMissing to skip files
 * already on disk. A failure on one item is sent to Sentry and the loop moves on.
 */
package io.aida.plato.activities.splash

import android.content.Context
import android.net.Uri
import android.os.AsyncTask

import app.config.OrganisationLevel
import app.feature.Callback
import app.feature.ResultCallback
import app.feature.OrganisationRepository
import app.util.StorageFiles

import com.squareup.picasso.Picasso

import app.image.BitmapUtils

import io.aida.plato.models.Organisation

import io.sentry.Sentry

import java.io.File
import java.io.IOException

// Downloads the cached organisation's splash images and feature icons into local storage.
class EditionDownloadTask2(private val context: Context, private val level: OrganisationLevel, private val callback: ResultCallback<Boolean>?) : AsyncTask<Int?, Void?, Boolean>() {

    private fun downloadLocalizedFiles(organisation: Organisation?, iconsDir: File) {
        for (feature in organisation!!.enabledFeatures) {
            try {
                // File names come from the lowercased feature name: a feature named Chat is stored
                // as chat, and its selected icon as chat_selected.
                val name = feature.name.lowercase()
                val selectedName = "${name}_selected"
                // If the default name would resolve outside iconsDir, continue skips both icons of
                // this feature.
                val defaultIconFile = fileInside(iconsDir, name) ?: continue
                downloadIfMissing(feature.defaultIosUrl, defaultIconFile)

                val selectedIconFile = fileInside(iconsDir, selectedName) ?: continue
                downloadIfMissing(feature.selectedIosUrl, selectedIconFile)
            } catch (e: Exception) {
                Sentry.captureException(e)
            }
        }
    }

    // Resolves name against dir, or returns null when the result would lie outside dir.
    private fun fileInside(dir: File, name: String): File? {
        val base = dir.canonicalFile
        val file = File(base, name).canonicalFile
        // The separator is added so that a sibling such as icons2 is not taken as a child of
        // icons. The canonical paths also resolve any .. segments in name.
        return if (file.path.startsWith(base.path + File.separator)) file else null
    }

    // Returns true when the file was already present, false after downloading it.
    private fun downloadIfMissing(url: String, target: File): Boolean {
        if (!target.exists()) {
            // Picasso's synchronous get blocks until the image is loaded, which works here because
            // it runs inside doInBackground.
            val bitmap = Picasso.get().load(Uri.parse(url)).get()
            BitmapUtils.save(bitmap, target)
            return false
        }
        return true
    }

    private fun downloadFiles(organisation: Organisation?, splashDir: File) {
        for (splashImage in organisation!!.splashImages) {
            try {
                val imageFileName = splashImage.imageFileName ?: continue
                val imageFile = fileInside(splashDir, imageFileName) ?: continue
                downloadIfMissing(splashImage.imageUrl, imageFile)
            } catch (e: Exception) {
                Sentry.captureException(e)
            }
        }
    }

    override fun doInBackground(vararg editionIds: Int?): Boolean? {
        val splashDir: File
        val iconsDir: File
        try {
            splashDir = StorageFiles.getSplashDir(context, level)
            iconsDir = StorageFiles.getIconsDir(context, level)
        } catch (ex: IOException) {
            // Without both directories nothing can be stored, so the task returns false, and the
            // callback still receives that value.
            return false
        }
        val cache: OrganisationRepository = level.openCache(context)
        if (cache.hasCachedOrganisations()) {
            val organisation: Organisation = cache.getCachedOrganisation()
            downloadFiles(organisation, splashDir)
            downloadLocalizedFiles(organisation, iconsDir)
        }
        // true only means the directories were resolved; single-item failures are logged, not
        // returned.
        return true
    }

    /**
     * Runs on the main thread after doInBackground. The result always goes to onSuccess, even when
     * it is false.
     */
    public override fun onPostExecute(result: Boolean) {
        super.onPostExecute(result)
        if (callback != null) {
            callback.onSuccess(result)
        }
    }
}
