package keyboard.emoji.fonts.emojikeyboard;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.inputmethodservice.InputMethodService;
import android.inputmethodservice.KeyboardView;
import android.view.View;
import android.widget.AdapterView;
import java.util.ArrayList;
import panels.EmojiPanel;

/**
 * This only silences lint's API-level check. It adds no runtime guard for calls newer than the
 * minimum SDK.
 */
@SuppressLint("NewApi")
public class AnimeSimpleIME extends InputMethodService implements
KeyboardView.OnKeyboardActionListener , ShakeCallback
{
    // Key text colours, one per theme
    public static int[] keyColors = { 
        0xFFFFFFFF, 0xFF734602, 0xFF570100, 0xFF261607, 0xFF1A1A15, 0xFFEA1357, 0xFFFFFFFF, 0xFFF1478A, 0xFFFFFFFF, 0xFFFFFFFF,
        0xFF33ABFF,             0xFFFFFFFF };
    
    /**
     * Twelve entries, the same count as keyColors and previewImages. Keep the three arrays the
     * same length when a theme is added or removed.
     */
    private int[] keyImages = { 
            R.drawable.key_unpresed10, R.drawable.key_unpresed20, R.drawable.key_unpresed30,R.drawable.key_unpresed40,R.drawable.key_unpresed50,
            R.drawable.key_unpresed60, R.drawable.key_unpresed70, R.drawable.key_unpresed80,R.drawable.key_unpresed90,R.drawable.key_unpresed100,
            R.drawable.key_unpresed110, R.drawable.key_unpresed120    
        };
     
    private int[] previewImages = { 
            R.drawable.preview_bg10, R.drawable.preview_bg20, R.drawable.preview_bg30, R.drawable.preview_bg40, R.drawable.preview_bg50, 
            R.drawable.preview_bg60, R.drawable.preview_bg70, R.drawable.preview_bg80, R.drawable.preview_bg90, R.drawable.preview_bg100,
            R.drawable.preview_bg110, R.drawable.preview_bg120
    };

    /**
     * Copied once when the service object is built, so a later write to the public keyColors[0]
     * does not change this value.
     */
    int defaultColor = AnimeSimpleIME.keyColors[0];

    EmojiPanel emojiPanel = null;

    boolean isCandidateShown;

    String currentWord;
    ArrayList<String> suggestionWords;

    private long lastEventTime;

    int extraHeight;

    boolean autoCapitalize2;

    View.OnClickListener clickListener;

    int[] capsLayoutResIds;
    int[] capsOnLayoutResIds;
    int[] capsKey3LayoutResIds;
    int[] capsOnKey3LayoutResIds;
    int[] fullLayouts;
    int[] altLayouts;

    String currentCategory;
    AdapterView.OnItemClickListener itemClickListener;
      
    Dialog dialog;

    boolean isInitialized;
}
