package keyboard.emoji.fonts.emojikeyboard;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Picks the word a swipe spelled. The keyboard view records each key the finger crosses once
 * (a key is not repeated while the finger stays on it), so the trace of "hello" over a qwerty
 * row looks like "hgtrewsdfghjklo". A candidate fits when its first and last letters are those
 * of the trace and its letters, with doubled letters counted once, appear in order in it.
 */
public class SwipeWordMatcher {

    private final String[] words;
    private final ArrayList<String> matches = new ArrayList<String>();

    public SwipeWordMatcher(String[] candidateWords) {
        words = candidateWords;
    }

    /**
     * Ranks the fitting candidates (see getCandidates) and returns the best one, or "" if none
     * fits. candidates are the words to try (the constructor's words when null).
     */
    public String predict(ArrayList<String> candidates, final int tracedLength, char[] traced) {
        List<String> pool = candidates != null ? candidates : Arrays.asList(words);
        String trace = new String(traced);
        matches.clear();
        for (String word : pool) {
            String w = collapse(word.toLowerCase());
            if (w.length() > 0 && trace.length() > 0 && w.charAt(0) == trace.charAt(0)
                    && w.charAt(w.length() - 1) == trace.charAt(trace.length() - 1)
                    && inOrder(w, trace) && !matches.contains(word))
                matches.add(word);
        }
        // More letters confirmed by the trace first; then the word whose length is closest
        // to the trace's, then alphabetical.
        Collections.sort(matches, new Comparator<String>() {
            public int compare(String a, String b) {
                int diff = collapse(b.toLowerCase()).length() - collapse(a.toLowerCase()).length();
                if (diff == 0)
                    diff = Math.abs(a.length() - tracedLength) - Math.abs(b.length() - tracedLength);
                return diff != 0 ? diff : a.compareTo(b);
            }
        });
        return matches.isEmpty() ? "" : matches.get(0);
    }

    /** The words that fit the last trace, best first. */
    public ArrayList<String> getCandidates() {
        return matches;
    }

    // "hello" -> "helo": the trace holds a key only once in a row.
    private static String collapse(String word) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < word.length(); i++)
            if (i == 0 || word.charAt(i) != word.charAt(i - 1))
                sb.append(word.charAt(i));
        return sb.toString();
    }

    private static boolean inOrder(String word, String trace) {
        int pos = 0;
        for (int i = 0; i < word.length(); i++) {
            pos = trace.indexOf(word.charAt(i), pos);
            if (pos < 0)
                return false;
            pos++;
        }
        return true;
    }
}
