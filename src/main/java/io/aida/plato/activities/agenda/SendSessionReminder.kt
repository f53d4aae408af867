/*
 * Turns a broadcast carrying a session and a level as JSON strings into a reminder notification.
 * The level drives localisation, colour and the home activity; the session gives the title, an
 * optional location and the item id. Tapping the notification opens the session's modal above the
 * level's home screen and dismisses the notification.
 */
package io.aida.plato.activities.agenda

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.TaskStackBuilder
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.os.Build
import androidx.core.app.NotificationCompat
import app.ui.base.StringResolver as Localiser
import app.ui.base.ThemeHelper as ThemeStyler
import app.util.IntentExtrasBuilder as IntentBuilder
import io.aida.plato.activities.navigation.FeatureItemModalActivity
import io.aida.plato.models.Session
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R
import java.util.Date
import app.json.JsonHelper as JsonParser
import app.config.OrganisationLevel as Level
import app.config.AppConfig as LevelScreens

class SendSessionReminder : BroadcastReceiver(){
    override fun onReceive(context: Context, intent: Intent) {
        val sessionEncoded = intent.getStringExtra("session")
        val levelEncoded = intent.getStringExtra("level")
        // If either extra is missing, the broadcast is dropped and nothing is shown.
        if (sessionEncoded != null && levelEncoded != null){
            val session = Session(JsonParser.parseObject(sessionEncoded))
            val level = Level.fromJson(JsonParser.parseObject(levelEncoded))

            // This intent is the tap target: it opens this session's modal, with feature_id copied
            // from the broadcast.
            val cancelIntent = Intent(context, FeatureItemModalActivity::class.java).also{
                it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                IntentBuilder(it).putLevel(level).putString("feature_id",intent.getStringExtra("feature_id")).putString("item_id", session.identity).applyExtras()
            }


            // Sits beneath the modal in the back stack, so going back from the session lands on
            // the level's home screen.
            val resultIntent = Intent(context, LevelScreens.homeActivityFor(context, level)).also {
                it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                IntentBuilder(it).putLevel(level).applyExtras()
            }

            // The request code comes from the session id, so different sessions get separate
            // PendingIntents and a repeat for one session updates its extras; IMMUTABLE is
            // required from Android 12.
            val resultPendingIntent = TaskStackBuilder.create(context)
                    .addNextIntent(resultIntent)
                    .addNextIntent(cancelIntent)
                    .getPendingIntent(session.identity.hashCode(), PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
            val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager


            val localiser = Localiser(context, level)

            var body = "${session.title} ${localiser.translate("session.message.rsvp_start")}"

            // A session with a location swaps in the location variant, followed by the location
            // title.
            if (session.location != null) {
                body = "${session.title} ${localiser.translate("session.message.rsvp_start_with_location")} ${session.location.title}"
            }
            // One shared channel per package; creating it again on a later broadcast keeps the
            // existing channel's importance.
            val CHANNEL_ID = context.packageName + "_default"
            var mChannel:NotificationChannel?=null

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val name = "All Notifications"
                val importance = NotificationManager.IMPORTANCE_HIGH
                 mChannel = NotificationChannel(CHANNEL_ID, name, importance)
                notificationManager.createNotificationChannel(mChannel)
            }


            val soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)

            // Priority, sound and lights only matter before Android O; from O on, the channel
            // importance governs.
            val mBuilder = NotificationCompat.Builder(context, CHANNEL_ID)
                    .setContentTitle(session.title)
                    .setContentText(body)
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setCategory(NotificationCompat.CATEGORY_EVENT)
                    .setStyle(NotificationCompat.BigTextStyle().bigText(body))
                    .setSmallIcon(R.drawable.ic_stat_ic_notification)
                    .setAutoCancel(true)
                    .setColor(ThemeStyler(context, level).primaryColor())
                    .setSound(soundUri)
                    .setLights(ThemeStyler(context, level).primaryColor(),500,2000)
                    .setContentIntent(resultPendingIntent)


            // Millisecond time cut to an Int, so each reminder normally gets its own id rather
            // than replacing the last one.
            notificationManager.notify(Date().time.toInt(), mBuilder.build())

        }

    }
}
