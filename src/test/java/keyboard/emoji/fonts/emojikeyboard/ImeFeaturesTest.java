/*
 * Robolectric tests that drive AnimeSimpleIME the way the platform would and check what appears in
 * a real EditText and in the keyboard's own views. The start helpers bind a service to a focused
 * field's input connection, attach the IME window's decor view to the activity, lay it out at a
 * fixed 320-pixel width and draw the keyboard once. After that, press and type feed key codes
 * through the listener callbacks, and touch sends timed MotionEvents to the keyboard view. The
 * tests then read back the field text, the suggestion strip's adapter and view visibility.
 * KeyboardSettings and the two recording shadows hold static state, so clean resets it around
 * every test.
 */
package keyboard.emoji.fonts.emojikeyboard;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.inputmethodservice.Keyboard;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethod;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import app.keyboard.adapters.DictionaryItem;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowSystemVibrator;

import krkanime.Dictionary.DictionaryLoad;

/** The keyboard's features, driven through the service bound to a text field and the views of its input view. */
@RunWith(RobolectricTestRunner.class)
public class ImeFeaturesTest {

    /** Records the key-click sound effects the keyboard asks the AudioManager for. */
    @Implements(AudioManager.class)
    public static class SoundShadow extends ShadowAudioManager {
        static final List<Integer> effects = new ArrayList<>();
        @Implementation
        protected void playSoundEffect(int effect, float volume) { effects.add(effect); }
    }

    /** Records the haptic feedback the system vibrator is asked for. */
    @Implements(className = "android.os.SystemVibrator", isInAndroidSdk = false)
    public static class HapticShadow extends ShadowSystemVibrator {
        /**
         * Keeps just the feedback constant of each call, in call order, so a test can compare the
         * whole sequence.
         */
        static final List<Integer> feedback = new ArrayList<>();
        @Implementation
        protected void performHapticFeedback(int constant, boolean always, String reason, boolean fromIme) { feedback.add(constant); }
    }

    /**
     * Set by start and replaced if start runs again, as in the search test; root is the IME
     * window's decor view that holds the strip, menus and keyboard.
     */
    AnimeSimpleIME ime;
    EditText field;
    View root;

    /**
     * Runs both before and after each test because KeyboardSettings fields and
     * AnimeSearchGoogleActivity.instance are static and would otherwise leak from one test into
     * the next.
     */
    @Before
    @After
    public void clean() {
        // Work that the keyboard hands to AsyncTasks runs at once; the results arrive on the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Word lists, input flags and popup references all go back to empty, false or null, which
        // is the state a fresh keyboard expects.
        KeyboardSettings.dictionaryWords.clear();
        KeyboardSettings.userWords.clear();
        KeyboardSettings.suggestionsPending = KeyboardSettings.suppressInput = KeyboardSettings.ignoreNextKey = false;
        KeyboardSettings.multiCharMode = false;
        KeyboardSettings.searchOpen = KeyboardSettings.googleSearchEnabled = KeyboardSettings.closeOnBack = false;
        KeyboardSettings.previewPopup = KeyboardSettings.popupWindow = null;
        KeyboardSettings.previewText = null;
        AnimeSearchGoogleActivity.instance = null;
        SoundShadow.effects.clear();
        HapticShadow.feedback.clear();
    }

    /** The field gets focus: the service is bound to its connection and shows its keyboard. */
    void start(AnimeSimpleIME service, EditText f) {
        field = f;
        field.requestFocus();
        ime = service;
        // The same EditorInfo is filled by onCreateInputConnection and then passed to both
        // startInput and onStartInputView, so both see the field's attributes.
        EditorInfo info = new EditorInfo();
        ((InputMethod) ime.onCreateInputMethodInterface()).startInput(field.onCreateInputConnection(info), info);
        ime.onStartInputView(info, false);
        root = ime.getWindow().getWindow().getDecorView();
        // The keyboard's window goes on screen below the field's.
        ((Activity) field.getContext()).getWindowManager().addView(root, new WindowManager.LayoutParams(
                WindowManager.LayoutParams.TYPE_APPLICATION_PANEL));
        // Posted work from showing the input view runs before measuring, so the contents are in
        // place.
        idle();
        View contents = root.findViewById(R.id.contents);
        // No real screen lays the window out, so the width is fixed at exactly 320 and the height
        // capped at 1920. The key coordinates used by center and touch come from this layout.
        contents.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        contents.layout(0, 0, contents.getMeasuredWidth(), contents.getMeasuredHeight());
        // One draw into a bitmap of the view's own height, at least 1 because createBitmap rejects
        // a zero height, puts the keyboard through its drawing pass before any touch arrives.
        keys().draw(new Canvas(Bitmap.createBitmap(320, Math.max(1, keys().getHeight()), Bitmap.Config.ARGB_8888)));
    }

    /** A plain text box on a screen of its own. */
    void start(AnimeSimpleIME service) {
        // setup() takes the activity through create, start and resume, so it has a window manager
        // that start can add the keyboard's window to.
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        EditText f = new EditText(a);
        a.setContentView(f);
        start(service, f);
    }

    /**
     * The service is only created, not bound; start binds it to the field by hand.
     */
    void start() { start(Robolectric.buildService(AnimeSimpleIME.class).create().get()); }

    /**
     * Runs only tasks due now; delayed ones such as long-press and key-repeat callbacks need
     * idleFor, as in longPress and the emoji test.
     */
    static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    AnimeMyKeypadKeyboardView keys() { return root.findViewById(R.id.keyboard); }

    HorizontalListView strip() { return root.findViewById(R.id.horizontalListView1); }

    /** A tap on a key as KeyboardView reports it to its listener. */
    void press(int code) {
        // onPress, onKey, onRelease in that order; the idle afterwards lets posted strip updates
        // and AsyncTask results land before the test asserts.
        ime.onPress(code);
        ime.onKey(code, new int[] {code});
        ime.onRelease(code);
        idle();
    }

    /**
     * Each char is used as its own key code, so 'h' sends 104 and a space sends 32.
     */
    void type(String s) { for (char c : s.toCharArray()) press(c); }

    List<String> stripWords() {
        List<String> words = new ArrayList<>();
        for (int i = 0; i < strip().getAdapter().getCount(); i++) words.add((String) strip().getAdapter().getItem(i));
        return words;
    }

    void tapSuggestion(String word) {
        // indexOf gives -1 when the word is missing, and the assertion message then lists the
        // whole strip. The click passes a null view with position and id both set to i.
        int i = stripWords().indexOf(word);
        assertTrue(word + " in " + stripWords(), i >= 0);
        strip().performItemClick(null, i, i);
        idle();
    }

    String text() { return field.getText().toString(); }

    Keyboard.Key key(int code) {
        // Only the first code of each key is compared; a missing code fails the test with an
        // AssertionError naming it.
        for (Keyboard.Key k : keys().getKeyboard().getKeys()) if (k.codes[0] == code) return k;
        throw new AssertionError("no key " + code);
    }

    /**
     * Taken once per test instance, so every MotionEvent shares this downTime and only its
     * eventTime changes by the offset passed to touch.
     */
    long t0 = SystemClock.uptimeMillis();

    void touch(int action, float x, float y, long at) {
        MotionEvent e = MotionEvent.obtain(t0, t0 + at, action, x, y, 0);
        keys().dispatchTouchEvent(e);
        // The event is recycled as soon as dispatch returns, so the view must not hold on to it.
        e.recycle();
    }

    // ---- suggestions while typing ----

    @Test
    public void typingAPrefixFillsTheStripFromTheInstalledDictionary() {
        // The user installs the English list on the dictionary screen; the keyboard loads it itself.
        DictionaryLoad screen = Robolectric.buildActivity(DictionaryLoad.class).setup().get();
        // The dictionary screen's first content child is its list. The "English" row's view is
        // built fresh, and its llm child is clicked to install the list.
        ListView list = (ListView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (((DictionaryItem) list.getAdapter().getItem(i)).name.equals("English"))
                list.getAdapter().getView(i, null, list).findViewById(R.id.llm).performClick();
        start();
        type("hel");
        // The first letter of the field is capitalised, so the typed "hel" shows as "Hel".
        assertEquals("Hel", text());
        assertEquals(View.VISIBLE, root.findViewById(R.id.hintword).getVisibility());
        assertTrue(stripWords().toString(), stripWords().containsAll(Arrays.asList("hello", "help")));
        assertFalse(stripWords().contains("he"));
    }

    @Test
    public void anUnknownWordOffersTouchToAddAndTheTapAddsIt() {
        KeyboardSettings.dictionaryWords.addAll(Arrays.asList("zebra", "zero"));
        start();
        type("zq");
        // No dictionary word starts with "zq", so the strip holds just the capitalised typed word
        // and the add entry.
        assertEquals(Arrays.asList("Zq", "Touch to add"), stripWords());
        tapSuggestion("Touch to add");
        assertEquals("Word Added Successfully", ShadowToast.getTextOfLatestToast());
        assertEquals("Zq", text());
        assertEquals(View.VISIBLE, root.findViewById(R.id.mainMenuLay).getVisibility());
        // The leading space ends the first word; the second "zq" now matches the word the tap
        // added.
        type(" zq");
        assertTrue(stripWords().toString(), stripWords().contains("zq"));
        assertFalse(stripWords().contains("Touch to add"));
    }

    @Test
    public void tappingASuggestionReplacesTheTypedWord() {
        KeyboardSettings.dictionaryWords.addAll(Arrays.asList("good", "morning", "more"));
        start();
        type("good mor");
        tapSuggestion("morning");
        assertEquals("Good morning", text());
        // The first word of the field is replaced whole, capitalised, with a space after it; text
        // after the cursor stays.
        field.setText("!");
        // Putting the cursor at 0, before "!", shows that the text after the cursor survives the
        // replacement.
        field.setSelection(0);
        type("goo");
        tapSuggestion("good");
        assertEquals("Good !", text());
    }

    @Test
    public void aSpaceShowsTheNextWordsFromTheBigramData() {
        start();
        type("how ");
        assertEquals(View.VISIBLE, root.findViewById(R.id.hintword).getVisibility());
        // assets/bigrams.txt: how are 3, how was 3, how long 1, how much 1 -- most frequent first.
        assertEquals(Arrays.asList("are", "was", "long", "much"), stripWords());
        tapSuggestion("was");
        assertEquals("How was", text());
    }

    // ---- swipe typing, long press, key preview ----

    @Test
    public void aSwipeOverKeysDrawsATrailAndTypesTheWordItSpells() {
        KeyboardSettings.dictionaryWords.addAll(Arrays.asList("hello", "hero", "halo", "help", "jello"));
        start();
        AnimeMyKeypadKeyboardView kv = keys();
        // The swipe runs from 'h' through 'e' and 'l' to 'o', each point at the centre of its key.
        float[][] path = {center('h'), center('e'), center('l'), center('o')};
        touch(MotionEvent.ACTION_DOWN, path[0][0], path[0][1], 0);
        long at = 0;
        // Each of the three segments takes seven moves 60 ms apart; the move at s = 0 repeats the
        // segment's start. That leaves at = 3 × 7 × 60 = 1260 ms when the loop ends.
        for (int p = 1; p < path.length; p++)
            for (int s = 0; s <= 6; s++) {
                float f = s / 6f;
                at += 60;
                touch(MotionEvent.ACTION_MOVE, path[p - 1][0] + f * (path[p][0] - path[p - 1][0]),
                        path[p - 1][1] + f * (path[p][1] - path[p - 1][1]), at);
            }
        assertFalse("trail while swiping", kv.trailPaths.isEmpty());
        // A last move 300 ms later at the same point, then the release 100 ms after it, ends the
        // swipe on 'o'.
        touch(MotionEvent.ACTION_MOVE, path[3][0], path[3][1], at + 300);
        touch(MotionEvent.ACTION_UP, path[3][0], path[3][1], at + 400);
        idle();
        assertTrue("trail cleared on release", kv.trailPaths.isEmpty());
        assertEquals("hello", text());
        // the strip offers the words that fit the trace, best first
        assertEquals(Arrays.asList("hello", "hero"), stripWords());
        // The swipe's suppression ends with its release, and taps after it end the whole-word delete.
        longPress('e', at + 1000);
        // The long press on 'e' begins at at + 1000 = 2260 ms and types that key's popup character
        // rather than the letter.
        assertEquals("hello3", text());
        type(" do");
        // Code -5 is delete; "hello3 do" loses one character, not the whole word.
        press(-5);
        assertEquals("hello3 d", text());
    }

    @Test
    public void aSwipeOnTheEditorKeyboardGathersTheKeysUnderTheFinger() {
        start();
        // Opening the theme menu and then its edit button switches to the editor keyboard, so it
        // is drawn again before touches.
        root.findViewById(R.id.btnTheme).performClick();
        root.findViewById(R.id.customMenulay).findViewById(R.id.btnEdit).performClick();
        keys().draw(new Canvas(Bitmap.createBitmap(320, Math.max(1, keys().getHeight()), Bitmap.Config.ARGB_8888)));
        // The arrow keys have no swipe slot, so "End" is found where it is drawn, past "↑".
        Keyboard.Key home = key(-2257), end = key(-2259);
        // Down 5 pixels inside Home's corner, then a move to End's centre 60 ms later.
        touch(MotionEvent.ACTION_DOWN, home.x + 5, home.y + 5, 0);
        touch(MotionEvent.ACTION_MOVE, end.x + end.width / 2f, end.y + end.height / 2f, 60);
        assertEquals("End", keys().swipeText);
    }

    void longPress(char c, long at) {
        float[] p = center(c);
        // The down event alone shows the preview popup with the pressed key's label, compared here
        // ignoring case.
        touch(MotionEvent.ACTION_DOWN, p[0], p[1], at);
        assertTrue(String.valueOf(c).equalsIgnoreCase(KeyboardSettings.previewText.getText().toString()));
        // Advancing the clock one second runs the delayed long-press work before the finger lifts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        touch(MotionEvent.ACTION_UP, p[0], p[1], at + 1000);
        idle();
    }

    float[] center(char label) {
        // The char widens to its int code, so the key is found by its character.
        Keyboard.Key k = key(label);
        return new float[] {k.x + k.width / 2f, k.y + k.height / 2f};
    }

    @Test
    public void aLongPressTypesThePopupCharacterAndAKeyPressShowsItsPreview() {
        start();
        // A plain tap both types the letter and leaves the preview popup showing its capitalised
        // label.
        press('a');
        assertTrue(KeyboardSettings.previewPopup.isShowing());
        assertEquals("A", KeyboardSettings.previewText.getText().toString());
        // Two long presses: 't' carries popupCharacters "5" and 'y' "6"; the letters are not typed.
        longPress('t', 0);
        longPress('y', 2000);
        assertEquals("A56", text());
    }

    // ---- emoji panel ----

    @Test
    public void theEmojiButtonShowsThePanelThatTypesAndDeletes() {
        start();
        type("ab");
        root.findViewById(R.id.btn_emoji).performClick();
        View panel = root.findViewById(R.id.emojiLayout);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(View.GONE, keys().getVisibility());
        AdapterView<?> grid = panel.findViewById(R.id.emojis_grid);
        // The first grid item appends a two-char surrogate pair after "Ab".
        grid.performItemClick(null, 0, 0);
        assertEquals("Ab\uD83D\uDE00", text());
        View back = panel.findViewById(R.id.emojis_backspace);
        // ACTION_DOWN deletes once at once, and the pair is removed together.
        back.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertEquals("Ab", text()); // the emoji goes whole
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(450));
        assertEquals("A", text()); // held: repeats after 400 ms
        back.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        // After ACTION_UP a further 500 ms deletes nothing, so lifting the finger ends the repeat.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("A", text());
        // A second click on the same button hides the panel and brings the keys back.
        root.findViewById(R.id.btn_emoji).performClick();
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals(View.VISIBLE, keys().getVisibility());
    }

    // ---- search, close, shake, sound ----

    @Test
    public void theSearchButtonOpensSearchAndGoLoadsTheQueryThere() {
        start();
        root.findViewById(R.id.btn_Search).performClick();
        // The search button starts AnimeSearchGoogleActivity, and that intent is used to build the
        // screen.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AnimeSearchGoogleActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<AnimeSearchGoogleActivity> screen = Robolectric.buildActivity(AnimeSearchGoogleActivity.class, next).setup();
        AnimeSearchGoogleActivity search = screen.get();
        // The search screen's own query box (GO) gets the keyboard.
        EditText query = (EditText) ((ViewGroup) search.webView.getParent()).getChildAt(0);
        // A second service is bound to the query box, replacing ime, field and root with its own.
        start(Robolectric.buildService(AnimeSimpleIME.class).create().get(), query);
        query.setText("fish & chips");
        query.setSelection(query.length());
        // Code -4 is the return key; in this box it loads the query, with the space encoded as %20
        // and the ampersand as %26.
        press(-4);
        String url = shadowOf(search.webView).getLastLoadedUrl();
        assertTrue(url, url.endsWith("q=fish%20%26%20chips"));
        // Destroying the screen ends its activity before clean runs again after the test.
        screen.destroy();
    }

    /** Records the keyboard asking the system to hide it. */
    public static class HideRecordingIme extends AnimeSimpleIME {
        /**
         * Counts calls but still calls super, so the normal hide path still runs.
         */
        int hides;
        @Override public void requestHideSelf(int flags) { hides++; super.requestHideSelf(flags); }
    }

    @Test
    public void theCloseButtonHidesTheKeyboard() {
        HideRecordingIme service = Robolectric.buildService(HideRecordingIme.class).create().get();
        start(service);
        root.findViewById(R.id.closeImeButton).performClick();
        assertEquals(1, service.hides);
    }

    /** A shake as ShakeDetector reports it. */
    void shake() { ((ShakeCallback) ime).onShake(3f); }

    @Test
    public void aShakeReplacesThePickedWordWithTheTypedOne() {
        KeyboardSettings.dictionaryWords.addAll(Arrays.asList("good", "morning"));
        start();
        type("good mor");
        tapSuggestion("morning");
        assertEquals("Good morning", text());
        shake();
        assertEquals("Good mor", text());
        // 8 is the length of "Good mor", so the cursor sits at the end of the restored word.
        assertEquals(8, field.getSelectionStart()); // typing goes on after it
    }

    @Test
    @Config(shadows = {SoundShadow.class, HapticShadow.class})
    public void aKeyPressClicksAndVibrates() {
        start();
        press('a');
        press(' ');
        // Delete removes the typed space and leaves "A".
        press(-5);
        assertEquals("A", text());
        press(-4);
        // One effect per press, in order: letter, space, delete and return each have their own
        // sound.
        assertEquals(Arrays.asList(AudioManager.FX_KEYPRESS_STANDARD, AudioManager.FX_KEYPRESS_SPACEBAR,
                AudioManager.FX_KEYPRESS_DELETE, AudioManager.FX_KEYPRESS_RETURN), SoundShadow.effects);
        int tap = android.view.HapticFeedbackConstants.KEYBOARD_TAP;
        // Every one of the four presses, whatever its key, gives the same single tap feedback.
        assertEquals(Arrays.asList(tap, tap, tap, tap), HapticShadow.feedback);
    }

    // ---- rules and error paths ----

    @Test
    public void suggestionsAreDedupedRankedMappedAndAnUnknownTypedWordLeadsQuoted() {
        // "hello" appears twice in the dictionary list, and "help" is in both the dictionary and
        // the user list.
        KeyboardSettings.dictionaryWords.addAll(Arrays.asList("hello", "help", "he", "hero", "hello", "dont", "donut"));
        KeyboardSettings.userWords.add("help");
        start();
        type("he");
        // each word once; shorter first, equal lengths alphabetically
        assertEquals(Arrays.asList("he", "help", "hero", "hello"), stripWords());
        type("r");
        // "her" is not a known word, so it leads, capitalised and in quotes; "hero" is the only
        // match left.
        assertEquals(Arrays.asList("\"Her\"", "hero"), stripWords());
        tapSuggestion("\"Her\""); // the quoted typed word is added, not replaced
        assertTrue(KeyboardSettings.userWords.contains("her"));
        assertEquals("Her", text());
        type(" dont"); // a word with an apostrophe form gets it right after
        assertEquals(Arrays.asList("dont", "don't"), stripWords());
    }

    @Test
    public void aSpaceAfterAWordWithoutFollowersLeavesTheStripEmpty() {
        start();
        type("zzz ");
        // The strip may still hold entries, but every one of them must be an empty string.
        for (String w : stripWords()) assertEquals("", w);
        assertEquals(View.GONE, root.findViewById(R.id.hintword).getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.mainMenuLay).getVisibility());
    }

    @Test
    public void aShakeActsOnlyAfterAPickAndRestoresAPickedFirstWord() {
        KeyboardSettings.dictionaryWords.addAll(Arrays.asList("hello", "help"));
        start();
        type("hel");
        // With no pick yet, a shake leaves the text as typed.
        shake();
        assertEquals("Hel", text());
        tapSuggestion("hello");
        // Picking the first word adds a trailing space; the next shake removes it along with the
        // pick.
        assertEquals("Hello ", text());
        shake();
        assertEquals("Hel", text());
    }
}
