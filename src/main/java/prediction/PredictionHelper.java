package prediction;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;

/** Helpers of the next-word prediction (AnimeSimpleIME.PredictionTask). */
public class PredictionHelper {

    /**
     * The most frequent candidate that starts with lastWord (any candidate when lastWord is
     * empty); "-s-" is never a guess. Returns "" when nothing fits.
     */
    public static String predict(String lastWord, ArrayList<String> candidates,
            ArrayList<Integer> frequencies) {
        String typed = lastWord.toLowerCase();
        String best = "";
        int bestCount = -1;
        for (int i = 0; i < candidates.size(); i++) {
            String word = candidates.get(i);
            if (word.equals("-s-") || !word.toLowerCase().startsWith(typed))
                continue;
            if (frequencies.get(i) > bestCount) {
                best = word;
                bestCount = frequencies.get(i);
            }
        }
        return best;
    }

    /** The words of the map, highest count first (equal counts alphabetically). */
    public static ArrayList<String> rankSuggestions(final Map<String, Integer> counts) {
        ArrayList<String> words = new ArrayList<String>(counts.keySet());
        Collections.sort(words, new Comparator<String>() {
            public int compare(String a, String b) {
                int diff = counts.get(b) - counts.get(a);
                return diff != 0 ? diff : a.compareTo(b);
            }
        });
        return words;
    }

    /**
     * Edits (Levenshtein distance, ignoring case) needed to turn typed into guess, per typed
     * letter. Above 1.0 the guess has less in common with the typed text than it changes.
     */
    public static double similarity(String typed, String guess) {
        String a = typed.toLowerCase(), b = guess.toLowerCase();
        int[] row = new int[b.length() + 1];
        for (int j = 0; j <= b.length(); j++)
            row[j] = j;
        for (int i = 1; i <= a.length(); i++) {
            int diagonal = row[0];
            row[0] = i;
            for (int j = 1; j <= b.length(); j++) {
                int above = row[j];
                int cost = a.charAt(i - 1) == b.charAt(j - 1) ? 0 : 1;
                row[j] = Math.min(Math.min(row[j] + 1, row[j - 1] + 1), diagonal + cost);
                diagonal = above;
            }
        }
        return row[b.length()] / (double) Math.max(1, a.length());
    }
}
