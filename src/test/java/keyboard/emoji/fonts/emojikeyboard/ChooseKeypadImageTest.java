/*
 * Drives AnimeChooseKeypadImageActivity and several list adapters under Robolectric the way a user
 * would: clicks, list taps, typed colours and faked activity results. Each test then checks the
 * shared preferences, the preview views and the intents started. setUp loads KeyboardSettings from
 * the store and makes AsyncTask work run inline. settle advances the main looper by 3 seconds, so
 * delayed restyles and dialog closes happen before the asserts. pickFromGallery chains the
 * permission grant, the gallery pick and the returned picture into the crop screen's launch, which
 * several tests build on.
 */
package keyboard.emoji.fonts.emojikeyboard;

import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.*;
import android.content.*;
import android.graphics.*;
import android.graphics.drawable.*;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.*;
import android.view.inputmethod.*;
import android.widget.*;
import java.io.*;
import java.time.Duration;
import java.util.Calendar;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.*;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import preferences.PrefsKeys;

/** The customise screen and the list adapters, driven as a user does. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChooseKeypadImageTest {
    /**
     * The same preferences file the screen writes, so asserts read exactly what the screen stored.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences(PrefsKeys.PREFS_NAME, Context.MODE_PRIVATE);

    @Before
    public void setUp() {
        KeyboardSettings.loadSettings(app); // as the app's start does, from an empty store
        // Background work runs on the calling thread, while results are still delivered through
        // the main looper, which idle or settle then drains.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // image tasks finish on the main looper
    }

    /**
     * fromNotification fills "NotificationFlg", which the back-button test uses to tell a
     * reminder-opened screen from a normal one.
     */
    private static Activity open(boolean fromNotification) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), AnimeChooseKeypadImageActivity.class)
                .putExtra("NotificationFlg", fromNotification);
        Activity a = Robolectric.buildActivity(AnimeChooseKeypadImageActivity.class, i).setup().get();
        settle();
        return a;
    }

    /** A change restyles the preview after 2 s and closes its progress dialog after 3 s. */
    private static void settle() {
        // Runs every main-looper task due within the next 3 seconds, covering both the 2 s restyle
        // and the 3 s dialog close.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    /**
     * Builds the row's view and clicks it as a real tap would. It returns the adapter's item for
     * that position, which for colour lists is the Integer colour the screen should apply.
     */
    private static Object tap(Activity a, int listId, int pos) {
        AdapterView<?> list = a.findViewById(listId);
        list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
        return list.getAdapter().getItem(pos);
    }

    /**
     * Passing a recycled row as convertView lets a test check that a reused row drops its earlier
     * styling.
     */
    private static View row(Activity a, int listId, int pos, View recycled) {
        return ((AdapterView<?>) a.findViewById(listId)).getAdapter().getView(pos, recycled, null);
    }

    private static int bg(Activity a) {
        return ((ColorDrawable) a.findViewById(R.id.iv_image).getBackground()).getColor();
    }

    private static Bitmap shown(Activity a) {
        return ((BitmapDrawable) ((ImageView) a.findViewById(R.id.iv_image)).getDrawable()).getBitmap();
    }

    private static int swatch(View row) {
        // A swatch row's first child carries a GradientDrawable whose colour is that swatch's
        // colour.
        return ((GradientDrawable) ((ViewGroup) row).getChildAt(0).getBackground()).getColor().getDefaultColor();
    }

    /** True when d was loaded from drawable resource id. */
    private static boolean from(Drawable d, int id) {
        // Drawables loaded from the same resource share one ConstantState, so an identity
        // comparison names the resource without comparing pixels; a null drawable gives false.
        return d != null && d.getConstantState() == RuntimeEnvironment.getApplication().getDrawable(id).getConstantState();
    }

    private static int textColor(View row, int id) {
        return ((TextView) row.findViewById(id)).getCurrentTextColor();
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T find(View v, Class<T> type) {
        // Depth-first search in child order; returns the first view of the type, or null.
        if (type.isInstance(v)) return (T) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T t = find(((ViewGroup) v).getChildAt(i), type);
            if (t != null) return t;
        }
        return null;
    }

    /** Types the colour into the open picker and presses ok. */
    private static void pick(int color) {
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        // The colour is typed into the picker's first EditText as "#AARRGGBB", so 0xFF123456
        // becomes "#FF123456". %08X keeps the leading zeros.
        find(d.getWindow().getDecorView(), EditText.class).setText(String.format("#%08X", color));
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Photo button, then option 0 (camera) or 1 (gallery); returns what was started. */
    private static IntentForResult choosePhoto(Activity a, int option) {
        a.findViewById(R.id.btnChooseBg).performClick();
        // Clicks entry 0 (camera) or 1 (gallery) of the dialog's list without a row view.
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class).performItemClick(null, option, option);
        return shadowOf(a).getNextStartedActivityForResult();
    }

    private void grantAll() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private static File png(File f, int w, int h) throws IOException {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // A solid fill; the tests only check the picture's width and height.
        b.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    private File keyboardImage() {
        // Treated as the crop screen's output, which the preview reloads after a successful crop.
        return new File(KeyboardSettings.getAppDirectory(app), "keyboard_image.png");
    }

    /** Gallery pick of a 40x20 picture; returns the crop screen's launch. */
    private IntentForResult pickFromGallery(Activity a) throws IOException {
        grantAll();
        IntentForResult pick = choosePhoto(a, 1);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // 98 is the gallery pick's request code. The test then returns a file URI and idles, so
        // the image task copies the picture before the crop screen is started.
        assertEquals(98, pick.requestCode);
        File picture = png(new File(app.getCacheDir(), "picked.png"), 40, 20);
        shadowOf(a).receiveResult(pick.intent, RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(a).getNextStartedActivityForResult();
    }

    private static void assertCrop(IntentForResult crop, boolean landscape) {
        assertEquals(AnimeImageCropActivity.class.getName(), crop.intent.getComponent().getClassName());
        assertEquals(7, crop.requestCode);
        // The fallback is the opposite of the expected value, so a missing "flg" extra fails
        // instead of matching by chance.
        assertEquals(landscape, crop.intent.getBooleanExtra("flg", !landscape));
    }

    @Test
    public void tabsShowOnePanelAtATime() {
        Activity a = open(false);
        int[] tabs = {R.id.buttonchangeBgColor, R.id.buttonFont, R.id.buttonColor};
        int[] panels = {R.id.ImageLayout, R.id.FontSelectLayout, R.id.FontColorLayout};
        // Pressing tabs in the order 1, 2, 0 shows each tab after a different one and checks the
        // first panel only after leaving it.
        for (int t : new int[]{1, 2, 0}) {
            a.findViewById(tabs[t]).performClick();
            for (int p = 0; p < 3; p++)
                assertEquals(p == t ? View.VISIBLE : View.GONE, a.findViewById(panels[p]).getVisibility());
        }
    }

    @Test
    public void bgSwatchColoursPreviewAndStoresItForTheChosenOrientation() {
        Activity a = open(false);
        int color = (Integer) tap(a, R.id.BgColorList, 3);
        settle();
        assertEquals(color, bg(a));
        assertEquals(color, prefs.getInt("defaultBgColor", 0));
        assertTrue(prefs.getBoolean("ispotraitbgcolorchange", false));
        assertEquals(3, prefs.getInt("backgroundColorsetid", -1));
        // A portrait pick must leave the landscape slot key unset.
        assertFalse(prefs.contains("backgroundColorsetidLand"));

        // After switching to landscape the same list writes the landscape keys, while the portrait
        // slot stays 3.
        a.findViewById(R.id.landscapeButton).performClick();
        settle();
        color = (Integer) tap(a, R.id.BgColorList, 5);
        settle();
        assertEquals(color, bg(a));
        assertTrue(prefs.getBoolean("islandscapebgcolorchange", false));
        assertEquals(5, prefs.getInt("backgroundColorsetidLand", -1));
        assertEquals(3, prefs.getInt("backgroundColorsetid", -1));
    }

    @Test
    public void customSwatchPicksBgColourInPicker() {
        Activity a = open(false);
        // Slot 0 opens the colour picker instead of applying a swatch; the chosen colour is
        // flagged for both orientations, with slot id 0.
        tap(a, R.id.BgColorList, 0);
        pick(0xFF123456);
        settle();
        assertEquals(0xFF123456, bg(a));
        assertEquals(0xFF123456, prefs.getInt("defaultBgColor", 0));
        assertTrue(prefs.getBoolean("ispotraitbgcolorchange", false) && prefs.getBoolean("islandscapebgcolorchange", false));
        assertEquals(0, prefs.getInt("backgroundColorsetid", -1));
    }

    @Test
    public void galleryPhotoRunsImageTaskAndOpensCrop() throws IOException {
        Activity a = open(false);
        // Removes any earlier temp photo, so the size check below sees only this pick.
        AnimeChooseKeypadImageActivity.tempPhotoFile.delete();
        assertCrop(pickFromGallery(a), false);
        Bitmap copy = BitmapFactory.decodeFile(AnimeChooseKeypadImageActivity.tempPhotoFile.getPath());
        assertEquals(40, copy.getWidth());
        assertEquals(20, copy.getHeight());
    }

    @Test
    public void cameraAsksPermissionsThenShootsToProviderUri() throws IOException {
        Activity a = open(false);
        // Without permissions, the camera option yields the permission request (20022) rather than
        // a camera launch.
        assertEquals(20022, choosePhoto(a, 0).requestCode); // the permission request, no camera
        grantAll();
        // Landscape is selected before shooting, so the crop launch must carry flg true.
        a.findViewById(R.id.landscapeButton).performClick();
        settle();
        IntentForResult shot = choosePhoto(a, 0);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        assertEquals(99, shot.requestCode);
        Uri out = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output URI must come from the provider whose authority is the package name plus
        // ".provider".
        assertEquals(app.getPackageName() + ".provider", out.getAuthority());
        // Writes the shot into tempPhotoFile as the camera would, before the result arrives with
        // no data.
        png(AnimeChooseKeypadImageActivity.tempPhotoFile, 30, 60);
        shadowOf(a).receiveResult(shot.intent, RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertCrop(shadowOf(a).getNextStartedActivityForResult(), true);
    }

    @Test
    public void cropResultReloadsPreviewFromSavedImage() throws IOException {
        Activity a = open(false);
        IntentForResult crop = pickFromGallery(a);
        // Stands in for the crop screen's output: a 30x10 picture at keyboard_image.png.
        png(keyboardImage(), 30, 10);
        shadowOf(a).receiveResult(crop.intent, RESULT_OK, null);
        settle();
        assertEquals(30, shown(a).getWidth());
        assertEquals(10, shown(a).getHeight());
    }

    @Test
    public void fontColourPickerAndSwatchRecolourLabels() {
        Activity a = open(false);
        a.findViewById(R.id.buttonColor).performClick();
        tap(a, R.id.FontColorList, 0);
        pick(0xFF00AA00);
        settle();
        assertEquals(0xFF00AA00, prefs.getInt("textColorCode", 0));
        // textViewq is a sample key label in the preview; it must take the picked text colour.
        assertEquals(0xFF00AA00, textColor(a.getWindow().getDecorView(), R.id.textViewq));
        int swatch = (Integer) tap(a, R.id.FontColorList, 4);
        settle();
        assertEquals(swatch, prefs.getInt("textColorCode", 0));
        assertEquals(swatch, textColor(a.getWindow().getDecorView(), R.id.textViewq));
    }

    @Test
    public void fontRowStoresFontRestylesPreviewAndIsHighlighted() {
        Activity a = open(false);
        a.findViewById(R.id.buttonFont).performClick();
        tap(a, R.id.FontList, 3);
        settle();
        assertEquals(3, prefs.getInt("CurrFontStyle", -1));
        TextView q = a.findViewById(R.id.textViewq);
        // Font 3 is applied to a copy of the label's paint. Equal widths for "Wgm" show the
        // preview really uses font 3, since it measures unlike font 0.
        Paint chosen = new Paint(q.getPaint()); // font 3 (a serif italic) measures unlike font 0 (a sans bold)
        chosen.setTypeface(Typeface.createFromAsset(a.getAssets(), KeyboardSettings.fontAssetNames[3]));
        assertEquals(chosen.measureText("Wgm"), q.getPaint().measureText("Wgm"), 0.01);

        View row = row(a, R.id.FontList, 3, null); // the list highlights the font in use
        assertEquals(a.getColor(R.color.main_bg_color), textColor(row, R.id.Text));
        assertTrue(from(row.findViewById(R.id.box).getBackground(), R.drawable.font_box_presed));
        // Handing the font-3 row back for position 0 checks that reuse resets the text colour and
        // box drawable.
        row = row(a, R.id.FontList, 0, row); // a recycled row drops the highlight
        assertEquals(a.getColor(R.color.top_bg), textColor(row, R.id.Text));
        assertTrue(from(row.findViewById(R.id.box).getBackground(), R.drawable.font_box));
        // Counting shown dialogs checks that re-tapping the font already in use starts no restyle.
        int dialogs = ShadowDialog.getShownDialogs().size();
        tap(a, R.id.FontList, 3);
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size()); // no restyle for the font in use
    }

    @Test
    public void transparencySeekBarStoresAlphaAndFadesKeys() {
        Activity a = open(false);
        SeekBar bar = a.findViewById(R.id.setTranparentKeySeekBar);
        // Aims the touch at 100/255 of the track between the paddings; the check below accepts
        // progress 91 to 109.
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * 100f / 255;
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP})
            bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, bar.getHeight() / 2f, 0));
        int alpha = bar.getProgress();
        assertTrue(alpha > 90 && alpha < 110);
        assertEquals(alpha, prefs.getInt("KeyTrans", -1));
        // The top background alpha is stored as twice the key alpha, e.g. 100 gives 200. The label
        // is alpha * 100 / 255 in integer math, so 100 shows "39%".
        assertEquals(alpha * 2, prefs.getInt("transparentTopbg", -1));
        assertEquals(alpha * 100 / 255 + "%", ((TextView) a.findViewById(R.id.percentage)).getText().toString());
        assertEquals(alpha, a.findViewById(R.id.buttonq).getBackground().getAlpha());
    }

    @Test
    public void settingsPopupSharesAndRates() {
        Activity a = open(false);
        a.findViewById(R.id.btnkeyboardSetting).performClick();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        ListView menu = popup.getContentView().findViewById(R.id.listView1);
        // Entry 0 shares the app and entry 1 opens its store page.
        assertEquals(2, menu.getCount());
        menu.performItemClick(null, 0, 0);
        assertFalse(popup.isShowing());
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared text is the share_message string followed directly by the package name.
        assertEquals(a.getString(R.string.share_message) + app.getPackageName(), send.getStringExtra(Intent.EXTRA_TEXT));

        a.findViewById(R.id.btnkeyboardSetting).performClick();
        ((ListView) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.listView1)).performItemClick(null, 1, 1);
        Intent rate = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=" + app.getPackageName(), rate.getDataString());
    }

    @Test
    public void backSetsResultAndReschedulesReminderOnlyFromNotification() {
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        Activity plain = open(false);
        plain.findViewById(R.id.btnBack).performClick();
        assertEquals(RESULT_OK, shadowOf(plain).getResultCode());
        assertTrue(plain.isFinishing());
        // A normally opened screen schedules no alarm and starts nothing when closed with back.
        assertNull(alarms.getNextScheduledAlarm());
        assertNull(shadowOf(plain).getNextStartedActivity());

        // Non-zero minute and second make the reminder-time check differ from the zero defaults.
        KeyboardSettings.alarmMinute = 30;
        KeyboardSettings.alarmSecond = 15;
        Activity fromReminder = open(true);
        fromReminder.findViewById(R.id.btnBack).performClick();
        assertEquals(RESULT_OK, shadowOf(fromReminder).getResultCode());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertDailyReminder(alarm);
        // Read with default true, so a missing "fiveMinNoti" fails the check.
        assertFalse(prefs.getBoolean("fiveMinNoti", true));
        assertEquals(AnimeStartHomeActivity.class.getName(), shadowOf(fromReminder).getNextStartedActivity().getComponent().getClassName());

        // A notification-opened screen that is destroyed schedules the same reminder.
        app.getSystemService(AlarmManager.class).cancel(alarm.operation);
        // With the first alarm cancelled, destroying a reminder-opened screen without pressing
        // back must schedule the reminder again.
        Intent i = new Intent(app, AnimeChooseKeypadImageActivity.class).putExtra("NotificationFlg", true);
        Robolectric.buildActivity(AnimeChooseKeypadImageActivity.class, i).setup().destroy();
        assertDailyReminder(alarms.getNextScheduledAlarm());
        // Puts the shared static alarm fields back to zero for later tests.
        KeyboardSettings.alarmMinute = KeyboardSettings.alarmSecond = 0;
    }

    private static void assertDailyReminder(ShadowAlarmManager.ScheduledAlarm alarm) {
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        // Only the time of day is compared, in the default time zone, not the date.
        assertEquals(KeyboardSettings.alarmHour, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(KeyboardSettings.alarmMinute, at.get(Calendar.MINUTE));
        assertEquals(KeyboardSettings.alarmSecond, at.get(Calendar.SECOND));
        assertEquals(AnimeShowPhotoNotification.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void anUnreadableOnlineThemeShowsThePresetKeys() {
        // folderPosition 4 names folder theme5, which is absent, so the preview must fall back to
        // the key_unpresed10 preset.
        prefs.edit().putBoolean("onlineThemeSelected", true).putInt("folderPosition", 4).commit();
        KeyboardSettings.loadSettings(app); // no theme5 folder under the themes directory
        Activity a = open(false);
        assertTrue(from(a.findViewById(R.id.buttonq).getBackground(), R.drawable.key_unpresed10));
    }

    // ---- rules and error paths ----

    @Test
    public void storagePermissionDenialFinishesScreen() {
        Activity a = open(false);
        // The gallery option without storage permission yields request 20022 and a toast instead
        // of the picker.
        assertEquals(20022, choosePhoto(a, 1).requestCode); // the permission request, no gallery
        assertEquals("Please allow to read storage!", ShadowToast.getTextOfLatestToast());
        String[] asked = shadowOf(a).getLastRequestedPermission().requestedPermissions;
        // A fresh int array is all zeros, which is PERMISSION_GRANTED for every permission.
        int[] results = new int[asked.length]; // all granted
        a.onRequestPermissionsResult(20022, asked, results);
        assertFalse(a.isFinishing());
        assertTrue(prefs.getBoolean("isPermissionGranted", false));
        // Denying only the second permission is enough to finish the screen and store
        // isPermissionGranted false.
        results[1] = android.content.pm.PackageManager.PERMISSION_DENIED;
        a.onRequestPermissionsResult(20022, asked, results);
        assertTrue(a.isFinishing());
        assertFalse(prefs.getBoolean("isPermissionGranted", true));
    }

    @Test
    public void previewShowsOrientationColourOrImageAndBlankWithoutImage() throws IOException {
        png(keyboardImage(), 30, 10);
        // Landscape is flagged to use red while portrait has none, so portrait shows the saved
        // image on white and landscape shows red with no image.
        prefs.edit().putBoolean("islandscapebgcolorchange", true).putInt("defaultBgColor", Color.RED).commit();
        KeyboardSettings.loadSettings(app);
        Activity a = open(false);
        assertEquals(Color.WHITE, bg(a));
        assertEquals(30, shown(a).getWidth());
        a.findViewById(R.id.landscapeButton).performClick();
        settle();
        assertEquals(Color.RED, bg(a));
        assertNull(shown(a));

        // A cancelled crop changes nothing; a crop that left no image blanks the preview.
        a.findViewById(R.id.potraitButton).performClick();
        settle();
        IntentForResult crop = pickFromGallery(a);
        // A cancelled crop keeps the 30-wide image. An OK result after the image was deleted must
        // blank the preview.
        shadowOf(a).receiveResult(crop.intent, Activity.RESULT_CANCELED, null);
        assertEquals(30, shown(a).getWidth());
        keyboardImage().delete();
        shadowOf(a).receiveResult(crop.intent, RESULT_OK, null);
        settle();
        assertNull(shown(a));
    }

    @Test
    public void unreadablePickSaysSoAndOffersNoEarlierPhotoToCrop() throws IOException {
        Activity a = open(false);
        // The first pick leaves a photo in tempPhotoFile; the second pick points at a file that
        // does not exist.
        pickFromGallery(a); // leaves a photo for the crop screen
        IntentForResult pick = choosePhoto(a, 1);
        shadowOf(a).receiveResult(pick.intent, RESULT_OK, new Intent().setData(Uri.fromFile(new File(app.getCacheDir(), "gone.png"))));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Load Image failed. Try again", ShadowToast.getTextOfLatestToast());
        Intent crop = shadowOf(a).getNextStartedActivityForResult().intent;
        // A crop screen is still started, but it finishes at once, so the earlier photo is never
        // offered.
        assertTrue(Robolectric.buildActivity(AnimeImageCropActivity.class, crop).setup().get().isFinishing());
    }

    @Test
    public void colourListGivesEachSwatchItsOwnColourAndSlot0TheCustomEntry() {
        Activity a = open(false);
        // All rows are built before any colour is read, so a drawable shared between rows would
        // carry the last colour and fail the row-1 check.
        View custom = row(a, R.id.BgColorList, 0, null), one = row(a, R.id.BgColorList, 1, null), two = row(a, R.id.BgColorList, 2, null);
        assertTrue(from(((ViewGroup) custom).getChildAt(0).getBackground(), R.drawable.custome_selector));
        AdapterView<?> list = a.findViewById(R.id.BgColorList);
        assertEquals(list.getItemAtPosition(1), swatch(one)); // built before checking: each row has its own drawable
        assertEquals(list.getItemAtPosition(2), swatch(two));
    }

    @Test
    public void keyboardLanguageListHighlightsTheTappedRow() {
        Activity field = Robolectric.buildActivity(Activity.class).setup().get();
        EditText text = new EditText(field);
        field.setContentView(text);
        AnimeSimpleIME ime = Robolectric.buildService(AnimeSimpleIME.class).create().get();
        EditorInfo info = new EditorInfo();
        info.inputType = EditorInfo.TYPE_CLASS_TEXT;
        ((InputMethod) ime.onCreateInputMethodInterface()).startInput(text.onCreateInputConnection(info), info);
        ime.onStartInputView(info, false);
        // languageAdapter is read only after the keyboard has started on the field, as AppStart
        // does.
        ListAdapter langs = KeyboardSettings.languageAdapter;
        View row = langs.getView(3, null, null);
        row.performClick();
        // Re-getting row 3 with the tapped row as convertView must show the selected background,
        // while row 0 stays unselected.
        assertTrue(from(langs.getView(3, row, null).getBackground(), R.drawable.patti_bg_selected));
        assertTrue(from(langs.getView(0, null, null).getBackground(), R.drawable.patti_bg_unselected));
    }
}
