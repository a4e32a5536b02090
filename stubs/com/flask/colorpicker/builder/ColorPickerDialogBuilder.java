// Stand-in for the colour picker library's dialog builder (QuadFlask colorpicker
// ColorPickerDialogBuilder), which no registry here serves. The dialog shows a ColorPickerView and,
// with showColorEdit, an EditText holding the colour as #AARRGGBB hex; "ok" hands the chosen colour
// to the ColorPickerButtonListener.
package com.flask.colorpicker.builder;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.flask.colorpicker.ColorChangeListener;
import com.flask.colorpicker.ColorPickerView;

public class ColorPickerDialogBuilder {
    private final Context context;
    private String title, positiveText, negativeText;
    private int initialColor = Color.WHITE, density = 10;
    private Integer colorEditTextColor;
    private ColorPickerView.ColorPickerStyle style = ColorPickerView.ColorPickerStyle.FLOWER;
    private ColorChangeListener changeListener;
    private ColorPickerButtonListener positiveListener;
    private DialogInterface.OnClickListener negativeListener;
    private boolean showColorEdit;

    private ColorPickerDialogBuilder(Context context) {
        this.context = context;
    }

    public static ColorPickerDialogBuilder with(Context context) {
        return new ColorPickerDialogBuilder(context);
    }

    public ColorPickerDialogBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public ColorPickerDialogBuilder initialColor(int color) {
        initialColor = color;
        return this;
    }

    public ColorPickerDialogBuilder style(ColorPickerView.ColorPickerStyle style) {
        this.style = style;
        return this;
    }

    /** Number of hues the picker offers. */
    public ColorPickerDialogBuilder density(int density) {
        this.density = density;
        return this;
    }

    public ColorPickerDialogBuilder setOnColorChangedListener(ColorChangeListener listener) {
        changeListener = listener;
        return this;
    }

    public ColorPickerDialogBuilder setPositiveButton(String text, ColorPickerButtonListener listener) {
        positiveText = text;
        positiveListener = listener;
        return this;
    }

    public ColorPickerDialogBuilder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
        negativeText = text;
        negativeListener = listener;
        return this;
    }

    public ColorPickerDialogBuilder showColorEdit(boolean show) {
        showColorEdit = show;
        return this;
    }

    public ColorPickerDialogBuilder setColorEditTextColor(int color) {
        colorEditTextColor = color;
        return this;
    }

    public AlertDialog build() {
        // The picker in this stub is a fixed grid of swatches, unlike the library's colour wheel,
        // and density here is the number of hue columns. A colour typed into the edit box that
        // matches no swatch is still selected and returned by getSelectedColor, but no swatch is
        // ringed. The builder also offers none of the library's lightness or alpha sliders.
        final ColorPickerView picker = new ColorPickerView(context, density, style, initialColor);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, 0);
        layout.addView(picker);
        final EditText edit = showColorEdit ? new EditText(context) : null;
        if (edit != null) {
            edit.setSingleLine();
            if (colorEditTextColor != null)
                edit.setTextColor(colorEditTextColor);
            edit.setText(hex(initialColor));
            edit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    String text = s.toString().trim();
                    int color;
                    try {
                        color = Color.parseColor(text.startsWith("#") ? text : "#" + text);
                    } catch (IllegalArgumentException e) {
                        return; // not a whole colour yet
                    }
                    if (color != picker.getSelectedColor()) {
                        picker.setSelectedColor(color);
                        if (changeListener != null)
                            changeListener.onColorChanged(color);
                    }
                }
            });
            layout.addView(edit);
        }
        picker.setOnColorChangedListener(new ColorChangeListener() {
            @Override
            public void onColorChanged(int color) {
                if (edit != null)
                    edit.setText(hex(color));
                if (changeListener != null)
                    changeListener.onColorChanged(color);
            }
        });
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setView(layout);
        if (positiveText != null)
            builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    int color = picker.getSelectedColor();
                    if (positiveListener != null)
                        positiveListener.onButtonClick(dialog, color, new Integer[]{color});
                }
            });
        if (negativeText != null)
            builder.setNegativeButton(negativeText, negativeListener);
        return builder.create();
    }

    private static String hex(int color) {
        return String.format("#%08X", color);
    }
}
