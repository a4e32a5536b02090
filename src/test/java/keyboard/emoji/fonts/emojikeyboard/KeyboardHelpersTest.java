/*
 * Runs the keyboard's helper classes under Robolectric with native graphics. Most cases call the
 * helpers directly and check their results; the cases bound to the keyboard start the real
 * AnimeSimpleIME against an EditText. startKeyboard connects an activity's field to the service in
 * the order the framework uses when it starts input. idle and idleFor then pump the loopers and
 * return the field's text, so assertions read what the keyboard typed. Touch input is built from
 * single-pointer MotionEvents whose times each case chooses. Static state that outlives a case,
 * the shake listener and the loaded dictionary words, is reset in tearDown.
 */
package keyboard.emoji.fonts.emojikeyboard;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.content.pm.*;
import android.graphics.*;
import android.graphics.drawable.NinePatchDrawable;
import android.hardware.*;
import android.inputmethodservice.Keyboard;
import android.os.*;
import android.speech.*;
import android.view.*;
import android.view.inputmethod.*;
import android.widget.*;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.*;
import ninepatch.NinePatchFactory;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.*;
import prediction.*;

/** The keyboard's helper classes, used as the keyboard service uses them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class KeyboardHelpersTest {
    /**
     * Robolectric's application context, passed to every helper that takes a Context.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * field, inputView and ime are set only by startKeyboard, so they stay null in cases that
     * never call it.
     */
    private EditText field;
    private View inputView;
    private AnimeSimpleIME ime;

    @After
    public void tearDown() {
        // ShakeDetector.start registers a listener statically, and dictionaryWords is a static
        // list filled by DictionaryLoadTask. Without this reset, both would carry into the next
        // case.
        ShakeDetector.stop();
        KeyboardSettings.dictionaryWords.clear();
    }

    /** The keyboard on a field holding text (cursor at the end), started as Android does. */
    private void startKeyboard(String text) {
        // setup() takes the activity through create, start and resume, so the EditText gets a
        // window and can hand out an InputConnection.
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        screen.setContentView(field = new EditText(screen));
        field.setText(text);
        // The cursor sits at the end, so keys the keyboard sends append to the text, as the
        // expected strings assume.
        field.setSelection(text.length());
        ime = Robolectric.buildService(AnimeSimpleIME.class).create().get();
        EditorInfo info = new EditorInfo();
        info.inputType = EditorInfo.TYPE_CLASS_TEXT;
        ((InputMethod) ime.onCreateInputMethodInterface()).startInput(field.onCreateInputConnection(info), info);
        ime.onStartInputView(info, false);
        // Runs the work the service posted while starting, so its views exist before they are
        // looked up.
        idle();
        // The keyboard's views live in the service's own window, not in the activity, so the
        // lookup goes through that window's decor view.
        inputView = ime.getWindow().getWindow().getDecorView().findViewById(R.id.contents);
    }

    /** Background loopers (a Filter's thread), then the main looper. */
    private static void idle() {
        // Each side can post to the other: a Filter's worker publishes to the main looper, and
        // main-looper work can queue more filtering. A single pass could leave results
        // unpublished, so the loop runs twice.
        for (int round = 0; round < 2; round++) {
            for (Looper looper : ShadowLooper.getAllLoopers())
                if (looper != Looper.getMainLooper()) shadowOf(looper).idle();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The field's text after ms of main-looper time. */
    private String idleFor(int ms) {
        // Moves the paused main looper's clock forward by ms and runs only the tasks due by then,
        // which is how the timed backspace repeats are counted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        return field.getText().toString();
    }

    /**
     * Sends one pointer at (x, 5) with no meta state. down is the gesture's start time and at is
     * this event's time, so events that share down form one gesture.
     */
    private static void touch(View v, long down, long at, int action, float x) {
        v.dispatchTouchEvent(MotionEvent.obtain(down, at, action, x, 5, 0));
    }

    @Test
    public void heightAdjustedKeyboardStretchesRealLayoutToPixelHeight() {
        // A height of 0 keeps the XML layout at its natural height, the reference for the
        // three-quarters case below.
        Keyboard natural = new HeightAdjustedKeyboard(app, R.xml.eng_default_querty0, 0, 0);
        // One fixed pixel height and one three quarters of the natural height, so a shrinking
        // layout is checked as well.
        for (int height : new int[]{777, 3 * natural.getHeight() / 4}) {
            Keyboard scaled = new HeightAdjustedKeyboard(app, R.xml.eng_default_querty0, height, 0);
            assertEquals(height, scaled.getHeight());
            // The distinct key tops, sorted ascending, are the row starts: four rows, the first at
            // 0.
            int[] tops = scaled.getKeys().stream().mapToInt(k -> k.y).distinct().sorted().toArray();
            assertEquals(4, tops.length);
            assertEquals(0, tops[0]);
            for (Keyboard.Key key : scaled.getKeys()) // each key reaches the next row, the last the bottom
                assertEquals("key at y " + key.y, Arrays.stream(tops).filter(t -> t > key.y).findFirst()
                        .orElse(height), key.y + key.height);
        }
    }

    @Test
    public void templateListFiltersByLastSentenceAndTappedTemplateIsTyped() {
        // commit writes synchronously, so the template set is stored before the keyboard starts.
        app.getSharedPreferences(preferences.PrefsKeys.PREFS_NAME, 0).edit().putStringSet("templates",
                new HashSet<>(Arrays.asList("Say good night", "Good morning", "See you"))).commit();
        // The last sentence of "Hi. g" is "g"; the two keys typed below make it "goo".
        startKeyboard("Hi. g");
        // The template button is clicked after btnTheme, the same sequence the voice case uses
        // before its button.
        inputView.findViewById(R.id.btnTheme).performClick();
        inputView.findViewById(R.id.btnTemplate).performClick();
        // A null keyCodes array is accepted, and each call types its character into the field.
        ime.onKey('o', null);
        ime.onKey('o', null);
        // Lets the list adapter's filter run on its background looper and publish the filtered
        // rows.
        idle();
        ListAdapter shown = ((ListView) inputView.findViewById(R.id.list_view)).getAdapter();
        List<Object> rows = new ArrayList<>();
        for (int i = 0; i < shown.getCount(); i++) rows.add(shown.getItem(i));
        // The last sentence is "goo": templates starting with it come before those containing it.
        assertEquals(Arrays.asList("Good morning", "Say good night"), rows);
        // "See you" is dropped because it lacks "goo". Tapping the first row replaces the last
        // sentence with the template plus a space, so "Hi. goo" becomes "Hi. Good morning ".
        shown.getView(0, null, null).performClick();
        assertEquals("Hi. Good morning ", idleFor(0));
    }

    @Test
    public void swipeMatcherKeepsWordsSpelledInOrderByTheTraceAndRanksThem() {
        char[] trace = "hgtrewsdfghjklo".toCharArray(); // "hello" swiped over qwerty
        // The list holds a second "hello" and an empty string, to show that candidates repeat no
        // word and skip the empty one.
        ArrayList<String> words = new ArrayList<>(Arrays.asList(
                "ho", "helo", "hello", "hewlo", "hedlo", "hero", "jello", "held", "hello", ""));
        SwipeWordMatcher matcher = new SwipeWordMatcher(new String[]{"jello", "hero", "ho"});
        // Only words whose letters occur in trace order are kept. "held" fails because no d
        // follows the l, and "hero" because no r follows the e. "hedlo" and "hewlo" each use five
        // distinct trace letters and sort alphabetically. "hello" ranks below them, so its
        // repeated l counts once. It still beats "helo" by being longer, nearer the trace's 15.
        assertEquals("hedlo", matcher.predict(words, trace.length, trace));
        // Most trace letters first, then length nearest the trace's, then alphabetical; no repeats.
        assertEquals(Arrays.asList("hedlo", "hewlo", "hello", "helo", "ho"), matcher.getCandidates());
        // A null word list falls back to the constructor's words, and of those only "ho" fits the
        // trace.
        assertEquals("the constructor's words", "ho", matcher.predict(null, 15, trace));
        // An empty trace gives the empty string, not a word.
        assertEquals("", matcher.predict(words, 0, new char[0]));
    }

    @Test
    public void loadedBigramsAndDictionaryFeedPredictionRanking() throws Exception {
        // Holds AsyncTask background work until runAll, so the three loads run together, in the
        // order they were submitted, before any assertion.
        PausedExecutorService worker = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(worker);
        BigramModel model = new BigramModel(app);
        // With a model, the task fills the bigram model; the calls below that pass a file load the
        // word list instead.
        new DictionaryLoadTask(app, model).execute();
        File words = new File(app.getFilesDir(), "words.txt");
        // The file holds a capitalised word, a blank line and a padded word. The expected list
        // shows the words lowercased and trimmed, with the blank line dropped.
        Files.write(words.toPath(), "Hello\n\n  World \n".getBytes());
        new DictionaryLoadTask(app).execute(words);
        new DictionaryLoadTask(app).execute(new File(app.getFilesDir(), "missing.txt")); // keeps the words
        worker.runAll();
        // Delivers the results the tasks posted back to the main looper.
        idle();
        assertEquals(Arrays.asList("hello", "world"), KeyboardSettings.dictionaryWords);
        assertEquals(24, model.getCount("-S-", "I"));
        // A word with no recorded followers gives null, not an empty collection.
        assertNull(model.getFollowers("zebra"));
        // As the prediction task does: the previous word's followers with their counts.
        ArrayList<String> followers = new ArrayList<>(model.getFollowers("-s-"));
        // counts is built parallel to followers, so index i in both lists describes the same word,
        // the shape predict takes.
        ArrayList<Integer> counts = new ArrayList<>();
        HashMap<String, Integer> map = new HashMap<>();
        for (String w : followers) map.put(w, model.getCount("-s-", w));
        for (String w : followers) counts.add(map.get(w));
        // "Wh" picks the follower that starts with it, matched regardless of case. An empty prefix
        // gives "i", and a prefix that no follower starts with gives "".
        assertEquals("what", PredictionHelper.predict("Wh", followers, counts));
        assertEquals("i", PredictionHelper.predict("", followers, counts));
        assertEquals("", PredictionHelper.predict("zz", followers, counts));
        // rankSuggestions orders the map's words. Its first word, "i", is also what predict
        // returns for an empty prefix.
        assertEquals(Arrays.asList("i", "can", "how", "what"), PredictionHelper.rankSuggestions(map).subList(0, 4));
        // A three-letter pair that differs by one swapped pair and by letter case is expected to
        // score 2/3.
        assertEquals(2 / 3.0, PredictionHelper.similarity("teh", "The"), 1e-9);
    }

    @Test
    public void ninePatchFromRawPngReadsStretchAndContentMarks() {
        // 8x8 content, blue with the stretchable rows/columns 2..4 red. Border marks: top/left 2..4
        // (stretch), bottom 1..5 and right 1..6 (content area).
        Bitmap raw = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        // Content pixels sit at 1..8, leaving a 1 px border for the marks. Bitmap x 3..5 is
        // content 2..4.
        for (int x = 1; x <= 8; x++)
            for (int y = 1; y <= 8; y++)
                raw.setPixel(x, y, x >= 3 && x <= 5 && y >= 3 && y <= 5 ? Color.RED : Color.BLUE);
        // Black pixels in the top row and left column mark the stretch range, content 2..4 on both
        // axes.
        for (int i = 3; i <= 5; i++) {
            raw.setPixel(i, 0, Color.BLACK);
            raw.setPixel(0, i, Color.BLACK);
        }
        // Copied before the right and bottom marks are added, so this bitmap carries stretch marks
        // only.
        Bitmap noContentMarks = raw.copy(Bitmap.Config.ARGB_8888, true);
        // Right-column rows 2..7 mark content rows 1..6, and bottom-row columns 2..6 mark content
        // columns 1..5.
        for (int i = 2; i <= 7; i++) raw.setPixel(9, i, Color.BLACK);
        for (int i = 2; i <= 6; i++) raw.setPixel(i, 9, Color.BLACK);

        NinePatchDrawable patch = NinePatchFactory.create(app.getResources(), raw, null);
        Rect padding = new Rect();
        assertTrue(patch.getPadding(padding));
        // Padding is what lies outside the content marks. Left and top are 1. Right is 8 - 6 = 2,
        // since the columns end at 5. Bottom is 8 - 7 = 1, since the rows end at 6.
        assertEquals(new Rect(1, 1, 2, 1), padding);
        // Without content marks, padding comes from the stretch range 2..4: left 2, top 2, right 8
        // - 5 = 3, bottom 3.
        NinePatchFactory.create(app.getResources(), noContentMarks, null).getPadding(padding);
        assertEquals("no content marks: the stretch area", new Rect(2, 2, 3, 3), padding);
        // Size 8 is the natural size, so nothing stretches. At 40 the stretched middle spans
        // 2..36.
        for (int size : new int[]{8, 40}) {
            Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            patch.setBounds(0, 0, size, size);
            patch.draw(new Canvas(out));
            // Only the marked middle grows; the edges keep 2 px (left/top) and 3 px (right/bottom).
            for (int[] p : new int[][]{{0, 0}, {1, size / 2}, {size / 2, 1}, {size - 2, size - 2}, {size - 1, size / 2}})
                assertEquals(size + ": " + Arrays.toString(p), Color.BLUE, out.getPixel(p[0], p[1]));
            // (4,4) is red at both sizes. size - 6 is 2 at size 8 and 34 at size 40, and both fall
            // inside the red middle.
            for (int[] p : new int[][]{{4, 4}, {size / 2, size / 2}, {size - 6, size - 6}, {4, size - 6}})
                assertEquals(size + ": " + Arrays.toString(p), Color.RED, out.getPixel(p[0], p[1]));
        }
    }

    @Test
    public void emojiBackspaceRepeatsWhileHeld() {
        startKeyboard("abcdefgh");
        View backspace = inputView.findViewById(R.id.emojis_backspace);
        // The press and the release share this down time, so they form one gesture.
        long t = SystemClock.uptimeMillis();
        touch(backspace, t, t, MotionEvent.ACTION_DOWN, 5);
        // The pressed state follows the touch: set on down, cleared on up.
        assertTrue(backspace.isPressed());
        // Traced from "abcdefgh": by 399 ms one character is gone. The second goes at 400 ms, then
        // the deletes at 500 and 600 ms each remove one before the release at 650 ms.
        assertEquals("abcdefg", idleFor(399));
        assertEquals("abcdef", idleFor(1));
        assertEquals("then every 100 ms", "abcd", idleFor(250));
        // Releasing stops the repeat. The long idle afterwards shows that no deletion is still
        // pending.
        touch(backspace, t, t + 650, MotionEvent.ACTION_UP, 5);
        assertFalse(backspace.isPressed());
        assertEquals("abcd", idleFor(2000));
    }

    @Test
    public void horizontalListLaysItemsOutSidewaysAndClicksTheTouchedOne() {
        HorizontalListView list = new HorizontalListView(app);
        list.setDividerWidth(2);
        // Five strings give five items. In the 300 px list each item comes out 100 px wide, as the
        // positions below show.
        list.setAdapter(KeyboardSettings.createAdapter(app, new ArrayList<>(Arrays.asList("hi", "ok", "yes", "no", "go")), 0, 300));
        List<Integer> clicked = new ArrayList<>();
        list.setOnItemClickListener((parent, v, pos, id) -> clicked.add(pos));
        // The list has no parent, so it is measured and laid out by hand at exactly 300x50.
        list.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(50, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 300, 50);
        View last = list.getChildAt(4); // three items fill the width, 2 px apart
        // The last item's left edge is 4 * (100 + 2) = 408.
        assertEquals(new Rect(408, 0, 508, 50), new Rect(last.getLeft(), last.getTop(), last.getRight(), last.getBottom()));
        long t = SystemClock.uptimeMillis();
        // A tap at x 150 falls in item 1, which spans 102..202.
        touch(list, t, t, MotionEvent.ACTION_DOWN, 150);
        touch(list, t, t + 50, MotionEvent.ACTION_UP, 150);
        // A drag scrolls, stopping at the content's end (5 * 100 + 4 * 2 - 300 = 208).
        touch(list, t, t + 100, MotionEvent.ACTION_DOWN, 290);
        // The 280 px drag would scroll past the end, so the scroll stops at 208.
        touch(list, t, t + 150, MotionEvent.ACTION_MOVE, 10);
        touch(list, t, t + 160, MotionEvent.ACTION_UP, 10);
        assertEquals(208, list.getScrollX());
        // A new down time starts a separate tap, at content x 10 + 208 = 218, inside item 2
        // (204..304).
        touch(list, t + 300, t + 300, MotionEvent.ACTION_DOWN, 10);
        touch(list, t + 300, t + 350, MotionEvent.ACTION_UP, 10);
        assertEquals("x 10 + scroll 208 is in the third item", Arrays.asList(1, 2), clicked);
    }

    @Test
    public void voiceButtonTypesTheRecognisedText() {
        startKeyboard("");
        inputView.findViewById(R.id.btnTheme).performClick();
        // As in the template case, btnTheme is clicked before btnSpeak is reached.
        View speak = inputView.findViewById(R.id.btnSpeak);
        speak.performClick();
        // No package resolves the recognition service intent yet, so the click only shows an error
        // toast.
        assertEquals("no recogniser", "Error", ShadowToast.getTextOfLatestToast());

        ResolveInfo recogniser = new ResolveInfo();
        recogniser.serviceInfo = new ServiceInfo();
        recogniser.serviceInfo.packageName = recogniser.serviceInfo.name = "voice.Recogniser";
        // Registering a service for RecognitionService.SERVICE_INTERFACE makes a recogniser
        // available, so the next click creates a SpeechRecognizer.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(RecognitionService.SERVICE_INTERFACE), recogniser);
        speak.performClick();
        SpeechRecognizer recognizer = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        Intent request = shadowOf(recognizer).getLastRecognizerIntent();
        assertEquals("en-US", request.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList("hello there", "yellow hair")));
        shadowOf(recognizer).triggerOnResults(results);
        // Only the first alternative is typed, followed by a space.
        assertEquals("hello there ", idleFor(0));
        shadowOf(recognizer).triggerOnResults(results);
        assertEquals("the session ended: a late result types nothing", "hello there ", idleFor(0));
    }

    /** Stands for the keyboard service, which receives the readings and the shakes. */
    static class Owner extends ContextWrapper implements ShakeCallback {
        final List<Float> shakes = new ArrayList<>();
        /**
         * Holds the latest axes in the callback's z, y, x order.
         */
        float[] last;
        Owner(Context base) { super(base); }
        @Override public void onShake(float force) { shakes.add(force); }
        /**
         * The arguments arrive z first: a reading with x at -30 comes back as {0, 0, -30}.
         */
        @Override public void onSensorUpdate(float z, float y, float x) { last = new float[]{z, y, x}; }
    }

    @Test
    public void shakeDetectorReportsStrongAccelerationOncePerSecond() {
        SensorManager manager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // Robolectric provides no accelerometer by default. Adding one makes isSensorAvailable
        // true and gives start a sensor to register on.
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(manager).addSensor(accelerometer);
        assertTrue(ShakeDetector.isSensorAvailable(app));
        Owner owner = new Owner(app);
        ShakeDetector.start(owner);
        float[][] readings = {{1, 2, 9.81f}, {30, 5, 10}, {30, 5, 10}, {-30, 0, 0}}; // m/s², x y z
        // Event times in ms, converted to nanoseconds when sent.
        long[] atMs = {5000, 5100, 6000, 6101};
        int[] shakesAfter = {0, 1, 1, 2}; // resting is no shake; within a second it counts once
        // The reading at 6000 ms is as strong as the one at 5100 ms but only 900 ms later, so it
        // does not count. The reading at 6101 ms is 1001 ms after the counted one and counts, so a
        // skipped reading does not restart the one-second window.
        for (int i = 0; i < 4; i++) {
            // SensorEvent timestamps are in nanoseconds, hence the factor of 1000000 on the
            // millisecond values.
            shadowOf(manager).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                    .setTimestamp(atMs[i] * 1000000).setValues(readings[i]).build());
            assertEquals("reading " + i, shakesAfter[i], owner.shakes.size());
        }
        assertArrayEquals(new float[]{0, 0, -30}, owner.last, 0);
        // Force is the acceleration magnitude in units of g: sqrt(30² + 5² + 10²) = sqrt(1025),
        // about 32.0 m/s², divided by 9.81, about 3.26.
        assertEquals(Math.sqrt(1025) / SensorManager.GRAVITY_EARTH, owner.shakes.get(0), 1e-4);
        ShakeDetector.stop();
        // stop removes the listener from the SensorManager.
        assertTrue(shadowOf(manager).getListeners().isEmpty());
    }
}
