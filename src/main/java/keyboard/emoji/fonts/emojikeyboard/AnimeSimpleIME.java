package keyboard.emoji.fonts.emojikeyboard;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.StateListDrawable;
import android.inputmethodservice.InputMethodService;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import app.keyboard.adapters.ButtonGridAdapter;
import app.keyboard.adapters.SuggestionAdapter;
import emoji.EmojiPanel;
import krkanime.online.AnimeListThemeActivity;
import ninepatch.NinePatchFactory;
import prediction.BigramModel;
import prediction.DictionaryLoadTask;
import prediction.PredictionHelper;
import preferences.PrefsKeys;
import timer.InputTimer;
import touch.TouchUtils;

/**
 * Input method service that also listens for its keyboard view's key actions and serves as a
 * ShakeCallback, and switches between per-language layouts held in the arrays below. Lint's
 * newer-API warnings are silenced for the whole class, so no call above the minimum SDK level is
 * flagged anywhere in it. This only silences lint's API-level check. It adds no runtime guard for
 * calls newer than the minimum SDK.
 */
@SuppressLint("NewApi")
public class AnimeSimpleIME extends InputMethodService
        implements KeyboardView.OnKeyboardActionListener, ShakeCallback {

    /**
     * Static, so this setting is shared by every instance of the service in the process and
     * outlives any one of them. Overwritten from KeyboardSettings.autoCapitalize on every
     * suggestion pick.
     */
    public static boolean autoCaps = true;
    /**
     * The two static panels are assigned in setupHorizontalList and setupMenus and are also read
     * by the static commitWord. Most code toggles them so that exactly one is visible:
     * primaryPanel while suggestions are offered, secondaryPanel (the button bar) otherwise.
     */
    static LinearLayout primaryPanel;
    static LinearLayout secondaryPanel;
    /**
     * The template frame, assigned at the end of setupMenus. Its visibility is the switch that
     * decides whether typed characters are also appended to cachedText and used to refilter the
     * template list.
     */
    static FrameLayout candidateFrame;
    /**
     * Set by the constructor, so it refers to the most recently built service instance. commitWord
     * and itemClickListener reach the input connection through it.
     */
    public static InputMethodService inputService;
    /**
     * While true, letters are committed upper-cased in onKey. Static so the delayed shift-release
     * Runnable, refreshKeyboard and the shift paths all see one value.
     */
    public static boolean capsOn;
    /**
     * When set, the next character key empties cachedText before appending to it. Set after a
     * template is saved; cleared by the menu button, the emoji key, commitWord and the template
     * button.
     */
    private static boolean clearTextOnNextKey;
    /**
     * Key colours, one per theme, indexed by theme position. Color ints in ARGB form, where -1 is
     * opaque white. 12 entries, so valid positions are 0 to 11.
     */
    public static int[] keyColors = { -1, -9222654, -11075328, -14281209,
            -15066603, -1436841, -1, -964726, -1, -1, -13390849, -1 };
    /**
     * Read in onPress together with KeyboardSettings.useKeyPreview to decide whether
     * keyboardView.handleKeyPress runs. Set false only when the template list is opened from the
     * menu, and true again by the menu button, emoji key, search button and commitWord.
     */
    static boolean keepKeyboardOpen = true;
    /**
     * Starts as an empty string rather than null, so it can be read before anything has been
     * stored in it. Static, so the accumulated suggestion text is shared by every instance of the
     * service. Characters typed while the candidate frame is visible. Delete trims it and the
     * suggestion filter reads it through getLastSentence. Empty until filled from the field text;
     * while empty, picks do not refilter the suggestion list.
     */
    static String cachedText = "";
    Drawable background;
    /**
     * Cleared at the start of every onKey and set true after a space in updateSuggestions or after
     * a suggestion pick replaced a word. itemClickListener uses it to choose between appending the
     * picked word and replacing the partly typed one.
     */
    boolean handlingKey;
    Drawable background2;
    boolean colorFilterApplied;
    Drawable capsDrawable;
    boolean hasBackgroundApi;
    Drawable pressedDrawable;
    /**
     * True after the swipe task committed a word. The next delete then removes that whole word
     * plus one character instead of a single character. A typed key clears it unless suppressInput
     * is set, and so does a suggestion pick.
     */
    boolean isPanelShown;
    Drawable menuDrawable;
    Drawable artDrawable;
    /**
     * Toggled by code -5000 in onKey: true while the emoji footer replaces the key grid. The menu
     * button and onWindowHidden reset it to false.
     */
    boolean emojiPanelShown;
    Drawable closeDrawable;
    /**
     * Word-to-count map rebuilt from scratch by each PredictionTask for the current prefix and
     * passed to PredictionHelper.rankSuggestions; reached through getSuggestionMap and
     * setSuggestionMap.
     */
    private Map<String, Integer> keyCodeIndex;
    BigramModel dictionary;
    private AudioManager audioManager;
    private VibratorHelper vibratorHelper;
    View candidateView;
    /**
     * Set by the first delete of a run that finds text in the field, cleared by a suggestion pick
     * and after a shake. While set, onShake commits currentCategory alone instead of keeping the
     * text up to the last space.
     */
    boolean hasPendingText;
    /**
     * Holds committed text, not a language. The swipe task stores the matched word here so the
     * next delete can remove currentLanguage.length() + 1 characters, and itemClickListener stores
     * the text before the cursor at pick time.
     */
    String currentLanguage;
    /**
     * An InputTimer built in onCreate whose trigger calls updateShiftState(), which cancels it
     * when it is running. onStartInputView resets it, onDestroy releases it, and the menu's voice
     * button calls startVoiceInput on it.
     */
    private InputTimer clipboardHelper;
    View inputView;
    ListView suggestionList;
    private AnimeMyKeypadKeyboardView keyboardView;
    RelativeLayout candidateBar2;
    LinearLayout candidateBar;
    SuggestionAdapter wordAdapter;
    /**
     * Created empty in onCreateInputView and cleared by several editor keys (-2263, -2259, -2257,
     * -2254); nothing in this class puts entries into it.
     */
    private Map<Keyboard.Key, View> keyViewMap;
    private RelativeLayout mainContainer;
    ListView languageList;
    private RelativeLayout bottomPanel;
    RelativeLayout customTextOptionPad;
    private RelativeLayout contents1Layout;
    SharedPreferences.Editor prefsEditor;
    private RelativeLayout footerLayout;
    ImageButton searchButton;
    ListView suggestionList2;
    ImageButton emojiButton;
    ImageButton closeButton;
    /**
     * The keyboard currently shown. Nearly every layout switch builds a new HeightAdjustedKeyboard
     * here and then passes it to keyboardView.setKeyboard, and the icon-clearing loops walk its
     * keys, so it must be set before onCreateInputView reaches that loop.
     */
    private HeightAdjustedKeyboard currentKeyboard;
    NinePatchDrawable backgroundPatch;
    NinePatchDrawable candidateBg;
    HorizontalListView suggestionList3;
    NinePatchDrawable arrowBg1;
    /**
     * Opened once in onCreateInputView, together with prefsEditor; the template button and the
     * switchToLanguage methods write through that editor.
     */
    SharedPreferences prefs;
    NinePatchDrawable arrowBg2;
    NinePatchDrawable arrowBg3;
    NinePatchDrawable arrowBg4;
    NinePatchDrawable menuIcon;
    NinePatchDrawable artIcon;
    NinePatchDrawable closeIcon;
    /**
     * Set for number, date-time and phone fields in onStartInputView. While set, each character
     * key clears KeyboardSettings.suppressInput so the digit is committed.
     */
    boolean isComposing;
    NinePatchDrawable emojiTabIcon;
    /**
     * Decides whether the menu shows the voice button. onStartInputView sets it for text fields
     * and clears it for passwords, number-like fields or a no-microphone flag; showKeyBoard also
     * clears it.
     */
    boolean autoCapitalize;
    NinePatchDrawable searchIcon;
    /**
     * Passed to every HeightAdjustedKeyboard. updateKeyboardHeight sets it to a third of the
     * screen height in portrait or half in landscape unless a saved height exists; a
     * 1920-pixel-high portrait screen gives 640.
     */
    int modeIndex = 0;
    /**
     * Caps-lock state used only when KeyboardSettings.autoCapitalize is off: the shift key then
     * alternates between locking caps (isCapsLock true) and unlocking.
     */
    boolean isCapsLock = false;
    /**
     * True while a number layout from -6002 or -6003 is shown. A space typed in that state first
     * sends -2830 to return to the letter layout before the space is committed.
     */
    public boolean composing = false;
    /**
     * The theme position, copied from tmpPos, passed to KeyboardSettings.createAdapter for every
     * suggestion-strip adapter.
     */
    int candidateOffset = 0;
    /**
     * False while a one-shot shift is pending. The next capital letter sets it true and schedules
     * the return to lower case; -5242 also consumes it, and lower-case letters a to z set it true.
     */
    boolean isHardKeyboard = false;
    /**
     * Caps-lock flag, set by refreshKeyboard callers (-978903, the locking shift branch and -2830
     * with lock). While set, auto-shift paths such as Enter and delete skip their capitalization,
     * and the -2830 reload keeps the caps-lock layout.
     */
    boolean composing2 = false;
    /**
     * True on number, symbol and editor layouts, false after -2830 returns to letters. The delete
     * key's auto-shift check is skipped while it is true.
     */
    boolean editing = false;
    /**
     * Set by onStartInputView for e-mail fields with layoutIndex 0. While set, layouts come from
     * the KeyboardLayouts e-mail tables indexed by layoutMode, onRelease skips the swipe task, and
     * each character key clears suppressInput.
     */
    boolean isSearchMode = false;
    /**
     * Tracks whether the menu panel is open. showMenu and the menu button set it; the menu's own
     * buttons, close, search and emoji clear it. When the menu closes, the key grid fades in only
     * if it is false.
     */
    boolean isVisible = false;
    /**
     * Checked in onStartInputView: while false, onCreateInputView builds a fresh input view and it
     * is installed with setInputView.
     */
    boolean inputViewCreated = false;
    static boolean firstRun = true;
    /**
     * Records whether clipboardHelper was running when updateShiftState() last cancelled it.
     */
    boolean timerWasRunning;
    /**
     * The whole text before the cursor, captured by the first delete of a run in a non-empty
     * field.
     */
    String lastTextBefore;
    String pendingWord;
    /**
     * Selection mode for the editor keys. -2254 toggles it and sends a shift key-down when turning
     * it on; most other editor keys clear it. -2259 and -2257 select rather than move while it is
     * true.
     */
    private boolean selectionMode;
    /**
     * Each layout group holds three keyboard XML ids. Only the first id differs between the gap,
     * right and left groups; the second and third ids are shared by all of them. They are indexed
     * by KeyboardSettings.layoutIndex, so for these groups the index must stay between 0 and 2.
     */
    int[] defaultLayouts = new int[] { R.xml.eng_gap_default_querty,
            R.xml.eng_default_querty1, R.xml.eng_default_querty2 };
    /**
     * Caps variants of defaultLayouts, loaded by applyKeyIcons for layoutMode 2. Every group below
     * keeps the same three positions so one layoutIndex selects matching entries across plain,
     * caps and caps-on tables.
     */
    int[] capsDefaultLayouts = new int[] { R.xml.caps_eng_gap_default_querty,
            R.xml.caps_eng_default_querty1, R.xml.caps_eng_default_querty2 };
    /**
     * Caps-lock variants for layoutMode 2, loaded by refreshKeyboard.
     */
    int[] capsOnDefaultLayouts = new int[] {
            R.xml.capson_eng_gap_default_querty,
            R.xml.capson_eng_default_querty1, R.xml.capson_eng_default_querty2 };
    /**
     * Letter layouts for layoutMode 3, read by selectLayout, showLowerCaseKeys and the -2830
     * reload.
     */
    int[] engLayoutsRight = new int[] { R.xml.eng_right_default_querty,
            R.xml.eng_default_querty1, R.xml.eng_default_querty2 };
    /**
     * Caps layouts for layoutMode 3, read by applyKeyIcons.
     */
    int[] capsRightLayouts = new int[] { R.xml.caps_eng_right_default_querty,
            R.xml.caps_eng_default_querty1, R.xml.caps_eng_default_querty2 };
    /**
     * Caps-lock layouts for layoutMode 3, read by refreshKeyboard.
     */
    int[] capsOnRightLayouts = new int[] {
            R.xml.capson_eng_right_default_querty,
            R.xml.capson_eng_default_querty1, R.xml.capson_eng_default_querty2 };
    /**
     * Letter layouts for layoutMode 4, read by selectLayout, showLowerCaseKeys and the -2830
     * reload.
     */
    int[] engLayoutsLeft = new int[] { R.xml.eng_left_default_querty,
            R.xml.eng_default_querty1, R.xml.eng_default_querty2 };
    /**
     * Caps layouts for layoutMode 4, read by applyKeyIcons.
     */
    int[] capsLeftLayoutIds = new int[] { R.xml.caps_eng_left_default_querty,
            R.xml.caps_eng_default_querty1, R.xml.caps_eng_default_querty2 };
    /**
     * Caps-lock layouts for layoutMode 4, read by refreshKeyboard.
     */
    int[] capsOnLeftLayouts = new int[] {
            R.xml.capson_eng_left_default_querty,
            R.xml.capson_eng_default_querty1, R.xml.capson_eng_default_querty2 };
    /**
     * Per-theme drawable tables. Each has 12 entries indexed by the saved tmpPos theme position,
     * the same index as keyColors, so a new theme needs an entry in every table. The online-theme
     * path reads only entry 0 of the special-key tables.
     */
    private int[] backDrawables = new int[] { R.drawable.btn_back10,
            R.drawable.btn_back10, R.drawable.btn_back10, R.drawable.btn_back10,
            R.drawable.btn_back10, R.drawable.btn_back10, R.drawable.btn_back10,
            R.drawable.btn_back10, R.drawable.btn_back10, R.drawable.btn_back10,
            R.drawable.btn_back10, R.drawable.btn_back10 };
    private int[] spaceDrawables = new int[] { R.drawable.btn_space10,
            R.drawable.btn_space10, R.drawable.btn_space10, R.drawable.btn_space10,
            R.drawable.btn_space10, R.drawable.btn_space10, R.drawable.btn_space10,
            R.drawable.btn_space10, R.drawable.btn_space10, R.drawable.btn_space10,
            R.drawable.btn_space10, R.drawable.btn_space10 };
    private int[] smallSpaceDrawables = new int[] { R.drawable.btn_small_space10,
            R.drawable.btn_small_space10, R.drawable.btn_small_space10,
            R.drawable.btn_small_space10, R.drawable.btn_small_space10,
            R.drawable.btn_small_space10, R.drawable.btn_small_space10,
            R.drawable.btn_small_space10, R.drawable.btn_small_space10,
            R.drawable.btn_small_space10, R.drawable.btn_small_space10,
            R.drawable.btn_small_space10 };
    private int[] enterDrawables = new int[] { R.drawable.btn_enter10,
            R.drawable.btn_enter10, R.drawable.btn_enter10, R.drawable.btn_enter10,
            R.drawable.btn_enter10, R.drawable.btn_enter10, R.drawable.btn_enter10,
            R.drawable.btn_enter10, R.drawable.btn_enter10, R.drawable.btn_enter10,
            R.drawable.btn_enter10, R.drawable.btn_enter10 };
    private int[] shiftOffDrawables = new int[] { R.drawable.btn_shift_off10,
            R.drawable.btn_shift_off10, R.drawable.btn_shift_off10,
            R.drawable.btn_shift_off10, R.drawable.btn_shift_off10,
            R.drawable.btn_shift_off10, R.drawable.btn_shift_off10,
            R.drawable.btn_shift_off10, R.drawable.btn_shift_off10,
            R.drawable.btn_shift_off10, R.drawable.btn_shift_off10,
            R.drawable.btn_shift_off10 };
    private int[] shiftOnDrawables = new int[] { R.drawable.btn_shift_on10,
            R.drawable.btn_shift_on10, R.drawable.btn_shift_on10,
            R.drawable.btn_shift_on20, R.drawable.btn_shift_on10,
            R.drawable.btn_shift_on10, R.drawable.btn_shift_on10,
            R.drawable.btn_shift_on10, R.drawable.btn_shift_on10,
            R.drawable.btn_shift_on10, R.drawable.btn_shift_on10,
            R.drawable.btn_shift_on10 };
    /**
     * Background for the theme (menu) button; the built-in path stores it in pressedDrawable and
     * tints it when isColorCodeChange is set.
     */
    private int[] menuPressDrawables = new int[] { R.drawable.menupressxml10,
            R.drawable.menupressxml20, R.drawable.menupressxml30,
            R.drawable.menupressxml40, R.drawable.menupressxml50,
            R.drawable.menupressxml60, R.drawable.menupressxml70,
            R.drawable.menupressxml80, R.drawable.menupressxml90,
            R.drawable.menupressxml100, R.drawable.menupressxml110,
            R.drawable.menupressxml120 };
    private int[] emojiPressDrawables = new int[] { R.drawable.emojipressxml10,
            R.drawable.emojipressxml20, R.drawable.emojipressxml30,
            R.drawable.emojipressxml40, R.drawable.emojipressxml50,
            R.drawable.emojipressxml60, R.drawable.emojipressxml70,
            R.drawable.emojipressxml80, R.drawable.emojipressxml90,
            R.drawable.emojipressxml100, R.drawable.emojipressxml110,
            R.drawable.emojipressxml120 };
    private int[] artPressDrawables = new int[] { R.drawable.artpressxml10,
            R.drawable.artpressxml10, R.drawable.artpressxml10, R.drawable.artpressxml10,
            R.drawable.artpressxml10, R.drawable.artpressxml10, R.drawable.artpressxml10,
            R.drawable.artpressxml10, R.drawable.artpressxml10, R.drawable.artpressxml10,
            R.drawable.artpressxml10, R.drawable.artpressxml10 };
    private int[] gifPressDrawables = new int[] { R.drawable.gifpressxml10,
            R.drawable.gifpressxml10, R.drawable.gifpressxml10, R.drawable.gifpressxml10,
            R.drawable.gifpressxml10, R.drawable.gifpressxml10, R.drawable.gifpressxml10,
            R.drawable.gifpressxml10, R.drawable.gifpressxml10, R.drawable.gifpressxml10,
            R.drawable.gifpressxml10, R.drawable.gifpressxml10 };
    private int[] searchPressDrawables = new int[] { R.drawable.searchpressxml10,
            R.drawable.searchpressxml20, R.drawable.searchpressxml30,
            R.drawable.searchpressxml40, R.drawable.searchpressxml50,
            R.drawable.searchpressxml60, R.drawable.searchpressxml70,
            R.drawable.searchpressxml80, R.drawable.searchpressxml90,
            R.drawable.searchpressxml100, R.drawable.searchpressxml110,
            R.drawable.searchpressxml120 };
    private int[] closePressDrawables = new int[] { R.drawable.closepressxml10,
            R.drawable.closepressxml20, R.drawable.closepressxml30,
            R.drawable.closepressxml40, R.drawable.closepressxml50,
            R.drawable.closepressxml60, R.drawable.closepressxml70,
            R.drawable.closepressxml80, R.drawable.closepressxml90,
            R.drawable.closepressxml100, R.drawable.closepressxml110,
            R.drawable.closepressxml120 };
    /**
     * Top bar backgrounds; the chosen one becomes background2 and is faded to
     * KeyboardSettings.topBgTransparency.
     */
    private int[] topBgDrawables = new int[] { R.drawable.top_bg10, R.drawable.top_bg20,
            R.drawable.top_bg30, R.drawable.top_bg40, R.drawable.top_bg50,
            R.drawable.top_bg60, R.drawable.top_bg70, R.drawable.top_bg80,
            R.drawable.top_bg90, R.drawable.top_bg100, R.drawable.top_bg110,
            R.drawable.top_bg120 };
    /**
     * Pressed key faces; the chosen one becomes emojiTabIcon and is handed to setKeyDrawables as
     * the second argument.
     */
    private int[] keyPressedDrawables = new int[] { R.drawable.key_presed10,
            R.drawable.key_presed20, R.drawable.key_presed30, R.drawable.key_presed40,
            R.drawable.key_presed50, R.drawable.key_presed60, R.drawable.key_presed70,
            R.drawable.key_presed80, R.drawable.key_presed90, R.drawable.key_presed100,
            R.drawable.key_presed110, R.drawable.key_presed120 };
    
    /**
     * Unpressed key faces; the chosen one becomes closeIcon, the first argument of
     * setKeyDrawables.
     */
    private int[] keyImages = { 
            R.drawable.key_unpresed10, R.drawable.key_unpresed20, R.drawable.key_unpresed30,R.drawable.key_unpresed40,R.drawable.key_unpresed50,
            R.drawable.key_unpresed60, R.drawable.key_unpresed70, R.drawable.key_unpresed80,R.drawable.key_unpresed90,R.drawable.key_unpresed100,
            R.drawable.key_unpresed110, R.drawable.key_unpresed120    
        };
     
    /**
     * Key preview backgrounds; the chosen one becomes menuDrawable, passed to setKeyDrawables
     * after the special-key backgrounds.
     */
    private int[] previewImages = { 
            R.drawable.preview_bg10, R.drawable.preview_bg20, R.drawable.preview_bg30, R.drawable.preview_bg40, R.drawable.preview_bg50, 
            R.drawable.preview_bg60, R.drawable.preview_bg70, R.drawable.preview_bg80, R.drawable.preview_bg90, R.drawable.preview_bg100,
            R.drawable.preview_bg110, R.drawable.preview_bg120
    };

    /**
     * Copied once when the service object is built, so a later write to the public keyColors[0]
     * does not change this value.
     * Only a starting value. onCreateInputView overwrites it from keyColors[tmpPos] or textColor.
     */
    int defaultColor = AnimeSimpleIME.keyColors[0];

    /**
     * Rebuilt by every onStartInputView around the field's current input connection and placed
     * inside footerLayout; onWindowShown calls show on it.
     */
    EmojiPanel emojiPanel = null;

    /**
     * True from the first delete of a run until the next character key. Only that first delete
     * records hasPendingText and lastTextBefore.
     */
    boolean isCandidateShown;
    /**
     * The word the suggestion tasks work on. updateSuggestions derives it from the text before the
     * cursor, itemClickListener sets it to the picked word or its mapped target, and the swipe
     * task sets it from a background thread.
     */
    String currentWord = "";
    /**
     * List shown in the suggestion strip. The background tasks replace it, itemClickListener may
     * add the typed word to it, and returnToDefaultLanguage clears it.
     */
    ArrayList<String> suggestionWords = null;
    /**
     * Starts at -1. While it is negative, handleLongPress uses the view's own haptic tap;
     * otherwise it is passed to vibratorHelper.vibrate.
     */
    private long lastEventTime = -1L;
    /**
     * Pixels added to keyboardView's height when sizing the emoji footer, the language list and
     * the number popup. Starts at 6; updateKeyboardHeight replaces it with 3 dp converted to
     * pixels.
     */
    int extraHeight = 6;
    /**
     * Records that the menu or the emoji footer is open. clickListener opens the menu when it is
     * false and closes everything when it is true. onKey clears it before every key, and -5000
     * sets it again when showing the emoji footer.
     */
    boolean autoCapitalize2 = false;

    // Toggles the menu panel shown in place of the keyboard.
    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
        	// Each click, in either direction, marks the emoji panel and the menu closed.
        	emojiPanelShown = false;
            // So the next character key keeps appending to cachedText instead of emptying it
            // first.
            AnimeSimpleIME.setClearTextOnNextKey(false);
            KeyboardSettings.menuClosed = true;
            // The template frame is hidden whichever way the menu toggles.
            candidateFrame.setVisibility(View.GONE);
            if(customTextOptionPad.getVisibility() == View.VISIBLE)
            	customTextOptionPad.setVisibility(View.GONE);
            customTextOptionPad.removeAllViews();
			// False means nothing is open yet, so this tap opens the menu panel. True means the
			// menu or the emoji footer is showing, so the tap closes it and restores the key grid.
			if (!autoCapitalize2) {

                isVisible = true;
				keepKeyboardOpen = true;
                AnimeSimpleIME.showMenu(AnimeSimpleIME.this);

				autoCapitalize2 = true;
			} else {
                // animateOnSwitch asks for the layout to be rebuilt from the current settings
                // before the grid reappears. It is cleared at the end of every click, so it
                // applies to one close only.
                if(KeyboardSettings.animateOnSwitch) {
                    AnimeSimpleIME.resetKeyboardState(AnimeSimpleIME.this);
                    AnimeSimpleIME.getKeyboardView(AnimeSimpleIME.this).setKeyboard(AnimeSimpleIME.getCurrentKeyboard(AnimeSimpleIME.this));
                    AnimeSimpleIME.getKeyboardView(AnimeSimpleIME.this).setAnimation(AnimationUtils
                            .loadAnimation(getApplicationContext(),
                                    R.anim.fadein));
                }

                autoCapitalize2 = false;
				Animation animMenu = AnimationUtils.loadAnimation(
                        getApplicationContext(), R.anim.fadeout_popup);
				// The menu views are hidden and removed only when the fade-out ends, so the
				// animation still has its content to draw; candidateBar is hidden at the same
				// moment.
				animMenu.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
                        AnimeSimpleIME.getCustomMenuLayout(AnimeSimpleIME.this).setVisibility(View.GONE);
                        AnimeSimpleIME.getCustomMenuLayout(AnimeSimpleIME.this).removeAllViews();
						candidateBar.setVisibility(View.GONE);
					}
				});
                AnimeSimpleIME.getCustomMenuLayout(AnimeSimpleIME.this).startAnimation(animMenu);
                // This lands in clearKeyIcons, which strips the icons of the special keys on
                // currentKeyboard; clearKeyIcons does not read the boolean passed here.
                AnimeSimpleIME.setKeyboardLocked(AnimeSimpleIME.this, false);
				// isVisible is still true when the menu was opened and closed without using one of
				// its buttons, so the fade-in only runs after a menu button cleared it.
				if (!isVisible)
                    AnimeSimpleIME.getKeyboardView(AnimeSimpleIME.this).setAnimation(
							AnimationUtils.loadAnimation(
                                    AnimeSimpleIME.this.getApplicationContext(),
									R.anim.fadein));
                AnimeSimpleIME.getKeyboardView(AnimeSimpleIME.this).setVisibility(
						View.VISIBLE);

                // getBottomLayout returns footerLayout, the emoji footer, so closing also hides
                // the emoji panel; the menu itself lives in bottomPanel.
                AnimeSimpleIME.getBottomLayout(AnimeSimpleIME.this).setVisibility(View.GONE);
			}
            // Reset on every click, so a rebuild requested through animateOnSwitch is applied by
            // at most one close.
            KeyboardSettings.animateOnSwitch=false;
		}
	};

    /**
     * Caps tables parallel to fullLayouts: entry i must be the same language as fullLayouts[i],
     * because applyKeyIcons indexes this array with the same layoutIndex that selectLayout used
     * for the lower-case layout.
     */
    int[] capsLayoutResIds = { R.xml.caps_eng_default_querty0,
            R.xml.caps_eng_default_querty1, R.xml.caps_eng_default_querty2,
            R.xml.caps_arabic_default_querty7,
            R.xml.caps_bulgarian_default_querty4,
            R.xml.caps_catalan_default_querty12,
            R.xml.caps_croatian_default_querty17,
            R.xml.caps_czech_default_querty41,
            R.xml.caps_danish_default_querty13,
            R.xml.caps_dutch_default_querty23,
            R.xml.caps_dutch1_default_querty43, 
            R.xml.caps_french_default_querty16,
			R.xml.caps_finnish_default_querty29,
			R.xml.caps_georgian_default_querty10,
			R.xml.caps_german_default_querty14, R.xml.caps_greek_default_querty3,
			R.xml.caps_hebrew_default_querty9, R.xml.caps_hindi_default_querty8,
			R.xml.caps_hun_default_querty21,
			R.xml.caps_indonesian_default_querty18,
			R.xml.caps_italian_default_querty19,
			R.xml.caps_japanese_default_querty39,
			R.xml.caps_korean_default_querty11,
			R.xml.caps_korean1_default_querty45,
			R.xml.caps_lithu_default_querty20,
			R.xml.caps_malay_default_querty22,
			R.xml.caps_norwe_default_querty24,
			R.xml.caps_persian_default_querty34,
			R.xml.caps_polish_default_querty25,
			R.xml.caps_portug_default_querty26,
			R.xml.caps_roman_default_querty27,
			R.xml.caps_russian_default_querty5,
			R.xml.caps_serbian_default_querty33,
			R.xml.caps_spanish_default_querty15,
			R.xml.caps_slovak_default_querty28,
			R.xml.caps_swedish_default_querty30,
			R.xml.caps_tagalog_default_querty31,
			R.xml.caps_thai_default_querty35, R.xml.caps_turkish_default_querty37,
			R.xml.caps_turkishfkey_default_querty42,
			R.xml.caps_ukrai_default_querty32, R.xml.caps_urdu_default_querty6,
			R.xml.caps_viet_default_querty40,
			R.xml.caps_chai1_default_querty36,
			R.xml.caps_chai2_default_querty38,
			R.xml.caps_chai3_default_querty44,
            R.xml.caps_belarusian_default_querty0,
			R.xml.caps_estonian_default_querty0, R.xml.caps_icelandic_default_querty0,
			R.xml.caps_kirghiz_default_querty0,
			R.xml.caps_latvian_default_querty0,
			R.xml.caps_macedonain_default_querty0,
    };
    /**
     * Caps-lock tables parallel to fullLayouts, read by refreshKeyboard with the same layoutIndex,
     * so their order must match entry for entry.
     */
    int[] capsOnLayoutResIds = { R.xml.capson_eng_default_querty0,
            R.xml.capson_eng_default_querty1, R.xml.capson_eng_default_querty2,
            R.xml.capson_arabic_default_querty7,
            R.xml.capson_bulgarian_default_querty4,
            R.xml.capson_catalan_default_querty12,
            R.xml.capson_croatian_default_querty17,
            R.xml.capson_czech_default_querty41,
            R.xml.capson_danish_default_querty13,
            R.xml.capson_dutch_default_querty23,
            R.xml.capson_dutch1_default_querty43,
            R.xml.capson_french_default_querty16,
			R.xml.capson_finnish_default_querty29,
			R.xml.capson_georgian_default_querty10,
			R.xml.capson_german_default_querty14, R.xml.capson_greek_default_querty3,
			R.xml.capson_hebrew_default_querty9, R.xml.capson_hindi_default_querty8,
			R.xml.capson_hun_default_querty21,
			R.xml.capson_indonesian_default_querty18,
			R.xml.capson_italian_default_querty19,
			R.xml.capson_japanese_default_querty39,
			R.xml.capson_korean_default_querty11,
			R.xml.capson_korean1_default_querty45,
			R.xml.capson_lithu_default_querty20,
			R.xml.capson_malay_default_querty22,
			R.xml.capson_norwe_default_querty24,
			R.xml.capson_persian_default_querty34,
			R.xml.capson_polish_default_querty25,
			R.xml.capson_portug_default_querty26,
			R.xml.capson_roman_default_querty27,
			R.xml.capson_russian_default_querty5,
			R.xml.capson_serbian_default_querty33,
			R.xml.capson_spanish_default_querty15,
			R.xml.capson_slovak_default_querty28,
			R.xml.capson_swedish_default_querty30,
			R.xml.capson_tagalog_default_querty31,
			R.xml.capson_thai_default_querty35, R.xml.capson_turkish_default_querty37,
			R.xml.capson_turkishfkey_default_querty42,
			R.xml.capson_ukrai_default_querty32, R.xml.capson_urdu_default_querty6,
			R.xml.capson_viet_default_querty40,
			R.xml.capson_chai1_default_querty36,
			R.xml.capson_chai2_default_querty38,
			R.xml.capson_chai3_default_querty44,
            R.xml.capson_belarusian_default_querty0,
			R.xml.capson_estonian_default_querty0, R.xml.capson_icelandic_default_querty0,
			R.xml.capson_kirghiz_default_querty0,
			R.xml.capson_latvian_default_querty0,
			R.xml.capson_macedonain_default_querty0,
    };

    /**
     * Caps tables for layoutMode 1, parallel to altLayouts and indexed by the same layoutIndex in
     * applyKeyIcons.
     */
    int[] capsKey3LayoutResIds = { R.xml.caps_eng_default_querty3key0,
            R.xml.caps_eng_default_querty3key1, R.xml.caps_eng_default_querty3key2,
            R.xml.caps_arabic_default_querty3key7,
            R.xml.caps_bulgarian_default_querty3key4,
            R.xml.caps_catalan_default_querty3key12,
            R.xml.caps_croatian_default_querty3key17,
            R.xml.caps_czech_default_querty3key41,
            R.xml.caps_danish_default_querty3key13,
            R.xml.caps_dutch_default_querty3key23,
            R.xml.caps_dutch1_default_querty3key43,
            R.xml.caps_french_default_querty3key16,
            R.xml.caps_finnish_default_querty3key29,
            R.xml.caps_german_default_querty3key14,
            R.xml.caps_german_default_querty3key14,
            R.xml.caps_greek_default_querty3key3,
            R.xml.caps_hebrew_default_querty3key9,
            R.xml.caps_hindi_default_querty3key8,
            R.xml.caps_hun_default_querty3key21,
            R.xml.caps_indonesian_default_querty3key18,
            R.xml.caps_italian_default_querty3key19,
            R.xml.caps_japanese_default_querty3key39,
            R.xml.caps_korean_default_querty3key11,
            R.xml.caps_korean1_default_querty3key45,
            R.xml.caps_lithu_default_querty3key20,
            R.xml.caps_malay_default_querty3key22,
            R.xml.caps_norwe_default_querty3key24,
            R.xml.caps_persian_default_querty3key34,
            R.xml.caps_polish_default_querty3key25,
            R.xml.caps_portug_default_querty3key26,
            R.xml.caps_roman_default_querty3key27,
            R.xml.caps_russian_default_querty3key5,
            R.xml.caps_serbian_default_querty3key33,
            R.xml.caps_spanish_default_querty3key15,
            R.xml.caps_slovak_default_querty3key28,
            R.xml.caps_swedish_default_querty3key30,
            R.xml.caps_tagalog_default_querty3key31,
            R.xml.caps_thai_default_querty3key35,
            R.xml.caps_turkish_default_querty3key37,
            R.xml.caps_turkishfkey_default_querty3key42,
            R.xml.caps_ukrai_default_querty3key32,
            R.xml.caps_urdu_default_querty3key6,
            R.xml.caps_viet_default_querty3key40,
            R.xml.caps_chai1_default_querty3key36,
            R.xml.caps_chai2_default_querty3key38,
            R.xml.caps_chai3_default_querty3key44,
            R.xml.caps_belarusian_default_querty3key0,
            R.xml.caps_estonian_default_querty3key0,
            R.xml.caps_icelandic_default_querty3key0,
            R.xml.caps_kirghiz_default_querty3key0,
            R.xml.caps_latvian_default_querty3key0,
            R.xml.caps_macedonain_default_querty3key0
    };

    /**
     * Caps-lock tables for layoutMode 1, parallel to altLayouts and indexed by the same
     * layoutIndex in refreshKeyboard.
     */
    int[] capsOnKey3LayoutResIds = { R.xml.capson_eng_default_querty3key0,
            R.xml.capson_eng_default_querty3key1, R.xml.capson_eng_default_querty3key2,
            R.xml.capson_arabic_default_querty3key7,
            R.xml.capson_bulgarian_default_querty3key4,
            R.xml.capson_catalan_default_querty3key12,
            R.xml.capson_croatian_default_querty3key17,
            R.xml.capson_czech_default_querty3key41,
            R.xml.capson_danish_default_querty3key13,
            R.xml.capson_dutch_default_querty3key23,
            R.xml.capson_dutch1_default_querty3key43,
            R.xml.capson_french_default_querty3key16,
            R.xml.capson_finnish_default_querty3key29,
            R.xml.capson_german_default_querty3key14,
            R.xml.capson_german_default_querty3key14,
            R.xml.capson_greek_default_querty3key3,
            R.xml.capson_hebrew_default_querty3key9,
            R.xml.capson_hindi_default_querty3key8,
            R.xml.capson_hun_default_querty3key21,
            R.xml.capson_indonesian_default_querty3key18,
            R.xml.capson_italian_default_querty3key19,
            R.xml.capson_japanese_default_querty3key39,
            R.xml.capson_korean_default_querty3key11,
            R.xml.capson_korean1_default_querty3key45,
            R.xml.capson_lithu_default_querty3key20,
            R.xml.capson_malay_default_querty3key22,
            R.xml.capson_norwe_default_querty3key24,
            R.xml.capson_persian_default_querty3key34,
            R.xml.capson_polish_default_querty3key25,
            R.xml.capson_portug_default_querty3key26,
            R.xml.capson_roman_default_querty3key27,
            R.xml.capson_russian_default_querty3key5,
            R.xml.capson_serbian_default_querty3key33,
            R.xml.capson_spanish_default_querty3key15,
            R.xml.capson_slovak_default_querty3key28,
            R.xml.capson_swedish_default_querty3key30,
            R.xml.capson_tagalog_default_querty3key31,
            R.xml.capson_thai_default_querty3key35,
            R.xml.capson_turkish_default_querty3key37,
            R.xml.capson_turkishfkey_default_querty3key42,
            R.xml.capson_ukrai_default_querty3key32,
            R.xml.capson_urdu_default_querty3key6,
            R.xml.capson_viet_default_querty3key40,
            R.xml.capson_chai1_default_querty3key36,
            R.xml.capson_chai2_default_querty3key38,
            R.xml.capson_chai3_default_querty3key44,
            R.xml.capson_belarusian_default_querty3key0,
            R.xml.capson_estonian_default_querty3key0,
            R.xml.capson_icelandic_default_querty3key0,
            R.xml.capson_kirghiz_default_querty3key0,
            R.xml.capson_latvian_default_querty3key0,
            R.xml.capson_macedonain_default_querty3key0
    };

    /**
     * Letter layouts for layoutMode 0, one per language position. layoutIndex is also the key for
     * showNumberPopup and updateLay2ButtonVisibility, so reordering this table changes which
     * languages those switches match.
     */
    int[] fullLayouts = { R.xml.eng_default_querty0,
            R.xml.eng_default_querty1, R.xml.eng_default_querty2,
            R.xml.arabic_default_querty7, R.xml.bulgarian_default_querty4,
            R.xml.catalan_default_querty12, R.xml.croatian_default_querty17,
            R.xml.czech_default_querty41, R.xml.danish_default_querty13,
            R.xml.dutch_default_querty23, R.xml.dutch1_default_querty43,
			R.xml.french_default_querty16, R.xml.finnish_default_querty29,
			R.xml.georgian_default_querty10, R.xml.german_default_querty14,
			R.xml.greek_default_querty3, R.xml.hebrew_default_querty9,
			R.xml.hindi_default_querty8, R.xml.hun_default_querty21,
			R.xml.indonesian_default_querty18, R.xml.italian_default_querty19,
			R.xml.japanese_default_querty39,
			R.xml.korean_default_querty11,
			R.xml.korean1_default_querty45,
			R.xml.lithu_default_querty20,
			R.xml.malay_default_querty22,
			R.xml.norwe_default_querty24,
			R.xml.persian_default_querty34,
			R.xml.polish_default_querty25,
			R.xml.portug_default_querty26,
			R.xml.roman_default_querty27,
			R.xml.russian_default_querty5,
			R.xml.serbian_default_querty33,
			R.xml.spanish_default_querty15,
			R.xml.slovak_default_querty28,
			R.xml.swedish_default_querty30,
			R.xml.tagalog_default_querty31,
			R.xml.thai_default_querty35,
			R.xml.turkish_default_querty37,
			R.xml.turkishfkey_default_querty42,
			R.xml.ukrai_default_querty32,
			R.xml.urdu_default_querty6,
			R.xml.viet_default_querty40,
			R.xml.chai1_default_querty36,
			R.xml.chai2_default_querty38,
			R.xml.chai3_default_querty44,
            R.xml.belarusian_default_querty0,
            R.xml.estonian_default_querty0,
            R.xml.icelandic_default_querty0,
            R.xml.kirghiz_default_querty0,
            R.xml.latvian_default_querty0,
            R.xml.macedonain_default_querty0
    };
    /**
     * Letter layouts for layoutMode 1, in the same language order as fullLayouts, read by
     * selectLayout, showLowerCaseKeys and the -2830 reload.
     */
    int[] altLayouts = { R.xml.eng_default_querty3key0,
            R.xml.eng_default_querty3key1, R.xml.eng_default_querty3key2,
            R.xml.arabic_default_querty3key7, R.xml.bulgarian_default_querty3key4,
            R.xml.catalan_default_querty3key12,
            R.xml.croatian_default_querty3key17,
            R.xml.czech_default_querty3key41, R.xml.danish_default_querty3key13,
            R.xml.dutch_default_querty3key23, R.xml.dutch1_default_querty3key43,
            R.xml.french_default_querty3key16,
            R.xml.finnish_default_querty3key29,
            R.xml.german_default_querty3key14,
            R.xml.german_default_querty3key14, R.xml.greek_default_querty3key3,
            R.xml.hebrew_default_querty3key9, R.xml.hindi_default_querty3key8,
            R.xml.hun_default_querty3key21,
            R.xml.indonesian_default_querty3key18,
            R.xml.italian_default_querty3key19,
            R.xml.japanese_default_querty3key39,
            R.xml.korean_default_querty3key11,
            R.xml.korean1_default_querty3key45,
            R.xml.lithu_default_querty3key20,
            R.xml.malay_default_querty3key22,
            R.xml.norwe_default_querty3key24,
            R.xml.persian_default_querty3key34,
            R.xml.polish_default_querty3key25,
            R.xml.portug_default_querty3key26,
            R.xml.roman_default_querty3key27,
            R.xml.russian_default_querty3key5,
            R.xml.serbian_default_querty3key33,
            R.xml.spanish_default_querty3key15,
            R.xml.slovak_default_querty3key28,
            R.xml.swedish_default_querty3key30,
            R.xml.tagalog_default_querty3key31,
            R.xml.thai_default_querty3key35,
            R.xml.turkish_default_querty3key37,
            R.xml.turkishfkey_default_querty3key42,
            R.xml.ukrai_default_querty3key32,
            R.xml.urdu_default_querty3key6,
            R.xml.viet_default_querty3key40,
            R.xml.chai1_default_querty3key36,
            R.xml.chai2_default_querty3key38,
            R.xml.chai3_default_querty3key44,
            R.xml.belarusian_default_querty3key0,
            R.xml.estonian_default_querty3key0,
            R.xml.icelandic_default_querty3key0,
            R.xml.kirghiz_default_querty3key0,
            R.xml.latvian_default_querty3key0,
            R.xml.macedonain_default_querty3key0
    };

    /**
     * The word that was being typed when a suggestion was picked. onShake commits it over the
     * field text; key-up, close, destroy and a completed shake reset it to empty, which makes
     * onShake do nothing.
     */
    String currentCategory = "";

    // Commits a tapped suggestion, or adds the typed word to the user dictionary.
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long rowId) {
        	// A pick ends any swiped-word state, so the next delete removes one character again.
        	isPanelShown=false;
            // Restores autoCaps from the saved setting, undoing any per-field clearing by
            // onStartInputView until the next field starts.
            AnimeSimpleIME.autoCaps=KeyboardSettings.autoCapitalize;
            hasPendingText = false;
            String word = (String) adapterView.getItemAtPosition(position);
            // With no current word there is nothing to commit or save, so the tap does nothing at
            // all.
            if (!currentWord.equals("")) {
                currentCategory = currentWord;
                // SuggestionLoadTask shows "Touch to add" after an unknown word and puts the typed
                // word in quotes when it is not among the suggestions. Tapping either saves the
                // lower-cased word to userWords instead of committing text.
                if (
                        word.equals("Touch to add") ||
                                (word.startsWith("\"") && word.endsWith("\"")))
                {


                    // The word is also appended to the strip's list; an exception, for example
                    // when suggestionWords is null, is ignored and the word is still saved to
                    // userWords below.
                    if (!KeyboardSettings.userWords.contains(currentWord.toLowerCase())) {
                        try {

                            suggestionWords.add(currentWord.toLowerCase());
                        } catch (Exception e) {
                        }
                    }
                    // Added whether or not the check above found it already present.
                    KeyboardSettings.userWords.add(currentWord.toLowerCase());
                } else {
                    // While "Touch to add" is still listed, any other entry, which is the typed
                    // word itself, also just saves the word.
                    if (!suggestionWords.contains("Touch to add")) {

                        getCurrentInputConnection()
                                .getExtractedText(new ExtractedTextRequest(), 0).text.toString().trim();

                        // Everything before the cursor, used both to decide how the pick is
                        // committed and to remember it in currentLanguage.
                        CharSequence charSequence = getCurrentInputConnection().getTextBeforeCursor(Integer.MAX_VALUE, 0);


                        // handlingKey true means a space or an earlier pick just ended a word, so
                        // the pick is appended and nothing is deleted. The leading space is added
                        // only when the trimmed text already contains a space: for a field holding
                        // "hello " the trimmed text has none, so "word" is committed right after
                        // the existing space.
                        if (handlingKey) {
                            currentLanguage=""+charSequence;
                            charSequence = ("" + charSequence).trim();
                            String committed = word;
                            if (charSequence.toString().contains(" ")) {

                                committed=" "+word;
                            }

                            getCurrentInputConnection().commitText(
                                    committed , 1);


                        } else {
                            // Otherwise the partly typed last word is replaced by the pick.
                            currentLanguage=""+charSequence;
                            charSequence = ("" + charSequence).trim();
                            String completeWord="";
                            String committed;
                            if(charSequence.toString().contains(" ")) {
                                // replace the last typed word
                                completeWord=charSequence.toString().substring(charSequence.toString().lastIndexOf(" "), charSequence.toString().length());
                                // deleteSurroundingText removes completeWord.length() characters
                                // before the cursor and nothing after it. For "hello
                                // wor", lastIndexOf(" ") is 5, so completeWord is " wor" (4
                                // characters, leading space included), and " word" is committed in
                                // its place.
                                getCurrentInputConnection().deleteSurroundingText(
                                        completeWord.length(), 0);
                                committed = " " + word;
                            }else{
                                // no space: replace everything typed so far and capitalize
                                getCurrentInputConnection().deleteSurroundingText(
                                        charSequence.toString().length(), 0);
                                // Without a space, the trimmed text is one partial word: all of it
                                // is deleted and the pick is committed with its first letter
                                // upper-cased and a trailing space, so "wor" becomes "Word ".
                                committed = word.substring(0, 1).toUpperCase()
                                        + word.substring(1, word.length())+" ";

                            }

                            getCurrentInputConnection().commitText(
                                    committed		 , 1);

                            // Further picks now append instead of replacing, until the next key
                            // resets the flag.
                            handlingKey = true;
                        }

                        currentWord = "";

                        // WordMappings pairs source and target words by index. A picked source
                        // word switches currentWord to its target, so the prediction below starts
                        // from the target; lastIndexOf picks the last pairing when a source
                        // appears more than once.
                        String nWord = word;
                        if (WordMappings.sourceWords.contains(nWord.trim())) {
                            int idx = WordMappings.sourceWords.lastIndexOf(nWord
                                    .trim());
                            nWord = WordMappings.targetWords.get(idx);
                        }
                        currentWord = nWord.trim();

                        // When the template frame is open and text has been gathered, the template
                        // list is shown again and refiltered by the last sentence.
                        if (wordAdapter != null && candidateFrame.getVisibility()==View.VISIBLE) {
                            if(cachedText.length()>0) {
                                suggestionList2.setVisibility(View.VISIBLE);
                                candidateBar2.setVisibility(View.GONE);

                                // If the current field text is not contained in cachedText,
                                // cachedText is replaced by the whole field text, so the filter
                                // includes the word just committed.
                                if(!cachedText.contains((String)inputService.getCurrentInputConnection()
                                        .getExtractedText(new ExtractedTextRequest(), 0).text))
                                    cachedText=(String)inputService.getCurrentInputConnection()
                                            .getExtractedText(new ExtractedTextRequest(), 0).text;

                                wordAdapter.getFilter().filter(lastSentenceOf(AnimeSimpleIME.this));
                            }
                        }

                        // Next-word prediction for the picked word runs in the background; the
                        // return skips the saved-word toast and panel switch below.
                        if(KeyboardSettings.useThreadPool)
                            new PredictionTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        else
                            new PredictionTask().execute();
                        return;
                    } else {
                        if (!KeyboardSettings.userWords.contains(currentWord.toLowerCase())) {
                            KeyboardSettings.userWords.add(currentWord.toLowerCase());
                        }
                    }
                }
                // Reached only after a word was saved through "Touch to add", a quoted entry, or
                // any entry while "Touch to add" is listed.
                Toast.makeText(getApplicationContext(), "Word Added Successfully", Toast.LENGTH_LONG).show();
                currentWord = "";
                primaryPanel.setVisibility(View.GONE);
                secondaryPanel.setVisibility(View.VISIBLE);
            }
        }
    };

    Dialog dialog = null;

    /**
     * The constructor's lasting effect is publishing this instance through the static
     * inputService, which commitWord and itemClickListener read.
     */
    public AnimeSimpleIME() {
        new ArrayList<>();
        inputService = this;
    }

	/**
	 * layoutMode 0 to 4 picks a table and layoutIndex picks its entry; any other mode keeps the
	 * previous keyboard. The English tables hold three entries, so layoutIndex must be 0 to 2 for
	 * modes 2 to 4; modes 0 and 1 read the 52-entry fullLayouts and altLayouts.
	 */
	private void selectLayout() {

		int layout = KeyboardSettings.layoutMode;

		// Unlike showLowerCaseKeys, this only builds currentKeyboard; callers must pass it to
		// keyboardView.setKeyboard themselves, as loadTemplateList, -2256 and onCreateInputView
		// do.
		switch (layout) {
		case 0:
			currentKeyboard = new HeightAdjustedKeyboard(this,
					fullLayouts[KeyboardSettings.layoutIndex], modeIndex, 0);
			break;
		case 1:
			currentKeyboard = new HeightAdjustedKeyboard(this,
					altLayouts[KeyboardSettings.layoutIndex], modeIndex, 0);
			break;
		case 2:
			currentKeyboard = new HeightAdjustedKeyboard(this,
					defaultLayouts[KeyboardSettings.layoutIndex], modeIndex, 0);
			break;
		case 3:
			currentKeyboard = new HeightAdjustedKeyboard(this,
					engLayoutsRight[KeyboardSettings.layoutIndex], modeIndex, 0);
			break;
		case 4:
			currentKeyboard = new HeightAdjustedKeyboard(this,
					engLayoutsLeft[KeyboardSettings.layoutIndex], modeIndex, 0);
			break;

		}
	}

	/**
	 * Replaces the key grid with a three-column grid of numbered buttons inside bottomPanel. What
	 * tapping a button does is decided by ButtonGridAdapter; this method only chooses how many
	 * buttons there are and sizes the panel.
	 */
	private void showNumberPopup() {
		bottomPanel.removeAllViews();
		keyboardView.setVisibility(View.GONE);

		LinearLayout mCustomMenu = new LinearLayout(getApplicationContext());

		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		param.setMargins(10, 0, 10, 15);

		mCustomMenu.setGravity(Gravity.CENTER);
		mCustomMenu.setBackgroundResource(R.drawable.popup_box_bg);
		mCustomMenu.setLayoutParams(param);
		GridView mGrid = new GridView(getApplicationContext());
		mGrid.setNumColumns(3);
		mGrid.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		mGrid.setVerticalSpacing(15);
		ArrayList<String> numberValues = new ArrayList<String>();
		// The button count depends on layoutIndex: index 0 offers "1" to "5", the listed indexes
		// offer only "1" and every other index offers "1" and "2". For example layoutIndex 13
		// shows one button and layoutIndex 5 shows two.
		int currentLayout = KeyboardSettings.layoutIndex;
		switch (currentLayout) {
		case 0:
			numberValues.add("1");
			numberValues.add("2");
			numberValues.add("3");
			numberValues.add("4");
			numberValues.add("5");
			break;
		case 3:
		case 13:
		case 17:
		case 21:
		case 22:
		case 23:
		case 27:
		case 32:
		case 37:
		case 41:
		case 42:
		case 43:
		case 44:
		case 45:
			numberValues.add("1");
			break;
		default:
			numberValues.add("1");
			numberValues.add("2");
		}

		ButtonGridAdapter adapter = new ButtonGridAdapter(getApplicationContext(), numberValues);
		mGrid.setAdapter(adapter);
		mCustomMenu.addView(mGrid);
		mCustomMenu.setAnimation(AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.fadein));

		// The panel takes the key grid's last measured height plus extraHeight, so it covers the
		// area the grid just gave up; if the grid was never laid out, getHeight is 0.
		RelativeLayout.LayoutParams bottomLayoutParam = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, keyboardView.getHeight()
				+ extraHeight);

		bottomPanel.setLayoutParams(bottomLayoutParam);
		// The panel's own background is removed so only the inner layout's popup_box_bg shows.
		bottomPanel.setBackgroundDrawable(null);
		bottomPanel.setVisibility(View.VISIBLE);
		bottomPanel.addView(mCustomMenu);

	}
	/**
	 * Inflates the menu layout, wires each button and shows the menu in bottomPanel at the key
	 * grid's height, after hiding the template pad, candidate bar and emoji footer. Called from
	 * clickListener through the static showMenu.
	 */
	private void showMenu() {

		int layout;

		layout = R.layout.menu_poup_kb_green;

		LayoutInflater inflater = (LayoutInflater) getLayoutInflater();
		View kbView = inflater.inflate(layout, null);

		View btnTheme = kbView.findViewById(R.id.btnTheme);
		View btnFonts = kbView.findViewById(R.id.btnFonts);
		View btnEdit = kbView.findViewById(R.id.btnEdit);
		View btnTemplate = kbView.findViewById(R.id.btnTemplate);
		View btnSpeak = kbView.findViewById(R.id.btnSpeak);
		View btnSetting = kbView
				.findViewById(R.id.btnSetting);
		View btnLayout = kbView
				.findViewById(R.id.btnLayout);

		View mLanguage = kbView
				.findViewById(R.id.btnLanguage);

		// The language button opens the language list through showTemplateView, which runs
		// showKeyboardView.
		mLanguage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				showTemplateView(AnimeSimpleIME.this);
				isVisible = false;
			}
		});

		btnTheme.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				isVisible = false;
				// The activity-launching buttons add FLAG_ACTIVITY_NEW_TASK because the start
				// comes from a service context, which has no task of its own for the activity.
				Intent themesList = new Intent(getApplicationContext(),AnimeListThemeActivity.class);
				themesList.putExtra("fromKbd", true);
				themesList.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					|Intent.FLAG_ACTIVITY_CLEAR_TOP
					|Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(themesList);
				getCustomMenuLayout(AnimeSimpleIME.this).removeAllViews();
			}
		});

		btnFonts.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				isVisible = false;
				Intent mainMenu = new Intent(getApplicationContext(), AnimeFontLoadActivity.class);
				mainMenu.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						|Intent.FLAG_ACTIVITY_CLEAR_TOP
						|Intent.FLAG_ACTIVITY_CLEAR_TASK);
				mainMenu.putExtra("fontflg", true);
				startActivity(mainMenu);
			}
		});

		btnSetting.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				isVisible = false;
				Intent mKeyboardSettings = new Intent(getApplicationContext(),
						AnimeKeyboardSettingActivity.class);
				mKeyboardSettings.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						|Intent.FLAG_ACTIVITY_CLEAR_TOP
						|Intent.FLAG_ACTIVITY_CLEAR_TASK);
				mKeyboardSettings.putExtra("backflg", true);
				startActivity(mKeyboardSettings);
				getCustomMenuLayout(AnimeSimpleIME.this).removeAllViews();
			}
		});

		// Marks the menu open in KeyboardSettings; clickListener marks it closed on the next tap.
		refreshMenuState();
		btnEdit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				isVisible = false;
				primaryPanel.setVisibility(View.GONE);

				secondaryPanel.setVisibility(View.VISIBLE);
				if (candidateBar.getVisibility() == View.VISIBLE)
					candidateBar.setVisibility(View.GONE);

				getBottomLayout(AnimeSimpleIME.this).setVisibility(
						View.GONE);
				getOptionPadLayout(AnimeSimpleIME.this).removeView(candidateView);
				getOptionPadLayout(AnimeSimpleIME.this).removeView(suggestionList);
				getCustomMenuLayout(AnimeSimpleIME.this).setVisibility(View.GONE);
				customTextOptionPad.setVisibility(View.GONE);
				getKeyboardView(AnimeSimpleIME.this).setVisibility(View.VISIBLE);
				// The editor layout is built with 1 as the last constructor argument, like the
				// number and symbol layouts, while letter layouts use 0; editMode then tells other
				// code that editor keys are active.
				setCurrentKeyboard(AnimeSimpleIME.this,
						new HeightAdjustedKeyboard(getApplicationContext(),
								R.xml.editor, modeIndex, 1));
				setKeyboardLocked(AnimeSimpleIME.this, true);
				getKeyboardView(AnimeSimpleIME.this).setKeyboard(getCurrentKeyboard(AnimeSimpleIME.this));
				KeyboardSettings.editMode = true;
				isVisible = false;

			}
		});
		// autoCapitalize here is the voice-availability flag from onStartInputView; when it is off
		// the voice button is hidden.
		if (!autoCapitalize)
		{
			btnSpeak.setVisibility(View.GONE);
		}

		btnTemplate.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				try {
					isVisible = false;
					setClearTextOnNextKey(false);
					keepKeyboardOpen = false;

					getBottomLayout(AnimeSimpleIME.this).setVisibility(
							View.GONE);
					getOptionPadLayout(AnimeSimpleIME.this).removeView(candidateView);
					getOptionPadLayout(AnimeSimpleIME.this).removeView(suggestionList);
					getCustomMenuLayout(AnimeSimpleIME.this).setVisibility(View.GONE);
					candidateBar2.setVisibility(View.GONE);
					// Fills cachedText from the field and opens the template list through
					// loadTemplateList; any exception leaves the panels as already changed above.
					loadTemplatesFromInput(AnimeSimpleIME.this);
				} catch (Exception e) {
				}

			}
		});

		btnSpeak.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				try {
					
					// getLanguageTag returns "en-US" whatever layout is active, so voice input is
					// requested in that language.
					String text = getLanguageTag(AnimeSimpleIME.this);
					getShiftHelper(AnimeSimpleIME.this).startVoiceInput(text);

				} catch (Exception e) {
					Toast.makeText(getApplicationContext(),
							"Error", Toast.LENGTH_LONG).show();
				}
			}
		});
		btnLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// The layout button opens the number grid built by showNumberPopup.
				showNumberPopup(AnimeSimpleIME.this);

			}
		});

		if (customTextOptionPad.getVisibility() == View.VISIBLE) {
			customTextOptionPad.setVisibility(View.GONE);
		}
		customTextOptionPad.removeAllViews();
		if (candidateBar.getVisibility() == View.VISIBLE) {
			candidateBar.setVisibility(View.GONE);
		}
		footerLayout.setVisibility(View.GONE);
		bottomPanel.setVisibility(View.VISIBLE);
		bottomPanel.removeAllViews();
		bottomPanel.setGravity(Gravity.LEFT);
		// The menu panel takes keyboardView's current height so it fills the area of the key grid.
		RelativeLayout.LayoutParams bottomLayoutParam = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, keyboardView.getHeight());

		bottomPanel.setLayoutParams(bottomLayoutParam);
		bottomPanel.setAnimation(AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.fadein));

		bottomPanel.addView(kbView);
		isVisible = true;

	}

	/**
	 * The menu is being built, so it is now open; clickListener marks it closed again on the next
	 * tap of the menu button.
	 */
	private void refreshMenuState() {
		KeyboardSettings.menuClosed = false;
	}

	/**
	 * The emoji button only hides the template frame and routes through onKey with code -5000, so
	 * the footer toggle logic lives in one place.
	 */
	private void setupEmojiButton() {

		emojiButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				candidateFrame.setVisibility(View.GONE);
				isVisible = false;
				// onKey does not read the keyCodes array; internal calls pass an array of -1
				// values only to fill the parameter.
				onKey(-5000, new int[] { -1, -1, -1, -1, -1, -1, -1, -1, -1,
						-1, -1, -1 });
			}
		});
	}

	/**
	 * Called at the start of onCreateInputView; does nothing while no dialog is stored.
	 */
	private void dismissDialog() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	/**
	 * Walks every key of currentKeyboard and nulls the icon of shift (-1), space (32), delete
	 * (-5), done (-4) and the -978903 and -2264 keys, so those keys draw their labels. Other
	 * codes, including the first group, keep their icons. The boolean parameter is not read.
	 */
	@SuppressWarnings("deprecation")
	private void clearKeyIcons( boolean shin) {
		for (Keyboard.Key k : currentKeyboard.getKeys()) {
			int code = Integer.parseInt("" + k.codes[0]);
			switch (code) {
			case -6002:
			case -6003:
			case -2830:
			case -2831:
				continue;
			case -978903:
			case -2264:
			case -1: // SHIFT
			case 32: // SPACE
			case -5: // DELETE
			case -4: // DONE

				k.icon = null;
				break;
			default:
				continue;

			}

		}
	}

	/**
	 * Called after a delete in fields without a special Enter action. When the field is now empty
	 * and KeyboardSettings.isEditMode() is true, it turns shift on and locks
	 * KeyboardSettings.shiftLocked so the next letter starts upper case. The char argument is not
	 * read.
	 */
	private void updateShiftState(String currentWord, char lastWord) {

		if (currentWord.length() <= 0 && KeyboardSettings.isEditMode()) {

			capsOn = true;
			isHardKeyboard = false;
			KeyboardSettings.shiftLocked = true;
			keyboardView.setShifted(true);
			keyboardView.invalidate();

		}
	}

	// Deletes the character before the cursor, or both halves of a surrogate pair
	private void deleteLastCharacter() {
		try {
			InputConnection ic = getCurrentInputConnection();
			String tag = "";

			// charAt(0) throws when nothing precedes the cursor; the outer catch then ends the
			// method without deleting anything.
			char lastChar = (char) ic.getTextBeforeCursor(1, 0).charAt(0);
			// Letters, control characters, digits and a high surrogate fall straight through to a
			// one-character delete; only another defined character checks one further back.
			if (Character.isLetter(lastChar)) {
				tag = "isLetter";
				Log.d("main", tag);
			}
			else if (Character.isISOControl(lastChar)) {
				tag = "isIsoCHar";
				Log.d("main", tag);
			}
			else if (Character.isDigit(lastChar)) {
				tag = "isDigit";
				Log.d("main", tag);
			}
			else if (Character.isHighSurrogate(lastChar)) {
				tag = "isHigh Surrogate";
				Log.d("main", tag);
			}
			else if (Character.isDefined(lastChar)) {
				Log.d("main", "isDefined");
				// Of the two characters before the cursor, index 0 is the farther one. If it is a
				// high surrogate, the two form one code point such as an emoji and both are
				// removed, so no lone surrogate is left in the field.
				char emoji = (char) ic.getTextBeforeCursor(2, 0).charAt(0);
				if (Character.isHighSurrogate(emoji)) {
					Log.d("main", "isEmoji");
					ic.deleteSurroundingText(2, 0);
					return;
				}
			}
			
			ic.deleteSurroundingText(1, 0);
			return;

		} catch (Exception e) {}
	
	}

	//English
	private String getLanguageTag() {
		return "en-US";
	}

	/**
	 * Binds the language list and syncs the shift state with the character before the cursor.
	 */
	private void showKeyBoard(View parent) {
		// Cleared here, so a menu built after the language list was shown hides the voice button.
		autoCapitalize = false;
		languageList = (ListView) parent.findViewById(R.id.keyboardlang);

		if(KeyboardSettings.languageAdapter!=null){
			languageList.setAdapter(KeyboardSettings.languageAdapter);
		}
		try {
			// With caps lock on, the caps flags are simply kept set. Otherwise the character
			// before the cursor decides.
			if (composing2) {
				capsOn = true;
				isCapsLock = true;
			} else {
				char currentLetter = getCurrentInputConnection().getTextBeforeCursor(1, 0).charAt(0);
				// capsOn is cleared and shift is then sent, and onKey toggles capsOn to true, so
				// an upper-case letter right before the cursor leaves the keyboard shifted.
				if (Character.isLetter(currentLetter) && Character.isUpperCase(currentLetter)) {
					if(KeyboardSettings.autoCapitalize){
						isCapsLock = false;
						capsOn = false;
						onKey(Keyboard.KEYCODE_SHIFT, new int[]{-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1});
					}
				}
			}
		} catch (Exception e) {
			// Reached when nothing can be read before the cursor, for example an empty field where
			// charAt(0) throws. Unless composing2 is set, the keyboard then starts shifted and
			// applyKeyIcons loads the caps layout.
			if(! composing2 ){
				capsOn = true;
				isHardKeyboard = false;
				applyKeyIcons();
			}
		}
	}

	/**
	 * Loads the dictionary file that matches the selected language, if it exists.
	 */
	private void loadDictionary() {
		try{
			String path = KeyboardSettings.selectedLangName;
			// The language name is cut at the first "(" or, failing that, the first ".", and the
			// rest names the file: "en(US)" looks for dictionaries/en.txt and "french.v2" for
			// dictionaries/french.txt.
			if(path.contains("(")) {
				int pathLength = path.indexOf("(", 0);
				path = path.substring(0, pathLength);
			} else if(path.indexOf(".", 0)>=0){
				int pathLength = path.indexOf(".", 0);
				path = path.substring(0, pathLength);
			}
			File dexFile = new File(KeyboardSettings.dataDirectory + "/dictionaries/" + path + ".txt");
			Log.d("main", "file exist? " + dexFile.exists() + "  FilePAth: " + dexFile.getAbsolutePath());

			// Only called from onCreateInputView while dictionaryWords is empty. A missing file
			// leaves it empty, and any exception is swallowed.
			if(dexFile.exists()) {
				new DictionaryLoadTask(getApplicationContext()).execute(dexFile);
			}
		} catch (Exception ex){

		}
	}

	/**
	 * Replaces the word being typed with the chosen suggestion.
	 *
	 * @param word
	 */
	public static void commitWord(String word){
		try{
			// Shows the button bar in place of the suggestion strip if it is hidden.
			if(secondaryPanel.getVisibility() == View.GONE){
				primaryPanel.setVisibility(View.GONE);
				secondaryPanel.setVisibility(View.VISIBLE);
			}
			clearTextOnNextKey = false;
			keepKeyboardOpen = true;
			// The last sentence typed (what the template list was filtered by) is assumed to sit
			// right before the cursor. Exactly its length in characters is removed.
			inputService.getCurrentInputConnection().deleteSurroundingText(lastSentenceOf((AnimeSimpleIME) inputService).length(),0);
			KeyboardSettings.composingWord = "";

			String text = word;
			if(inputService.getCurrentInputConnection().getTextBeforeCursor(Integer.MAX_VALUE,0).toString().length()==0){
				// The first letter is upper-cased when no text precedes the cursor, so at the start
				// of the field "hello" is committed as "Hello ". An empty word throws here, after
				// the composing word was already deleted, and the catch ends the method.
				text = (text.substring(0, 1).toUpperCase() + text.substring(1, text.length()));
			}

			// A space always follows the committed pick.
			inputService.getCurrentInputConnection().commitText(text+" ",1);
			// If the field text is not contained in cachedText, cachedText is replaced by the
			// whole field text so later filtering sees the pick.
			if(!cachedText.contains((String) inputService.getCurrentInputConnection().getExtractedText(new ExtractedTextRequest(), 0).text)){
				cachedText = (String) inputService.getCurrentInputConnection().getExtractedText(new ExtractedTextRequest(), 0).text;
			}
			// Hiding the template frame stops later keys from feeding cachedText and refiltering
			// the list.
			candidateFrame.setVisibility(View.GONE);
		}catch (Exception ex){}
	}

	/**
	 * Finds the template, menu and panel views in inputView and attaches the button listeners. It
	 * must run after inputView is inflated and the buttons are found, and before any handler that
	 * reads bottomPanel, customTextOptionPad, secondaryPanel or candidateFrame. The
	 * candidateLayout parameter is not read.
	 */
	private void setupMenus(final View candidateLayout) {

		candidateBar2 = inputView.findViewById(R.id.templateLayout);

		final ImageButton addTemplate = (ImageButton) inputView.findViewById(R.id.addTemplate);
		addTemplate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// If the suggestion strip is showing, it is emptied and the button bar shown
				// instead.
				if (secondaryPanel.getVisibility() == View.GONE) {
					primaryPanel.setVisibility(View.GONE);
					suggestionWords = null;
					suggestionWords = new ArrayList<String>();
					suggestionList3.setAdapter(KeyboardSettings.createAdapter(getApplicationContext(),
							suggestionWords,candidateOffset,
							suggestionList3.getWidth()));
					secondaryPanel.setVisibility(View.VISIBLE);
				}
				// One leading space is dropped, so a template never starts with the space that
				// followed earlier text.
				if(cachedText.startsWith(" ")) cachedText = cachedText.substring(1,cachedText.length());
				// With nothing typed there is no template to add.
				if (cachedText.length() == 0) return;
				String toAdd = cachedText;
				// Removes cachedText.length() characters before the cursor on the assumption that
				// they are exactly the template text just typed; a single space is committed in
				// their place at the end.
				inputService.getCurrentInputConnection()
						.deleteSurroundingText(cachedText.length(), 0);

				prefsEditor = prefs.edit();
				String sentence = lastSentenceOf(AnimeSimpleIME.this);
				// Text not ending in "?" or "." gets a full stop on both values. Example:
				// cachedText "Hi there. See you" gives sentence "See you." and toAdd "Hi there.
				// See you.", and both are saved.
				if (!cachedText.substring((cachedText.length() - 1), cachedText.length()).equals("?")
						&& !cachedText.substring((cachedText.length() - 1), cachedText.length()).equals(".")) {
					toAdd += ".";
					sentence += ".";
				}
				// Both the last sentence and the whole text are added, each only if not listed yet
				// (for one-sentence text they are equal), as in the saved set.
				if (sentence.trim().length() > 0 && !KeyboardSettings.templates.contains(sentence.trim())) KeyboardSettings.templates.add(sentence.trim());
				// The templates are copied into a new HashSet for putStringSet, which keeps no
				// order or duplicates; commit() writes it synchronously before the list is
				// rebuilt.
				Set<String> Templates = new HashSet<String>();

				if (!KeyboardSettings.templates.contains(toAdd)) KeyboardSettings.templates.add(toAdd);
				setClearTextOnNextKey(true);
				candidateFrame.setVisibility(View.GONE);
				suggestionList2.setVisibility(View.VISIBLE);

				Templates.addAll(KeyboardSettings.templates);

				prefsEditor.putStringSet("templates", Templates);
				prefsEditor.commit();

				// This adapter is given the templates list itself, whereas loadTemplateList passes
				// a new ArrayList built from it.
				wordAdapter = new SuggestionAdapter(
						getApplicationContext(), KeyboardSettings.templates);
				suggestionList2.setAdapter(wordAdapter);

				suggestionList2.setTextFilterEnabled(true);
				// The space replaces the deleted template text, and cachedText starts over empty.
				getCurrentInputConnection().commitText(" ", 1);
				cachedText = "";
				Toast.makeText(getApplicationContext(),
						"Successfully Template Added", Toast.LENGTH_LONG).show();

			}
		});
		setupHorizontalList();
		bottomPanel = inputView.findViewById(R.id.customMenulay);
		customTextOptionPad = (RelativeLayout) inputView.findViewById(R.id.customText_option_pad);

		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isVisible = false;
				// Hides the keyboard window; stopping the shake detector and clearing
				// currentCategory mean a later shake commits nothing.
				requestHideSelf(0);
				getKeyboardView(AnimeSimpleIME.this).closing();
				if (ShakeDetector.isRunning()) {
					ShakeDetector.stop();
				}
				currentCategory = "";
			}
		});

		((ImageButton) inputView.findViewById(R.id.setKeyboardLay1Btn))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						switchToLanguage0();
					}
				});

		((ImageButton) inputView.findViewById(R.id.setKeyboardLay2Btn))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						switchToLanguage1();
					}
				});

		// Vibration and key sounds are prepared here rather than in onCreate, so they are
		// refreshed with each new input view.
		vibratorHelper = VibratorHelper.getInstance(this);
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		secondaryPanel = (LinearLayout) inputView.findViewById(R.id.mainMenuLay);
		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				candidateFrame.setVisibility(View.GONE);
				keepKeyboardOpen = true;
				isVisible = false;
				// The search screen is started only when KeyboardSettings.searchOpen says it is
				// not already open.
				if(!KeyboardSettings.searchOpen){
					Intent intent = new Intent(getApplicationContext(), AnimeSearchGoogleActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					intent.putExtra("fontflg", true);
					startActivity(intent);
				}
			}
		});
		// Assigned last; the listeners above that read it run only on later clicks, after this
		// assignment.
		candidateFrame = (FrameLayout) inputView.findViewById(R.id.fl_template);
	}


	/**
	 * Computes the keyboard height for the current orientation.
	 */
	private void updateKeyboardHeight(){
		Display display = ((WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			// -1 means no saved height. Portrait then takes a third of the display height: 1920
			// pixels gives 640.
			if(KeyboardSettings.keyboardHeight == -1){
				modeIndex = metrics.heightPixels / 3;
			} else {
				modeIndex = KeyboardSettings.keyboardHeight;
			}
		}
		else {
			if(KeyboardSettings.keyboardHeightLand == -1) {
				// Landscape without a saved height takes half the display height and also stores
				// it as defaultLandscapeHeight: a 1080-pixel-high display gives 540.
				modeIndex = KeyboardSettings.defaultLandscapeHeight = metrics.heightPixels / 2;
			} else {
				modeIndex = KeyboardSettings.keyboardHeightLand;
			}
		}
		KeyboardSettings.dpToPx(getApplicationContext(), 40);
		// autoCaps is re-enabled every time the view is rebuilt; onStartInputView may clear it
		// again for the field type.
		autoCaps = true;
		// 3 dp converted to pixels, for example 9 pixels at a 3.0 density scale.
		extraHeight = KeyboardSettings.dpToPx(getApplicationContext(),3.0f);
	}


	/**
	 * Returns the word-count map that PredictionTask fills; the raw Map type lets it hold the
	 * HashMap<String, Integer> set there.
	 */
	static Map getSuggestionMap(AnimeSimpleIME ime) {
		return ime.keyCodeIndex;
	}

	/**
	 * Returns the trimmed text after the last "." or "?" in cachedText, or all of cachedText
	 * trimmed when neither occurs. "Hi. How are you? Fine" gives "Fine" and "Done." gives an empty
	 * string.
	 */
	private String getLastSentence() {
		String sentence = cachedText.trim();

		if (cachedText.contains(".") || cachedText.contains("?")) {
			sentence = cachedText.substring(
					cachedText.lastIndexOf(".", cachedText.length()-1) > cachedText
							.lastIndexOf("?", cachedText.length()-1) ? cachedText
							.lastIndexOf(".", cachedText.length()-1) + 1 : cachedText
							.lastIndexOf("?", cachedText.length()-1) + 1, cachedText.length())
					.trim();
		}
		sentence = sentence.trim();
		return sentence;

	}

	/**
	 * Returns footerLayout, the emoji footer, not bottomPanel.
	 */
	static RelativeLayout getBottomLayout(AnimeSimpleIME ime) {
		return ime.footerLayout;
	}


	/**
	 * Only touches clipboardHelper: if it is running it is cancelled, and timerWasRunning records
	 * whether that happened.
	 */
	private void updateShiftState(){
		if (clipboardHelper.isRunning()) {
			timerWasRunning = true;
			clipboardHelper.cancel();
		} else {
			timerWasRunning = false;
		}
	}

	static HeightAdjustedKeyboard getCurrentKeyboard(AnimeSimpleIME ime){
		return ime.currentKeyboard;
	}

	static AnimeMyKeypadKeyboardView getKeyboardView(AnimeSimpleIME ime){
		return ime.keyboardView;
	}

	/**
	 * Returns the InputTimer on which the menu's voice button calls startVoiceInput.
	 */
	static InputTimer getShiftHelper(AnimeSimpleIME ime) {
		return ime.clipboardHelper;
	}

	/**
	 * Returns bottomPanel, the panel that holds the menu and the number grid.
	 */
	static RelativeLayout getCustomMenuLayout(AnimeSimpleIME ime) {
		return ime.bottomPanel;
	}

	/**
	 * Returns contents1Layout, from which the menu's edit and template buttons remove
	 * candidateView and suggestionList.
	 */
	static RelativeLayout getOptionPadLayout(AnimeSimpleIME ime) {
		return ime.contents1Layout;
	}

	static void setSuggestionMap(AnimeSimpleIME ime, Map suggestionMap){
		ime.keyCodeIndex = suggestionMap;
	}

	static void setCurrentKeyboard(AnimeSimpleIME ime, HeightAdjustedKeyboard keyboard){
		ime.currentKeyboard = keyboard;
	}
	/**
	 * Loads the lower-case layout through showLowerCaseKeys; used by the delayed shift release.
	 */
	static void refreshKeyboardLayout(AnimeSimpleIME ime){
		ime.showLowerCaseKeys();
	}

	/**
	 * Only rebuilds currentKeyboard through selectLayout; the caller must still call setKeyboard.
	 */
	static void resetKeyboardState(AnimeSimpleIME ime) {
		ime.selectLayout();
	}

	static void showNumberPopup(AnimeSimpleIME ime){
		ime.showNumberPopup();
	}
	static void showMenu(AnimeSimpleIME ime){
		ime.showMenu();
	}

	/**
	 * Runs clearKeyIcons on the current keyboard; the boolean is passed on but not read there.
	 */
	static void setKeyboardLocked(AnimeSimpleIME ime,boolean locked){
		ime.clearKeyIcons(locked);
	}

	static void deleteLastCharacter(AnimeSimpleIME ime){
		ime.deleteLastCharacter();
	}

	static String getLanguageTag(AnimeSimpleIME ime){
		return ime.getLanguageTag();
	}

	/**
	 * Opens the template list through loadTemplateList.
	 */
	static void loadTemplatesFromInput(AnimeSimpleIME ime) {
		ime.loadTemplateList();
	}

	/**
	 * Shows the language list through showKeyboardView.
	 */
	static void showTemplateView(AnimeSimpleIME ime){
		ime.showKeyboardView();
	}

	static String lastSentenceOf(AnimeSimpleIME ime) {
		return ime.getLastSentence();
	}

	/**
	 * Called by clipboardHelper's trigger; cancels that timer through updateShiftState().
	 */
	static void updateShiftFromHelper(AnimeSimpleIME ime){
		ime.updateShiftState();
	}

	static void setClearTextOnNextKey(boolean clear){
		clearTextOnNextKey = clear;
	}

	/**
	 * The layoutMode branches must stay parallel to those in applyKeyIcons, which pick the caps
	 * counterpart of each array. A layoutMode outside 0 to 4 keeps the previous keyboard. Search
	 * mode indexes the e-mail layouts by layoutMode, not by layoutIndex.
	 */
	private void showLowerCaseKeys() {
		// In search mode, KeyboardLayouts.emailLayouts must hold an entry for every layoutMode in
		// use.
		if (isSearchMode) {
			currentKeyboard = new HeightAdjustedKeyboard(AnimeSimpleIME.this,
					KeyboardLayouts.emailLayouts[KeyboardSettings.layoutMode], modeIndex, 0);
			keyboardView.setKeyboard(currentKeyboard);
		} else
			if (KeyboardSettings.layoutMode == 0) {

			currentKeyboard = new HeightAdjustedKeyboard(AnimeSimpleIME.this,
					fullLayouts[KeyboardSettings.layoutIndex], modeIndex, 0);
			keyboardView.setKeyboard(currentKeyboard);
		} else if (KeyboardSettings.layoutMode == 1) {
			currentKeyboard = new HeightAdjustedKeyboard(AnimeSimpleIME.this,
					altLayouts[KeyboardSettings.layoutIndex], modeIndex, 0);
			keyboardView.setKeyboard(currentKeyboard);
		} else if (KeyboardSettings.layoutMode == 2) {
			currentKeyboard = new HeightAdjustedKeyboard(AnimeSimpleIME.this,
					defaultLayouts[KeyboardSettings.layoutIndex], modeIndex, 0);
			keyboardView.setKeyboard(currentKeyboard);
		} else if (KeyboardSettings.layoutMode == 3) {
			currentKeyboard = new HeightAdjustedKeyboard(AnimeSimpleIME.this,
					engLayoutsRight[KeyboardSettings.layoutIndex], modeIndex, 0);
			keyboardView.setKeyboard(currentKeyboard);
		} else if (KeyboardSettings.layoutMode == 4) {
			currentKeyboard = new HeightAdjustedKeyboard(AnimeSimpleIME.this,
					engLayoutsLeft[KeyboardSettings.layoutIndex], modeIndex, 0);
			keyboardView.setKeyboard(currentKeyboard);
		}

		clearKeyIcons(false);
		keyboardView.invalidateAllKeys();
	}

	/**
	 * Plays a sound effect for the pressed code when soundEnabled is set; onPress calls it only
	 * when soundOnPress is set.
	 */
	private void playKeySound(int key) {
		if (KeyboardSettings.soundEnabled) {
			// These map key codes to AudioManager sound effects. 32 is the space character.
			if (key == Keyboard.KEYCODE_DELETE) {
				key = AudioManager.FX_KEYPRESS_DELETE;
			} else if (key == Keyboard.KEYCODE_DONE) {
				key = AudioManager.FX_KEYPRESS_RETURN;
			} else if (key == 32) {
				key = AudioManager.FX_KEYPRESS_SPACEBAR;
			} else {
				key = AudioManager.FX_KEYPRESS_STANDARD;
			}
			float volume;

			volume = KeyboardSettings.soundVolume;
			// A saved volume of exactly 0 skips playSoundEffect altogether; any other value is
			// passed through unchanged.
			if (volume != 0)
				audioManager.playSoundEffect(key, volume);
		}
	}

	/**
	 * Opens the template list: cachedText takes the whole field text, the template frame is shown,
	 * the letter layout is rebuilt and a filtering SuggestionAdapter over a copy of the templates
	 * is installed. From then on character keys grow cachedText and refilter the list by
	 * getLastSentence. Any exception stops it quietly part-way.
	 */
	private void loadTemplateList() {
		try{
			cachedText = (String) inputService.getCurrentInputConnection().getExtractedText(new ExtractedTextRequest(), 0).text;
			candidateFrame.setVisibility(View.VISIBLE);
			selectLayout();
			keyboardView.setKeyboard(currentKeyboard);
			suggestionList2 = (ListView) inputView.findViewById(R.id.list_view);
			wordAdapter = new SuggestionAdapter(getApplicationContext(),  new ArrayList<String>(KeyboardSettings.templates));
			suggestionList2.setAdapter(wordAdapter);
			suggestionList2.setTextFilterEnabled(true);
		} catch (Exception ex){

		}
	}

	/**
	 * Binds the suggestion strip and routes its taps to itemClickListener, so primaryPanel must be
	 * found here before any key tries to show it.
	 */
	private void setupHorizontalList() {
		primaryPanel = (LinearLayout) inputView.findViewById(R.id.hintword);
		suggestionList3 = (HorizontalListView) inputView.findViewById(R.id.horizontalListView1);
		suggestionList3.setVisibility(View.VISIBLE);
		Drawable dividerDrawable = getResources().getDrawable(R.drawable.divider);

		if (KeyboardSettings.showDivider) {
			suggestionList3.setDivider(dividerDrawable);
		}
		// The divider width is set even when no divider drawable was installed.
		suggestionList3.setDividerWidth(2);
		suggestionList3.setOnItemClickListener(itemClickListener);
	}

	/**
	 * Shows the language list: updates the second-layout button, binds the list and shift state
	 * through showKeyBoard and hides the menu. In panelMode 0 it shows candidateBar at the key
	 * grid's height and hides the grid and emoji footer.
	 */
	private void showKeyboardView() {
		updateLay2ButtonVisibility();
		showKeyBoard(inputView);
		if (bottomPanel.getVisibility() == View.VISIBLE) {
			bottomPanel.setVisibility(View.GONE);
		}
		if (KeyboardSettings.panelMode == 0) {
			candidateBar.setVisibility(View.VISIBLE);
			candidateBar.setLayoutParams(new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT, keyboardView.getHeight() + extraHeight));
			candidateBar.setAnimation(AnimationUtils.loadAnimation(
					getApplicationContext(), R.anim.fadein));
			keyboardView.setVisibility(View.GONE);
			footerLayout.setVisibility(View.GONE);
			// Shift is turned off while the language list covers the keys.
			capsOn = false;
		}
	}


	/**
	 * Loads the upper-case layout for the current layoutMode and layoutIndex, or the caps e-mail
	 * layout in search mode, then nulls the icons of the special keys. Callers set capsOn and
	 * isHardKeyboard around the call.
	 */
	private void applyKeyIcons() {

		if (isSearchMode) {

			currentKeyboard = new HeightAdjustedKeyboard(AnimeSimpleIME.this,
					KeyboardLayouts.capsEmailLayouts[KeyboardSettings.layoutMode], modeIndex, 0);
			keyboardView.setKeyboard(currentKeyboard);
		} else if (KeyboardSettings.layoutMode == 0) {

			currentKeyboard = new HeightAdjustedKeyboard(AnimeSimpleIME.this,
					capsLayoutResIds[KeyboardSettings.layoutIndex], modeIndex, 0);
			keyboardView.setKeyboard(currentKeyboard);
		} else if (KeyboardSettings.layoutMode == 1) {

			currentKeyboard = new HeightAdjustedKeyboard(AnimeSimpleIME.this,
					capsKey3LayoutResIds[KeyboardSettings.layoutIndex], modeIndex, 0);
			keyboardView.setKeyboard(currentKeyboard);
		} else if (KeyboardSettings.layoutMode == 2) {
			currentKeyboard = new HeightAdjustedKeyboard(AnimeSimpleIME.this,
					capsDefaultLayouts[KeyboardSettings.layoutIndex], modeIndex, 0);
			keyboardView.setKeyboard(currentKeyboard);
		} else if (KeyboardSettings.layoutMode == 3) {
			currentKeyboard = new HeightAdjustedKeyboard(AnimeSimpleIME.this,
					capsRightLayouts[KeyboardSettings.layoutIndex], modeIndex, 0);
			keyboardView.setKeyboard(currentKeyboard);
		} else if (KeyboardSettings.layoutMode == 4) {
			currentKeyboard = new HeightAdjustedKeyboard(AnimeSimpleIME.this,
					capsLeftLayoutIds[KeyboardSettings.layoutIndex], modeIndex, 0);
			keyboardView.setKeyboard(currentKeyboard);
		}

		for (Keyboard.Key currentKey : currentKeyboard.getKeys()) {
			int keyCode = Integer.parseInt("" + currentKey.codes[0]);
			// The same key set as clearKeyIcons written as negations: only -978903, -2264, -1, 32,
			// -5 and -4 reach the icon line; everything else continues.
			if (!(keyCode == -978903 || keyCode == -2264 || keyCode == -1 || keyCode == 32)) {
				if (keyCode == -6003 || keyCode == -6002 || keyCode == -2831
						|| keyCode == -2830) {
					continue;
				} else if ((keyCode != -5) && (keyCode != -4)) {
					continue;
				}
			}
			// Special keys (shift, space, delete, done and the like) show their label only
			currentKey.icon = null;

		}
		keyboardView.invalidateAllKeys();
	}

	/**
	 * As for indices 1 to 4, -2830 reloads the letters after layoutMode is set.
	 */
	public void switchToLanguage0() {
		autoCapitalize2=false;
        composing2 = false;
        candidateBar.setVisibility(View.GONE);
		keyboardView.setVisibility(View.VISIBLE);
		footerLayout.setVisibility(View.GONE);
		KeyboardSettings.layoutMode = 0;
		onKey(-2830,new int[]{-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1});
		// composing2 was just set false, so this runs whenever shiftState is set. It sends the -1 key
		// after clearing capsOn and isHardKeyboard.
		if (!composing2) {
			if( KeyboardSettings.shiftState) {
				isHardKeyboard = false;
				capsOn = false;
				onKey(-1, new int[]{-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1});
			}
		}
		// The stored flag always equals the layoutMode set above. commit() writes synchronously
		// before the animation starts.
		prefsEditor.putInt("flg_lang_change", 0);
		prefsEditor.commit();
		keyboardView.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fadein));
	}

	/**
	 * Same steps as switchToLanguage0 for layoutMode 1, except that -2830 is sent before the
	 * candidate bar and emoji footer are hidden; onKey makes the key grid visible in either order.
	 */
	public void switchToLanguage1() {
		autoCapitalize2=false;
		composing2 = false;
		KeyboardSettings.layoutMode = 1;

		onKey(-2830,new int[]{-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1});
		candidateBar.setVisibility(View.GONE);
		keyboardView.setVisibility(View.VISIBLE);
		footerLayout.setVisibility(View.GONE);
		if (!composing2) {
			if( KeyboardSettings.shiftState) {
					isHardKeyboard = false;
					capsOn = false;
					onKey(-1, new int[]{-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1});
			}
		}
		prefsEditor.putInt("flg_lang_change", 1);
		prefsEditor.commit();
		keyboardView.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fadein));
	}

	/**
	 * Same steps for layoutMode 2, whose table has three entries, so layoutIndex must be 0 to 2
	 * when this runs.
	 */
	public void switchToLanguage2() {
		autoCapitalize2=false;
        composing2 = false;
		KeyboardSettings.layoutMode = 2;
        onKey(-2830,new int[]{-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1});
        candidateBar.setVisibility(View.GONE);
		keyboardView.setVisibility(View.VISIBLE);
		footerLayout.setVisibility(View.GONE);
		if (!composing2) {
			if( KeyboardSettings.shiftState) {
					isHardKeyboard = false;
					capsOn = false;
					onKey(-1, new int[]{-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1});
			}
		}
		prefsEditor.putInt("flg_lang_change", 2);
		prefsEditor.commit();
		keyboardView.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fadein));

	}

	/**
	 * Same steps for layoutMode 3, the right-hand English tables, which also take only layoutIndex
	 * 0 to 2.
	 */
	public void switchToLanguage3() {
		autoCapitalize2=false;
        composing2 = false;
		KeyboardSettings.layoutMode = 3;
        onKey(-2830,new int[]{-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1});
        candidateBar.setVisibility(View.GONE);
		keyboardView.setVisibility(View.VISIBLE);
		footerLayout.setVisibility(View.GONE);
		if (!composing2) {
			if( KeyboardSettings.shiftState) {
					isHardKeyboard = false;
					capsOn = false;
					onKey(-1, new int[]{-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1});
			}
		}
		prefsEditor.putInt("flg_lang_change", 3);
		prefsEditor.commit();
		keyboardView.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fadein));
	}

	/**
	 * Same steps for layoutMode 4, the left-hand English tables, which also take only layoutIndex
	 * 0 to 2.
	 */
	public void switchToLanguage4() {
		autoCapitalize2=false;
        composing2 = false;
		KeyboardSettings.layoutMode = 4;
        onKey(-2830,new int[]{-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1});
        candidateBar.setVisibility(View.GONE);
		keyboardView.setVisibility(View.VISIBLE);
		footerLayout.setVisibility(View.GONE);
		if (!composing2) {
			if( KeyboardSettings.shiftState) {
					isHardKeyboard = false;
					capsOn = false;
					onKey(-1, new int[]{-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1});
			}
		}
		prefsEditor.putInt("flg_lang_change", 4);
		prefsEditor.commit();
		keyboardView.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fadein));
	}

	/**
	 * Like switchToLanguage0, but it also re-initialises the view's paints, restores search mode
	 * for an e-mail field in layout 0 (colorFilterApplied is set only there), empties the
	 * suggestion list and shows the button bar.
	 */
	public void returnToDefaultLanguage() {
		autoCapitalize2=false;
		keyboardView.initPaints();
		composing2 = false;
		// isSearchMode is left unchanged when layout 0 is active without colorFilterApplied.
		if (KeyboardSettings.layoutIndex!=0) {
			isSearchMode=false;
		}else if (colorFilterApplied) {
			isSearchMode=true;
		}
		candidateBar.setVisibility(View.GONE);

		keyboardView.setVisibility(View.VISIBLE);
		footerLayout.setVisibility(View.GONE);
		KeyboardSettings.layoutMode =0;
		onKey(-2830,new int[]{-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1});
		// As in switchToLanguage1-4, shift is sent again only when it was on.
		if (!composing2) {
			if( KeyboardSettings.shiftState) {
					isHardKeyboard = false;
					capsOn = false;
					onKey(-1, new int[]{-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1});
			}
		}
		prefsEditor.putInt("flg_lang_change", 0);
		prefsEditor.commit();
		// A failure here, such as panels not yet found, is ignored so the fade-in still runs.
		try{if (suggestionWords != null) suggestionWords.clear();
		primaryPanel.setVisibility(View.GONE);
		secondaryPanel.setVisibility(View.VISIBLE);}catch (Exception e){}
		keyboardView.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fadein));

	}

	/**
	 * Maps positions 0 to 4 to the switch method for the same layoutMode, fading bottomPanel out
	 * and emptying it. Any other index returns before bottomPanel is touched.
	 */
	public void selectLanguageByIndex(int index) {
		switch (index) {
			case (0):bottomPanel.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fadeout));switchToLanguage0();break;
			case (1):bottomPanel.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fadeout));switchToLanguage1();break;
			case (2):bottomPanel.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fadeout));switchToLanguage2();break;
			case (3):bottomPanel.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fadeout));switchToLanguage3();break;
			case (4):bottomPanel.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fadeout));switchToLanguage4();break;
			default:return;
		}
		bottomPanel.removeAllViews();
	}

	/**
	 * Layouts 3 through 44 have no break and fall through to 45, so every listed layout hides the
	 * button exactly once more per case. Any other layout shows it again only if it is currently
	 * GONE.
	 */
	public void updateLay2ButtonVisibility(){
		 switch (KeyboardSettings.layoutIndex) {
			 case 3:	inputView.findViewById(R.id.setKeyboardLay2Btn).setVisibility(View.GONE);
			 case 13:	inputView.findViewById(R.id.setKeyboardLay2Btn).setVisibility(View.GONE);
			 case 17:	inputView.findViewById(R.id.setKeyboardLay2Btn).setVisibility(View.GONE);
			 case 21:	inputView.findViewById(R.id.setKeyboardLay2Btn).setVisibility(View.GONE);
			 case 22:	inputView.findViewById(R.id.setKeyboardLay2Btn).setVisibility(View.GONE);
			 case 23:	inputView.findViewById(R.id.setKeyboardLay2Btn).setVisibility(View.GONE);
			 case 27:	inputView.findViewById(R.id.setKeyboardLay2Btn).setVisibility(View.GONE);
			 case 32:	inputView.findViewById(R.id.setKeyboardLay2Btn).setVisibility(View.GONE);
			 case 37:	inputView.findViewById(R.id.setKeyboardLay2Btn).setVisibility(View.GONE);
			 case 41: 	inputView.findViewById(R.id.setKeyboardLay2Btn).setVisibility(View.GONE);
			 case 42:	inputView.findViewById(R.id.setKeyboardLay2Btn).setVisibility(View.GONE);
			 case 43:	inputView.findViewById(R.id.setKeyboardLay2Btn).setVisibility(View.GONE);
			 case 44:	inputView.findViewById(R.id.setKeyboardLay2Btn).setVisibility(View.GONE);
			 case 45:	{
				 inputView.findViewById(R.id.setKeyboardLay2Btn).setVisibility(View.GONE);
				 break;
			 }
			 // For example layoutIndex 5 shows the button again, while layoutIndex 17 hides it.
			 default:{   if (inputView.findViewById(R.id.setKeyboardLay2Btn).getVisibility() == View.GONE) {
				 			inputView.findViewById(R.id.setKeyboardLay2Btn).setVisibility(View.VISIBLE);
				            }
					 	 break;
			 			}
		 		 }
	}

	/**
	 * Runs when a shake is detected and a suggestion pick left currentCategory set: the whole
	 * field is replaced by text ending in currentCategory. It deletes text.length() characters
	 * before the cursor, so it expects the cursor at the end of the field.
	 */
	@Override public void onShake(float x) {
		if (!currentCategory.equals("")) {
			try {
				CharSequence text = (
						this.getCurrentInputConnection()).getExtractedText(
						new ExtractedTextRequest(), 0).text;
				// Stays empty unless the field text has a space. In that case the branch below is
				// skipped and the text goes through the final commit. Trimmed, so the space a pick
				// leaves after the first word does not count as a word break.
				CharSequence cursor = "";
				if (text.toString().contains(" ")) {
					cursor = this.
			getCurrentInputConnection().
			getTextBeforeCursor(
					Integer.MAX_VALUE, 0).toString().trim();
				}

				// Removes as many characters before the cursor as the field holds.
				this.getCurrentInputConnection()
			.deleteSurroundingText(
					text.toString().length(), 0);
				// After a delete left hasPendingText set, only currentCategory is committed.
				// Otherwise, when the trimmed text before the cursor holds a space, everything up
				// to its last space is kept and currentCategory goes after it: "see you later"
				// with currentCategory "soon" becomes "see you soon".
				if (hasPendingText) {
					this.getCurrentInputConnection()
				.commitText(
						currentCategory, 1);
				} else if (cursor.toString().contains(" ")) {
					int new_cursor = cursor.toString()
									 .lastIndexOf(" ");
					String s = cursor.toString()
				.substring(0, new_cursor)
							   + " "
							   + currentCategory;

					this.getCurrentInputConnection()
				.commitText(s, 1);

			} else { this.getCurrentInputConnection()
				.commitText(
						currentCategory, 1);
				}
				// One shake uses the remembered word up; another shake does nothing until the next
				// pick.
				hasPendingText = false;
				currentCategory = "";
				isCandidateShown = false;
			} catch (Exception e) {
			}
		}
	}


	/**
	 * Called after each committed character when suggestions and autoCaps are on. It recomputes
	 * currentWord from the text before the cursor and chooses a path by the key code: newline, "."
	 * and "," only mark textChanged and show the button bar; a space prepares next-word
	 * prediction; any other code prepares completion of the partial word.
	 */
	public void updateSuggestions(int primaryCode,InputConnection ic) {
		currentWord	="";
			 CharSequence cursor =ic.getTextBeforeCursor(Integer.MAX_VALUE,0);
			if (cursor!=null) {
				String cursorText =cursor.toString();
				switch (primaryCode){
					case (10):
					case (46):
					case (44):{
						KeyboardSettings.textChanged = true;
						if(KeyboardSettings.suggestionsEnabled) {
							primaryPanel.setVisibility(View.GONE);
							secondaryPanel.setVisibility(View.VISIBLE);
						}
						break;}
					case (32):{
						handlingKey=true;
						if(KeyboardSettings.suggestionsEnabled) {
							primaryPanel.setVisibility(View.VISIBLE);
							secondaryPanel.setVisibility(View.GONE);
						}
						if (KeyboardSettings.suggestionsEnabled) {
							cursorText = cursorText.trim().toLowerCase();
							if (cursorText.contains(" ")) {
								currentWord = cursorText.substring(cursorText.lastIndexOf(" ")+1, cursorText.length());
							} else { currentWord  = cursorText;}
							currentWord = currentWord.trim();
							if (KeyboardSettings.useThreadPool) {
								new PredictionTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
							} else{new PredictionTask().execute();
							}
							break;
						}
						break;}
					default:{
						KeyboardSettings.textChanged = true;
						if (cursorText.contains(" ")) {
							currentWord = cursorText.substring(cursorText.lastIndexOf(" ")+1, cursorText.length());
						} else { currentWord  = cursorText; }
						currentWord = currentWord.trim();
						if (KeyboardSettings.suggestionsEnabled) {
							primaryPanel.setVisibility(View.VISIBLE);
							secondaryPanel.setVisibility(View.GONE);
						}
						// No completion is started while a swiped word is showing or when the word
						// is empty.
						if (!isPanelShown) {if (currentWord.length() >= 1) {
							SuggestionLoadTask load=new SuggestionLoadTask();
							if (KeyboardSettings.useThreadPool) {
								load.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
							} else{load.execute();}
						}
						}
						break;}
				}
		}
	}


	  /**
	   * When the template frame is open, shows candidateBar2 in place of the template list.
	   */
	  public void showPrimaryPanel(){
		  if (wordAdapter!=null) {
			  if (candidateFrame.getVisibility()==View.VISIBLE) {
				  candidateBar2.setVisibility(View.VISIBLE);
				  suggestionList2.setVisibility(View.GONE);
			  }
		  }
	  }

	@Override
	public void onSensorUpdate(float zAxis, float yAxis, float xAxis) {
	}
	
	/**
	 * A negative lastEventTime selects the view's own tap feedback, which ignores the global
	 * haptic setting. Otherwise vibratorHelper handles the vibration.
	 */
	public void handleLongPress() {
		if (lastEventTime < 0) {
				if (keyboardView != null) {
					keyboardView.performHapticFeedback(
							HapticFeedbackConstants.KEYBOARD_TAP,
							HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
				}
		} else {
			if (vibratorHelper != null) {
				vibratorHelper.vibrate(lastEventTime);
			}
		}
	}

	/**
	 * Only the InputTimer is set up here; its trigger cancels it through updateShiftFromHelper.
	 * The views are built later in onCreateInputView.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		Log.i("InputMethodServiceSimpleIME", "#onCreate");
		clipboardHelper = new InputTimer(this);
		clipboardHelper.setCallback(new InputTimer.Callback() {
				  @Override public void onTrigger() {
					  updateShiftFromHelper(AnimeSimpleIME.this);}});


	}

    /**
     * Builds the whole keyboard UI from scratch: loads settings and height, resets per-session
     * flags, inflates the layout, applies either an online theme read from files or a built-in
     * theme chosen by tmpPos, finds the panels and hands the key drawables to keyboardView.
     * onStartInputView calls it again whenever inputViewCreated is false.
     */
    @Override
    public View onCreateInputView() {
        composing = false;
        handlingKey = false;
        KeyboardSettings.loadSettings(this);
        // setBackground exists from API 16; below that the deprecated setBackgroundDrawable is
        // used throughout this method.
        if (Build.VERSION.SDK_INT >= 16)
            hasBackgroundApi = true;
        // The dictionary file is loaded only while no dictionary words are held yet.
        if (KeyboardSettings.dictionaryWords.size() < 1)
            loadDictionary();
        updateKeyboardHeight();
        firstRun = true;
        KeyboardSettings.suggestionsShown = false;
        isVisible = false;
        isSearchMode = false;
        isComposing = false;
        colorFilterApplied = false;
        emojiPanelShown = false;
        clearTextOnNextKey = false;
        isCandidateShown = false;
        inputViewCreated = false;
        currentCategory = "";
        KeyboardSettings.firstInput = true;
        cachedText = "";
        autoCapitalize2 = false;
        dismissDialog();
        // Preferences and their editor are opened once and kept for later calls.
        if (prefs == null) {
            prefs = getApplicationContext().getSharedPreferences(PrefsKeys.PREFS_NAME, Context.MODE_PRIVATE);
            prefsEditor = prefs.edit();
        }
        // The choice between the online-theme branch and the built-in branch below comes from this
        // saved flag.
        KeyboardSettings.onlineThemeSelected = prefs.getBoolean("onlineThemeSelected", false);
        inputView = getLayoutInflater().inflate(R.layout.mykeypad_green10, null);
        LinearLayout topBg = inputView.findViewById(R.id.llTopBg);
        ImageButton btnTheme = inputView.findViewById(R.id.btnTheme);
        btnTheme.setOnClickListener(clickListener);
        closeButton = inputView.findViewById(R.id.closeImeButton);
        emojiButton = inputView.findViewById(R.id.btn_emoji);
        searchButton = inputView.findViewById(R.id.btn_Search);
        footerLayout = inputView.findViewById(R.id.emojiLayout);
        // selectLayout runs before the theme branch, so currentKeyboard exists for the icon loop
        // and setKeyboard at the end.
        selectLayout();
        Log.d("main", "onlineThemeSelected: " + KeyboardSettings.onlineThemeSelected);
        if (KeyboardSettings.onlineThemeSelected) {
            try {
                // The theme folder is themeRootPath + "/theme" + onlineThemeIndex + "/"; for index
                // 3 that is "<root>/theme3/".
                StringBuilder sb = new StringBuilder();
                StringBuilder sb2 = new StringBuilder();
                sb2.append(KeyboardSettings.themeRootPath);
                sb2.append("/theme");
                sb2.append(KeyboardSettings.onlineThemeIndex);
                String str2 = "/";
                sb2.append(str2);
                sb.append(sb2.toString());
                String sb3 = sb.toString();
                StringBuilder sb4 = new StringBuilder();

                // Pick the theme's drawable folder that matches the screen density
                int dp = getResources().getDisplayMetrics().densityDpi;
                String str3;
                String str4;
                // densityDpi picks the theme's drawable folder: 120 and 160 use mdpi, 240 hdpi,
                // 480 xxhdpi, and 320 or any other value xhdpi.
                if (dp != 120) {
                    if (dp != 160) {
                        if (dp != 240) {
                            if (dp != 320) {
                                if (dp != 480) {
                                    str3 = sb3 + "drawable-xhdpi/key_presed.9.png";
                                    str4 = sb3 + "drawable-xhdpi/key_unpresed.9.png";
                                    StringBuilder sb5 = new StringBuilder();
                                    sb5.append(sb3);
                                    sb5.append("drawable-xhdpi/popup_bg.9.png");
                                    sb4.append(sb5.toString());
                                } else {
                                    str3 = sb3 + "drawable-xxhdpi/key_presed.9.png";
                                    str4 = sb3 + "drawable-xxhdpi/key_unpresed.9.png";
                                    StringBuilder sb6 = new StringBuilder();
                                    sb6.append(sb3);
                                    sb6.append("drawable-xxhdpi/popup_bg.9.png");
                                    sb4.append(sb6.toString());
                                }
                            } else {
                                str3 = sb3 + "drawable-xhdpi/key_presed.9.png";
                                str4 = sb3 + "drawable-xhdpi/key_unpresed.9.png";
                                StringBuilder sb7 = new StringBuilder();
                                sb7.append(sb3);
                                sb7.append("drawable-xhdpi/popup_bg.9.png");
                                sb4.append(sb7.toString());
                            }
                        } else {
                            str3 = sb3 + "drawable-hdpi/key_presed.9.png";
                            str4 = sb3 + "drawable-hdpi/key_unpresed.9.png";
                            StringBuilder sb8 = new StringBuilder();
                            sb8.append(sb3);
                            sb8.append("drawable-hdpi/popup_bg.9.png");
                            sb4.append(sb8.toString());
                        }
                    } else {
                        str3 = sb3 + "drawable-mdpi/key_presed.9.png";
                        str4 = sb3 + "drawable-mdpi/key_unpresed.9.png";
                        StringBuilder sb9 = new StringBuilder();
                        sb9.append(sb3);
                        sb9.append("drawable-mdpi/popup_bg.9.png");
                        sb4.append(sb9.toString());
                    }
                } else {
                    str3 = sb3 + "drawable-mdpi/key_presed.9.png";
                    str4 = sb3 + "drawable-mdpi/key_unpresed.9.png";
                    StringBuilder sb10 = new StringBuilder();
                    sb10.append(sb3);
                    sb10.append("drawable-mdpi/popup_bg.9.png");
                    sb4.append(sb10.toString());
                }
                String str5 = sb4.toString();
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                // Any exception while loading these files or the button images lands in the catch
                // below, which switches to the built-in theme.
                emojiTabIcon = NinePatchFactory.create(getResources(), BitmapFactory.decodeFile(str3, options), null);
                closeIcon = NinePatchFactory.create(getResources(), BitmapFactory.decodeFile(str4, options), null);
                // Shift, space, back and enter backgrounds still come from entry 0 of the built-in
                // tables; only key faces, the preview background and the buttons come from the
                // theme folder.
                searchIcon = (NinePatchDrawable) getResources().getDrawable(shiftOffDrawables[0]);
                artIcon = (NinePatchDrawable) getResources().getDrawable(shiftOnDrawables[0]);
                backgroundPatch = (NinePatchDrawable) getResources().getDrawable(spaceDrawables[0]);
                menuIcon = (NinePatchDrawable) getResources().getDrawable(backDrawables[0]);
                candidateBg = (NinePatchDrawable) getResources().getDrawable(enterDrawables[0]);
                // Online themes colour keys with textColor instead of an entry from keyColors.
                defaultColor = KeyboardSettings.textColor;
                menuDrawable = NinePatchFactory.create(getResources(), BitmapFactory.decodeFile(str5, options), null);
                arrowBg2 = (NinePatchDrawable) getResources().getDrawable(R.drawable.arrow_2);
                arrowBg1 = (NinePatchDrawable) getResources().getDrawable(R.drawable.arrow_1);
                arrowBg4 = (NinePatchDrawable) getResources().getDrawable(R.drawable.arrow_4);
                arrowBg3 = (NinePatchDrawable) getResources().getDrawable(R.drawable.arrow_3);
                StringBuilder sb11 = new StringBuilder();
                sb11.append(sb3);
                sb11.append("menu_presed.png");
                String sb12 = sb11.toString();
                StringBuilder sb13 = new StringBuilder();
                sb13.append(sb3);
                sb13.append("menu_unpresed.png");
                String sb14 = sb13.toString();
                StringBuilder sb15 = new StringBuilder();
                sb15.append(sb3);
                sb15.append("emoji_presed.png");
                String sb16 = sb15.toString();
                StringBuilder sb17 = new StringBuilder();
                sb17.append(sb3);
                sb17.append("emoji_unpresed.png");
                String sb18 = sb17.toString();
                StringBuilder sb19 = new StringBuilder();
                sb19.append(sb3);
                sb19.append("art_presed.png");
                String sb20 = sb19.toString();
                StringBuilder sb21 = new StringBuilder();
                sb21.append(sb3);
                sb21.append("art_unpresed.png");
                String sb22 = sb21.toString();
                StringBuilder sb23 = new StringBuilder();
                sb23.append(sb3);
                sb23.append("search_presed.png");
                String sb24 = sb23.toString();
                StringBuilder sb25 = new StringBuilder();
                sb25.append(sb3);
                sb25.append("search_unpresed.png");
                String sb26 = sb25.toString();
                StringBuilder sb27 = new StringBuilder();
                sb27.append(sb3);
                sb27.append("close_presed.png");
                String sb28 = sb27.toString();
                StringBuilder sb29 = new StringBuilder();
                sb29.append(sb3);
                sb29.append("close_unpresed.png");
                String sb30 = sb29.toString();
                StringBuilder sb31 = new StringBuilder();
                sb31.append(sb3);
                sb31.append("top_bg.png");
                String sb32 = sb31.toString();
                // Each StateListDrawable pairs a "_presed" file with one state id and the matching
                // "_unpresed" file with the negated id, so the button image changes with that
                // state.
                StateListDrawable stateListDrawable = new StateListDrawable();
                stateListDrawable.addState(new int[]{16842919}, Drawable.createFromPath(sb12));
                stateListDrawable.addState(new int[]{-16842919}, Drawable.createFromPath(sb14));
                StateListDrawable stateListDrawable2 = new StateListDrawable();
                stateListDrawable2.addState(new int[]{16842919}, Drawable.createFromPath(sb16));
                stateListDrawable2.addState(new int[]{-16842919}, Drawable.createFromPath(sb18));
                StateListDrawable stateListDrawable3 = new StateListDrawable();
                stateListDrawable3.addState(new int[]{16842919}, Drawable.createFromPath(sb20));
                stateListDrawable3.addState(new int[]{-16842919}, Drawable.createFromPath(sb22));
                StateListDrawable stateListDrawable4 = new StateListDrawable();
                stateListDrawable4.addState(new int[]{16842919}, Drawable.createFromPath(sb20));
                stateListDrawable4.addState(new int[]{-16842919}, Drawable.createFromPath(sb22));
                StateListDrawable stateListDrawable5 = new StateListDrawable();
                stateListDrawable5.addState(new int[]{16842919}, Drawable.createFromPath(sb24));
                stateListDrawable5.addState(new int[]{-16842919}, Drawable.createFromPath(sb26));
                StateListDrawable stateListDrawable6 = new StateListDrawable();
                stateListDrawable6.addState(new int[]{16842919}, Drawable.createFromPath(sb28));
                stateListDrawable6.addState(new int[]{-16842919}, Drawable.createFromPath(sb30));
                if (KeyboardSettings.isColorCodeChange) {
                    // SRC_IN keeps each icon's alpha shape and replaces its colours with
                    // textColor.
                    stateListDrawable6.setColorFilter(new PorterDuffColorFilter(KeyboardSettings.textColor, PorterDuff.Mode.SRC_IN));
                    stateListDrawable.setColorFilter(new PorterDuffColorFilter(KeyboardSettings.textColor, PorterDuff.Mode.SRC_IN));
                    stateListDrawable3.setColorFilter(new PorterDuffColorFilter(KeyboardSettings.textColor, PorterDuff.Mode.SRC_IN));
                    stateListDrawable5.setColorFilter(new PorterDuffColorFilter(KeyboardSettings.textColor, PorterDuff.Mode.SRC_IN));
                    stateListDrawable2.setColorFilter(new PorterDuffColorFilter(KeyboardSettings.textColor, PorterDuff.Mode.SRC_IN));
                    stateListDrawable4.setColorFilter(new PorterDuffColorFilter(KeyboardSettings.textColor, PorterDuff.Mode.SRC_IN));
                }
                // Drawable.createFromPath returns null for a missing or unreadable file, and the
                // setAlpha call on it then throws into the fallback below.
                background2 = Drawable.createFromPath(sb32);

                // Only the top bar takes topBgTransparency. The button backgrounds are drawn at full
                // opacity.
                background2.setAlpha(KeyboardSettings.topBgTransparency);
                if (hasBackgroundApi) {
                    topBg.setBackground(background2);
                    btnTheme.setBackground(stateListDrawable);
                    emojiButton.setBackground(stateListDrawable2);
                    searchButton.setBackground(stateListDrawable5);
                    closeButton.setBackground(stateListDrawable6);
                } else {
                    topBg.setBackgroundDrawable(background2);
                    btnTheme.setBackgroundDrawable(stateListDrawable);
                    emojiButton.setBackgroundDrawable(stateListDrawable2);
                    searchButton.setBackgroundDrawable(stateListDrawable5);
                    closeButton.setBackgroundDrawable(stateListDrawable6);
                }
            } catch (Exception e) {
                // The online theme could not be loaded: fall back to the built-in default theme
                KeyboardSettings.onlineThemeSelected = false;
                // The saved theme is reset to built-in theme 0 with its folder and text colour, so
                // the next start takes the built-in path.
                prefsEditor.putBoolean("onlineThemeSelected", false);
                KeyboardSettings.selectTheme(getApplicationContext(), 0);
                prefsEditor.putBoolean("isSelectedAll", false);
                prefsEditor.putBoolean("staticTheme", true);
                prefsEditor.putString("selectedTheme", "0kitty1/kitty1 1.png");
                prefsEditor.putString("folderName", "0kitty1");
                prefsEditor.putInt("folderPosition", 0);
                prefsEditor.putString("packName", getPackageName());
                prefsEditor.putBoolean("isFirst", false);
                prefsEditor.putInt("textColorCode", -11129856);
                prefsEditor.putInt("tmpPos", 0);
                // useApply is set from API 11: apply() writes in the background, commit() blocks
                // until written.
                if (Build.VERSION.SDK_INT >= 11) {
                    KeyboardSettings.useApply = true;
                }
                if (KeyboardSettings.useApply) {
                    prefsEditor.apply();
                } else {
                    prefsEditor.commit();
                }
                // The nested call takes the built-in branch because onlineThemeSelected is now
                // false, so it does not repeat this fallback.
                onCreateInputView();
            }
        } else {
            int i2 = prefs.getInt("theme_no", 0);
            KeyboardSettings.folderNumber = prefs.getInt("folderPosition", 0) + 1;
            if (Integer.parseInt("" + KeyboardSettings.folderNumber + "" + i2) < 10) {

            }
            // tmpPos is the theme position 0 to 11. It indexes every per-theme table and
            // keyColors, and is also copied into candidateOffset and
            // KeyboardSettings.themePosition.
            int tmpPos = prefs.getInt("tmpPos", 0);
            candidateOffset = tmpPos;
            KeyboardSettings.themePosition = tmpPos;
            getResources().getDrawable(shiftOffDrawables[tmpPos]);
            getResources().getDrawable(shiftOnDrawables[tmpPos]);
            getResources().getDrawable(spaceDrawables[tmpPos]);
            getResources().getDrawable(smallSpaceDrawables[tmpPos]);
            getResources().getDrawable(enterDrawables[tmpPos]);
            getResources().getDrawable(backDrawables[tmpPos]);
            // Button backgrounds for this theme: theme button, emoji, search and close, plus the
            // top bar below.
            pressedDrawable = getResources().getDrawable(menuPressDrawables[tmpPos]);
            background = getResources().getDrawable(emojiPressDrawables[tmpPos]);
            getResources().getDrawable(artPressDrawables[tmpPos]);
            artDrawable = getResources().getDrawable(gifPressDrawables[tmpPos]);
            capsDrawable = getResources().getDrawable(searchPressDrawables[tmpPos]);
            closeDrawable = getResources().getDrawable(closePressDrawables[tmpPos]);
            background2 = getResources().getDrawable(topBgDrawables[tmpPos]);

            background2.setAlpha(KeyboardSettings.topBgTransparency);
            if (hasBackgroundApi) {
                topBg.setBackground(background2);
            } else {
                topBg.setBackgroundDrawable(background2);
            }
            // Built-in themes colour key text with their entry in keyColors.
            defaultColor = keyColors[tmpPos];

            emojiTabIcon = (NinePatchDrawable) getResources().getDrawable(keyPressedDrawables[tmpPos]);
            closeIcon = (NinePatchDrawable) getResources().getDrawable(keyImages[tmpPos]);
            searchIcon = (NinePatchDrawable) getResources().getDrawable(shiftOffDrawables[tmpPos]);
            artIcon = (NinePatchDrawable) getResources().getDrawable(shiftOnDrawables[tmpPos]);
            backgroundPatch = (NinePatchDrawable) getResources().getDrawable(spaceDrawables[tmpPos]);
            menuIcon = (NinePatchDrawable) getResources().getDrawable(backDrawables[tmpPos]);
            candidateBg = (NinePatchDrawable) getResources().getDrawable(enterDrawables[tmpPos]);
            menuDrawable = getResources().getDrawable(previewImages[tmpPos]);
            arrowBg2 = (NinePatchDrawable) getResources().getDrawable(R.drawable.arrow_2);
            arrowBg1 = (NinePatchDrawable) getResources().getDrawable(R.drawable.arrow_1);
            arrowBg4 = (NinePatchDrawable) getResources().getDrawable(R.drawable.arrow_4);
            arrowBg3 = (NinePatchDrawable) getResources().getDrawable(R.drawable.arrow_3);
            // When isColorCodeChange is set, the button backgrounds and artDrawable are tinted
            // with textColor through SRC_IN.
            if (KeyboardSettings.isColorCodeChange) {
                closeDrawable.setColorFilter(new PorterDuffColorFilter(KeyboardSettings.textColor, PorterDuff.Mode.SRC_IN));
                pressedDrawable.setColorFilter(new PorterDuffColorFilter(KeyboardSettings.textColor, PorterDuff.Mode.SRC_IN));
                capsDrawable.setColorFilter(new PorterDuffColorFilter(KeyboardSettings.textColor, PorterDuff.Mode.SRC_IN));
                background.setColorFilter(new PorterDuffColorFilter(KeyboardSettings.textColor, PorterDuff.Mode.SRC_IN));
                artDrawable.setColorFilter(new PorterDuffColorFilter(KeyboardSettings.textColor, PorterDuff.Mode.SRC_IN));
            }
            if (hasBackgroundApi) {
                btnTheme.setBackground(pressedDrawable);
                emojiButton.setBackground(background);
                searchButton.setBackground(capsDrawable);
                closeButton.setBackground(closeDrawable);
            } else {
                btnTheme.setBackgroundDrawable(pressedDrawable);
                emojiButton.setBackgroundDrawable(background);
                searchButton.setBackgroundDrawable(capsDrawable);
                closeButton.setBackgroundDrawable(closeDrawable);
            }
        }
        // Per-view state starts fresh with each rebuilt view.
        keyViewMap = new HashMap<>();
        selectionMode = false;
        KeyboardSettings.attachService(this);
        editing = false;
        capsOn = false;
        mainContainer = inputView.findViewById(R.id.contents);
        contents1Layout = inputView.findViewById(R.id.contents1);
        keyboardView = inputView.findViewById(R.id.keyboard);
        candidateBar = inputView.findViewById(R.id.keyboardly);
        // setupMenus needs inputView, the buttons found above and candidateBar; it also assigns
        // the static panels and candidateFrame that later handlers read.
        setupMenus(inputView);
        setupEmojiButton();

        // The first branch uses keyboard_image.png and the other keyboard_image_land.png. A user
        // colour wins over the image, and an image that fails to decode leaves the layout's own
        // background.
        if (getResources().getConfiguration().orientation == 1) {
            if (KeyboardSettings.portraitBgColorChanged) {
                mainContainer.setBackgroundColor(KeyboardSettings.defaultBgColor);
            } else {
                Bitmap decodeFile = BitmapFactory.decodeFile(KeyboardSettings.getAppDirectory(getApplicationContext()) + "/keyboard_image.png");
                if (decodeFile != null) {
                    mainContainer.setBackgroundDrawable(new BitmapDrawable(decodeFile));
                }
            }
        } else if (KeyboardSettings.landscapeBgColorChanged) {
            mainContainer.setBackgroundColor(KeyboardSettings.defaultBgColor);
        } else {
            Bitmap decodeFile2 = BitmapFactory.decodeFile(KeyboardSettings.getAppDirectory(getApplicationContext()) + "/keyboard_image_land.png");
            if (decodeFile2 != null) {
                mainContainer.setBackgroundDrawable(new BitmapDrawable(decodeFile2));
            }
        }
        // Clear the icons of the listed special keys
        for (Keyboard.Key key : currentKeyboard.getKeys()) {
            int code = Integer.parseInt("" + key.codes[0]);
            if (code != -978903 && code != -2264 && code != -1 && code != 32) {
                if (code == -6003 || code == -6002 || code == -2831 || code == -2830) {
                    continue;
                }
                if (code != -5 && code != -4) {
                    continue;
                }
            }
            key.icon = null;
        }
        // keyTransparency makes the pressed and normal key backgrounds translucent. setAlpha takes 0 to
        // 255.
        emojiTabIcon.setAlpha(KeyboardSettings.keyTransparency);
        closeIcon.setAlpha(KeyboardSettings.keyTransparency);

        // Both theme paths fill these fields the same way: the unpressed key face first, the
        // pressed face second, then the text colour, the special-key backgrounds, the preview
        // background and the four arrow backgrounds.
        keyboardView.setKeyDrawables(closeIcon, emojiTabIcon, defaultColor, backgroundPatch, searchIcon, artIcon, menuIcon, candidateBg, menuDrawable, arrowBg2, arrowBg1, arrowBg4, arrowBg3);
        // An empty BitmapDrawable replaces the view's own background.
        keyboardView.setBackgroundDrawable(new BitmapDrawable());
        keyboardView.setKeyboard(currentKeyboard);
        keyboardView.setOnKeyboardActionListener(this);
        keyboardView.invalidate();
        return inputView;
    }

    /**
     * Releases the timer and stops shake detection, which onStartInputView started.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (clipboardHelper != null) {
            clipboardHelper.release(this);
        }
        if (ShakeDetector.isRunning()) {
            ShakeDetector.stop();
        }
        currentCategory = "";
    }

    /**
     * Reapplies the user's background colour or image each time the framework asks whether the
     * view should show, so a changed background appears without rebuilding; the answer itself
     * comes from the superclass.
     */
    @Override
    public boolean onEvaluateInputViewShown() {
        if (inputView != null) {
            if (getResources().getConfiguration().orientation == 1) {
                if (KeyboardSettings.portraitBgColorChanged) {
                    mainContainer.setBackgroundColor(KeyboardSettings.defaultBgColor);
                } else {
                    Bitmap decodeFile = BitmapFactory.decodeFile(KeyboardSettings.getAppDirectory(getApplicationContext()) + "/keyboard_image.png");
                    if (decodeFile != null) {
                        mainContainer.setBackgroundDrawable(new BitmapDrawable(decodeFile));
                    }
                }
            } else if (KeyboardSettings.landscapeBgColorChanged) {
                mainContainer.setBackgroundColor(KeyboardSettings.defaultBgColor);
            } else {
                Bitmap decodeFile2 = BitmapFactory.decodeFile(KeyboardSettings.getAppDirectory(getApplicationContext()) + "/keyboard_image_land.png");
                if (decodeFile2 != null) {
                    mainContainer.setBackgroundDrawable(new BitmapDrawable(decodeFile2));
                }
            }
        }
        return super.onEvaluateInputViewShown();
    }

    @Override
    public void onFinishInput() {
        super.onFinishInput();
    }

    /**
     * Central handler for real and synthetic key codes. Negative codes switch layouts or drive
     * editing through the InputConnection; -1 is shift and -5 is delete. Any other code except 66
     * is committed as a character, upper-cased when capsOn, and may feed cachedText and the
     * suggestion tasks. Many methods call it with synthetic codes, and it calls itself for -1 and
     * -2830.
     */
    @Override
    @SuppressLint("NewApi")
    public void onKey(int primaryCode, int[] keyCodes) {
        // Stored before anything else; the swipe task in onRelease reads it as the previous key.
        KeyboardSettings.lastKeyCode = primaryCode;
        // Cleared for every key, so only a space or a pick in the same cycle marks a finished
        // word.
        handlingKey = false;
        InputConnection ic = getCurrentInputConnection();
        autoCapitalize2 = false;
        // Every key shows the key grid again; -5000 hides it again when it opens the emoji footer.
        keyboardView.setVisibility(View.VISIBLE);

        // ignoreNextKey swallows exactly one key: the keys are redrawn, the flag is cleared and
        // nothing else runs.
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
            // -6003 picks the numeric layout matching layoutMode; layoutMode 1 has no numeric
            // layout here, so the current keyboard is set again unchanged.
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
            // Same table choice as selectLayout, then the state of the text before the cursor
            // decides the case.
            if (KeyboardSettings.layoutMode == 0) {
                currentKeyboard = new HeightAdjustedKeyboard(this,
                        fullLayouts[KeyboardSettings.layoutIndex], modeIndex, 0);
            } else if (KeyboardSettings.layoutMode == 1) {
                currentKeyboard = new HeightAdjustedKeyboard(this,
                        altLayouts[KeyboardSettings.layoutIndex], modeIndex, 0);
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
                // With caps lock on, the caps-lock layout replaces the plain one and the lock
                // flags are restored.
                if (composing2) {
                    refreshKeyboard();
                    isHardKeyboard = true;
                    capsOn = true;
                }
                // charAt(0) throws when nothing precedes the cursor; that jumps to the catch and
                // then to the auto-capital branch after it.
                char before = getCurrentInputConnection().getTextBeforeCursor(1, 0).charAt(0);
                // An upper-case letter before the cursor: without a lock and with autoCapitalize,
                // capsOn is cleared and shift sent, which toggles it back on and loads the caps
                // layout.
                if (Character.isLetter(before) && Character.isUpperCase(before)) {
                    if (!composing2 && KeyboardSettings.autoCapitalize) {
                        isHardKeyboard = false;
                        capsOn = false;
                        onKey(-1, new int[]{-1, -1, -1, -1, -1, -1,
                                -1, -1, -1, -1, -1, -1});
                    }
                    return;
                }
                // Any other character before the cursor returns to lower case, but only when shift
                // is supported.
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
                // Caps lock keeps its layout even in an empty field.
                if (composing2) {
                    return;
                }
            }
            // Nothing before the cursor: start with a capital letter where the field allows it
            if (KeyboardSettings.autoCapitalize && autoCaps) {
                capsOn = true;
                isHardKeyboard = false;
                applyKeyIcons();
            } else {
                showLowerCaseKeys();
            }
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
                if (secondaryPanel.getVisibility() == View.GONE) {
                    primaryPanel.setVisibility(View.GONE);
                    secondaryPanel.setVisibility(View.VISIBLE);
                }
                selectionMode = false;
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
            try {
                selectionMode = false;
                getCurrentInputConnection().clearMetaKeyStates(5);

                InputConnection ic1 = getCurrentInputConnection();
                ExtractedText et = ic1.getExtractedText(new ExtractedTextRequest(), 0);
                // The selection runs from 0 to five characters past the selection start: with the
                // cursor at 10, setSelection(15, 0) is called.
                int tmpStart = et.selectionStart + 5;
                int tmpEnd = 0;
                ic1.setSelection(tmpStart, tmpEnd);
                keyViewMap.clear();
            } catch (Exception e) {

            }
        } else if (primaryCode == -2262) {
            // -2262, -2261 and -2260 leave selection mode and then run the paste, cut and copy
            // context actions.
            try {
                selectionMode = false;
                getCurrentInputConnection().clearMetaKeyStates(5);
                getCurrentInputConnection().performContextMenuAction(android.R.id.paste);

            } catch (Exception e) {

            }
        } else if (primaryCode == -2261) {
            try {
                selectionMode = false;
                getCurrentInputConnection().clearMetaKeyStates(5);
                getCurrentInputConnection().performContextMenuAction(android.R.id.cut);


            } catch (Exception e) {

            }
        } else if (primaryCode == -2260) {
            try {
                selectionMode = false;
                getCurrentInputConnection().clearMetaKeyStates(5);
                getCurrentInputConnection().performContextMenuAction(android.R.id.copy);


            } catch (Exception e) {

            }
        } else if (primaryCode == -2259) {
            // Moves the cursor to the end of the current line, or selects up to the end when selecting
            try {
                keyViewMap.clear();
                if (!selectionMode) {
                    InputConnection inputConnection = getCurrentInputConnection();
                    if (inputConnection == null) {
                        return;
                    }

                    CharSequence tail = inputConnection.getTextAfterCursor(1024, 0);

                    if (TextUtils.isEmpty(tail)) {
                        return;
                    }

                    // The scan starts at index 1, so a line break directly after the cursor is
                    // stepped over and the next one is found; without a break, end becomes
                    // tail.length(). Example: tail "ab\ncd" stops at 2, and with 10 characters
                    // before the cursor the cursor moves to 12.
                    int end = 1;
                    for (; end < tail.length(); end++) {
                        char c = tail.charAt(end);
                        if (c == '\n' || c == '\r') {
                            break;
                        }
                    }

                    end = end > tail.length() ? tail.length() : end;

                    try {
                        CharSequence head = inputConnection.getTextBeforeCursor(Integer.MAX_VALUE, 0);
                        if (!TextUtils.isEmpty(head)) {
                            end += head.length();
                        }
                        inputConnection.setSelection(end, end);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // In selection mode the selection runs from its start to the end of the whole
                    // text.
                    selectionMode = true;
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
            // Moves the cursor to the start of the field, or in selection mode selects from the
            // cursor back to the start.
            try {
                if (!selectionMode) {
                    getCurrentInputConnection().setSelection(0, 0);
                } else {
                    selectionMode = true;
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

            // -2256 closes every panel, rebuilds the letter layout and fades it in; in a field
            // with no special Enter action and nothing before the cursor, it also turns on the
            // one-shot shift.
            try {
                selectionMode = false;
                getCurrentInputConnection().clearMetaKeyStates(5);
                bottomPanel.setVisibility(View.GONE);
                bottomPanel.removeAllViews();
                customTextOptionPad.setVisibility(View.GONE);
                customTextOptionPad.removeAllViews();
                candidateBar.setVisibility(View.GONE);
                keyboardView.setVisibility(View.VISIBLE);
                selectLayout();
                keyboardView.setKeyboard(currentKeyboard);

                keyboardView.setAnimation(AnimationUtils.loadAnimation(
                        getApplicationContext(), R.anim.fadein));
                KeyboardSettings.layoutChanged = false;
                isVisible = false;
                if (KeyboardSettings.isShiftSupported()) {
                    KeyboardSettings.shiftState = false;
                }
                // IME_FLAG_NO_ENTER_ACTION stays in the mask, so a field that sets it never
                // matches the action cases and takes the default branch.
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
            // Moves right one character unless the text before the cursor is as long as the whole
            // field, meaning the cursor is already at the end.
            try {

                String a = ic.getTextBeforeCursor(Integer.MAX_VALUE, 1).toString();
                String textAfterCursor = ic.getExtractedText(new ExtractedTextRequest(), 0).text.toString();
                if (a.length() != textAfterCursor.length()) {
                    sendDownUpKeyEvents(KeyEvent.KEYCODE_DPAD_RIGHT);
                }
            } catch (Exception e) {
            }
        } else if (primaryCode == -2254) {
            // Turning selection mode on sends only a shift key-down; turning it off clears the
            // meta states and keyViewMap.
            try {
                if (!selectionMode) {
                    selectionMode = true;
                    getCurrentInputConnection().sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN,
                            KeyEvent.KEYCODE_SHIFT_LEFT));
                    Toast.makeText(getApplicationContext(), "on",
                            100).show();
                } else {
                    selectionMode = false;
                    keyViewMap.clear();
                    getCurrentInputConnection().clearMetaKeyStates(5);

                    Toast.makeText(getApplicationContext(), "off",
                            100).show();
                }
            } catch (Exception e) {

            }
        } else if (primaryCode == -2253) {
            // Moves left one character unless nothing precedes the cursor.
            try {
                String a = ic.getTextBeforeCursor(Integer.MAX_VALUE, 1).toString();
                if (a.length() > 0) {
                    sendDownUpKeyEvents(KeyEvent.KEYCODE_DPAD_LEFT);
                }
            } catch (Exception e) {

            }

        } else if (primaryCode == -2252) {
            // Selects everything and commits an empty string over it, which empties the field.
            try {
                selectionMode = false;
                getCurrentInputConnection().clearMetaKeyStates(5);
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
            // Selects the whole extracted text.
            try {
                ExtractedText extractedText = ic.getExtractedText(
                        new ExtractedTextRequest(), 1);
                int offsetStart = 0;
                int offsetEnd = extractedText.text.length();
                ic.setSelection(offsetStart, offsetEnd);
            } catch (Exception e) {

            }
        } else if (primaryCode == -1) {
            // With autoCapitalize, shift toggles capsOn between the caps and lower-case layouts as
            // a one-shot shift. Without it, a first press locks caps and the next press unlocks.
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
                // When shift is not supported, only the layout changes; shiftState and the view's
                // shifted flag keep their old values.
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

                // A second press while locked returns to lower case and clears every caps flag.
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
                // A first press without autoCapitalize locks caps: refreshKeyboard loads the
                // caps-lock layout and composing2 marks the lock.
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
            // -978903 locks caps directly, whatever the current state.
            KeyboardSettings.keyPressed = true;

            refreshKeyboard();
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
            // Enter shows the button bar, then acts on the field's Enter action.
            KeyboardSettings.keyPressed = true;

            if (secondaryPanel.getVisibility() == View.GONE) {
                primaryPanel.setVisibility(View.GONE);
                secondaryPanel.setVisibility(View.VISIBLE);
            }
            // As for -2256, a field with IME_FLAG_NO_ENTER_ACTION falls into the default branch
            // and gets a plain Enter key.
            int action = getCurrentInputEditorInfo().imeOptions
                    & (EditorInfo.IME_FLAG_NO_ENTER_ACTION | EditorInfo.IME_MASK_ACTION);
            switch (action) {
                case EditorInfo.IME_ACTION_GO:
                    if (KeyboardSettings.googleSearchEnabled) {

                        // With googleSearchEnabled, Go sends the field text, URI-encoded into a
                        // search URL, to AnimeSearchGoogleActivity.instance and hides the
                        // keyboard.
                        try {
                            String string = "http://www.google.co.in/search?hl=en&ie=ISO-8859-1&q="
                                    + android.net.Uri.encode(getCurrentInputConnection()
                                    .getExtractedText(
                                            new ExtractedTextRequest(),
                                            0).text.toString());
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
                    // A plain Enter sends a down and an up key event and, without caps lock,
                    // shifts so the new line starts with a capital.
                    ic.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN,
                            KeyEvent.KEYCODE_ENTER));
                    ic.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP,
                            KeyEvent.KEYCODE_ENTER));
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

            // Delete always hides the suggestion strip and shows the button bar.
            primaryPanel.setVisibility(View.GONE);
            if (secondaryPanel.getVisibility() == View.GONE) {
                secondaryPanel.setVisibility(View.VISIBLE);
            }
            // After a swiped word, one delete removes it together with the space committed before
            // it: currentLanguage "hello" removes 6 characters, while cachedText is cut by 5.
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
                // If the field is now empty, cachedText is reset and the template filter cleared.
                String textBefore = ic.getTextBeforeCursor(Integer.MAX_VALUE, 1).toString();
                if (textBefore.length() == 0 && cachedText.length() > 0 && wordAdapter != null) {
                    cachedText = "";
                    wordAdapter.getFilter().filter(cachedText);
                }
                // An empty adapter clears the suggestion strip.
                suggestionList3.setAdapter(new ArrayAdapter<String>(getApplicationContext(),
                        android.R.layout.simple_list_item_1));
                return;
            }
            // From here on, a normal single-character delete.
            KeyboardSettings.keyPressed = true;
            CharSequence selectedText = null;
            // If the extracted text cannot be read, the catch below performs the same
            // surrogate-aware delete as deleteLastCharacter and returns.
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

                // A non-empty field: the first delete of a run records hasPendingText and
                // lastTextBefore for onShake.
                if (selectedText.toString().length() >= 1) {
                    char c = ic.getTextBeforeCursor(1, 0).charAt(0);
                    if (!isCandidateShown) {
                        hasPendingText = true;
                        lastTextBefore = getCurrentInputConnection()
                                .getTextBeforeCursor(Integer.MAX_VALUE, 0)
                                .toString();
                        isCandidateShown = true;
                    }

                    // With the template list open, cachedText loses its last character and the
                    // list is refiltered by the last sentence.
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

                    // One UTF-16 character is deleted; then, in fields without a special Enter
                    // action and when neither editing nor locked, updateShiftState may turn shift
                    // on for an empty field.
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
                            if (!composing2 && !editing
                                    && KeyboardSettings.autoCapitalize) {

                                ExtractedText et = ic.getExtractedText(
                                        new ExtractedTextRequest(), 0);
                                String temp = et.text.toString();

                                // Receives the whole field text as it is after the delete.
                                updateShiftState(temp, c);

                            }
                            break;
                    }
                    return;
                }
                // An empty field clears cachedText and the template filter. If wordAdapter is null
                // this throws into the catch below, and a delete key event is sent instead.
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
            // The emoji key toggles the footer; the menu flags are set so the next menu-button tap
            // closes it.
            keepKeyboardOpen = true;
            clearTextOnNextKey = false;
            if (!emojiPanelShown) {
                emojiPanelShown = true;
                autoCapitalize2 = true;

                KeyboardSettings.keyPressed = true;
                if (secondaryPanel.getVisibility() == View.GONE) {
                    primaryPanel.setVisibility(View.GONE);

                    secondaryPanel.setVisibility(View.VISIBLE);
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
                // The emoji panel opens on its first page.
                KeyboardSettings.panelPage = 0;
                // The footer takes the key grid's height plus extraHeight, so it covers the same
                // area.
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
                emojiPanelShown = false;
                autoCapitalize2 = false;
                footerLayout.setVisibility(View.GONE);
                keyboardView.setAnimation(AnimationUtils.loadAnimation(
                        getApplicationContext(), R.anim.fadein));
                // A layout change recorded while the footer was open is applied when it closes.
                if (KeyboardSettings.layoutChanged) {
                    KeyboardSettings.layoutChanged = false;
                    selectLayout();
                    keyboardView.setKeyboard(currentKeyboard);
                }
            }
        } else if (primaryCode == -5242) {
            // The .com key: during a pending one-shot shift it consumes the shift first, since
            // sending -1 toggles capsOn off, but the upper-case ".COM" is still committed because
            // this branch was chosen before.
            if (capsOn) {
                if (!isHardKeyboard) {
                    isHardKeyboard = true;
                    if (KeyboardSettings.autoCapitalize) {
                        onKey(-1, new int[]{-1, -1, -1, -1, -1,
                                -1, -1, -1, -1, -1, -1, -1});
                    }
                }
                ic.commitText(".COM", 1);
            } else {
                ic.commitText(".com", 1);
            }

        } else if (primaryCode != 66) {

            if (clearTextOnNextKey) {
                cachedText = "";
                clearTextOnNextKey = false;
            }
            // The cast keeps the low 16 bits of the code, so character keys must carry BMP
            // characters.
            char code = (char) primaryCode;
            // A space typed on a number layout first returns to the letter layout through -2830,
            // then the space itself is committed below.
            if (primaryCode == 32 && composing) {
                onKey(-2830, new int[]{-1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
                        -1, -1});
            }
            // Search-mode and number-like fields clear suppressInput, so their keys are committed.
            if (isSearchMode) {
                KeyboardSettings.suppressInput = false;
            }

            if (isComposing) {
                KeyboardSettings.suppressInput = false;
            }
            // A typed key ends the current delete run.
            isCandidateShown = false;
            // A typed character ends the whole-word delete of a swiped word.
            if (!KeyboardSettings.suppressInput) isPanelShown = false;

            if (Character.isLetter(code) && capsOn) {
                code = Character.toUpperCase(code);
                if (!KeyboardSettings.suppressInput) {
                    ic.commitText(String.valueOf(code), 1);
                    keyboardView.touchOnKey = false;
                }
                // A swiped word consumes the one-shot shift as a typed capital does.
                    if (!isHardKeyboard) {
                        // In layoutMode 1 without a lock, the return to lower case waits 800 ms;
                        // otherwise the delay is 0, which still runs after this key finishes
                        // because postDelayed queues it on the handler.
                        int delay = 0;
                        if (KeyboardSettings.layoutMode == 1 && !composing2) {
                            delay = 800;
                        }
                        isHardKeyboard = true;
                        // Drop back to lower case after the capital letter
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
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
                // Suggestions need autoCaps, which onStartInputView clears for password, e-mail,
                // URI, filter, no-suggestion, auto-complete, number, date-time and phone fields.
                if (KeyboardSettings.suggestionsEnabled && autoCaps) {
                    updateSuggestions(primaryCode, ic);
                }

                // With the template list open, the capital is appended to cachedText and the list
                // refiltered.
                if (wordAdapter != null && candidateFrame.getVisibility() == View.VISIBLE && !KeyboardSettings.suppressInput) {
                    Log.d("word", "default key: " + cachedText + " code: "
                            + code);
                    cachedText = cachedText + code;
                    wordAdapter.getFilter().filter("" + getLastSentence());
                }

            } else {
                // This branch covers non-letters and letters typed without shift. When the
                // template list is hidden, cachedText is reset here, while the upper-case branch
                // above leaves it unchanged.
                if (!KeyboardSettings.suppressInput) {
                    ic.commitText(String.valueOf(code), 1);
                    keyboardView.touchOnKey = false;
                    if (wordAdapter != null && candidateFrame.getVisibility() == View.VISIBLE) {
                        cachedText = cachedText + code;
                        wordAdapter.getFilter().filter("" + getLastSentence());
                    } else {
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
                // Lower-case ASCII letters a to z (97 to 122) mark a pending one-shot shift as
                // used.
                if (primaryCode >= 97 && primaryCode <= 122) {
                    isHardKeyboard = true;
                }
            }
        }
    }

    /**
     * Hardware key-up: with the search screen open, releasing back closes it when closeOnBack is
     * set. Every key-up also stops shake detection and forgets currentCategory, so a later shake
     * commits nothing.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        if(AnimeSearchGoogleActivity.instance != null && event.getKeyCode() == KeyEvent.KEYCODE_BACK)
        {
            // Closes the search screen when the back key is released
            if (event.getAction() == KeyEvent.ACTION_UP && KeyboardSettings.closeOnBack) {
                AnimeSearchGoogleActivity.instance.onBackPressed();
            }
        }

        if (ShakeDetector.isRunning()) {
            ShakeDetector.stop();
        }
        currentCategory = "";
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Stores the pressed code in KeyboardSettings.currentKey for the swipe task, then runs the
     * optional key-press handler, sound and vibration.
     */
    @Override
    public void onPress(int primaryCode) {
        KeyboardSettings.currentKey = primaryCode;

        // Previews are always disabled; handleKeyPress runs only when both useKeyPreview and keepKeyboardOpen
        // are true.
        if (KeyboardSettings.useKeyPreview&&keepKeyboardOpen) {
            keyboardView.setPreviewEnabled(false);
            keyboardView.handleKeyPress(primaryCode, getCurrentInputConnection());
        }
        else {
            keyboardView.setPreviewEnabled(false);
        }

        if(KeyboardSettings.soundOnPress){
            playKeySound(primaryCode);
        }
        if(KeyboardSettings.longPressEnabled){
            handleLongPress();
        }
    }

    /**
     * Starts the word-matching task after a release, outside search mode, with exactly one pointer
     * down. It also needs touchOnKey, which onKey clears whenever it commits a character.
     */
    @Override
    public void onRelease(int primaryCode) {
        if(!isSearchMode) {
            if (keyboardView.pointerCount == 1 && keyboardView.touchOnKey) {

                android.os.AsyncTask<Void, Void, String> task = new android.os.AsyncTask<Void, Void, String>() {
                    SwipeWordMatcher predictor;

                    @Override
                    protected String doInBackground(Void... params) {


                        // Codes are cast to char and turned into one-character strings, so 97
                        // becomes "a".
                        String previousWord = "" + (char) KeyboardSettings.lastKeyCode;
                        String currentWord = "" + (char) KeyboardSettings.currentKey;
                        // Without suggestionsPending the task returns "" and onPostExecute clears
                        // isPanelShown.
                        if (KeyboardSettings.suggestionsPending) {
                            autoCaps = true;

                            ArrayList<String> contacts = KeyboardSettings.getSuggestions(currentWord, previousWord);

                            String[] myArray = new String[contacts.size()];
                            myArray = contacts.toArray(myArray);
                            if (myArray.length > 0) {
                                predictor = new SwipeWordMatcher(myArray);
                                // predict gets the candidate list, the length of pendingText and
                                // its lower-cased characters; its result is also written to the
                                // outer currentWord from this background thread.
                                currentWord = predictor.predict(contacts, KeyboardSettings.pendingText.length(), KeyboardSettings.pendingText.toString().toLowerCase().toCharArray());
                                AnimeSimpleIME.this.currentWord = currentWord;
                                suggestionWords = predictor.getCandidates();

                                return AnimeSimpleIME.this.currentWord;
                            }

                        }
                        return "";
                    }

                    @Override
                    protected void onPostExecute(final String result) {
                        try {
                            if (KeyboardSettings.suggestionsPending) {
                                primaryPanel.setVisibility(View.VISIBLE);
                                suggestionList3.setVisibility(View.VISIBLE);
                                secondaryPanel.setVisibility(View.GONE);

                                // A non-empty match is committed with a leading space unless the
                                // field before the cursor is empty, and is appended to cachedText
                                // while the template list is open.
                                if (result.length() > 0) {
                                    if (KeyboardSettings.suggestionsOnly) {
                                        primaryPanel.setVisibility(View.VISIBLE);
                                       secondaryPanel.setVisibility(View.GONE);

                                    }
                                    Log.d("word", "tmpstring before" + cachedText + "suggested word: " + result);
                                    if (wordAdapter != null) {
                                        if (candidateFrame.getVisibility() == View.VISIBLE)
                                        {
                                            cachedText += (" " + (result.trim()));
                                            if (cachedText.length() > 0) {
                                                wordAdapter.getFilter().filter(lastSentenceOf(AnimeSimpleIME.this).trim());

                                            }
                                        }
                                    }
                                    // Checks whether anything precedes the cursor before choosing
                                    // the leading space.
                                    if (getCurrentInputConnection().getTextBeforeCursor(Integer.MAX_VALUE, 0).length() != 0) {
                                        getCurrentInputConnection().commitText(" " + result, 1);
                                    } else {
                                        getCurrentInputConnection().commitText(result, 1);
                                    }


                                }
                                // isPanelShown and currentLanguage let the next delete remove the
                                // whole matched word.
                                isPanelShown = true;
                                currentLanguage = result;

                                ArrayList<String> st = predictor.getCandidates();
                                Iterator<String> iter = st.iterator();
                                while (iter.hasNext()) {
                                    Log.d("word", "st: " + iter.next());
                                }
                                if (predictor != null) {
                                    try {
                                        // Duplicates are dropped through a LinkedHashSet, which
                                        // keeps the predictor's ranking.
                                        HashSet<String> set = new java.util.LinkedHashSet<String>();
                                        set.addAll(st);
                                        st.clear();
                                        st.addAll(set);
                                        if (getKeyboardView(AnimeSimpleIME.this).isAlphabeticLayout()) {
                                            // Each source word found in the candidates gets its
                                            // target inserted right after it, or after its
                                            // lowercase form when only that is present.
                                            for (int i = 0; i < WordMappings.sourceWords.size(); i++) {

                                                String source = WordMappings.sourceWords.get(i);
                                                if (st.contains(source) || st.contains(source.toLowerCase())) {
                                                    int pos = st.contains(source) ? st.indexOf(source) : st.indexOf(source.toLowerCase());
                                                    if (!st.contains(WordMappings.targetWords.get(i))) {
                                                        st.add(pos + 1, WordMappings.targetWords.get(i));
                                                    }

                                                }
                                            }
                                        }
                                    } catch (Exception e) {
                                    }
                                    suggestionList3.setAdapter(KeyboardSettings.createAdapter(AnimeSimpleIME.this, st, candidateOffset, suggestionList3.getWidth()));
                                }
                                KeyboardSettings.suggestionsPending = false;
                            } else {
                                isPanelShown = false;
                            }

                        } catch (Exception e) {
                            // Any failure resets the pending flag and the swiped-word state and
                            // shows the button bar.
                            KeyboardSettings.suggestionsPending = false;
                            isPanelShown = false;
                            currentWord = "";
                            primaryPanel.setVisibility(View.GONE);
                            secondaryPanel.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    protected void onPreExecute() {
                        // The strip is emptied and shown before the background work starts.
                        if (KeyboardSettings.suggestionsPending) {
                            primaryPanel.setVisibility(View.VISIBLE);
                            suggestionList3.setVisibility(View.VISIBLE);
                            suggestionList3.setAdapter(new ArrayAdapter<String>(getApplicationContext(), android.R.layout.simple_list_item_1));
                        }
                        super.onPreExecute();
                    }
                };
                // useThreadPool picks the shared thread pool; otherwise execute() queues the task
                // behind other AsyncTasks on the serial executor.
                if (KeyboardSettings.useThreadPool) {
                    task.executeOnExecutor(android.os.AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    task.execute();
                }

            }
        }
    }

    /**
     * Runs each time a field gets the keyboard: resets per-field flags, starts shake detection,
     * rebuilds the view when needed and rebuilds the emoji footer around the current connection.
     * It then adapts layout, auto-caps and the voice flag to the field's inputType and starts
     * loading the bigram dictionary.
     */
    @SuppressLint("NewApi")
    @Override
    public void onStartInputView(EditorInfo attribute, boolean restarting) {
        super.onStartInputView(attribute, restarting);
        isSearchMode = false;
        colorFilterApplied = false;
        isComposing = false;

        if (clipboardHelper != null) {
            clipboardHelper.reset();
        }

        if (ShakeDetector.isSensorAvailable(this)) {
            ShakeDetector.start(this);
        }
        // While inputViewCreated is false, every start builds and installs a fresh input view.
        if (!inputViewCreated) {
            setInputView(onCreateInputView());
            inputViewCreated = false;
        }

        // The footer is sized from keyboardView's last measured height plus extraHeight, which is
        // 0 plus extraHeight before the first layout.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, keyboardView.getHeight() + extraHeight);
        footerLayout.setLayoutParams(params);
        // A new EmojiPanel is made for each field, bound to this field's input connection.
        emojiPanel = new EmojiPanel(this, footerLayout, getCurrentInputConnection());
        emojiPanel.show();
        if (secondaryPanel.getVisibility() == View.GONE) {
            primaryPanel.setVisibility(View.GONE);
            secondaryPanel.setVisibility(View.VISIBLE);
        }
        if (bottomPanel.getVisibility() == View.VISIBLE) {
            bottomPanel.setVisibility(View.GONE);
        }
        // The compact panel is used only when the emoji button is shown and the emoji panel is
        // preferred.
        if (KeyboardSettings.showEmojiButton && KeyboardSettings.emojiPanelPreferred) {
            emojiPanel.setCompact(true);
        } else {
            emojiPanel.setCompact(false);
        }
        try {
            footerLayout.removeAllViews();
        }catch(Exception e){}
        try {
            footerLayout.addView(emojiPanel.getView());
        }catch(Exception e){}
        ImageButton imageButton = (ImageButton) emojiPanel.getView().findViewById(keyboard.emoji.fonts.emojikeyboard.R.id.emojis_backspace);
        // The emoji backspace is wrapped in TouchUtils.RepeatTouchListener with 400 and 100; each
        // click removes one character or surrogate pair through deleteLastCharacter.
        imageButton.setOnTouchListener(new TouchUtils.RepeatTouchListener(400, 100, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteLastCharacter(AnimeSimpleIME.this);
            }
        }));


        footerLayout.setVisibility(View.GONE);

        // inputType packs class and variation in separate bit fields; keyboardType holds the
        // variation and mainVariation the class.
        int keyboardType = attribute.inputType & EditorInfo.TYPE_MASK_VARIATION;
        int mainVariation = attribute.inputType & EditorInfo.TYPE_MASK_CLASS;

        switch(mainVariation){
            //TYPE_CLASS_TEXT
            case EditorInfo.TYPE_CLASS_TEXT:{
                // Text fields offer the voice button unless a rule below turns it off.
                autoCapitalize = true;
                if(keyboardType==EditorInfo.TYPE_TEXT_VARIATION_PASSWORD || keyboardType==EditorInfo.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD){
                    autoCaps=false;
                    autoCapitalize = false;
                }

                if(keyboardType==EditorInfo.TYPE_TEXT_VARIATION_EMAIL_ADDRESS){
                    // E-mail fields get the e-mail layout only with layoutIndex 0. isSearchMode
                    // then routes shift and caps through the e-mail tables, and colorFilterApplied
                    // lets returnToDefaultLanguage restore search mode.
                    if (KeyboardSettings.layoutIndex == 0) {
                        isSearchMode = true;
                        colorFilterApplied = true;
                        currentKeyboard =
                                new HeightAdjustedKeyboard(getApplicationContext(), KeyboardLayouts.emailLayouts[KeyboardSettings.layoutMode], modeIndex,1);
                        keyboardView.setKeyboard(currentKeyboard);
                    }
                    autoCaps = false;
                }
                else if (keyboardType==EditorInfo.TYPE_TEXT_VARIATION_URI){
                    autoCaps = false;
                    isSearchMode =false;
                }
                else if (keyboardType==EditorInfo.TYPE_TEXT_VARIATION_FILTER){
                    isSearchMode =false;
                    autoCaps = false;
                }

                // A field asking for no suggestions also gets no auto-capitals.
                if ((attribute.inputType & EditorInfo.TYPE_TEXT_FLAG_NO_SUGGESTIONS) != 0) {
                    autoCaps = false;
                    isSearchMode =false;
                }

                if ((attribute.inputType & EditorInfo.TYPE_TEXT_FLAG_AUTO_COMPLETE) != 0) {
                    autoCaps = false;
                    isSearchMode =false;
                    isFullscreenMode();
                }

                // Either the package-scoped "noMicrophoneKey" option or the "nm" option hides the
                // voice button.
                boolean noMicrophone = KeyboardSettings.hasImeFlag(getApplicationContext().getPackageName(), "noMicrophoneKey", attribute) || KeyboardSettings.hasImeFlag(null, "nm", attribute);

                if(noMicrophone){
                    autoCapitalize = false;
                }


                break;
            }
            //TYPE_CLASS_NUMBER
            case EditorInfo.TYPE_CLASS_NUMBER:{

                autoCapitalize = false;

                // Number, date-time and phone fields all get the numpass layout; isComposing makes
                // their keys commit even when suppressInput is set.
                currentKeyboard = new HeightAdjustedKeyboard(getApplicationContext(),keyboard.emoji.fonts.emojikeyboard.R.xml.numpass_querty, modeIndex, 0);
                keyboardView.setKeyboard(currentKeyboard);
                isComposing = true;
                autoCaps=false;
                break;
            }
            //TYPE_CLASS_DATETIME
            case EditorInfo.TYPE_CLASS_DATETIME:{

                currentKeyboard = new HeightAdjustedKeyboard(getApplicationContext(),keyboard.emoji.fonts.emojikeyboard.R.xml.numpass_querty, modeIndex, 0);
                keyboardView.setKeyboard(currentKeyboard);
                isComposing = true;
                autoCapitalize = false;
                autoCaps = false;
                break;
            }
            //TYPE_CLASS_PHONE
            case EditorInfo.TYPE_CLASS_PHONE:{

                currentKeyboard = new HeightAdjustedKeyboard(getApplicationContext(),keyboard.emoji.fonts.emojikeyboard.R.xml.numpass_querty, modeIndex, 0);
                keyboardView.setKeyboard(currentKeyboard);
                isComposing = true;
                isSearchMode = false;

                autoCapitalize = false;
                autoCaps = false;
                break;
            }
        }

        // The auto-shift setting is cleared when KeyboardSettings asks for a reset.
        if (KeyboardSettings.shouldResetAutoShift()) {
            KeyboardSettings.autoShiftOn=false;
        }
        // As in -2256, an empty field without a special Enter action starts shifted: capsOn is
        // cleared and -1 toggles it on.
        int action = getCurrentInputEditorInfo().imeOptions;
        int options = (action & (EditorInfo.IME_MASK_ACTION | EditorInfo.IME_FLAG_NO_ENTER_ACTION));

        if (options != EditorInfo.IME_ACTION_GO && options != EditorInfo.IME_ACTION_SEARCH && options != EditorInfo.IME_ACTION_SEND
                && options != EditorInfo.IME_ACTION_NEXT && options != EditorInfo.IME_ACTION_DONE) {
            try {

                getCurrentInputConnection().getTextBeforeCursor(1, 0).charAt(0);

            }
            catch (Exception e)
            {
                // No text before the cursor: start with the shifted layout
                if(KeyboardSettings.autoCapitalize) {
                    if (autoCaps) {
                        isHardKeyboard = false;
                        capsOn=false;


                        onKey(-1,new int[]{-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1});
                    }
                }
            }

        }

        // A new BigramModel is created for every field and filled by DictionaryLoadTask;
        // PredictionTask reads the dictionary field.
        dictionary = new BigramModel(getApplicationContext());

        if(KeyboardSettings.useThreadPool) {
            new DictionaryLoadTask(getApplicationContext(), dictionary).executeOnExecutor(android.os.AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            new DictionaryLoadTask(getApplicationContext(), dictionary).execute();
        }

        Configuration configuration = getResources().getConfiguration();
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            attribute.imeOptions = EditorInfo.IME_FLAG_NO_EXTRACT_UI;
        }

        // Any key preview or popup left from the previous field is closed.
        if(keyboardView!=null){
            keyboardView.dismissKeyPreview();
            keyboardView.dismissPopup();
        }

    }

    @Override
    public void onText(CharSequence currentWord) {


    }

    @Override
    public void swipeRight() {

    }

    @Override
    public void swipeLeft() {

    }

    @Override
    public void swipeDown() {
    }

    @Override
    public void swipeUp() {
    }


    //Dismiss and reset current keyboard info when keyboard is hidden
    @Override
    public void onWindowHidden() {


        try {
            emojiPanelShown =false;
            autoCapitalize2 = false;

            footerLayout.setVisibility(View.GONE);
            keyboardView.setVisibility(View.VISIBLE);
            keyboardView.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), keyboard.emoji.fonts.emojikeyboard.R.anim.fadein));

            // A layout reset requested elsewhere is applied once, when the window hides.
            if (KeyboardSettings.pendingLayoutReset) {
                KeyboardSettings.pendingLayoutReset = false;
                selectLayout();
                keyboardView.setKeyboard(currentKeyboard);
            }

        }catch(Exception e){
        }

    }



    /**
     * emojiPanel is null until the first onStartInputView; any exception from show is ignored.
     */
    @Override
    public void onWindowShown() {
        try {
            emojiPanel.show();
        }catch(Exception e){
        }
    }


    /**
     * Loads the caps-lock layout for the current layoutMode and layoutIndex, or the caps-on e-mail
     * layout in search mode, and clears the special-key icons. capsOn is cleared here, and callers
     * that lock caps set it to true afterwards.
     */
    public void refreshKeyboard() {

        capsOn = false;
        // Search mode picks by layoutMode alone and ignores layoutIndex.
        if(isSearchMode) {
            currentKeyboard = new HeightAdjustedKeyboard(this, KeyboardLayouts.capsOnEmailLayouts[KeyboardSettings.layoutMode], modeIndex,0);
            keyboardView.setKeyboard(currentKeyboard);

        }
        else {
            // layoutMode picks the array and layoutIndex the entry, so types 2–4 accept only
            // indexes 0–2. Any layoutMode outside 0–4 leaves currentKeyboard as it was, and the
            // loop below runs over that keyboard.
            switch (KeyboardSettings.layoutMode){

                case 0:{
                    currentKeyboard =
                            new HeightAdjustedKeyboard(this, capsOnLayoutResIds[KeyboardSettings.layoutIndex], modeIndex, 0);
                    keyboardView.setKeyboard(currentKeyboard);

                    break;
                }

                case 1:{
                    currentKeyboard =
                            new HeightAdjustedKeyboard(this, capsOnKey3LayoutResIds[KeyboardSettings.layoutIndex], modeIndex, 0);
                    keyboardView.setKeyboard(currentKeyboard);
                    break;
                }

                case 2:{
                    currentKeyboard =
                            new HeightAdjustedKeyboard(this, capsOnDefaultLayouts[KeyboardSettings.layoutIndex], modeIndex, 0);
                    keyboardView.setKeyboard(currentKeyboard);

                    break;
                }

                case 3:{
                    currentKeyboard =
                            new HeightAdjustedKeyboard(this, capsOnRightLayouts[KeyboardSettings.layoutIndex], modeIndex, 0);
                    keyboardView.setKeyboard(currentKeyboard);

                    break;
                }



                case 4:{
                    currentKeyboard =
                            new HeightAdjustedKeyboard(this, capsOnLeftLayouts[KeyboardSettings.layoutIndex], modeIndex, 0);
                    keyboardView.setKeyboard(currentKeyboard);
                    break;
                }
            }
        }
        // Space, shift, delete, done and the custom -978903/-2264 keys lose their icons
        for (Keyboard.Key key : currentKeyboard.getKeys()) {
            int keyCode = Integer.parseInt("" + key.codes[0]);
            if (keyCode != -978903 && keyCode != -2264 && keyCode != -1 && keyCode != 32) {
                if (keyCode == -6003 || keyCode == -6002 || keyCode == -2831 || keyCode == -2830) {
                    continue;
                }
                if (keyCode != -5 && keyCode != -4) {
                    continue;
                }
            }
            key.icon = null;
        }

        keyboardView.invalidateAllKeys();

    }

    /**
     * Orders by length first, then alphabetically: "ab" < "ba" < "abc". Words of equal length
     * fall back to String.compareTo, which is case-sensitive. For example "cat", "go", "at"
     * sorts to "at", "go", "cat".
     */
    public class LengthThenAlphaComparator implements
            Comparator<String> {
        @Override
        public int compare(String s1, String s2) {
            // shorter string rank lower
            if (s1.length() > s2.length()) {
                return 1;
            } else if (s1.length() < s2.length()) {
                return -1;
            }
            // if same length, compare alphabetically
            return s1.compareTo(s2);
        }
    }

	/**
	 * Looks up dictionary suggestions for the current word and shows them in
	 * the candidate strip.
	 */
	class SuggestionLoadTask extends AsyncTask<Void, Void, Void> {
		/**
		 * Shows a single empty entry so the strip is cleared while the lookup runs.
		 */
		@Override
		protected void onPreExecute() {
			ArrayList<String> suggestions = new ArrayList<String>();
			suggestions.add("");
			HorizontalListView suggst = suggestionList3;
			suggst.setAdapter(KeyboardSettings.createAdapter(
					getApplicationContext(), suggestions, candidateOffset,
					suggestionList3.getWidth()));
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {

			// Reads currentWord on the background thread and stores the dictionary matches in
			// suggestionWords.
			if (!currentWord.equals(""))
				suggestionWords = KeyboardSettings
						.getSuggestions(currentWord);
			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {

			try {
				if (!currentWord.equals("")) {
					// No matches: the strip shows the typed word and "Touch to add", which
					// itemClickListener treats as a request to save the word.
					if (suggestionWords.size() < 1) {
						if (suggestionWords.size() > 0) {

						} else {
							suggestionWords = null;

							suggestionWords = new ArrayList<String>();
							suggestionWords.add(currentWord);
							suggestionWords.add("Touch to add");

							suggestionList3.setAdapter(KeyboardSettings
									.createAdapter(getApplicationContext(),
											suggestionWords, candidateOffset,
											suggestionList3.getWidth()));

						}
					} else {
						try {
							// If the lower-cased word is itself a suggestion, duplicates are
							// dropped through a HashSet, the list is sorted by
							// LengthThenAlphaComparator, and mapped targets are inserted after
							// their sources when word mapping is enabled.
							if (suggestionWords
									.contains(currentWord.toLowerCase())) {

								HashSet h = new HashSet();
								h.addAll(suggestionWords);

								suggestionWords.clear();
								suggestionWords.addAll(h);

								Collections.sort(suggestionWords,
										new LengthThenAlphaComparator());

								if (KeyboardSettings.isWordMappingEnabled()) {
									for (int i = 0; i < WordMappings.sourceWords
											.size(); i++) {
										String get = WordMappings.sourceWords
												.get(i);
										if (suggestionWords.contains(get)) {
											int ind = suggestionWords
													.indexOf(get);
											if (!suggestionWords
													.contains(WordMappings.targetWords
															.get(i)))
												suggestionWords.add(ind + 1,
														WordMappings.targetWords
																.get(i));
										}
									}
								}
							} else {
								// Otherwise the list is deduplicated and sorted, and the typed
								// word is put first in quotes, for example "xyz" with its quote
								// marks, which marks it as unknown so tapping it saves it.
								HashSet h = new HashSet();
								h.addAll(suggestionWords);

								suggestionWords.clear();
								suggestionWords.addAll(h);
								Collections.sort(suggestionWords,
										new LengthThenAlphaComparator());
								suggestionWords.add(0, "\"" + currentWord
										+ "\"");
							

								suggestionList3.setAdapter(KeyboardSettings
										.createAdapter(getApplicationContext(),
												suggestionWords,
												candidateOffset,
												suggestionList3.getWidth()));
							}

						} catch (Exception e) {
							// A failure clears the list, so the adapter below is not replaced.
							suggestionWords = null;
						}

						if (suggestionWords != null)
							
							suggestionList3.setAdapter(KeyboardSettings
									.createAdapter(getApplicationContext(),
											suggestionWords, candidateOffset,
											suggestionList3.getWidth()));

					}
				} else {
					ArrayList<String> emptyView = new ArrayList<String>();
					emptyView.add("");
					suggestionList3.setAdapter(KeyboardSettings.createAdapter(
							getApplicationContext(), emptyView, candidateOffset,
							suggestionList3.getWidth()));
				}
			} catch (Exception e) {
				currentWord = "";
				primaryPanel.setVisibility(View.GONE);
				secondaryPanel.setVisibility(View.VISIBLE);

			}
			super.onPostExecute(aVoid);
		}
	}

	/**
	 * Predicts next-word suggestions from the bigram counts of the previous
	 * word and shows them in the candidate strip.
	 */
	class PredictionTask extends AsyncTask<Void, Void, Void> {
		/**
		 * Shows a single empty entry so the strip is cleared while the prediction runs.
		 */
		@Override
		protected void onPreExecute() {

			ArrayList<String> suggestions = new ArrayList<String>();
			suggestions.add("");
			HorizontalListView suggst = suggestionList3;
			suggst.setAdapter(KeyboardSettings.createAdapter(
					getApplicationContext(), suggestions, candidateOffset,
					suggestionList3.getWidth()));
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {

			try {
				if (!currentWord.equals("")) {
					double similarity;
					String guess = "";
					// currentWord becomes "word  | " with "<s>" rewritten to "-s-", so split(" ")
					// of "cats" gives ["cats", "", "|"]: lastword (length - 2) is the empty
					// element and prefix (length - 3) is "cats".
					currentWord = currentWord.trim();
					currentWord = currentWord + " ";
					currentWord = currentWord + " | ";
					currentWord = currentWord.replaceAll("<s>", "-s-");
					String lastword = currentWord.split(" ")[currentWord
							.split(" ").length - 2];
					if (currentWord.split(" ").length >= 3) {
						String prefix = currentWord.split(" ")[currentWord
								.split(" ").length - 3];
						// The words seen after the prefix in the bigram model; their counts go
						// into candidateFrequency and the map below.
						HashSet<String> candidateWords = dictionary
								.getFollowers(prefix);
						// With no followers the task returns early with no suggestions.
						if (candidateWords == null) {
							suggestionWords = new ArrayList<String>();
							return null;
						}
						ArrayList<String> candidateWord = new ArrayList<String>();
						ArrayList<Integer> candidateFrequency = new ArrayList<Integer>();
						candidateWord.addAll(candidateWords);
						String x;

						// The word-to-count map is replaced on each run, so earlier predictions do
						// not leak in.
						setSuggestionMap(AnimeSimpleIME.this,
								new HashMap<String, Integer>());
						for (int m = 0; m < candidateWord.size(); m++) {
							x = candidateWord.get(m);
							candidateFrequency.add(dictionary.getCount(prefix,
									candidateWord.get(m)));
							// "-s-" gets a count in candidateFrequency but is kept out of the
							// ranked map, so it is never offered.
							if (!x.equals("-s-"))
								getSuggestionMap(AnimeSimpleIME.this).put(
										x,
										dictionary.getCount(prefix,
												candidateWord.get(m)));

						}
						// rankSuggestions turns the count map into the list shown in the strip.
						guess = PredictionHelper.predict(lastword,
								candidateWord, candidateFrequency);

						suggestionWords = PredictionHelper
								.rankSuggestions(getSuggestionMap(AnimeSimpleIME.this));
						similarity = PredictionHelper.similarity(lastword,
								guess);
						if (similarity > 1.0)
							guess = "";

					}
					if (currentWord.split(" ").length >= 3
							&& currentWord.split(" ")[currentWord.split(" ").length - 3]
									.compareTo("-s-") == 0) {
						// Capitalised guess at a sentence start; the result is not used.
						String third = guess
								.substring(0, 1).toUpperCase();
						String quit = guess.substring(1, guess.length());
					}
				}

			} catch (Exception e) {

			}
			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {

			try {

				if (!currentWord.equals("")) {

					// At least one prediction: on alphabetic layouts mapped targets are inserted
					// after their sources or their lower-case forms, then the list is shown in the
					// strip.
					if (suggestionWords.size() >= 1 && suggestionWords != null) {

						try{
							if(AnimeSimpleIME.getKeyboardView(AnimeSimpleIME.this).isAlphabeticLayout())
							for (int i = 0; i < WordMappings.sourceWords
									.size(); i++) {
								String get = WordMappings.sourceWords.get(i);
								if (suggestionWords.contains(get) || suggestionWords.contains(get.toLowerCase())) {
									int ind = suggestionWords.contains(get) ? suggestionWords.indexOf(get) : suggestionWords.indexOf(get.toLowerCase());
									if (!suggestionWords.contains(WordMappings.targetWords
											.get(i)))
										suggestionWords.add(ind + 1,
												WordMappings.targetWords.get(i));
								}
							}
						
						}
						catch(Exception ex){
							
						}
						
						HorizontalListView suggst = suggestionList3;
						suggst.setAdapter(KeyboardSettings.createAdapter(
								getApplicationContext(), suggestionWords,
								candidateOffset, suggestionList3.getWidth()));

					} else {
						// No predictions: the strip is replaced by the button bar.
						currentWord = "";

						primaryPanel.setVisibility(View.GONE);

						secondaryPanel.setVisibility(View.VISIBLE);

					}
				} else {
					currentWord = "";

					primaryPanel.setVisibility(View.GONE);

					secondaryPanel.setVisibility(View.VISIBLE);
					
				}
			} catch (Exception e) {
				currentWord = "";

				primaryPanel.setVisibility(View.GONE);
				secondaryPanel.setVisibility(View.VISIBLE);

			}
			super.onPostExecute(aVoid);
		}
	}
}
