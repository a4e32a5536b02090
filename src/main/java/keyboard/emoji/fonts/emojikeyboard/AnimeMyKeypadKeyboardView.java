/*
 * Draws a custom keyboard on top of the stock KeyboardView. It paints each key with a nine-patch
 * background and icon chosen by its primary code, draws labels and small corner symbols, and draws
 * a stroke trail while one finger slides across typing keys. During a slide it collects the labels
 * it passes into swipeText. A long press either types a character, adds it to the slide, or opens
 * a row of up to twenty buttons that commit text through the InputConnection stored by
 * handleKeyPress. The popups, the preview TextView, the layout index and the flags shared with
 * AnimeSimpleIME all live in static KeyboardSettings fields. onDraw must run before touches and
 * long presses are handled, because it refreshes allKeys, keyCache and the typing-key coordinate
 * arrays that they read.
 */
package keyboard.emoji.fonts.emojikeyboard;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputConnection;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Main keyboard view class
 */
@SuppressLint("NewApi")
public class AnimeMyKeypadKeyboardView extends KeyboardView {
	
    /**
     * Stroke width for the trail. drawTrail resets it to 5 on each call and widens it path by path
     * once there are seven or more paths.
     */
    private float       trailWidth;
    /**
     * Path for the most recent move event. Each ACTION_MOVE replaces it with a new Path and adds
     * it to trailPaths; ACTION_UP resets it.
     */
    private Path        currentPath;
    /**
     * Paint for the trail. drawTrail sets its stroke width before each path, so initTrailPaint
     * sets only style, caps, joins and colour.
     */
    private Paint       gesturePaint;  
    /**
     * Corner hints drawn only on 33-key layouts that isNumericLayout accepts. The index is
     * symbolCount, which counts every key without a special background in key order. The first
     * such key gets "1", the eleventh "@", and only the first 26 such keys get a hint.
     */
    String[] numberSymbols = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "0", "@", "#", "$", "&", "*", "-", "+", "(", ")", "!",  "\"", "'", ":", ";", "/", "?"};
    /**
     * Indexed by KeyboardSettings.themePosition, and its 12 entries allow indexes 0 to
     * 11.
     */
    int[] previewBackgrounds = { R.drawable.preview_bg20, R.drawable.preview_bg10, R.drawable.preview_bg30,
            R.drawable.preview_bg40, R.drawable.preview_bg50, R.drawable.preview_bg60, R.drawable.preview_bg70,
            R.drawable.preview_bg80, R.drawable.preview_bg90, R.drawable.preview_bg100, R.drawable.preview_bg110,
            R.drawable.preview_bg120 };
    /**
     * Starts from the global trail setting, but initPaints, run from the constructor, recomputes
     * it: only layouts 0, 1 and 2 keep the setting and every other layout turns the trail off.
     */
    boolean             trailVisible   = KeyboardSettings.trailEnabled;
    /**
     * Start point of the next trail segment. ACTION_DOWN sets it, and after each move segment it
     * becomes that segment's end point, so consecutive segments join.
     */
    private float       touchDownX, touchDownY;
	Context				context;
	/**
	 * popupOffsetX and popupOffsetY are added to the window location that positionPreview caches.
	 * screenOffsetY is the view's top on screen and is used to tell whether a preview would go
	 * above the screen.
	 */
	int                 popupOffsetX, popupOffsetY, screenOffsetY;
	/**
	 * Same key list as allKeys, refreshed on every draw. onLongPress checks its size against 33 to
	 * pick the numeric-hint handling.
	 */
	List<Keyboard.Key>  keyCache = null;
    /**
     * Refreshed from the current keyboard on every onDraw. Until the first draw it is null, so a
     * touch or handleKeyPress that iterates it throws, and the surrounding catch blocks absorb the
     * exception.
     */
    List<Keyboard.Key>  allKeys  = null;
    /**
     * Set on every handleKeyPress call. The popup buttons commit their text through it, so a popup
     * that appears before any key press has no connection to commit to.
     */
    InputConnection    inputConnection;
    /**
     * True while a single finger moves over typing keys. It gates building trail segments in
     * ACTION_MOVE and ending the swipe in ACTION_UP. A second finger or any exception during move
     * handling clears it.
     */
    boolean              touchOnKey = trailVisible;
    int                 pointerCount;
    int                 textColor  = Color.WHITE;
    int                 previewTextColor  = Color.WHITE;
    /**
     * Segments of the current trail, oldest first. ACTION_MOVE drops index 0 whenever the size is
     * above 25 before adding a new one, so the list never holds more than 26 paths.
     */
    ArrayList<Path>      trailPaths = new ArrayList<Path>();
    /**
     * Bounding box of the latest move segment. updateDirtyRect sets it from the previous and
     * current points and expandDirtyRect grows it over the batched historical points.
     */
    private final RectF dirtyRect  = new RectF();
    /**
     * Scales the trail stroke by screen width: under 330 dp it is 0.25, under 490 dp it is 0.5,
     * otherwise 1.0.
     */
    private float       densityScale = 1.0f;
    /**
     * Theme backgrounds. The constructor loads defaults and setKeyDrawables can replace them all.
     * onDraw reuses one drawable for many keys by resetting its bounds before each draw.
     */
    NinePatchDrawable  keyUnpressedBg,  keyPressedBg,  shiftOffBg,  shiftOnBg,  spaceBg,  backspaceBg,  enterBg;
    NinePatchDrawable  arrowBg2,  arrowBg1,  arrowBg4,  arrowBg3; 
    /**
     * Background for the shared preview TextView. setupPreviewPopup applies it, so a new value
     * takes effect only after that method runs again.
     */
    Drawable           previewBackground;
    Paint               hintTextPaint  = new Paint();
    /**
     * Custom typeface loaded from fontAssetNames. It stays null when currentFontIndex is 0, and
     * both previews then call setTypeface with null on the layouts that use the custom font.
     */
    Typeface            keyTypeface = null;
    Paint               labelPaint     = new Paint();   
    /**
     * Builds the view. textColor and context must be set before initPaints, which colours both
     * paints with textColor and reads fonts through context. previewBackground must be loaded
     * before setupPreviewPopup, which puts it on the shared preview.
     */
    public AnimeMyKeypadKeyboardView(Context context, AttributeSet attrs) { 
        super(context, attrs);
        
        textColor = KeyboardSettings.textColor;
       
        this.context = context;
        initPaints();
        initTrailPaint();
        
        // Coordinates of typing keys in draw order, filled by onDraw and read by ACTION_MOVE with
        // a matching counter. A layout with more than 126 typing keys would index past the end and
        // throw.
        keyXPositions  = new int[126];
        keyYPositions  = new int[126];
        
        // Each cast requires the resource to be a nine-patch drawable; any other drawable type
        // throws ClassCastException here and the view is not created.
        keyUnpressedBg = (NinePatchDrawable) context.getResources().getDrawable(R.drawable.key_unpresed20); 
        keyPressedBg   = (NinePatchDrawable) context.getResources().getDrawable(R.drawable.key_presed20);
        // themePosition must lie between 0 and 11.
        previewBackground = getResources().getDrawable(previewBackgrounds[KeyboardSettings.themePosition]); 
        
        // Icon drawables painted over the key background for shift, space, backspace, enter and
        // the four arrow codes. setKeyDrawables later replaces them and tints them with the text
        // colour.
        shiftOffBg  = (NinePatchDrawable) context.getResources().getDrawable(R.drawable.btn_shift_off20);
        shiftOnBg   = (NinePatchDrawable) context.getResources().getDrawable(R.drawable.btn_shift_on20);
        spaceBg     = (NinePatchDrawable) context.getResources().getDrawable(R.drawable.btn_space20);
        backspaceBg = (NinePatchDrawable) context.getResources().getDrawable(R.drawable.btn_back20);
        enterBg     = (NinePatchDrawable) context.getResources().getDrawable(R.drawable.btn_enter20);
        arrowBg2    = (NinePatchDrawable) context.getResources().getDrawable(R.drawable.arrow_2);
        arrowBg1    = (NinePatchDrawable) context.getResources().getDrawable(R.drawable.arrow_1);
        arrowBg4    = (NinePatchDrawable) context.getResources().getDrawable(R.drawable.arrow_4);
        arrowBg3    = (NinePatchDrawable) context.getResources().getDrawable(R.drawable.arrow_3);

        // Creates the static popups and preview view if this is the first keyboard view, then
        // styles the preview with this view's colour and background.
        setupPreviewPopup();       

        // The choice depends only on the width in dp. For a 360 dp screen the scale is 0.5, so a
        // short trail of fewer than seven paths is stroked at 0.5 * 15 = 7.5 px.
        if (KeyboardSettings.screenWidthDp < 330) densityScale = 0.25f;
        else if (KeyboardSettings.screenWidthDp < 490) densityScale = 0.5f;
        else densityScale = 1.0f;

    }
    
	/**
	 * Returns false for the listed codes and true for everything else. onDraw records coordinates
	 * only for keys that pass here, and ACTION_MOVE counts only keys that pass here. Both loops
	 * also skip the same icon keys first, so the two counters reach each key at the same index.
	 */
	private boolean isTypingKey(Keyboard.Key key) {
        if (key.codes[0] == -2830) return false;
        if (key.codes[0] == -2831) return false;
        if (key.codes[0] == -5000) return false;
        if (key.codes[0] == -6002) return false;
        if (key.codes[0] == -6003) return false;
        if (key.codes[0] == -1762) return false;
        if (key.codes[0] == -1763) return false;
        if (key.codes[0] == -1764) return false;
        if (key.codes[0] == -1765) return false;
        if (key.codes[0] == 978907) return false;
        if (key.codes[0] == -97890) return false;
        if (key.codes[0] == -9789001) return false;
        if (key.codes[0] == -972550) return false;
        if (key.codes[0] == -978903) return false;
        if (key.codes[0] == -99255) return false;
        if (key.codes[0] == -97255) return false;
        if (key.codes[0] == -978901) return false;
        if (key.codes[0] == -978902) return false;
        if (key.codes[0] == -9789020) return false;
        return true;
    }
	
	/**
	 * True for the layout indexes whose 33-key keyboards show the numberSymbols hints. onLongPress
	 * also acts on a 33-key keyboard only when this is true.
	 */
	private boolean isNumericLayout() {
        final int keyboardLayoutType = KeyboardSettings.layoutIndex;
        return (keyboardLayoutType == 0 || keyboardLayoutType == 1 || keyboardLayoutType == 2
                || keyboardLayoutType == 5 || keyboardLayoutType == 6 || keyboardLayoutType == 7 
                || keyboardLayoutType == 9  || keyboardLayoutType == 11 || keyboardLayoutType == 13
                || keyboardLayoutType == 15  || keyboardLayoutType == 18
                || keyboardLayoutType == 19 || keyboardLayoutType == 20 || keyboardLayoutType == 22 
                || keyboardLayoutType == 24 || keyboardLayoutType == 25 || keyboardLayoutType == 28
                || keyboardLayoutType == 29 || keyboardLayoutType == 30 || keyboardLayoutType == 33
                || keyboardLayoutType == 34 || keyboardLayoutType == 36 || keyboardLayoutType == 41
                || keyboardLayoutType == 42 || keyboardLayoutType == 43 || keyboardLayoutType == 45);
    }
   
    /**
     * Layout indexes for which a long press on a keyboard that does not have 33 keys offers
     * popupCharacters as a button row. Other layouts type the key's own code instead.
     */
    private boolean usesPopupList() {
        final int keyboardLayoutType = KeyboardSettings.layoutIndex;
        return (keyboardLayoutType == 3 || keyboardLayoutType == 8 || keyboardLayoutType == 10
                || keyboardLayoutType == 12 || keyboardLayoutType == 26 || keyboardLayoutType == 27
                || keyboardLayoutType == 31 || keyboardLayoutType == 35 || keyboardLayoutType == 38);
    }
  
    /**
     * Layout indexes whose labels keep the typeface set by initPaints. For every other layout
     * onDraw switches labelPaint to the default bold face, and that stays in place until
     * initPaints runs again. showCharPreview and showKeyPreview repeat this list inline.
     */
    private boolean usesBoldFont() {
        final int keyboardLayoutType = KeyboardSettings.layoutIndex;
        return (keyboardLayoutType == 0 || keyboardLayoutType == 1 || keyboardLayoutType == 2 || keyboardLayoutType == 5
                || keyboardLayoutType == 6 || keyboardLayoutType == 7 || keyboardLayoutType == 8
                || keyboardLayoutType == 9 || keyboardLayoutType == 10 || keyboardLayoutType == 11
                || keyboardLayoutType == 12 || keyboardLayoutType == 18 || keyboardLayoutType == 19
                || keyboardLayoutType == 20 || keyboardLayoutType == 24 || keyboardLayoutType == 25
                || keyboardLayoutType == 26 || keyboardLayoutType == 28 || keyboardLayoutType == 29
                || keyboardLayoutType == 30 || keyboardLayoutType == 33 || keyboardLayoutType == 34
                || keyboardLayoutType == 35 || keyboardLayoutType == 36 || keyboardLayoutType == 42
                || keyboardLayoutType == 47 || keyboardLayoutType == 48);
    }   
    
    /**
     * Takes the box spanned by the previous touch point and the new one. For example, from (10,
     * 50) to (30, 20) it gives left 10, right 30, top 20, bottom 50.
     */
    private void updateDirtyRect(float touchX, float touchY) {        
        dirtyRect.left = Math.min(touchDownX, touchX);
        dirtyRect.right = Math.max(touchDownX, touchX);
        dirtyRect.top = Math.min(touchDownY, touchY);
        dirtyRect.bottom = Math.max(touchDownY, touchY);
    }
    
    /**
     * Works on static state shared by every instance. The two PopupWindows and the preview
     * TextView are created only when still null, but the colour, background, padding and animation
     * are applied again on each call so theme changes reach the shared preview.
     */
    @SuppressLint("NewApi") private void setupPreviewPopup() {
        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        if (KeyboardSettings.previewPopup == null) KeyboardSettings.previewPopup = new PopupWindow(context);
        if (KeyboardSettings.popupWindow == null) KeyboardSettings.popupWindow = new PopupWindow(context);
        
        // Inflated once and then reused as the content of previewPopup; every preview changes only
        // its text and typeface.
        if(KeyboardSettings.previewText == null) {
            KeyboardSettings.previewText = (TextView) inflater.inflate(R.layout.key_preview_green10, null, false);
        }

        KeyboardSettings.previewText.setTextColor(previewTextColor);
        // View.setBackground exists only from Jelly Bean; older releases need the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
            KeyboardSettings.previewText.setBackground(previewBackground);
        } else {
            KeyboardSettings.previewText.setBackgroundDrawable(previewBackground);
        }
        // The 13 px top padding lowers the character inside the bubble. positionPreview measures
        // the view with this padding, and the left and right padding of 0 adds nothing to the
        // width.
        KeyboardSettings.previewText.setPadding(0, 13, 0, 0);
        KeyboardSettings.previewPopup.setContentView(KeyboardSettings.previewText); 
        
        // A null background makes each popup show only its content view.
        KeyboardSettings.previewPopup.setBackgroundDrawable(null);
        KeyboardSettings.popupWindow.setBackgroundDrawable(null);
        // With touch disabled the preview never takes touch events.
        KeyboardSettings.previewPopup.setTouchable(false);
        KeyboardSettings.previewPopup.setAnimationStyle(R.style.PreviewPopupAnimation);
    }
    
    /**
     * Builds a stroke paint with round joins and caps so the line segments of each trail path join
     * smoothly. The colour comes from KeyboardSettings.trailColor at construction time.
     */
    private void initTrailPaint() {
        gesturePaint = new Paint();
        gesturePaint.setAntiAlias(true);
        gesturePaint.setStyle(Paint.Style.STROKE);
        gesturePaint.setStrokeJoin(Paint.Join.ROUND);
        gesturePaint.setStrokeCap(Paint.Cap.ROUND);
        gesturePaint.setStrokeMiter(40);            
        gesturePaint.setColor(KeyboardSettings.trailColor);
    }
    
    /**
     * Sizes and places the shared preview above a key and shows it or moves it. Worked example:
     * key x 100, y 200, width 60, height 80, measured text 40, yOffset 30, marginEnlarge 10. Width
     * is max(40, 60) + 10 = 70, height is 80 + 30 = 110, x is 100 - (70 - 60) / 2 = 95, and y is
     * 200 - 110 + fontIndex = 90 when fontIndex is 0. A null key returns without showing anything.
     */
    private void positionPreview(TextView previewText, Keyboard.Key key, int yOffset, int marginEnlarge) {
        if (key == null) return;
        previewText.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int previewWidth = (Math.max(previewText.getMeasuredWidth(), (int) ((key.width + previewText.getPaddingLeft() + previewText
                .getPaddingRight())))) + marginEnlarge;
        int previewHeight = key.height + yOffset;
        int keyPreviewX = key.x - (previewWidth - key.width) / 2;
        int keyPreviewY = key.y - previewHeight + fontIndex;

        // The window location, with the offsets added, and the screen top are measured on the
        // first preview and reused afterwards. This class never sets keyboardLocation back to
        // null.
        if (keyboardLocation==null) {
            this.getLocationInWindow(keyboardLocation = new int[2]);
            keyboardLocation[0] += popupOffsetX;
            keyboardLocation[1] += popupOffsetY;
            final int[] pos = new int[2];
            this.getLocationOnScreen(pos);
            screenOffsetY = pos[1];
        }
        // Key coordinates are relative to this view, so adding the cached window position gives
        // coordinates for showAtLocation.
        int popupX = keyPreviewX + keyboardLocation[0];
        int popupY = keyPreviewY + keyboardLocation[1];
        // Stores the unadjusted spot so that showPopupKeys opens its button row where the last
        // preview was placed.
        previewX = popupX;
        previewY = popupY;
        
        // Preview would go above the screen: move it beside the key instead
        if (screenOffsetY + popupY < 0) { 
            // The right edge of the key is compared with half the view width. A key width of 60
            // moves the preview (int)(150.0) = 150 px right on the left half or 150 px left on the
            // right half, and it also drops by its own height.
            int keyX = key.x + key.width;
            int midBoard = this.getWidth() / 2;

            if (keyX <= midBoard) {               
                popupX += (int) (key.width*2.5);
            } else {                
                popupX -= (int) (key.width*2.5);
            }
            popupY += previewHeight;
        }        
        // An open preview is moved and resized in place; otherwise the size is set and the preview
        // is shown. The two paths subtract different fixed nudges: (-5, -20) when updating and (0,
        // -18) when showing.
        if(KeyboardSettings.previewPopup.isShowing()) {            
            KeyboardSettings.previewPopup.update(popupX - 5, popupY - 20, previewWidth, previewHeight);
        } else {
            KeyboardSettings.previewPopup.setWidth(previewWidth);
            KeyboardSettings.previewPopup.setHeight(previewHeight);            
            KeyboardSettings.previewPopup.showAtLocation(this, Gravity.NO_GRAVITY, popupX, popupY - 18);
        }
    }
     
    /**
     * Shows a PopupWindow with twenty buttons, of which the first `choices` are visible and
     * labelled from mPopupText. mPopupText must hold at least `choices` entries, and `choices`
     * outside 1 to 20 matches no case, so visibility stays as inflated. Any exception, such as a
     * short array, stops the method before the popup is shown and is absorbed by the catch.
     */
    private void showPopupKeys(final Keyboard.Key key, int yOffset, int marginEnlarge, int choices, String[] mPopupText) {        
    try{
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);   
        View mContentView = inflater.inflate(R.layout.popup_lay, null, false);
        
         LinearLayout linearLayout1 =(LinearLayout) mContentView.findViewById(R.id.popup_linear1);
         LinearLayout linearLayout2 =(LinearLayout) mContentView.findViewById(R.id.popup_linear2);
        
        // More than ten choices shows the second row and narrows every button by 10 px, so both
        // rows fit.
        if(choices>10) {
            linearLayout2.setVisibility(View.VISIBLE);
            marginEnlarge = marginEnlarge - 10;
        } else {
            linearLayout2.setVisibility(View.GONE);
        }
        
        // One LayoutParams object is shared by all twenty buttons: the key width plus the margin,
        // by show_preview_height minus 20. For a 60 px key and a margin of 10 that is 70 px, or 60
        // px when there are more than ten choices.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(key.width + marginEnlarge, (int) getResources()
              .getDimension(R.dimen.show_preview_height) - 20);
        
        final Button b0 = (Button) mContentView.findViewById(R.id.buttona);        
        final Button b1 = (Button) mContentView.findViewById(R.id.buttonb);
        final Button b2 = (Button) mContentView.findViewById(R.id.buttonc);
        final Button b3 = (Button) mContentView.findViewById(R.id.buttond);
        final Button b4 = (Button) mContentView.findViewById(R.id.buttone);
        final Button b5 = (Button) mContentView.findViewById(R.id.buttonf);
        final Button b6 = (Button) mContentView.findViewById(R.id.buttong);
        final Button b7 = (Button) mContentView.findViewById(R.id.buttonh);
        final Button b8 = (Button) mContentView.findViewById(R.id.buttoni);
        final Button b9 = (Button) mContentView.findViewById(R.id.buttonj);
        
        final Button b10 = (Button) mContentView.findViewById(R.id.buttonk);        
        final Button b11 = (Button) mContentView.findViewById(R.id.buttonl);
        final Button b12 = (Button) mContentView.findViewById(R.id.buttonm);
        final Button b13 = (Button) mContentView.findViewById(R.id.buttonn);
        final Button b14 = (Button) mContentView.findViewById(R.id.buttono);
        final Button b15 = (Button) mContentView.findViewById(R.id.buttonp);
        final Button b16 = (Button) mContentView.findViewById(R.id.buttonq);
        final Button b17 = (Button) mContentView.findViewById(R.id.buttonr);
        final Button b18 = (Button) mContentView.findViewById(R.id.buttons);
        final Button b19 = (Button) mContentView.findViewById(R.id.buttont);

        b0.setLayoutParams(layoutParams);
        b1.setLayoutParams(layoutParams);
        b2.setLayoutParams(layoutParams);
        b3.setLayoutParams(layoutParams);
        b4.setLayoutParams(layoutParams);
        b5.setLayoutParams(layoutParams);
        b6.setLayoutParams(layoutParams);
        b7.setLayoutParams(layoutParams);
        b8.setLayoutParams(layoutParams);
        b9.setLayoutParams(layoutParams);        
        
        b10.setLayoutParams(layoutParams);
        b11.setLayoutParams(layoutParams);
        b12.setLayoutParams(layoutParams);
        b13.setLayoutParams(layoutParams);
        b14.setLayoutParams(layoutParams);
        b15.setLayoutParams(layoutParams);        
        b16.setLayoutParams(layoutParams);        
        b17.setLayoutParams(layoutParams);        
        b18.setLayoutParams(layoutParams);        
        b19.setLayoutParams(layoutParams);
        
        // The same API split as in setupPreviewPopup. Every button gets the same unpressed-key
        // nine-patch as the keyboard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
            b0.setBackground(keyUnpressedBg);
            b1.setBackground(keyUnpressedBg);
            b2.setBackground(keyUnpressedBg);
            b3.setBackground(keyUnpressedBg);
            b4.setBackground(keyUnpressedBg);
            b5.setBackground(keyUnpressedBg);
            b6.setBackground(keyUnpressedBg);
            b7.setBackground(keyUnpressedBg);
            b8.setBackground(keyUnpressedBg);
            b9.setBackground(keyUnpressedBg);
            
            b10.setBackground(keyUnpressedBg);
            b11.setBackground(keyUnpressedBg);
            b12.setBackground(keyUnpressedBg);
            b13.setBackground(keyUnpressedBg);
            b14.setBackground(keyUnpressedBg);
            b15.setBackground(keyUnpressedBg);
            b16.setBackground(keyUnpressedBg);
            b17.setBackground(keyUnpressedBg);
            b18.setBackground(keyUnpressedBg);
            b19.setBackground(keyUnpressedBg);
        } else {
            b0.setBackgroundDrawable(keyUnpressedBg);
            b1.setBackgroundDrawable(keyUnpressedBg);
            b2.setBackgroundDrawable(keyUnpressedBg);
            b3.setBackgroundDrawable(keyUnpressedBg);
            b4.setBackgroundDrawable(keyUnpressedBg);
            b5.setBackgroundDrawable(keyUnpressedBg);
            b6.setBackgroundDrawable(keyUnpressedBg);
            b7.setBackgroundDrawable(keyUnpressedBg);
            b8.setBackgroundDrawable(keyUnpressedBg);
            b9.setBackgroundDrawable(keyUnpressedBg);
            
            b10.setBackgroundDrawable(keyUnpressedBg);
            b11.setBackgroundDrawable(keyUnpressedBg);
            b12.setBackgroundDrawable(keyUnpressedBg);
            b13.setBackgroundDrawable(keyUnpressedBg);
            b14.setBackgroundDrawable(keyUnpressedBg);
            b15.setBackgroundDrawable(keyUnpressedBg);
            b16.setBackgroundDrawable(keyUnpressedBg);
            b17.setBackgroundDrawable(keyUnpressedBg);
            b18.setBackgroundDrawable(keyUnpressedBg);
            b19.setBackgroundDrawable(keyUnpressedBg);
        }
        
        b0.setTextColor(textColor);
        b1.setTextColor(textColor);
        b2.setTextColor(textColor);
        b3.setTextColor(textColor);
        b4.setTextColor(textColor);
        b5.setTextColor(textColor);
        b6.setTextColor(textColor);
        b7.setTextColor(textColor);
        b8.setTextColor(textColor);
        b9.setTextColor(textColor);
        
        b10.setTextColor(textColor);
        b11.setTextColor(textColor);
        b12.setTextColor(textColor);
        b13.setTextColor(textColor);
        b14.setTextColor(textColor);
        b15.setTextColor(textColor);
        b16.setTextColor(textColor);
        b17.setTextColor(textColor);
        b18.setTextColor(textColor);
        b19.setTextColor(textColor);
        
        // Each case sets text on the first n buttons, makes them visible, and hides the rest with
        // GONE so that hidden buttons take no space in their row.
        switch (choices) {
        
        case 1:            
            b0.setText(mPopupText[0]);
            b0.setVisibility(View.VISIBLE);
            b1.setVisibility(View.GONE);
            b2.setVisibility(View.GONE);
            b3.setVisibility(View.GONE);
            b4.setVisibility(View.GONE);
            b5.setVisibility(View.GONE);
            b6.setVisibility(View.GONE);
            b7.setVisibility(View.GONE);
            b8.setVisibility(View.GONE);
            b9.setVisibility(View.GONE);            
            b10.setVisibility(View.GONE);
            b11.setVisibility(View.GONE);
            b12.setVisibility(View.GONE);
            b13.setVisibility(View.GONE);
            b14.setVisibility(View.GONE);
            b15.setVisibility(View.GONE);
            b16.setVisibility(View.GONE);
            b17.setVisibility(View.GONE);
            b18.setVisibility(View.GONE);
            b19.setVisibility(View.GONE);
            break;
           
        case 2:
            b0.setText(mPopupText[0]);
            b1.setText(mPopupText[1]);
            b0.setVisibility(View.VISIBLE);
            b1.setVisibility(View.VISIBLE);
            b2.setVisibility(View.GONE);
            b3.setVisibility(View.GONE);
            b4.setVisibility(View.GONE);
            b5.setVisibility(View.GONE);
            b6.setVisibility(View.GONE);
            b7.setVisibility(View.GONE);
            b8.setVisibility(View.GONE);
            b9.setVisibility(View.GONE);            
            b10.setVisibility(View.GONE);
            b11.setVisibility(View.GONE);
            b12.setVisibility(View.GONE);
            b13.setVisibility(View.GONE);
            b14.setVisibility(View.GONE);
            b15.setVisibility(View.GONE);
            b16.setVisibility(View.GONE);
            b17.setVisibility(View.GONE);
            b18.setVisibility(View.GONE);
            b19.setVisibility(View.GONE);
        break;
        case 3:
            b0.setText(mPopupText[0]);
            b1.setText(mPopupText[1]);
            b2.setText(mPopupText[2]);
            b0.setVisibility(View.VISIBLE);
            b1.setVisibility(View.VISIBLE);
            b2.setVisibility(View.VISIBLE);
            b3.setVisibility(View.GONE);
            b4.setVisibility(View.GONE);
            b5.setVisibility(View.GONE);
            b6.setVisibility(View.GONE);
            b7.setVisibility(View.GONE);
            b8.setVisibility(View.GONE);
            b9.setVisibility(View.GONE);            
            b10.setVisibility(View.GONE);
            b11.setVisibility(View.GONE);
            b12.setVisibility(View.GONE);
            b13.setVisibility(View.GONE);
            b14.setVisibility(View.GONE);
            b15.setVisibility(View.GONE);
            b16.setVisibility(View.GONE);
            b17.setVisibility(View.GONE);
            b18.setVisibility(View.GONE);            
            b19.setVisibility(View.GONE);
        break;
        
        case 4:
            b0.setText(mPopupText[0]);
            b1.setText(mPopupText[1]);
            b2.setText(mPopupText[2]);
            b3.setText(mPopupText[3]);
            b0.setVisibility(View.VISIBLE);
            b1.setVisibility(View.VISIBLE);
            b2.setVisibility(View.VISIBLE);
            b3.setVisibility(View.VISIBLE);
            b4.setVisibility(View.GONE);
            b5.setVisibility(View.GONE);
            b6.setVisibility(View.GONE);
            b7.setVisibility(View.GONE);
            b8.setVisibility(View.GONE);
            b9.setVisibility(View.GONE);            
            b10.setVisibility(View.GONE);
            b11.setVisibility(View.GONE);
            b12.setVisibility(View.GONE);
            b13.setVisibility(View.GONE);
            b14.setVisibility(View.GONE);
            b15.setVisibility(View.GONE);
            b16.setVisibility(View.GONE);
            b17.setVisibility(View.GONE);
            b18.setVisibility(View.GONE);            
            b19.setVisibility(View.GONE);
        break;
        
        case 5:
            b0.setText(mPopupText[0]);
            b1.setText(mPopupText[1]);
            b2.setText(mPopupText[2]);
            b3.setText(mPopupText[3]);
            b4.setText(mPopupText[4]);
            
            b0.setVisibility(View.VISIBLE);
            b1.setVisibility(View.VISIBLE);
            b2.setVisibility(View.VISIBLE);
            b3.setVisibility(View.VISIBLE);
            b4.setVisibility(View.VISIBLE);
            b5.setVisibility(View.GONE);
            b6.setVisibility(View.GONE);
            b7.setVisibility(View.GONE);
            b8.setVisibility(View.GONE);
            b9.setVisibility(View.GONE);            
            b10.setVisibility(View.GONE);
            b11.setVisibility(View.GONE);
            b12.setVisibility(View.GONE);
            b13.setVisibility(View.GONE);
            b14.setVisibility(View.GONE);
            b15.setVisibility(View.GONE);
            b16.setVisibility(View.GONE);
            b17.setVisibility(View.GONE);
            b18.setVisibility(View.GONE);            
            b19.setVisibility(View.GONE);
        break;
        
        case 6:
            b0.setText(mPopupText[0]);
            b1.setText(mPopupText[1]);
            b2.setText(mPopupText[2]);
            b3.setText(mPopupText[3]);
            b4.setText(mPopupText[4]);
            b5.setText(mPopupText[5]);
            
            b0.setVisibility(View.VISIBLE);
            b1.setVisibility(View.VISIBLE);
            b2.setVisibility(View.VISIBLE);
            b3.setVisibility(View.VISIBLE);
            b4.setVisibility(View.VISIBLE);
            b5.setVisibility(View.VISIBLE);
            b6.setVisibility(View.GONE);
            b7.setVisibility(View.GONE);
            b8.setVisibility(View.GONE);
            b9.setVisibility(View.GONE);            
            b10.setVisibility(View.GONE);
            b11.setVisibility(View.GONE);
            b12.setVisibility(View.GONE);
            b13.setVisibility(View.GONE);
            b14.setVisibility(View.GONE);
            b15.setVisibility(View.GONE);
            b16.setVisibility(View.GONE);
            b17.setVisibility(View.GONE);
            b18.setVisibility(View.GONE);            
            b19.setVisibility(View.GONE);
        break;
        
        case 7:
            b0.setText(mPopupText[0]);
            b1.setText(mPopupText[1]);
            b2.setText(mPopupText[2]);
            b3.setText(mPopupText[3]);
            b4.setText(mPopupText[4]);
            b5.setText(mPopupText[5]);
            b6.setText(mPopupText[6]);
            
            b0.setVisibility(View.VISIBLE);
            b1.setVisibility(View.VISIBLE);
            b2.setVisibility(View.VISIBLE);
            b3.setVisibility(View.VISIBLE);
            b4.setVisibility(View.VISIBLE);
            b5.setVisibility(View.VISIBLE);
            b6.setVisibility(View.VISIBLE);
            b7.setVisibility(View.GONE);
            b8.setVisibility(View.GONE);
            b9.setVisibility(View.GONE);            
            b10.setVisibility(View.GONE);
            b11.setVisibility(View.GONE);
            b12.setVisibility(View.GONE);
            b13.setVisibility(View.GONE);
            b14.setVisibility(View.GONE);
            b15.setVisibility(View.GONE);
            b16.setVisibility(View.GONE);
            b17.setVisibility(View.GONE);
            b18.setVisibility(View.GONE);            
            b19.setVisibility(View.GONE);
            break;

        case 8:
            b0.setText(mPopupText[0]);
            b1.setText(mPopupText[1]);
            b2.setText(mPopupText[2]);
            b3.setText(mPopupText[3]);
            b4.setText(mPopupText[4]);
            b5.setText(mPopupText[5]);
            b6.setText(mPopupText[6]);
            b7.setText(mPopupText[7]);
            
            b0.setVisibility(View.VISIBLE);
            b1.setVisibility(View.VISIBLE);
            b2.setVisibility(View.VISIBLE);
            b3.setVisibility(View.VISIBLE);
            b4.setVisibility(View.VISIBLE);
            b5.setVisibility(View.VISIBLE);
            b6.setVisibility(View.VISIBLE);
            b7.setVisibility(View.VISIBLE);
            b8.setVisibility(View.GONE);
            b9.setVisibility(View.GONE);            
            b10.setVisibility(View.GONE);
            b11.setVisibility(View.GONE);
            b12.setVisibility(View.GONE);
            b13.setVisibility(View.GONE);
            b14.setVisibility(View.GONE);
            b15.setVisibility(View.GONE);
            b16.setVisibility(View.GONE);
            b17.setVisibility(View.GONE);
            b18.setVisibility(View.GONE);            
            b19.setVisibility(View.GONE);
            break;
        
        case 9:
            b0.setText(mPopupText[0]);
            b1.setText(mPopupText[1]);
            b2.setText(mPopupText[2]);
            b3.setText(mPopupText[3]);
            b4.setText(mPopupText[4]);
            b5.setText(mPopupText[5]);
            b6.setText(mPopupText[6]);
            b7.setText(mPopupText[7]);
            b8.setText(mPopupText[8]);
            
            b0.setVisibility(View.VISIBLE);
            b1.setVisibility(View.VISIBLE);
            b2.setVisibility(View.VISIBLE);
            b3.setVisibility(View.VISIBLE);
            b4.setVisibility(View.VISIBLE);
            b5.setVisibility(View.VISIBLE);
            b6.setVisibility(View.VISIBLE);
            b7.setVisibility(View.VISIBLE);
            b8.setVisibility(View.VISIBLE);
            b9.setVisibility(View.GONE);            
            b10.setVisibility(View.GONE);
            b11.setVisibility(View.GONE);
            b12.setVisibility(View.GONE);
            b13.setVisibility(View.GONE);
            b14.setVisibility(View.GONE);
            b15.setVisibility(View.GONE);
            b16.setVisibility(View.GONE);
            b17.setVisibility(View.GONE);
            b18.setVisibility(View.GONE);            
            b19.setVisibility(View.GONE);
            break;
        
        case 10:
            b0.setText(mPopupText[0]);
            b1.setText(mPopupText[1]);
            b2.setText(mPopupText[2]);
            b3.setText(mPopupText[3]);
            b4.setText(mPopupText[4]);
            b5.setText(mPopupText[5]);
            b6.setText(mPopupText[6]);
            b7.setText(mPopupText[7]);
            b8.setText(mPopupText[8]);
            b9.setText(mPopupText[9]);
            
            b0.setVisibility(View.VISIBLE);
            b1.setVisibility(View.VISIBLE);
            b2.setVisibility(View.VISIBLE);
            b3.setVisibility(View.VISIBLE);
            b4.setVisibility(View.VISIBLE);
            b5.setVisibility(View.VISIBLE);
            b6.setVisibility(View.VISIBLE);
            b7.setVisibility(View.VISIBLE);
            b8.setVisibility(View.VISIBLE);
            b9.setVisibility(View.VISIBLE);            
            b10.setVisibility(View.GONE);
            b11.setVisibility(View.GONE);
            b12.setVisibility(View.GONE);
            b13.setVisibility(View.GONE);
            b14.setVisibility(View.GONE);
            b15.setVisibility(View.GONE);
            b16.setVisibility(View.GONE);
            b17.setVisibility(View.GONE);
            b18.setVisibility(View.GONE);            
            b19.setVisibility(View.GONE);
            break;
          
        case 11:
            b0.setText(mPopupText[0]);
            b1.setText(mPopupText[1]);
            b2.setText(mPopupText[2]);
            b3.setText(mPopupText[3]);
            b4.setText(mPopupText[4]);
            b5.setText(mPopupText[5]);
            b6.setText(mPopupText[6]);
            b7.setText(mPopupText[7]);
            b8.setText(mPopupText[8]);
            b9.setText(mPopupText[9]);
            b10.setText(mPopupText[10]);
            
            b0.setVisibility(View.VISIBLE);
            b1.setVisibility(View.VISIBLE);
            b2.setVisibility(View.VISIBLE);
            b3.setVisibility(View.VISIBLE);
            b4.setVisibility(View.VISIBLE);
            b5.setVisibility(View.VISIBLE);
            b6.setVisibility(View.VISIBLE);
            b7.setVisibility(View.VISIBLE);
            b8.setVisibility(View.VISIBLE);
            b9.setVisibility(View.VISIBLE);
            b10.setVisibility(View.VISIBLE);            
            b11.setVisibility(View.GONE);
            b12.setVisibility(View.GONE);
            b13.setVisibility(View.GONE);
            b14.setVisibility(View.GONE);
            b15.setVisibility(View.GONE);
            b16.setVisibility(View.GONE);
            b17.setVisibility(View.GONE);
            b18.setVisibility(View.GONE);            
            b19.setVisibility(View.GONE);
            break;
        
        case 12:
            b0.setText(mPopupText[0]);
            b1.setText(mPopupText[1]);
            b2.setText(mPopupText[2]);
            b3.setText(mPopupText[3]);
            b4.setText(mPopupText[4]);
            b5.setText(mPopupText[5]);
            b6.setText(mPopupText[6]);
            b7.setText(mPopupText[7]);
            b8.setText(mPopupText[8]);
            b9.setText(mPopupText[9]);
            b10.setText(mPopupText[10]);
            b11.setText(mPopupText[11]);
            
            b0.setVisibility(View.VISIBLE);
            b1.setVisibility(View.VISIBLE);
            b2.setVisibility(View.VISIBLE);
            b3.setVisibility(View.VISIBLE);
            b4.setVisibility(View.VISIBLE);
            b5.setVisibility(View.VISIBLE);
            b6.setVisibility(View.VISIBLE);
            b7.setVisibility(View.VISIBLE);
            b8.setVisibility(View.VISIBLE);
            b9.setVisibility(View.VISIBLE);
            b10.setVisibility(View.VISIBLE);            
            b11.setVisibility(View.VISIBLE);
            b12.setVisibility(View.GONE);
            b13.setVisibility(View.GONE);
            b14.setVisibility(View.GONE);
            b15.setVisibility(View.GONE);
            b16.setVisibility(View.GONE);
            b17.setVisibility(View.GONE);
            b18.setVisibility(View.GONE);            
            b19.setVisibility(View.GONE);
            break;
            
        case 13:            
            b0.setText(mPopupText[0]);
            b1.setText(mPopupText[1]);
            b2.setText(mPopupText[2]);
            b3.setText(mPopupText[3]);
            b4.setText(mPopupText[4]);
            b5.setText(mPopupText[5]);
            b6.setText(mPopupText[6]);
            b7.setText(mPopupText[7]);
            b8.setText(mPopupText[8]);
            b9.setText(mPopupText[9]);
            b10.setText(mPopupText[10]);
            b11.setText(mPopupText[11]);
            b12.setText(mPopupText[12]);
           
            b0.setVisibility(View.VISIBLE);
            b1.setVisibility(View.VISIBLE);
            b2.setVisibility(View.VISIBLE);
            b3.setVisibility(View.VISIBLE);
            b4.setVisibility(View.VISIBLE);
            b5.setVisibility(View.VISIBLE);
            b6.setVisibility(View.VISIBLE);
            b7.setVisibility(View.VISIBLE);
            b8.setVisibility(View.VISIBLE);
            b9.setVisibility(View.VISIBLE);
            b10.setVisibility(View.VISIBLE);            
            b11.setVisibility(View.VISIBLE);
            b12.setVisibility(View.VISIBLE);
            b13.setVisibility(View.GONE);
            b14.setVisibility(View.GONE);
            b15.setVisibility(View.GONE);
            b16.setVisibility(View.GONE);
            b17.setVisibility(View.GONE);
            b18.setVisibility(View.GONE);            
            b19.setVisibility(View.GONE);
        break;
        
        case 14:            
            b0.setText(mPopupText[0]);
            b1.setText(mPopupText[1]);
            b2.setText(mPopupText[2]);
            b3.setText(mPopupText[3]);
            b4.setText(mPopupText[4]);
            b5.setText(mPopupText[5]);
            b6.setText(mPopupText[6]);
            b7.setText(mPopupText[7]);
            b8.setText(mPopupText[8]);
            b9.setText(mPopupText[9]);
            b10.setText(mPopupText[10]);
            b11.setText(mPopupText[11]);
            b12.setText(mPopupText[12]);
            b13.setText(mPopupText[13]);
           
            b0.setVisibility(View.VISIBLE);
            b1.setVisibility(View.VISIBLE);
            b2.setVisibility(View.VISIBLE);
            b3.setVisibility(View.VISIBLE);
            b4.setVisibility(View.VISIBLE);
            b5.setVisibility(View.VISIBLE);
            b6.setVisibility(View.VISIBLE);
            b7.setVisibility(View.VISIBLE);
            b8.setVisibility(View.VISIBLE);
            b9.setVisibility(View.VISIBLE);
            b10.setVisibility(View.VISIBLE);            
            b11.setVisibility(View.VISIBLE);
            b12.setVisibility(View.VISIBLE);
            b13.setVisibility(View.VISIBLE);
            b14.setVisibility(View.GONE);
            b15.setVisibility(View.GONE);
            b16.setVisibility(View.GONE);
            b17.setVisibility(View.GONE);
            b18.setVisibility(View.GONE);            
            b19.setVisibility(View.GONE);
        break;
        
        case 15:            
            b0.setText(mPopupText[0]);
            b1.setText(mPopupText[1]);
            b2.setText(mPopupText[2]);
            b3.setText(mPopupText[3]);
            b4.setText(mPopupText[4]);
            b5.setText(mPopupText[5]);
            b6.setText(mPopupText[6]);
            b7.setText(mPopupText[7]);
            b8.setText(mPopupText[8]);
            b9.setText(mPopupText[9]);
            b10.setText(mPopupText[10]);
            b11.setText(mPopupText[11]);
            b12.setText(mPopupText[12]);
            b13.setText(mPopupText[13]);
            b14.setText(mPopupText[14]);
           
            b0.setVisibility(View.VISIBLE);
            b1.setVisibility(View.VISIBLE);
            b2.setVisibility(View.VISIBLE);
            b3.setVisibility(View.VISIBLE);
            b4.setVisibility(View.VISIBLE);
            b5.setVisibility(View.VISIBLE);
            b6.setVisibility(View.VISIBLE);
            b7.setVisibility(View.VISIBLE);
            b8.setVisibility(View.VISIBLE);
            b9.setVisibility(View.VISIBLE);
            b10.setVisibility(View.VISIBLE);            
            b11.setVisibility(View.VISIBLE);
            b12.setVisibility(View.VISIBLE);
            b13.setVisibility(View.VISIBLE);
            b14.setVisibility(View.VISIBLE);
            b15.setVisibility(View.GONE);
            b16.setVisibility(View.GONE);
            b17.setVisibility(View.GONE);
            b18.setVisibility(View.GONE);            
            b19.setVisibility(View.GONE);
        break;
        
        case 16:            
            b0.setText(mPopupText[0]);
            b1.setText(mPopupText[1]);
            b2.setText(mPopupText[2]);
            b3.setText(mPopupText[3]);
            b4.setText(mPopupText[4]);
            b5.setText(mPopupText[5]);
            b6.setText(mPopupText[6]);
            b7.setText(mPopupText[7]);
            b8.setText(mPopupText[8]);
            b9.setText(mPopupText[9]);
            b10.setText(mPopupText[10]);
            b11.setText(mPopupText[11]);
            b12.setText(mPopupText[12]);
            b13.setText(mPopupText[13]);
            b14.setText(mPopupText[14]);
            b15.setText(mPopupText[15]);
           
            b0.setVisibility(View.VISIBLE);
            b1.setVisibility(View.VISIBLE);
            b2.setVisibility(View.VISIBLE);
            b3.setVisibility(View.VISIBLE);
            b4.setVisibility(View.VISIBLE);
            b5.setVisibility(View.VISIBLE);
            b6.setVisibility(View.VISIBLE);
            b7.setVisibility(View.VISIBLE);
            b8.setVisibility(View.VISIBLE);
            b9.setVisibility(View.VISIBLE);
            b10.setVisibility(View.VISIBLE);            
            b11.setVisibility(View.VISIBLE);
            b12.setVisibility(View.VISIBLE);
            b13.setVisibility(View.VISIBLE);
            b14.setVisibility(View.VISIBLE);
            b15.setVisibility(View.VISIBLE);
            b16.setVisibility(View.GONE);
            b17.setVisibility(View.GONE);
            b18.setVisibility(View.GONE);            
            b19.setVisibility(View.GONE);
        break;
        
        case 17:            
            b0.setText(mPopupText[0]);
            b1.setText(mPopupText[1]);
            b2.setText(mPopupText[2]);
            b3.setText(mPopupText[3]);
            b4.setText(mPopupText[4]);
            b5.setText(mPopupText[5]);
            b6.setText(mPopupText[6]);
            b7.setText(mPopupText[7]);
            b8.setText(mPopupText[8]);
            b9.setText(mPopupText[9]);
            b10.setText(mPopupText[10]);
            b11.setText(mPopupText[11]);
            b12.setText(mPopupText[12]);
            b13.setText(mPopupText[13]);
            b14.setText(mPopupText[14]);
            b15.setText(mPopupText[15]);
            b16.setText(mPopupText[16]);
           
            b0.setVisibility(View.VISIBLE);
            b1.setVisibility(View.VISIBLE);
            b2.setVisibility(View.VISIBLE);
            b3.setVisibility(View.VISIBLE);
            b4.setVisibility(View.VISIBLE);
            b5.setVisibility(View.VISIBLE);
            b6.setVisibility(View.VISIBLE);
            b7.setVisibility(View.VISIBLE);
            b8.setVisibility(View.VISIBLE);
            b9.setVisibility(View.VISIBLE);
            b10.setVisibility(View.VISIBLE);            
            b11.setVisibility(View.VISIBLE);
            b12.setVisibility(View.VISIBLE);
            b13.setVisibility(View.VISIBLE);
            b14.setVisibility(View.VISIBLE);
            b15.setVisibility(View.VISIBLE);
            b16.setVisibility(View.VISIBLE);
            b17.setVisibility(View.GONE);
            b18.setVisibility(View.GONE);            
            b19.setVisibility(View.GONE);
        break;
        
        case 18:            
            b0.setText(mPopupText[0]);
            b1.setText(mPopupText[1]);
            b2.setText(mPopupText[2]);
            b3.setText(mPopupText[3]);
            b4.setText(mPopupText[4]);
            b5.setText(mPopupText[5]);
            b6.setText(mPopupText[6]);
            b7.setText(mPopupText[7]);
            b8.setText(mPopupText[8]);
            b9.setText(mPopupText[9]);
            b10.setText(mPopupText[10]);
            b11.setText(mPopupText[11]);
            b12.setText(mPopupText[12]);
            b13.setText(mPopupText[13]);
            b14.setText(mPopupText[14]);
            b15.setText(mPopupText[15]);
            b16.setText(mPopupText[16]);
            b17.setText(mPopupText[17]);
           
            b0.setVisibility(View.VISIBLE);
            b1.setVisibility(View.VISIBLE);
            b2.setVisibility(View.VISIBLE);
            b3.setVisibility(View.VISIBLE);
            b4.setVisibility(View.VISIBLE);
            b5.setVisibility(View.VISIBLE);
            b6.setVisibility(View.VISIBLE);
            b7.setVisibility(View.VISIBLE);
            b8.setVisibility(View.VISIBLE);
            b9.setVisibility(View.VISIBLE);
            b10.setVisibility(View.VISIBLE);            
            b11.setVisibility(View.VISIBLE);
            b12.setVisibility(View.VISIBLE);
            b13.setVisibility(View.VISIBLE);
            b14.setVisibility(View.VISIBLE);
            b15.setVisibility(View.VISIBLE);
            b16.setVisibility(View.VISIBLE);
            b17.setVisibility(View.VISIBLE);
            b18.setVisibility(View.GONE);            
            b19.setVisibility(View.GONE);
        break;
        
        case 19:            
            b0.setText(mPopupText[0]);
            b1.setText(mPopupText[1]);
            b2.setText(mPopupText[2]);
            b3.setText(mPopupText[3]);
            b4.setText(mPopupText[4]);
            b5.setText(mPopupText[5]);
            b6.setText(mPopupText[6]);
            b7.setText(mPopupText[7]);
            b8.setText(mPopupText[8]);
            b9.setText(mPopupText[9]);
            b10.setText(mPopupText[10]);
            b11.setText(mPopupText[11]);
            b12.setText(mPopupText[12]);
            b13.setText(mPopupText[13]);
            b14.setText(mPopupText[14]);
            b15.setText(mPopupText[15]);
            b16.setText(mPopupText[16]);
            b17.setText(mPopupText[17]);
            b18.setText(mPopupText[18]);
           
            b0.setVisibility(View.VISIBLE);
            b1.setVisibility(View.VISIBLE);
            b2.setVisibility(View.VISIBLE);
            b3.setVisibility(View.VISIBLE);
            b4.setVisibility(View.VISIBLE);
            b5.setVisibility(View.VISIBLE);
            b6.setVisibility(View.VISIBLE);
            b7.setVisibility(View.VISIBLE);
            b8.setVisibility(View.VISIBLE);
            b9.setVisibility(View.VISIBLE);
            b10.setVisibility(View.VISIBLE);            
            b11.setVisibility(View.VISIBLE);
            b12.setVisibility(View.VISIBLE);
            b13.setVisibility(View.VISIBLE);
            b14.setVisibility(View.VISIBLE);
            b15.setVisibility(View.VISIBLE);
            b16.setVisibility(View.VISIBLE);
            b17.setVisibility(View.VISIBLE);
            b18.setVisibility(View.VISIBLE);            
            b19.setVisibility(View.GONE);
        break;
        
        case 20:            
            b0.setText(mPopupText[0]);
            b1.setText(mPopupText[1]);
            b2.setText(mPopupText[2]);
            b3.setText(mPopupText[3]);
            b4.setText(mPopupText[4]);
            b5.setText(mPopupText[5]);
            b6.setText(mPopupText[6]);
            b7.setText(mPopupText[7]);
            b8.setText(mPopupText[8]);
            b9.setText(mPopupText[9]);
            b10.setText(mPopupText[10]);
            b11.setText(mPopupText[11]);
            b12.setText(mPopupText[12]);
            b13.setText(mPopupText[13]);
            b14.setText(mPopupText[14]);
            b15.setText(mPopupText[15]);
            b16.setText(mPopupText[16]);
            b17.setText(mPopupText[17]);
            b18.setText(mPopupText[18]);
            b19.setText(mPopupText[19]);
           
            b0.setVisibility(View.VISIBLE);
            b1.setVisibility(View.VISIBLE);
            b2.setVisibility(View.VISIBLE);
            b3.setVisibility(View.VISIBLE);
            b4.setVisibility(View.VISIBLE);
            b5.setVisibility(View.VISIBLE);
            b6.setVisibility(View.VISIBLE);
            b7.setVisibility(View.VISIBLE);
            b8.setVisibility(View.VISIBLE);
            b9.setVisibility(View.VISIBLE);
            b10.setVisibility(View.VISIBLE);            
            b11.setVisibility(View.VISIBLE);
            b12.setVisibility(View.VISIBLE);
            b13.setVisibility(View.VISIBLE);
            b14.setVisibility(View.VISIBLE);
            b15.setVisibility(View.VISIBLE);
            b16.setVisibility(View.VISIBLE);
            b17.setVisibility(View.VISIBLE);
            b18.setVisibility(View.VISIBLE);            
            b19.setVisibility(View.VISIBLE);
        break;
    }
       
        // Each button commits its own text and then closes the popup. The empty-string
        // concatenation turns the CharSequence into a String. updateSuggestions runs only when
        // suggestions are enabled and AnimeSimpleIME.autoCaps is set, and it receives the
        // long-pressed key's code, not the chosen character.
        b0.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {               
               inputConnection.commitText(""+b0.getText(), 1);
               if(KeyboardSettings.suggestionsEnabled) {
                   if(AnimeSimpleIME.autoCaps) {
                       ((AnimeSimpleIME) AnimeSimpleIME.inputService).updateSuggestions(key.codes[0], inputConnection); 
                   }                
               }                
              dismissPopup();
            }
        });  
        b1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                inputConnection.commitText(""+b1.getText(), 1);
                if(KeyboardSettings.suggestionsEnabled) {
                    if(AnimeSimpleIME.autoCaps) {
                        ((AnimeSimpleIME) AnimeSimpleIME.inputService).updateSuggestions(key.codes[0], inputConnection); 
                    }                
                }
               dismissPopup();
            }
        });
        b2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                inputConnection.commitText(""+b2.getText(), 1);
                if(KeyboardSettings.suggestionsEnabled) {
                    if(AnimeSimpleIME.autoCaps) {
                        ((AnimeSimpleIME) AnimeSimpleIME.inputService).updateSuggestions(key.codes[0], inputConnection); 
                    }                
                }
              dismissPopup();
            }
        });
        b3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
               inputConnection.commitText(""+b3.getText(), 1);
               if(KeyboardSettings.suggestionsEnabled) {
                   if(AnimeSimpleIME.autoCaps) {
                       ((AnimeSimpleIME) AnimeSimpleIME.inputService).updateSuggestions(key.codes[0], inputConnection); 
                   }                
                }
              dismissPopup();
            }
        });
        b4.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                inputConnection.commitText(""+b4.getText(), 1);
                if(KeyboardSettings.suggestionsEnabled) {
                    if(AnimeSimpleIME.autoCaps) {
                        ((AnimeSimpleIME) AnimeSimpleIME.inputService).updateSuggestions(key.codes[0], inputConnection); 
                    }                
                }
               dismissPopup();
            }
        });
        b5.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                inputConnection.commitText(""+b5.getText(), 1);
                if(KeyboardSettings.suggestionsEnabled) {
                    if(AnimeSimpleIME.autoCaps) {
                        ((AnimeSimpleIME) AnimeSimpleIME.inputService).updateSuggestions(key.codes[0], inputConnection); 
                    }                
                }
               dismissPopup();
            }
        });
        b6.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                inputConnection.commitText(""+b6.getText(), 1);
                if(KeyboardSettings.suggestionsEnabled) {
                    if(AnimeSimpleIME.autoCaps) {
                        ((AnimeSimpleIME) AnimeSimpleIME.inputService).updateSuggestions(key.codes[0], inputConnection); 
                    }                
                }
               dismissPopup();
            }
        });
        b7.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                inputConnection.commitText(""+b7.getText(), 1);
                if(KeyboardSettings.suggestionsEnabled) {
                    if(AnimeSimpleIME.autoCaps) {
                        ((AnimeSimpleIME) AnimeSimpleIME.inputService).updateSuggestions(key.codes[0], inputConnection); 
                    }                
                }
               dismissPopup();
            }
        });
        b8.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                inputConnection.commitText(""+b8.getText(), 1);
                if(KeyboardSettings.suggestionsEnabled) {
                    if(AnimeSimpleIME.autoCaps) {
                        ((AnimeSimpleIME) AnimeSimpleIME.inputService).updateSuggestions(key.codes[0], inputConnection); 
                    }                
                }
               dismissPopup();
            }
        });
        b9.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                inputConnection.commitText(""+b9.getText(), 1);
                if(KeyboardSettings.suggestionsEnabled) {
                    if(AnimeSimpleIME.autoCaps) {
                        ((AnimeSimpleIME) AnimeSimpleIME.inputService).updateSuggestions(key.codes[0], inputConnection); 
                    }                
                }
               dismissPopup();
            }
        });
        

        // The second-row buttons behave exactly like the first ten; only their position in the
        // layout differs.
        b10.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                inputConnection.commitText(""+b10.getText(), 1);
                if(KeyboardSettings.suggestionsEnabled) {
                    if(AnimeSimpleIME.autoCaps) {
                        ((AnimeSimpleIME) AnimeSimpleIME.inputService).updateSuggestions(key.codes[0], inputConnection); 
                    }                
                }
              dismissPopup();
            }
        });  
        b11.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                 inputConnection.commitText(""+b11.getText(), 1);
                 if(KeyboardSettings.suggestionsEnabled) {
                        if(AnimeSimpleIME.autoCaps) {
                            ((AnimeSimpleIME) AnimeSimpleIME.inputService).updateSuggestions(key.codes[0], inputConnection); 
                        }                
                    }
               dismissPopup();
            }
        });
        b12.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                inputConnection.commitText(""+b12.getText(), 1);
                if(KeyboardSettings.suggestionsEnabled) {
                    if(AnimeSimpleIME.autoCaps) {
                        ((AnimeSimpleIME) AnimeSimpleIME.inputService).updateSuggestions(key.codes[0], inputConnection); 
                    }                
                }
               dismissPopup();
            }
        });
        b13.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                inputConnection.commitText(""+b13.getText(), 1);
                if(KeyboardSettings.suggestionsEnabled) {
                    if(AnimeSimpleIME.autoCaps) {
                        ((AnimeSimpleIME) AnimeSimpleIME.inputService).updateSuggestions(key.codes[0], inputConnection); 
                    }                
                }
              dismissPopup();
            }
        });
        b14.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                inputConnection.commitText(""+b14.getText(), 1);
                if(KeyboardSettings.suggestionsEnabled) {
                    if(AnimeSimpleIME.autoCaps) {
                        ((AnimeSimpleIME) AnimeSimpleIME.inputService).updateSuggestions(key.codes[0], inputConnection); 
                    }                
                }
               dismissPopup();
            }
        });  
        b15.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
               inputConnection.commitText(""+b15.getText(), 1);
               if(KeyboardSettings.suggestionsEnabled) {
                   if(AnimeSimpleIME.autoCaps) {
                       ((AnimeSimpleIME) AnimeSimpleIME.inputService).updateSuggestions(key.codes[0], inputConnection); 
                   }                
                }
              dismissPopup();
            }
        });
        b16.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                inputConnection.commitText(""+b16.getText(), 1);
                if(KeyboardSettings.suggestionsEnabled) {
                    if(AnimeSimpleIME.autoCaps) {
                        ((AnimeSimpleIME) AnimeSimpleIME.inputService).updateSuggestions(key.codes[0], inputConnection); 
                    }                
                }
              dismissPopup();
            }
        });
        b17.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                inputConnection.commitText(""+b17.getText(), 1);
                if(KeyboardSettings.suggestionsEnabled) {
                    if(AnimeSimpleIME.autoCaps) {
                        ((AnimeSimpleIME) AnimeSimpleIME.inputService).updateSuggestions(key.codes[0], inputConnection); 
                    }                
                }
                dismissPopup();
            }
        });
        b18.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                inputConnection.commitText(""+b18.getText(), 1);
                if(KeyboardSettings.suggestionsEnabled) {
                    if(AnimeSimpleIME.autoCaps) {
                        ((AnimeSimpleIME) AnimeSimpleIME.inputService).updateSuggestions(key.codes[0], inputConnection); 
                    }                
                }
               dismissPopup();
            }
        });
        b19.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                inputConnection.commitText(""+b19.getText(), 1);
                if(KeyboardSettings.suggestionsEnabled) {
                    if(AnimeSimpleIME.autoCaps) {
                        ((AnimeSimpleIME) AnimeSimpleIME.inputService).updateSuggestions(key.codes[0], inputConnection); 
                    }                
                }
              dismissPopup();
            }
        });     
        DisplayMetrics dm = getResources().getDisplayMetrics();
        final int densityDpi = dm.densityDpi;
        
        // popupWindow is static, so opening a new button row replaces the content of any earlier
        // one.
        KeyboardSettings.popupWindow.setContentView(mContentView);
        
        // Two rows double the height to match the visible second LinearLayout.
        if(choices > 10) {
            KeyboardSettings.popupWindow.setHeight((int) getResources().getDimension(R.dimen.show_preview_height)*2);
        } else {
            KeyboardSettings.popupWindow.setHeight((int) getResources().getDimension(R.dimen.show_preview_height));
        }
        // The width counts every choice as if all were in one row. Example: 4 choices, a 60 px key
        // and a margin of 10 give (10 + 60) * 4 = 280 px; 12 choices with the margin reduced to 0
        // give 720 px.
        KeyboardSettings.popupWindow.setWidth((marginEnlarge + key.width)*choices);
        KeyboardSettings.popupWindow.setAnimationStyle(R.style.PreviewPopupAnimation);
           
        float x = getResources().getDimension(R.dimen.show_preview_x);
        float y = getResources().getDimension(R.dimen.show_preview_y); 
        // Anchored at the spot stored by the last positionPreview call. Before any preview has
        // been positioned, previewX and previewY are 0.
        KeyboardSettings.popupWindow.showAtLocation(AnimeMyKeypadKeyboardView.this, Gravity.NO_GRAVITY, previewX, previewY);
        }catch(Exception e){}
    }
    
    /**
     * Shows a single character, used for a long-press popup character, in the shared preview. It
     * uses the same typeface choice as usesBoldFont, but places the preview with a margin of 15
     * instead of the 10 used by showKeyPreview.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void showCharPreview(Keyboard.Key key, char popupCharacter) {         
        KeyboardSettings.previewText.setText(""+popupCharacter);
        
        final int keyboardLayoutType = KeyboardSettings.layoutIndex;
        if (keyboardLayoutType == 0 || keyboardLayoutType == 1 || keyboardLayoutType == 2
                || keyboardLayoutType == 5 || keyboardLayoutType == 6 || keyboardLayoutType == 7 
                || keyboardLayoutType == 8  || keyboardLayoutType == 9  || keyboardLayoutType == 10 
                || keyboardLayoutType == 11 || keyboardLayoutType == 12 || keyboardLayoutType == 18
                || keyboardLayoutType == 19 || keyboardLayoutType == 20 || keyboardLayoutType == 24 
                || keyboardLayoutType == 25 || keyboardLayoutType == 26 || keyboardLayoutType == 28
                || keyboardLayoutType == 29 || keyboardLayoutType == 30 || keyboardLayoutType == 33
                || keyboardLayoutType == 34 || keyboardLayoutType == 35 || keyboardLayoutType == 36
                || keyboardLayoutType == 42 || keyboardLayoutType == 47 || keyboardLayoutType == 48) {
            KeyboardSettings.previewText.setTypeface(keyTypeface);
        } else {
            KeyboardSettings.previewText.setTypeface(Typeface.DEFAULT_BOLD);
        }
        
        // The preview is 30 px taller than the key in portrait and 40 px taller in landscape.
        int textHeight;
        if (this.getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT) {
            textHeight = 30;
        } else {
            textHeight = 40;
        }        
        positionPreview(KeyboardSettings.previewText, key, textHeight, 15);
    }
        
  /**
   * Closes the character preview and redraws every key so no pressed state or overlay drawn under
   * it is left behind. It relies on previewPopup being non-null, which setupPreviewPopup in the
   * constructor ensures.
   */
  public void dismissKeyPreview() {
        if (KeyboardSettings.previewPopup.isShowing()) {
            KeyboardSettings.previewPopup.dismiss();
            invalidateAllKeys();            
        }
    }
  
  /**
   * Closes the button row if it is open; an exception while closing is absorbed.
   */
  public void dismissPopup() {
      try {
      if (KeyboardSettings.popupWindow.isShowing()) {
          KeyboardSettings.popupWindow.dismiss();                 
      }
      } catch (Exception e) {}
    }
  
    /**
     * Public so fonts and colours can be reloaded after settings change. It sets typeface,
     * alignment, colour and anti-aliasing on both paints, decides whether the trail is shown for
     * the current layout, and then requests a redraw.
     */
    public void initPaints() {        
        // currentFontIndex 0 loads rob.ttf from assets and falls back to the default bold face if
        // loading throws. keyTypeface stays null in that case.
        if (KeyboardSettings.currentFontIndex == 0) {
            try {
                Typeface defaultTypeface = Typeface.createFromAsset(context.getAssets(), "rob.ttf");
                hintTextPaint.setTypeface(defaultTypeface);
                labelPaint.setTypeface(defaultTypeface);
            } catch (Exception e) {
                hintTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
                labelPaint.setTypeface(Typeface.DEFAULT_BOLD);
            }
        } else {
            // Any other choice indexes KeyboardSettings.fontAssetNames, and a failure to load is not
            // caught here.
            keyTypeface = Typeface.createFromAsset(getContext().getAssets(), KeyboardSettings.fontAssetNames[KeyboardSettings.currentFontIndex]);
            labelPaint.setTypeface(keyTypeface);
            hintTextPaint.setTypeface(keyTypeface);
        }                
        // Both paints are centred on their x coordinate, so onDraw passes the middle of a key for
        // labels and a point inset from the right edge for hints.
        hintTextPaint.setTextAlign(Align.CENTER);
        hintTextPaint.setTextSize(getResources().getDimension(R.dimen.key_small_text_size));
        hintTextPaint.setAntiAlias(true);
        hintTextPaint.setColor(textColor);
        hintTextPaint.setStrokeWidth(1);        
        hintTextPaint.setStyle(Style.FILL);   
        labelPaint.setTextAlign(Align.CENTER);
        labelPaint.setColor(textColor);
        labelPaint.setStyle(Style.FILL);
        labelPaint.setAntiAlias(true);

        // Only layouts 0, 1 and 2 can show the trail. Any other layout turns it off and clears
        // suggestionsPending and multiCharMode, so a swipe begun on a trail layout leaves nothing
        // pending after the switch.
        final int keyboardLayoutType = KeyboardSettings.layoutIndex;
        if (keyboardLayoutType == 0 || keyboardLayoutType == 1 || keyboardLayoutType == 2) {
            trailVisible = KeyboardSettings.trailEnabled;
        } else {
            trailVisible = false;
            KeyboardSettings.suggestionsPending = false;
            KeyboardSettings.multiCharMode = false;
        }        
        invalidate();
    }
    
    /**
     * True for layout indexes whose labels onDraw shows in upper case when
     * KeyboardSettings.autoUppercase is on.
     */
    public boolean isAlphabeticLayout() {
        final int keyboardLayoutType = KeyboardSettings.layoutIndex;
        return (keyboardLayoutType == 0 || keyboardLayoutType == 1 || keyboardLayoutType == 2 
                || keyboardLayoutType == 4 || keyboardLayoutType == 5 || keyboardLayoutType == 6 
                || keyboardLayoutType == 7 || keyboardLayoutType == 8 || keyboardLayoutType == 9 
                || keyboardLayoutType == 10 || keyboardLayoutType == 11 || keyboardLayoutType == 12
                || keyboardLayoutType == 14 || keyboardLayoutType == 15 || keyboardLayoutType == 18
                || keyboardLayoutType == 19 || keyboardLayoutType == 20 || keyboardLayoutType == 24
                || keyboardLayoutType == 25 || keyboardLayoutType == 26 || keyboardLayoutType == 28
                || keyboardLayoutType == 29 || keyboardLayoutType == 30 || keyboardLayoutType == 31
                || keyboardLayoutType == 32 || keyboardLayoutType == 33 || keyboardLayoutType == 34
                || keyboardLayoutType == 35 || keyboardLayoutType == 36 || keyboardLayoutType == 38
                || keyboardLayoutType == 39 || keyboardLayoutType == 40 || keyboardLayoutType == 42);
    }  
    
    /**
     * Labels collected during one swipe, with no repeat of the key under the finger. onLongPress
     * treats a length of two or more as a swipe still in progress, and ACTION_UP passes it on as
     * pendingText.
     */
    String              swipeText = new String();
    /**
     * Draws every stored path. With fewer than seven paths all of them use densityScale * 15. From
     * seven paths on, widths start at 5 and grow by densityScale after each path while the width
     * is at most 17, so older paths are thinner. At scale 1 the widths run 5, 6 and so on to 18
     * and then stay at 18. At 0.25 even 26 paths reach only 11.25.
     */
    private void drawTrail(Canvas canvas) {    
        int choice = 0;
        trailWidth = 5;
        for (choice = 0; choice < trailPaths.size(); choice++) {
            if (trailPaths.size() < 7) {
                gesturePaint.setStrokeWidth(densityScale*15);
                canvas.drawPath(trailPaths.get(choice), gesturePaint);
            } else {
                gesturePaint.setStrokeWidth(trailWidth);
                canvas.drawPath(trailPaths.get(choice), gesturePaint);
                if (trailWidth <= 17) {
                    trailWidth += 1*densityScale;
                }
            }
        }
    }
    
    /**
     * Grows the box to cover one batched point. Because left never exceeds right, a point cannot
     * lie beyond both, so else-if checks at most one side per axis.
     */
    private void expandDirtyRect(float px, float py) {
        if (px < dirtyRect.left)
            dirtyRect.left = px;
        else
            if (px > dirtyRect.right)
                dirtyRect.right = px;
        if (py < dirtyRect.top)
            dirtyRect.top = py;
        else
            if (py > dirtyRect.bottom)
                dirtyRect.bottom = py;
    }
    
    /**
     * Added to the preview's y position in positionPreview.
     */
    int         fontIndex       = 0;
    /**
     * Size of the last typing key drawn. ACTION_MOVE uses it for every key's hit box, so hit
     * testing assumes all typing keys share that size.
     */
    int         popupKeyWidth   = 0;
    int         popupKeyHeight  = 0;
    /**
     * Window position of this view plus the popup offsets; positionPreview fills it on first use.
     */
    int[]       keyboardLocation = null;
    int[]       keyXPositions   = null;
    int[]       keyYPositions   = null;
    /**
     * Top-left of the last preview spot, used as the anchor of the button row.
     */
    int         previewX, previewY;
    
    @SuppressLint("DefaultLocale") @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        allKeys = null;
        allKeys = getKeyboard().getKeys();
        keyCache = getKeyboard().getKeys();
        int symbolCount = 0;        
        int posPosition = 0;
       
        for (Keyboard.Key key : allKeys) {
        	// Both drawables get the key's bounds, and the key's pressed flag decides which one is
        	// drawn.
        	keyUnpressedBg.setBounds(key.x, key.y, key.x+key.width, key.y+key.height);
            keyPressedBg.setBounds(key.x, key.y, key.x+key.width, key.y+key.height);            
            if (key.pressed)
                keyPressedBg.draw(canvas);
            else
                keyUnpressedBg.draw(canvas);
                       
            // The listed codes get an icon drawable over their background and no text label. Code
            // -978903 always shows the shift-on icon, and -1 follows AnimeSimpleIME.capsOn. Codes
            // -2264 and -5 share the backspace icon.
            if (key.codes[0] == -978903) {
                shiftOnBg.setBounds(key.x, key.y, key.x+key.width, key.y+key.height);
                shiftOnBg.draw(canvas);
            } else if (key.codes[0] == -1) {
                if (!AnimeSimpleIME.capsOn) {
                    shiftOffBg.setBounds(key.x, key.y, key.x+key.width, key.y+key.height);
                    shiftOffBg.draw(canvas);
                } else {
                	shiftOnBg.setBounds(key.x, key.y, key.x+key.width, key.y+key.height);
                    shiftOnBg.draw(canvas);
                }
            } else if (key.codes[0] == 32) {
                spaceBg.setBounds(key.x, key.y, key.x+key.width, key.y+key.height);
                spaceBg.draw(canvas);
            } else if (key.codes[0] == -2251) {
                arrowBg4.setBounds(key.x, key.y, key.x+key.width, key.y+key.height);
                arrowBg4.draw(canvas);
            } else if (key.codes[0] == -2258) {
                arrowBg3.setBounds(key.x, key.y, key.x+key.width, key.y+key.height);
                arrowBg3.draw(canvas);            
            } else if (key.codes[0] == -2255) {
            	arrowBg1.setBounds(key.x, key.y, key.x+key.width, key.y+key.height);
            	arrowBg1.draw(canvas);            
            } else if (key.codes[0] == -2253) {
            	arrowBg2.setBounds(key.x, key.y, key.x+key.width, key.y+key.height);
            	arrowBg2.draw(canvas);            
            } else if (key.codes[0] == -2264 || key.codes[0] == -5) {
                backspaceBg.setBounds(key.x, key.y, key.x+key.width, key.y+key.height);
                backspaceBg.draw(canvas);
            } else if (key.codes[0] == -4) {
                enterBg.setBounds(key.x, key.y, key.x+key.width, key.y+key.height);
                enterBg.draw(canvas);
            } else {
        
                // Hints appear only on 33-key keyboards that isNumericLayout accepts. symbolCount
                // grows for every key reaching this branch even when no hint is drawn, so hint n
                // always goes to the n-th such key.
                if (allKeys.size() == 33 && isNumericLayout()) {
                    if(symbolCount < numberSymbols.length) {
                         // The hint sits inset by key_small_text_x from the key's right edge, with
                         // its baseline key_small_text_y below the key's top.
                         canvas.drawText(""+numberSymbols[symbolCount], key.x+key.width-(int)getResources().getDimension(R.dimen.key_small_text_x), key.y+(int)getResources().getDimension(R.dimen.key_small_text_y), hintTextPaint);
                    }
                }
                symbolCount++;
               
                // Label size depends on the label: "?123" and "sym" get their own dimensions and
                // every other label the normal key size. Both branches set the same sizes.
                if (key.label != null) {
                    String keyText;

                    if (usesBoldFont()) {
                        if (key.label.toString().equals("?123")) {
                        	labelPaint.setTextSize((int) getResources().getDimension(R.dimen.key123_text_size));
                        } else if (key.label.toString().equals("sym")) {
                        	labelPaint.setTextSize((int) getResources().getDimension(R.dimen.keysym_text_size));
                        } else {
                        	labelPaint.setTextSize((int) getResources().getDimension(R.dimen.key_text_size));
                        }
                         
                        // autoUppercase applies only to layouts that isAlphabeticLayout accepts,
                        // and forceLowercase overrides it. Example: label "a" on layout 0 with
                        // autoUppercase on draws "A", and with forceLowercase also on draws "a".
                        if (KeyboardSettings.autoUppercase && isAlphabeticLayout()) {
                            keyText = key.label.toString().toUpperCase();
                        } else {
                            keyText = key.label.toString().toLowerCase();}
                        
                        if(KeyboardSettings.forceLowercase) {
                            keyText = key.label.toString().toLowerCase();}
                    } else {
                    	if (key.label.toString().equals("?123")) {
                    		labelPaint.setTextSize((int) getResources().getDimension(R.dimen.key123_text_size));
                        } else if (key.label.toString().equals("sym")) {
                        	labelPaint.setTextSize((int) getResources().getDimension(R.dimen.keysym_text_size));
                        } else {
                        	labelPaint.setTextSize((int) getResources().getDimension(R.dimen.key_text_size));}
                        
                        // This typeface stays on labelPaint after this draw; only initPaints puts
                        // the configured font back.
                        labelPaint.setTypeface(Typeface.DEFAULT_BOLD);
                        if (KeyboardSettings.autoUppercase && isAlphabeticLayout()) {
                            keyText = key.label.toString().toUpperCase();
                        } else {
                            keyText = key.label.toString().toLowerCase();}
                        
                        if(KeyboardSettings.forceLowercase) {
                            keyText = key.label.toString().toLowerCase();}
                    }        
                 
                    // With centred alignment the text is horizontally centred, and its baseline is
                    // the key's vertical middle moved down by text_top_margin.
                    canvas.drawText(keyText, key.x+(key.width/2), key.y+(key.height/2) + (int) getResources().getDimension(R.dimen.text_top_margin), labelPaint);
                }
                
                // Coordinates are stored in the same order and for the same keys that ACTION_MOVE
                // walks, so index k in both places refers to the same key.
                if(isTypingKey(key)) {
                    keyXPositions[posPosition] = key.x;
                    keyYPositions[posPosition] = key.y;
                    popupKeyHeight = key.height;
                    popupKeyWidth = key.width;
                    posPosition++;
                }
            }
        }        
        // The trail is drawn only on 33-key keyboards with the trail enabled. In every other case
        // each redraw clears suggestionsPending, so no swipe word is left pending.
        if (trailVisible && (allKeys.size() == 33)) {
            drawTrail(canvas);
        } else { 
            KeyboardSettings.suggestionsPending = false;
        }       
    }   
   
    /**
     * Returns true, telling KeyboardView the long press was consumed so it types nothing on
     * release, when it typed or offered a character; false for keys with their own action and for
     * 33-key layouts without symbols, whose tap is then typed as usual.
     */
    @Override
    protected boolean onLongPress(Keyboard.Key key) {
        // Any character preview is closed first so it cannot overlap the popup row or a new
        // preview.
        dismissKeyPreview();
        
        // A swipe that has collected two or more labels counts as still going, and then a long
        // press adds to the swipe instead of typing.
        if (swipeText.length() < 2)
            KeyboardSettings.multiCharMode = false;
        else
            KeyboardSettings.multiCharMode = true;
                
        // Keys with these codes get no popup and no character from a long press.
        boolean ownAction = key.codes[0] == -978903  || key.codes[0] == -2264 ||
                key.codes[0] == -1 || key.codes[0] == 32 ||
                key.codes[0] == -6003 || key.codes[0] == -6002 ||
                key.codes[0] == -2831 || key.codes[0] == -2830 || key.codes[0] == -5 || key.codes[0] == -4;
        // Keys with their own action skip everything below. A 33-key keyboard acts only on numeric
        // layouts, and any other keyboard handles the long press in the branch further down.
        if (!ownAction) {
            if (keyCache.size() == 33) {
                if (isNumericLayout()) { 
                    try {
                        // Outside a swipe, two or more popup characters open the button row.
                        // Otherwise the first character is typed and, if popups are enabled,
                        // previewed. An empty or null popupCharacters throws, and the catch types
                        // the key's own code instead.
                        if (!KeyboardSettings.multiCharMode) {
                            try {
                            CharSequence popupCharacters = key.popupCharacters;
                            if (popupCharacters.length() > 1) {
                                int mPopupLength = popupCharacters.length();
                                String[] mPopupText = new String[mPopupLength];
                                for(int x = 0; x < popupCharacters.length(); x++) {
                                    mPopupText[x] = ""+popupCharacters.charAt(x);
                                }
                                dismissKeyPreview();
                                if (KeyboardSettings.popupKeysEnabled)
                                    showPopupKeys(key, 10, 10, mPopupLength, mPopupText);
                            } else {
                                char popupChar = popupCharacters.charAt(0);
                                if (KeyboardSettings.popupKeysEnabled)
                                    showCharPreview(key, popupChar);
                                // The character is typed even when popups are disabled; only the
                                // preview depends on that setting.
                                getOnKeyboardActionListener().onKey(popupChar, null);
                            }
                            } catch (Exception e) {
                                // Both branches type the key's own primary code, so caps mode
                                // makes no difference to this fallback.
                                if(KeyboardSettings.isCapsMode())
                                    getOnKeyboardActionListener().onKey(key.codes[0], null);
                                else
                                    getOnKeyboardActionListener().onKey(key.codes[0], null);
                            }
                        } else {
                            // During a swipe the first popup character is added to swipeText
                            // instead of being typed. Any failure here is absorbed by the outer
                            // catch.
                            char popupChar = key.popupCharacters.charAt(0);
                            swipeText = swipeText + popupChar;                            
                        }
                    } catch (Exception e) {}
                }
            } else {                                                       
                // The caps and non-caps branches run the same steps. With usesPopupList, every
                // popup character, even a single one, is offered in the button row. When shift is
                // active each is forced to upper case if capsOn is set and to lower case if not;
                // when shift is inactive they stay as written.
                if (KeyboardSettings.isCapsMode()) {
                    if (usesPopupList()) {
                        try {
                        CharSequence popupCharacters = key.popupCharacters;
                        if (popupCharacters.length() >= 1) {
                            int mPopupLength = popupCharacters.length();
                            String[] mPopupText = new String[mPopupLength];
                            for(int x = 0; x < popupCharacters.length(); x++) {
                                mPopupText[x] = ""+popupCharacters.charAt(x);
                                if (KeyboardSettings.isShiftActive() && AnimeSimpleIME.capsOn)
                                    mPopupText[x] = mPopupText[x].toUpperCase();
                                else if (KeyboardSettings.isShiftActive() && !AnimeSimpleIME.capsOn)
                                    mPopupText[x] = mPopupText[x].toLowerCase();
                            }
                            dismissKeyPreview();
                            // With popups disabled nothing is shown or typed here, yet the method
                            // still returns true, so the release types nothing either.
                            if (KeyboardSettings.popupKeysEnabled)
                                showPopupKeys(key, 10, 10, mPopupLength, mPopupText);
                        } else {
                            getOnKeyboardActionListener().onKey(key.codes[0], null);
                        }
                        } catch (Exception e) {
                            getOnKeyboardActionListener().onKey(key.codes[0], null);
                        }
                    } else {
                        // Layouts without a popup list type the key's own code on a long press.
                        getOnKeyboardActionListener().onKey(key.codes[0], null);
                    }
                } else {
                    if (usesPopupList()) {
                        try {
                        CharSequence popupCharacters = key.popupCharacters;
                        if (popupCharacters.length() >= 1) {
                            int mPopupLength = popupCharacters.length();
                            String[] mPopupText = new String[mPopupLength];
                            for(int x = 0; x < popupCharacters.length(); x++) {
                                mPopupText[x] = ""+popupCharacters.charAt(x);
                                if (KeyboardSettings.isShiftActive() && AnimeSimpleIME.capsOn)
                                    mPopupText[x] = mPopupText[x].toUpperCase();
                                else if (KeyboardSettings.isShiftActive() && !AnimeSimpleIME.capsOn)
                                    mPopupText[x] = mPopupText[x].toLowerCase();
                            }
                            dismissKeyPreview();
                            if (KeyboardSettings.popupKeysEnabled)
                                showPopupKeys(key, 10, 10, mPopupLength, mPopupText);
                        } else {
                            getOnKeyboardActionListener().onKey(key.codes[0], null);
                        }
                        } catch (Exception e) {
                            getOnKeyboardActionListener().onKey(key.codes[0], null);
                        }
                    } else {
                        getOnKeyboardActionListener().onKey(key.codes[0], null);
                    }
                }
            }
        }
        // Consumed (KeyboardView types nothing on release) when it typed or offered a character.
        return !ownAction && (keyCache.size() != 33 || isNumericLayout());
  }

   @Override
   public boolean onTouchEvent(MotionEvent me) {
       float x;
       float y;
       float xPos;
       float yPos;
       int maskedAction;
       // Reads the position of the pointer that caused this event. If reading fails, the event
       // goes straight to KeyboardView with no swipe bookkeeping.
       try {
           int index = me.getActionIndex();      
           pointerCount = me.getPointerCount(); 
           
           me.getPointerId(index);       
           x = me.getX(index);      
           y = me.getY(index);      
           xPos   = me.getX(index); 
           yPos   = me.getY(index); 
           
           maskedAction = me.getActionMasked();
       } catch (Exception e) {
           return super.onTouchEvent(me);
       }
       switch (maskedAction) {
           // The first finger down only records where the first trail segment starts.
           case MotionEvent.ACTION_DOWN: {
                touchDownX   = x; 
                touchDownY   = y;
             break;
       }   
           // When one finger lifts from a swipe over typing keys, the swipe ends. A word of at
           // least two labels becomes pendingText, and suggestionsPending is set when the trail is
           // visible. Example: sliding over h, e, l, o leaves "helo". swipeText and the trail are
           // then cleared for the next gesture.
           case MotionEvent.ACTION_UP: {          
               try {
                   if (pointerCount == 1 && touchOnKey) {  
                       KeyboardSettings.multiCharMode = false;   
                       if(swipeText.length() > 1) { 
                           KeyboardSettings.suggestionsPending = trailVisible;
                           KeyboardSettings.pendingText = swipeText;
                       }
                       swipeText = "";
                       invalidate();
                       try {
                           currentPath.reset();
                           trailPaths.clear();
                       } catch (Exception e) {}    
                       // A pending swipe word survives only on 33-key keyboards with the trail
                       // shown, which is where onDraw draws the trail.
                       if(allKeys.size() != 33 || !trailVisible) {
                           KeyboardSettings.suggestionsPending = false;
                       }
                   }
               } catch (Exception e) {
                   KeyboardSettings.suggestionsPending = false;
                   touchOnKey = false;
                   try {
                       currentPath.reset();
                       trailPaths.clear();
                   } catch (Exception e1) {}
                   invalidate();
               }
               // A finished swipe types its word on release, not the key under the finger.
               KeyboardSettings.suppressInput = KeyboardSettings.suggestionsPending;
            try {
                // Posts the dismissal 25 ms later on the current thread's looper, so the preview
                // shown for the released key is still visible briefly before it closes.
                new Handler().postDelayed( new Runnable() {
                   public void run() {
                       dismissKeyPreview();
                       invalidate();        
                    }}, 25);
                } catch (Exception e) {}                
           }
           break;
           // Walks the keys in draw order. keyCounter indexes the coordinate arrays filled by
           // onDraw, and each typing key is hit-tested against its stored corner using the shared
           // width and height, edges included.
           case MotionEvent.ACTION_MOVE: { 
               try {
                   Iterator<Keyboard.Key> keyIterator = allKeys.iterator();                    
                   int keyCounter = 0;

                   while (keyIterator.hasNext()) {                      
                       Keyboard.Key key = keyIterator.next();
                       if (key.codes[0] == -978903 || key.codes[0] == -1 ||
                               key.codes[0] == 32 || key.codes[0] == -6003 ||
                               key.codes[0] == -6002 || key.codes[0] == -2831 ||
                               key.codes[0] == -2830 || key.codes[0] == -5 || key.codes[0] == -4 ||
                               key.codes[0] == -2251 || key.codes[0] == -2258 || key.codes[0] == -2255 ||
                               key.codes[0] == -2253 || key.codes[0] == -2264 ) {} 
                       else {
                           try {
                               if (isTypingKey(key)) {
                                   // touchOnKey is set for every typing key checked while one
                                   // finger is down, so a reset lower in this loop lasts only
                                   // until the next typing key is checked.
                                   if (pointerCount == 1) {
                                       touchOnKey = true;
                                       if (xPos >= keyXPositions[keyCounter] &&
                                            xPos <= (keyXPositions[keyCounter]+popupKeyWidth)) {
                                           if (yPos >= keyYPositions[keyCounter] &&
                                                yPos <= (keyYPositions[keyCounter]+popupKeyHeight)) {
                                               // A label is added only when it differs from the end
                                               // of swipeText, so resting on one key adds it once.
                                               // Example: passing h, e, e, l gives "hel". A return
                                               // to a key after another key adds it again.
                                               if(swipeText != null && !swipeText.contains("null") && (swipeText.length() > 0)) {
                                                     if(!swipeText.endsWith(key.label.toString())) {
                                                         swipeText = swipeText + key.label;
                                                         dismissKeyPreview();
                                                     }                                               
                                               } else {
                                                   touchOnKey = false;
                                                   KeyboardSettings.suggestionsPending = false;
                                                   swipeText = swipeText + key.label;
                                            } }}
                                       // The counter advances only for typing keys under a single
                                       // finger, which matches how posPosition advanced in onDraw.
                                       keyCounter ++;
                                   } else {
                                       // A second finger cancels the swipe state and any pending
                                       // word.
                                       touchOnKey = false;
                                       KeyboardSettings.suggestionsPending = false;
                                   } 
                               }    
                            } catch (Exception e) {
                               touchOnKey = false;
                            }
                       }
                   }
                    
                   // Adds one trail segment from the previous point through the batched historical
                   // points to the current point. The oldest path is dropped once more than 25 are
                   // stored.
                   if (pointerCount == 1 && touchOnKey) {                                           
                       // Marks a swipe in progress, so a long press during it adds the key's popup
                       // character to swipeText instead of typing.
                       KeyboardSettings.multiCharMode = true;               
                       if(trailPaths.size()>25) {
                           trailPaths.remove(0);
                       }
                     updateDirtyRect(x,y);
                     currentPath = new Path(); 
                     currentPath.moveTo(touchDownX, touchDownY);
                     int historySize = me.getHistorySize();
                     for ( int i = 0; i < historySize; i += 1 ) {  
                     float historicalX = me.getHistoricalX(i);      // Get batched x 
                           float historicalY = me.getHistoricalY(i);      // Get batched y
                           expandDirtyRect(historicalX, historicalY);      // Expand the dirty region
                           currentPath.lineTo(historicalX, historicalY);       // Draw a line
                       }      
                       // The next segment starts where this one ends, so the trail is continuous.
                       touchDownX = x;       
                       touchDownY = y;        
                       currentPath.lineTo(x, y);      // Draw to the current touch point
                       trailPaths.add(currentPath); 
                    }
               } catch (Exception e) {
                   touchOnKey = false;
               }
            try {
               // Redraws the whole view on every move so the trail follows the finger.
               invalidate();
           } catch (Exception e) {}
        }
           break;
       }             

       // KeyboardView handles the event after this bookkeeping, so KeyboardSettings.suppressInput,
       // which was set on release above, is already in place while it dispatches the released key.
       boolean handled = super.onTouchEvent(me);
       // The suppression stands only for the release that finishes the swipe.
       if (maskedAction == MotionEvent.ACTION_UP) KeyboardSettings.suppressInput = false;
       return handled;
   }
      
    /**
     * Called for every key code. It stores the connection that the popup buttons use, and then
     * shows a character preview for ordinary keys. Code -1 does nothing, -5 closes the preview,
     * and the listed codes get no preview. Any exception, such as allKeys still being null before
     * the first draw, is absorbed.
     */
    public void handleKeyPress(int primaryCode, InputConnection ic) {
        inputConnection = ic;
        if (primaryCode == -1) {              	
        } else {
            try {
                if (primaryCode == -5) { 
                    dismissKeyPreview();
                } else if (primaryCode == -978903 || primaryCode == -4 || primaryCode == 32 ||  primaryCode == -2830 || primaryCode == -2831 || primaryCode == -6002 ||  primaryCode == -6003 || primaryCode == -1762 || primaryCode == -1763 || primaryCode == -1764 || primaryCode == -1765 || primaryCode == -97890 || primaryCode == -9789001 || primaryCode == -972550 || primaryCode == -978901 || primaryCode == -978902 || primaryCode == -9789020 ||  primaryCode == -99255 || primaryCode == -97255 ||  primaryCode == -2250 ||  primaryCode == -2251 ||  primaryCode == -2252 ||  primaryCode == -2264 ||  primaryCode == -2253 ||  primaryCode == -2254 ||  primaryCode == -2255 ||  primaryCode == -2256 ||  primaryCode == -2257 ||  primaryCode == -2258 ||  primaryCode == -2259 ||  primaryCode == -2260 ||  primaryCode == -2261 ||  primaryCode == -2262 ||  primaryCode == -2263) {              
                } else {
                    // Every key with this primary code positions the one shared preview, so if
                    // several keys share a code the last match decides where the preview appears.
                    for (Keyboard.Key key : allKeys) {            
                        if (key.codes[0] == primaryCode) {
                            showKeyPreview(key, primaryCode);
                        }
                    }
                }
            } catch (Exception e) {}
        }
    }
    
    /**
     * Shows the key's label in the shared preview. When shift is active the label follows capsOn:
     * upper case when it is set, lower case when it is not. A key with a null label throws here,
     * and the caller's catch absorbs it.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void showKeyPreview(Keyboard.Key key, int keyCode) {
        if (KeyboardSettings.isShiftActive() && AnimeSimpleIME.capsOn)
            KeyboardSettings.previewText.setText(key.label.toString().toUpperCase());
        else if (KeyboardSettings.isShiftActive() && !AnimeSimpleIME.capsOn)
            KeyboardSettings.previewText.setText(key.label.toString().toLowerCase());
        else
            KeyboardSettings.previewText.setText(key.label.toString());
        
        // Uses the same layout list as usesBoldFont: those layouts show the configured typeface
        // and the others use default bold.
        final int keyboardLayoutType = KeyboardSettings.layoutIndex;
        if (keyboardLayoutType == 0 || keyboardLayoutType == 1 || keyboardLayoutType == 2
                || keyboardLayoutType == 5 || keyboardLayoutType == 6 || keyboardLayoutType == 7 
                || keyboardLayoutType == 8  || keyboardLayoutType == 9  || keyboardLayoutType == 10 
                || keyboardLayoutType == 11 || keyboardLayoutType == 12 || keyboardLayoutType == 18
                || keyboardLayoutType == 19 || keyboardLayoutType == 20 || keyboardLayoutType == 24 
                || keyboardLayoutType == 25 || keyboardLayoutType == 26 || keyboardLayoutType == 28
                || keyboardLayoutType == 29 || keyboardLayoutType == 30 || keyboardLayoutType == 33
                || keyboardLayoutType == 34 || keyboardLayoutType == 35 || keyboardLayoutType == 36
                || keyboardLayoutType == 42 || keyboardLayoutType == 47 || keyboardLayoutType == 48) {
            KeyboardSettings.previewText.setTypeface(keyTypeface);
        } else {
            KeyboardSettings.previewText.setTypeface(Typeface.DEFAULT_BOLD);
        }
        
        int textHeight;
        if (this.getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT) {
            textHeight = 30;
        } else {
            textHeight = 40;
        }
        // Key previews use a margin of 10, which makes them 5 px narrower than the 15 px margin
        // used by showCharPreview.
        positionPreview(KeyboardSettings.previewText, key, textHeight, 10);
  } 

    /**
     * Installs a theme's drawables and recolours everything from KeyboardSettings.textColor and
     * hintColorCode. Only the icon drawables are tinted; the key and preview backgrounds are used
     * as given. It then restyles the shared preview and redraws.
     */
    public void setKeyDrawables( NinePatchDrawable keyUnpressedBg,
    		NinePatchDrawable keyPressedBg, int keyTextColor,
    		NinePatchDrawable spaceBg,
    		NinePatchDrawable shiftOffBg,
    		NinePatchDrawable shiftOnBg,
    		NinePatchDrawable backspaceBg,
    		NinePatchDrawable enterBg,
    		Drawable previewBackground,
    		NinePatchDrawable arrowBg2,
    		NinePatchDrawable arrowBg1,
    		NinePatchDrawable arrowBg4,
    		NinePatchDrawable arrowBg3) {
  
        this.keyUnpressedBg = keyUnpressedBg;
        this.keyPressedBg   = keyPressedBg;        
        this.backspaceBg   = backspaceBg;
        this.enterBg      = enterBg;
        this.shiftOffBg     = shiftOffBg;
        this.shiftOnBg      = shiftOnBg;
        this.spaceBg        = spaceBg;
        this.arrowBg2       = arrowBg2;
        this.arrowBg1       = arrowBg1;
        this.arrowBg4       = arrowBg4;
        this.arrowBg3       = arrowBg3;
        
        // previewTextColor must be set before setupPreviewPopup below, which copies it onto the
        // shared preview TextView.
        textColor           = KeyboardSettings.textColor;
        previewTextColor    = KeyboardSettings.hintColorCode;
        this.previewBackground  = previewBackground;
        // The paints are recoloured here directly because initPaints is not called again.
        labelPaint.setColor(KeyboardSettings.textColor);
        hintTextPaint.setColor(KeyboardSettings.textColor);

        try {        
        	// SRC_IN keeps each pixel's alpha and replaces its colour, so every icon takes the
        	// text colour in its own shape. If any drawable is null, the exception skips the tints
        	// after it and is absorbed.
        	shiftOnBg.setColorFilter(new PorterDuffColorFilter(textColor, PorterDuff.Mode.SRC_IN));
        	shiftOffBg.setColorFilter(new PorterDuffColorFilter(textColor, PorterDuff.Mode.SRC_IN));
        	spaceBg.setColorFilter(new PorterDuffColorFilter(textColor, PorterDuff.Mode.SRC_IN));
        	enterBg.setColorFilter(new PorterDuffColorFilter(textColor, PorterDuff.Mode.SRC_IN));
        	backspaceBg.setColorFilter(new PorterDuffColorFilter(textColor, PorterDuff.Mode.SRC_IN));
        	arrowBg2.setColorFilter(new PorterDuffColorFilter(textColor, PorterDuff.Mode.SRC_IN));
        	arrowBg1.setColorFilter(new PorterDuffColorFilter(textColor, PorterDuff.Mode.SRC_IN));
        	arrowBg4.setColorFilter(new PorterDuffColorFilter(textColor, PorterDuff.Mode.SRC_IN));        
        	arrowBg3.setColorFilter(new PorterDuffColorFilter(textColor, PorterDuff.Mode.SRC_IN)); 
        }catch(Exception e){}
        
        // Passes the new preview colour and background to the static preview.
        setupPreviewPopup();
        invalidate();         
    }
}
