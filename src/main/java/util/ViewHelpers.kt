package util

import android.content.Context
import android.graphics.Bitmap
import app.util.ToastUtils
import app.util.UiUtils

// The document list's names for the tint and toast helpers of app.util.

fun getTintedBitmap(context: Context, id: Int, tint: Int): Bitmap = UiUtils.getTintedBitmap(context, id, tint)

fun showToast(context: Context, message: String) = ToastUtils.showToast(context, message)
