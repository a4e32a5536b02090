package keyboard.emoji.fonts.emojikeyboard;

import android.content.Context;
import android.inputmethodservice.Keyboard;

/**
 * A Keyboard whose rows are stretched or shrunk so the whole keyboard is a given height.
 * The last argument is Keyboard's modeId: rows whose android:keyboardMode differs are left out
 * (the callers pass 1 for the editor, number and symbol layouts and 0 for the letter layouts).
 */
public class HeightAdjustedKeyboard extends Keyboard {

    private int height;

    public HeightAdjustedKeyboard(Context context, int xmlLayoutResId, int keyboardHeightPx, int mode) {
        super(context, xmlLayoutResId, mode);
        height = super.getHeight();
        if (keyboardHeightPx <= 0 || height <= 0) {
            return;
        }
        float scale = (float) keyboardHeightPx / height;
        // Scaling top and bottom edges (not heights) keeps the rows touching with no rounding gaps.
        for (Key key : getKeys()) {
            int top = Math.round(key.y * scale);
            key.height = Math.round((key.y + key.height) * scale) - top;
            key.y = top;
        }
        height = keyboardHeightPx;
    }

    @Override
    public int getHeight() {
        return height;
    }
}
