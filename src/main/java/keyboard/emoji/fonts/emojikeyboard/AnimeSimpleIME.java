package keyboard.emoji.fonts.emojikeyboard;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.inputmethodservice.InputMethodService;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.media.AudioManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import java.util.Map;

/**
 * Input method service that also listens for its keyboard view's key actions and serves as a
 * KeyboardCallback. Lint's newer-API warnings are silenced for the whole class, so no call above
 * the minimum SDK level is flagged anywhere in it.
 */
@SuppressLint("NewApi")
public class AnimeSimpleIME extends InputMethodService
        implements KeyboardView.OnKeyboardActionListener, KeyboardCallback {

    /**
     * Static, so this setting is shared by every instance of the service in the process and
     * outlives any one of them.
     */
    public static boolean autoCaps = true;
    static LinearLayout primaryPanel;
    static LinearLayout secondaryPanel;
    static FrameLayout rootFrame;
    public static InputMethodService inputService;
    public static boolean capsOn;
    private static boolean capsLocked;
    // Key colours, one per theme
    public static int[] keyColors = { -1, -9222654, -11075328, -14281209,
            -15066603, -1436841, -1, -964726, -1, -1, -13390849, -1 };
    /**
     * Also static and true from the start, so it holds before any instance sets it.
     */
    static boolean keepKeyboardOpen = true;
    /**
     * Starts as an empty string rather than null, so it can be read before anything has been
     * stored in it.
     */
    static String cachedText = "";
    Drawable background;
    boolean handlingKey;
    Drawable background2;
    boolean colorFilterApplied;
    Drawable capsDrawable;
    boolean hasBackgroundApi;
    Drawable pressedDrawable;
    boolean isPanelShown;
    Drawable menuDrawable;
    Drawable artDrawable;
    boolean isNumberMode;
    Drawable closeDrawable;
    private Map<String, Integer> keyCodeIndex;
    suggest.BigramModel dictionary;
    private AudioManager audioManager;
    private InputController inputController;
    View candidateView;
    boolean hasPendingText;
    String currentLanguage;
    private tools.Loader loader;
    View inputView;
    ListView suggestionList;
    private AnimeMyKeypadKeyboardView keyboardView;
    RelativeLayout candidateBar2;
    LinearLayout candidateBar;
    app.keyboard.adapters.SuggestionAdapter wordAdapter;
    private Map<Keyboard.Key, View> keyViewMap;
    private RelativeLayout mainContainer;
    ListView candidateListView;
    private RelativeLayout bottomPanel;
    RelativeLayout customTextOptionPad;
    private RelativeLayout contents1Layout;
    SharedPreferences.Editor prefsEditor;
    private RelativeLayout footerLayout;
    ImageButton deleteButton;
    ListView suggestionList2;
    ImageButton actionButton;
    ImageButton closeButton;
    private KeyboardHelper currentKeyboard;
    NinePatchDrawable backgroundPatch;
    NinePatchDrawable candidateBg;
    HorizontalListView suggestionList3;
    NinePatchDrawable arrowBg1;
    SharedPreferences prefs;
    NinePatchDrawable arrowBg2;
    NinePatchDrawable arrowBg3;
    NinePatchDrawable arrowBg4;
    NinePatchDrawable searchBtn;
    NinePatchDrawable closeBtn;
    NinePatchDrawable closeIcon;
    boolean isComposing;
    NinePatchDrawable emojiTabIcon;
    boolean autoCapitalize;
    NinePatchDrawable searchIcon;
    int modeIndex = 0;
    boolean isCapsLock = false;
    public boolean composing = false;
    int candidateOffset = 0;
    boolean isHardKeyboard = false;
    boolean composing2 = false;
    boolean editing = false;
    boolean isSearchMode = false;
    boolean isVisible = false;
    boolean inputViewCreated = false;
    /**
     * Each layout group holds three keyboard XML ids. Only the first id differs between the gap,
     * right and left groups; the second and third ids are shared by all of them.
     */
    int[] defaultLayouts = new int[] { R.xml.eng_gap_default_querty,
            R.xml.eng_default_querty1, R.xml.eng_default_querty2 };
    /**
     * The caps and capson groups follow the plain group position for position, so one index
     * selects the matching layout in every case state.
     */
    int[] capsDefaultLayouts = new int[] { R.xml.caps_eng_gap_default_querty,
            R.xml.caps_eng_default_querty1, R.xml.caps_eng_default_querty2 };
    int[] capsOnDefaultLayouts = new int[] {
            R.xml.capson_eng_gap_default_querty,
            R.xml.capson_eng_default_querty1, R.xml.capson_eng_default_querty2 };
    int[] engLayoutsRight = new int[] { R.xml.eng_right_default_querty,
            R.xml.eng_default_querty1, R.xml.eng_default_querty2 };
    int[] capsRightLayouts = new int[] { R.xml.caps_eng_right_default_querty,
            R.xml.caps_eng_default_querty1, R.xml.caps_eng_default_querty2 };
    int[] capsOnRightLayouts = new int[] {
            R.xml.capson_eng_right_default_querty,
            R.xml.capson_eng_default_querty1, R.xml.capson_eng_default_querty2 };
    int[] engLayoutsLeft = new int[] { R.xml.eng_left_default_querty,
            R.xml.eng_default_querty1, R.xml.eng_default_querty2 };
    int[] capsLeftLayoutIds = new int[] { R.xml.caps_eng_left_default_querty,
            R.xml.caps_eng_default_querty1, R.xml.caps_eng_default_querty2 };
    int[] capsOnLeftLayouts = new int[] {
            R.xml.capson_eng_left_default_querty,
            R.xml.capson_eng_default_querty1, R.xml.capson_eng_default_querty2 };
    /**
     * Each per-theme drawable table has twelve entries, the same count as keyColors, so a single
     * theme index is in range for all of them. Adding a theme means extending every table as well
     * as keyColors. In this table every theme uses the same back drawable.
     */
    private int[] backDrawables = new int[] { R.drawable.btn_back10,
            R.drawable.btn_back10, R.drawable.btn_back10, R.drawable.btn_back10,
            R.drawable.btn_back10, R.drawable.btn_back10, R.drawable.btn_back10,
            R.drawable.btn_back10, R.drawable.btn_back10, R.drawable.btn_back10,
            R.drawable.btn_back10, R.drawable.btn_back10 };
    /**
     * Every theme shares one space drawable, but the table still needs twelve entries so any theme
     * index stays in range.
     */
    private int[] spaceDrawables = new int[] { R.drawable.btn_space10,
            R.drawable.btn_space10, R.drawable.btn_space10, R.drawable.btn_space10,
            R.drawable.btn_space10, R.drawable.btn_space10, R.drawable.btn_space10,
            R.drawable.btn_space10, R.drawable.btn_space10, R.drawable.btn_space10,
            R.drawable.btn_space10, R.drawable.btn_space10 };
    /**
     * Same rule as the space table, using the small space drawable.
     */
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
    /**
     * Every theme shares the same shift-on drawable except the fourth entry, index 3, which uses a
     * different resource.
     */
    private int[] shiftOnDrawables = new int[] { R.drawable.btn_shift_on10,
            R.drawable.btn_shift_on10, R.drawable.btn_shift_on10,
            R.drawable.btn_shift_on20, R.drawable.btn_shift_on10,
            R.drawable.btn_shift_on10, R.drawable.btn_shift_on10,
            R.drawable.btn_shift_on10, R.drawable.btn_shift_on10,
            R.drawable.btn_shift_on10, R.drawable.btn_shift_on10,
            R.drawable.btn_shift_on10 };
    /**
     * Unlike the shared tables above, this one has a separate drawable for each theme, numbered 10
     * to 120 in theme order.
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
    /**
     * Twelve entries that all point to one art-press drawable, kept at full length for indexing by
     * theme.
     */
    private int[] artPressDrawables = new int[] { R.drawable.artpressxml10,
            R.drawable.artpressxml10, R.drawable.artpressxml10, R.drawable.artpressxml10,
            R.drawable.artpressxml10, R.drawable.artpressxml10, R.drawable.artpressxml10,
            R.drawable.artpressxml10, R.drawable.artpressxml10, R.drawable.artpressxml10,
            R.drawable.artpressxml10, R.drawable.artpressxml10 };
    /**
     * Like the art table, every theme uses a single GIF-press drawable.
     */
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
     * One top background per theme, in the same 10-to-120 order as the menu, search and close
     * press tables.
     */
    private int[] topBgDrawables = new int[] { R.drawable.top_bg10, R.drawable.top_bg20,
            R.drawable.top_bg30, R.drawable.top_bg40, R.drawable.top_bg50,
            R.drawable.top_bg60, R.drawable.top_bg70, R.drawable.top_bg80,
            R.drawable.top_bg90, R.drawable.top_bg100, R.drawable.top_bg110,
            R.drawable.top_bg120 };
    /**
     * Pressed-key drawables per theme. Entry i must belong to the same theme as entry i in every
     * other table.
     */
    private int[] keyPressedDrawables = new int[] { R.drawable.key_presed10,
            R.drawable.key_presed20, R.drawable.key_presed30, R.drawable.key_presed40,
            R.drawable.key_presed50, R.drawable.key_presed60, R.drawable.key_presed70,
            R.drawable.key_presed80, R.drawable.key_presed90, R.drawable.key_presed100,
            R.drawable.key_presed110, R.drawable.key_presed120 };
}
