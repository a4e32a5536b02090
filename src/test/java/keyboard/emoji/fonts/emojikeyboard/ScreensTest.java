/*
 * Drives the screens around the keyboard the way a user would. The screens are the launcher
 * buttons, the daily photo reminder and its notification, the crop screen, the settings tabs, the
 * font, theme and dictionary lists, the search screen and the rate page. Results are read back
 * from SharedPreferences, KeyboardSettings statics, files in the app directory, started intents,
 * and Robolectric's shadows of the alarm, notification and package services. setUp runs AsyncTask
 * work inline and reloads the settings, and PickerShadow records calls to show the input-method
 * picker. Helpers click views by visible text, send drag gestures and scroll list rows into view.
 */
package keyboard.emoji.fonts.emojikeyboard;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.*;
import android.content.*;
import android.graphics.*;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.*;
import android.view.inputmethod.*;
import android.widget.*;

import androidx.fragment.app.Fragment;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

import java.io.*;
import java.nio.file.Files;
import java.util.*;

import app.keyboard.adapters.DictionaryItem;
import app.settings.ColorSettingsFragment;
import app.settings.KeyboardDisplayFragment;
import krkanime.Dictionary.DictionaryLoad;
import krkanime.online.AnimeListThemeActivity;
import preferences.PrefsKeys;

/** The screens around the keyboard, driven as a user drives them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ScreensTest.PickerShadow.class)
public class ScreensTest {

    /** Records the input-method picker, which Robolectric does not show. */
    @Implements(InputMethodManager.class)
    public static class PickerShadow extends ShadowInputMethodManager {
        /**
         * Static because Robolectric creates the shadow itself. setUp resets it so one case's
         * click cannot satisfy another case.
         */
        static boolean shown;

        /**
         * Replaces the framework call with a flag that the launcher case checks.
         */
        @Implementation
        protected void showInputMethodPicker() { shown = true; }
    }

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        PickerShadow.shown = false;
        // Runnable::run executes AsyncTask background work at once on the calling thread, so only
        // the main looper needs idling to see results.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Loads the static settings from whatever preferences the case starts with.
        KeyboardSettings.loadSettings(app);
    }

    private SharedPreferences prefs() { return app.getSharedPreferences(PrefsKeys.PREFS_NAME, Context.MODE_PRIVATE); }

    private static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    /**
     * findViewsWithText matches views whose text contains the string, ignoring case. The first
     * match is clicked and must have a click listener, and then posted work runs.
     */
    private static void click(Activity a, String text) {
        ArrayList<View> found = new ArrayList<>();
        a.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        assertTrue(text, found.get(0).performClick());
        idle();
    }

    /**
     * getNextStartedActivity removes the intent it returns, so successive calls walk the started
     * activities in order. peekNextStartedActivity leaves the intent in place.
     */
    private static String opened(Activity a) { return shadowOf(a).getNextStartedActivity().getComponent().getClassName(); }

    /**
     * Down, move and up, 10 ms apart, form one drag from (x0, y0) to (x1, y1). Equal points make a
     * tap.
     */
    private static void touch(View v, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x1, y1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x1, y1, 0));
        idle();
    }

    /**
     * setup() takes the activity through create, start, resume and visible.
     */
    private static <T extends Activity> T open(Class<T> c) { return Robolectric.buildActivity(c).setup().get(); }

    private List<ShadowAlarmManager.ScheduledAlarm> alarms() { return shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms(); }

    /**
     * The list screens are expected to hold their ListView as the first child of the content
     * frame.
     */
    private static ListView list(Activity a) { return (ListView) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0); }

    // ---- launcher and photo reminder

    @Test
    public void launcherOpensScreensAndSchedulesPhotoReminder() {
        AnimeStartHomeActivity home = open(AnimeStartHomeActivity.class);
        click(home, "Customise keyboard");
        // Peeking before opened consumes the intent keeps its extras readable.
        Intent i = shadowOf(home).peekNextStartedActivity();
        assertEquals(AnimeChooseKeypadImageActivity.class.getName(), opened(home));
        // When opened from the launcher the flag is false; the notification path sets it true.
        assertFalse(i.getExtras().getBoolean("NotificationFlg", true));
        click(home, "Dictionaries");
        assertEquals(DictionaryLoad.class.getName(), opened(home));
        click(home, "Keyboard settings");
        assertEquals(AnimeKeyboardSettingActivity.class.getName(), opened(home));
        click(home, "Enable keyboard");
        // Enable goes to the system input-method settings. Choose only shows the picker, which
        // PickerShadow records.
        assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS, shadowOf(home).getNextStartedActivity().getAction());
        click(home, "Choose keyboard");
        assertTrue(PickerShadow.shown);

        // Opening the launcher with no photo set scheduled exactly one reminder.
        assertEquals(1, alarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().get(0);
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.triggerAtTime);
        // The reminder repeats daily at hour 20 local time, and its first trigger lies after now.
        assertEquals(20, at.get(Calendar.HOUR_OF_DAY));
        assertTrue(alarm.triggerAtTime > System.currentTimeMillis());
        // The permission is not yet granted, so opening the launcher asks for POST_NOTIFICATIONS.
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);
        // Firing the alarm starts the notification service.
        shadowOf(app.getSystemService(AlarmManager.class)).fireAlarm(alarm);
        assertEquals(AnimeShowPhotoNotification.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void noReminderOnceAPhotoIsSetAndNoPermissionAskedWhenGranted() {
        for (String key : new String[]{"isPhotoSet", "isLandScapePhotoSet"}) {
            // clear() runs first so exactly one flag is set per round, and either flag alone
            // suppresses the reminder.
            prefs().edit().clear().putBoolean(key, true).commit();
            open(AnimeStartHomeActivity.class);
            assertTrue(key, alarms().isEmpty());
        }
        prefs().edit().clear().commit();
        // The permission is already granted, so opening the launcher asks for nothing.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        AnimeStartHomeActivity home = open(AnimeStartHomeActivity.class);
        assertNull(shadowOf(home).getLastRequestedPermission());
        // opening the launcher again replaces the reminder rather than adding one
        open(AnimeStartHomeActivity.class);
        assertEquals(1, alarms().size());
    }

    @Test
    public void reminderNotificationOpensPhotoScreen() throws Exception {
        // startCommand(0, 1) delivers one start with no flags and start id 1.
        AnimeShowPhotoNotification service = Robolectric.buildService(AnimeShowPhotoNotification.class).create().startCommand(0, 1).get();
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        // The service posts one notification and then stops itself.
        assertTrue(shadowOf(service).isStoppedBySelf());
        // Sending the notification's PendingIntent opens the photo screen with NotificationFlg
        // set.
        shadowOf(nm).getAllNotifications().get(0).contentIntent.send();
        idle();
        assertTrue(shadowOf(app).peekNextStartedActivity().getBooleanExtra("NotificationFlg", false));
        assertEquals(AnimeChooseKeypadImageActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    // ---- crop

    /** A 640x640 photo, red above and blue below, as the photo screen leaves it. */
    private void writePhoto() throws Exception {
        Bitmap bm = Bitmap.createBitmap(640, 640, Bitmap.Config.ARGB_8888);
        bm.eraseColor(Color.BLUE);
        Paint red = new Paint();
        red.setColor(Color.RED);
        new Canvas(bm).drawRect(0, 0, 640, 320, red);
        // The crop screen takes its photo from this static, so it is set before any crop activity
        // is built.
        AnimeChooseKeypadImageActivity.tempPhotoFile = new File(dir(), "temp_photo.jpeg");
        try (FileOutputStream out = new FileOutputStream(AnimeChooseKeypadImageActivity.tempPhotoFile)) {
            // Lossless PNG keeps the red and blue halves exact for the pixel checks.
            bm.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private Activity crop(boolean landscape) {
        // The "flg" extra selects landscape when true and portrait when false.
        return Robolectric.buildActivity(AnimeImageCropActivity.class, new Intent(app, AnimeImageCropActivity.class)
                .putExtra("flg", landscape)).setup().get();
    }

    private String dir() { return KeyboardSettings.getAppDirectory(app); }

    private Bitmap saved(String name) { return BitmapFactory.decodeFile(new File(dir(), name).getPath()); }

    @Test
    public void cropSavesKeyboardShapedImageInEachOrientation() throws Exception {
        // Stored heights: 100 px for portrait and 235 px for landscape.
        prefs().edit().putInt("keyboardHeight", 100).putInt("keyboardHeightLand", 235).commit();
        writePhoto();
        // Read after setUp. In portrait the width is the short side and the height the long one.
        int shortSide = KeyboardSettings.screenWidth, longSide = KeyboardSettings.screenHeight; // portrait

        Activity a = crop(false);
        click(a, "Crop");
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertTrue(a.isFinishing());
        Bitmap img = saved("keyboard_image.png");
        assertEquals(640, img.getWidth());
        // The crop keeps the photo's 640 px width and the keyboard's aspect, so the height is 640
        // * 100 / shortSide. With a 480 px short side that is about 133 px; the tolerance of 1
        // allows for rounding.
        assertEquals(640f * 100 / shortSide, img.getHeight(), 1);
        assertTrue(prefs().getBoolean("isPhotoSet", false));
        assertTrue(KeyboardSettings.isPortraitPhotoSet);

        a = crop(true);
        click(a, "Crop");
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        img = saved("keyboard_image_land.png");
        assertEquals(640, img.getWidth());
        // Landscape divides the landscape height by the long side: 640 * 235 / longSide.
        assertEquals(640f * 235 / longSide, img.getHeight(), 1);
        assertTrue(prefs().getBoolean("isLandScapePhotoSet", false));
        assertTrue(KeyboardSettings.isLandscapePhotoSet);
    }

    @Test
    public void cropFrameMovesInsidePhotoAndBackOrNoPhotoGiveNoResult() throws Exception {
        writePhoto();
        Activity a = crop(false);
        // the frame starts centred: red above the middle, blue below
        touch(((AnimeImageCropActivity) a).cropView, 10, 10, 10, 5000);
        click(a, "Crop");
        Bitmap img = saved("keyboard_image.png");
        int h = img.getHeight();
        assertEquals(Color.BLUE, img.getPixel(320, 0));
        assertEquals(Color.BLUE, img.getPixel(320, h - 1));

        a = crop(false);
        // Dragging far upward stops at the top edge instead. The frame keeps its height h, and its
        // bottom row is red.
        touch(((AnimeImageCropActivity) a).cropView, 10, 5000, 10, -5000);
        click(a, "Crop");
        img = saved("keyboard_image.png");
        assertEquals(h, img.getHeight());
        assertEquals(Color.RED, img.getPixel(320, h - 1));

        // Deleted first, so an image found after backing out could only have come from that crop
        // screen.
        new File(dir(), "keyboard_image.png").delete();
        a = crop(false);
        // Backing out cancels without writing an image.
        a.onBackPressed();
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
        assertNull(saved("keyboard_image.png"));

        // Without the temporary photo, the screen finishes during setup with a cancelled result.
        AnimeChooseKeypadImageActivity.tempPhotoFile.delete();
        a = crop(false);
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
    }

    // ---- keyboard settings

    private Fragment tab(AnimeKeyboardSettingActivity a) { return a.getSupportFragmentManager().findFragmentById(android.R.id.tabcontent); }

    private static void slide(SeekBar bar, float fraction) {
        // x is the thumb position for the given fraction of the track between the paddings.
        // Tapping there sets the bar's progress.
        float x = bar.getPaddingLeft() + fraction * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        touch(bar, x, bar.getHeight() / 2f, x, bar.getHeight() / 2f);
    }

    @Test
    public void settingsTabsStoreHeightAndTextColour() {
        AnimeKeyboardSettingActivity a = open(AnimeKeyboardSettingActivity.class);
        idle();
        // Colors is the tab shown first.
        assertTrue(tab(a) instanceof ColorSettingsFragment);
        click(a, "Display");
        assertTrue(tab(a) instanceof KeyboardDisplayFragment);
        slide(a.findViewById(R.id.seekBarHeight), 1f);
        int stored = prefs().getInt("keyboardHeight", -1);
        // The top end of the bar stores a third of the screen height plus 160 dp.
        assertEquals(KeyboardSettings.screenHeight / 3 + KeyboardSettings.dpToPx(a, 160), stored);
        // Reset so that the assertion below proves loadSettings read the stored height.
        KeyboardSettings.keyboardHeight = -1;
        KeyboardSettings.loadSettings(app);
        assertEquals(stored, KeyboardSettings.keyboardHeight);

        click(a, "Colors");
        // The text colour is typed in hex through the picker dialog and confirmed.
        assertEquals(0xFF336699, pickColour(a, R.id.textColorBtn, "#FF336699", DialogInterface.BUTTON_POSITIVE));
        assertEquals(0xFF336699, prefs().getInt("textColorCode", 0));
        KeyboardSettings.loadSettings(app);
        assertEquals(0xFF336699, KeyboardSettings.textColor);
    }

    /** Opens the picker with the button, types the colour and presses a dialog button. */
    private int pickColour(Activity a, int buttonId, String hex, int which) {
        assertTrue(a.findViewById(buttonId).performClick());
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(d.isShowing());
        ArrayList<View> edits = new ArrayList<>();
        // The dialog's colour field is found by its starting text, #FFFFFFFF.
        d.getWindow().getDecorView().findViewsWithText(edits, "#FFFFFFFF", View.FIND_VIEWS_WITH_TEXT);
        ((EditText) edits.get(0)).setText(hex);
        // which is BUTTON_POSITIVE or BUTTON_NEGATIVE. The returned value is
        // KeyboardSettings.textColor after the dialog's posted work has run.
        d.getButton(which).performClick();
        idle();
        return KeyboardSettings.textColor;
    }

    @Test
    public void settingsRulesHeightStepsTextSizeHintAndCancel() {
        AnimeKeyboardSettingActivity a = open(AnimeKeyboardSettingActivity.class);
        idle();
        click(a, "Display");
        slide(a.findViewById(R.id.seekBarLandHeight), 0f);
        // The landscape bar at its low end stores half the screen width less 20 dp.
        assertEquals(KeyboardSettings.screenWidth / 2 - KeyboardSettings.dpToPx(a, 20), prefs().getInt("keyboardHeightLand", -1));
        slide(a.findViewById(R.id.seekBarHeight), 0.3f);
        // 30% along the bar lands exactly on a third of the screen height.
        assertEquals(KeyboardSettings.screenHeight / 3, prefs().getInt("keyboardHeight", -1));
        slide(a.findViewById(R.id.seekBarTextSize), 1f);
        // The text-size bar tops out at 19, stored under the key "suggetiontextsize".
        assertEquals(19, prefs().getInt("suggetiontextsize", 0));
        // the stored thumb position comes back when the tab is shown again
        click(a, "Colors");
        click(a, "Display");
        // Switching tabs away and back brings the Display tab up again with the thumb restored
        // from the stored height: progress 30, within 1.
        assertEquals(30, ((SeekBar) a.findViewById(R.id.seekBarHeight)).getProgress(), 1);

        click(a, "Colors");
        pickColour(a, R.id.ChngePreviewColorBtn, "#FF00FF00", DialogInterface.BUTTON_POSITIVE);
        // The hint colour has its own key and leaves textColorCode unset.
        assertEquals(0xFF00FF00, prefs().getInt("hintColorCode", 0));
        assertFalse(prefs().contains("textColorCode"));
        // The negative button discards the typed colour, so nothing is stored and textColor stays
        // at -1.
        pickColour(a, R.id.textColorBtn, "#FF123456", DialogInterface.BUTTON_NEGATIVE);
        assertFalse(prefs().contains("textColorCode"));
        assertEquals(-1, KeyboardSettings.textColor);
    }

    @Test
    @Config(qualifiers = "land")
    public void heightDefaultsHeldInLandscapeComeFromTheLongAndShortSides() {
        AnimeKeyboardSettingActivity a = open(AnimeKeyboardSettingActivity.class);
        idle();
        click(a, "Display");
        // Width and height swap in landscape, so min and max recover the short and long sides.
        android.util.DisplayMetrics dm = a.getResources().getDisplayMetrics();
        slide(a.findViewById(R.id.seekBarLandHeight), 0.5f);
        // The middle of the landscape bar stores half the short side, not half the current width.
        assertEquals(Math.min(dm.widthPixels, dm.heightPixels) / 2, prefs().getInt("keyboardHeightLand", -1));
        slide(a.findViewById(R.id.seekBarHeight), 0.3f);
        assertEquals(Math.max(dm.widthPixels, dm.heightPixels) / 3, prefs().getInt("keyboardHeight", -1));
    }

    // ---- fonts

    private AnimeMyKeypadKeyboardView keyboard() {
        // Starts AnimeSimpleIME on a fresh text field the way the framework starts input, and
        // returns the keyboard view from its window.
        Activity field = open(Activity.class);
        EditText text = new EditText(field);
        field.setContentView(text);
        AnimeSimpleIME ime = Robolectric.buildService(AnimeSimpleIME.class).create().get();
        EditorInfo info = new EditorInfo();
        info.inputType = EditorInfo.TYPE_CLASS_TEXT;
        ((InputMethod) ime.onCreateInputMethodInterface()).startInput(text.onCreateInputConnection(info), info);
        ime.onStartInputView(info, false);
        return ime.getWindow().getWindow().getDecorView().findViewById(R.id.keyboard);
    }

    /** The shown row at position, scrolling to it first if needed. */
    private static View row(ListView list, int position) {
        // Rows outside the visible range have no view. setSelection scrolls to the row, and idling
        // lays the rows out.
        if (position < list.getFirstVisiblePosition() || position > list.getLastVisiblePosition()) {
            list.setSelection(position);
            idle();
        }
        // Child views are indexed from the first visible position, not from the start of the
        // adapter.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static void tapRow(ListView list, int position, int clickableId) {
        assertTrue(row(list, position).findViewById(clickableId).performClick());
        idle();
    }

    @Test
    public void fontChosenInListIsUsedByKeyboard() {
        AnimeFontLoadActivity a = open(AnimeFontLoadActivity.class);
        ListView list = list(a);
        // One row for each font asset name.
        assertEquals(KeyboardSettings.fontAssetNames.length, list.getAdapter().getCount());
        // The row's rlLang view takes the tap.
        tapRow(list, 3, R.id.rlLang);
        assertEquals(3, prefs().getInt("CurrFontStyle", 0));
        Typeface chosen = Typeface.createFromAsset(app.getAssets(), KeyboardSettings.fontAssetNames[3]);
        AnimeMyKeypadKeyboardView kv = keyboard();
        // A keyboard started after the tap reports the font index 3 stored by it.
        assertEquals(3, KeyboardSettings.currentFontIndex);
        // Its label paint uses the Typeface built from asset 3.
        assertSame(chosen, kv.labelPaint.getTypeface());
    }

    @Test
    public void fontRowsShowTheirFontAndTheHighlightFollowsTheTap() {
        AnimeFontLoadActivity a = open(AnimeFontLoadActivity.class);
        ListView list = list(a);
        View row0 = row(list, 0), row1 = row(list, 1);
        assertEquals("Default", ((TextView) row0.findViewById(R.id.textlang)).getText().toString());
        assertEquals("Serif-Regular", ((TextView) row1.findViewById(R.id.textlang)).getText().toString());
        // Each row's name is drawn in its own font.
        assertSame(Typeface.createFromAsset(app.getAssets(), KeyboardSettings.fontAssetNames[1]),
                ((TextView) row1.findViewById(R.id.textlang)).getTypeface());
        int on = app.getColor(R.color.main_bg_color);
        // The selected row, initially 0, is drawn in main_bg_color.
        assertEquals(on, ((TextView) row0.findViewById(R.id.textlang)).getCurrentTextColor());
        // After the tap the highlight moves to row 1, and row 0 loses it.
        tapRow(list, 1, R.id.rlLang);
        assertEquals(on, ((TextView) row(list, 1).findViewById(R.id.textlang)).getCurrentTextColor());
        assertNotEquals(on, ((TextView) row(list, 0).findViewById(R.id.textlang)).getCurrentTextColor());
        // back to the default row: the keyboard draws with its default face again
        tapRow(list, 0, R.id.rlLang);
        assertEquals(0, prefs().getInt("CurrFontStyle", -1));
        // Index 0 draws keys with the asset "rob.ttf".
        assertSame(Typeface.createFromAsset(app.getAssets(), "rob.ttf"), keyboard().labelPaint.getTypeface());
    }

    // ---- themes

    @Test
    public void themeListOffersBuiltInAndDownloadedThemes() {
        // Folders named theme10, theme3 and other.
        for (String name : new String[]{"theme10", "theme3", "other"})
            new File(KeyboardSettings.themeRootPath, name).mkdirs();
        Activity a = open(AnimeListThemeActivity.class);
        ListView list = list(a);
        // 14 rows: the built-in themes plus two downloaded ones. "other" is not listed, and the
        // numbered folders are ordered by number, 3 before 10.
        assertEquals(14, list.getAdapter().getCount());
        assertEquals("Downloaded theme 3", list.getAdapter().getItem(12));
        assertEquals("Downloaded theme 10", list.getAdapter().getItem(13));
        // Picking "Downloaded theme 10" closes the list and stores folderPosition 9, which
        // loadSettings turns into index 10.
        list.performItemClick(row(list, 13), 13, 13);
        assertTrue(a.isFinishing());
        assertTrue(prefs().getBoolean("onlineThemeSelected", false));
        assertEquals(9, prefs().getInt("folderPosition", -1));
        KeyboardSettings.loadSettings(app);
        assertEquals(10, KeyboardSettings.onlineThemeIndex);

        a = open(AnimeListThemeActivity.class);
        list = list(a);
        // A built-in row stores position 4 and text colour keyColors[4], and writes its image to
        // keyboard_image.png.
        list.performItemClick(row(list, 4), 4, 4);
        assertTrue(a.isFinishing());
        assertFalse(prefs().getBoolean("onlineThemeSelected", true));
        assertEquals(4, prefs().getInt("tmpPos", -1));
        assertEquals(AnimeSimpleIME.keyColors[4], prefs().getInt("textColorCode", 0));
        assertNotNull(saved("keyboard_image.png"));
        KeyboardSettings.loadSettings(app);
        assertFalse(KeyboardSettings.onlineThemeSelected);
        assertEquals(4, KeyboardSettings.themePosition);
    }

    // ---- dictionaries

    @Test
    public void dictionaryRowInstallsThenSelects() throws Exception {
        DictionaryLoad a = open(DictionaryLoad.class);
        ListView list = list(a);
        // Seven dictionaries are listed.
        assertEquals(7, list.getAdapter().getCount());
        int french = -1;
        while (!"French".equals(((DictionaryItem) list.getAdapter().getItem(++french)).name)) ;
        // Before any tap, the French list has not been copied to the data directory.
        File installed = new File(KeyboardSettings.dataDirectory + "/dictionaries/French.txt");
        assertFalse(installed.exists());
        // The first tap installs the list: the asset is copied byte for byte, the icon changes to
        // ic_available, and English stays selected.
        tapRow(list, french, R.id.llm);
        byte[] asset;
        try (InputStream in = app.getAssets().open("dictionaries/French.txt")) {
            asset = in.readAllBytes();
        }
        assertArrayEquals(asset, Files.readAllBytes(installed.toPath()));
        View icon = row(list, french).findViewById(R.id.imageView1);
        assertEquals(R.drawable.ic_available, shadowOf(icon.getBackground()).getCreatedFromResId());
        assertEquals("English", KeyboardSettings.selectedLangName);

        // Cleared so the words checked below can only come from this selection.
        KeyboardSettings.dictionaryWords.clear();
        // A second tap on an installed row selects it, stores its name and loads its words.
        tapRow(list, french, R.id.llm);
        assertEquals("French", KeyboardSettings.selectedLangName);
        assertEquals("French", prefs().getString("SelectLangName", null));
        // The expected words are the asset trimmed, lowercased and split on newlines with
        // surrounding whitespace dropped, so runs of blank lines count as one separator.
        assertEquals(Arrays.asList(new String(asset, "UTF-8").trim().toLowerCase().split("\\s*\n\\s*")),
                KeyboardSettings.dictionaryWords);

        // reopened, the installed list shows as installed
        a = open(DictionaryLoad.class);
        icon = row(list(a), french).findViewById(R.id.imageView1);
        assertEquals(R.drawable.ic_available, shadowOf(icon.getBackground()).getCreatedFromResId());
    }

    // ---- search and rate

    @Test
    public void searchScreenLoadsWhileOpenAndBackClosesIt() {
        ActivityController<AnimeSearchGoogleActivity> c = Robolectric.buildActivity(AnimeSearchGoogleActivity.class).setup();
        AnimeSearchGoogleActivity a = c.get();
        // While open, the screen stores itself in the static instance and turns
        // googleSearchEnabled on.
        assertSame(a, AnimeSearchGoogleActivity.instance);
        assertTrue(KeyboardSettings.googleSearchEnabled);
        a.loadUrl("https://example.invalid/q");
        assertEquals("https://example.invalid/q", shadowOf(a.webView).getLastLoadedUrl());
        EditText query = (EditText) ((ViewGroup) a.webView.getParent()).getChildAt(0);
        // The query box is the first child of the web view's parent.
        query.setText("a b");
        query.onEditorAction(EditorInfo.IME_ACTION_GO);
        // Go loads a search URL ending in the encoded query, with the space as %20.
        assertTrue(shadowOf(a.webView).getLastLoadedUrl().endsWith("&q=a%20b"));

        // an older screen closing after a newer one opened leaves the newer one in place
        ActivityController<AnimeSearchGoogleActivity> newer = Robolectric.buildActivity(AnimeSearchGoogleActivity.class).setup();
        // A back press finishes the older screen, and destroying it must leave instance pointing
        // at the newer one.
        a.onBackPressed();
        assertTrue(a.isFinishing());
        c.pause().stop().destroy();
        assertSame(newer.get(), AnimeSearchGoogleActivity.instance);
        newer.get().onBackPressed();
        newer.pause().stop().destroy();
        // Destroying the current instance resets instance and both flags.
        assertNull(AnimeSearchGoogleActivity.instance);
        assertFalse(KeyboardSettings.googleSearchEnabled);
        assertFalse(KeyboardSettings.searchOpen);
    }

    @Test
    public void rateUsOpensStorePageInNewTask() {
        // Called with the application context, not with an activity.
        RateUs.openRatePage(app);
        Intent i = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals(Uri.parse("market://details?id=" + app.getPackageName()), i.getData());
        // Starting an activity from a context that is not an activity needs
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue((i.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
