/*
 * Reads each message's data map and checks the switch in the MEPFLOW_SHR preferences. It then
 * updates that file and the launcher badge before building anything visible, so the count grows
 * even if posting later fails. channelOf turns the type into one of six channel names. The posted
 * notification uses a clock-based id, so earlier ones stay on screen.
 */
package valvotec.mepsanwflow;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Arrays;
import java.util.Map;

import app.ui.NotificationChannelHelper;
import me.leolin.shortcutbadger.ShortcutBadger;

/**
 * Push messages (data keys title, body, type, id, refId): each posts a notification on the channel
 * of its type that opens SplashActivity with id, type and refId (MainActivity routes them), counts
 * one more in count_key and shows that count on the launcher badge. Nothing is posted while the
 * preference notificationEnable is false.
 */
public class PushMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage message) {
        Map<String, String> data = message.getData();
        SharedPreferences prefs = getSharedPreferences("MEPFLOW_SHR", Context.MODE_PRIVATE);
        // A missing notificationEnable counts as enabled; when it is false, the message is dropped
        // before the count changes.
        if (!prefs.getBoolean("notificationEnable", true)) {
            return;
        }
        // A missing type becomes the empty string, which keeps the switch in channelOf from
        // throwing on null and sends the message to all_notfication.
        String type = data.get("type") == null ? "" : data.get("type");
        int count = prefs.getInt("count_key", 0) + 1;
        // The count only grows here; the type is also kept under a key built from noti_ and the
        // message id, so it can be looked up by that id.
        prefs.edit().putInt("count_key", count).putString("noti_" + data.get("id"), type).apply();
        ShortcutBadger.applyCount(this, count);

        String channel = channelOf(type);
        // The channel string serves as id, name and description alike.
        new NotificationChannelHelper().createChannel(this, channel, channel, channel, NotificationManager.IMPORTANCE_HIGH);
        Intent intent = new Intent(this, SplashActivity.class)
                .putExtra("id", data.get("id"))
                .putExtra("type", type)
                .putExtra("refId", data.get("refId"))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The millisecond clock cast to int keeps its low 32 bits. Using it as both the request
        // code and the notification id gives each message its own PendingIntent and its own
        // notification instead of replacing the last one.
        int requestCode = (int) System.currentTimeMillis();
        PendingIntent open = PendingIntent.getActivity(this, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channel)
                .setSmallIcon(R.drawable.ic_menu_noti)
                .setContentTitle(data.get("title"))
                .setContentText(data.get("body"))
                .setAutoCancel(true)
                .setNumber(count)
                .setContentIntent(open);
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).notify(requestCode, builder.build());
    }

    private static String channelOf(String type) {
        switch (type) {
            case "hub":
            case "hubcomment":
                return "hub_notfication";
            case "messages":
                return "message_notfication";
            case "meetings":
                return "meeting_notfication";
            case "RD":
            case "OT":
                return "demand_notfication";
            default:
                // Example: "IRA" lands on approval_notfication, while "" or any unlisted type
                // lands on all_notfication.
                return Arrays.asList("AT", "BA", "IRA", "RA", "PT", "IA", "FM", "RB", "TD", "DT", "FR", "PR", "VT").contains(type)
                        ? "approval_notfication" : "all_notfication";
        }
    }
}
