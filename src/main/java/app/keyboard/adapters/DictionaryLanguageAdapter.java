/*
 * List adapter for choosing a keyboard language. Each row shows its item text up to the last dot
 * and is highlighted when its position equals KeyboardSettings.selectedLanguage. Tapping a row
 * saves that position, parses the text after the last dot as layoutIndex, and derives a dictionary
 * name. If that dictionary's text file exists, it starts an asynchronous DictionaryLoadTask. It
 * then saves the choice to shared preferences, tells the input service to return to its default
 * language, and redraws the list.
 */
package app.keyboard.adapters;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import keyboard.emoji.fonts.emojikeyboard.AnimeSimpleIME;
import keyboard.emoji.fonts.emojikeyboard.KeyboardSettings;
import keyboard.emoji.fonts.emojikeyboard.R;

import preferences.PrefsKeys;
import prediction.DictionaryLoadTask;

/**
 * Dictionary language list where each item has the form name.code, so "English.3" shows "English"
 * and sets layoutIndex to 3.
 */
public class DictionaryLanguageAdapter extends BaseAdapter {
    Context context = null;
    ArrayList<String> items;
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    private LayoutInflater inflater;

    public DictionaryLanguageAdapter(Context context, ArrayList<String> items) {
        this.context = context;
        this.items = items;
        prefs = context.getSharedPreferences(PrefsKeys.PREFS_NAME, Context.MODE_PRIVATE);
        // One editor is created for the adapter's lifetime and reused by every row click.
        editor = prefs.edit();
        inflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Derives the dictionary name: if the item contains '(', the name is everything before it;
     * otherwise it is everything before the first dot. For example, "French(fr).2" gives "French"
     * and "German.5" gives "German", while an item with neither character is used whole.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void selectDictionary(String _dictName) {

        if(!_dictName.contains("("))
        {
            if (_dictName.indexOf(".", 0) >= 0) {
                _dictName = _dictName.substring(0, _dictName.indexOf(".", 0));
            }
        }
        else
        {
            _dictName = _dictName.substring(0, _dictName.indexOf("(", 0));

        }

        // The name is stored globally before the file check, so selectedLangName changes even when
        // no dictionary file exists.
        KeyboardSettings.selectedLangName = _dictName;
        // Looks for dataDirectory/dictionaries/<name>.txt; for example, "German.5" leads to
        // German.txt.
        File dictFile = new File(KeyboardSettings.dataDirectory + "/dictionaries/" + _dictName + ".txt");

    	  if (dictFile.exists()) {

            DictionaryLoadTask dictionaryLoadTask = new DictionaryLoadTask(context);
            // Running on THREAD_POOL_EXECUTOR lets this load run alongside other AsyncTasks
            // instead of queueing behind them on the serial executor.
            dictionaryLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, dictFile);

    	}
    }

    public String getItem(int position) {
        return items.get(position);
    }


    public int getCount() {
        return items.size();
    }


    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.keypad_langs_item_green, null);

            holder = new ViewHolder();
            holder.label = (TextView) convertView.findViewById(R.id.textlang);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Each item must contain a dot: otherwise lastIndexOf returns -1 and substring throws.
        String itemVal = items.get(position).substring(0, items.get(position).lastIndexOf("."));
        holder.label.setText(itemVal);
        if (KeyboardSettings.selectedLanguage == position) {
            convertView.setBackgroundResource(R.drawable.patti_bg_selected);
        }
        else
        {
            convertView.setBackgroundResource(R.drawable.patti_bg_unselected);
        }
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                KeyboardSettings.selectedLanguage = position;
                // The text after the last dot must parse as an int, or parseInt throws
                // NumberFormatException.
                KeyboardSettings.layoutIndex = Integer.parseInt(items.get(position).substring(items.get(position).lastIndexOf(".") + 1, items.get(position).length()));
                // This runs before the preference writes because selectDictionary sets
                // selectedLangName, which is saved just below.
                loadDictionary(items.get(position).toString());
                editor.putInt("CurrLang", KeyboardSettings.layoutIndex);
                editor.putInt("SelectLang", KeyboardSettings.selectedLanguage);
                editor.putString("SelectLangName", KeyboardSettings.selectedLangName);
                // commit writes synchronously, so all three keys are stored before the input
                // service is told to switch.
                editor.commit();
                ((AnimeSimpleIME) AnimeSimpleIME.inputService).returnToDefaultLanguage();
                // The redraw moves the selected background to the row that was just tapped.
                notifyDataSetChanged();
            }
        });
		return convertView;
    }


    private void loadDictionary(String language)
    {
        selectDictionary(language);
    }
    static class ViewHolder {
        protected TextView label;
    }
}
