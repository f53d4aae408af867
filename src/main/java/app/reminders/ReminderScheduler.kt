package app.reminders

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Bundle
import org.threeten.bp.ZonedDateTime

/**
 * Sets and cancels a one-shot alarm that delivers the extras to a receiver at a time. An alarm is
 * named by its type and item id, so scheduling the same pair again replaces it.
 */
class ReminderScheduler(private val context: Context) {
    private val alarms = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager

    fun schedule(time: ZonedDateTime, type: String, itemId: String, receiver: Class<*>, extras: Bundle) {
        val intent = Intent(context, receiver).setAction("$type:$itemId").putExtras(extras)
        alarms.set(AlarmManager.RTC_WAKEUP, time.toInstant().toEpochMilli(), pendingIntent(intent))
    }

    fun cancel(type: String, itemId: String, receiver: Class<*>) {
        alarms.cancel(pendingIntent(Intent(context, receiver).setAction("$type:$itemId")))
    }

    private fun pendingIntent(intent: Intent): PendingIntent =
        PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
}
