/*
 * Adapter that previews fonts in their own typefaces. Row 0 uses the system default, and every
 * other row loads the asset named in KeyboardSettings.fontAssetNames at the same index. The row
 * whose position equals KeyboardSettings.currentFontIndex gets the pressed box and the main
 * background text colour. Rows are recycled through a ViewHolder, and no click handling is
 * attached here.
 */
package app.keyboard.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import keyboard.emoji.fonts.emojikeyboard.KeyboardSettings;
import keyboard.emoji.fonts.emojikeyboard.R;

public class FontListAdapter extends BaseAdapter {
    Context context = null;
    /**
     * These strings set the row count and the getItem values; the typeface itself comes from
     * fontAssetNames, not from these strings.
     */
    ArrayList<String> fonts;
    /**
     * Holds the typeface created by the most recent getView call, and each bind overwrites it.
     */
    Typeface typeface;
    private LayoutInflater inflater;

    public FontListAdapter(Context context, ArrayList<String> items) {
        this.context = context;
        this.fonts = items;
        KeyboardSettings.dpToPx(context, 50);
        inflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return fonts.size();
    }

    public Object getItem(int position) {
        return fonts.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * A view is inflated only when none is offered for reuse; otherwise the ViewHolder in its tag
     * supplies the label and box.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.font_list_item, null);

            holder = new ViewHolder();
            holder.label = (TextView) convertView.findViewById(R.id.Text);
            ImageView icon = (ImageView) convertView.findViewById(R.id.selected);
            holder.box = (FrameLayout) convertView.findViewById(R.id.box);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Position 0 uses the system default, and other positions load
        // KeyboardSettings.fontAssetNames[position], so the two must stay index-aligned.
        if (position == 0) {
            holder.label.setTypeface(Typeface.DEFAULT);
        }else {

            // createFromAsset builds a new typeface from the asset on every bind, even when a
            // recycled row shows the same font again.
            typeface = Typeface.createFromAsset(context.getAssets(), KeyboardSettings.fontAssetNames[position]);
            holder.label.setTypeface(typeface);
        }
        // Both branches set the background and colour so recycled rows drop an earlier highlight;
        // currentFontIndex is compared against the list position.
        if(KeyboardSettings.currentFontIndex == position){
            holder.box.setBackgroundResource(R.drawable.font_box_presed);
            holder.label.setTextColor(context.getResources().getColor(R.color.main_bg_color));
        }else {
            holder.box.setBackgroundResource(R.drawable.font_box);
            holder.label.setTextColor(context.getResources().getColor(R.color.top_bg));
        }

        return convertView;
    }

    private class ViewHolder {
        TextView label;
        FrameLayout box;
    }

}
