package keyboard.emoji.fonts.emojikeyboard;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;

import app.keyboard.adapters.LanguageListAdapter;

/**
 * Font list for the keyboard keys. LanguageListAdapter draws each name in its font and saves the
 * tapped row as "CurrFontStyle".
 */
public class AnimeFontLoadActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        KeyboardSettings.loadSettings(this);
        // The adapter pairs row i with fontAssetNames[i], so one row per asset, named after its
        // file; row 0 is the default typeface.
        ArrayList<String> names = new ArrayList<String>();
        names.add("Default");
        for (int k = 1; k < KeyboardSettings.fontAssetNames.length; k++) {
            String name = new File(KeyboardSettings.fontAssetNames[k]).getName();
            int dot = name.lastIndexOf('.');
            names.add(dot > 0 ? name.substring(0, dot) : name);
        }
        ListView list = new ListView(this);
        list.setAdapter(new LanguageListAdapter(this, names));
        setContentView(list);
    }
}
