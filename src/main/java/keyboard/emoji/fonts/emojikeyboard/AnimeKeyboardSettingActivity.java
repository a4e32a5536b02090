package keyboard.emoji.fonts.emojikeyboard;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.settings.ColorSettingsFragment;
import app.settings.KeyboardDisplayFragment;
import preferences.PrefsKeys;

/**
 * Keyboard settings with two tabs: key colours and display (height, suggestion size, emoji).
 * The tabs write through the shared prefsEditor and open dialogs on settingsContext.
 */
public class AnimeKeyboardSettingActivity extends FragmentActivity {

    public static SharedPreferences.Editor prefsEditor;
    public static Context settingsContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        KeyboardSettings.loadSettings(this);
        prefsEditor = getSharedPreferences(PrefsKeys.PREFS_NAME, Context.MODE_PRIVATE).edit();
        settingsContext = this;

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout tabs = new LinearLayout(this);
        root.addView(tabs);
        addTab(tabs, "Colors", new ColorSettingsFragment());
        addTab(tabs, "Display", new KeyboardDisplayFragment());
        // A fixed id lets the fragment manager restore the shown tab after recreation.
        FrameLayout content = new FrameLayout(this);
        content.setId(android.R.id.tabcontent);
        root.addView(content, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        if (savedInstanceState == null)
            showTab(new ColorSettingsFragment());
    }

    private void addTab(LinearLayout tabs, String label, final Fragment fragment) {
        Button tab = new Button(this);
        tab.setText(label);
        tab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTab(fragment);
            }
        });
        tabs.addView(tab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
    }

    void showTab(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(android.R.id.tabcontent, fragment).commit();
    }
}
