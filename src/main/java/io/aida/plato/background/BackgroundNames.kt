// Minified names of served libraries that the attendance worker calls: NotificationCompat.Builder's
// setContentTitle (s), setContentText (r), setSmallIcon (H), setContentIntent (q) and build (b); LocationRequest's
// setPriority (s) and setInterval (p).
package io.aida.plato.background

import android.app.Notification
import android.app.PendingIntent
import androidx.core.app.NotificationCompat
import com.google.android.gms.location.LocationRequest

internal fun NotificationCompat.Builder.s(title: CharSequence): NotificationCompat.Builder = setContentTitle(title)

internal fun NotificationCompat.Builder.r(text: CharSequence): NotificationCompat.Builder = setContentText(text)

internal fun NotificationCompat.Builder.H(icon: Int): NotificationCompat.Builder = setSmallIcon(icon)

internal fun NotificationCompat.Builder.q(intent: PendingIntent?): NotificationCompat.Builder = setContentIntent(intent)

internal fun NotificationCompat.Builder.b(): Notification = build()

internal fun LocationRequest.s(priority: Int): LocationRequest = setPriority(priority)

internal fun LocationRequest.p(millis: Long): LocationRequest = setInterval(millis)
