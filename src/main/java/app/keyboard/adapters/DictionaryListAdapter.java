/*
 * Adapter for the dictionary list. Each row shows a DictionaryItem's name and an icon chosen by
 * its downloaded flag: available when true, download when false. A tap on the row's ripple view is
 * forwarded to the static DictionaryLoad.instance, together with the item, the clicked view and
 * the position. Views are recycled through a ViewHolder kept in each view's tag.
 */
package app.keyboard.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gc.materialdesign.views.RippleView;

import java.util.ArrayList;

import keyboard.emoji.fonts.emojikeyboard.R;

import krkanime.Dictionary.DictionaryLoad;

public class DictionaryListAdapter extends BaseAdapter {
    /**
     * The constructor replaces this empty list with its argument, so the adapter holds the
     * caller's own list rather than a copy.
     */
    ArrayList<DictionaryItem> items = new ArrayList<DictionaryItem>();
    Activity activity;


	public DictionaryListAdapter(Activity activity,
                        ArrayList<DictionaryItem> items) {
	   
        this.activity = activity;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            // Inflates with the activity's inflater and no parent, so the root layout params from
            // the XML are not applied.
            LayoutInflater inflater = activity.getLayoutInflater();
            convertView = inflater.inflate(R.layout.dict_item_green, null);

            holder = new ViewHolder();

            holder.icon=((ImageView) convertView.findViewById(R.id.imageView1));
            holder.title = ((TextView) convertView.findViewById(R.id.textView1));

            RelativeLayout rl_item = ((RelativeLayout) convertView.findViewById(R.id.rl_item));
            holder.rippleButton = (RippleView)convertView.findViewById(R.id.llm);

            convertView.setTag(holder);
          } else {
              holder = (ViewHolder) convertView.getTag();
          }

          // getItem returns Object, so the row model is cast back to DictionaryItem.
          final DictionaryItem item = (DictionaryItem) getItem(position);
          // Both branches set the icon, so a recycled row never keeps the previous item's icon.
          if(item.downloaded)
              holder.icon.setBackgroundResource(R.drawable.ic_available);
          else
              holder.icon.setBackgroundResource(R.drawable.ic_download);



        holder.title.setText(item.name);



        // The listener is set on every bind and captures this item and position, so a recycled row
        // reports the entry it shows now.
        holder.rippleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DictionaryLoad.instance.onDictionaryItemClick(item, v, position);
            }
        });

        return convertView;
    }



     private class ViewHolder {
        ImageView icon;
        TextView title;
         RippleView rippleButton;
    }

}
