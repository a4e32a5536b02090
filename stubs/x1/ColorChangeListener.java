// Stand-in for the colour picker library's colour-change listener (QuadFlask colorpicker
// OnColorChangedListener), which no registry here serves.
package x1;

public interface ColorChangeListener {
    void onColorChanged(int color);
}
