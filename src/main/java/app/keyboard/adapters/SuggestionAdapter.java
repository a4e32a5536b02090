package app.keyboard.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import keyboard.emoji.fonts.emojikeyboard.AnimeSimpleIME;

/**
 * Saved templates shown under the keyboard. The filter keeps the templates that start with or
 * contain the last sentence typed (starting ones first); tapping a row types the template.
 */
public class SuggestionAdapter extends BaseAdapter implements Filterable {
    private final Context context;
    private final List<String> templates;
    private List<String> shown;
    private Filter filter;

    public SuggestionAdapter(Context context, List<String> templates) {
        this.context = context;
        this.templates = templates;
        this.shown = new ArrayList<String>(templates);
    }

    public int getCount() {
        return shown.size();
    }

    public Object getItem(int position) {
        return shown.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        TextView row = (TextView) convertView;
        if (row == null) {
            row = (TextView) LayoutInflater.from(context)
                    .inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        final String template = shown.get(position);
        row.setText(template);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnimeSimpleIME.commitWord(template);
            }
        });
        return row;
    }

    public Filter getFilter() {
        if (filter == null) {
            filter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    // The list may be added to on the main thread, so filter a copy.
                    List<String> all = new ArrayList<String>(templates);
                    String text = constraint == null ? "" : constraint.toString().trim().toLowerCase();
                    List<String> starts = new ArrayList<String>();
                    List<String> contains = new ArrayList<String>();
                    for (String t : all) {
                        String lower = t.toLowerCase();
                        if (lower.startsWith(text)) {
                            starts.add(t);
                        } else if (lower.contains(text)) {
                            contains.add(t);
                        }
                    }
                    starts.addAll(contains);
                    FilterResults results = new FilterResults();
                    results.values = starts;
                    results.count = starts.size();
                    return results;
                }

                @SuppressWarnings("unchecked")
                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    shown = (List<String>) results.values;
                    notifyDataSetChanged();
                    // Nothing matches: the IME goes back to its word suggestion bar.
                    if (results.count == 0 && AnimeSimpleIME.inputService instanceof AnimeSimpleIME) {
                        ((AnimeSimpleIME) AnimeSimpleIME.inputService).showPrimaryPanel();
                    }
                }
            };
        }
        return filter;
    }
}
