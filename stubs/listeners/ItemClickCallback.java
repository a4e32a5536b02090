// Stand-in for the material dialog library's list item-click listener, which no registry here serves.
package listeners;

import android.view.View;
import android.widget.AdapterView;

public interface ItemClickCallback {
    void onItemClick(AdapterView<?> parent, View view, int position, long id);
}
