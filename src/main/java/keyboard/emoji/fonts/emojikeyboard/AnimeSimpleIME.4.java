package keyboard.emoji.fonts.emojikeyboard;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.InputMethodService;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputConnection;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;
import java.util.ArrayList;

import app.keyboard.adapters.ButtonGridAdapter;
import krkanime.online.AnimeListThemeActivity;

@SuppressLint("NewApi")
public class AnimeSimpleIME extends InputMethodService implements KeyboardView.OnKeyboardActionListener , ShakeCallback {
	private AnimeMyKeypadKeyboardView keyboardView;
	private RelativeLayout mainContainer;
	private RelativeLayout footerLayout;
	private RelativeLayout bottomPanel;

	View candidateView;
	ListView suggestionList;
	/**
	 * Static, so the shift state is shared by every instance of the service.
	 */
	public static boolean capsOn;
	public boolean composing = false;

	static String cachedText = "";


	static boolean keepKeyboardOpen = true;

	static LinearLayout primaryPanel, secondaryPanel;
	RelativeLayout customTextOptionPad, candidateBar2;
	static FrameLayout candidateFrame;
	LinearLayout candidateBar;
	private HeightAdjustedKeyboard currentKeyboard;

	int candidateOffset = 0;

	SharedPreferences prefs;


	/**
	 * All layout tables are indexed by KeyboardSettings.layoutIndex. Within each English set only
	 * the first entry differs; the second and third are shared.
	 */
	int[] layouts, altLayouts;

	//for English

	int[] defaultLayouts = { R.xml.eng_gap_default_querty,
			R.xml.eng_default_querty1, R.xml.eng_default_querty2 };

	int[] capsDefaultLayouts = { R.xml.caps_eng_gap_default_querty,
			R.xml.caps_eng_default_querty1, R.xml.caps_eng_default_querty2 };

	int[] capsOnDefaultLayouts = { R.xml.capson_eng_gap_default_querty,
			R.xml.capson_eng_default_querty1, R.xml.capson_eng_default_querty2};


	int[] engLayoutsRight = { R.xml.eng_right_default_querty,
			R.xml.eng_default_querty1, R.xml.eng_default_querty2 };

	int[] capsRightLayouts = { R.xml.caps_eng_right_default_querty,
			R.xml.caps_eng_default_querty1, R.xml.caps_eng_default_querty2 };

	int[] capsOnRightLayouts = { R.xml.capson_eng_right_default_querty,
			R.xml.capson_eng_default_querty1, R.xml.capson_eng_default_querty2};


	//for left English

	int[] engLayoutsLeft = { R.xml.eng_left_default_querty,
			R.xml.eng_default_querty1, R.xml.eng_default_querty2 };

	int[] capsLeftLayoutIds = { R.xml.caps_eng_left_default_querty,
			R.xml.caps_eng_default_querty1, R.xml.caps_eng_default_querty2 };

	int extraHeight;
	Dialog dialog;

	ImageButton actionButton;

	Drawable background;

	boolean isVisible, autoCapitalize;

	/**
	 * layoutMode 0 to 4 picks a table and layoutIndex picks its entry; any other mode keeps the
	 * previous keyboard. The English tables hold three entries, so layoutIndex must be 0 to 2 for
	 * modes 2 to 4, and layouts or altLayouts must be assigned before modes 0 and 1 are used.
	 */
	private void selectLayout() {

		int layout = KeyboardSettings.layoutMode;

		switch (layout) {
		case 0:
			currentKeyboard = new HeightAdjustedKeyboard(this,
					layouts[KeyboardSettings.layoutIndex], modeIndex, 0);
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

	int modeIndex = 0;
	boolean isCapsLock = false, isAutocap = false;
	boolean isHardKeyboard = false;
	boolean isPredictionOn = false;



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
		// layoutIndex 0 offers 1 to 5, the listed indices offer only 1, and any other index offers
		// 1 and 2.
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

		// Sized to the keyboard plus extraHeight so the grid covers the hidden keyboard.
		// getHeight() is 0 if the keyboard view has not been laid out yet.
		RelativeLayout.LayoutParams bottomLayoutParam = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, keyboardView.getHeight()
				+ extraHeight);

		bottomPanel.setLayoutParams(bottomLayoutParam);
		bottomPanel.setBackgroundDrawable(null);
		bottomPanel.setVisibility(View.VISIBLE);
		bottomPanel.addView(mCustomMenu);

	}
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

		// Runs before the remaining listeners are attached and before the menu is added to the
		// panel.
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
				// The editor layout is built with 1 as the last argument, unlike the 0 used for
				// regular layouts, and is locked so it stays in place.
				setKeyboardLayout(AnimeSimpleIME.this,
						new HeightAdjustedKeyboard(getApplicationContext(),
								R.xml.editor, modeIndex, 1));
				setKeyboardLocked(AnimeSimpleIME.this, true);
				getKeyboardView(AnimeSimpleIME.this).setKeyboard(getCurrentKeyboard(AnimeSimpleIME.this));
				// editMode is set only after the editor keyboard is on the view.
				KeyboardSettings.editMode = true;
				isVisible = false;

			}
		});
		// The voice button is shown only when autoCapitalize is set.
		if (!autoCapitalize)
		{
			btnSpeak.setVisibility(View.GONE);
		}

		btnTemplate.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Any failure while switching to templates is swallowed, leaving whatever panels
				// were already hidden.
				try {
					isVisible = false;
					setMenuReset(false);
					keepKeyboardOpen = false;

					getBottomLayout(AnimeSimpleIME.this).setVisibility(
							View.GONE);
					getOptionPadLayout(AnimeSimpleIME.this).removeView(candidateView);
					getOptionPadLayout(AnimeSimpleIME.this).removeView(suggestionList);
					getCustomMenuLayout(AnimeSimpleIME.this).setVisibility(View.GONE);
					candidateBar2.setVisibility(View.GONE);
					loadTemplatesFromInput(AnimeSimpleIME.this);
				} catch (Exception e) {
				}

			}
		});

		btnSpeak.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				try {
					
					String text = getCurrentWord(AnimeSimpleIME.this);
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
				
				refreshKeyboardKeys(AnimeSimpleIME.this);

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
		// The menu takes the keyboard's current height so it occupies the keyboard's space.
		RelativeLayout.LayoutParams bottomLayoutParam = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, keyboardView.getHeight());

		bottomPanel.setLayoutParams(bottomLayoutParam);
		bottomPanel.setAnimation(AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.fadein));

		bottomPanel.addView(kbView);
		isVisible = true;

	}

	private void setupCloseButton() {

		actionButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				candidateFrame.setVisibility(View.GONE);
				isVisible = false;
				// Hides the candidate frame, then sends the code -5000 through the normal key path
				// with twelve -1 entries as its code list.
				onKey(-5000, new int[] { -1, -1, -1, -1, -1, -1, -1, -1, -1,
						-1, -1, -1 });
			}
		});
	}

	private void dismissDialog() {
		// Does nothing when no dialog has been created.
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	@SuppressWarnings("deprecation")
	private void clearKeyIcons( boolean shin) {
		// Only shift, space, delete, done and the codes -978903 and -2264 lose their icon. Every
		// other key, including -6002, -6003, -2830 and -2831, keeps its label and icon.
		for (Keyboard.Key k : currentKeyboard.getKeys()) {
			// The round trip through a string yields the same int as codes[0]. A key with an empty
			// codes array throws here.
			int code = Integer.parseInt("" + k.codes[0]);
			switch (code) {
			case -6002:
			case -6003:
			case -2830:
			case -2831:
				k.label = k.label;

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

	private void updateShiftState(String currentWord, char lastWord) {

		// Only an empty current word in edit mode forces shift on and locks it; otherwise the
		// shift state is left as it is. A null currentWord throws here.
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

			// Throws if there is no input connection or nothing before the cursor; the catch below
			// then leaves the text untouched.
			char lastChar = (char) ic.getTextBeforeCursor(1, 0).charAt(0);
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
				// With only one character before the cursor this reads that same character back,
				// so a lone low surrogate is deleted on its own.
				char emoji = (char) ic.getTextBeforeCursor(2, 0).charAt(0);
				if (Character.isHighSurrogate(emoji)) {
					Log.d("main", "isEmoji");
					// Removes both code units, e.g. an emoji stored as a high plus a low
					// surrogate, so no orphan half is left behind.
					ic.deleteSurroundingText(2, 0);
					return;
				}
			}
			
			// Letters, digits, control characters, a trailing high surrogate and any other
			// character each remove exactly one code unit.
			ic.deleteSurroundingText(1, 0);
			return;

		} catch (Exception e) {}
	
	}

	//English
	private String getLanguageTag() {
		// Always reports US English, whatever layout is selected.
		return "en-US";
	}

}
