package preferences;

/**
 * The one shared-preferences file that the keyboard, its settings screens and adapters use.
 */
public class PrefsKeys {
    public static final String PREFS_NAME = "keyboard_prefs";
}
