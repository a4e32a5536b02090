package keyboard.emoji.fonts.emojikeyboard;

import app.keyboard.adapters.SuggestionAdapter;
import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.inputmethodservice.InputMethodService;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;
import java.util.Map;

@SuppressLint("NewApi")
public class AnimeSimpleIME extends InputMethodService implements
        KeyboardView.OnKeyboardActionListener, ShakeCallback {

    public static boolean autoCaps = true;
    public static boolean capsOn;

    static boolean keepKeyboardOpen = true;
    /**
     * When set, the next character key clears cachedText before it is typed.
     */
    private static boolean capsLocked;
    SuggestionAdapter wordAdapter;

    ListView suggestionList2;
    HorizontalListView suggestionList3;
    private AnimeMyKeypadKeyboardView keyboardView;
    /**
     * Characters typed while the candidate frame is visible. Delete trims it and the suggestion
     * filter reads it through getLastSentence.
     */
    static String cachedText = "";
    private HeightAdjustedKeyboard currentKeyboard;

    static FrameLayout candidateFrame;
    LinearLayout candidateBar;
    RelativeLayout candidateBar2;
    RelativeLayout customTextOptionPad;
    private RelativeLayout mainContainer;
    private RelativeLayout bottomPanel;

    static LinearLayout typingPanel;
    static LinearLayout optionPanel;
    private RelativeLayout footerLayout;
    int modeIndex = 0;
    boolean isCapsLock = false;
    public boolean composing = false;
    boolean isHardKeyboard = false;
    boolean composing2 = false;
    boolean editing = false;
    boolean hasPendingText = false;
    boolean isNumberMode = false;
    boolean handlingKey = false;
    boolean isVisible;
    /**
     * The letter layout arrays are indexed by KeyboardSettings.layoutIndex and hold three entries
     * each, so the index must stay between 0 and 2.
     */
    int[] defaultLayouts = new int[]{R.xml.eng_gap_default_querty,
            R.xml.eng_default_querty1, R.xml.eng_default_querty2};
    int[] capsOnDefaultLayouts = new int[]{R.xml.capson_eng_gap_default_querty,
            R.xml.capson_eng_default_querty1, R.xml.capson_eng_default_querty2};
    int[] engLayoutsRight = new int[]{R.xml.eng_right_default_querty,
            R.xml.eng_default_querty1, R.xml.eng_default_querty2};
    int[] capsRightLayouts = new int[]{R.xml.caps_eng_right_default_querty,
            R.xml.caps_eng_default_querty1, R.xml.caps_eng_default_querty2};
    int[] capsOnRightLayouts = new int[]{R.xml.capson_eng_right_default_querty,
            R.xml.capson_eng_default_querty1, R.xml.capson_eng_default_querty2};
    int[] engLayoutsLeft = new int[]{R.xml.eng_left_default_querty,
            R.xml.eng_default_querty1, R.xml.eng_default_querty2};
    /**
     * These two have no initializer, so they must be assigned before layout mode 0 or 1 returns to
     * letters.
     */
    int[] primaryLayouts;
    int[] secondaryLayouts;
    String lastTextBefore;
    String pendingWord;
    int extraHeight;
    boolean autoCapitalize2;
    Drawable background;

    SharedPreferences.Editor prefsEditor;
    boolean isCandidateShown;
    boolean isComposing;
    boolean isSearchMode;
    boolean isPanelShown;
    String currentLanguage;
    Drawable background2;
    View candidateView;
    NinePatchDrawable backgroundPatch;
    Drawable menuDrawable;
    AdapterView.OnItemClickListener itemClickListener;
    private Map<Keyboard.Key, View> keyViewMap;
    /**
     * Selection mode flag toggled by -2254. Paste, cut, copy, clear, close and delete-with-panel
     * reset it to false.
     */
    private boolean isInitialized;


    /**
     * Dispatches one key code from the KeyboardView. Negative codes switch layouts, toggle shift
     * or edit through the input connection. Every other code except 66 is committed as a single
     * character. The keyCodes argument is never read, so the twelve -1 entries passed in the
     * recursive calls below carry no meaning.
     */
    @Override
    @SuppressLint("NewApi")
    public void onKey(int primaryCode, int[] keyCodes) {
        KeyboardSettings.lastKeyCode = primaryCode;
        handlingKey = false;
        InputConnection ic = getCurrentInputConnection();
        autoCapitalize2 = false;
        // Every key makes the keyboard view visible. The -5000 branch may hide it again when it
        // opens the footer.
        keyboardView.setVisibility(View.VISIBLE);

        // Swallows exactly one key of any code. The only effect is a repaint, though lastKeyCode
        // has already been recorded.
        if (KeyboardSettings.ignoreNextKey) {
            keyboardView.invalidateAllKeys();
            KeyboardSettings.ignoreNextKey = false;
        } else if (primaryCode == -6002) {
            composing = true;
            KeyboardSettings.keyPressed = true;
            editing = true;
            currentKeyboard = new HeightAdjustedKeyboard(this,
                    R.xml.num_querty, modeIndex, 1);
            keyboardView.setKeyboard(currentKeyboard);
            clearKeyIcons(false);
            keyboardView.invalidateAllKeys();
            capsOn = false;
        } else if (primaryCode == -6003) {
            editing = true;
            composing = true;
            KeyboardSettings.keyPressed = true;
            // Layout mode 1 has no numeric layout, so the else branch reattaches the current
            // keyboard unchanged.
            if (KeyboardSettings.layoutMode == 0) {
                currentKeyboard = new HeightAdjustedKeyboard(this,
                        R.xml.numeric_querty, modeIndex, 1);
                keyboardView.setKeyboard(currentKeyboard);
            } else if (KeyboardSettings.layoutMode == 2) {
                currentKeyboard = new HeightAdjustedKeyboard(this,
                        R.xml.layout3_numeric_querty, modeIndex, 1);
                keyboardView.setKeyboard(currentKeyboard);
            } else if (KeyboardSettings.layoutMode == 3) {
                currentKeyboard = new HeightAdjustedKeyboard(this,
                        R.xml.right_numeric_querty, modeIndex, 1);
                keyboardView.setKeyboard(currentKeyboard);
            } else if (KeyboardSettings.layoutMode == 4) {
                currentKeyboard = new HeightAdjustedKeyboard(this,
                        R.xml.left_numeric_querty, modeIndex, 1);
                keyboardView.setKeyboard(currentKeyboard);
            } else {
                keyboardView.setKeyboard(currentKeyboard);
            }
            clearKeyIcons(false);
            keyboardView.invalidateAllKeys();
            capsOn = false;
        } else if (primaryCode == -1763) {
            editing = true;
            KeyboardSettings.keyPressed = true;
            if (KeyboardSettings.layoutMode == 0) {
                currentKeyboard = new HeightAdjustedKeyboard(this,
                        R.xml.numeric_shift_querty, modeIndex, 1);
            } else if (KeyboardSettings.layoutMode == 2) {
                currentKeyboard = new HeightAdjustedKeyboard(this,
                        R.xml.layout3_numeric_shift_querty, modeIndex, 1);
            } else if (KeyboardSettings.layoutMode == 3) {
                currentKeyboard = new HeightAdjustedKeyboard(this,
                        R.xml.right_numeric_shift_querty, modeIndex, 1);
            } else if (KeyboardSettings.layoutMode == 4) {
                currentKeyboard = new HeightAdjustedKeyboard(this,
                        R.xml.left_numeric_shift_querty, modeIndex, 1);
            }
            keyboardView.setKeyboard(currentKeyboard);
            clearKeyIcons(false);
            keyboardView.invalidateAllKeys();
            capsOn = false;
        } else if (primaryCode == -1762) {
            KeyboardSettings.keyPressed = true;
            editing = true;
            currentKeyboard = new HeightAdjustedKeyboard(this,
                    R.xml.sym_querty, modeIndex, 1);
            keyboardView.setKeyboard(currentKeyboard);
            clearKeyIcons(false);
            keyboardView.invalidateAllKeys();
            capsOn = false;
        } else if (primaryCode == -2831 || primaryCode == -2830) {
            // Back to the letter layout
            composing = false;
            KeyboardSettings.keyPressed = true;
            editing = false;
            // Each mode reads its array at KeyboardSettings.layoutIndex. A mode outside 0 to 4
            // keeps the previous currentKeyboard.
            if (KeyboardSettings.layoutMode == 0) {
                currentKeyboard = new HeightAdjustedKeyboard(this,
                        primaryLayouts[KeyboardSettings.layoutIndex], modeIndex, 0);
            } else if (KeyboardSettings.layoutMode == 1) {
                currentKeyboard = new HeightAdjustedKeyboard(this,
                        secondaryLayouts[KeyboardSettings.layoutIndex], modeIndex, 0);
            } else if (KeyboardSettings.layoutMode == 2) {
                currentKeyboard = new HeightAdjustedKeyboard(this,
                        defaultLayouts[KeyboardSettings.layoutIndex], modeIndex, 0);
            } else if (KeyboardSettings.layoutMode == 3) {
                currentKeyboard = new HeightAdjustedKeyboard(this,
                        engLayoutsRight[KeyboardSettings.layoutIndex], modeIndex, 0);
            } else if (KeyboardSettings.layoutMode == 4) {
                currentKeyboard = new HeightAdjustedKeyboard(this,
                        engLayoutsLeft[KeyboardSettings.layoutIndex], modeIndex, 0);
            }
            keyboardView.setKeyboard(currentKeyboard);
            clearKeyIcons(false);
            keyboardView.invalidateAllKeys();
            try {
                if (composing2) {
                    refreshKeyboard();
                    isHardKeyboard = true;
                    capsOn = true;
                }
                // An empty text before the cursor makes charAt(0) throw, and so does a missing
                // connection. Both land in the catch, which falls through to the start-of-text
                // capitalisation below unless caps lock is on.
                char before = getCurrentInputConnection().getTextBeforeCursor(1, 0).charAt(0);
                // After an upper-case letter, with autocaps and no caps lock, the shift handler is
                // run with capsOn cleared so it ends with caps on. This path always returns, also
                // when caps lock was refreshed above.
                if (Character.isLetter(before) && Character.isUpperCase(before)) {
                    if (!composing2 && KeyboardSettings.autoCapitalize) {
                        isHardKeyboard = false;
                        capsOn = false;
                        onKey(-1, new int[]{-1, -1, -1, -1, -1, -1,
                                -1, -1, -1, -1, -1, -1});
                    }
                    return;
                }
                // Lower case is forced only when shift is supported. Otherwise the layout keeps
                // whatever caps state it already had.
                if (KeyboardSettings.isShiftSupported()) {
                    isCapsLock = false;
                    showLowerCaseKeys();
                    if (KeyboardSettings.isShiftSupported()) {
                        KeyboardSettings.shiftState = false;
                        keyboardView.setShifted(false);
                    }
                    capsOn = false;
                    isHardKeyboard = true;
                    composing2 = false;
                    keyboardView.invalidate();
                    keyboardView.invalidateAllKeys();
                }
                return;
            } catch (Exception e) {
                // With caps lock on, a failed lookup returns here, so the start-of-text
                // capitalisation below does not override caps lock.
                if (composing2) {
                    return;
                }
            }
            // Nothing before the cursor: start with a capital letter
            capsOn = true;
            isHardKeyboard = false;
            applyKeyIcons();
        } else if (primaryCode == -97890) {
            KeyboardSettings.keyPressed = true;
            editing = true;
            currentKeyboard = new HeightAdjustedKeyboard(this,
                    R.xml.sym_querty1, modeIndex, 1);
            keyboardView.setKeyboard(currentKeyboard);
            clearKeyIcons(false);
            keyboardView.invalidateAllKeys();
        } else if (primaryCode == -99255) {
            KeyboardSettings.keyPressed = true;
            editing = true;
            currentKeyboard = new HeightAdjustedKeyboard(this,
                    R.xml.sym_querty, modeIndex, 1);
            keyboardView.setKeyboard(currentKeyboard);
            clearKeyIcons(false);
            keyboardView.invalidateAllKeys();
        } else if (primaryCode == -97255) {
            KeyboardSettings.keyPressed = true;
            editing = true;
            currentKeyboard = new HeightAdjustedKeyboard(this,
                    R.xml.sym_querty3, modeIndex, 1);
            keyboardView.setKeyboard(currentKeyboard);
            clearKeyIcons(false);
            keyboardView.invalidateAllKeys();
        } else if (primaryCode == -9789001) {
            KeyboardSettings.keyPressed = true;
            editing = true;
            currentKeyboard = new HeightAdjustedKeyboard(this,
                    R.xml.sym_querty2, modeIndex, 1);
            keyboardView.setKeyboard(currentKeyboard);
            clearKeyIcons(false);
            keyboardView.invalidateAllKeys();
        } else if (primaryCode == -9789020) {
            KeyboardSettings.keyPressed = true;
            editing = true;
            currentKeyboard = new HeightAdjustedKeyboard(this,
                    R.xml.sym_querty2, modeIndex, 1);
            keyboardView.setKeyboard(currentKeyboard);
            clearKeyIcons(false);
            keyboardView.invalidateAllKeys();
        } else if (primaryCode == -972550) {
            KeyboardSettings.keyPressed = true;
            editing = true;
            currentKeyboard = new HeightAdjustedKeyboard(this,
                    R.xml.sym_querty3, modeIndex, 1);
            keyboardView.setKeyboard(currentKeyboard);
            clearKeyIcons(false);
            keyboardView.invalidateAllKeys();
        } else if (primaryCode == -2264) {
            try {
                if (optionPanel.getVisibility() == View.GONE) {
                    typingPanel.setVisibility(View.GONE);
                    optionPanel.setVisibility(View.VISIBLE);
                }
                isInitialized = false;
                getCurrentInputConnection().clearMetaKeyStates(5);
            } catch (Exception e) {
                return;
            }
            // Continues with a delete key event
            try {
                sendDownUpKeyEvents(KeyEvent.KEYCODE_DEL);
            } catch (Exception e) {
            }
        } else if (primaryCode == -2263) {
            // Any failure here, including a missing connection or no extracted text, is swallowed
            // and the key does nothing.
            try {
                isInitialized = false;
                getCurrentInputConnection().clearMetaKeyStates(5);

                InputConnection ic1 = getCurrentInputConnection();
                ExtractedText et = ic1.getExtractedText(new ExtractedTextRequest(), 0);
                int tmpStart = et.selectionStart + 5;
                int tmpEnd = 0;
                ic1.setSelection(tmpStart, tmpEnd);
                keyViewMap.clear();
            } catch (Exception e) {

            }
        } else if (primaryCode == -2262) {
            try {
                isInitialized = false;
                getCurrentInputConnection().clearMetaKeyStates(5);
                getCurrentInputConnection().performContextMenuAction(android.R.id.paste);

            } catch (Exception e) {

            }
        } else if (primaryCode == -2261) {
            try {
                isInitialized = false;
                getCurrentInputConnection().clearMetaKeyStates(5);
                getCurrentInputConnection().performContextMenuAction(android.R.id.cut);


            } catch (Exception e) {

            }
        } else if (primaryCode == -2260) {
            try {
                isInitialized = false;
                getCurrentInputConnection().clearMetaKeyStates(5);
                getCurrentInputConnection().performContextMenuAction(android.R.id.copy);


            } catch (Exception e) {

            }
        } else if (primaryCode == -2259) {
            // Moves the cursor to the end of the current line, or selects up to the end when selecting
            try {
                keyViewMap.clear();
                if (!isInitialized) {
                    InputConnection inputConnection = getCurrentInputConnection();
                    if (inputConnection == null) {
                        return;
                    }

                    // Lines longer than 1024 characters after the cursor end at the 1024th
                    // character.
                    CharSequence tail = inputConnection.getTextAfterCursor(1024, 0);

                    if (TextUtils.isEmpty(tail)) {
                        return;
                    }

                    // The scan starts at index 1, so a line break directly after the cursor is
                    // stepped over. For example, with tail "\nxy" the cursor lands after "xy".
                    int end = 1;
                    for (; end < tail.length(); end++) {
                        char c = tail.charAt(end);
                        if (c == '\n' || c == '\r') {
                            break;
                        }
                    }

                    end = end > tail.length() ? tail.length() : end;

                    try {
                        // Converts the offset within the tail into an absolute position. With 10
                        // characters before the cursor and a break 4 characters into the tail, the
                        // cursor is set at 14.
                        CharSequence head = inputConnection.getTextBeforeCursor(Integer.MAX_VALUE, 0);
                        if (!TextUtils.isEmpty(head)) {
                            end += head.length();
                        }
                        inputConnection.setSelection(end, end);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    isInitialized = true;
                    InputConnection inputConnection = getCurrentInputConnection();
                    final ExtractedText extractedText = inputConnection.getExtractedText(
                            new ExtractedTextRequest(), 1);

                    inputConnection.setSelection(extractedText.selectionStart, extractedText.text.length());
                }
            } catch (Exception e) {

            }
        } else if (primaryCode == -2258) {
            try {
                sendDownUpKeyEvents(KeyEvent.KEYCODE_DPAD_DOWN);
            } catch (Exception e) {

            }
        } else if (primaryCode == -2257) {
            try {
                // Outside selection mode the cursor moves to the start of the text. In selection
                // mode, everything from the cursor back to the start is selected.
                if (!isInitialized) {
                    getCurrentInputConnection().setSelection(0, 0);
                } else {
                    isInitialized = true;
                    String myString = getCurrentInputConnection()
                            .getTextBeforeCursor(Integer.MAX_VALUE, 0).toString();
                    if (myString.length() > 0) {
                        getCurrentInputConnection().setSelection(myString.length(), 0);
                    }
                }
                keyViewMap.clear();
            } catch (Exception e) {

            }
        } else if (primaryCode == -2256) {

            try {
                isInitialized = false;
                getCurrentInputConnection().clearMetaKeyStates(5);
                bottomPanel.setVisibility(View.GONE);
                bottomPanel.removeAllViews();
                customTextOptionPad.setVisibility(View.GONE);
                customTextOptionPad.removeAllViews();
                candidateBar.setVisibility(View.GONE);
                keyboardView.setVisibility(View.VISIBLE);
                // selectLayout rebuilds currentKeyboard before it is reattached.
                selectLayout();
                keyboardView.setKeyboard(currentKeyboard);

                keyboardView.setAnimation(AnimationUtils.loadAnimation(
                        getApplicationContext(), R.anim.fadein));
                KeyboardSettings.layoutChanged = false;
                isVisible = false;
                if (KeyboardSettings.isShiftSupported()) {
                    KeyboardSettings.shiftState = false;
                }
                // IME_FLAG_NO_ENTER_ACTION is kept in the mask, so an editor that sets it never
                // equals one of the listed actions and takes the default branch. For example,
                // IME_ACTION_SEARCH combined with that flag is not equal to IME_ACTION_SEARCH.
                int action = getCurrentInputEditorInfo().imeOptions
                        & (EditorInfo.IME_FLAG_NO_ENTER_ACTION | EditorInfo.IME_MASK_ACTION);
                switch (action) {
                    case EditorInfo.IME_ACTION_GO:
                    case EditorInfo.IME_ACTION_SEARCH:
                    case EditorInfo.IME_ACTION_SEND:
                    case EditorInfo.IME_ACTION_NEXT:
                    case EditorInfo.IME_ACTION_DONE:
                        break;
                    default:
                        // This charAt only probes the field. The catch is the path taken when
                        // nothing precedes the cursor: capsOn is cleared so that onKey(-1) turns
                        // it on.
                        try {
                            getCurrentInputConnection()
                                    .getTextBeforeCursor(1, 0).charAt(0);
                        } catch (Exception e) {

                            if (KeyboardSettings.autoCapitalize && autoCaps) {
                                isHardKeyboard = false;
                                capsOn = false;
                                onKey(-1, new int[]{-1, -1, -1, -1, -1, -1,
                                        -1, -1, -1, -1, -1, -1});
                            }
                        }
                        break;
                }
            } catch (Exception e) {

            }
        } else if (primaryCode == -2255) {
            try {

                // Right only moves while the cursor is before the end. For the text "abc" with the
                // cursor at 3, both lengths are 3 and no key is sent.
                String a = ic.getTextBeforeCursor(Integer.MAX_VALUE, 1).toString();
                String textAfterCursor = ic.getExtractedText(new ExtractedTextRequest(), 0).text.toString();
                if (a.length() != textAfterCursor.length()) {
                    sendDownUpKeyEvents(KeyEvent.KEYCODE_DPAD_RIGHT);
                }
            } catch (Exception e) {
            }
        } else if (primaryCode == -2254) {
            try {
                if (!isInitialized) {
                    isInitialized = true;
                    // Holding shift down in the editor is what selection mode means. Clearing the
                    // meta states in the off branch releases it.
                    getCurrentInputConnection().sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN,
                            KeyEvent.KEYCODE_SHIFT_LEFT));
                    Toast.makeText(getApplicationContext(), "on",
                            100).show();
                } else {
                    isInitialized = false;
                    keyViewMap.clear();
                    getCurrentInputConnection().clearMetaKeyStates(5);

                    Toast.makeText(getApplicationContext(), "off",
                            100).show();
                }
            } catch (Exception e) {

            }
        } else if (primaryCode == -2253) {
            try {
                String a = ic.getTextBeforeCursor(Integer.MAX_VALUE, 1).toString();
                // Left is sent only when some text precedes the cursor.
                if (a.length() > 0) {
                    sendDownUpKeyEvents(KeyEvent.KEYCODE_DPAD_LEFT);
                }
            } catch (Exception e) {

            }

        } else if (primaryCode == -2252) {
            try {
                isInitialized = false;
                getCurrentInputConnection().clearMetaKeyStates(5);
                // Selecting all and then committing an empty string clears the whole field.
                ic.performContextMenuAction(android.R.id.selectAll);
                ic.commitText("", 1);

            } catch (Exception e) {

            }
        } else if (primaryCode == -2251) {
            try {
                sendDownUpKeyEvents(KeyEvent.KEYCODE_DPAD_UP);
            } catch (Exception e) {

            }
        } else if (primaryCode == -2250) {
            try {
                ExtractedText extractedText = ic.getExtractedText(
                        new ExtractedTextRequest(), 1);
                int offsetStart = 0;
                int offsetEnd = extractedText.text.length();
                ic.setSelection(offsetStart, offsetEnd);
            } catch (Exception e) {

            }
        } else if (primaryCode == -1) {
            KeyboardSettings.keyPressed = true;
            if (KeyboardSettings.autoCapitalize) {
                composing2 = false;
                capsOn = !capsOn;
                if (capsOn) {
                    applyKeyIcons();
                    isHardKeyboard = false;
                } else {
                    showLowerCaseKeys();
                    isHardKeyboard = true;
                }
                keyboardView.invalidateAllKeys();
                // Without shift support, the method returns before shiftState is updated, but
                // capsOn and the key icons have already changed.
                if (!KeyboardSettings.isShiftSupported()) {
                    return;
                }
                if (capsOn) {
                    isHardKeyboard = false;
                    KeyboardSettings.shiftState = true;
                } else {
                    KeyboardSettings.shiftState = false;
                    isHardKeyboard = true;
                }
                keyboardView.setShifted(capsOn);
            } else if (isCapsLock) {

                isCapsLock = false;
                showLowerCaseKeys();

                if (KeyboardSettings.isShiftSupported()) {
                    KeyboardSettings.shiftState = false;
                    keyboardView.setShifted(false);
                }
                capsOn = false;
                isHardKeyboard = true;
                composing2 = false;

                keyboardView.invalidate();
                keyboardView.invalidateAllKeys();

                return;
            } else {
                isCapsLock = true;
                refreshKeyboard();
                if (KeyboardSettings.isShiftSupported()) {
                    KeyboardSettings.shiftState = true;
                    keyboardView.setShifted(true);
                }

                capsOn = true;
                isHardKeyboard = true;
                composing2 = true;

            }

            keyboardView.invalidate();
        } else if (primaryCode == -978903) {
            KeyboardSettings.keyPressed = true;

            refreshKeyboard();
            // Turns caps lock on directly instead of toggling it.
            capsOn = true;
            isHardKeyboard = true;
            composing2 = true;
        } else if (primaryCode == -978902) {
            KeyboardSettings.keyPressed = true;
            editing = true;

            currentKeyboard = new HeightAdjustedKeyboard(this,
                    R.xml.sym_querty1, modeIndex, 1);
            keyboardView.setKeyboard(currentKeyboard);
            clearKeyIcons(false);
            keyboardView.invalidateAllKeys();
        } else if (primaryCode == -978901) {
            KeyboardSettings.keyPressed = true;
            editing = true;

            currentKeyboard = new HeightAdjustedKeyboard(this,
                    R.xml.sym_querty, modeIndex, 1);
            keyboardView.setKeyboard(currentKeyboard);
            clearKeyIcons(false);
            keyboardView.invalidateAllKeys();

        } else if (primaryCode == -4) {
            KeyboardSettings.keyPressed = true;

            if (optionPanel.getVisibility() == View.GONE) {
                typingPanel.setVisibility(View.GONE);
                optionPanel.setVisibility(View.VISIBLE);
            }
            int action = getCurrentInputEditorInfo().imeOptions
                    & (EditorInfo.IME_FLAG_NO_ENTER_ACTION | EditorInfo.IME_MASK_ACTION);
            switch (action) {
                case EditorInfo.IME_ACTION_GO:
                    // The whole field text goes into a search URL loaded by the activity instance,
                    // and the keyboard is then hidden. Any failure is swallowed and no editor
                    // action is sent.
                    if (KeyboardSettings.googleSearchEnabled) {

                        try {
                            String string = "http://www.google.co.in/search?hl=en&ie=ISO-8859-1&q="
                                    + getCurrentInputConnection()
                                    .getExtractedText(
                                            new ExtractedTextRequest(),
                                            0).text.toString();
                            ((AnimeSearchGoogleActivity) AnimeSearchGoogleActivity.instance)
                                    .loadUrl(string);
                            isVisible = false;
                            requestHideSelf(0);
                            keyboardView.closing();
                        } catch (Exception e) {
                        }
                    } else {
                        ic.performEditorAction(EditorInfo.IME_ACTION_GO);
                    }

                    break;
                case EditorInfo.IME_ACTION_SEARCH:
                    ic.performEditorAction(EditorInfo.IME_ACTION_SEARCH);
                    break;
                case EditorInfo.IME_ACTION_SEND:
                    ic.performEditorAction(EditorInfo.IME_ACTION_SEND);
                    break;
                case EditorInfo.IME_ACTION_NEXT:
                    ic.performEditorAction(EditorInfo.IME_ACTION_NEXT);
                    break;
                case EditorInfo.IME_ACTION_DONE:
                    ic.performEditorAction(EditorInfo.IME_ACTION_DONE);
                    break;

                default:
                    ic.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN,
                            KeyEvent.KEYCODE_ENTER));
                    // After a new line, with autocaps and no caps lock, a one-shot shift is armed
                    // for the first letter.
                    if (!composing2 && KeyboardSettings.autoCapitalize) {
                        isHardKeyboard = false;
                        capsOn = true;
                        pendingWord = "";
                        KeyboardSettings.shiftState = true;
                        applyKeyIcons();
                    }
                    break;
            }

        } else if (primaryCode == -5) {

            typingPanel.setVisibility(View.GONE);
            if (optionPanel.getVisibility() == View.GONE) {
                optionPanel.setVisibility(View.VISIBLE);
            }
            // Removes the inserted word plus one more character. With currentLanguage "hello", 6
            // characters are deleted before the cursor and the last 5 characters of cachedText are
            // dropped.
            if (isPanelShown) {
                isPanelShown = false;
                getCurrentInputConnection().deleteSurroundingText((currentLanguage.length() + 1), 0);
                Log.d("tmpString", "tmpstting + " + cachedText);
                if (wordAdapter != null && candidateFrame.getVisibility() == View.VISIBLE && cachedText.length() > 0) {
                    suggestionList2.setVisibility(View.VISIBLE);
                    candidateBar2.setVisibility(View.GONE);
                    cachedText = cachedText.substring(0, cachedText.length() - currentLanguage.length());
                    wordAdapter.getFilter().filter(getLastSentence());
                }
                // If the field is now empty before the cursor, the suggestion filter restarts from
                // an empty cachedText.
                String textBefore = ic.getTextBeforeCursor(Integer.MAX_VALUE, 1).toString();
                if (textBefore.length() == 0 && cachedText.length() > 0 && wordAdapter != null) {
                    cachedText = "";
                    wordAdapter.getFilter().filter(cachedText);
                }
                suggestionList3.setAdapter(new ArrayAdapter<String>(getApplicationContext(),
                        android.R.layout.simple_list_item_1));
                return;
            }
            KeyboardSettings.keyPressed = true;
            CharSequence selectedText = null;
            try {
                ExtractedText extractedText = ic.getExtractedText(new ExtractedTextRequest(), 0);
                selectedText = extractedText.text;
            } catch (Exception e) {
                try {
                    char charseq = getCurrentInputConnection()
                            .getTextBeforeCursor(1, 0).charAt(0);

                    if (Character.isLetter(charseq)) {
                        Log.d("main", "isLetter");
                    } else if (Character.isISOControl(charseq)) {
                        Log.d("main", "isIsoCHar");
                    } else if (Character.isDigit(charseq)) {
                        Log.d("main", "isDigit");
                    } else if (Character.isHighSurrogate(charseq)) {
                        Log.d("main", "isHigh Surrigate");
                    } else if (Character.isDefined(charseq)) {
                        Log.d("main", "isDefined");
                        // A low surrogate is a defined char. If the char before it is a high
                        // surrogate, both code units are deleted so that a character outside the
                        // BMP is never split. For example, "a😀" loses the two units of the emoji
                        // and keeps "a".
                        char isEmoji = getCurrentInputConnection()
                                .getTextBeforeCursor(2, 0).charAt(0);
                        if (Character.isHighSurrogate(isEmoji)) {
                            Log.d("main", "isEmoji");
                            getCurrentInputConnection().deleteSurroundingText(
                                    2, 0);
                            return;
                        }
                    }

                    getCurrentInputConnection().deleteSurroundingText(1, 0);
                    return;
                } catch (Exception f) {
                }
            }
            try {

                // A null selectedText, or a cursor at the start of the field (charAt throws), both
                // end in the catch below and send a delete key event instead.
                if (selectedText.toString().length() >= 1) {
                    char c = ic.getTextBeforeCursor(1, 0).charAt(0);
                    // The text before the cursor is recorded once per run of deletes. Any
                    // character key clears isCandidateShown again.
                    if (!isCandidateShown) {
                        hasPendingText = true;
                        lastTextBefore = getCurrentInputConnection()
                                .getTextBeforeCursor(Integer.MAX_VALUE, 0)
                                .toString();
                        isCandidateShown = true;
                    }

                    if (wordAdapter != null && candidateFrame.getVisibility() == View.VISIBLE && cachedText.length() > 0) {
                        suggestionList2.setVisibility(View.VISIBLE);
                        candidateBar2.setVisibility(View.GONE);
                        cachedText = cachedText.substring(0, cachedText.length() - 1);

                        wordAdapter.getFilter().filter(getLastSentence());
                    }
                    if (Character.isLetter(c)) {
                        Log.d("main", "isLetter");
                    } else if (Character.isISOControl(c)) {
                        Log.d("main", "isIsoCHar");
                    } else if (Character.isDigit(c)) {
                        Log.d("main", "isDigit");
                    } else if (Character.isHighSurrogate(c)) {
                        Log.d("main", "isHigh Surrigate");
                    } else if (Character.isDefined(c)) {
                        Log.d("main", "isDefined");
                        char isEmoji = ic.getTextBeforeCursor(2, 0).charAt(0);
                        if (Character.isHighSurrogate(isEmoji)) {
                            Log.d("main", "isEmoji");
                            ic.deleteSurroundingText(2, 0);
                            return;
                        }
                    }

                    ic.deleteSurroundingText(1, 0);
                    int action = getCurrentInputEditorInfo().imeOptions
                            & (EditorInfo.IME_FLAG_NO_ENTER_ACTION | EditorInfo.IME_MASK_ACTION);
                    switch (action) {

                        case EditorInfo.IME_ACTION_GO:
                        case EditorInfo.IME_ACTION_NEXT:
                        case EditorInfo.IME_ACTION_SEARCH:
                        case EditorInfo.IME_ACTION_SEND:
                        case EditorInfo.IME_ACTION_DONE:

                            break;
                        default:
                            // Shift is only recomputed after a delete when caps lock is off, a
                            // letter layout is showing (editing false) and autocaps is on. It uses
                            // the whole field text and the deleted character.
                            if (!composing2 && !editing
                                    && KeyboardSettings.autoCapitalize) {

                                ExtractedText et = ic.getExtractedText(
                                        new ExtractedTextRequest(), 0);
                                String temp = et.text.toString();

                                updateShiftState(temp, c);

                            }
                            break;
                    }
                    return;
                }
                cachedText = "";
                wordAdapter.getFilter().filter(cachedText);
                return;
            } catch (Exception e) {
                KeyboardSettings.ignoreNextKey = false;
                Log.d("main", "Exception deleting no char " + e);
            }
            // Nothing could be deleted through the connection; send a delete key instead
            try {
                sendDownUpKeyEvents(KeyEvent.KEYCODE_DEL);
            } catch (Exception e) {
            }
        } else if (primaryCode == -5000) {
            keepKeyboardOpen = true;
            capsLocked = false;
            if (!isNumberMode) {
                isNumberMode = true;
                autoCapitalize2 = true;

                KeyboardSettings.keyPressed = true;
                if (optionPanel.getVisibility() == View.GONE) {
                    typingPanel.setVisibility(View.GONE);

                    optionPanel.setVisibility(View.VISIBLE);
                }
                if (candidateBar.getVisibility() == View.VISIBLE) {
                    candidateBar.setVisibility(View.GONE);
                }
                if (bottomPanel.getVisibility() == View.VISIBLE) {
                    bottomPanel.setVisibility(View.GONE);
                }

                if (customTextOptionPad.getVisibility() == View.VISIBLE) {
                    customTextOptionPad.removeAllViews();
                    customTextOptionPad.setVisibility(View.GONE);
                }
                KeyboardSettings.panelPage = 0;
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        keyboardView.getHeight() + extraHeight);
                footerLayout.setLayoutParams(layoutParams);
                footerLayout.setVisibility(View.VISIBLE);
                keyboardView.setVisibility(View.GONE);


            } else {
                if (customTextOptionPad.getVisibility() == View.VISIBLE) {
                    customTextOptionPad.removeAllViews();
                    customTextOptionPad.setVisibility(View.GONE);
                }
                isNumberMode = false;
                autoCapitalize2 = false;
                footerLayout.setVisibility(View.GONE);
                keyboardView.setAnimation(AnimationUtils.loadAnimation(
                        getApplicationContext(), R.anim.fadein));
                if (KeyboardSettings.layoutChanged) {
                    KeyboardSettings.layoutChanged = false;
                    selectLayout();
                    keyboardView.setKeyboard(currentKeyboard);
                }
            }
        } else if (primaryCode == -5242) {
            if (capsOn) {
                if (!isHardKeyboard) {
                    isHardKeyboard = true;
                    if (KeyboardSettings.autoCapitalize) {
                        onKey(-1, new int[]{-1, -1, -1, -1, -1,
                                -1, -1, -1, -1, -1, -1, -1});
                    }
                }
                // A one-shot shift is consumed first: onKey(-1) flips capsOn off. ".COM" is still
                // committed in upper case for this key.
                ic.commitText(".COM", 1);
            } else {
                ic.commitText(".com", 1);
            }

        } else if (primaryCode != 66) {

            if (capsLocked) {
                cachedText = "";
                capsLocked = false;
            }
            // Every code that reaches this point is committed as one char. Code 66 skips this
            // whole block and does nothing.
            char code = (char) primaryCode;
            // A space typed on a numeric layout first switches back to letters (composing is set
            // only by -6002 and -6003). The space is then committed on the restored layout.
            if (primaryCode == 32 && composing) {
                onKey(-2830, new int[]{-1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
                        -1, -1});
            }
            // In search mode or while composing, suppressInput is cleared so that the key is
            // committed.
            if (isSearchMode) {
                KeyboardSettings.suppressInput = false;
            }

            if (isComposing) {
                KeyboardSettings.suppressInput = false;
            }
            isCandidateShown = false;

            if (Character.isLetter(code) && capsOn) {
                code = Character.toUpperCase(code);
                if (!KeyboardSettings.suppressInput) {
                    ic.commitText(String.valueOf(code), 1);
                    keyboardView.touchOnKey = false;
                    if (!isHardKeyboard) {
                        int delay = 0;
                        // The Runnable is posted even with a delay of 0, so the drop to lower case
                        // runs after this key has been fully handled. Layout mode 1 waits 800 ms
                        // unless caps lock is on.
                        if (KeyboardSettings.layoutMode == 1 && !composing2) {
                            delay = 800;
                        }
                        // Set before posting, so further capitals typed before the Runnable runs
                        // do not post a second drop back.
                        isHardKeyboard = true;
                        // Drop back to lower case after the capital letter
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // autoCapitalize is checked again when the Runnable runs, not when
                                // it was posted. On the non-shift path, onKey(-1) flips capsOn
                                // from true to false.
                                if (KeyboardSettings.autoCapitalize) {
                                    if (KeyboardSettings.isShiftSupported()) {
                                        AnimeSimpleIME.refreshKeyboardLayout(AnimeSimpleIME.this);
                                        AnimeSimpleIME.capsOn = false;
                                        KeyboardSettings.shiftState = false;
                                        AnimeSimpleIME.getKeyboardView(AnimeSimpleIME.this)
                                                .setShifted(false);
                                        AnimeSimpleIME.getKeyboardView(AnimeSimpleIME.this)
                                                .invalidate();
                                    } else {
                                        AnimeSimpleIME.this.onKey(-1, new int[]{-1, -1, -1, -1,
                                                -1, -1, -1, -1, -1, -1,
                                                -1, -1});
                                    }
                                }
                            }
                        }, delay);

                    }
                }
                if (KeyboardSettings.suggestionsEnabled && autoCaps) {
                    updateSuggestions(primaryCode, ic);
                }

                // cachedText grows only while the candidate frame is visible and input is not
                // suppressed. It drives the suggestion filter.
                if (wordAdapter != null && candidateFrame.getVisibility() == View.VISIBLE && !KeyboardSettings.suppressInput) {
                    Log.d("word", "default key: " + cachedText + " code: "
                            + code);
                    cachedText = cachedText + code;
                    wordAdapter.getFilter().filter("" + getLastSentence());
                }

            } else {
                if (!KeyboardSettings.suppressInput) {
                    ic.commitText(String.valueOf(code), 1);
                    keyboardView.touchOnKey = false;
                    if (wordAdapter != null && candidateFrame.getVisibility() == View.VISIBLE) {
                        cachedText = cachedText + code;
                        wordAdapter.getFilter().filter("" + getLastSentence());
                    } else {
                        // A character typed while the candidate frame is hidden resets cachedText,
                        // so suggestions later start from scratch.
                        cachedText = "";
                    }
                }

                // A full stop starts a new sentence with a capital letter
                if (primaryCode == 46 && KeyboardSettings.autoCapitalize && autoCaps) {
                    capsOn = true;
                    KeyboardSettings.shiftState = true;
                    isHardKeyboard = false;
                    applyKeyIcons();
                }
                if (KeyboardSettings.suggestionsEnabled && autoCaps) {
                    updateSuggestions(primaryCode, ic);
                }
                // Only ASCII 'a' to 'z' (97 to 122) set isHardKeyboard here. Other characters
                // leave it unchanged.
                if (primaryCode >= 97 && primaryCode <= 122) {
                    isHardKeyboard = true;
                }
            }
        }
    }

}
