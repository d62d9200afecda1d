/*
 * Registers an Android notification channel, but only on API level 26 (Oreo) and above; on older
 * versions the method does nothing. If a channel with the same id already exists, it is left
 * unchanged, because the name, description and importance are applied only when
 * getNotificationChannel returns null.
 */
package app.ui;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.util.Log;

public class NotificationChannelHelper {
    public void createChannel(Context context, String channelId, String name, String desc, int imp) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = notificationManager.getNotificationChannel(channelId);
            if (notificationChannel == null) {
                notificationChannel = new NotificationChannel(channelId, name, imp);
                notificationChannel.setDescription(desc);
                // The channel is created only when the manager's list has no equal channel;
                // otherwise the method just logs the id.
                if (!notificationManager.getNotificationChannels().contains(notificationChannel)) {
                    Log.d("ChannelCreate: ", "NewchennelId: " + notificationChannel.getId());
                    notificationManager.createNotificationChannel(notificationChannel);
                } else
                    Log.d("ChannelCreate: ", "SavedChennelId: " + notificationChannel.getId());
            }
        }
    }
}
