package org.telsafen.telsafen.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import org.telsafen.telsafen.Telsafen;

/**
 * Shows the download and update notifications. A notification with the same id replaces the
 * previous one.
 */
public class NotificationHelper {
    private static final String CHANNEL_ID = "telsafen";

    public static void showNotificationFromResource(int notificationId, int stringRes) {
        showNotification(notificationId, Telsafen.getInstance().getString(stringRes));
    }

    /**
     * The text may have several lines, so it is shown in the expanded style as well.
     */
    public static void showNotification(int notificationId, String text) {
        Context context = Telsafen.getInstance();
        // The app label serves as both the channel name and the title.
        CharSequence title = context.getApplicationInfo().loadLabel(context.getPackageManager());
        NotificationManagerCompat manager = NotificationManagerCompat.from(context);
        // Channels exist only from Android O. Creating an existing channel again changes at most
        // its name, so the importance the user chose stays.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, title, NotificationManager.IMPORTANCE_LOW));
        }
        // The same id replaces the earlier notice instead of adding another.
        manager.notify(notificationId, new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_sys_download_done)
                .setContentTitle(title)
                .setContentText(text)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                .build());
    }
}
