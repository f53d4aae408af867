// Stand-in for the video trimmer library's listener (AndroidVideoTrimmer, not served by any registry; the app names it
// callbacks.TrimListener): what the trimmer view tells its screen.
package callbacks;

import android.net.Uri;

public interface TrimListener {
    /** The trimming has started. */
    void showProgress();

    /** The trimmed video, or null when the trimming failed. */
    void onTrimFinished(Uri uri);

    void onTrimCancelled();

    /** The video could not be previewed. */
    void onPreviewError(int errorType, int errorSubtype);
}
