package keyboard.emoji.fonts.emojikeyboard;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

/**
 * Started by the photo reminder alarm (request code 0, see AnimeStartHomeActivity and
 * AnimeChooseKeypadImageActivity). Posts one notification whose tap opens the keyboard photo
 * screen with "NotificationFlg" true, then stops.
 */
public class AnimeShowPhotoNotification extends Service {

    static final String CHANNEL_ID = "photo_reminder";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Keyboard photo reminder",
                    NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }

        Intent open = new Intent(this, AnimeChooseKeypadImageActivity.class);
        open.putExtra("NotificationFlg", true);
        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        int piFlags = PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);

        builder.setSmallIcon(android.R.drawable.ic_menu_gallery)
                .setContentTitle(getString(R.string.app_name))
                .setContentText("Set your own photo as the keyboard background")
                .setContentIntent(PendingIntent.getActivity(this, 0, open, piFlags))
                .setAutoCancel(true);
        manager.notify(1, builder.build());
        stopSelf(startId);
        return START_NOT_STICKY;
    }
}
