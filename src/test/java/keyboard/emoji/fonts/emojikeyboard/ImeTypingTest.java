/*
 * Types through the keyboard service into a real EditText and checks the field's text, the editor
 * actions and key events it receives, and which keyboard is loaded. open builds the field with
 * listeners that record editor actions and key-down codes, then binds the service to it. Keys are
 * found on the loaded keyboard by label or by primary code, and which keyboard is loaded is
 * inferred from the keys it shows. tap runs the main looper after each key, while send does not,
 * so a test can check the state before posted work runs.
 */
package keyboard.emoji.fonts.emojikeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.inputmethodservice.Keyboard;
import android.os.Looper;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethod;
import android.widget.EditText;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Typing through AnimeSimpleIME bound to an EditText as Android binds it: the field's input
 * connection goes to startInput, then onStartInputView; keys go in as the keyboard view sends them
 * (onPress, onKey, onRelease) with the codes of the keys of the keyboard that is loaded.
 */
@RunWith(RobolectricTestRunner.class)
public class ImeTypingTest {
    private static final int TEXT = InputType.TYPE_CLASS_TEXT;
    private static final int MULTI_LINE = TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE;
    /**
     * SHIFT is on the unshifted letters keyboard and LOCK is on the shifted one, which is how
     * assertLetters tells the two apart.
     */
    private static final int SHIFT = Keyboard.KEYCODE_SHIFT, LOCK = -978903, DELETE = Keyboard.KEYCODE_DELETE,
            ENTER = Keyboard.KEYCODE_DONE, SPACE = 32;

    private AnimeSimpleIME ime;
    private EditText field;
    /**
     * JUnit makes a new instance for each test, so these lists start empty per test but keep
     * growing across several open calls within one.
     */
    private final List<Integer> editorActions = new ArrayList<>();
    private final List<Integer> keyDowns = new ArrayList<>();

    @Before
    public void resetSharedState() {
        // The service keeps these in statics, which outlive one test in the same sandbox.
        AnimeSimpleIME.capsOn = false;
        KeyboardSettings.googleSearchEnabled = false;
        KeyboardSettings.editMode = false;
        KeyboardSettings.ignoreNextKey = false;
        KeyboardSettings.suppressInput = false;
    }

    /** A focused field of the given type holding text (cursor at the end), with the keyboard shown on it. */
    private void open(int inputType, int imeOptions, String text) {
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        field = new EditText(screen.get());
        field.setInputType(inputType);
        field.setImeOptions(imeOptions);
        field.setText(text);
        field.setSelection(text.length());
        field.setOnEditorActionListener((v, id, e) -> {
            // Returning false leaves the default handling in place, so the field still acts on the
            // action or key.
            if (e == null) editorActions.add(id); // an action, not a key event
            return false;
        });
        field.setOnKeyListener((v, code, e) -> {
            // Only key-down events are recorded, so each key is counted once.
            if (e.getAction() == KeyEvent.ACTION_DOWN) keyDowns.add(code);
            return false;
        });
        screen.get().setContentView(field);
        field.requestFocus();
        screen.windowFocusChanged(true);
        ime = Robolectric.buildService(AnimeSimpleIME.class).create().get();
        EditorInfo info = new EditorInfo();
        ((InputMethod) ime.onCreateInputMethodInterface()).startInput(field.onCreateInputConnection(info), info);
        ime.onStartInputView(info, false);
        idle();
    }

    private static void idle() {
        // Only the main looper is idled here, unlike the menu tests.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<Keyboard.Key> keys() {
        AnimeMyKeypadKeyboardView view = ime.getWindow().getWindow().getDecorView().findViewById(R.id.keyboard);
        return view.getKeyboard().getKeys();
    }

    private Keyboard.Key find(Object labelOrCode) {
        for (Keyboard.Key k : keys()) {
            // An Integer is compared with the primary code and a String with the label text; keys
            // without a label never match a String.
            if (labelOrCode instanceof Integer ? k.codes[0] == (Integer) labelOrCode
                    : k.label != null && labelOrCode.equals(k.label.toString())) return k;
        }
        // A null result lets shows test that a key is absent.
        return null;
    }

    private boolean shows(Object labelOrCode) {
        return find(labelOrCode) != null;
    }

    /** Sends one key the way the view does, without running what it posts. */
    private void send(Object labelOrCode) {
        Keyboard.Key k = find(labelOrCode);
        if (k == null) throw new AssertionError("no key " + labelOrCode + " on " + labels());
        ime.onPress(k.codes[0]);
        ime.onKey(k.codes[0], k.codes);
        ime.onRelease(k.codes[0]);
    }

    private void tap(Object... labelsOrCodes) {
        for (Object o : labelsOrCodes) {
            send(o);
            idle();
        }
    }

    private void type(String s) {
        // Space is looked up by its code, 32, and every other character by its label.
        for (char c : s.toCharArray()) tap(c == ' ' ? (Object) SPACE : String.valueOf(c));
    }

    /** The shift key of the loaded keyboard, whichever code it carries. */
    private void shift() {
        // The shift key carries SHIFT on the unshifted keyboard and LOCK on the shifted one, so
        // the same call works on both.
        tap(shows(SHIFT) ? SHIFT : LOCK);
    }

    private String text() {
        return field.getText().toString();
    }

    private String labels() {
        StringBuilder b = new StringBuilder();
        for (Keyboard.Key k : keys()) b.append(k.label != null ? k.label : String.valueOf(k.codes[0])).append(' ');
        return b.toString();
    }

    private void assertLetters(boolean shifted) {
        // The letters keyboard is recognised by its q key, and its shift code tells whether it is
        // shifted.
        assertTrue(labels(), shows("q") && shows(shifted ? LOCK : SHIFT));
    }

    // ---- typing ----

    @Test
    public void lettersAndSpaceCommitTheirCharacters() {
        open(MULTI_LINE, 0, "ok");
        assertLetters(false);
        type(" hi you");
        assertEquals("ok hi you", text());
    }

    @Test
    public void shiftIsOneShotAndDropsBackAfterACapital() {
        open(MULTI_LINE, 0, "ok ");
        shift();
        assertLetters(true);
        send("h");
        assertLetters(true); // the drop back is posted on the main looper
        idle();
        assertLetters(false);
        type("i");
        assertEquals("ok Hi", text());
    }

    @Test
    public void shiftTwiceLocksCapitalsUntilShiftAgain() {
        open(MULTI_LINE, 0, "ok ");
        shift();
        shift(); // the shifted keyboard's shift key is the caps lock key
        type("ab");
        assertEquals("ok AB", text());
        // Caps lock is kept in a static on the service.
        assertTrue(AnimeSimpleIME.capsOn);
        shift();
        type("c");
        assertEquals("ok ABc", text());
        assertLetters(false);
    }

    @Test
    public void capitalAtTheStartOfAFieldAndAfterAFullStop() {
        open(MULTI_LINE, 0, "");
        assertLetters(true);
        // Trace: "h" is capitalised at the start of the empty field and "y" after ". ", while the
        // letters in between stay lower case.
        type("hi. yo");
        assertEquals("Hi. Yo", text());
        assertLetters(false);
    }

    @Test
    public void deleteRemovesACharacterOrAWholeEmoji() {
        // The last two chars form one surrogate pair, and a single delete removes both.
        open(MULTI_LINE, 0, "ab\uD83D\uDE00");
        tap(DELETE);
        assertEquals("ab", text());
        tap(DELETE);
        assertEquals("a", text());
    }

    @Test
    public void enterSendsTheFieldsEditorAction() {
        int[] actions = {EditorInfo.IME_ACTION_GO, EditorInfo.IME_ACTION_SEARCH, EditorInfo.IME_ACTION_SEND,
                EditorInfo.IME_ACTION_NEXT, EditorInfo.IME_ACTION_DONE};
        for (int action : actions) {
            // Each field has a single line and its own action, and the field is unchanged after
            // enter.
            open(TEXT, action, "x");
            tap(ENTER);
            assertEquals("x", text());
        }
        // One action is recorded per open, in the order the actions were set.
        assertEquals(Arrays.asList(EditorInfo.IME_ACTION_GO, EditorInfo.IME_ACTION_SEARCH, EditorInfo.IME_ACTION_SEND,
                EditorInfo.IME_ACTION_NEXT, EditorInfo.IME_ACTION_DONE), editorActions);
    }

    @Test
    public void enterWithoutActionSendsANewLineKeyAndShiftsTheNextLetter() {
        open(MULTI_LINE, 0, "ab");
        tap(ENTER);
        // With no action on a multi-line field, enter sends KEYCODE_ENTER as a key event rather
        // than an editor action.
        assertEquals(Arrays.asList(KeyEvent.KEYCODE_ENTER), keyDowns);
        assertTrue(editorActions.isEmpty());
        type("c");
        assertEquals("ab\nC", text());
    }

    @Test
    public void emailFieldsGetTheEmailKeyboardWithItsDotComKey() {
        open(TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, EditorInfo.IME_ACTION_NONE, "");
        assertTrue(labels(), shows("@") && shows(".com") && shows(SHIFT));
        type("me@site");
        // On this keyboard the key with code -5242 appends ".com".
        tap(-5242);
        assertEquals("me@site.com", text());
    }

    // ---- keyboard pages ----

    @Test
    public void numberPagesAndBackToLetters() {
        open(MULTI_LINE, 0, "ok");
        // After -6003 the keyboard shows digits and no q key, and its -1763 key leads to a page
        // with € and a way back through -6003.
        tap(-6003);
        assertTrue(labels(), shows("1") && shows(-1763) && !shows("q"));
        tap(-1763);
        assertTrue(labels(), shows("€") && shows(-6003));
        tap(-6003, "1");
        // Trace: "ok", then "1" from the digit page, then back to letters, where "a" gives "ok1a".
        tap(-2830);
        assertLetters(false);
        type("a");
        assertEquals("ok1a", text());
    }

    @Test
    public void symbolPagesRingAndLeadBackToNumbersAndLetters() {
        open(TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, EditorInfo.IME_ACTION_NONE, "x");
        // The e-mail keyboard reaches the digits through -6002 rather than -6003.
        tap(-6002);
        assertTrue(labels(), shows("1") && shows(-1762));
        tap(-1762);
        assertTrue(labels(), shows("1/4") && shows("€"));
        // The symbol pages form a ring: -97890, -9789001 and -97255 step from 1/4 to 4/4, and
        // -99255 returns to 1/4.
        tap(-97890);
        assertTrue(labels(), shows("2/4") && shows("★"));
        tap(-9789001);
        assertTrue(labels(), shows("3/4") && shows("∞"));
        tap(-97255);
        assertTrue(labels(), shows("4/4") && shows("¿"));
        tap(-99255);
        assertTrue(labels(), shows("1/4"));
        // From the symbols, € is typed, the digit page gives "2", and -2830 returns to the e-mail
        // keyboard rather than the plain letters.
        tap("€", -6002, "2", -2830);
        assertTrue(labels(), shows(".com") && shows(SHIFT));
        assertEquals("x€2", text());
    }

    // ---- field types ----

    @Test
    public void numberPhoneAndDateFieldsGetTheNumberPad() {
        for (int type : new int[] {InputType.TYPE_CLASS_NUMBER, InputType.TYPE_CLASS_PHONE, InputType.TYPE_CLASS_DATETIME}) {
            open(type, 0, "");
            assertTrue(labels(), shows("0") && shows("9") && !shows("q"));
            // Each field starts empty and receives "12" from the pad.
            type("12");
            assertEquals("12", text());
        }
    }

    @Test
    public void passwordFieldsGetNoAutomaticCapital() {
        open(TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, EditorInfo.IME_ACTION_NONE, "");
        assertLetters(false);
        // On an empty password field, neither the start nor the return from the digits brings a
        // capital.
        tap(-6003, -2830); // numbers and back on an empty field
        assertLetters(false);
        // A full stop followed by a space does not capitalise the next letter in a password field
        // either.
        type("a. b");
        assertEquals("a. b", text());
    }

    // ---- rules and error paths ----

    @Test
    public void startOfFieldShiftOnlyInEmptyTextFields() {
        open(MULTI_LINE, 0, "ok");
        // A field that already holds text starts without a capital.
        assertLetters(false);
        // Fields whose enter key has no action go through the start-of-field check too; a phone
        // or date field must keep its number pad there.
        for (int type : new int[] {InputType.TYPE_CLASS_PHONE, InputType.TYPE_CLASS_DATETIME}) {
            open(type, EditorInfo.IME_ACTION_NONE, "");
            // Phone and date fields with no enter action keep their number pad at the start of the
            // field.
            assertTrue(labels(), shows("0") && !shows("q"));
        }
        // An e-mail field back from the numbers keeps its own keyboard, lower case.
        open(TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, EditorInfo.IME_ACTION_NONE, "");
        tap(-6002, -2830);
        assertTrue(labels(), shows(".com") && shows(SHIFT));
        // A text field back from the numbers on an empty field starts with a capital again.
        open(MULTI_LINE, 0, "");
        tap(-6003, -2830);
        // Only a plain empty text field gets the start-of-field capital back.
        assertLetters(true);
    }

    @Test
    public void deleteOnAnEmptyFieldSendsADeleteKeyAndKeepsTheStartShift() {
        open(MULTI_LINE, 0, "");
        tap(DELETE);
        assertEquals("", text());
        // With nothing to delete, the delete key is sent as a KEYCODE_DEL key event and the field
        // stays empty.
        assertEquals(Arrays.asList(KeyEvent.KEYCODE_DEL), keyDowns);
        assertLetters(true);
        type("a");
        assertEquals("A", text());
    }

    @Test
    public void deleteInsideTextLeavesShiftOffAndShiftedDeleteKeepsIt() {
        open(MULTI_LINE, 0, "ok ");
        type("ab");
        tap(DELETE);
        // Deleting "b" from "ok ab" gives "ok a" and leaves shift off, so "c" stays lower case.
        assertEquals("ok a", text());
        assertLetters(false);
        type("c");
        assertEquals("ok ac", text());
        shift();
        // A delete pressed while shifted keeps the one-shot shift, so the next letter is a
        // capital.
        tap(DELETE);
        type("d");
        assertEquals("ok aD", text());
    }

    @Test
    public void spaceOnANumberPageGoesBackToLetters() {
        open(MULTI_LINE, 0, "ok");
        // Space on the digit page both types a space and returns to the letters, giving "ok1 "
        // before "a".
        tap(-6003, "1", SPACE);
        assertLetters(false);
        type("a");
        assertEquals("ok1 a", text());
    }

    @Test
    public void dotComConsumesAOneShotShift() {
        open(TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, EditorInfo.IME_ACTION_NONE, "me@x");
        shift();
        // The shifted .com key types upper case and uses up the one-shot shift, so "a" after it is
        // lower case.
        tap(-5242);
        type("a");
        assertEquals("me@x.COMa", text());
    }
}
