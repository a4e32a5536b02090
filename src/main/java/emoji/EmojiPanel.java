package emoji;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputConnection;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import keyboard.emoji.fonts.emojikeyboard.R;

/**
 * Grid of common emoji that types the tapped one into the input connection it was made for.
 * Its view also holds the backspace button (R.id.emojis_backspace) that the keyboard wires up.
 */
public class EmojiPanel {
    // Code point ranges shown, in order: smileys, hearts, hand gestures.
    private static final int[][] RANGES = {{0x1F600, 0x1F64F}, {0x2764, 0x2764}, {0x1F493, 0x1F49F}, {0x1F446, 0x1F450}};

    private final View view;
    private final GridView grid;
    private final InputConnection inputConnection;
    private final List<String> emojis = new ArrayList<String>();
    private boolean compact;

    public EmojiPanel(Context context, ViewGroup parent, InputConnection inputConnection) {
        this.inputConnection = inputConnection;
        view = LayoutInflater.from(context).inflate(R.layout.emoji_panel, parent, false);
        grid = view.findViewById(R.id.emojis_grid);
        for (int[] range : RANGES) {
            for (int cp = range[0]; cp <= range[1]; cp++) {
                emojis.add(new String(Character.toChars(cp)));
            }
        }
        grid.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, emojis) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView cell = (TextView) super.getView(position, convertView, parent);
                cell.setGravity(Gravity.CENTER);
                cell.setTextSize(TypedValue.COMPLEX_UNIT_SP, compact ? 20 : 28);
                return cell;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                EmojiPanel.this.inputConnection.commitText(emojis.get(position), 1);
            }
        });
        setCompact(false);
    }

    /** Makes the panel visible, back at the first emoji. */
    public void show() {
        grid.setSelection(0);
        view.setVisibility(View.VISIBLE);
    }

    /** Compact: smaller emoji, more to a row. */
    public void setCompact(boolean compact) {
        this.compact = compact;
        grid.setNumColumns(compact ? 10 : 7);
        grid.invalidateViews();
    }

    public View getView() {
        return view;
    }
}
