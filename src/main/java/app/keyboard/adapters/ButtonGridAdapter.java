/*
 * Grid adapter that shows one button per list entry and paints the first five buttons with fixed
 * layout backgrounds. Tapping a button asks the running input service to select the language at
 * that button's position. The strings set only the count and getItem values, and no button text is
 * taken from them. Views are recycled through a ViewHolder kept in each view's tag.
 */
package app.keyboard.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import java.util.ArrayList;

import keyboard.emoji.fonts.emojikeyboard.AnimeSimpleIME;
import keyboard.emoji.fonts.emojikeyboard.R;

public class ButtonGridAdapter extends BaseAdapter{
    Context context;
    ArrayList<String> items;
    private LayoutInflater inflater;

    public ButtonGridAdapter(Context context, ArrayList<String> items) {
        this.context = context;
        this.items = items;
        inflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public String getItem(int position) {
        return items.get(position);
    }

    public int getCount() {
        return items.size();
    }

    public long getItemId(int position) {
        return position;
    }


    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // A fresh view is inflated and its button cached in a ViewHolder tag, and a recycled view
        // reuses that holder instead of looking the button up again.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.cutom_grid_item_green, null);

            holder = new ViewHolder();
            holder.button = (Button) convertView.findViewById(R.id.GridItemButton);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Position picks the background: 0 gives lay1, 1 gives lay2, and so on up to 4, which
        // gives lay5. Positions above 4 match no case, so their button keeps whatever background
        // the inflated or recycled view already had.
        switch (position) {
            case 0:
                holder.button.setBackgroundResource(R.drawable.lay1);
                break;
            case 1:
                holder.button.setBackgroundResource(R.drawable.lay2);
                break;
            case 2:
                holder.button.setBackgroundResource(R.drawable.lay3);
                break;
            case 3:
                holder.button.setBackgroundResource(R.drawable.lay4);
                break;
            case 4:
                holder.button.setBackgroundResource(R.drawable.lay5);
                break;
        }
        // The listener is replaced on every bind so that a recycled button reports the position it
        // shows now. The static AnimeSimpleIME.inputService is cast to AnimeSimpleIME to reach
        // selectLanguageByIndex.
        holder.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((AnimeSimpleIME) AnimeSimpleIME.inputService).selectLanguageByIndex(position);
            }
        });
        return convertView;
    }
    static class ViewHolder {
        protected Button button;
    }

}
