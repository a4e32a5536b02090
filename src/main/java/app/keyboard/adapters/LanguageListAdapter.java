/*
 * Adapter for a list of font names. Each row shows its string in the matching typeface and marks
 * the current font with a pressed image and a different text colour. Tapping a row resets
 * KeyboardSettings.fontStyle to 0 and saves the position under CurrFontStyle, using apply or
 * commit as KeyboardSettings.useApply decides. It then sets currentFontIndex and redraws the list.
 */
package app.keyboard.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import keyboard.emoji.fonts.emojikeyboard.KeyboardSettings;
import keyboard.emoji.fonts.emojikeyboard.R;

import preferences.PrefsKeys;

public class LanguageListAdapter extends BaseAdapter {
    Context context = null;
    /**
     * The row strings, each shown as the label text at its own position.
     */
    ArrayList<String> fonts;
    /**
     * Holds the typeface created by the most recent getView call, and each bind overwrites it.
     */
    Typeface typeface;

    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    private LayoutInflater inflater;

    public LanguageListAdapter(Context context, ArrayList<String> items) {
        this.context = context;
        this.fonts = items;
        prefs = context.getSharedPreferences(PrefsKeys.PREFS_NAME, Context.MODE_PRIVATE);
        // A single editor serves every row click for the adapter's lifetime.
        editor = prefs.edit();
        inflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public String getItem(int position) {
        return fonts.get(position);
    }

    public int getCount() {
        return fonts.size();
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Rows are recycled through a ViewHolder that holds the label, the selection image and the row
     * container.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {

        final ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.font_item, null);

            holder = new ViewHolder();
            holder.label = (TextView) convertView.findViewById(R.id.textlang);
            holder.row = (RelativeLayout) convertView.findViewById(R.id.rlLang);
            holder.icon = (ImageView) convertView.findViewById(R.id.langselection);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Set the font

        if (position == 0) {
            holder.label.setTypeface(Typeface.DEFAULT);
        }else {

            // Index 0 keeps the default typeface, and other indexes read fontAssetNames[position], so
            // items and fontAssetNames must be index-aligned.
            typeface = Typeface.createFromAsset(context.getAssets(), KeyboardSettings.fontAssetNames[position]);
            holder.label.setTypeface(typeface);
        }

        // Fill the text data
        holder.label.setText(fonts.get(position));

        // Set the selection text color and image drawable
        if (KeyboardSettings.currentFontIndex == position) {
            // Both branches set the colour and the image, so a recycled row drops an earlier
            // highlight.
            holder.label.setTextColor(context.getResources().getColor(R.color.main_bg_color));
            holder.icon.setImageResource(R.drawable.language_list_patti_pressed);
        } else {
            holder.label.setTextColor(context.getResources().getColor(R.color.top_bg));
            holder.icon.setImageResource(R.drawable.language_list_patti_unpress);
        }

        // The listener is rebound on every bind so that the captured position matches the row now
        // shown.
        holder.row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap always resets fontStyle to 0, while the value saved under CurrFontStyle is
                // the tapped position.
                int currFontStyle = 0;
                KeyboardSettings.fontStyle = currFontStyle;
                editor.putInt("CurrFontStyle", position);
                // apply queues the disk write and returns at once, while commit writes
                // synchronously; KeyboardSettings.useApply decides which one is used.
                if (KeyboardSettings.useApply) {
                    editor.apply();
                } else {
                    editor.commit();
                }

                // Updating currentFontIndex before notifyDataSetChanged lets the redraw move the
                // highlight to this row.
                KeyboardSettings.currentFontIndex = position;
                notifyDataSetChanged();
            }
        });

        return convertView;
    }

    static class ViewHolder {
        protected TextView label;
        protected ImageView icon;
        RelativeLayout row;
    }

}
