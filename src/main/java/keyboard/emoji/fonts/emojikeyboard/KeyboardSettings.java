package keyboard.emoji.fonts.emojikeyboard;

import android.app.AlarmManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import app.keyboard.adapters.DictionaryLanguageAdapter;
import preferences.PrefsKeys;

/**
 * Settings and state shared by the keyboard service, its view and the settings screens.
 * loadSettings reads back what the screens store in PrefsKeys.PREFS_NAME; the rest is
 * per-session state with the starting values the keyboard needs.
 */
public class KeyboardSettings {

    // Stored settings ("key" in PrefsKeys.PREFS_NAME, see loadSettings)
    public static int keyboardHeight = -1, keyboardHeightLand = -1;   // px, -1 = not chosen yet
    public static int progressDefault = 25, progressDefaultLand = 50;
    public static int suggestionTextSize = 14;                         // sp, 10..19
    public static boolean isAndroidEmoji;
    public static int textColor = Color.WHITE, hintColorCode = Color.WHITE;
    public static boolean isColorCodeChange;
    public static int currentFontIndex;                                // index into fontAssetNames
    public static int layoutMode;                                      // 0..4, picks the layout table
    public static int layoutIndex;                                     // entry of the 52-entry tables
    public static int selectedLanguage;                                // row of languageAdapter
    public static String selectedLangName = "English";                 // dictionaries/<name>.txt
    public static int keyTransparency = 255, topBgTransparency = 255;
    public static int defaultBgColor = Color.BLACK;
    public static boolean portraitBgColorChanged, landscapeBgColorChanged;
    public static int portraitBgColorSetId, landscapeBgColorSetId;
    public static boolean isPortraitPhotoSet, isLandscapePhotoSet;
    public static boolean storagePermissionGranted;
    public static boolean onlineThemeSelected;
    public static int onlineThemeIndex;                                // folder <themeRootPath>/theme<N>
    public static int folderNumber;
    public static int themePosition;                                   // built-in theme slot 0..11
    public static ArrayList<String> templates = new ArrayList<String>();

    // Environment, filled by loadSettings
    public static int screenWidth, screenHeight, screenWidthDp;
    public static String dataDirectory, themeRootPath;
    public static boolean isEmojiSupported, useApply, useThreadPool;

    // Behaviour switches that no screen in this app writes
    public static boolean suggestionsEnabled = true, autoCapitalize = true, trailEnabled = true;
    public static boolean popupKeysEnabled = true, useKeyPreview = true, longPressEnabled = true;
    public static boolean soundEnabled = true, soundOnPress = true;
    public static float soundVolume = -1f;                             // -1 = the system's key-click volume
    public static int trailColor = 0xFF33ABFF;
    public static boolean autoUppercase, forceLowercase, showDivider = true;
    public static boolean suggestionsOnly, showEmojiButton, emojiPanelPreferred;
    public static int panelMode, panelPage;

    // Set while the search screen is open
    public static boolean searchOpen, googleSearchEnabled, closeOnBack;

    // Daily reminder: the next day at 20:00
    public static long reminderIntervalMillis = AlarmManager.INTERVAL_DAY;
    public static int alarmHour = 20, alarmMinute = 0, alarmSecond = 0;

    // Typing state
    public static int currentKey, lastKeyCode, defaultLandscapeHeight, fontStyle;
    public static String composingWord = "", pendingText = "";
    public static boolean shiftState, shiftLocked, autoShiftOn, ignoreNextKey, suppressInput;
    public static boolean suggestionsPending, suggestionsShown, multiCharMode;
    public static boolean keyPressed, textChanged, firstInput, layoutChanged, pendingLayoutReset;
    public static boolean menuClosed, animateOnSwitch, editMode, isActivityClosed;
    public static ArrayList<String> dictionaryWords = new ArrayList<String>();
    public static ArrayList<String> userWords = new ArrayList<String>();

    // Shared key preview, filled lazily by the keyboard view
    public static PopupWindow previewPopup, popupWindow;
    public static TextView previewText;
    public static DictionaryLanguageAdapter languageAdapter;

    static AnimeSimpleIME service;
    static int keyboardPadding;

    /** Asset path per font index, aligned with the font names of AnimeChooseKeypadImageActivity. */
    public static String[] fontAssetNames = fontPaths("Serif-Regular", "Serif-Bold", "Serif-Italic",
            "Serif-Bolditalic", "Closeup Font", "Panefresco Font", "Aardvark Cafe Font", "Ultra Font",
            "Typewritter Font", "AYearWithoutRain Font", "AA TypeWritter Font", "Abricos Font",
            "Texgy Recursor Font", "King Richard Font", "Alienoid Flux Font", "Leander Font",
            "Maiden Orange Font", "Marketing Script Font", "Becker Font", "Podkova Font", "Renault Font",
            "X-Files Font", "Monitorica-Rg Font", "Johanna Italic Font", "London Font", "Sofia Font",
            "Slot Font", "ShortStack Font", "Rousseau Font", "Twilight Font", "Kenny Font", "Redressed Font");

    /** Keyboard language per layoutIndex, in the order of the 52-entry layout tables. */
    private static final String[] LANGUAGES = ("English,English,English,Arabic,Bulgarian,Catalan,Croatian,"
            + "Czech,Danish,Dutch,Dutch,French,Finnish,Georgian,German,Greek,Hebrew,Hindi,Hungarian,Indonesian,"
            + "Italian,Japanese,Korean,Korean,Lithuanian,Malay,Norwegian,Persian,Polish,Portuguese,Romanian,"
            + "Russian,Serbian,Spanish,Slovak,Swedish,Tagalog,Thai,Turkish,Turkish,Ukrainian,Urdu,Vietnamese,"
            + "Chinese,Chinese,Chinese,Belarusian,Estonian,Icelandic,Kyrgyz,Latvian,Macedonian").split(",");

    /** Built-in theme backgrounds, one per themePosition. */
    private static final int[] PRESET_BACKGROUNDS = {R.drawable.top_bg10, R.drawable.top_bg20,
            R.drawable.top_bg30, R.drawable.top_bg40, R.drawable.top_bg50, R.drawable.top_bg60,
            R.drawable.top_bg70, R.drawable.top_bg80, R.drawable.top_bg90, R.drawable.top_bg100,
            R.drawable.top_bg110, R.drawable.top_bg120};

    private static String[] fontPaths(String... names) {
        String[] paths = new String[names.length + 1];
        paths[0] = "style1.ttf";
        for (int i = 0; i < names.length; i++)
            paths[i + 1] = "fonts/" + names[i] + ".ttf";
        return paths;
    }

    /**
     * Reads the stored settings and the screen metrics. Runs at every input-view creation and
     * at the start of the settings screens.
     */
    public static void loadSettings(Context context) {
        SharedPreferences p = context.getSharedPreferences(PrefsKeys.PREFS_NAME, Context.MODE_PRIVATE);
        keyboardHeight = p.getInt("keyboardHeight", -1);
        keyboardHeightLand = p.getInt("keyboardHeightLand", -1);
        progressDefault = p.getInt("progressDefault", 25);
        progressDefaultLand = p.getInt("progressDefaultLand", 50);
        suggestionTextSize = p.getInt("suggetiontextsize", 14);
        isAndroidEmoji = p.getBoolean("isAndroidEmoji", false);
        textColor = p.getInt("textColorCode", Color.WHITE);
        isColorCodeChange = p.getBoolean("isColorCodeChange", false);
        hintColorCode = p.getInt("hintColorCode", Color.WHITE);
        currentFontIndex = p.getInt("CurrFontStyle", 0);
        layoutMode = p.getInt("flg_lang_change", 0);
        layoutIndex = p.getInt("CurrLang", 0);
        selectedLanguage = p.getInt("SelectLang", 0);
        selectedLangName = p.getString("SelectLangName", "English");
        keyTransparency = p.getInt("KeyTrans", 255);
        topBgTransparency = p.getInt("transparentTopbg", 255);
        defaultBgColor = p.getInt("defaultBgColor", Color.BLACK);
        portraitBgColorChanged = p.getBoolean("ispotraitbgcolorchange", false);
        landscapeBgColorChanged = p.getBoolean("islandscapebgcolorchange", false);
        portraitBgColorSetId = p.getInt("backgroundColorsetid", 0);
        landscapeBgColorSetId = p.getInt("backgroundColorsetidLand", 0);
        isPortraitPhotoSet = p.getBoolean("isPhotoSet", false);
        isLandscapePhotoSet = p.getBoolean("isLandScapePhotoSet", false);
        storagePermissionGranted = p.getBoolean("isPermissionGranted", false);
        onlineThemeSelected = p.getBoolean("onlineThemeSelected", false);
        // A downloaded theme lives in folder theme<folderPosition + 1>
        folderNumber = onlineThemeIndex = p.getInt("folderPosition", 0) + 1;
        themePosition = p.getInt("tmpPos", 0);
        templates.clear();
        templates.addAll(p.getStringSet("templates", new HashSet<String>()));

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        screenWidthDp = (int) (dm.widthPixels / dm.density);
        dataDirectory = context.getFilesDir().getAbsolutePath();
        new File(dataDirectory, "dictionaries").mkdirs();
        themeRootPath = new File(context.getFilesDir(), "themes").getAbsolutePath();
        // Colour emoji fonts ship from Android 4.4
        isEmojiSupported = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
        // apply() and executeOnExecutor both need API 11
        useApply = useThreadPool = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    /** Keeps the running service and builds the keyboard-language list ("Name.layoutIndex"). */
    public static void attachService(AnimeSimpleIME ime) {
        service = ime;
        ArrayList<String> items = new ArrayList<String>();
        for (int i = 0; i < LANGUAGES.length; i++)
            items.add(LANGUAGES[i] + "." + i);
        languageAdapter = new DictionaryLanguageAdapter(ime, items);
    }

    /** Lower-case dictionary and user words that start with the typed word. */
    public static ArrayList<String> getSuggestions(String prefix) {
        return findWords(prefix.toLowerCase(), "");
    }

    /** Swipe candidates: words from the first swiped key to the last one. */
    public static ArrayList<String> getSuggestions(String first, String last) {
        return findWords(first.toLowerCase(), last.toLowerCase());
    }

    // Runs on a worker thread while the main thread may add words, so it works on snapshots
    // (toArray does not fail on a concurrent add; a slot not yet filled is null).
    private static ArrayList<String> findWords(String start, String end) {
        ArrayList<Object> all = new ArrayList<Object>(Arrays.asList(dictionaryWords.toArray()));
        all.addAll(Arrays.asList(userWords.toArray()));
        ArrayList<String> found = new ArrayList<String>();
        for (Object o : all) {
            if (o == null)
                continue;
            String word = o.toString().toLowerCase();
            if (word.startsWith(start) && word.endsWith(end))
                found.add(word);
        }
        return found;
    }

    /** Adapter of the suggestion strip; each row is a TextView in the theme's key colour. */
    public static ListAdapter createAdapter(Context context, ArrayList<String> words, final int themePos, final int width) {
        return new ArrayAdapter<String>(context, 0, words) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(getContext());
                int pad = dpToPx(getContext(), 10);
                row.setPadding(pad, 0, pad, 0);
                row.setGravity(Gravity.CENTER);
                row.setSingleLine(true);
                // Three words fill the strip; longer lists scroll sideways
                row.setMinWidth(width / 3);
                row.setTextSize(TypedValue.COMPLEX_UNIT_SP, suggestionTextSize);
                row.setTextColor(AnimeSimpleIME.keyColors[themePos]);
                row.setText(getItem(position));
                return row;
            }
        };
    }

    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static void setKeyboardPadding(Context context, int dp) {
        keyboardPadding = dpToPx(context, dp);
    }

    /** Largest power of two that keeps the decoded image at least reqWidth x reqHeight. */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int size = 1;
        if (reqWidth > 0 && reqHeight > 0)
            while (options.outWidth / (size * 2) >= reqWidth && options.outHeight / (size * 2) >= reqHeight)
                size *= 2;
        return size;
    }

    public static String getRealPathFromUri(Context context, Uri uri) throws IOException {
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        try {
            cursor.moveToFirst();
            String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            // Newer systems may give no readable path; the caller then tries getRealPathFallback
            if (path == null || !new File(path).canRead())
                throw new FileNotFoundException(uri.toString());
            return path;
        } finally {
            cursor.close();
        }
    }

    /** Copies the picked image into the app directory and returns the copy's path. */
    public static String getRealPathFallback(Context context, Uri uri) throws IOException {
        File copy = new File(getAppDirectory(context), "picked_image");
        InputStream in = context.getContentResolver().openInputStream(uri);
        OutputStream out = new FileOutputStream(copy);
        try {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; )
                out.write(buffer, 0, n);
        } finally {
            in.close();
            out.close();
        }
        return copy.getAbsolutePath();
    }

    /** Folder of the keyboard background images and the camera photo (files/images). */
    public static String getAppDirectory(Context context) {
        File dir = new File(context.getFilesDir(), "images");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /** True when the editor's private options hold option, or pkg + "." + option. */
    public static boolean hasImeFlag(String pkg, String option, EditorInfo attr) {
        if (attr == null || attr.privateImeOptions == null)
            return false;
        String flag = pkg == null ? option : pkg + "." + option;
        for (String s : attr.privateImeOptions.split(","))
            if (s.trim().equals(flag))
                return true;
        return false;
    }

    /** Falls back to built-in theme slot n and rebuilds its backgrounds. */
    public static void selectTheme(Context context, int n) {
        onlineThemeSelected = false;
        themePosition = n;
        applyPortraitPreset(context, n);
        applyLandscapePreset(context, n);
    }

    public static void applyPortraitPreset(Context context, int pos) {
        writeBackground(context, false, context.getDrawable(PRESET_BACKGROUNDS[pos]));
    }

    public static void applyLandscapePreset(Context context, int pos) {
        writeBackground(context, true, context.getDrawable(PRESET_BACKGROUNDS[pos]));
    }

    public static void applyPortraitCustomTheme(Context context) {
        writeBackground(context, false, Drawable.createFromPath(themeRootPath + "/theme" + onlineThemeIndex + "/top_bg.png"));
    }

    public static void applyLandscapeCustomTheme(Context context) {
        writeBackground(context, true, Drawable.createFromPath(themeRootPath + "/theme" + onlineThemeIndex + "/top_bg.png"));
    }

    // Draws the theme image over a keyboard-sized bitmap and saves it as keyboard_image.png or
    // keyboard_image_land.png. A missing theme image leaves the old file. No views are touched.
    private static void writeBackground(Context context, boolean landscape, Drawable image) {
        if (image == null)
            return;
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int shortSide = Math.min(dm.widthPixels, dm.heightPixels);
        int longSide = Math.max(dm.widthPixels, dm.heightPixels);
        int width = landscape ? longSide : shortSide;
        int height = landscape ? (keyboardHeightLand > 0 ? keyboardHeightLand : shortSide / 2)
                : (keyboardHeight > 0 ? keyboardHeight : longSide / 3);
        Bitmap bitmap = Bitmap.createBitmap(Math.max(width, 1), Math.max(height, 1), Bitmap.Config.ARGB_8888);
        image.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        image.draw(new Canvas(bitmap));
        File file = new File(getAppDirectory(context), landscape ? "keyboard_image_land.png" : "keyboard_image.png");
        try {
            OutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (IOException e) {
            Log.w("KeyboardSettings", "cannot write " + file, e);
        }
        bitmap.recycle();
    }

    // KeyboardView.setShifted exists on every version, so shift is always available and popup
    // characters follow capsOn.
    public static boolean isShiftSupported() {
        return true;
    }

    public static boolean isShiftActive() {
        return true;
    }

    public static boolean isCapsMode() {
        return AnimeSimpleIME.capsOn;
    }

    public static boolean isEditMode() {
        return editMode;
    }

    /** Word mappings are applied only on alphabetic layouts of the running keyboard. */
    public static boolean isWordMappingEnabled() {
        return service != null && AnimeSimpleIME.getKeyboardView(service) != null
                && AnimeSimpleIME.getKeyboardView(service).isAlphabeticLayout();
    }

    /** Every new field starts without the automatic shift. */
    public static boolean shouldResetAutoShift() {
        return true;
    }
}
