package keyboard.emoji.fonts.emojikeyboard;

import app.keyboard.adapters.SuggestionAdapter;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.drawable.NinePatchDrawable;
import android.inputmethodservice.InputMethodService;
import android.inputmethodservice.KeyboardView;
import android.os.AsyncTask;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.ExtractedTextRequest;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;
import java.util.ArrayList;

/**
 * Input method service that receives key actions from the keyboard view and shake callbacks, and
 * switches between per-language layouts held in the arrays below.
 */
@SuppressLint("NewApi")
public class AnimeSimpleIME extends InputMethodService implements
        KeyboardView.OnKeyboardActionListener, ShakeCallback {

    /**
     * Overwritten from KeyboardSettings.autoCapitalize on every suggestion pick.
     */
    public static boolean autoCaps = true;

    static LinearLayout primaryPanel;
	static LinearLayout secondaryPanel;
    static FrameLayout candidateFrame;

    /**
     * Set by each new instance, so it always refers to the most recently constructed service.
     */
    public static InputMethodService inputService;

    static boolean keepKeyboardOpen = true;
    /**
     * Empty until filled from the field text; while empty, picks do not refilter the suggestion
     * list.
     */
    static String cachedText = "";

    boolean isCandidateShown;
    boolean isPanelShown;
	String currentLanguage;

    RelativeLayout customTextOptionPad;
    LinearLayout candidateBar;
    SuggestionAdapter wordAdapter;
    ListView suggestionList2;
    RelativeLayout candidateBar2;
    ListView candidateListView;
    private HeightAdjustedKeyboard currentKeyboard;
    NinePatchDrawable backgroundPatch;
    boolean isVisible;

    public boolean composing = false;
    boolean composing2 = false;
    boolean editing = false;
    boolean hasPendingText = false;
    boolean isNumberMode = false;
    boolean handlingKey = false;

    /**
     * Only the first entry differs from capsLayoutResIds; the second and third are the same
     * resources.
     */
    int[] leftCapsLayoutResIds = { R.xml.caps_eng_left_default_querty,
            R.xml.caps_eng_default_querty1, R.xml.caps_eng_default_querty2 };

    boolean isComposing = false;
    String currentWord = "";
    ArrayList<String> suggestionWords = null;
    private long lastEventTime = -1L;
    int extraHeight = 6;
    boolean autoCapitalize2 = false;

    // Toggles the menu panel shown in place of the keyboard.
    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
        	// Each click, in either direction, leaves number mode and marks the menu closed.
        	isNumberMode = false;
            AnimeSimpleIME.setMenuReset(false);
            KeyboardSettings.menuClosed = true;
            candidateFrame.setVisibility(View.GONE);
            // The pad is emptied even when it was already hidden.
            if(customTextOptionPad.getVisibility() == View.VISIBLE)
            	customTextOptionPad.setVisibility(View.GONE);
            customTextOptionPad.removeAllViews();
			// autoCapitalize2 flips on each click. The first click opens the menu and the next one
			// closes it and restores the keyboard.
			if (!autoCapitalize2) {

                isVisible = true;
				keepKeyboardOpen = true;
                AnimeSimpleIME.updateKeyboardMode(AnimeSimpleIME.this);

				autoCapitalize2 = true;
			} else {
                // The keyboard is reset and faded in only when animateOnSwitch is set. The flag is
                // cleared at the end of every click, so this happens at most once per setting.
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
				animMenu.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
                        // The menu is hidden and emptied only after the fade-out ends. Doing it
                        // before startAnimation would cut the animation off.
                        AnimeSimpleIME.getCustomMenuLayout(AnimeSimpleIME.this).setVisibility(View.GONE);
                        AnimeSimpleIME.getCustomMenuLayout(AnimeSimpleIME.this).removeAllViews();
						candidateBar.setVisibility(View.GONE);
					}
				});
                AnimeSimpleIME.getCustomMenuLayout(AnimeSimpleIME.this).startAnimation(animMenu);
                // The keyboard is unlocked and made visible straight away, while the menu is still
                // fading out above it.
                AnimeSimpleIME.setKeyboardLocked(AnimeSimpleIME.this, false);
				if (!isVisible)
                    AnimeSimpleIME.getKeyboardView(AnimeSimpleIME.this).setAnimation(
							AnimationUtils.loadAnimation(
                                    AnimeSimpleIME.this.getApplicationContext(),
									R.anim.fadein));
                AnimeSimpleIME.getKeyboardView(AnimeSimpleIME.this).setVisibility(
						View.VISIBLE);

                AnimeSimpleIME.getBottomLayout(AnimeSimpleIME.this).setVisibility(View.GONE);
			}
            KeyboardSettings.animateOnSwitch=false;
		}
	};

    /**
     * Shifted layouts, 52 entries, in the same language order as capsOnLayoutResIds and
     * fullLayouts.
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
     * Caps-on layouts, 52 entries, in the same order as capsLayoutResIds and fullLayouts.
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
     * Three-key shifted layouts, 52 entries, in the same order as capsOnKey3LayoutResIds and
     * altLayouts.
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
     * Three-key caps-on layouts, 52 entries, in the same order as capsKey3LayoutResIds and
     * altLayouts.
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
     * Unshifted layouts, 52 entries. Their order matches capsLayoutResIds and capsOnLayoutResIds.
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
     * Unshifted three-key layouts, 52 entries, in the same order as the two three-key caps arrays.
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

    String currentCategory = "";

    // Commits a tapped suggestion, or adds the typed word to the user dictionary.
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long rowId) {
        	isPanelShown=false;
            // Every pick restores autoCaps from the saved setting.
            AnimeSimpleIME.autoCaps=KeyboardSettings.autoCapitalize;
            hasPendingText = false;
            String word = (String) adapterView.getItemAtPosition(position);
            // With an empty currentWord, a tap only resets the flags above and commits nothing.
            if (!currentWord.equals("")) {
                currentCategory = currentWord;
                if (
                        word.equals("Touch to add") ||
                                (word.startsWith("\"") && word.endsWith("\"")))
                {


                    // The contains check is made on userWords, but the word is added to
                    // suggestionWords. If suggestionWords is null, the NullPointerException is
                    // swallowed so userWords is still updated below.
                    if (!KeyboardSettings.userWords.contains(currentWord.toLowerCase())) {
                        try {

                            suggestionWords.add(currentWord.toLowerCase());
                        } catch (Exception e) {
                        }
                    }
                    // Unlike the other add path, this one has no contains check.
                    KeyboardSettings.userWords.add(currentWord.toLowerCase());
                } else {
                    // While the list holds the "Touch to add" entry, any tapped item adds
                    // currentWord to userWords instead of being committed.
                    if (!suggestionWords.contains("Touch to add")) {

                        getCurrentInputConnection()
                                .getExtractedText(new ExtractedTextRequest(), 0).text.toString().trim();

                        // Integer.MAX_VALUE asks for all the text before the cursor.
                        CharSequence charSequence = getCurrentInputConnection().getTextBeforeCursor(Integer.MAX_VALUE, 0);


                        // handlingKey is set after the first replacing pick. From then on, picks
                        // are appended (with a leading space when the field already has one)
                        // instead of replacing the typed word.
                        if (handlingKey) {
                            currentLanguage=""+charSequence;
                            charSequence = ("" + charSequence).trim();
                            String committed = word;
                            // The check runs on the trimmed text, so leading or trailing spaces
                            // alone do not add the leading space.
                            if (charSequence.toString().contains(" ")) {

                                committed=" "+word;
                            }

                            getCurrentInputConnection().commitText(
                                    committed , 1);


                        } else {
                            currentLanguage=""+charSequence;
                            charSequence = ("" + charSequence).trim();
                            String completeWord="";
                            String committed;
                            if(charSequence.toString().contains(" ")) {
                                // replace the last typed word
                                completeWord=charSequence.toString().substring(charSequence.toString().lastIndexOf(" "), charSequence.toString().length());
                                // deleteSurroundingText removes completeWord.length() characters
                                // before the cursor and also one character after it. For "hello
                                // wor", lastIndexOf(" ") is 5, so completeWord is " wor" (4
                                // characters, leading space included), and " word" is committed in
                                // its place.
                                getCurrentInputConnection().deleteSurroundingText(
                                        completeWord.length(), 1);
                                committed = " " + word;
                            }else{
                                // no space: replace everything typed so far and capitalize
                                getCurrentInputConnection().deleteSurroundingText(
                                        charSequence.toString().length(), 1);
                                // With no space, everything typed is replaced and the pick is
                                // capitalized with a trailing space. For "hel" and the pick
                                // "hello", 3 characters are deleted and "Hello " is committed.
                                committed = word.substring(0, 1).toUpperCase()
                                        + word.substring(1, word.length())+" ";

                            }

                            getCurrentInputConnection().commitText(
                                    committed		 , 1);

                            // Set here so that the next tapped suggestion is appended rather than
                            // deleting text again.
                            handlingKey = true;
                        }

                        currentWord = "";

                        // Uses lastIndexOf, so when sourceWords holds a word twice, the later
                        // entry wins. targetWords must stay index-aligned with sourceWords.
                        String nWord = word;
                        if (WordMappings.sourceWords.contains(nWord.trim())) {
                            int idx = WordMappings.sourceWords.lastIndexOf(nWord
                                    .trim());
                            nWord = WordMappings.targetWords.get(idx);
                        }
                        // currentWord becomes the mapped, trimmed pick, so later add-word taps and
                        // lookups use the mapped form.
                        currentWord = nWord.trim();

                        // Suggestions are refreshed only when an adapter exists, the candidate
                        // frame is showing and cachedText is non-empty. With an empty cachedText
                        // the list keeps its old contents.
                        if (wordAdapter != null && candidateFrame.getVisibility()==View.VISIBLE) {
                            if(cachedText.length()>0) {
                                suggestionList2.setVisibility(View.VISIBLE);
                                candidateBar2.setVisibility(View.GONE);

                                // cachedText is replaced by the whole field text only when it does
                                // not already contain it.
                                if(!cachedText.contains((String)inputService.getCurrentInputConnection()
                                        .getExtractedText(new ExtractedTextRequest(), 0).text))
                                    cachedText=(String)inputService.getCurrentInputConnection()
                                            .getExtractedText(new ExtractedTextRequest(), 0).text;

                                wordAdapter.getFilter().filter(getLastSentenceOf(AnimeSimpleIME.this));
                            }
                        }

                        // THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks.
                        // Plain execute() queues it on the shared serial executor behind any task
                        // still running.
                        if(KeyboardSettings.useThreadPool)
                            new WordSyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        else
                            new WordSyncTask().execute();
                        // Returning here skips the "Word Added" toast and the panel swap below,
                        // which belong only to the add-word paths.
                        return;
                    } else {
                        if (!KeyboardSettings.userWords.contains(currentWord.toLowerCase())) {
                            KeyboardSettings.userWords.add(currentWord.toLowerCase());
                        }
                    }
                }
                Toast.makeText(getApplicationContext(), "Word Added Successfully", Toast.LENGTH_LONG).show();
                currentWord = "";
                primaryPanel.setVisibility(View.GONE);
                secondaryPanel.setVisibility(View.VISIBLE);
            }
        }
    };

    Dialog dialog = null;
    boolean initialized = false;

    public AnimeSimpleIME() {
        new ArrayList<>();
        // Registers this instance for the static helpers; a later instance overwrites it.
        inputService = this;
    }
}
