package keyboard.emoji.fonts.emojikeyboard;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Web search screen opened from the keyboard's search button. While it is open the keyboard
 * sends GO in its field to loadUrl (googleSearchEnabled) and closes it on back (closeOnBack).
 */
public class AnimeSearchGoogleActivity extends Activity {

    public static Activity instance;
    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        KeyboardSettings.searchOpen = true;
        KeyboardSettings.googleSearchEnabled = true;
        KeyboardSettings.closeOnBack = true;

        final EditText query = new EditText(this);
        query.setHint("Search");
        query.setSingleLine(true);
        query.setInputType(InputType.TYPE_CLASS_TEXT);
        query.setImeOptions(EditorInfo.IME_ACTION_GO);
        // Reached when another keyboard sends GO; this app's keyboard calls loadUrl itself.
        query.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId != EditorInfo.IME_ACTION_GO)
                    return false;
                loadUrl("http://www.google.co.in/search?hl=en&ie=ISO-8859-1&q=" + Uri.encode(v.getText().toString()));
                return true;
            }
        });
        webView = new WebView(this);
        webView.setWebViewClient(new WebViewClient());

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(query);
        root.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
    }

    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    @Override
    protected void onDestroy() {
        if (instance == this) {
            instance = null;
            KeyboardSettings.searchOpen = false;
            KeyboardSettings.googleSearchEnabled = false;
            KeyboardSettings.closeOnBack = false;
        }
        super.onDestroy();
    }
}
