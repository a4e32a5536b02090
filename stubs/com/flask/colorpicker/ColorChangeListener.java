// Stand-in for the colour picker library's colour-change listener (QuadFlask colorpicker
// OnColorChangedListener), which no registry here serves.
package com.flask.colorpicker;

public interface ColorChangeListener {
    void onColorChanged(int color);
}
