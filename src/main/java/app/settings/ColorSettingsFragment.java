/*
 * Lets the user pick the keyboard's key text color and its preview color from a flower-style
 * picker dialog, and saves each choice. onCreateView inflates the tab and calls setupColorViews,
 * which tints two rounded swatches from the current KeyboardSettings values and gives each swatch
 * its own button. A button opens showColorPicker, and its ok handler stores the picked color in
 * selectedColor and calls applyColor. applyColor writes the color into the static KeyboardSettings
 * field, recolors the matching swatch and commits it through
 * AnimeKeyboardSettingActivity.prefsEditor. The isFirst flag travels down this chain and selects
 * the text color when true and the preview color when false.
 */
package app.settings;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import keyboard.emoji.fonts.emojikeyboard.AnimeKeyboardSettingActivity;
import keyboard.emoji.fonts.emojikeyboard.KeyboardSettings;
import keyboard.emoji.fonts.emojikeyboard.R;
import com.flask.colorpicker.ColorChangeListener;
import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.builder.ColorPickerButtonListener;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;

public class ColorSettingsFragment extends Fragment {
    /**
     * Carries a color from the picker's ok handler into applyColor. The button handlers preload it
     * with the current value, but the ok handler overwrites it before applyColor reads it.
     */
    int selectedColor;
    View textColorView, previewColorView;
    /**
     * Starting color of every picker dialog. Nothing in this class changes it, so the picker opens
     * on white whichever swatch was tapped.
     */
    private int initialColor = Color.WHITE;


    private void setupFonts(View d){
        Typeface.createFromAsset(requireActivity().getAssets(), "heavy.otf");
        Typeface book = Typeface.createFromAsset(requireActivity().getAssets(), "book.otf");
        ((TextView) d.findViewById(R.id.simpletext11)).setTypeface(book);
        ((TextView) d.findViewById(R.id.simpletext12)).setTypeface(book);
    }

    private void setupColorViews(View d) {
        textColorView = (View) d.findViewById(R.id.textColorview);
        previewColorView = (View) d.findViewById(R.id.previewColorview);
        // Each swatch gets the roundrect background, which is then cast to GradientDrawable so
        // setColor can tint it. applyColor casts these same backgrounds again, so this setup has
        // to run before any color is applied.
        textColorView.setBackgroundResource(R.drawable.roundrect);
        GradientDrawable tb = (GradientDrawable) textColorView.getBackground();
        tb.setColor(KeyboardSettings.textColor);

        previewColorView.setBackgroundResource(R.drawable.roundrect);
        GradientDrawable pb = (GradientDrawable) previewColorView.getBackground();
        pb.setColor(KeyboardSettings.hintColorCode);

        ImageButton textColorButton = (ImageButton) d.findViewById(R.id.textColorBtn);
        textColorButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                selectedColor = KeyboardSettings.textColor;
                // isFirst true routes the picked color to the text color branch of applyColor.
                showColorPicker(false,true);
            }
        });

        ImageButton previewColorButton = (ImageButton) d.findViewById(R.id.ChngePreviewColorBtn);
        previewColorButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                selectedColor = KeyboardSettings.hintColorCode;
                showColorPicker(false,false);
            }
        });
    }

    /**
     * Only the text color branch also sets isColorCodeChange. Both branches end in one commit,
     * which writes synchronously, so the value is stored before the method returns.
     */
    void applyColor(boolean isFirst){
        if (isFirst) {
            KeyboardSettings.textColor = selectedColor;
            AnimeKeyboardSettingActivity.prefsEditor.putBoolean("isColorCodeChange", true);
            AnimeKeyboardSettingActivity.prefsEditor.putInt("textColorCode", KeyboardSettings.textColor);
            GradientDrawable tb = (GradientDrawable) textColorView.getBackground();
            tb.setColor(KeyboardSettings.textColor);
        } else {
            KeyboardSettings.hintColorCode = selectedColor;
            GradientDrawable pb = (GradientDrawable) previewColorView.getBackground();
            pb.setColor(KeyboardSettings.hintColorCode);
            AnimeKeyboardSettingActivity.prefsEditor.putInt("hintColorCode", KeyboardSettings.hintColorCode);
        }
        AnimeKeyboardSettingActivity.prefsEditor.commit();
    }

    /**
     * Nothing is saved while the user drags or edits the hex field; only the ok button reaches
     * applyColor, and cancel leaves every setting as it was.
     */
    void showColorPicker(final boolean save, final boolean isFirst) {
        ColorPickerDialogBuilder
                .with(AnimeKeyboardSettingActivity.settingsContext)
                .setTitle("Choose color")
                .initialColor(initialColor)
                .style(ColorPickerView.ColorPickerStyle.FLOWER)
                .density(12)
                .setOnColorChangedListener(new ColorChangeListener() {

                    @Override
                    public void onColorChanged(int color) {

                    }
                })
                .setPositiveButton("ok", new ColorPickerButtonListener() {

                    @Override
                    public void onButtonClick(DialogInterface dialog, int color,
                                              Integer[] allColors) {
                        // Must come before applyColor, which reads selectedColor instead of taking
                        // the color as a parameter.
                        selectedColor = color;
                        applyColor(isFirst);
                        // Builds a listing of the non-null colors as uppercase hex after a "Color
                        // List:" header, for example -65536 becomes "#FFFF0000". Null entries are
                        // skipped, and text stays null if every entry is null.
                        if (allColors != null) {
                            StringBuilder text = null;

                            for (Integer c : allColors) {
                                if (c == null)
                                    continue;
                                if (text == null)
                                    text = new StringBuilder("Color List:");
                                text.append("\r\n#" + Integer.toHexString(c).toUpperCase());
                            }
                        }
                    }
                }).setNegativeButton("cancel", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }).showColorEdit(true).setColorEditTextColor(getResources().getColor(android.R.color.holo_blue_bright)).build().show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // setupColorViews and setupFonts take the freshly inflated view, because getView() is not
        // yet available while onCreateView is running.
        View d = inflater.inflate(R.layout.font_tab, container, false);
        setupColorViews(d);
        setupFonts(d);
        return d;
    }

}
