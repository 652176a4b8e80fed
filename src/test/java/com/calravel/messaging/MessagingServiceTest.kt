/*
 * Runs the messaging service under Robolectric and checks its effects: the token flag in
 * CloudMessaging's preferences, the notifications posted for incoming messages, and the extras
 * each notification hands to InitialActivity when tapped. posted() lists what the notification
 * manager holds; tap() sends a notification's content intent and reads the activity start it
 * caused.
 */
package com.calravel.messaging

import android.app.Notification
import android.app.NotificationManager
import androidx.core.os.bundleOf
import com.calravel.R
import com.calravel.activity.InitialActivity
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MessagingServiceTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * JUnit makes a new instance per test method, so each test gets a freshly created service.
     */
    private val service = Robolectric.buildService(MessagingService::class.java).create().get()

    private fun posted() = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications

    /** Fires the notification's tap and gives the extras of the screen it starts. */
    private fun tap(notification: Notification) = notification.contentIntent.send().let {
        // The start is recorded on the application's shadow and each read takes one off, so tap()
        // handles one notification per call.
        val started = shadowOf(app).nextStartedActivity
        assertEquals(InitialActivity::class.java.name, started.component!!.className)
        started.extras!!
    }

    @Test
    fun newTokenAsksForRegistrationAgain() {
        service.onNewToken("token")
        val preferences = app.getSharedPreferences(CloudMessaging.PREFERENCES, 0)
        assertTrue(preferences.getBoolean(CloudMessaging.KEY_TOKEN_CHANGED, false))
    }

    @Test
    fun eachMessageBecomesANotificationThatOpensTheApp() {
        // The first message carries a notification payload with title and body, the second only a
        // data link.
        service.onMessageReceived(RemoteMessage(bundleOf(
            "gcm.n.e" to "1", "gcm.n.title" to "News", "gcm.n.body" to "Story", "link" to "first")))
        service.onMessageReceived(RemoteMessage(bundleOf("link" to "second")))

        // Both messages post a notification; the data-only one has neither title nor text, so the
        // split by title yields one of each.
        val (withNotification, dataOnly) = posted().partition { it.extras.getString(Notification.EXTRA_TITLE) != null }
        val notification = withNotification.single()
        assertEquals(MessagingService.CHANNEL_ID_NOTIFICATION, notification.channelId)
        assertEquals("News", notification.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("Story", notification.extras.getString(Notification.EXTRA_TEXT))
        assertEquals(R.drawable.ic_notification, notification.smallIcon.resId)
        assertTrue(notification.flags and Notification.FLAG_AUTO_CANCEL != 0)
        assertNull(dataOnly.single().extras.getString(Notification.EXTRA_TEXT))
        // Each message's own link survives the tap, so the two notifications open the screen with
        // different extras.
        assertEquals("first", tap(notification).getString("link"))
        assertEquals("second", tap(dataOnly.single()).getString("link"))
    }

    @Test
    fun testNotificationGoesOnTheNamedChannel() {
        MessagingService.createTestNotification(app)
        val channel = app.getSystemService(NotificationManager::class.java)
            .getNotificationChannel(MessagingService.CHANNEL_ID_NOTIFICATION)
        assertEquals("Calravel Radio messages", channel.name)

        val notification = posted().single()
        assertEquals("Open Alarm", notification.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("Test notification", notification.extras.getString(Notification.EXTRA_TEXT))
        val extras = tap(notification)
        assertEquals(listOf("Body", "TITLE", "https://www.google.com/"),
            listOf(extras.getString("body"), extras.getString("title"), extras.getString("messageLink")))
        // controls is JSON text, so only the navigation entry is matched as a substring.
        assertTrue(extras.getString("controls")!!.contains("\"selectNavigation\":\"Alarm\""))
    }
}
