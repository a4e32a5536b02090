package prediction;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import keyboard.emoji.fonts.emojikeyboard.KeyboardSettings;

/**
 * Loads word data off the main thread.
 * With (Context) it is run with one word-list file (one word per line, UTF-8), whose words
 * replace KeyboardSettings.dictionaryWords. With (Context, BigramModel) it is run without a
 * file and fills the model from the asset "bigrams.txt" (lines "previous next count").
 */
public class DictionaryLoadTask extends AsyncTask<File, Void, ArrayList<String>> {

    static final String BIGRAM_ASSET = "bigrams.txt";

    private final Context context;
    private final BigramModel model;

    public DictionaryLoadTask(Context context) {
        this(context, null);
    }

    public DictionaryLoadTask(Context context, BigramModel model) {
        this.context = context;
        this.model = model;
    }

    @Override
    protected ArrayList<String> doInBackground(File... files) {
        try {
            if (model != null) {
                readPairs(context.getAssets().open(BIGRAM_ASSET));
                return null;
            }
            ArrayList<String> words = new ArrayList<String>();
            BufferedReader reader = open(new FileInputStream(files[0]));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    line = line.trim();
                    if (line.length() > 0)
                        words.add(line.toLowerCase());
                }
            } finally {
                reader.close();
            }
            return words;
        } catch (IOException e) {
            Log.w("DictionaryLoadTask", "cannot read word data", e);
            return null;
        }
    }

    // Blank lines (anything but three fields) are skipped.
    private void readPairs(InputStream in) throws IOException {
        BufferedReader reader = open(in);
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                String[] parts = line.trim().split("\\s+");
                if (parts.length != 3)
                    continue;
                model.add(parts[0], parts[1], Integer.parseInt(parts[2]));
            }
        } finally {
            reader.close();
        }
    }

    private static BufferedReader open(InputStream in) throws IOException {
        return new BufferedReader(new InputStreamReader(in, "UTF-8"));
    }

    // The list is swapped on the main thread, where the keyboard reads it.
    @Override
    protected void onPostExecute(ArrayList<String> words) {
        if (words == null)
            return;
        KeyboardSettings.dictionaryWords.clear();
        KeyboardSettings.dictionaryWords.addAll(words);
    }
}
