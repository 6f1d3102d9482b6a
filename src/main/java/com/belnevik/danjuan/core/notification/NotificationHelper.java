/*
 * Keeps a single notification for new chat messages and counts them while it is enabled. Each
 * notifyIfEnabled call raises the count and reposts under the same ID, so the text is replaced
 * rather than stacked. setEnabled(false) resets the count and removes the notification. Both
 * methods lock the singleton, which keeps the flag and the count consistent across threads.
 */
package com.belnevik.danjuan.core.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.belnevik.danjuan.R;
import com.belnevik.danjuan.ui.StartActivity;
import com.belnevik.danjuan.util.AppContextHolder;

/**
 * Shows a notification for a new chat message while the app is in the background (enabled), and
 * stays quiet while it is in front.
 */
public class NotificationHelper {

    /**
     * Channel used on Android 8.0 and later. The channel's name comes from a string resource.
     */
    private static final String CHANNEL_ID = "message";
    /**
     * A fixed ID makes each notify replace the previous notification.
     */
    private static final int NOTIFICATION_ID = 1;

    private static final NotificationHelper instance = new NotificationHelper();

    private boolean enabled;
    /**
     * Shown in the text; for example, three messages after enabling read as 3. Tapping the
     * notification does not reset the count, only setEnabled(false) does.
     */
    private int unread;

    public static NotificationHelper getInstance() {
        return instance;
    }

    public synchronized void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (!enabled) {
            unread = 0;
            getManager().cancel(NOTIFICATION_ID);
        }
    }

    public synchronized void notifyIfEnabled() {
        if (!enabled) {
            return;
        }
        unread++;
        Context context = AppContextHolder.getContext();
        NotificationManager manager = getManager();
        // Creating a channel that already exists only updates its name and keeps the user's
        // settings, so creating it on every call is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.notification_channel_message), NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent intent = new Intent(context, StartActivity.class);
        // Needed because the activity is started from the application context, not from an
        // activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // FLAG_UPDATE_CURRENT reuses the one pending intent for request code 0. Newer Android
        // versions require FLAG_IMMUTABLE or FLAG_MUTABLE.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(R.string.notification_new_messages, unread))
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        manager.notify(NOTIFICATION_ID, builder.build());
    }

    private NotificationManager getManager() {
        return (NotificationManager) AppContextHolder.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
