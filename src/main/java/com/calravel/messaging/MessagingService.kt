/*
 * Turns Firebase Cloud Messaging events into app behaviour: a token renewal is reported to
 * CloudMessaging, and every incoming message becomes a system notification that opens
 * InitialActivity. Both the service callback and the test helper go through the same companion
 * createNotification. It first makes sure the notification channel exists, then copies the extras
 * of the given intent into an explicit InitialActivity intent, and posts the notification under a
 * shared tag with an id from a process-wide counter.
 */
package com.calravel.messaging

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Build.VERSION.SDK_INT
import android.os.Build.VERSION_CODES.O
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.os.bundleOf
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.calravel.R
import com.calravel.activity.InitialActivity
import com.calravel.commons.extension.android.app.PendingIntents
import com.calravel.pra.common.AppStrings
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

/**
 * Hilt generates Hilt_MessagingService as a subclass of FirebaseMessagingService and injects
 * cloudMessaging before the messaging callbacks run.
 */
@AndroidEntryPoint(FirebaseMessagingService::class)
class MessagingService : Hilt_MessagingService() {

    @Inject
    lateinit var cloudMessaging: CloudMessaging

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        // Only the fact that the token changed is reported; the new token string itself is not
        // passed on.
        cloudMessaging.onFcmNewToken()
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        // Every message that reaches this callback is shown, including one with no notification
        // payload, in which case the title and body are null.
        createNotification(applicationContext, remoteMessage)
    }

    companion object {
        const val CHANNEL_ID_NOTIFICATION = "com.calravel.pma.CLOUD_MESSAGING"
        /**
         * Counts up from 0 in each process, so each notification gets its own id and does not
         * replace an earlier one; the count starts again at 0 after a restart.
         */
        private var notificationId = 0
        internal val TAG = "MessagingService"

        internal fun createNotification(ctx: Context, remoteMessage: RemoteMessage) {
            createNotification(
                ctx,
                intent = remoteMessage.toIntent(),
                title = remoteMessage.notification?.title,
                body = remoteMessage.notification?.body
            )
        }

        internal fun createNotification(
            ctx: Context,
            intent: Intent,
            title: String?,
            body: String?
        ) {
            createNotificationChannel(ctx)

            // putExtras(Intent) copies only the extras of the source intent, so its action and
            // data are not passed to InitialActivity.
            val navIntent = Intent(ctx, InitialActivity::class.java)
                .putExtras(intent)
            val notification = NotificationCompat.Builder(ctx, CHANNEL_ID_NOTIFICATION)
                .setContentTitle(title)
                .setContentText(body)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentIntent(PendingIntents.getActivity(ctx, navIntent))
                .setAutoCancel(true)
                .build()
            // The pair of tag and id identifies the notification; reusing both would replace the
            // existing one.
            NotificationManagerCompat.from(ctx).notify("FCM Service", notificationId++, notification)
        }

        @JvmStatic
        fun createNotificationChannel(context: Context) {
            // Channels exist only from API 26. Creating a channel whose id already exists only
            // updates its name, so calling this before every notification does no harm.
            if (SDK_INT >= O) {
                val channel =
                    NotificationChannel(
                        CHANNEL_ID_NOTIFICATION,
                        AppStrings.format(context.getString(R.string.messaging_service_channel_name)),
                        NotificationManager.IMPORTANCE_DEFAULT
                    )

                val notificationManager =
                    context.getSystemService(NotificationManager::class.java)!!
                notificationManager.createNotificationChannel(channel)
            }
        }

        /**
         * Builds an intent carrying fixed sample extras and posts it through the normal path, so
         * InitialActivity receives them as if they came from a message.
         */
        fun createTestNotification(context: Context) {
            val i = Intent()
            val extras = bundleOf(
                "body" to "Body",
                "controls" to "{\n   \"selectNavigation\":\"Alarm\"\n}",
                "title" to "TITLE",
                "messageLink" to "https://www.google.com/",
            )
            i.putExtras(extras)
            createNotification(context,  i, "Open Alarm", "Test notification")
        }
    }
}
