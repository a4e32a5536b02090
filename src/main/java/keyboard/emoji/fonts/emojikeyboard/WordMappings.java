/*
 * Holds two fixed, index-aligned word lists: the apostrophe-free, lower-case spelling and its
 * written form at the same index. A lookup finds a word's index in sourceWords and reads
 * targetWords at that index.
 */
package keyboard.emoji.fonts.emojikeyboard;

import java.util.Arrays;
import java.util.List;

/**
 * Replacements offered next to a suggestion: targetWords.get(i) stands for sourceWords.get(i).
 * The two lists must stay index-aligned.
 */
public class WordMappings {

    /**
     * Arrays.asList gives fixed-size lists, so entries can be replaced but not added or removed.
     * Both lists hold 26 words, so "dont" at index 3 maps to "don't".
     */
    public static List<String> sourceWords = Arrays.asList(
            "i", "im", "ive", "dont", "cant", "wont", "didnt", "doesnt", "isnt", "arent",
            "wasnt", "werent", "havent", "hasnt", "couldnt", "shouldnt", "wouldnt", "youre",
            "youve", "theyre", "thats", "whats", "theres", "hes", "shes", "lets");

    public static List<String> targetWords = Arrays.asList(
            "I", "I'm", "I've", "don't", "can't", "won't", "didn't", "doesn't", "isn't", "aren't",
            "wasn't", "weren't", "haven't", "hasn't", "couldn't", "shouldn't", "wouldn't", "you're",
            "you've", "they're", "that's", "what's", "there's", "he's", "she's", "let's");
}
