/*
 * Lists every .txt word list under the assets' dictionaries folder and lets the user install one
 * or make it the active list. onCreate builds one DictionaryItem per asset, marked downloaded when
 * a copy already exists under KeyboardSettings.dataDirectory. onDictionaryItemClick, given the
 * tapped item, either copies the asset there or, for an installed list, stores its name and starts
 * DictionaryLoadTask, which replaces the in-memory suggestion words once it finishes.
 */
package krkanime.Dictionary;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import app.keyboard.adapters.DictionaryItem;
import app.keyboard.adapters.DictionaryListAdapter;
import keyboard.emoji.fonts.emojikeyboard.KeyboardSettings;
import prediction.DictionaryLoadTask;
import preferences.PrefsKeys;

/**
 * Dictionary list: one row per word list shipped as assets/dictionaries/<Name>.txt. Tapping a
 * row installs it into KeyboardSettings.dataDirectory/dictionaries, or, once installed, makes it
 * the keyboard's suggestion dictionary.
 */
public class DictionaryLoad extends Activity {

    /**
     * Set in onCreate and cleared in onDestroy only while it still points at this screen, so
     * destroying an older screen never clears a newer one.
     */
    public static DictionaryLoad instance;
    DictionaryListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Settings are loaded before any path is built from KeyboardSettings.dataDirectory.
        KeyboardSettings.loadSettings(this);
        instance = this;
        ArrayList<DictionaryItem> items = new ArrayList<DictionaryItem>();
        // If listing the assets throws, the exception is swallowed and the screen shows the items
        // collected so far, possibly none.
        try {
            for (String asset : getAssets().list("dictionaries")) {
                if (asset.endsWith(".txt")) {
                    // Drops the 4-character ".txt" suffix, so "English.txt" becomes "English", the
                    // name used for both the asset and the installed copy.
                    String name = asset.substring(0, asset.length() - 4);
                    items.add(new DictionaryItem(name, dictionaryFile(name).exists()));
                }
            }
        } catch (Exception e) {
        }
        adapter = new DictionaryListAdapter(this, items);
        ListView list = new ListView(this);
        list.setAdapter(adapter);
        setContentView(list);
    }

    /**
     * For name "English", gives dataDirectory + "/dictionaries/English.txt", which mirrors the
     * asset path.
     */
    File dictionaryFile(String name) {
        return new File(KeyboardSettings.dataDirectory + "/dictionaries/" + name + ".txt");
    }

    public void onDictionaryItemClick(DictionaryItem item, View view, int position) {
        File file = dictionaryFile(item.name);
        // A list that is not yet installed is only copied on this tap; a later tap on the same row
        // selects it.
        if (!item.downloaded) {
            try {
                file.getParentFile().mkdirs();
                InputStream in = getAssets().open("dictionaries/" + item.name + ".txt");
                OutputStream out = new FileOutputStream(file);
                byte[] buffer = new byte[8192];
                // Copies in 8 KB chunks until read returns -1 at the end of the asset.
                for (int n; (n = in.read(buffer)) > 0; )
                    out.write(buffer, 0, n);
                out.close();
                in.close();
                // The row is flagged and redrawn only after the whole copy finished without an
                // exception.
                item.downloaded = true;
                adapter.notifyDataSetChanged();
                Toast.makeText(this, item.name + " installed", Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                Toast.makeText(this, "Could not install " + item.name, Toast.LENGTH_LONG).show();
            }
            return;
        }
        // The choice is kept in memory and under "SelectLangName". The words themselves are read
        // from the installed copy off the main thread, so the suggestion list changes only when
        // that task completes.
        KeyboardSettings.selectedLangName = item.name;
        getSharedPreferences(PrefsKeys.PREFS_NAME, Context.MODE_PRIVATE).edit().putString("SelectLangName", item.name).apply();
        new DictionaryLoadTask(getApplicationContext()).execute(file);
        Toast.makeText(this, item.name + " selected", Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onDestroy() {
        if (instance == this)
            instance = null;
        super.onDestroy();
    }
}
