package keyboard.emoji.fonts.emojikeyboard;

import app.keyboard.adapters.SuggestionAdapter;
import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.InputMethodService;
import android.inputmethodservice.KeyboardView;
import android.os.AsyncTask;
import android.util.Log;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import helpers.InputTimer;
import java.util.ArrayList;

@SuppressLint("NewApi")
public class AnimeSimpleIME extends InputMethodService implements KeyboardView.OnKeyboardActionListener, ShakeCallback {
	public static boolean capsOn;
	boolean isHardKeyboard = false, composing2=false;
	boolean editing=false,hasPendingText =false,handlingKey=false,isCandidateShown;
	boolean isSearchMode,isPanelShown;
	boolean autoCapitalize2,colorFilterApplied;

	SharedPreferences.Editor prefsEditor;
	static LinearLayout primaryPanel;
	static LinearLayout secondaryPanel;

	Drawable closeDrawable,menuDrawable,artDrawable,capsDrawable;
	Drawable pressedDrawable, background2;
	int modeIndex = 0;
	static String cachedText = "";
	private RelativeLayout mainContainer;
	private RelativeLayout bottomPanel;
	View inputView;

	SuggestionAdapter wordAdapter;
	ListView suggestionList2;
	LinearLayout candidateBar;

	static FrameLayout candidateFrame;
	RelativeLayout candidateBar2;
	RelativeLayout customTextOptionPad;

	String currentWord,currentCategory;
	ArrayList<String> suggestionWords;

	private AnimeMyKeypadKeyboardView keyboardView;
	private RelativeLayout footerLayout;

	int[] capsOnLeftLayouts = new int[] {
			R.xml.capson_eng_left_default_querty,
			R.xml.capson_eng_default_querty1,
			R.xml.capson_eng_default_querty2 };

	private InputTimer clipboardHelper;
	private long lastEventTime;
	private KeyboardTracker keyTracker;

	/**
	 * Unlike indices 1 to 4, no -2830 key is sent here.
	 */
	public void switchToLanguage0() {
		autoCapitalize2=false;
        composing2 = false;
        candidateBar.setVisibility(View.GONE);
		keyboardView.setVisibility(View.VISIBLE);
		footerLayout.setVisibility(View.GONE);
		KeyboardSettings.layoutMode = 0;
		// composing2 was just set false, so this runs whenever shiftOn is set. It sends the -1 key
		// after clearing capsOn and isHardKeyboard.
		if (!composing2) {
			if( KeyboardSettings.shiftState) {
				isHardKeyboard = false;
				capsOn = false;
				onKey(-1, new int[]{-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1});
			}
		}
		// The stored flag always equals the languageIndex set above. commit() writes synchronously
		// before the animation starts.
		prefsEditor.putInt("flg_lang_change", 0);
		prefsEditor.commit();
		keyboardView.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fadein));
	}

	public void switchToLanguage1() {
		autoCapitalize2=false;
		composing2 = false;

		onKey(-2830,new int[]{-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1});
		candidateBar.setVisibility(View.GONE);
		keyboardView.setVisibility(View.VISIBLE);
		footerLayout.setVisibility(View.GONE);
		KeyboardSettings.layoutMode = 1;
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

	public void switchToLanguage2() {
		autoCapitalize2=false;
        composing2 = false;
        onKey(-2830,new int[]{-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1});
        candidateBar.setVisibility(View.GONE);
		keyboardView.setVisibility(View.VISIBLE);
		footerLayout.setVisibility(View.GONE);
		KeyboardSettings.layoutMode = 2;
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

	public void switchToLanguage3() {
		autoCapitalize2=false;
        composing2 = false;
        onKey(-2830,new int[]{-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1});
        candidateBar.setVisibility(View.GONE);
		keyboardView.setVisibility(View.VISIBLE);
		footerLayout.setVisibility(View.GONE);
		KeyboardSettings.layoutMode = 3;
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

	public void switchToLanguage4() {
		autoCapitalize2=false;
        composing2 = false;
        onKey(-2830,new int[]{-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1});
        candidateBar.setVisibility(View.GONE);
		keyboardView.setVisibility(View.VISIBLE);
		footerLayout.setVisibility(View.GONE);
		KeyboardSettings.layoutMode = 4;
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

	public void returnToDefaultLanguage() {
		autoCapitalize2=false;
		keyboardView.initPaints();
		composing2 = false;
		// isSearchMode is left unchanged when theme 0 is active without colorFilterApplied.
		if (KeyboardSettings.layoutIndex!=0) {
			isSearchMode=false;
		}else if ((KeyboardSettings.layoutIndex==0)&&(colorFilterApplied)) {
			isSearchMode=true;
		}
		candidateBar.setVisibility(View.GONE);

		keyboardView.setVisibility(View.VISIBLE);
		footerLayout.setVisibility(View.GONE);
		KeyboardSettings.layoutMode =0;
		onKey(-2830,new int[]{-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1});
		// Both branches send the same -1 key, so it is sent whatever the shiftOn value.
		if (!composing2) {
			isHardKeyboard = false;
			capsOn = false;
			if( KeyboardSettings.shiftState) {
					onKey(-1, new int[]{-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1});
			}else{
					onKey(-1, new int[]{-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1});
			}
		}
		prefsEditor.putInt("flg_lang_change", 0);
		prefsEditor.commit();
		// Exceptions here are dropped, so the fade-in below still runs even if clearing or hiding
		// fails.
		try{suggestionWords.clear();
		primaryPanel.setVisibility(View.GONE);
		secondaryPanel.setVisibility(View.VISIBLE);}catch (Exception e){}
		keyboardView.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fadein));

	}

	/**
	 * An index outside 0 to 4 returns before anything changes, so bottomPanel keeps its views. A
	 * valid index sets the fade-out before switching, then empties the panel.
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
	 * Themes 3 through 44 have no break and fall through to 45, so every listed theme hides the
	 * button exactly once more per case. Any other theme shows it again only if it is currently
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
			 default:{   if (inputView.findViewById(R.id.setKeyboardLay2Btn).getVisibility() == View.GONE) {
				 			inputView.findViewById(R.id.setKeyboardLay2Btn).setVisibility(View.VISIBLE);
				            }
					 	 break;
			 			}
		 		 }
	}

	/**
	 * Does nothing while currentCategory is empty. On any exception the pending state below is
	 * left unchanged, because the reset is inside the try.
	 */
	@Override public void onShake(float x) {
		if (!currentCategory.equals("")) {
			try {
				CharSequence text = (
						this.getCurrentInputConnection()).getExtractedText(
						new ExtractedTextRequest(), 0).text;
				// Stays empty unless the field text has a space. In that case the branch below is
				// skipped and the text goes through the final commit.
				CharSequence cursor = "";
				if (text.toString().contains(" ")) {
					cursor = this.
			getCurrentInputConnection().
			getTextBeforeCursor(
					Integer.MAX_VALUE, 0);
				}

				// Deletes as many characters before the cursor as the whole extracted text holds,
				// then commits the replacement.
				this.getCurrentInputConnection()
			.deleteSurroundingText(
					text.toString().length(), 0);
				if (hasPendingText) {
					this.getCurrentInputConnection()
				.commitText(
						currentCategory, 0);
				} else if (cursor.toString().contains(" ")) {
					// Keeps everything up to the last space and swaps the last word. For example,
					// "hello wor" with category "world" is committed as "hello world".
					int new_cursor = cursor.toString()
									 .lastIndexOf(" ");
					String s = cursor.toString()
				.substring(0, new_cursor)
							   + " "
							   + currentCategory;

					this.getCurrentInputConnection()
				.commitText(s, 0);

			} else { this.getCurrentInputConnection()
				.commitText(
						currentCategory, 0);
				}
				hasPendingText = false;
				currentCategory = "";
				isCandidateShown = false;
			} catch (Exception e) {
			}
		}
	}


	/**
	 * currentWord is cleared first, so a null text-before-cursor leaves it empty and changes
	 * nothing else.
	 */
	public void updateSuggestions(int primaryCode,InputConnection ic) {
		currentWord	="";
			 CharSequence cursor =ic.getTextBeforeCursor(Integer.MAX_VALUE,0);
			if (cursor!=null) {
				String cursorText =cursor.toString();
				switch (primaryCode){
					// Newline (10), '.' (46) and ',' (44) mark the text as changed and swap to the
					// secondary panel.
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
							// The thread pool lets tasks run in parallel. execute() queues them
							// one at a time.
							if (KeyboardSettings.useThreadPool) {
								new PredictionTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
							} else{new PredictionTask().execute();
							}
							break;
						}
						break;}
					default:{
						KeyboardSettings.textChanged = true;
						// This path is neither trimmed nor lowercased before the split. Text
						// ending in a space gives an empty word, and an empty word never starts a
						// load.
						if (cursorText.contains(" ")) {
							currentWord = cursorText.substring(cursorText.lastIndexOf(" ")+1, cursorText.length());
						} else { currentWord  = cursorText; }
						currentWord = currentWord.trim();
						if (KeyboardSettings.suggestionsEnabled) {
							primaryPanel.setVisibility(View.VISIBLE);
							secondaryPanel.setVisibility(View.GONE);
						}
						// No suggestions are loaded while isPanelShown is set.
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
	   * Only acts when an adapter exists and candidateFrame is visible.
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
	 * haptic setting. Otherwise keyTracker handles the vibration.
	 */
	public void handleLongPress() {
		if (lastEventTime < 0) {
				if (keyboardView != null) {
					keyboardView.performHapticFeedback(
							HapticFeedbackConstants.KEYBOARD_TAP,
							HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
				}
		} else {
			if (keyTracker != null) {
				keyTracker.vibrate(lastEventTime);
			}
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.i("InputMethodServiceSimpleIME", "#onCreate");
		// Each time the timer triggers, updateShiftFromHelper runs with this service.
		clipboardHelper = new InputTimer(this);
		clipboardHelper.setCallback(new InputTimer.Callback() {
				  @Override public void onTrigger() {
					  updateShiftFromHelper(AnimeSimpleIME.this);}});


	}

}
