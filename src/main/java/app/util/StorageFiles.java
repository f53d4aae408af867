/*
 * Resolves per-level storage directories and writes bytes into files. Most directories sit under
 * the app's external files dir at plato/<level relative path>/<name>; documents and one temp dir
 * use the internal files dir instead. Each directory getter goes through ensureDirectory, so
 * callers get an existing path or an IOException. The Uri helpers derive a display name or a
 * filesystem path from content, document and file URIs. The save and copy methods write a Bitmap
 * or a stream into a given file.
 */
package app.util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import com.amazonaws.util.IOUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

import app.config.OrganisationLevel;
import org.apache.commons.io.FileUtils;

public class StorageFiles {
	public static void clearTempFiles(Context ctx, OrganisationLevel level) throws IOException {
		// Empties the external temp dir, the same path getTempDir returns, and keeps the directory
		// itself. The internal temp dir is not touched.
		File tempDir = ensureDirectory(getExternalFilesDir(ctx) + "/plato/" + level.getRelativePath() + "/temp");
		FileUtils.cleanDirectory(tempDir);
	}
	public static File createLocalImageTempFile(Context ctx, OrganisationLevel level, String suffix) throws IOException {
		// The random UUID is the prefix. createTempFile adds its own digits and the suffix, so
		// ".jpg" gives a name like <uuid><digits>.jpg, and a null suffix gives ".tmp".
		String imageFileName = UUID.randomUUID().toString();
		File storageDir = getLocalUserImagesDir(ctx, level);
		return File.createTempFile(imageFileName, suffix, storageDir);
	}
	public static File createInternalTempFile(Context ctx, OrganisationLevel level, String suffix) throws IOException {
		String filename = UUID.randomUUID().toString();
		File storageDir = getInternalTempDir(ctx, level);
		return File.createTempFile(filename, suffix, storageDir);
	}
	private static File ensureDirectory(String directoryPath) throws IOException {
		File dir = new File(directoryPath);
		// Only existence is checked; an existing path is returned as it is.
		if (!dir.exists()) {
			// mkdirs also creates every missing parent. A false return becomes an IOException.
			if (!dir.mkdirs()) throw new IOException("Cannot create file.");
		}
		return dir;
	}
	public static String getFileName(ContentResolver resolver, Uri uri) {
		String result = null;
		// For content URIs the provider's DISPLAY_NAME column is tried first.
		if (uri.getScheme().equals("content")) {
			Cursor cursor = resolver.query(uri, null, null, null, null);
			try {
				if (cursor != null && cursor.moveToFirst()) {
					result = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
				}
			} finally {
				// Closed in finally, so the cursor is released even if reading the column throws.
				if (cursor != null) cursor.close();
			}
		}
		// Falls back to the last path segment, so a path of /storage/x/photo.jpg gives
		// "photo.jpg". A path with no slash is returned whole.
		if (result == null) {
			result = uri.getPath();
			int cut = result.lastIndexOf('/');
			if (cut != -1) {
				result = result.substring(cut + 1);
			}
		}
		return result;
	}
	public static File getIconsDir(Context ctx, OrganisationLevel level) throws IOException {
		return ensureDirectory(getExternalFilesDir(ctx) + "/plato/" + level.getRelativePath() + "/icons");
	}
	public static File getDocumentsDir(Context ctx, OrganisationLevel level) throws IOException {
		return ensureDirectory(getInternalFilesDir(ctx) + "/plato/" + level.getRelativePath() + "/documents");
	}
	public static File getImageFramesDir(Context ctx, OrganisationLevel level) throws IOException {
		return ensureDirectory(getExternalFilesDir(ctx) + "/plato/" + level.getRelativePath() + "/image_frames");
	}
	private static File getInternalFilesDir(Context ctx) throws IOException {
		File internalFilesDirectory = ctx.getFilesDir();
		if (internalFilesDirectory == null) throw new IOException("Cannot get access to external files dir");
		return internalFilesDirectory;
	}
	public static File getInternalTempDir(Context ctx, OrganisationLevel level) throws IOException {
		return ensureDirectory(getInternalFilesDir(ctx) + "/plato/" + level.getRelativePath() + "/temp");
	}
	public static File getLocalUserImagesDir(Context ctx, OrganisationLevel level) throws IOException {
		return ensureDirectory(getExternalFilesDir(ctx) + "/plato/" + level.getRelativePath() + "/local_user_images");
	}
	public static File getMainSplashDir(Context ctx, OrganisationLevel level) throws IOException {
		return ensureDirectory(getExternalFilesDir(ctx) + "/plato/" + level.getRelativePath() + "/main_splash");
	}
	public static File getNoMediaFile(Context ctx) throws IOException {
		// Sits at the shared plato root, outside any level folder. Only the File object is built;
		// neither the file nor its directory is created here.
		return new File(getExternalFilesDir(ctx) + "/plato/.nomedia");
	}
	public static File getNotesDir(Context ctx, OrganisationLevel level) throws IOException {
		return ensureDirectory(getExternalFilesDir(ctx) + "/plato/" + level.getRelativePath() + "/notes");
	}

	public static String getFilePathFromUri(Context ctx, Uri uri) {
		Uri contentUri = uri;
		String selection = null;
		String[] selectionArgs = null;
		// Storage-access-framework document URIs are mapped by their provider authority.
		if (DocumentsContract.isDocumentUri(ctx, uri)) {
			if (isExternalStorageDocument(uri)) {
				String docId = DocumentsContract.getDocumentId(uri);
				// These document ids have the form volume:relative/path. The part after the colon
				// is appended to the primary external storage root, so "primary:DCIM/a.jpg" gives
				// <root>/DCIM/a.jpg. The volume name is not used.
				String[] split = docId.split(":");
				return Environment.getExternalStorageDirectory() + "/" + split[1];
			} else if (isDownloadsDocument(uri)) {
				String id = DocumentsContract.getDocumentId(uri);
				// The id is parsed as a number and appended to the public downloads content URI.
				// The query below then reads that row's data column.
				contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));
			} else if (isMediaDocument(uri)) {
				String docId = DocumentsContract.getDocumentId(uri);
				String[] split = docId.split(":");
				// Media ids have the form type:rowId, so "image:42" queries the images table with
				// _id=42. Other types keep the document URI but still use the _id selection.
				String type = split[0];

				if ("image".equals(type)) {
					contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				} else if ("video".equals(type)) {
					contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
				} else if ("audio".equals(type)) {
					contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
				}
				selection = "_id=?";
				selectionArgs = new String[] { split[1] };
			}
		}

		// Every content URI, mapped or original, is resolved by reading the DATA column of the
		// first matching row.
		if ("content".equalsIgnoreCase(contentUri.getScheme())) {
			String[] projection = { MediaStore.Images.Media.DATA };
			String result = null;
			Cursor cursor = null;
			try {
				cursor = ctx.getContentResolver().query(contentUri, projection, selection, selectionArgs, null);
				int column_idx = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				if (cursor.moveToFirst()) {
					result = cursor.getString(column_idx);
				}
			} catch (Exception e) {
				// Any lookup failure yields null
			} finally {
				if (cursor != null) cursor.close();
			}
			// null when no row matches or the lookup throws.
			return result;
		} else if ("file".equalsIgnoreCase(contentUri.getScheme())) {
			// File URIs already carry the path.
			return contentUri.getPath();
		} else {
			// Any other scheme gives null.
			return null;
		}
	}
	private static File getExternalFilesDir(Context ctx) throws IOException {
		// Android returns null here when shared storage is not available. That case becomes an
		// IOException, so every external getter fails the same way.
		File externalFilesDirectory = ctx.getExternalFilesDir(null);
		if (externalFilesDirectory == null) throw new IOException("Cannot get access to external files dir");
		return externalFilesDirectory;
	}
	public static File getSplashDir(Context ctx, OrganisationLevel level) throws IOException {
		return ensureDirectory(getExternalFilesDir(ctx) + "/plato/" + level.getRelativePath() + "/splash");
	}
	public static File getSurveysDir(Context ctx, OrganisationLevel level, String surveyId) throws IOException {
		// surveyId becomes one more path segment under surveys, giving each survey its own folder.
		return ensureDirectory(getExternalFilesDir(ctx) + "/plato/" + level.getRelativePath() + "/surveys/" + surveyId);
	}
	public static File getTempDir(Context ctx, OrganisationLevel level) throws IOException {
		return ensureDirectory(getExternalFilesDir(ctx) + "/plato/" + level.getRelativePath() + "/temp");
	}
	private static boolean isDownloadsDocument(Uri uri) {
		return "com.android.providers.downloads.documents".equals(uri.getAuthority());
	}
	private static boolean isExternalStorageDocument(Uri uri) {
		return "com.android.externalstorage.documents".equals(uri.getAuthority());
	}
	private static boolean isMediaDocument(Uri uri) {
		return "com.android.providers.media.documents".equals(uri.getAuthority());
	}
	/** saveBitmapAsJpeg under the name the event notes call it by. */
	public static void saveBitmap(Bitmap bmp, File file) throws IOException {
		saveBitmapAsJpeg(bmp, file);
	}

	public static void saveBitmapAsJpeg(Bitmap bmp, File file) throws IOException {
		// A null bitmap returns at once, and no file is created or truncated.
		if (bmp == null) return;
		FileOutputStream out = new FileOutputStream(file);
		try {
			// 100 is the highest JPEG quality setting.
			bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
		} finally {
			// The stream is closed even if compress or flush throws.
			out.close();
		}
	}
	public static void copyStreamToFile(InputStream in, File file) throws IOException {
		// A null stream returns without creating the file. The caller keeps ownership of in, which
		// is never closed here; only out is closed.
		if (in == null) return;
		try (OutputStream out = new FileOutputStream(file)) {
			// Transfer bytes from in to out
			IOUtils.copy(in, out);
		}
	}
}
