/*
 * Settings tab for the keyboard height in portrait and landscape, the suggestion text size and the
 * emoji style sample. onCreateView first derives default pixel heights from the display, then
 * initSeekBars positions the three seek bars from KeyboardSettings, and only after that are
 * listeners attached, each acting in onStopTrackingTouch only. toProgressLevel buckets a height
 * bar's 0 to 100 position into five levels, and each level maps to the default height plus or
 * minus a dp offset. Both the pixel height and the raw position are saved through
 * AnimeKeyboardSettingActivity.prefsEditor. The emoji button opens a dialog whose choice updates
 * KeyboardSettings.isAndroidEmoji, the sample image and the stored preference.
 */
package app.settings;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import keyboard.emoji.fonts.emojikeyboard.AnimeKeyboardSettingActivity;
import keyboard.emoji.fonts.emojikeyboard.KeyboardSettings;
import keyboard.emoji.fonts.emojikeyboard.R;

public class KeyboardDisplayFragment extends Fragment {
    SeekBar heightSeekBar,landHeightSeekBar,textSizeSeekBar;
    /**
     * Pixel defaults, computed in onCreateView and 0 until then. initSeekBars copies defaultHeight
     * into KeyboardSettings on first use, so it must run after the defaults are set.
     */
    int defaultHeight=0,defaultLandHeight=0;
    /**
     * Preview of the chosen emoji style. It is set here when the tab opens and swapped again by
     * the dialog handlers.
     */
    ImageView sampleImage;
    ImageButton changeEmojiButton;

    private void setupFonts(View d){
        Typeface.createFromAsset(requireActivity().getAssets(), "heavy.otf");
        Typeface book = Typeface.createFromAsset(requireActivity().getAssets(), "book.otf");
        ((TextView) d.findViewById(R.id.simpletext8)).setTypeface(book);
        ((TextView) d.findViewById(R.id.simpletext9)).setTypeface(book);
        ((TextView) d.findViewById(R.id.simpletext10)).setTypeface(book);
        ((TextView) d.findViewById(R.id.emojitext)).setTypeface(book);
    }

    private void initSeekBars(View d) {
        sampleImage=(ImageView)d.findViewById(R.id.EmojiSample);
        changeEmojiButton=(ImageButton)d.findViewById(R.id.changeEmoji);
        // Shows the sample for the stored style so the tab opens matching the saved choice.
        if (KeyboardSettings.isAndroidEmoji) {
            sampleImage.setBackgroundResource(R.drawable.android_sample);
        } else {
            sampleImage.setBackgroundResource(R.drawable.iphone_sample);
        }
        changeEmojiButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openEmojiDialog(KeyboardDisplayFragment.this);
                    }
                }
        );

        heightSeekBar = (SeekBar) d.findViewById(R.id.seekBarHeight);
        // A range of 0 to 100 gives toProgressLevel five bands, each 20 positions wide.
        heightSeekBar.setMax(100);

        KeyboardSettings.setKeyboardPadding(requireActivity().getApplicationContext(), 20);

        // A value of -1 marks a height never chosen. The default is adopted in memory and the bar
        // is placed at 25. toProgressLevel puts 25 in level 1, the level that maps to exactly
        // defaultHeight, so the bar and the height agree. Nothing is saved until the user drags
        // the bar.
        if (KeyboardSettings.keyboardHeight == -1) {
            KeyboardSettings.keyboardHeight = defaultHeight;
            heightSeekBar.setProgress(25);
        } else {
            // The exact saved position is restored instead of being derived from the pixel height,
            // because five bands cannot be turned back into a single position.
            heightSeekBar.setProgress(KeyboardSettings.progressDefault);
        }
        landHeightSeekBar = (SeekBar) d.findViewById(R.id.seekBarLandHeight);
        landHeightSeekBar.setMax(100);

        KeyboardSettings.setKeyboardPadding(requireActivity().getApplicationContext(), 20);

        // Same marker for landscape. Position 50 falls in level 2, the level that maps to exactly
        // defaultLandHeight.
        if (KeyboardSettings.keyboardHeightLand == -1) {
            KeyboardSettings.setKeyboardPadding(requireActivity().getApplicationContext(), 20);
            KeyboardSettings.keyboardHeightLand = defaultLandHeight;
            landHeightSeekBar.setProgress(50);
        } else {
            landHeightSeekBar.setProgress(KeyboardSettings.progressDefaultLand);
        }

        textSizeSeekBar = (SeekBar) d.findViewById(R.id.seekBarTextSize);
        // Positions 0 to 9 stand for suggestion text sizes 10 to 19.
        textSizeSeekBar.setMax(9);
        // % 10 turns a stored size back into a position: size 14 gives 4. A size of 20 or more
        // would wrap, so 20 shows as 0.
        textSizeSeekBar.setProgress(KeyboardSettings.suggestionTextSize % 10);
    }

    // Maps a 0-100 seek bar value to one of five height steps.
    private int toProgressLevel(int progress) {
        // Each band includes its upper bound: 20 gives 0, 21 gives 1, 60 gives 2 and 100 gives 4.
        // Negative values pass the first test and return 0, and values above 100 fall through to 0
        // as well.
        if (progress <= 20) {
            return 0;
        } else if (progress <= 40) {
            return 1;
        } else if (progress <= 60) {
            return 2;
        } else if (progress <= 80) {
            return 3;
        } else if (progress <= 100) {
            return 4;
        } else
            return 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View d = inflater.inflate(R.layout.diplay_tab, container, false);

        // The defaults are a third of the long side and half the short side, whichever way the
        // screen is held. For 1080x2340, defaultHeight is 780 and defaultLandHeight is 540.
        WindowManager wm = (WindowManager) requireActivity().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        defaultHeight = Math.max(metrics.heightPixels, metrics.widthPixels) / 3;
        defaultLandHeight = Math.min(metrics.heightPixels, metrics.widthPixels) / 2;

        setupFonts(d);
        // Must run after the defaults above, which it may copy into KeyboardSettings, and before
        // the listeners below, which use the seek bar fields it assigns.
        initSeekBars(d);

        heightSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The work happens only when the finger lifts, so one drag leads to one save
                // rather than one save per intermediate position.
                int progress = heightSeekBar.getProgress();

                int value=0;
                // Portrait levels offset defaultHeight by -20, 0, +60, +110 and +160 dp, converted
                // with KeyboardSettings.dpToPx. With defaultHeight 780, level 1 stores 780, and
                // level 0 stores 780 minus the pixel size of 20dp.
                switch(toProgressLevel(progress))
                {
                    case 0:
                    {
                        value=defaultHeight-KeyboardSettings.dpToPx(requireActivity().getApplicationContext(),20);
                        KeyboardSettings.keyboardHeight=value;
                        break;
                    }
                    case 1:
                    {
                        value=defaultHeight;
                        KeyboardSettings.keyboardHeight=value;
                        break;
                    }
                    case 2:
                    {
                        value=defaultHeight+ KeyboardSettings.dpToPx(requireActivity().getApplicationContext(),60);
                        KeyboardSettings.keyboardHeight=value;
                        break;
                    }
                    case 3:
                    {
                        value=defaultHeight+ KeyboardSettings.dpToPx(requireActivity().getApplicationContext(),110);
                        KeyboardSettings.keyboardHeight=value;
                        break;
                    }
                    case 4:
                    {
                        value=defaultHeight+ KeyboardSettings.dpToPx(requireActivity().getApplicationContext(),160);
                        KeyboardSettings.keyboardHeight=value;
                        break;
                    }
                    default:
                    {
                        // toProgressLevel returns only 0 to 4, so this fallback is never chosen;
                        // it gives the same height as level 1.
                        value=defaultHeight;
                        KeyboardSettings.keyboardHeight=value;
                        break;
                    }
                }

                // Both values are kept: the pixel height, and the raw position that initSeekBars
                // reads back through progressDefault to place the bar. commit writes both before
                // returning.
                KeyboardSettings.progressDefault = progress;
                AnimeKeyboardSettingActivity.prefsEditor.putInt("keyboardHeight", KeyboardSettings.keyboardHeight);
                AnimeKeyboardSettingActivity.prefsEditor.putInt("progressDefault", progress);
                AnimeKeyboardSettingActivity.prefsEditor.commit();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
            }
        });

        landHeightSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = landHeightSeekBar.getProgress();
                int value=0;
                // Landscape steps are smaller, offsetting defaultLandHeight by -20, -10, 0, +20
                // and +40 dp, with level 2 equal to the default. For example, position 45 gives
                // level 2 and stores defaultLandHeight unchanged.
                switch(toProgressLevel(progress))
                {
                    case 0:
                        KeyboardSettings.setKeyboardPadding(requireActivity().getApplicationContext(), 20);
                        value=defaultLandHeight-KeyboardSettings.dpToPx(requireActivity().getApplicationContext(),20);
                        KeyboardSettings.keyboardHeightLand=value;
                        break;

                    case 1:
                        value=defaultLandHeight-KeyboardSettings.dpToPx(requireActivity().getApplicationContext(),10);
                        KeyboardSettings.keyboardHeightLand=value;
                        break;

                    case 2:
                        value=defaultLandHeight;
                        KeyboardSettings.keyboardHeightLand=value;
                        break;

                    case 3:
                        value=defaultLandHeight+ KeyboardSettings.dpToPx(requireActivity().getApplicationContext(),20);
                        KeyboardSettings.keyboardHeightLand=value;
                        break;

                    case 4:
                        value=defaultLandHeight+ KeyboardSettings.dpToPx(requireActivity().getApplicationContext(),40);
                        KeyboardSettings.keyboardHeightLand=value;
                        break;

                    default:
                        value=defaultLandHeight;
                        KeyboardSettings.keyboardHeightLand=value;
                        break;

                }

                // Same save as in portrait, under the Land keys, so the matching branch of
                // initSeekBars can restore the bar.
                KeyboardSettings.progressDefaultLand = progress;
                AnimeKeyboardSettingActivity.prefsEditor.putInt("keyboardHeightLand", KeyboardSettings.keyboardHeightLand);
                AnimeKeyboardSettingActivity.prefsEditor.putInt("progressDefaultLand", progress);
                AnimeKeyboardSettingActivity.prefsEditor.commit();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {

            }
        });

        textSizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Adds 10 back, so position 3 saves size 13. This reverses the % 10 used when the
                // bar is placed.
                KeyboardSettings.suggestionTextSize = textSizeSeekBar.getProgress() + 10;
                AnimeKeyboardSettingActivity.prefsEditor.putInt("suggetiontextsize", KeyboardSettings.suggestionTextSize);
                AnimeKeyboardSettingActivity.prefsEditor.commit();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
            }
        });

        return d;
    }

    /**
     * Six targets split into two choices. textView1, checkBox1 and the top row select the Android
     * style, but only when KeyboardSettings.isEmojiSupported; otherwise they show a toast.
     * textView2, checkBox2 and the bottom row select the other style without any check. Every
     * handler dismisses the dialog, whatever the outcome.
     */
    private void showEmojiSelectDialog(){
        LayoutInflater inflater = (LayoutInflater) requireActivity().getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent; setContentView at the end attaches it to the dialog.
        View dialogView = inflater.inflate(R.layout.emoji_select_dialog, null);

             final Dialog dialog = new Dialog(requireActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        RelativeLayout top=(RelativeLayout) dialogView.findViewById(R.id.top);
        RelativeLayout bot=(RelativeLayout) dialogView.findViewById(R.id.bottom);
        final CheckBox c1=(CheckBox)dialogView.findViewById(R.id.checkBox1);
        final CheckBox c2=(CheckBox)dialogView.findViewById(R.id.checkBox2);
        final TextView t1=(TextView) dialogView.findViewById(R.id.textView1);
        final TextView t2=(TextView) dialogView.findViewById(R.id.textView2);

        // Checks the box for the stored style so the dialog opens showing the current choice.
        if(KeyboardSettings.isAndroidEmoji) {
            c1.setChecked(true);
            c2.setChecked(false);
        }
        else {
            c1.setChecked(false);
            c2.setChecked(true);
        }
        t1.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // When support is missing, only the toast appears: the flag, the sample
                        // and the preference stay unchanged, and the dialog still closes.
                        if (KeyboardSettings.isEmojiSupported) {
                            c1.setChecked(true);
                            c2.setChecked(false);
                            KeyboardSettings.isAndroidEmoji = true;
                            sampleImage.setBackgroundResource(R.drawable.android_sample);
                            AnimeKeyboardSettingActivity.prefsEditor.putBoolean("isAndroidEmoji", KeyboardSettings.isAndroidEmoji);
                            // useApply picks between apply, which writes in the background, and
                            // commit, which writes before returning. All six handlers make this
                            // same choice.
                            if (KeyboardSettings.useApply)
                                AnimeKeyboardSettingActivity.prefsEditor.apply();
                            else
                                AnimeKeyboardSettingActivity.prefsEditor.commit();

                        } else {
                            Toast.makeText(requireActivity(), "Sorry! Your Device Not Supported Emoji.", Toast.LENGTH_LONG).show();
                        }
                        dialog.dismiss();
                    }
                }
        );

        t2.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The other style is always accepted, so no support check is made here.
                        c1.setChecked(false);
                        c2.setChecked(true);
                        sampleImage.setBackgroundResource(R.drawable.iphone_sample);
                        KeyboardSettings.isAndroidEmoji = false;
                        AnimeKeyboardSettingActivity.prefsEditor.putBoolean("isAndroidEmoji", KeyboardSettings.isAndroidEmoji);
                        if (KeyboardSettings.useApply)
                            AnimeKeyboardSettingActivity.prefsEditor.apply();
                        else
                            AnimeKeyboardSettingActivity.prefsEditor.commit();
                        dialog.dismiss();
                    }
                }
        );

        // A CheckBox flips its own state before its click listener runs. This handler then sets
        // both boxes explicitly, so exactly one is checked after a successful switch.
        c1.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (KeyboardSettings.isEmojiSupported) {
                            c1.setChecked(true);
                            c2.setChecked(false);
                            sampleImage.setBackgroundResource(R.drawable.android_sample);
                            KeyboardSettings.isAndroidEmoji = true;
                            AnimeKeyboardSettingActivity.prefsEditor.putBoolean("isAndroidEmoji", KeyboardSettings.isAndroidEmoji);
                            if (KeyboardSettings.useApply)
                                AnimeKeyboardSettingActivity.prefsEditor.apply();
                            else
                                AnimeKeyboardSettingActivity.prefsEditor.commit();
                        } else {
                            Toast.makeText(requireActivity(), "Sorry! Your Device Not Supported Emoji.", Toast.LENGTH_LONG).show();
                        }
                        dialog.dismiss();
                    }
                }
        );

        c2.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        c1.setChecked(false);
                        c2.setChecked(true);
                        sampleImage.setBackgroundResource(R.drawable.iphone_sample);
                        KeyboardSettings.isAndroidEmoji = false;
                        AnimeKeyboardSettingActivity.prefsEditor.putBoolean("isAndroidEmoji", KeyboardSettings.isAndroidEmoji);
                        if (KeyboardSettings.useApply)
                            AnimeKeyboardSettingActivity.prefsEditor.apply();
                        else
                            AnimeKeyboardSettingActivity.prefsEditor.commit();
                        dialog.dismiss();
                    }
                }
        );

        // The row handlers repeat the checkbox and label logic, so a tap anywhere on a row has the
        // same effect.
        top.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (KeyboardSettings.isEmojiSupported) {
                            c1.setChecked(true);
                            c2.setChecked(false);
                            sampleImage.setBackgroundResource(R.drawable.android_sample);
                            KeyboardSettings.isAndroidEmoji = true;
                            AnimeKeyboardSettingActivity.prefsEditor.putBoolean("isAndroidEmoji", KeyboardSettings.isAndroidEmoji);
                            if (KeyboardSettings.useApply)
                                AnimeKeyboardSettingActivity.prefsEditor.apply();
                            else
                                AnimeKeyboardSettingActivity.prefsEditor.commit();

                        } else {
                            Toast.makeText(requireActivity(), "Sorry! Your Device Not Supported Emoji.", Toast.LENGTH_LONG).show();
                        }
                        dialog.dismiss();
                    }
                }
        );

        bot.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        c1.setChecked(false);
                        c2.setChecked(true);
                        sampleImage.setBackgroundResource(R.drawable.iphone_sample);
                        KeyboardSettings.isAndroidEmoji = false;
                        AnimeKeyboardSettingActivity.prefsEditor.putBoolean("isAndroidEmoji", KeyboardSettings.isAndroidEmoji);
                        if (KeyboardSettings.useApply)
                            AnimeKeyboardSettingActivity.prefsEditor.apply();
                        else
                            AnimeKeyboardSettingActivity.prefsEditor.commit();
                        dialog.dismiss();
                    }
                }
        );
        // The content is attached only after every listener is wired, and the dialog is shown
        // last.
        dialog.setContentView(dialogView);
        dialog.show();
    }



    /**
     * Static entry point that forwards to the private dialog method. The button listener in
     * initSeekBars calls it with this fragment.
     */
    static void openEmojiDialog(KeyboardDisplayFragment context)
    {
        context.showEmojiSelectDialog();
    }

    /**
     * Static access to the private toProgressLevel for code that holds a fragment instance. For
     * example, 35 returns 1 and 81 returns 4.
     */
    static int getProgressLevel(KeyboardDisplayFragment context,int progress)
    {
        return context.toProgressLevel(progress);
    }
}
