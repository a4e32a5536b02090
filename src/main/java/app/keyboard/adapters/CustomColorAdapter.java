/*
 * Colour-picker adapter whose first cell shows the custome_selector drawable and whose other cells
 * show ovals tinted with colors[position]. Each call builds a fresh RelativeLayout holding one
 * centred ImageView of colorSize by colorSize pixels. The value stored at colors[0] is never
 * drawn, but it still counts toward getCount.
 */
package app.keyboard.adapters;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import keyboard.emoji.fonts.emojikeyboard.KeyboardSettings;
import keyboard.emoji.fonts.emojikeyboard.R;

public class CustomColorAdapter extends BaseAdapter {
    Context context = null;
    int colors[];
    int colorSize;

    public CustomColorAdapter(Context context, int colors[]) {
        this.context = context;
        this.colors = colors;
        // 50 dp converted to pixels by KeyboardSettings.dpToPx, used as the width and height of
        // each swatch.
        colorSize = KeyboardSettings.dpToPx(context, 50);
    }


    public int getCount() {
        return colors.length;
    }

    public Object getItem(int position) {
        return colors[position];
    }

    public long getItemId(int position) {
        return position;
    }


    public View getView(int position, View convertView, ViewGroup parent) {

        RelativeLayout relativePrime = new RelativeLayout(context);
        AbsListView.LayoutParams lp;
        lp = new AbsListView.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        relativePrime.setLayoutParams(lp);
        // Only horizontal padding is set, in raw pixels, so cells sit flush above and below each
        // other.
        relativePrime.setPadding(10, 0, 10, 0);


        final ImageView icon = new ImageView(context);

        final ImageView iconSelected = new ImageButton(context);
        iconSelected.setBackgroundResource(R.drawable.select_font);


        // Position 0 gets a fixed selector background. Every other position mutates its own copy
        // of the oval drawable, so setting one cell's colour does not recolour the others.
        if(position == 0) {
            icon.setBackgroundResource(R.drawable.custome_selector);
        }else {
            // mutate so each swatch gets its own color instead of sharing the resource state
            GradientDrawable drawable = (GradientDrawable)context.getResources().getDrawable(R.drawable.oval).mutate();
            int color = (Integer)getItem(position);
            drawable.setColor(color);

            // setBackground is available from API 16, and older devices use setBackgroundDrawable
            // instead.
            if (Build.VERSION.SDK_INT >= 16)
                icon.setBackground(drawable);
            else
                icon.setBackgroundDrawable(drawable);
        }
        RelativeLayout.LayoutParams centerParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        centerParam.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        iconSelected.setLayoutParams(centerParam);

        // centerParam is reassigned here, so the icon gets its own fixed-size params centred in
        // the cell.
        centerParam = new RelativeLayout.LayoutParams(colorSize, colorSize);
        centerParam.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        icon.setLayoutParams(centerParam);

        relativePrime.addView(icon);
        return relativePrime;
    }
}
