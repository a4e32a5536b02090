/*
 * Adapter that turns an array of colour ints into swatches. Each row is a padded RelativeLayout
 * holding one ImageView, centred and colorSize pixels on each side, whose background is a mutated
 * rounded-rectangle drawable tinted with that position's colour.
 */
package app.keyboard.adapters;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import keyboard.emoji.fonts.emojikeyboard.R;

public class ColorSwatchAdapter extends BaseAdapter {
    Context context = null;
    int colors[];
    int colorSize;

    public ColorSwatchAdapter(Context context, int colors[]) {
        this.context = context;
        this.colors = colors;
        // The dimension resource in pixels, truncated to an int; it is used as both the width and
        // the height of every swatch.
        colorSize = (int)context.getResources().getDimension(R.dimen.color_size);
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


    /**
     * Builds a brand-new row on every call and never reuses convertView.
     */
    public View getView(int position, View convertView, ViewGroup parent) {

        RelativeLayout relativePrime = new RelativeLayout(context);
        AbsListView.LayoutParams lp;
        lp = new AbsListView.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        relativePrime.setLayoutParams(lp);

        // Padding is given in raw pixels, not dp.
        relativePrime.setPadding(10, 10, 10, 10);

        final ImageView icon = new ImageView(context);


        GradientDrawable drawable;
        // mutate so each swatch gets its own color instead of sharing the resource state
        drawable = (GradientDrawable)context.getResources().getDrawable(R.drawable.roundrect).mutate();
        // getItem boxes the int as an Object, so the value is unboxed here before tinting.
        int color = (Integer)getItem(position);
        drawable.setColor(color);
        // setBackground exists from API 16, and older devices fall back to setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= 16)
            icon.setBackground(drawable);
        else
            icon.setBackgroundDrawable(drawable);

        RelativeLayout.LayoutParams centerParam = new RelativeLayout.LayoutParams(colorSize, colorSize);
        centerParam.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        icon.setLayoutParams(centerParam);
        relativePrime.addView(icon);


        return relativePrime;
    }



}
