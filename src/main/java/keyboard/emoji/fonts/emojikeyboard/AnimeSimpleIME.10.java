package keyboard.emoji.fonts.emojikeyboard;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.InputMethodService;
import android.inputmethodservice.KeyboardView;
import android.os.AsyncTask;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import prediction.BigramModel;
import prediction.PredictionHelper;

@SuppressLint("NewApi")
public class AnimeSimpleIME extends InputMethodService implements
		KeyboardView.OnKeyboardActionListener, ShakeCallback {

	public static int[] keyColors = { -1, -9222654, -11075328, -14281209,
			-15066603, -1436841, -1, -964726, -1, -1, -13390849, -1 };

	static boolean keepKeyboardOpen = true;
	static LinearLayout primaryPanel;
	static LinearLayout secondaryPanel;
	boolean showPredictions;

	Drawable background2;
	BigramModel dictionary;
	int modeIndex = 0;

	int candidateOffset = 0;

	boolean editing = false;

	static String cachedPredictedSuggestion = "";

	String currentWord;
	HorizontalListView suggestionList3;
	ArrayList<String> suggestionWords;

	private RelativeLayout keyboardLayout;
	private RelativeLayout rootLayout;

	/**
	 * Shorter words sort first, and words of equal length fall back to String.compareTo, which is
	 * case-sensitive. For example "cat", "go", "at" sorts to "at", "go", "cat".
	 */
	public class LengthThenAlphaComparator implements Comparator<String> {

		public int compare(String x, String y) {
			if (x.length() > y.length())
				return 1;
			else if (x.length() < y.length())
				return -1;
			else
				return x.compareTo(y);
		}
	};

	/**
	 * Looks up dictionary suggestions for the current word and shows them in
	 * the candidate strip.
	 */
	class SuggestionLoadTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			// The strip is cleared to one blank entry so old candidates are not shown while the
			// lookup runs.
			ArrayList<String> suggestions = new ArrayList<String>();
			suggestions.add("");
			HorizontalListView suggst = suggestionList3;
			suggst.setAdapter(KeyboardSettings.createAdapter(
					getApplicationContext(), suggestions, candidateOffset,
					suggestionList3.getWidth()));
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {

			// For an empty word suggestionWords is not replaced, and onPostExecute shows a blank
			// strip instead.
			if (!currentWord.equals(""))
				suggestionWords = KeyboardSettings
						.getSuggestions(currentWord);
			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {

			try {
				if (!currentWord.equals("")) {
					if (suggestionWords.size() < 1) {
						if (suggestionWords.size() > 0) {

						} else {
							suggestionWords = null;

							// With no dictionary match, the strip offers the typed word and a
							// "Touch to add" entry.
							suggestionWords = new ArrayList<String>();
							suggestionWords.add(currentWord);
							suggestionWords.add("Touch to add");

							suggestionList3.setAdapter(KeyboardSettings
									.createAdapter(getApplicationContext(),
											suggestionWords, candidateOffset,
											suggestionList3.getWidth()));

						}
					} else {
						try {
							if (suggestionWords
									.contains(currentWord.toLowerCase())) {

								// A HashSet removes duplicates but loses order, so the list must
								// be re-sorted after it is refilled.
								HashSet h = new HashSet();
								h.addAll(suggestionWords);

								suggestionWords.clear();
								suggestionWords.addAll(h);

								Collections.sort(suggestionWords,
										new LengthThenAlphaComparator());

								// Each mapped target goes right after its source unless it is
								// already present. For example ["hi","ok"] with hi->hey gives
								// ["hi","hey","ok"].
								if (KeyboardSettings.isWordMappingEnabled()) {
									for (int i = 0; i < WordMappings.fromWords
											.size(); i++) {
										String get = WordMappings.fromWords
												.get(i);
										if (suggestionWords.contains(get)) {
											int ind = suggestionWords
													.indexOf(get);
											if (!suggestionWords
													.contains(WordMappings.toWords
															.get(i)))
												suggestionWords.add(ind + 1,
														WordMappings.toWords
																.get(i));
										}
									}
								}
							} else {
								HashSet h = new HashSet();
								h.addAll(suggestionWords);

								suggestionWords.clear();
								suggestionWords.addAll(h);
								Collections.sort(suggestionWords,
										new LengthThenAlphaComparator());
								// When the lowercase word is not a candidate, the typed word in
								// double quotes leads the list. For example, teh becomes "teh".
								suggestionWords.add(0, "\"" + currentWord
										+ "\"");
							

								suggestionList3.setAdapter(KeyboardSettings
										.createAdapter(getApplicationContext(),
												suggestionWords,
												candidateOffset,
												suggestionList3.getWidth()));
							}

						} catch (Exception e) {
							// A null list makes the check below skip the adapter update, so the
							// strip keeps its current content.
							suggestionWords = null;
						}

						if (suggestionWords != null)
							
							suggestionList3.setAdapter(KeyboardSettings
									.createAdapter(getApplicationContext(),
											suggestionWords, candidateOffset,
											suggestionList3.getWidth()));

					}
				} else {
					ArrayList<String> emptyView = new ArrayList<String>();
					emptyView.add("");
					suggestionList3.setAdapter(KeyboardSettings.createAdapter(
							getApplicationContext(), emptyView, candidateOffset,
							suggestionList3.getWidth()));
				}
			} catch (Exception e) {
				// Any exception while building the list clears the word and swaps the primary
				// panel for the secondary one.
				currentWord = "";
				primaryPanel.setVisibility(View.GONE);
				secondaryPanel.setVisibility(View.VISIBLE);

			}
			super.onPostExecute(aVoid);
		}
	}

	/**
	 * Predicts next-word suggestions from the bigram counts of the previous
	 * word and shows them in the candidate strip.
	 */
	class PredictionTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {

			ArrayList<String> suggestions = new ArrayList<String>();
			suggestions.add("");
			HorizontalListView suggst = suggestionList3;
			suggst.setAdapter(KeyboardSettings.createAdapter(
					getApplicationContext(), suggestions, candidateOffset,
					suggestionList3.getWidth()));
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {

			try {
				if (!currentWord.equals("")) {
					double similarity;
					String guess = "";
					// For "hello wor" this builds "hello wor  | ", which splits into
					// ["hello","wor","","|"]. lastword is the empty token and prefix is "wor", the
					// last typed word. currentWord keeps this suffix after the task ends.
					currentWord = currentWord.trim();
					currentWord = currentWord + " ";
					currentWord = currentWord + " | ";
					// A literal "<s>" becomes "-s-", the token that is left out of the suggestion
					// map below and treated as a sentence start further down.
					currentWord = currentWord.replaceAll("<s>", "-s-");
					String lastword = currentWord.split(" ")[currentWord
							.split(" ").length - 2];
					if (currentWord.split(" ").length >= 3) {
						String prefix = currentWord.split(" ")[currentWord
								.split(" ").length - 3];
						HashSet<String> candidateWords = dictionary
								.getFollowers(prefix);
						// With no followers the task returns early, and suggestionWords keeps
						// whatever value it held before.
						if (candidateWords == null)
							return null;
						ArrayList<String> candidateWord = new ArrayList<String>();
						ArrayList<Integer> candidateFrequency = new ArrayList<Integer>();
						candidateWord.addAll(candidateWords);
						String x;

						// The map is replaced before filling, so counts from an earlier prefix
						// never carry over.
						setSuggestionMap(AnimeSimpleIME.this,
								new HashMap<String, Integer>());
						for (int m = 0; m < candidateWord.size(); m++) {
							x = candidateWord.get(m);
							candidateFrequency.add(dictionary.getCount(prefix,
									candidateWord.get(m)));
							if (!x.equals("-s-"))
								getSuggestionMap(AnimeSimpleIME.this).put(
										x,
										dictionary.getCount(prefix,
												candidateWord.get(m)));

						}
						guess = PredictionHelper.predict(lastword,
								candidateWord, candidateFrequency);

						suggestionWords = PredictionHelper
								.rankSuggestions(getSuggestionMap(AnimeSimpleIME.this));
						similarity = PredictionHelper.similarity(lastword,
								guess);
						// A guess whose similarity to lastword is above 1.0 is dropped.
						if (similarity > 1.0)
							guess = "";

					}
					if (currentWord.split(" ").length >= 3
							&& currentWord.split(" ")[currentWord.split(" ").length - 3]
									.compareTo("-s-") == 0) {
						// Capitalised guess at a sentence start; the result is not used.
						String third = guess
								.substring(0, 1).toUpperCase();
						String quit = guess.substring(1, guess.length());
					}
				}

			} catch (Exception e) {

			}
			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {

			try {

				if (!currentWord.equals("")) {

					if (suggestionWords.size() >= 1 && suggestionWords != null) {

						try{
							// Mappings are applied only on the alphabetic layout. An exception
							// here skips them, but the strip is still updated.
							if(AnimeSimpleIME.getKeyboardView(AnimeSimpleIME.this).isAlphabeticLayout())
							for (int i = 0; i < WordMappings.fromWords
									.size(); i++) {
								String get = WordMappings.fromWords.get(i);
								if (suggestionWords.contains(get) || suggestionWords.contains(get.toLowerCase())) {
									int ind = suggestionWords.indexOf(get);
									if (!suggestionWords.contains(WordMappings.toWords
											.get(i)))
										suggestionWords.add(ind + 1,
												WordMappings.toWords.get(i));
								}
							}
						
						}
						catch(Exception ex){
							
						}
						
						HorizontalListView suggst = suggestionList3;
						suggst.setAdapter(KeyboardSettings.createAdapter(
								getApplicationContext(), suggestionWords,
								candidateOffset, suggestionList3.getWidth()));

					} else {
						// With no predictions, the word is cleared and the secondary panel
						// replaces the primary one.
						currentWord = "";

						primaryPanel.setVisibility(View.GONE);

						secondaryPanel.setVisibility(View.VISIBLE);

					}
				} else {
					currentWord = "";

					primaryPanel.setVisibility(View.GONE);

					secondaryPanel.setVisibility(View.VISIBLE);
					
				}
			} catch (Exception e) {
				currentWord = "";

				primaryPanel.setVisibility(View.GONE);
				secondaryPanel.setVisibility(View.VISIBLE);

			}
			super.onPostExecute(aVoid);
		}
	}
}
