package keyboard.emoji.fonts.emojikeyboard;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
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
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import java.util.HashMap;
import java.util.Map;
import emoji.EmojiPanel;
import ninepatch.NinePatchFactory;
import settings.PrefsKeys;
import timer.InputTimer;

@SuppressLint("NewApi")
public class AnimeSimpleIME extends InputMethodService implements KeyboardView.OnKeyboardActionListener, ShakeCallback {
    private AnimeMyKeypadKeyboardView keyboardView;
    private Map<Keyboard.Key, View> keyViewMap;
    private HeightAdjustedKeyboard currentKeyboard;

    static boolean firstRun = true;
    private RelativeLayout mainContainer;
    private RelativeLayout contents1Layout;
    private RelativeLayout footerLayout;
    /**
     * Per-theme key colours, indexed by theme position. 12 entries, so valid positions are 0 to
     * 11.
     */
    public static int[] keyColors = {-1, -9222654, -11075328, -14281209, -15066603, -1436841, -1, -964726, -1, -1, -13390849, -1};

    public static boolean capsOn;
    LinearLayout candidateBar;
    Drawable menuDrawable;
    Drawable pressedDrawable;
    Drawable background;
    Drawable background2;
    Drawable capsDrawable;
    Drawable artDrawable;
    Drawable closeDrawable;
    View inputView;
    ImageButton closeButton;
    ImageButton actionButton;
    ImageButton deleteButton;
    NinePatchDrawable menuIcon;
    NinePatchDrawable emojiTabIcon;
    NinePatchDrawable closeIcon;
    NinePatchDrawable searchIcon;
    NinePatchDrawable artIcon;
    NinePatchDrawable backgroundPatch;
    boolean isSearchMode;
    boolean colorFilterApplied;
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    private static boolean capsLocked;
    NinePatchDrawable candidateBg;
    boolean hasBackgroundApi;
    boolean isComposing;
    boolean isSearchComposing;
    boolean inputViewCreated;
    static String cachedText = "";
    boolean autoCapitalize2;
    String currentCategory;
    boolean isVisible;
    private InputTimer clipboardHelper;

    NinePatchDrawable arrowBg1, arrowBg2, arrowBg3, arrowBg4;

    public boolean composing = false;
    int candidateOffset = 0;
    boolean shiftPressed = false;
    boolean editing = false;
    boolean isCandidateShown = false;
    boolean isNumberMode = false;
    boolean handlingKey = false;
    /**
     * These layout tables each hold three entries. The first entry differs per table; the second
     * and third share the plain or caps base layouts.
     */
    int[] qwertyLayouts = {R.xml.eng_gap_default_querty,
            R.xml.eng_default_querty1,
            R.xml.eng_default_querty2};
    int[] capsQwertyLayouts = {R.xml.capson_eng_gap_default_querty,
            R.xml.capson_eng_default_querty1,
            R.xml.capson_eng_default_querty2};
    int[] rightQwertyLayouts = {R.xml.eng_right_default_querty,
            R.xml.eng_default_querty1,
            R.xml.eng_default_querty2};
    int[] capsLeftQwertyLayouts = {R.xml.caps_eng_left_default_querty,
            R.xml.caps_eng_default_querty1,
            R.xml.caps_eng_default_querty2};
    /**
     * Only a starting value. onCreateInputView overwrites it from keyColors[tmpPos] or iconColor.
     */
    int defaultColor = AnimeSimpleIME.keyColors[0];
    EmojiPanel emojiPanel = null;
    View.OnClickListener clickListener;
    boolean isInitialized;

    @Override
    public View onCreateInputView() {
        composing = false;
        handlingKey = false;
        KeyboardSettings.loadSettings(this);
        // View.setBackground exists from API 16. Older devices use the deprecated
        // setBackgroundDrawable in the branches below.
        if (Build.VERSION.SDK_INT >= 16)
            hasBackgroundApi = true;
        // The dictionary is static, so it is loaded once and reused across view recreations.
        if (KeyboardSettings.dictionaryWords.size() < 1)
            loadDictionary();
        setupKeyboardLayouts();
        // The service outlives its input views, so per-view state, including the statics, is reset
        // on every creation.
        firstRun = true;
        KeyboardSettings.suggestionsShown = false;
        isVisible = false;
        isSearchMode = false;
        isComposing = false;
        colorFilterApplied = false;
        isNumberMode = false;
        capsLocked = false;
        isCandidateShown = false;
        inputViewCreated = false;
        currentCategory = "";
        KeyboardSettings.firstInput = true;
        cachedText = "";
        autoCapitalize2 = false;
        dismissDialog();
        // Prefs and one shared editor are created once per service instance and reused on later
        // recreations.
        if (prefs == null) {
            prefs = getApplicationContext().getSharedPreferences(PrefsKeys.PREFS_NAME, 0);
            prefsEditor = prefs.edit();
        }
        KeyboardSettings.onlineThemeSelected = prefs.getBoolean("onlineThemeSelected", false);
        inputView = getLayoutInflater().inflate(R.layout.mykeypad_green10, null);
        LinearLayout topBg = inputView.findViewById(R.id.llTopBg);
        ImageButton btnTheme = inputView.findViewById(R.id.btnTheme);
        btnTheme.setOnClickListener(clickListener);
        closeButton = inputView.findViewById(R.id.closeImeButton);
        actionButton = inputView.findViewById(R.id.btn_emoji);
        deleteButton = inputView.findViewById(R.id.btn_Search);
        footerLayout = inputView.findViewById(R.id.emojiLayout);
        selectLayout();
        Log.d("main", "onlineThemeSelected: " + KeyboardSettings.onlineThemeSelected);
        if (KeyboardSettings.onlineThemeSelected) {
            String str = KeyboardSettings.themeRootPath;
            int i3 = KeyboardSettings.onlineThemeIndex;
            try {
                StringBuilder sb = new StringBuilder();
                StringBuilder sb2 = new StringBuilder();
                // Builds the theme root with a trailing slash. Index 3 gives
                // "<themesDir>/theme3/", and every file below is appended to it.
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
                // Density to folder: 120 and 160 use mdpi, 240 uses hdpi, 320 uses xhdpi and 480
                // uses xxhdpi. Any other value, such as 400 or 640, falls through to xhdpi.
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
                // ARGB_8888 keeps the alpha channel of the theme PNGs, so transparent edges of the
                // nine-patches survive decoding.
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                emojiTabIcon = NinePatchFactory.create(getResources(), BitmapFactory.decodeFile(str3, options), null);
                closeIcon = NinePatchFactory.create(getResources(), BitmapFactory.decodeFile(str4, options), null);
                // An online theme supplies only the key, pressed-key and popup images. The
                // special-key nine-patches always come from built-in slot 0.
                searchIcon = (NinePatchDrawable) getResources().getDrawable(shiftOffDrawables[0]);
                artIcon = (NinePatchDrawable) getResources().getDrawable(shiftOnDrawables[0]);
                backgroundPatch = (NinePatchDrawable) getResources().getDrawable(backspaceDrawables[0]);
                menuIcon = (NinePatchDrawable) getResources().getDrawable(backDrawables[0]);
                candidateBg = (NinePatchDrawable) getResources().getDrawable(enterDrawables[0]);
                // Online themes colour keys with iconColor instead of an entry from keyColors.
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
                StateListDrawable stateListDrawable = new StateListDrawable();
                // A positive state id matches while that state is set on the button; the negated
                // id matches while it is absent. Each button gets its "presed" image in the first
                // case and its "unpresed" image in the second.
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
                    // iconColor.
                    stateListDrawable6.setColorFilter(new PorterDuffColorFilter(KeyboardSettings.textColor, PorterDuff.Mode.SRC_IN));
                    stateListDrawable.setColorFilter(new PorterDuffColorFilter(KeyboardSettings.textColor, PorterDuff.Mode.SRC_IN));
                    stateListDrawable3.setColorFilter(new PorterDuffColorFilter(KeyboardSettings.textColor, PorterDuff.Mode.SRC_IN));
                    stateListDrawable5.setColorFilter(new PorterDuffColorFilter(KeyboardSettings.textColor, PorterDuff.Mode.SRC_IN));
                    stateListDrawable2.setColorFilter(new PorterDuffColorFilter(KeyboardSettings.textColor, PorterDuff.Mode.SRC_IN));
                    stateListDrawable4.setColorFilter(new PorterDuffColorFilter(KeyboardSettings.textColor, PorterDuff.Mode.SRC_IN));
                }
                // Drawable.createFromPath returns null when top_bg.png is missing or cannot be
                // decoded. The setAlpha call then throws, and the catch below falls back to the
                // built-in theme.
                background2 = Drawable.createFromPath(sb32);

                // Only the top bar takes topBarAlpha. The button backgrounds are drawn at full
                // opacity.
                background2.setAlpha(KeyboardSettings.topBgTransparency);
                if (hasBackgroundApi) {
                    topBg.setBackground(background2);
                    btnTheme.setBackground(stateListDrawable);
                    actionButton.setBackground(stateListDrawable2);
                    deleteButton.setBackground(stateListDrawable5);
                    closeButton.setBackground(stateListDrawable6);
                } else {
                    topBg.setBackgroundDrawable(background2);
                    btnTheme.setBackgroundDrawable(stateListDrawable);
                    actionButton.setBackgroundDrawable(stateListDrawable2);
                    deleteButton.setBackgroundDrawable(stateListDrawable5);
                    closeButton.setBackgroundDrawable(stateListDrawable6);
                }
            } catch (Exception e) {
                // The online theme could not be loaded: fall back to the built-in default theme
                KeyboardSettings.onlineThemeSelected = false;
                // Resets the stored theme to built-in slot 0 so later creations do not retry the
                // failing online theme.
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
                // The preference writes above must be applied before the recursive call below.
                // Both apply() and commit() update the in-memory values at once, so the reread in
                // the inner call sees false rather than looping back into this branch.
                if (Build.VERSION.SDK_INT >= 11) {
                    KeyboardSettings.useApply = true;
                }
                if (KeyboardSettings.useApply) {
                    prefsEditor.apply();
                } else {
                    prefsEditor.commit();
                }
                // The inner call rereads "onlineThemeSelected" from prefs, now false, so it takes
                // the built-in branch and recurses only once. It replaces inputView, so the rest
                // of this outer call and its return value work on the newly inflated view.
                onCreateInputView();
            }
        } else {
            int i2 = prefs.getInt("theme_no", 0);
            KeyboardSettings.folderNumber = prefs.getInt("folderPosition", 0) + 1;
            if (Integer.parseInt("" + KeyboardSettings.folderNumber + "" + i2) < 10) {

            }
            // tmpPos indexes keyColors and every per-theme drawable array below. It must be a
            // valid index into all of them; for keyColors that is 0 to 11.
            int tmpPos = prefs.getInt("tmpPos", 0);
            candidateOffset = tmpPos;
            KeyboardSettings.themePosition = tmpPos;
            getResources().getDrawable(shiftOffDrawables[tmpPos]);
            getResources().getDrawable(shiftOnDrawables[tmpPos]);
            getResources().getDrawable(backspaceDrawables[tmpPos]);
            getResources().getDrawable(smallSpaceDrawables[tmpPos]);
            getResources().getDrawable(enterDrawables[tmpPos]);
            getResources().getDrawable(backDrawables[tmpPos]);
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
            defaultColor = keyColors[tmpPos];

            // These resources must be nine-patches or the cast throws. This branch is outside any
            // try, so the exception leaves onCreateInputView.
            emojiTabIcon = (NinePatchDrawable) getResources().getDrawable(keyPressedDrawables[tmpPos]);
            closeIcon = (NinePatchDrawable) getResources().getDrawable(keyImages[tmpPos]);
            searchIcon = (NinePatchDrawable) getResources().getDrawable(shiftOffDrawables[tmpPos]);
            artIcon = (NinePatchDrawable) getResources().getDrawable(shiftOnDrawables[tmpPos]);
            backgroundPatch = (NinePatchDrawable) getResources().getDrawable(backspaceDrawables[tmpPos]);
            menuIcon = (NinePatchDrawable) getResources().getDrawable(backDrawables[tmpPos]);
            candidateBg = (NinePatchDrawable) getResources().getDrawable(enterDrawables[tmpPos]);
            menuDrawable = getResources().getDrawable(previewImages[tmpPos]);
            arrowBg2 = (NinePatchDrawable) getResources().getDrawable(R.drawable.arrow_2);
            arrowBg1 = (NinePatchDrawable) getResources().getDrawable(R.drawable.arrow_1);
            arrowBg4 = (NinePatchDrawable) getResources().getDrawable(R.drawable.arrow_4);
            arrowBg3 = (NinePatchDrawable) getResources().getDrawable(R.drawable.arrow_3);
            if (KeyboardSettings.isColorCodeChange) {
                closeDrawable.setColorFilter(new PorterDuffColorFilter(KeyboardSettings.textColor, PorterDuff.Mode.SRC_IN));
                pressedDrawable.setColorFilter(new PorterDuffColorFilter(KeyboardSettings.textColor, PorterDuff.Mode.SRC_IN));
                capsDrawable.setColorFilter(new PorterDuffColorFilter(KeyboardSettings.textColor, PorterDuff.Mode.SRC_IN));
                background.setColorFilter(new PorterDuffColorFilter(KeyboardSettings.textColor, PorterDuff.Mode.SRC_IN));
                artDrawable.setColorFilter(new PorterDuffColorFilter(KeyboardSettings.textColor, PorterDuff.Mode.SRC_IN));
            }
            if (hasBackgroundApi) {
                btnTheme.setBackground(pressedDrawable);
                actionButton.setBackground(background);
                deleteButton.setBackground(capsDrawable);
                closeButton.setBackground(closeDrawable);
            } else {
                btnTheme.setBackgroundDrawable(pressedDrawable);
                actionButton.setBackgroundDrawable(background);
                deleteButton.setBackgroundDrawable(capsDrawable);
                closeButton.setBackgroundDrawable(closeDrawable);
            }
        }
        keyViewMap = new HashMap<>();
        isInitialized = false;
        KeyboardSettings.attachService(this);
        editing = false;
        capsOn = false;
        mainContainer = inputView.findViewById(R.id.contents);
        contents1Layout = inputView.findViewById(R.id.contents1);
        keyboardView = inputView.findViewById(R.id.keyboard);
        candidateBar = inputView.findViewById(R.id.keyboardly);
        setupMenus(inputView);
        setupCloseButton();

        // Orientation 1 is portrait. When the chosen background image file is missing, decodeFile
        // returns null and the container keeps its current background.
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
            // Every key needs at least one code. Only codes -978903, -2264, -1, 32, -5 and -4 lose
            // their icon; all other keys, including -6003, -6002, -2831 and -2830, keep theirs.
            int code = Integer.parseInt("" + key.codes[0]);
            if (code != -978903 && code != -2264 && code != -1 && code != 32) {
                if (code == -6003 || code == -6002 || code == -2831 || code == -2830) {
                    key.label = key.label;
                    continue;
                }
                if (code != -5 && code != -4) {
                    continue;
                }
            }
            key.icon = null;
        }
        // keyAlpha makes the pressed and normal key backgrounds translucent. setAlpha takes 0 to
        // 255.
        emojiTabIcon.setAlpha(KeyboardSettings.keyTransparency);
        closeIcon.setAlpha(KeyboardSettings.keyTransparency);

        // Arguments are positional; the arrow backgrounds go in the order 2, 1, 4, 3 to match the
        // parameter list.
        keyboardView.setKeyDrawables(emojiTabIcon, closeIcon, defaultColor, backgroundPatch, searchIcon, artIcon, menuIcon, candidateBg, menuDrawable, arrowBg2, arrowBg1, arrowBg4, arrowBg3);
        // A BitmapDrawable without a bitmap draws nothing, so the container background set above
        // shows through the keys.
        keyboardView.setBackgroundDrawable(new BitmapDrawable());
        // Set after the drawables so the first draw already uses the theme images.
        keyboardView.setKeyboard(currentKeyboard);
        keyboardView.setOnKeyboardActionListener(this);
        keyboardView.invalidate();
        return inputView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The clipboard helper may never have been created, and the shake detector is stopped only
        // if it is running.
        if (clipboardHelper != null) {
            clipboardHelper.release(this);
        }
        if (ShakeDetector.isRunning()) {
            ShakeDetector.stop();
        }
        currentCategory = "";
    }

    @Override
    public boolean onEvaluateInputViewShown() {
        if (inputView != null) {
            // Reapplied on every evaluation so a background colour or image changed since creation
            // is picked up. Nothing happens before the first onCreateInputView, while inputView is
            // still null.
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

}
