/*
 * Checks the static rules in KeyboardSettings that the keyboard and its screens rely on. These
 * cover suggestion lookup over the dictionary and user word lists, bitmap sample sizing, and
 * preset backgrounds written per orientation. They also cover loading stored preferences into
 * static fields, matching flags in an editor's private IME options, and turning a picked image Uri
 * into a file path. Each case calls the static methods directly against Robolectric's application
 * and its preferences. The word lists are static, so they are cleared after every case to keep
 * entries from carrying over.
 */
package keyboard.emoji.fonts.emojikeyboard;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.*;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.inputmethod.EditorInfo;
import java.io.*;
import java.nio.file.Files;
import java.util.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.BaseCursor;
import preferences.PrefsKeys;

/** The rules of KeyboardSettings that the keyboard and its screens rest on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class KeyboardSettingsTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        KeyboardSettings.dictionaryWords.clear();
        KeyboardSettings.userWords.clear();
    }

    @Test
    public void suggestionsComeFromDictionaryAndUserWordsByPrefixAndBySwipeEnds() {
        // The null entry is skipped and "Hello" comes back lowercased. "shell" contains "hel" but
        // does not start with it. In the swipe case, "help" and "helm" start with h but do not end
        // in o, so only "hello" and "hero" remain.
        KeyboardSettings.dictionaryWords.addAll(Arrays.asList("Hello", "help", null, "world", "hero", "shell"));
        KeyboardSettings.userWords.add("HELM");
        // Dictionary matches come before user words, and "HELM" is lowercased like the rest.
        assertEquals(Arrays.asList("hello", "help", "helm"), KeyboardSettings.getSuggestions("HeL"));
        // A swipe from the H key to the O key: words from h to o, any case.
        assertEquals(Arrays.asList("hello", "hero"), KeyboardSettings.getSuggestions("H", "o"));
    }

    @Test
    public void inSampleSizeKeepsTheImageAtLeastTheRequestedSize() {
        // Case one: halving 4000x3000 to 2000x1500 and then 1000x750 still covers 1000x700, but
        // 500x375 would not, so 4. Case two: 1000x750 equals the request, and equality still
        // allows 2. Case three: 1500 already falls short of 1600 at the first halving. Case four:
        // a zero requested width gives 1, though halving would still cover it.
        int[][] cases = { // width, height, required width, required height, sample size
                {4000, 3000, 1000, 700, 4}, {2000, 1500, 1000, 750, 2}, {4000, 3000, 1000, 1600, 1}, {4000, 3000, 0, 700, 1}};
        for (int[] c : cases) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.outWidth = c[0];
            options.outHeight = c[1];
            assertEquals(Arrays.toString(c), c[4], KeyboardSettings.calculateInSampleSize(options, c[2], c[3]));
        }
    }

    @Test
    public void presetBackgroundsAreWrittenPerOrientation() {
        // With no stored heights, portrait uses a third of the long side and landscape half of the
        // short side, as the expected sizes show.
        KeyboardSettings.loadSettings(app); // no heights chosen yet
        DisplayMetrics dm = app.getResources().getDisplayMetrics();
        // Short and long sides are used, so the sizes hold whichever way the display reports its
        // dimensions.
        int shortSide = Math.min(dm.widthPixels, dm.heightPixels), longSide = Math.max(dm.widthPixels, dm.heightPixels);
        File dir = new File(KeyboardSettings.getAppDirectory(app));
        File portrait = new File(dir, "keyboard_image.png"), landscape = new File(dir, "keyboard_image_land.png");
        KeyboardSettings.applyPortraitPreset(app, 0);
        assertImage(portrait, shortSide, longSide / 3, preset(R.drawable.top_bg10));
        KeyboardSettings.applyLandscapePreset(app, 11);
        assertImage(landscape, longSide, shortSide / 2, preset(R.drawable.top_bg120));
        // Writing the landscape image leaves the portrait file unchanged.
        assertImage(portrait, shortSide, longSide / 3, preset(R.drawable.top_bg10));

        // Chosen heights are used; a sideways screen does not turn the portrait image.
        app.getSharedPreferences(PrefsKeys.PREFS_NAME, Context.MODE_PRIVATE).edit().putInt("keyboardHeight", 250)
                .putInt("keyboardHeightLand", 150).commit();
        KeyboardSettings.loadSettings(app);
        // Turns the configuration sideways. The portrait image is still short-side wide by the
        // stored 250.
        RuntimeEnvironment.setQualifiers("+land");
        KeyboardSettings.applyPortraitPreset(app, 4);
        assertImage(portrait, shortSide, 250, preset(R.drawable.top_bg50));
        KeyboardSettings.applyLandscapePreset(app, 1);
        assertImage(landscape, longSide, 150, preset(R.drawable.top_bg20));
    }

    private int preset(int drawable) {
        // Samples one pixel of the preset drawable. assertImage compares it with the centre of the
        // saved image, so each preset is expected to be the same colour at both points.
        return BitmapFactory.decodeResource(app.getResources(), drawable).getPixel(1, 1);
    }

    private static void assertImage(File file, int width, int height, int color) {
        Bitmap image = BitmapFactory.decodeFile(file.getPath());
        assertEquals(width + "x" + height, image.getWidth() + "x" + image.getHeight());
        // Hex strings make a colour mismatch readable in the failure message.
        assertEquals(Integer.toHexString(color), Integer.toHexString(image.getPixel(width / 2, height / 2)));
    }

    @Test
    public void storedSettingsAreReadBack() {
        app.getSharedPreferences(PrefsKeys.PREFS_NAME, Context.MODE_PRIVATE).edit().putInt("keyboardHeight", 420)
                .putInt("textColorCode", 0xFF112233).putInt("CurrLang", 7).putInt("flg_lang_change", 2)
                .putInt("tmpPos", 5).putInt("folderPosition", 2).putString("SelectLangName", "French")
                .putStringSet("templates", new HashSet<>(Arrays.asList("See you", "On my way"))).commit();
        KeyboardSettings.loadSettings(app);
        KeyboardSettings.loadSettings(app); // every input view reloads: templates are not doubled
        // keyboardHeightLand is -1 because nothing stored it. onlineThemeIndex is folderPosition
        // plus one, so 2 becomes 3.
        assertEquals(Arrays.asList(420, -1, 0xFF112233, 7, 2, 5, 3), Arrays.asList(KeyboardSettings.keyboardHeight,
                KeyboardSettings.keyboardHeightLand, KeyboardSettings.textColor, KeyboardSettings.layoutIndex,
                KeyboardSettings.layoutMode, KeyboardSettings.themePosition, KeyboardSettings.onlineThemeIndex));
        assertEquals("French", KeyboardSettings.selectedLangName);
        assertEquals(new HashSet<>(Arrays.asList("See you", "On my way")), new HashSet<>(KeyboardSettings.templates));
        // The set comparison above would hide duplicates, so the list's size is checked on its
        // own.
        assertEquals(2, KeyboardSettings.templates.size());
    }

    @Test
    public void imeFlagIsMatchedWholeWithOrWithoutPackage() {
        EditorInfo info = new EditorInfo();
        // A null privateImeOptions gives false.
        assertFalse(KeyboardSettings.hasImeFlag(null, "nm", info));
        // Entries are comma-separated and may have spaces around them, as " nm " shows.
        info.privateImeOptions = "com.example.noMicrophoneKey, nm ,other";
        // With a package, the package and the name are joined by a dot, so "com.example" plus
        // "noMicrophoneKey" matches the first entry.
        assertTrue(KeyboardSettings.hasImeFlag("com.example", "noMicrophoneKey", info));
        assertTrue(KeyboardSettings.hasImeFlag(null, "nm", info));
        assertFalse(KeyboardSettings.hasImeFlag("com.other", "noMicrophoneKey", info));
        // Entries match whole: "n" does not match "nm".
        assertFalse(KeyboardSettings.hasImeFlag(null, "n", info));
    }

    @Test
    public void pickedImageIsTheGalleryFileOrACopyOfItsBytes() throws Exception {
        Uri picked = Uri.parse("content://gallery/images/7");
        File image = new File(app.getCacheDir(), "photo.png");
        Files.write(image.toPath(), new byte[]{1, 2, 3, 4, 5});
        // Three paths: an existing file, a null _data value and a path to nothing. Only the first
        // is expected back; the other two throw FileNotFoundException.
        for (String path : new String[]{image.getPath(), null, "/no/such/photo.png"}) {
            // The fake cursor answers the _data column with this round's path.
            shadowOf(app.getContentResolver()).setCursor(picked, new BaseCursor() { // one row: the _data path
                @Override public boolean moveToFirst() { return true; }
                @Override public int getColumnIndexOrThrow(String column) { return column.equals(MediaStore.Images.Media.DATA) ? 0 : -1; }
                @Override public String getString(int column) { return path; }
                @Override public void close() {}
            });
            try {
                assertEquals(image.getPath(), KeyboardSettings.getRealPathFromUri(app, picked));
                assertEquals(image.getPath(), path);
            } catch (FileNotFoundException noReadablePath) {
                assertNotEquals(image.getPath(), path);
            }
        }
        // When the content resolver can only stream the image, the fallback copies its bytes to
        // "picked_image" in the app directory and returns that path.
        shadowOf(app.getContentResolver()).registerInputStream(picked, new FileInputStream(image));
        String copy = KeyboardSettings.getRealPathFallback(app, picked);
        assertEquals(new File(KeyboardSettings.getAppDirectory(app), "picked_image").getPath(), copy);
        assertArrayEquals(new byte[]{1, 2, 3, 4, 5}, Files.readAllBytes(new File(copy).toPath()));
    }
}
