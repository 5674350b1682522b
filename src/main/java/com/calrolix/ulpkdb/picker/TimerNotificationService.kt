/*
 * Runs as a foreground service showing a notification on a high-importance channel, and leaves
 * that state when a CloseEvent is posted on the default EventBus. It registers in onCreate and
 * unregisters in onDestroy, so it hears CloseEvent only while it exists. Below Android O,
 * onStartCommand never enters the foreground, and a CloseEvent stops the service instead.
 */
package com.calrolix.ulpkdb.picker

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import lib.feature.core.model.CloseEvent

class TimerNotificationService : Service() {
    private val eventBus = EventBus.getDefault()

    override fun onCreate() {
        super.onCreate()
        eventBus.register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        eventBus.unregister(this)
    }

    /**
     * EventBus delivers this on the main thread, whatever thread posted the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: CloseEvent) {
        stopService()
    }

    private fun stopService() {
        // From Android O on the service only leaves the foreground state
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            stopForeground(true);
        } else {
            stopSelf();
        }
    }


    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    /**
     * START_NOT_STICKY means the system does not recreate the service after killing it. On O and
     * later, each start creates the "Notifa" channel and posts the notification under an id taken
     * from the current time.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        super.onStartCommand(intent, flags, startId)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val id = (System.currentTimeMillis() % 10000).toInt()
            val name = "timer_news"
            val chan = NotificationChannel(
                "Notifa",
                name,
                NotificationManager.IMPORTANCE_HIGH
            )
            val manage = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            manage.createNotificationChannel(chan)

            // This channel id must equal the one created above; otherwise the notification has no
            // channel to post to on O and later.
            val builder = NotificationCompat.Builder(application, "Notifa")
            val notification = builder.build()
            // startForeground takes no id 0, so the notification's id is id + 1, in 1..10000.
            startForeground(
                id + 1,
                notification
            )
        }
        return START_NOT_STICKY;
    }

}
