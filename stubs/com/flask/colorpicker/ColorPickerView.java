// Stand-in for the colour picker library's picker view (QuadFlask colorpicker ColorPickerView), which
// no registry here serves: a grid of round swatches (hues in columns, light to dark, then greys)
// that the user taps to choose a colour.
package com.flask.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

public class ColorPickerView extends View {
    /** FLOWER draws vivid swatches larger than pale ones; CIRCLE draws them all the same size. */
    public enum ColorPickerStyle { FLOWER, CIRCLE }

    private static final int ROWS = 6;
    private final int columns;
    private final ColorPickerStyle style;
    private final int[] colors;
    private final float[] saturations;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int selectedColor;
    private ColorChangeListener listener;

    /** density is the number of hues, one per column. */
    public ColorPickerView(Context context, int density, ColorPickerStyle style, int initialColor) {
        super(context);
        columns = Math.max(2, density);
        this.style = style;
        selectedColor = initialColor;
        colors = new int[columns * ROWS];
        saturations = new float[colors.length];
        float[] hsv = new float[3];
        for (int c = 0; c < columns; c++) {
            // Rows 0-4: two tints, the pure hue, two shades; row 5: greys from white to black.
            for (int r = 0; r < ROWS - 1; r++) {
                hsv[0] = 360f * c / columns;
                hsv[1] = Math.min(1f, (r + 1) / 3f);
                hsv[2] = r < 2 ? 1f : 1f - (r - 2) * 0.3f;
                colors[r * columns + c] = Color.HSVToColor(hsv);
                saturations[r * columns + c] = hsv[1];
            }
            int grey = 255 * (columns - 1 - c) / (columns - 1);
            colors[(ROWS - 1) * columns + c] = Color.rgb(grey, grey, grey);
        }
    }

    public void setOnColorChangedListener(ColorChangeListener listener) {
        this.listener = listener;
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    /** Selects a colour without telling the listener. */
    public void setSelectedColor(int color) {
        selectedColor = color;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = resolveSize((int) (300 * getResources().getDisplayMetrics().density), widthMeasureSpec);
        setMeasuredDimension(width, width * ROWS / columns);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = getWidth() / (float) columns;
        for (int i = 0; i < colors.length; i++) {
            float cx = (i % columns + 0.5f) * cell, cy = (i / columns + 0.5f) * cell;
            float scale = style == ColorPickerStyle.FLOWER ? 0.6f + 0.4f * saturations[i] : 1f;
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(colors[i]);
            canvas.drawCircle(cx, cy, cell * 0.4f * scale, paint);
            // A grey outline keeps white swatches visible; a dark ring marks the selection.
            paint.setStyle(Paint.Style.STROKE);
            boolean selected = colors[i] == selectedColor;
            paint.setStrokeWidth(selected ? cell * 0.08f : 1f);
            paint.setColor(selected ? Color.DKGRAY : Color.LTGRAY);
            canvas.drawCircle(cx, cy, selected ? cell * 0.46f : cell * 0.4f * scale, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            float cell = getWidth() / (float) columns;
            int c = (int) (event.getX() / cell), r = (int) (event.getY() / cell);
            if (c >= 0 && c < columns && r >= 0 && r < ROWS) {
                setSelectedColor(colors[r * columns + c]);
                if (listener != null)
                    listener.onColorChanged(selectedColor);
            }
        }
        return true;
    }
}
