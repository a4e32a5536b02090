// Stand-in for the colour picker library's positive-button listener (QuadFlask colorpicker
// ColorPickerClickListener), which no registry here serves.
package com.flask.colorpicker.builder;

import android.content.DialogInterface;

public interface ColorPickerButtonListener {
    void onButtonClick(DialogInterface dialog, int color, Integer[] allColors);
}
