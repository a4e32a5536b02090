package krkanime.online;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import keyboard.emoji.fonts.emojikeyboard.AnimeSimpleIME;
import keyboard.emoji.fonts.emojikeyboard.KeyboardSettings;
import preferences.PrefsKeys;

/**
 * Theme list opened from the keyboard: the twelve built-in themes, then every downloaded theme
 * folder "theme<N>" under KeyboardSettings.themeRootPath. A choice is stored and the screen
 * closes.
 */
public class AnimeListThemeActivity extends Activity {

    static final int BUILT_IN = 12;
    final ArrayList<Integer> folders = new ArrayList<Integer>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        KeyboardSettings.loadSettings(this);
        ArrayList<String> labels = new ArrayList<String>();
        for (int k = 1; k <= BUILT_IN; k++)
            labels.add("Theme " + k);
        File[] dirs = new File(KeyboardSettings.themeRootPath).listFiles();
        if (dirs != null) {
            for (File dir : dirs) {
                if (dir.isDirectory() && dir.getName().matches("theme\\d+"))
                    folders.add(Integer.valueOf(dir.getName().substring(5)));
            }
        }
        Collections.sort(folders);
        for (int n : folders)
            labels.add("Downloaded theme " + n);

        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, labels));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position < BUILT_IN)
                    selectBuiltIn(position);
                else
                    selectFolder(folders.get(position - BUILT_IN));
                finish();
            }
        });
        setContentView(list);
    }

    /**
     * Writes what the keyboard's own fall-back to a built-in theme writes (AnimeSimpleIME
     * onCreateInputView), for slot pos; tmpPos indexes the keyboard's twelve theme tables.
     */
    void selectBuiltIn(int pos) {
        KeyboardSettings.onlineThemeSelected = false;
        KeyboardSettings.selectTheme(getApplicationContext(), pos);
        SharedPreferences.Editor editor = getSharedPreferences(PrefsKeys.PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putBoolean("onlineThemeSelected", false)
                .putBoolean("isSelectedAll", false)
                .putBoolean("staticTheme", true)
                .putInt("folderPosition", 0)
                .putString("packName", getPackageName())
                .putBoolean("isFirst", false)
                .putInt("textColorCode", AnimeSimpleIME.keyColors[pos])
                .putInt("tmpPos", pos);
        // Only slot 0's asset names are known (from the fall-back).
        if (pos == 0)
            editor.putString("selectedTheme", "0kitty1/kitty1 1.png").putString("folderName", "0kitty1");
        else
            editor.remove("selectedTheme").remove("folderName");
        editor.commit();
    }

    /**
     * Folder theme<n>: the keyboard reads n as onlineThemeIndex, and folderNumber is
     * "folderPosition" + 1, so "folderPosition" holds n - 1. The keyboard background images are
     * rebuilt from the theme off the UI thread.
     */
    void selectFolder(int n) {
        KeyboardSettings.onlineThemeSelected = true;
        KeyboardSettings.onlineThemeIndex = n;
        KeyboardSettings.folderNumber = n;
        getSharedPreferences(PrefsKeys.PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putBoolean("onlineThemeSelected", true)
                .putInt("folderPosition", n - 1)
                .commit();
        final Context context = getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                KeyboardSettings.applyPortraitCustomTheme(context);
                KeyboardSettings.applyLandscapeCustomTheme(context);
            }
        }).start();
    }
}
