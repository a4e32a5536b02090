/*
 * Drives the keyboard service with Robolectric against a real EditText. start builds an activity
 * holding the field, binds the service's input method interface to the field's input connection,
 * shows the input view and runs the loopers, and every later view lookup searches that window's
 * decor view. Tests tap the top-bar and menu views, press keys by label and compare keyboards by a
 * signature of labels, codes and x positions. Values in "keyboard_prefs" are committed before
 * start to pick language, layout, theme or background, and read back afterwards to check what the
 * service saved.
 */
package keyboard.emoji.fonts.emojikeyboard;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.Keyboard;
import android.os.Bundle;
import android.os.Looper;
import android.speech.RecognitionService;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethod;
import android.widget.AdapterView;
import android.widget.EditText;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import krkanime.online.AnimeListThemeActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSpeechRecognizer;

/** The menu, layout and language panels and the theme of the keyboard service, bound to a text field. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImeMenuThemeTest {
    private Application app;
    private AnimeSimpleIME ime;
    private EditText text;
    /**
     * Replaced on every start call, so v, menu and the other lookups always search the most
     * recently started service.
     */
    private View root;

    @Before
    public void setUp() {
        // Shift and edit mode are static, so they survive between tests in the same sandbox and
        // are cleared before each one.
        app = RuntimeEnvironment.getApplication();
        KeyboardSettings.shiftState = false;
        KeyboardSettings.editMode = false;
    }

    /**
     * Callers commit the edit before start, so the service reads the value as soon as it is
     * created.
     */
    private SharedPreferences.Editor prefs() { return app.getSharedPreferences("keyboard_prefs", 0).edit(); }
    private SharedPreferences stored() { return app.getSharedPreferences("keyboard_prefs", 0); }

    /** A field holding initial (cursor at its end) gets the keyboard, as Android does on focus. */
    private void start(String initial, int inputType) {
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        text = new EditText(screen.get());
        text.setInputType(inputType);
        screen.get().setContentView(text);
        // The window gets focus before the text is set and focused, so requestFocus acts on a
        // window that already has focus.
        screen.windowFocusChanged(true);
        text.setText(initial);
        text.setSelection(initial.length());
        text.requestFocus();
        ime = Robolectric.buildService(AnimeSimpleIME.class).create().get();
        // onCreateInputConnection fills this EditorInfo with the field's input type, and that same
        // object then goes to startInput and onStartInputView.
        EditorInfo info = new EditorInfo();
        ((InputMethod) ime.onCreateInputMethodInterface()).startInput(text.onCreateInputConnection(info), info);
        ime.onStartInputView(info, false);
        // Work the service posts while starting, such as loading the keyboard, runs here before
        // any view is looked up.
        idle();
        root = ime.getWindow().getWindow().getDecorView();
    }

    private void start(String initial) { start(initial, InputType.TYPE_CLASS_TEXT); }

    private void idle() {
        // Other loopers are idled before the main one, so anything they post to the main looper
        // runs in the final step.
        for (Looper l : ShadowLooper.getAllLoopers()) if (l != Looper.getMainLooper()) shadowOf(l).idle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private <T extends View> T v(int id) { return root.findViewById(id); }
    /**
     * findViewById gives null when the menu is not inflated inside customMenulay, and openMenu
     * relies on that null.
     */
    private View menu(int id) { return v(R.id.customMenulay).findViewById(id); }
    /**
     * performClick returns true only when a click listener ran, so a view without a listener fails
     * here rather than passing silently.
     */
    private void click(View view) { assertTrue(view.performClick()); idle(); }
    /** Taps the menu button of the top bar (twice when a panel was open, as it toggles) and then a menu button. */
    private void openMenu(int button) {
        click(v(R.id.btnTheme));
        if (menu(button) == null) click(v(R.id.btnTheme));
        click(menu(button));
    }

    private void type(String s) {
        // Each character is sent as its own code with a one-element code array, so it need not
        // appear on the keyboard that is shown.
        for (char c : s.toCharArray()) { ime.onKey(c, new int[]{c}); idle(); }
    }

    /** Presses the key with this label on the keyboard shown. */
    private void press(String label) {
        // The first key whose label matches is sent with its primary code and its full code array,
        // as the keyboard view would send them.
        for (Keyboard.Key k : shown().getKeys())
            if (label.equals(k.label)) { ime.onKey(k.codes[0], k.codes); idle(); return; }
        fail("no key " + label + " in " + sig(shown()));
    }

    private Keyboard shown() { return ((AnimeMyKeypadKeyboardView) v(R.id.keyboard)).getKeyboard(); }
    private static String sig(Keyboard k) {
        StringBuilder b = new StringBuilder();
        // A key labelled q with code 113 at x 0 adds "q113@0 ". Two keyboards match when their
        // keys agree, in order, on label, primary code and x; y and width are not compared.
        for (Keyboard.Key key : k.getKeys()) b.append(key.label).append(key.codes[0]).append('@').append(key.x).append(' ');
        return b.toString();
    }
    /**
     * The expected keyboard is built with the service as its context, so it uses the same
     * resources and metrics as the keyboard that is shown.
     */
    private String of(int xml) { return sig(new Keyboard(ime, xml)); }

    /** Clicks a row (or grid button) that the adapter of this list makes. */
    private void clickRow(AdapterView<?> list, int position, int childId) {
        // With a null convertView the adapter makes a fresh row. Clicking that row runs the
        // listeners the adapter set on it, not the list's item click listener.
        View row = list.getAdapter().getView(position, null, list);
        // A childId of 0 clicks the row itself; any other id clicks that view inside the row.
        click(childId == 0 ? row : row.findViewById(childId));
    }

    private AdapterView<?> layoutGrid() {
        // The grid is taken as the first child of the first child of customMenulay, so this breaks
        // if the panel's nesting changes.
        return (AdapterView<?>) ((ViewGroup) ((ViewGroup) v(R.id.customMenulay)).getChildAt(0)).getChildAt(0);
    }

    private static int color(Drawable d) {
        // The drawable is drawn into a 20 by 20 bitmap and the centre pixel is sampled, away from
        // any nine-patch border.
        Bitmap b = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        d.setBounds(0, 0, 20, 20);
        d.draw(new Canvas(b));
        return b.getPixel(10, 10);
    }

    /** Colour of the first letter key as the keyboard view draws it. */
    private int keyColour() {
        View kv = v(R.id.keyboard);
        // Width is fixed at 320 and height is left unspecified, so the view picks its own height.
        // Layout must follow, or getWidth stays 0 and the bitmap cannot be made.
        kv.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        kv.layout(0, 0, kv.getMeasuredWidth(), kv.getMeasuredHeight());
        Bitmap b = Bitmap.createBitmap(kv.getWidth(), kv.getHeight(), Bitmap.Config.ARGB_8888);
        kv.draw(new Canvas(b));
        Keyboard.Key q = shown().getKeys().get(0);
        // The pixel is a quarter of the way into the first key from its top-left corner, inside
        // the key but away from its edge and centre.
        return b.getPixel(q.x + q.width / 4, q.y + q.height / 4);
    }

    private static void png(File f, int colour, boolean ninePatch) throws Exception {
        // A nine-patch gets a transparent one-pixel frame, and the black pixels at (3,0) and (0,3)
        // mark the stretchable column and row. A plain image is a solid 4 by 4 square.
        int n = ninePatch ? 8 : 4;
        Bitmap b = Bitmap.createBitmap(n, n, Bitmap.Config.ARGB_8888);
        b.eraseColor(colour);
        if (ninePatch) {
            for (int i = 0; i < n; i++) {
                b.setPixel(i, 0, 0); b.setPixel(0, i, 0); b.setPixel(i, n - 1, 0); b.setPixel(n - 1, i, 0);
            }
            b.setPixel(3, 0, Color.BLACK);
            b.setPixel(0, 3, Color.BLACK);
        }
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) { b.compress(Bitmap.CompressFormat.PNG, 100, out); }
    }

    /** Writes theme folder n as the theme screen unpacks it; withTopBar false leaves it broken. */
    private void themeFolder(int n, int keyColour, int barColour, boolean withTopBar) throws Exception {
        // Settings are loaded first so that themeRootPath is set before the folder path is built
        // from it.
        KeyboardSettings.loadSettings(app);
        File dir = new File(KeyboardSettings.themeRootPath, "theme" + n);
        for (String d : new String[]{"mdpi", "hdpi", "xhdpi", "xxhdpi"}) {
            // The same three nine-patches go into each of the four density folders, in the names
            // the service looks for.
            png(new File(dir, "drawable-" + d + "/key_presed.9.png"), Color.GRAY, true);
            png(new File(dir, "drawable-" + d + "/key_unpresed.9.png"), keyColour, true);
            png(new File(dir, "drawable-" + d + "/popup_bg.9.png"), Color.GRAY, true);
        }
        for (String s : new String[]{"menu", "emoji", "art", "search", "close"}) {
            png(new File(dir, s + "_presed.png"), Color.GRAY, false);
            png(new File(dir, s + "_unpresed.png"), Color.GRAY, false);
        }
        // Without top_bg.png the folder counts as broken; brokenOnlineThemeFallsBackToThemeZero
        // shows the service then resets to the built-in theme.
        if (withTopBar) png(new File(dir, "top_bg.png"), barColour, false);
    }

    @Test
    public void menuButtonsOpenThemesFontsAndSettings() {
        start("hi");
        click(v(R.id.btnTheme));
        assertEquals(View.VISIBLE, v(R.id.customMenulay).getVisibility());
        assertNotNull(menu(R.id.btnLanguage));
        // Each row gives the menu button, the activity it must start and the boolean extra that
        // must be true.
        Object[][] cases = {{R.id.btnTheme, AnimeListThemeActivity.class, "fromKbd"},
                {R.id.btnFonts, AnimeFontLoadActivity.class, "fontflg"},
                {R.id.btnSetting, AnimeKeyboardSettingActivity.class, "backflg"}};
        for (Object[] c : cases) {
            // A fresh field and service for each case means the menu opens from its closed state.
            start("hi");
            openMenu((Integer) c[0]);
            // Robolectric queues every activity the app starts, and this takes the oldest one off
            // the queue.
            Intent started = shadowOf(app).getNextStartedActivity();
            assertEquals(((Class<?>) c[1]).getName(), started.getComponent().getClassName());
            assertTrue(started.getBooleanExtra((String) c[2], false));
            // The start comes from a service context rather than an activity, so
            // FLAG_ACTIVITY_NEW_TASK must be set.
            assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        }
    }

    @Test
    public void editorKeysMoveSelectCopyCutPasteAndClear() {
        start("hello world");
        openMenu(R.id.btnEdit);
        assertEquals(of(R.xml.editor), sig(shown()));
        // Trace on "hello world" (11 chars): Home puts the cursor at 0, → at 1, End at 11 and ← at
        // 10.
        press("Home");
        assertEquals(0, text.getSelectionStart());
        press("→");
        assertEquals(1, text.getSelectionEnd());
        press("End");
        assertEquals(11, text.getSelectionEnd());
        press("←");
        assertEquals(10, text.getSelectionEnd());
        // With Select on, Home extends the selection from 10 back to 0 rather than moving the
        // cursor, so it covers "hello worl".
        press("Select");
        press("Home");
        // Min and max are used because the selection's start may lie after its end.
        assertEquals("hello worl", text.getText().subSequence(Math.min(text.getSelectionStart(), text.getSelectionEnd()),
                Math.max(text.getSelectionStart(), text.getSelectionEnd())).toString());
        press("Select");
        press("All");
        assertEquals(0, text.getSelectionStart());
        assertEquals(11, text.getSelectionEnd());
        ClipboardManager clip = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        press("Copy");
        assertEquals("hello world", clip.getPrimaryClip().getItemAt(0).getText().toString());
        // Cut copies the whole selection and empties the field, and each Paste then inserts the
        // clipboard text at the cursor.
        press("Cut");
        assertEquals("", text.getText().toString());
        press("Paste");
        press("Paste");
        assertEquals("hello worldhello world", text.getText().toString());
        press("Del");
        assertEquals("hello worldhello worl", text.getText().toString());
        press("Clear");
        assertEquals("", text.getText().toString());
        // The field is made non-empty so that ABC brings back the unshifted letters rather than
        // the capital used at the start of a field.
        text.append("ok");
        press("ABC");
        assertEquals(of(R.xml.eng_default_querty0), sig(shown()));
    }

    @Test
    public void templatesAreAddedFilteredAndTyped() {
        prefs().putStringSet("templates", new HashSet<>(Arrays.asList("Good morning.", "ok then."))).commit();
        start("");
        openMenu(R.id.btnTemplate);
        assertEquals(View.VISIBLE, v(R.id.fl_template).getVisibility());
        AdapterView<?> list = v(R.id.list_view);
        assertEquals(2, list.getAdapter().getCount());
        // Typing into the field shows the bar for saving the typed text as a template.
        type("See you");
        assertEquals(View.VISIBLE, v(R.id.templateLayout).getVisibility());
        click(v(R.id.addTemplate));
        // The saved template gets a full stop added: "See you" is stored as "See you.".
        assertEquals(new HashSet<>(Arrays.asList("Good morning.", "ok then.", "See you.")), stored().getStringSet("templates", null));
        openMenu(R.id.btnTemplate);
        list = v(R.id.list_view);
        assertEquals(3, list.getAdapter().getCount());
        type("Go");
        // Typing "Go" narrows the three templates to the one that begins with it.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Good morning.", list.getAdapter().getItem(0));
        assertEquals(" Go", text.getText().toString());
        // Clicking the row replaces the typed "Go" with the template plus a space and then closes
        // the template panel.
        clickRow(list, 0, 0);
        assertEquals(" Good morning. ", text.getText().toString());
        assertEquals(View.GONE, v(R.id.fl_template).getVisibility());
        // Mid-sentence a template goes in as it is written.
        openMenu(R.id.btnTemplate);
        type("ok");
        clickRow(v(R.id.list_view), 0, 0);
        assertEquals(" Good morning. ok then. ", text.getText().toString());
    }

    @Test
    public void addingATemplateWithNothingTypedAddsNone() {
        start("");
        openMenu(R.id.btnTemplate);
        // A lone space still shows the add bar, but adding stores nothing and no set is written at
        // all.
        type(" ");
        assertEquals(View.VISIBLE, v(R.id.templateLayout).getVisibility());
        click(v(R.id.addTemplate));
        assertNull(stored().getStringSet("templates", null));
    }

    @Test
    public void voiceButtonHandsTheRequestToTheRecogniser() {
        ComponentName service = new ComponentName("voice.test", "voice.test.Recogniser");
        // Registering a service that answers RecognitionService.SERVICE_INTERFACE makes speech
        // recognition available, so the speak button is visible.
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(service);
        shadowOf(app.getPackageManager()).addIntentFilterForService(service, new IntentFilter(RecognitionService.SERVICE_INTERFACE));
        start("");
        click(v(R.id.btnTheme));
        assertEquals(View.VISIBLE, menu(R.id.btnSpeak).getVisibility());
        click(menu(R.id.btnSpeak));
        SpeechRecognizer recogniser = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        Intent request = shadowOf(recogniser).getLastRecognizerIntent();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, request.getAction());
        assertEquals("en-US", request.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList("hello")));
        // The recogniser's result list is delivered, and its first entry is committed with a
        // trailing space.
        shadowOf(recogniser).triggerOnResults(results);
        idle();
        assertEquals("hello ", text.getText().toString());
    }

    @Test
    public void layoutGridShowsTheChosenLayout() {
        start("hi");
        int[] english = {R.xml.eng_default_querty0, R.xml.eng_default_querty3key0, R.xml.eng_gap_default_querty,
                R.xml.eng_right_default_querty, R.xml.eng_left_default_querty};
        // The loop counts down from 4, so every grid position is clicked once and the last click
        // selects mode 0.
        for (int mode = 4; mode >= 0; mode--) {
            openMenu(R.id.btnLayout);
            AdapterView<?> grid = layoutGrid();
            assertEquals(5, grid.getAdapter().getCount());
            clickRow(grid, mode, R.id.GridItemButton);
            assertEquals("mode " + mode, of(english[mode]), sig(shown()));
            // The chosen grid position is stored under flg_lang_change.
            assertEquals(mode, stored().getInt("flg_lang_change", -1));
            // The menu container is emptied once a layout is picked.
            assertEquals(0, ((ViewGroup) v(R.id.customMenulay)).getChildCount());
        }
        openMenu(R.id.btnLanguage);
        // The language panel's second and first layout buttons give the same keyboards as grid
        // positions 1 and 0.
        click(v(R.id.setKeyboardLay2Btn));
        assertEquals(of(R.xml.eng_default_querty3key0), sig(shown()));
        openMenu(R.id.btnLanguage);
        click(v(R.id.setKeyboardLay1Btn));
        assertEquals(of(R.xml.eng_default_querty0), sig(shown()));
    }

    @Test
    public void languageListRowChangesTheKeyboardLanguage() {
        start("hi");
        openMenu(R.id.btnLanguage);
        assertEquals(View.VISIBLE, v(R.id.keyboardly).getVisibility());
        AdapterView<?> list = v(R.id.keyboardlang);
        assertSame(KeyboardSettings.languageAdapter, list.getAdapter());
        // Row 11 of the shared static languageAdapter is French, and the same index is clicked
        // below.
        assertEquals("French", ((android.widget.TextView) list.getAdapter().getView(11, null, list).findViewById(R.id.textlang)).getText().toString());
        clickRow(list, 11, 0);
        assertEquals(of(R.xml.french_default_querty16), sig(shown()));
        assertEquals(View.GONE, v(R.id.keyboardly).getVisibility());
        assertEquals(View.VISIBLE, v(R.id.keyboard).getVisibility());
        // Both the index and the name of the language are saved, and the language panel gives way
        // to the keyboard.
        assertEquals(11, stored().getInt("CurrLang", -1));
        assertEquals("French", stored().getString("SelectLangName", null));
        openMenu(R.id.btnLayout);
        clickRow(layoutGrid(), 1, R.id.GridItemButton);
        // Position 1 of the grid with French selected gives the French counterpart of English
        // position 1.
        assertEquals(of(R.xml.french_default_querty3key16), sig(shown()));
    }

    @Test
    public void builtInThemeSlotComesFromTmpPos() {
        prefs().putInt("tmpPos", 2).commit();
        start("hi");
        // The two built-in drawables must differ, or the check below could not tell which theme
        // was used.
        assertNotEquals(color(app.getDrawable(R.drawable.key_unpresed10)), color(app.getDrawable(R.drawable.key_unpresed30)));
        // Here tmpPos 2 pairs with the drawables ending in 30, while the fallback test pairs
        // tmpPos 0 with those ending in 10.
        assertEquals(color(app.getDrawable(R.drawable.key_unpresed30)), keyColour());
        assertEquals(color(app.getDrawable(R.drawable.top_bg30)), color(v(R.id.llTopBg).getBackground()));
    }

    @Test
    public void onlineThemeFolderDrawsTheKeys() throws Exception {
        themeFolder(3, 0xFF00AA00, 0xFF0000AA, true);
        // folderPosition 2 reads the folder theme3 written above, one higher than the position.
        prefs().putBoolean("onlineThemeSelected", true).putInt("folderPosition", 2).commit();
        start("hi");
        assertEquals(0xFF00AA00, keyColour());
        assertEquals(0xFF0000AA, color(v(R.id.llTopBg).getBackground()));
    }

    @Test
    public void brokenOnlineThemeFallsBackToThemeZero() throws Exception {
        themeFolder(3, 0xFF00AA00, 0xFF0000AA, false);
        // tmpPos 5 is set only to show that the fallback resets it to 0.
        prefs().putBoolean("onlineThemeSelected", true).putInt("folderPosition", 2).putInt("tmpPos", 5).commit();
        start("hi");
        SharedPreferences p = stored();
        assertFalse(p.getBoolean("onlineThemeSelected", true));
        assertEquals(0, p.getInt("tmpPos", -1));
        assertEquals(0, p.getInt("folderPosition", -1));
        assertEquals(color(app.getDrawable(R.drawable.key_unpresed10)), keyColour());
        assertEquals(color(app.getDrawable(R.drawable.top_bg10)), color(v(R.id.llTopBg).getBackground()));
    }

    @Test
    public void backgroundColourOrPhotoPerOrientation() throws Exception {
        // The portrait photo goes in keyboard_image.png and the landscape one in
        // keyboard_image_land.png, both in the app directory.
        String dir = KeyboardSettings.getAppDirectory(app);
        png(new File(dir, "keyboard_image.png"), Color.RED, false);
        png(new File(dir, "keyboard_image_land.png"), Color.BLUE, false);
        start("hi");
        assertEquals(Color.RED, color(v(R.id.contents).getBackground()));
        // With the portrait flag set, defaultBgColor replaces the photo as a plain colour; each
        // start makes a new service that reads the settings again.
        prefs().putBoolean("ispotraitbgcolorchange", true).putInt("defaultBgColor", 0xFF123456).commit();
        start("hi");
        assertEquals(0xFF123456, ((ColorDrawable) v(R.id.contents).getBackground()).getColor());
        // Landscape has its own flag, so the blue landscape photo still shows until that flag is
        // set as well.
        RuntimeEnvironment.setQualifiers("+land");
        start("hi");
        assertEquals(Color.BLUE, color(v(R.id.contents).getBackground()));
        prefs().putBoolean("islandscapebgcolorchange", true).commit();
        start("hi");
        // Both orientations take their colour from the same defaultBgColor key.
        assertEquals(0xFF123456, ((ColorDrawable) v(R.id.contents).getBackground()).getColor());
    }

    @Test
    public void oneLayoutLanguagesOfferOneLayout() {
        // The language at index 3 offers one layout, while French at index 11 offers two.
        prefs().putInt("CurrLang", 3).commit();
        start("hi");
        openMenu(R.id.btnLayout);
        assertEquals(1, layoutGrid().getAdapter().getCount());
        openMenu(R.id.btnLanguage);
        assertEquals(View.GONE, v(R.id.setKeyboardLay2Btn).getVisibility());
        // Picking French from the list brings back the second layout button and a two-entry grid.
        clickRow((AdapterView<?>) v(R.id.keyboardlang), 11, 0);
        openMenu(R.id.btnLanguage);
        assertEquals(View.VISIBLE, v(R.id.setKeyboardLay2Btn).getVisibility());
        openMenu(R.id.btnLayout);
        assertEquals(2, layoutGrid().getAdapter().getCount());
    }

    @Test
    public void noVoiceButtonOnPasswordOrNumberFields() {
        start("", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        click(v(R.id.btnTheme));
        assertEquals(View.GONE, menu(R.id.btnSpeak).getVisibility());
        // A new start rebuilds the window, so the second menu is looked up under a fresh root.
        start("", InputType.TYPE_CLASS_NUMBER);
        click(v(R.id.btnTheme));
        assertEquals(View.GONE, menu(R.id.btnSpeak).getVisibility());
    }
}
