/*
 * Starts the app under Robolectric and records what it draws. start resolves the package's
 * launcher activity, drives it through setup and saves its window. It then builds a blank activity
 * holding an EditText, creates the AnimeSimpleIME service and starts input on that field. Finally
 * it saves the keyboard view and prints each key's label or first code. save measures a view at
 * the display width with height capped at 1920 pixels, draws it into an ARGB bitmap and writes a
 * PNG under target/screens.
 */
package keyboard.emoji.fonts.emojikeyboard;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.inputmethodservice.Keyboard;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethod;
import android.widget.EditText;
import org.robolectric.RuntimeEnvironment;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start under Robolectric, not a test: run it with
 * {@code mvn -q test -Dtest=AppStart}. It opens the launcher screen the manifest names, then a text
 * field with the keyboard on it, saves a picture of each under target/screens and prints the keys.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        android.content.Context app = RuntimeEnvironment.getApplication();
        // The query is limited to this package; get(0) throws IndexOutOfBoundsException when the
        // manifest declares no launcher activity.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo home = app.getPackageManager().queryIntentActivities(launch, 0).get(0);
        launch.setClassName(app, home.activityInfo.name);
        // setup drives the activity through create, start and resume, so its decor view is laid
        // out before save draws it.
        Activity homeScreen = Robolectric.buildActivity(Class.forName(home.activityInfo.name).asSubclass(Activity.class), launch).setup().get();
        save(homeScreen.getWindow().getDecorView(), "home");

        Activity field = Robolectric.buildActivity(Activity.class).setup().get();
        EditText text = new EditText(field);
        field.setContentView(text);
        AnimeSimpleIME ime = Robolectric.buildService(AnimeSimpleIME.class).create().get();
        EditorInfo info = new EditorInfo();
        info.inputType = EditorInfo.TYPE_CLASS_TEXT;
        ((InputMethod) ime.onCreateInputMethodInterface()).startInput(text.onCreateInputConnection(info), info);
        ime.onStartInputView(info, false);
        View inputView = ime.getWindow().getWindow().getDecorView().findViewById(R.id.contents);
        save(inputView, "keyboard");

        AnimeMyKeypadKeyboardView keys = inputView.findViewById(R.id.keyboard);
        StringBuilder labels = new StringBuilder("keys:");
        for (Keyboard.Key key : keys.getKeyboard().getKeys()) {
            // A key without a label prints its first code instead, so a key with codes {32} prints
            // "32".
            labels.append(' ').append(key.label != null ? key.label : String.valueOf(key.codes[0]));
        }
        System.out.println(labels);
    }

    private static void save(View view, String name) throws Exception {
        view.measure(View.MeasureSpec.makeMeasureSpec(view.getResources().getDisplayMetrics().widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), Math.max(1, view.getMeasuredHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println(name + ": " + file.getAbsolutePath());
    }
}
