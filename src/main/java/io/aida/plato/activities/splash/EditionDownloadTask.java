/*
 * Downloads the organisation's main splash image, and its animated overlay when one is configured,
 * into the main splash directory. URLs and file names come from the cached organisation's store
 * config. doInBackground does the work off the main thread, and onPostExecute then passes the
 * Boolean to the optional callback. A failed download goes to Sentry and does not stop the other
 * one.
 */
package io.aida.plato.activities.splash;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import app.config.OrganisationLevel;
import feature.Callback;
import app.feature.OrganisationRepository;
import app.util.StorageFiles;
import app.util.StringUtils;

import com.koushikdutta.ion.Ion;

import com.squareup.picasso.Picasso;

import app.image.BitmapUtils;

import io.aida.plato.models.Organisation;
import io.sentry.Sentry;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutionException;

import kotlin.jvm.internal.Intrinsics;

public final class EditionDownloadTask extends AsyncTask<Integer, Integer, Boolean> {
    /**
     * May be null, as navigateToNext passes; the result is then dropped.
     */
    private final Callback<Boolean> callback;

    private final Context context;

    private final OrganisationLevel level;

    public EditionDownloadTask(Context context, OrganisationLevel level, Callback<Boolean> callback) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(level, "level");
        this.context = context;
        this.level = level;
        this.callback = callback;
    }

    // Returns true when the file was already present; otherwise downloads it and returns false.
    private final boolean downloadFile(String url, File file, Organisation organisation, boolean copyStream) throws IOException, ExecutionException, InterruptedException {
        // A file with the same name is kept as is, so a new image saved under an unchanged name is
        // not fetched again.
        if (file.exists()) {
            return true;
        }
        // Both branches block until the download ends, so this must run off the main thread, as
        // doInBackground does. The stream branch writes the bytes as served; the other decodes
        // through Picasso and saves the resulting Bitmap.
        if (copyStream) {
            InputStream inputStream = (InputStream) Ion.with(this.context).load(url).asInputStream().get();
            StorageFiles.copyStreamToFile(inputStream, file);
            return false;
        }
        BitmapUtils.saveBitmap(Picasso.get().load(Uri.parse(url)).get(), file);
        return false;
    }

    @Override
    protected Boolean doInBackground(Integer... editionIds) {
        Intrinsics.checkNotNullParameter(editionIds, "editionIds");
        File splashDir = null;
        try {
            // Without a directory there is nowhere to write, so the task ends with false before
            // any download.
            splashDir = StorageFiles.getMainSplashDir(this.context, this.level);
        } catch (IOException e) {
            return false;
        }
        OrganisationRepository organisationRepository = this.level.openCache(this.context);
        Organisation cachedOrganisation = organisationRepository.getCachedOrganisation();
        // The overlay is fetched only when the config both flags it and gives a non-empty URL, and
        // it is copied as a raw stream.
        if (cachedOrganisation.getStoreConfig().getHasSplashGif()) {
            String overlayUrl = cachedOrganisation.getStoreConfig().getSplashGifUrl();
            if (StringUtils.isNotEmpty(overlayUrl)) {
                try {
                    String overlayFileName = cachedOrganisation.getStoreConfig().getGifName();
                    File file = new File(splashDir, overlayFileName);
                    Intrinsics.checkNotNull(overlayUrl);
                    downloadFile(overlayUrl, file, cachedOrganisation, true);
                } catch (Exception e) {
                    Sentry.captureException(e);
                }
            }
        }
        String imageUrl = cachedOrganisation.getStoreConfig().getSplashUrl();
        if (StringUtils.isNotEmpty(imageUrl)) {
            try {
                String imageFileName = cachedOrganisation.getStoreConfig().getSplashName();
                File imageFile = new File(splashDir, imageFileName);
                Intrinsics.checkNotNull(imageUrl);
                downloadFile(imageUrl, imageFile, cachedOrganisation, false);
            } catch (Exception e) {
                Sentry.captureException(e);
            }
        }
        // True even if one or both downloads failed; those failures only reach Sentry.
        return true;
    }

    /**
     * Forwards the result through onSuccess only; there is no error path from this task.
     */
    protected void notifyCallback(boolean result) {
        super.onPostExecute(result);
        Callback<Boolean> callback = this.callback;
        if (callback != null) {
            callback.onSuccess(result);
        }
    }

    @Override
    public void onPostExecute(Boolean result) {
        notifyCallback(result.booleanValue());
    }
}
