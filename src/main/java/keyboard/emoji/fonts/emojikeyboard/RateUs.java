package keyboard.emoji.fonts.emojikeyboard;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens the store page of this app.
 */
public class RateUs {

    /**
     * Callers pass the application context, so the activity is started in a new task.
     */
    public static void openRatePage(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
