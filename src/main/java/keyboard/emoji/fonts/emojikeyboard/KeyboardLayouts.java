package keyboard.emoji.fonts.emojikeyboard;

/**
 * Layouts of the e-mail/search keyboard, indexed by KeyboardSettings.layoutMode (0-4) like the
 * letter tables of the service. There is one e-mail keyboard, so every mode gets the same file.
 */
public class KeyboardLayouts {

    /** Plain (lower-case) keyboard. */
    public static int[] emailLayouts = { R.xml.email_querty, R.xml.email_querty,
            R.xml.email_querty, R.xml.email_querty, R.xml.email_querty };

    /** Shifted keyboard. */
    public static int[] capsEmailLayouts = { R.xml.caps_email_querty, R.xml.caps_email_querty,
            R.xml.caps_email_querty, R.xml.caps_email_querty, R.xml.caps_email_querty };

    /** Caps-lock keyboard. */
    public static int[] capsOnEmailLayouts = { R.xml.capson_email_querty, R.xml.capson_email_querty,
            R.xml.capson_email_querty, R.xml.capson_email_querty, R.xml.capson_email_querty };
}
