// Stand-in for the material design library's list dialog, not served here: a title,
// a list of items reported through ItemClickCallback, and two text buttons that close the dialog.
package com.gc.materialdesign.views;

import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import listeners.ItemClickCallback;

public class ListDialog extends Dialog {
    private final TextView title;
    private final ListView list;
    private final Button acceptButton, cancelButton;

    public ListDialog(Context context, String[] items) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad / 2);
        title = new TextView(context);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        title.setPadding(0, 0, 0, pad / 2);
        title.setVisibility(View.GONE);
        root.addView(title);
        list = new ListView(context);
        list.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, items));
        root.addView(list);
        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(android.view.Gravity.END);
        cancelButton = addButton(buttons);
        acceptButton = addButton(buttons);
        root.addView(buttons);
        setContentView(root);
    }

    // A button stays hidden until it is given a text; either one closes the dialog.
    private Button addButton(LinearLayout bar) {
        Button b = new Button(getContext(), null, android.R.attr.borderlessButtonStyle);
        b.setVisibility(View.GONE);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        bar.addView(b);
        return b;
    }

    private static void showText(TextView view, String text) {
        view.setText(text);
        view.setVisibility(text == null ? View.GONE : View.VISIBLE);
    }

    /** Title text. */
    public ListDialog title(String text) {
        showText(title, text);
        return this;
    }

    /** Title colour. */
    public ListDialog titleColor(int color) {
        title.setTextColor(color);
        return this;
    }

    /** Accept button text. */
    public ListDialog acceptText(String text) {
        showText(acceptButton, text);
        return this;
    }

    /** Cancel button text. */
    public ListDialog cancelText(String text) {
        showText(cancelButton, text);
        return this;
    }

    /** Item tap listener; position indexes the items given to the constructor. */
    public void setItemClickCallback(final ItemClickCallback callback) {
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                callback.onItemClick(parent, view, position, id);
            }
        });
    }
}
