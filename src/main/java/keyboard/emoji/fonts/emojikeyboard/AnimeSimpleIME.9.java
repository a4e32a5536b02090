package keyboard.emoji.fonts.emojikeyboard;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.InputMethodService;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.AsyncTask;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import app.keyboard.adapters.SuggestionAdapter;
import prediction.BigramModel;
import prediction.DictionaryLoadTask;
import emoji.EmojiPanel;
import timer.InputTimer;
import touch.TouchUtils;

@SuppressLint("NewApi")
public class AnimeSimpleIME extends InputMethodService implements KeyboardView.OnKeyboardActionListener, ShakeCallback {

    /**
     * Static, so the accumulated suggestion text is shared by every instance of the service.
     */
    static String cachedText = "";

    private InputTimer clipboardHelper;


    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;


    String currentLanguage;
    static boolean keep = true;
    public static boolean autoCaps = true;
    public static boolean capsOn;
    public static int[] keyColors = {
            -1, -9222654, -11075328, -14281209, -15066603, -1436841, -1, -964726, -1, -1, -13390849, -1
    };

    private HeightAdjustedKeyboard currentKeyboard;
    private AnimeMyKeypadKeyboardView keyboardView;


    RelativeLayout customTextOptionPad;

    Drawable background2;
    RelativeLayout candidateBar2;

    boolean isComposing;
    boolean isHardKeyboard =false;

    boolean colorFilterApplied;

    int modeIndex = 0;



    private RelativeLayout footerLayout;
    private RelativeLayout bottomPanel;

    ImageButton actionButton;
    Drawable background;

    boolean isSearchMode;

    boolean inputViewCreated;
    private RelativeLayout mainContainer;
    public boolean composing =false;
    HorizontalListView candidateList;
    int candidateOffset=0;
    SuggestionAdapter wordAdapter;

    static LinearLayout suggestionLayout;
    static LinearLayout typingLayout;

    static FrameLayout candidateFrame;



    boolean composing2 = false;
    boolean editing = false;

    boolean isNumberMode =false;

    boolean autoCapitalize;
    boolean autoCapitalize2;
    boolean stateFlag;

    BigramModel dictionary;

    int extraHeight;


    /**
     * All three layout arrays hold three entries and are indexed by layoutIndex; they differ only
     * in their first entry.
     */
    int[] capsOnDefaultLayouts = {
            keyboard.emoji.fonts.emojikeyboard.R.xml.capson_eng_gap_default_querty, keyboard.emoji.fonts.emojikeyboard.R.xml.capson_eng_default_querty1,keyboard.emoji.fonts.emojikeyboard.R.xml.capson_eng_default_querty2
    };
    int[] capsOnLayoutResIds;

    int[] capsOnRightLayouts = {
            keyboard.emoji.fonts.emojikeyboard.R.xml.capson_eng_right_default_querty, keyboard.emoji.fonts.emojikeyboard.R.xml.capson_eng_default_querty1,keyboard.emoji.fonts.emojikeyboard.R.xml.capson_eng_default_querty2
    };

    int[] capsOnLeftLayouts = {
            keyboard.emoji.fonts.emojikeyboard.R.xml.capson_eng_left_default_querty, keyboard.emoji.fonts.emojikeyboard.R.xml.capson_eng_default_querty1,keyboard.emoji.fonts.emojikeyboard.R.xml.capson_eng_default_querty2
    };

    int[] capsOnKey3LayoutResIds;

    EmojiPanel emojiPanel = null;


    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        // Back closes the search screen only while it is open and closeOnBack is set.
        if(AnimeSearchGoogleActivity.instance != null && event.getKeyCode() == KeyEvent.KEYCODE_BACK)
        {
            // Closes the search screen when the back key is released
            if (event.getAction() == KeyEvent.ACTION_UP && KeyboardSettings.closeOnBack) {
                AnimeSearchGoogleActivity.instance.onBackPressed();
            }
        }

        // Any key release stops shake detection until the next onStartInputView starts it again.
        if (ShakeDetector.isRunning()) {
            ShakeDetector.stop();
        }
        currentCategory = "";
        return super.onKeyUp(keyCode, event);
    }

    String currentCategory;

    @Override
    public void onPress(int primaryCode) {
        KeyboardSettings.currentKey = primaryCode;

        // Previews are always disabled; handleKeyPress runs only when both useKeyPreview and keep
        // are true.
        if (KeyboardSettings.useKeyPreview&&keep) {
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

    @Override
    public void onRelease(int primaryCode) {
        if(!isSearchMode) {
            // Prediction starts only for a single-finger release that ended on a key.
            if (keyboardView.pointerCount == 1 && keyboardView.touchOnKey) {

                android.os.AsyncTask<Void, Void, String> task = new android.os.AsyncTask<Void, Void, String>() {
                    SwipeWordMatcher predictor;

                    @Override
                    protected String doInBackground(Void... params) {


                        String previousWord = "" + (char) KeyboardSettings.lastKeyCode;
                        String currentWord = "" + (char) KeyboardSettings.currentKey;
                        if (KeyboardSettings.suggestionsPending) {
                            autoCaps = true;

                            ArrayList<String> contacts = KeyboardSettings.getSuggestions(currentWord, previousWord);

                            String[] myArray = new String[contacts.size()];
                            myArray = contacts.toArray(myArray);
                            if (myArray.length > 0) {
                                predictor = new SwipeWordMatcher(myArray);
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
                                suggestionLayout.setVisibility(View.VISIBLE);
                                candidateList.setVisibility(View.VISIBLE);
                                typingLayout.setVisibility(View.GONE);

                                if (result.length() > 0) {
                                    if (KeyboardSettings.suggestionsOnly) {
                                        suggestionLayout.setVisibility(View.VISIBLE);
                                       typingLayout.setVisibility(View.GONE);

                                    }
                                    Log.d("word", "tmpstring before" + cachedText + "suggested word: " + result);
                                    if (wordAdapter != null) {
                                        if (candidateFrame.getVisibility() == View.VISIBLE)
                                        {
                                            // Each shown suggestion is appended with one
                                            // separating space: "" becomes " hi", then " hi
                                            // there".
                                            cachedText += (" " + (result.trim()));
                                            if (cachedText.length() > 0) {
                                                wordAdapter.getFilter().filter(getLastSentenceOf(AnimeSimpleIME.this).trim());

                                            }
                                        }
                                    }
                                    // A leading space is added only when the field already has
                                    // text: with "I" before the cursor and result "am", " am" is
                                    // committed.
                                    if (getCurrentInputConnection().getTextBeforeCursor(Integer.MAX_VALUE, 0).length() != 0) {
                                        getCurrentInputConnection().commitText(" " + result, 1);
                                    } else {
                                        getCurrentInputConnection().commitText(result, 1);
                                    }


                                }
                                isPanelShown = true;
                                currentLanguage = result;

                                ArrayList<String> st = predictor.getCandidates();
                                Iterator<String> iter = st.iterator();
                                while (iter.hasNext()) {
                                    Log.d("word", "st: " + iter.next());
                                }
                                if (predictor != null) {
                                    try {
                                        // Duplicates are dropped through a HashSet, so the
                                        // candidate order afterwards follows the set's iteration
                                        // order, not the predictor's ranking.
                                        HashSet<String> set = new HashSet<String>();
                                        set.addAll(st);
                                        st.clear();
                                        st.addAll(set);
                                        if (getKeyboardView(AnimeSimpleIME.this).isAlphabeticLayout()) {
                                            // Each source word found in the candidates gets its
                                            // target inserted right after it. If only the
                                            // lowercase form is present, indexOf(source) is -1 and
                                            // the target goes to index 0.
                                            for (int i = 0; i < WordMappings.sourceWords.size(); i++) {

                                                String source = WordMappings.sourceWords.get(i);
                                                if (st.contains(source) || st.contains(source.toLowerCase())) {
                                                    int pos = st.indexOf(source);
                                                    if (!st.contains(WordMappings.targetWords.get(i))) {
                                                        st.add(pos + 1, WordMappings.targetWords.get(i));
                                                    }

                                                }
                                            }
                                        }
                                    } catch (Exception e) {
                                    }
                                    candidateList.setAdapter(KeyboardSettings.createAdapter(AnimeSimpleIME.this, st, candidateOffset, candidateList.getWidth()));
                                }
                                // The pending flag is consumed only after a successful pass; the
                                // catch below also clears it and restores the typing row.
                                KeyboardSettings.suggestionsPending = false;
                            } else {
                                isPanelShown = false;
                            }

                        } catch (Exception e) {
                            KeyboardSettings.suggestionsPending = false;
                            isPanelShown = false;
                            currentWord = "";
                            suggestionLayout.setVisibility(View.GONE);
                            typingLayout.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    protected void onPreExecute() {
                        if (KeyboardSettings.suggestionsPending) {
                            suggestionLayout.setVisibility(View.VISIBLE);
                            candidateList.setVisibility(View.VISIBLE);
                            // An empty adapter replaces the old candidates while the background
                            // prediction runs.
                            candidateList.setAdapter(new ArrayAdapter<String>(getApplicationContext(), android.R.layout.simple_list_item_1));
                        }
                        super.onPreExecute();
                    }
                };
                // parallelTasks picks the shared thread pool; otherwise execute() queues the task
                // behind other AsyncTasks on the serial executor.
                if (KeyboardSettings.useThreadPool) {
                    task.executeOnExecutor(android.os.AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    task.execute();
                }

            }
        }
    }


    String currentWord;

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
        // inputViewCreated is set back to false right after, so the input view is rebuilt on every
        // start.
        if (!inputViewCreated) {
            setInputView(onCreateInputView());
            inputViewCreated = false;
        }

        // Footer height is keyboard height plus extraHeight, e.g. 600 + 80 = 680 px. Before the
        // keyboard view is laid out, getHeight() is 0 and the footer gets only extraHeight.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, keyboardView.getHeight() + extraHeight);
        footerLayout.setLayoutParams(params);
        // A new panel is built on every start so it writes to the current input connection.
        emojiPanel = new EmojiPanel(this, footerLayout, getCurrentInputConnection());
        emojiPanel.show();
        if (typingLayout.getVisibility() == View.GONE) {
            suggestionLayout.setVisibility(View.GONE);
            typingLayout.setVisibility(View.VISIBLE);
        }
        if (bottomPanel.getVisibility() == View.VISIBLE) {
            bottomPanel.setVisibility(View.GONE);
        }
        if (KeyboardSettings.showEmojiButton && KeyboardSettings.emojiPanelPreferred) {
            emojiPanel.setCompact(true);
        } else {
            emojiPanel.setCompact(false);
        }
        // Old children are removed before the new panel view is added, so panels from earlier
        // starts don't stack.
        try {
            footerLayout.removeAllViews();
        }catch(Exception e){}
        try {
            footerLayout.addView(emojiPanel.getView());
        }catch(Exception e){}
        ImageButton imageButton = (ImageButton) emojiPanel.getView().findViewById(keyboard.emoji.fonts.emojikeyboard.R.id.emojis_backspace);
        imageButton.setOnTouchListener(new TouchUtils.RepeatTouchListener(400, 100, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateLayoutState(AnimeSimpleIME.this);
            }
        }));


        // The panel is prepared but stays hidden until something shows the footer.
        footerLayout.setVisibility(View.GONE);

        // Class and variation are separate bit fields of inputType: TYPE_CLASS_TEXT |
        // TYPE_TEXT_VARIATION_PASSWORD is 0x81, which splits into class 0x1 and variation 0x80.
        int keyboardType = attribute.inputType & EditorInfo.TYPE_MASK_VARIATION;
        int mainVariation = attribute.inputType & EditorInfo.TYPE_MASK_CLASS;

        switch(mainVariation){
            //TYPE_CLASS_TEXT
            case EditorInfo.TYPE_CLASS_TEXT:{
                autoCapitalize = false;
                if(keyboardType==EditorInfo.TYPE_TEXT_VARIATION_PASSWORD || keyboardType==EditorInfo.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD){
                    autoCaps=false;
                    autoCapitalize = false;
                }

                if(keyboardType==EditorInfo.TYPE_TEXT_VARIATION_EMAIL_ADDRESS){
                    // The email layout is loaded only when layoutIndex is 0; other indexes keep
                    // the current keyboard.
                    if (KeyboardSettings.layoutIndex == 0) {
                        isSearchMode = true;
                        colorFilterApplied = true;
                        currentKeyboard =
                                new HeightAdjustedKeyboard(getApplicationContext(), KeyboardLayouts.firstIconIds[KeyboardSettings.layoutMode], modeIndex,1);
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

                if ((attribute.inputType & EditorInfo.TYPE_TEXT_FLAG_NO_SUGGESTIONS) != 0) {
                    autoCaps = false;
                    isSearchMode =false;
                }

                if ((attribute.inputType & EditorInfo.TYPE_TEXT_FLAG_AUTO_COMPLETE) != 0) {
                    autoCaps = false;
                    isSearchMode =false;
                    isFullscreenMode();
                }

                boolean noMicrophone = KeyboardSettings.hasImeFlag(getApplicationContext().getPackageName(), "noMicrophoneKey", attribute) || KeyboardSettings.hasImeFlag(null, "nm", attribute);

                if(noMicrophone){
                    autoCapitalize = false;
                }


                break;
            }
            //TYPE_CLASS_NUMBER
            case EditorInfo.TYPE_CLASS_NUMBER:{

                autoCapitalize = false;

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
                break;
            }
            //TYPE_CLASS_PHONE
            case EditorInfo.TYPE_CLASS_PHONE:{

                currentKeyboard = new HeightAdjustedKeyboard(getApplicationContext(),keyboard.emoji.fonts.emojikeyboard.R.xml.numpass_querty, modeIndex, 0);
                keyboardView.setKeyboard(currentKeyboard);
                isComposing = true;
                isSearchMode = false;

                autoCapitalize = false;
                break;
            }
        }

        if (KeyboardSettings.shouldResetAutoShift()) {
            KeyboardSettings.autoShiftOn=false;
        }
        int action = getCurrentInputEditorInfo().imeOptions;
        // IME_FLAG_NO_ENTER_ACTION is kept in the mask, so a field asking for SEARCH (3) with that
        // flag yields 0x40000003, matches none of the actions below, and gets the empty-field
        // check.
        int options = (action & (EditorInfo.IME_MASK_ACTION | EditorInfo.IME_FLAG_NO_ENTER_ACTION));

        if (options != EditorInfo.IME_ACTION_GO && options != EditorInfo.IME_ACTION_SEARCH && options != EditorInfo.IME_ACTION_SEND
                && options != EditorInfo.IME_ACTION_NEXT && options != EditorInfo.IME_ACTION_DONE) {
            try {

                // The character itself is discarded; only the throw matters, from charAt on an
                // empty result or from a null result, and it sends control to the catch.
                getCurrentInputConnection().getTextBeforeCursor(1, 0).charAt(0);

            }
            catch (Exception e)
            {
                // No text before the cursor: start with the shifted layout
                if(KeyboardSettings.autoCapitalize) {
                    if (autoCaps) {
                        isHardKeyboard = false;
                        capsOn=false;


                        // capsOn and isHardKeyboard are cleared first, so onKey handles the
                        // synthetic -1 (Keyboard.KEYCODE_SHIFT) from the unshifted state.
                        onKey(-1,new int[]{-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1});
                    }
                }
            }

        }

        // A fresh model is created on every start and filled by DictionaryLoadTask off the main
        // thread.
        dictionary = new BigramModel(getApplicationContext());

        if(KeyboardSettings.useThreadPool) {
            new DictionaryLoadTask(getApplicationContext(), dictionary).executeOnExecutor(android.os.AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            new DictionaryLoadTask(getApplicationContext(), dictionary).execute();
        }

        Configuration configuration = getResources().getConfiguration();
        // This replaces the whole imeOptions value. The action check above has already read the
        // original options.
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            attribute.imeOptions = EditorInfo.IME_FLAG_NO_EXTRACT_UI;
        }

        if(keyboardView!=null){
            keyboardView.dismissKeyPreview();
            keyboardView.dismissPopup();
        }

    }

    ArrayList<String> suggestionWords;
    boolean isPanelShown;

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
            isNumberMode =false;
            autoCapitalize2 = false;

            footerLayout.setVisibility(View.GONE);
            keyboardView.setVisibility(View.VISIBLE);
            keyboardView.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), keyboard.emoji.fonts.emojikeyboard.R.anim.fadein));

            // The pending reset is consumed once: the flag is cleared before the layout is
            // rebuilt.
            if (KeyboardSettings.pendingLayoutReset) {
                KeyboardSettings.pendingLayoutReset = false;
                selectLayout();
                keyboardView.setKeyboard(currentKeyboard);
            }

        }catch(Exception e){
        }

    }



    @Override
    public void onWindowShown() {
        try {
            emojiPanel.show();
        }catch(Exception e){
        }
    }


    public void refreshKeyboard() {

        capsOn = false;
        // Search mode picks by layoutType alone and ignores layoutIndex.
        if(isSearchMode) {
            currentKeyboard = new HeightAdjustedKeyboard(this, KeyboardLayouts.thirdIconIds[KeyboardSettings.layoutMode], modeIndex,0);
            keyboardView.setKeyboard(currentKeyboard);

        }
        else {
            // layoutType picks the array and layoutIndex the entry, so types 2–4 accept only
            // indexes 0–2. Any layoutType outside 0–4 leaves currentKeyboard as it was, and the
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
            // Only the first code of each key is checked, so every key needs at least one code.
            int keyCode = Integer.parseInt("" + key.codes[0]);
            if (keyCode != -978903 && keyCode != -2264 && keyCode != -1 && keyCode != 32) {
                // These four codes leave the icon untouched.
                if (keyCode == -6003 || keyCode == -6002 || keyCode == -2831 || keyCode == -2830) {
                    key.label = key.label;
                    continue;
                }
                // Apart from the codes in the test above, only -5 (delete) and -4 (done) reach the
                // icon clearing; every other key keeps its icon.
                if (keyCode != -5 && keyCode != -4) {
                    continue;
                }
            }
            key.icon = null;
        }

        keyboardView.invalidateAllKeys();

    }


    /**
     * Orders by length first, then alphabetically: "ab" < "ba" < "abc".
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

}
