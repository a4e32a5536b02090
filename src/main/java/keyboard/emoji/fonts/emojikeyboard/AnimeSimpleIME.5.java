package keyboard.emoji.fonts.emojikeyboard;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.inputmethodservice.InputMethodService;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.media.AudioManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.ExtractedTextRequest;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import app.keyboard.adapters.SuggestionAdapter;
import helpers.InputTimer;
import tasks.DictionaryLoadTask;

@SuppressLint("NewApi")
public class AnimeSimpleIME extends InputMethodService implements KeyboardView.OnKeyboardActionListener, ShakeCallback {

	public static boolean autoCaps = true;

	private AnimeMyKeypadKeyboardView keyboardView;

	private HeightAdjustedKeyboard currentKeyboard;

	static LinearLayout primaryPanel;
	static LinearLayout secondaryPanel;
	static FrameLayout candidateFrame;

	private VibratorHelper keyTracker;
	private AudioManager audioManager;


	int[] fullLayouts , altLayouts;

	private Map<String, Integer> keyCodeIndex;

	int modeIndex = 0;
	boolean isCapsLock = false;
	public boolean composing = false;

	int candidateOffset = 0,extraHeight;


	View inputView;

	ListView languageList,candidateListView,suggestionList2;
	HorizontalListView suggestionList3;
	ImageButton deleteButton;
	ImageButton closeButton;
	private RelativeLayout contents1Layout, bottomPanel, footerLayout, optionPadLayout;
	SuggestionAdapter wordAdapter;


	boolean isVisible;
	Drawable artDrawable;

	RelativeLayout customTextOptionPad, mainContainer;
	LinearLayout candidateBar;
	String currentCategory;


	NinePatchDrawable artIcon,arrowBg4;
	Drawable background,pressedDrawable,background2;
	SharedPreferences.Editor prefsEditor;

	boolean isSearchMode,isHardKeyboard = false,composing2 = false,editing = false, hasPendingText = false;
	SharedPreferences prefs;

	boolean handlingKey;

	private InputTimer clipboardHelper;

	/**
	 * Index 0 is the layout that differs per group. Indexes 1 and 2 are shared, and
	 * KeyboardSettings.layoutIndex selects among the three.
	 */
	int[] defaultLayouts = new int[] {

			R.xml.eng_gap_default_querty, R.xml.eng_default_querty1,
			R.xml.eng_default_querty2 };

	int[] capsDefaultLayouts = new int[] {

			R.xml.caps_eng_gap_default_querty, R.xml.caps_eng_default_querty1,
			R.xml.caps_eng_default_querty2 };

	int[] engLayoutsRight = new int[] {

			R.xml.eng_right_default_querty, R.xml.eng_default_querty1,
			R.xml.eng_default_querty2 };

	int[] capsRightLayouts = new int[] {

			R.xml.caps_eng_right_default_querty,
			R.xml.caps_eng_default_querty1, R.xml.caps_eng_default_querty2 };

	int[] engLayoutsLeft = new int[] {

			R.xml.eng_left_default_querty, R.xml.eng_default_querty1,
			R.xml.eng_default_querty2 };

	int[] capsLeftLayoutIds = new int[] {

			R.xml.caps_eng_left_default_querty,
			R.xml.caps_eng_default_querty1, R.xml.caps_eng_default_querty2 };

	int[] capsLayoutResIds;
	int[] capsKey3LayoutResIds;
	ArrayList<String> suggestionWords;
	private static boolean capsLocked;
	/**
	 * Color ints in ARGB form, where -1 is opaque white.
	 */
	public static int[] keyColors = {-1, -9222654, -11075328, -14281209, -15066603,
			-1436841, -1, -964726, -1, -1,
			-13390849, -1};

	static String cachedText = "";
	public static InputMethodService inputService;
	public static boolean capsOn;
	static boolean keepKeyboardOpen = true;
	boolean autoCapitalize = false;
	AdapterView.OnItemClickListener itemClickListener;
	boolean timerWasRunning;

	/**
	 * Binds the language list and syncs the shift state with the character before the cursor.
	 */
	private void showKeyBoard(View parent) {
		autoCapitalize = false;
		languageList = (ListView) parent.findViewById(R.id.keyboardlang);

		if(KeyboardSettings.languageAdapter!=null){
			languageList.setAdapter(KeyboardSettings.languageAdapter);
		}
		try {
			if (composing2) {
				capsOn = true;
				isCapsLock = true;
			} else {
				// Only the single character just before the cursor decides the shift state. An
				// uppercase letter there sends a shift key event to onKey when auto caps is
				// enabled.
				char currentLetter = getCurrentInputConnection().getTextBeforeCursor(1, 0).charAt(0);
				if (Character.isLetter(currentLetter) && Character.isUpperCase(currentLetter)) {
					if(KeyboardSettings.autoCapitalize){
						// Both flags are cleared before the shift key event is sent to onKey.
						isCapsLock = false;
						capsOn = false;
						onKey(Keyboard.KEYCODE_SHIFT, new int[]{-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1});
					}
				}
			}
		} catch (Exception e) {
			// Reached when nothing can be read before the cursor, for example an empty field where
			// charAt(0) throws. Unless composing2 is set, the keyboard then starts shifted and
			// clearKeyIcons loads the caps layout.
			if(! composing2 ){
				capsOn = true;
				isCapsLock = false;
				clearKeyIcons();
			}
		}
	}

	/**
	 * Loads the dictionary file that matches the selected language, if it exists.
	 */
	private void loadDictionary() {
		try{
			String path = KeyboardSettings.selectedLangName;
			// Only one rule applies, and '(' is checked first. "en(US)" becomes "en" and "en.dic"
			// becomes "en", giving <dataDirPath>/dictionaries/en.txt. A name with neither
			// character is used unchanged.
			if(path.contains("(")) {
				int pathLength = path.indexOf("(", 0);
				path = path.substring(0, pathLength);
			} else if(path.indexOf(".", 0)>=0){
				int pathLength = path.indexOf(".", 0);
				path = path.substring(0, pathLength);
			}
			File dexFile = new File(KeyboardSettings.dataDirectory + "/dictionaries/" + path + ".txt");
			Log.d("main", "file exist? " + dexFile.exists() + "  FilePAth: " + dexFile.getAbsolutePath());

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
			if(secondaryPanel.getVisibility() == View.GONE){
				primaryPanel.setVisibility(View.GONE);
				secondaryPanel.setVisibility(View.VISIBLE);
			}
			capsLocked = false;
			keepKeyboardOpen = true;
			// This assumes the composing word sits right before the cursor. Exactly its length in
			// characters is removed.
			inputService.getCurrentInputConnection().deleteSurroundingText(KeyboardSettings.composingWord.length(),0);
			KeyboardSettings.composingWord = "";

			String text = word;
			if(inputService.getCurrentInputConnection().getTextBeforeCursor(Integer.MAX_VALUE,0).toString().length()>0){
				// The first letter is upper-cased whenever any text precedes the cursor, so
				// "hello" is committed as "Hello ". An empty word throws here, after the composing
				// word was already deleted, and the catch ends the method.
				text = (text.substring(0, 1).toUpperCase() + text.substring(1, text.length()));
			}

			inputService.getCurrentInputConnection().commitText(text+" ",0);
			// cachedText is replaced only when the field's full text is not already contained in
			// it.
			if(!cachedText.contains((String) inputService.getCurrentInputConnection().getExtractedText(new ExtractedTextRequest(), 0).text)){
				cachedText = (String) inputService.getCurrentInputConnection().getExtractedText(new ExtractedTextRequest(), 0).text;
			}
			candidateFrame.setVisibility(View.GONE);
		}catch (Exception ex){}
	}

	private void setupMenus(final View candidateLayout) {

		mainContainer = (RelativeLayout) inputView.findViewById(R.id.templateLayout);

		final ImageButton addTemplate = (ImageButton) inputView.findViewById(R.id.addTemplate);
		addTemplate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (secondaryPanel.getVisibility() == View.GONE) {
					primaryPanel.setVisibility(View.GONE);
					// A fresh empty list clears the horizontal suggestions before the panel is
					// shown.
					suggestionWords = null;
					suggestionWords = new ArrayList<String>();
					suggestionList3.setAdapter(KeyboardSettings.createAdapter(getApplicationContext(),
							suggestionWords,candidateOffset,
							suggestionList3.getWidth()));
					secondaryPanel.setVisibility(View.VISIBLE);
				}
				// A single leading space is dropped before the length of cachedText is deleted
				// from the field.
				if(cachedText.startsWith(" ")) cachedText = cachedText.substring(1,cachedText.length());
				String toAdd = cachedText;
				inputService.getCurrentInputConnection()
						.deleteSurroundingText(cachedText.length(), 0);

				prefsEditor = prefs.edit();
				String sentence = lastSentenceOf(AnimeSimpleIME.this);
				// The text and the last sentence each get a '.' unless the text already ends in
				// '?' or '.'. The sentence is taken before the period is added to the text.
				if (!cachedText.substring((cachedText.length() - 1), cachedText.length()).equals("?")
						&& !cachedText.substring((cachedText.length() - 1), cachedText.length()).equals(".")) {
					toAdd += ".";
					sentence += ".";
				}
				// Both the last sentence and the whole text are added. For one-sentence text they
				// are equal, so the in-memory list holds a duplicate while the saved set keeps one
				// copy.
				KeyboardSettings.templates.add(sentence.trim());
				Set<String> Templates = new HashSet<String>();

				KeyboardSettings.templates.add(toAdd);
				setMenuReset(true);
				candidateFrame.setVisibility(View.GONE);
				suggestionList2.setVisibility(View.VISIBLE);

				// The saved set is rebuilt from the full template list on each add. commit()
				// writes synchronously.
				Templates.addAll(KeyboardSettings.templates);

				prefsEditor.putStringSet("templates", Templates);
				prefsEditor.commit();

				wordAdapter = new SuggestionAdapter(
						getApplicationContext(), KeyboardSettings.templates);
				suggestionList2.setAdapter(wordAdapter);

				suggestionList2.setTextFilterEnabled(true);
				getCurrentInputConnection().commitText(" ", 1);
				cachedText = "";
				Toast.makeText(getApplicationContext(),
						"Successfully Template Added", Toast.LENGTH_LONG).show();

			}
		});
		setupHorizontalList();
		contents1Layout = (RelativeLayout) inputView.findViewById(R.id.customMenulay);
		customTextOptionPad = (RelativeLayout) inputView.findViewById(R.id.customText_option_pad);

		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isVisible = false;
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

		keyTracker = VibratorHelper.getInstance(this);
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		secondaryPanel = (LinearLayout) inputView.findViewById(R.id.mainMenuLay);
		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				candidateFrame.setVisibility(View.GONE);
				keepKeyboardOpen = true;
				isVisible = false;
				if(!KeyboardSettings.searchOpen){
					Intent intent = new Intent(getApplicationContext(), AnimeSearchGoogleActivity.class);
					// NEW_TASK is required because the activity is started from a service context
					// rather than an activity.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					intent.putExtra("fontflg", true);
					startActivity(intent);
				}
			}
		});
		// Assigned last, yet commitWord and the click handlers above use this static field, so
		// they only work after setupMenus has run.
		candidateFrame = (FrameLayout) inputView.findViewById(R.id.fl_template);
	}


	/**
	 * Computes the keyboard height for the current orientation.
	 */
	private void updateKeyboardHeight(){
		Display display = ((WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		// modeIndex receives the keyboard height in pixels passed to every HeightAdjustedKeyboard,
		// and -1 means no saved height. Portrait defaults to a third of the display, for example
		// 1920 px gives 640. Landscape defaults to half, for example 1080 px gives 540, which is
		// also stored as defaultLandscapeHeight.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			if(KeyboardSettings.keyboardHeight == -1){
				modeIndex = metrics.heightPixels / 3;
			} else {
				modeIndex = KeyboardSettings.keyboardHeight;
			}
		}
		else {
			if(KeyboardSettings.keyboardHeightLand == -1) {
				modeIndex = KeyboardSettings.defaultLandscapeHeight = metrics.heightPixels / 2;
			} else {
				modeIndex = KeyboardSettings.keyboardHeightLand;
			}
		}
		KeyboardSettings.dpToPx(getApplicationContext(), 40);
		autoCaps = true;
		// Added to the keyboard height when the candidate bar replaces the keyboard in
		// showKeyboardView.
		extraHeight = KeyboardSettings.dpToPx(getApplicationContext(),3.0f);
	}


	static Map getSuggestionMap(AnimeSimpleIME ime) {
		return ime.keyCodeIndex;
	}

	private String getLastSentence() {
		String sentence = cachedText.trim();

		if (cachedText.contains(".") || cachedText.contains("?")) {
			// Keeps the text after whichever of the last '.' or '?' comes later. "Hi. How are you?
			// Fine" gives "Fine", and "Hi there." gives "" because the cut starts at the end.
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

	static RelativeLayout getBottomLayout(AnimeSimpleIME ime) {
		return ime.footerLayout;
	}


	/**
	 * Records whether the timer was running before it is cancelled, so callers can tell whether it
	 * was interrupted.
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

	static InputTimer getShiftHelper(AnimeSimpleIME ime) {
		return ime.clipboardHelper;
	}

	static RelativeLayout getCustomMenuLayout(AnimeSimpleIME ime) {
		return ime.contents1Layout;
	}

	static RelativeLayout getOptionPadLayout(AnimeSimpleIME ime) {
		return ime.optionPadLayout;
	}

	static void setSuggestionMap(AnimeSimpleIME ime, Map suggestionMap){
		ime.keyCodeIndex = suggestionMap;
	}

	static void setCurrentKeyboard(AnimeSimpleIME ime, HeightAdjustedKeyboard keyboard){
		ime.currentKeyboard = keyboard;
	}
	static void refreshKeyboardLayout(AnimeSimpleIME ime){
		ime.rebuildKeyboard();
	}

	static void resetKeyboardState(AnimeSimpleIME ime) {
		ime.selectLayout();
	}

	static void refreshKeyboardKeys(AnimeSimpleIME ime){
		ime.showNumberPopup();
	}
	static void updateKeyboardMode(AnimeSimpleIME ime){
		ime.showMenu();
	}

	static void setKeyboardLocked(AnimeSimpleIME ime,boolean locked){
		ime.updateShiftKey(locked);
	}

	static void updateLayoutState(AnimeSimpleIME ime){
		ime.deleteLastCharacter();
	}

	static String getCurrentWord(AnimeSimpleIME ime){
		return ime.getLanguageTag();
	}

	static void loadTemplatesFromInput(AnimeSimpleIME ime) {
		ime.loadTemplateList();
	}

	static void showTemplateView(AnimeSimpleIME ime){
		ime.showKeyboardView();
	}

	static String lastSentenceOf(AnimeSimpleIME ime) {
		return ime.getLastSentence();
	}

	static void updateShiftFromHelper(AnimeSimpleIME ime){
		ime.updateShiftState();
	}

	static void setMenuReset(boolean MenuState){
		capsLocked = MenuState;
	}

	/**
	 * The layoutType branches must stay parallel to those in clearKeyIcons, which pick the caps
	 * counterpart of each array. A layoutType outside 0 to 4 keeps the previous keyboard. Search
	 * mode indexes the icon table by layoutType, not by layoutVariant.
	 */
	private void rebuildKeyboard() {
		if (isSearchMode) {
			currentKeyboard = new HeightAdjustedKeyboard(AnimeSimpleIME.this,
					IconResourceIds.firstIconIds[KeyboardSettings.layoutMode], modeIndex, 0);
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

		updateShiftKey(false);
		keyboardView.invalidateAllKeys();
	}

	private void playKeySound(int key) {
		if (KeyboardSettings.soundEnabled) {
			// These map key codes to AudioManager sound effects: 7 delete, 8 return, 6 spacebar
			// and 5 standard key. 32 is the space character.
			if (key == Keyboard.KEYCODE_DELETE) {
				key = 7;
			} else if (key == Keyboard.KEYCODE_DONE) {
				key = 8;
			} else if (key == 32) {
				key = 6;
			} else {
				key = 5;
			}
			float volume;

			volume = KeyboardSettings.soundVolume;
			// A volume of exactly 0 plays nothing.
			if (volume != 0)
				audioManager.playSoundEffect(key, volume);
		}
	}

	private void loadTemplateList() {
		try{
			cachedText = (String) inputService.getCurrentInputConnection().getExtractedText(new ExtractedTextRequest(), 0).text;
			candidateFrame.setVisibility(View.VISIBLE);
			// selectLayout is expected to set currentKeyboard before it is applied to the view.
			selectLayout();
			keyboardView.setKeyboard(currentKeyboard);
			suggestionList2 = (ListView) inputView.findViewById(R.id.list_view);
			wordAdapter = new SuggestionAdapter(getApplicationContext(),  new ArrayList<String>(KeyboardSettings.templates));
			suggestionList2.setAdapter(wordAdapter);
			suggestionList2.setTextFilterEnabled(true);
		} catch (Exception ex){

		}
	}

	private void setupHorizontalList() {
		primaryPanel = (LinearLayout) inputView.findViewById(R.id.hintword);
		suggestionList3 = (HorizontalListView) inputView.findViewById(R.id.horizontalListView1);
		suggestionList3.setVisibility(View.VISIBLE);
		Drawable dividerDrawable = getResources().getDrawable(R.drawable.divider);

		if (KeyboardSettings.showDivider) {
			suggestionList3.setDivider(dividerDrawable);
		}
		suggestionList3.setDividerWidth(2);
		suggestionList3.setOnItemClickListener(itemClickListener);
	}

	private void showKeyboardView() {
		prepareKeyboard();
		showKeyBoard(inputView);
		if (contents1Layout.getVisibility() == View.VISIBLE) {
			contents1Layout.setVisibility(View.GONE);
		}
		if (KeyboardSettings.panelMode == 0) {
			candidateBar.setVisibility(View.VISIBLE);
			candidateBar.setLayoutParams(new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT, keyboardView.getHeight() + extraHeight));
			candidateBar.setAnimation(AnimationUtils.loadAnimation(
					getApplicationContext(), R.anim.fadein));
			keyboardView.setVisibility(View.GONE);
			footerLayout.setVisibility(View.GONE);
			capsOn = false;
		}
	}


	private void clearKeyIcons() {

		if (isSearchMode) {

			currentKeyboard = new HeightAdjustedKeyboard(AnimeSimpleIME.this,
					IconResourceIds.secondIconIds[KeyboardSettings.layoutMode], modeIndex, 0);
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

		// Only keys coded -978903, -2264, -1, 32, -5 or -4 reach the icon removal. Every other
		// key, including -6003, -6002, -2831 and -2830, keeps its icon.
		for (Keyboard.Key currentKey : currentKeyboard.getKeys()) {
			int keyCode = Integer.parseInt("" + currentKey.codes[0]);
			if (!(keyCode == -978903 || keyCode == -2264 || keyCode == -1 || keyCode == 32)) {
				if (keyCode == -6003 || keyCode == -6002 || keyCode == -2831
						|| keyCode == -2830) {
					currentKey.label = currentKey.label;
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

}
