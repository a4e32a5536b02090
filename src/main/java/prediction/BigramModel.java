package prediction;

import android.content.Context;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Word-pair counts: how often a word followed another. "-s-" stands for a sentence start.
 * Words are kept lower-case. Filled by DictionaryLoadTask on a worker thread while the
 * keyboard may already ask, hence the synchronized methods.
 */
public class BigramModel {

    private final HashMap<String, HashMap<String, Integer>> pairs =
            new HashMap<String, HashMap<String, Integer>>();

    public BigramModel(Context context) {
        // The data is read by DictionaryLoadTask; the model itself only holds the counts.
    }

    /** Adds count occurrences of next following prev. */
    public synchronized void add(String prev, String next, int count) {
        String key = prev.toLowerCase();
        HashMap<String, Integer> followers = pairs.get(key);
        if (followers == null) {
            followers = new HashMap<String, Integer>();
            pairs.put(key, followers);
        }
        String word = next.toLowerCase();
        Integer old = followers.get(word);
        followers.put(word, old == null ? count : old + count);
    }

    /** The words seen after word (a copy), or null if none. */
    public synchronized HashSet<String> getFollowers(String word) {
        HashMap<String, Integer> followers = pairs.get(word.toLowerCase());
        return followers == null ? null : new HashSet<String>(followers.keySet());
    }

    /** How often next followed prev; 0 if never. */
    public synchronized int getCount(String prev, String next) {
        HashMap<String, Integer> followers = pairs.get(prev.toLowerCase());
        Integer count = followers == null ? null : followers.get(next.toLowerCase());
        return count == null ? 0 : count;
    }
}
