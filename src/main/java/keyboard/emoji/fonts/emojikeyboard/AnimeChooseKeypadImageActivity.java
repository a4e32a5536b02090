/*
 * Drives a keyboard customization screen: a live preview of the key grid is restyled as the user
 * picks a background photo, a background color, a key text color, a font, a key transparency and a
 * portrait or landscape target. Each choice is written both to static KeyboardSettings fields and
 * to SharedPreferences. Most paths then call showProgress, rebuild the preview after 2 seconds
 * with applyKeyboardStyle, clearKeyBackgrounds and applyKeyBackgrounds, and close the dialog and
 * offer an interstitial ad after 3 seconds. Photos come from the camera or the gallery through
 * tempPhotoFile, are downsampled and turned upright in a background task, and then go to
 * AnimeImageCropActivity, whose result reloads the preview from the app directory. The isLandscape
 * field decides which orientation-specific keys and files are used, and onCreate must bind all
 * views and load the key and top drawables before its first refresh.
 */
package keyboard.emoji.fonts.emojikeyboard;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import app.keyboard.adapters.CustomColorAdapter;
import app.keyboard.adapters.FontListAdapter;
import adevents.AdEventListener;
import ads.AdError;
import ads.AdManager;
import ads.NetworkChecker;
import listeners.ItemClickCallback;
import ninepatch.NinePatchFactory;
import preferences.PrefsKeys;
import com.flask.colorpicker.ColorChangeListener;
import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.builder.ColorPickerButtonListener;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.gc.materialdesign.views.ListDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Activity behind the customization screen. Its state lives in its own fields and in
 * KeyboardSettings statics, and the inner AsyncTask classes share fields such as isLandscape,
 * savedPos, prefsEditor and tempPhotoFile, some of them from background threads.
 */
@TargetApi(9)
public class AnimeChooseKeypadImageActivity extends Activity {

    ImageButton settingsButton;
    ImageButton portraitButton, landscapeButton;
    /**
     * Which orientation the user is editing; false is portrait. It picks the preference keys
     * written on a color pick, the preview image file, the preview weights and the "flg" extra
     * sent to the crop screen, so it must be set before any of those steps run.
     */
    boolean isLandscape = false;

    // keyboard portion
    ImageButton qKey, wKey, eKey, rKey, tKey, yKey, uKey, iKey, oKey, pKey,
            aKey, sKey, dKey, fKey, gKey, hKey, jKey, kKey, lKey, zKey, xKey,
            cKey, vKey, bKey, nKey, mKey, dotKey, commaKey, shiftKey, deleteKey,
            enterKey, numKey, menuButton, closeButton, emojiButton, searchButton, spaceKey;
    TextView qLabel, wLabel, eLabel, rLabel, tLabel, yLabel, uLabel, iLabel,
            oLabel, pLabel, aLabel, sLabel, dLabel, fLabel, gLabel, hLabel,
            jLabel, kLabel, lLabel, zLabel, xLabel, cLabel, vLabel, bLabel,
            nLabel, mLabel, dotLabel, commaLabel, numLabel;
    ImageView deleteIcon, shiftIcon, spaceIcon, enterIcon;
    Drawable deleteDrawable, shiftDrawable, spaceDrawable, enterDrawable, closeDrawable, menuDrawable, emojiDrawable, searchDrawable;
    Typeface keyTypeface;
    NinePatchDrawable keyboardNinePatch;
    SharedPreferences prefs;
    /**
     * One editor shared by every writer in the class. Most writes end with apply() when
     * KeyboardSettings.useApply is set, which saves asynchronously, or commit() otherwise, which
     * writes before returning; the alarm and permission paths always commit.
     */
    SharedPreferences.Editor prefsEditor;
    Drawable topBackground;
    /**
     * Preset position read from the "tmpPos" preference in onCreate; it indexes keyBackgroundIds
     * and topBgIds and is passed to the preset appliers in ApplyBackgroundTask.
     */
    int savedPos = 0;
    SeekBar transparencySeekBar;
    TextView percentageText;
    LinearLayout.LayoutParams layoutParams;
    /**
     * Settings popup entries; their positions must stay in step with the switch in
     * showSettingsPopup, where 0 shares the app and 1 opens the rating page.
     */
    String[] menuItems = {"Tell Your Friend", "Rate Us"};
    RelativeLayout buttonLayout;
    RelativeLayout previewLayout;
    ImageView previewImage;

    ProgressDialog progressDialog;
    /**
     * Static so the camera intent, the permission handler and both image tasks point at one file.
     * onCreate assigns it, so nothing that reads it may run before onCreate.
     */
    public static File tempPhotoFile;
    ImageView chooseBgButton;
    /**
     * Display names for the font list. loadFontNames replaces this list, and a name's position is
     * the font index stored under "CurrFontStyle".
     */
    ArrayList<String> fontNames = new ArrayList<String>();
    /**
     * Swatches for both color strips. Position 0 is a picker slot: both click handlers open a
     * color picker for it and return, so its value is never applied; the other entries are used
     * directly as color ints.
     */
    final int[] colorPalette = {0, -14521120, -1092784, -1294214, -5552196, -12627531, -14575885, -10011977, -14273992,
            -8825528, -16611119, -16742021, -16757440, -13154481, -10453621, -16728876, -12434878, -10354454,
            -11922292, -6381922, -8825528, -2937041, -12756226, -12232092, -14983648, -37120, -10011977,
            -8708190, -16725933, -16540699, -720809, -769226, -16742021, -2818048, -16752540, -14606047, -16728155};
    /**
     * Last chosen color. applyTextColor copies it into KeyboardSettings.textColor, so it must be
     * set before that call; bindKeyViews resets it from the top_bg color resource.
     */
    int currentColor = Color.YELLOW;
    HorizontalListView bgColorList, fontColorList, fontList;
    RelativeLayout imageLayout, fontColorLayout, fontSelectLayout;
    ImageView colorButton, bgColorButton, fontButton;
    public NetworkChecker networkChecker;
    public AdManager adManager;
    /**
     * Read from the "NotificationFlg" extra; when true, leaving the screen reschedules the daily
     * reminder alarm in onBackPressed and onDestroy.
     */
    boolean fromNotification;
    /**
     * One nine-patch shared by all key buttons, so the single setAlpha in applyKeyboardStyle
     * changes the transparency of every key at once.
     */
    NinePatchDrawable keyboardBackground;
    /**
     * Starting color of both color picker dialogs; no code in this class changes it.
     */
    private int defaultPickerColor = Color.WHITE;
    LinearLayout weightLayout;
    /**
     * Attached to chooseBgButton in onCreate; each tap opens the photo source dialog.
     */
    View.OnClickListener choosePhotoListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showPhotoChooser();
        }
    };
    /**
     * Key backgrounds by preset position. Entry i must line up with topBgIds[i], since one saved
     * position indexes both, and that position must lie between 0 and 11 for the lookup to
     * succeed.
     */
    int[] keyBackgroundIds = {
            R.drawable.key_unpresed10,
            R.drawable.key_unpresed20,
            R.drawable.key_unpresed30,
            R.drawable.key_unpresed40,
            R.drawable.key_unpresed50,
            R.drawable.key_unpresed60,
            R.drawable.key_unpresed70,
            R.drawable.key_unpresed80,
            R.drawable.key_unpresed90,
            R.drawable.key_unpresed100,
            R.drawable.key_unpresed110,
            R.drawable.key_unpresed120,};
    /**
     * Top bar backgrounds, parallel to keyBackgroundIds and indexed by the same saved position.
     */
    int[] topBgIds = {
            R.drawable.top_bg10,
            R.drawable.top_bg20,
            R.drawable.top_bg30,
            R.drawable.top_bg40,
            R.drawable.top_bg50,
            R.drawable.top_bg60,
            R.drawable.top_bg70,
            R.drawable.top_bg80,
            R.drawable.top_bg90,
            R.drawable.top_bg100,
            R.drawable.top_bg110,
            R.drawable.top_bg120,};
    View.OnClickListener bgColorListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!isLandscape) {
                KeyboardSettings.portraitBgColorChanged = false;
                prefsEditor.putBoolean("ispotraitbgcolorchange", false);
            } else {
                KeyboardSettings.landscapeBgColorChanged = false;
                prefsEditor.putBoolean("islandscapebgcolorchange", false);
            }

            if (!isLandscape) {
                KeyboardSettings.portraitBgColorSetId = 0;
                prefsEditor.putInt("backgroundColorsetid", 0);

            } else {
                KeyboardSettings.landscapeBgColorSetId = 0;
                prefsEditor.putInt("backgroundColorsetidLand", 0);
            }

            if (KeyboardSettings.useApply) {
                prefsEditor.apply();
            } else {
                prefsEditor.commit();
            }

            if (KeyboardSettings.useApply) {
                new ApplyBackgroundTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                new ApplyBackgroundTask().execute();
            }

            if (!KeyboardSettings.isPortraitPhotoSet || !KeyboardSettings.isLandscapePhotoSet) {
                cancelNotification();
            }


        }
    };
    /**
     * Request code shared by requestCameraPermission and onRequestPermissionsResult, so a camera
     * grant can launch the camera straight away.
     */
    int cameraRequestCode = 2122;

    /**
     * Fills the background color strip from colorPalette and handles taps. A swatch tap saves the
     * color and the orientation's set id, then runs the progress cycle: rebuild at 2 seconds,
     * dialog closed and ad offered at 3 seconds.
     */
    private void setupBgColorList() {
        final Typeface keyTypefacedefault = Typeface.createFromAsset(getAssets(), "heavy.otf");

        RelativeLayout imageBgLayout = (RelativeLayout) findViewById(R.id.ImageBgLayout);
        RelativeLayout opacityLayout = (RelativeLayout) findViewById(R.id.OpacityLayout);

        bgColorList = (HorizontalListView) findViewById(R.id.BgColorList);
        CustomColorAdapter colorAdapter = new CustomColorAdapter(getApplicationContext(), colorPalette);

        bgColorList.setAdapter(colorAdapter);

        bgColorList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int index,
                                    long arg3) {

                // Index 0 is the custom color slot, so it opens the full picker, which saves the
                // color itself.
                if (index == 0) {
                    showColorPickerDialog();
                    return;
                }

                // Both fields take the swatch color; defaultBgColor is what updatePreviewImage
                // paints when a color flag is set.
                currentColor = KeyboardSettings.defaultBgColor = colorPalette[index];

                // Only the edited orientation records which swatch was picked, under
                // "backgroundColorsetid" or "backgroundColorsetidLand".
                if (!isLandscape) {
                    KeyboardSettings.portraitBgColorSetId = index;
                    prefsEditor.putInt("backgroundColorsetid", index);
                } else {
                    KeyboardSettings.landscapeBgColorSetId = index;
                    prefsEditor.putInt("backgroundColorsetidLand", index);
                }

                // Both orientation flags are set even though the set id above is per orientation,
                // so a swatch pick switches both previews from photo to solid color.
                KeyboardSettings.portraitBgColorChanged = true;
                prefsEditor.putBoolean("ispotraitbgcolorchange", true);

                KeyboardSettings.landscapeBgColorChanged = true;
                prefsEditor.putBoolean("islandscapebgcolorchange", true);

                prefsEditor.putInt("defaultBgColor", KeyboardSettings.defaultBgColor);

                // commit() writes before returning; apply() returns at once and writes in the
                // background.
                if (KeyboardSettings.useApply) {
                    prefsEditor.apply();
                } else {
                    prefsEditor.commit();
                }

                // showProgress disables the photo, color, font and orientation buttons;
                // showAdAfterProgress re-enables them when the dialog closes a few seconds later.
                updateChooseBgVisibility();
                showProgress();

                // Reapplying the orientation reruns updatePreviewImage, which now paints
                // defaultBgColor because the flag is set; the keys are then restyled and their
                // backgrounds reattached.
                new android.os.Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setKeyboardOrientation(isLandscape);
                        applyKeyboardStyle();
                        clearKeyBackgrounds();
                        applyKeyBackgrounds();

                    }
                }, 2000);
                // Runs one second after the rebuild so the dialog stays up while the preview
                // changes underneath it.
                new android.os.Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showAdAfterProgress();
                        Toast.makeText(getApplicationContext(), "Background Color Successfully Set", Toast.LENGTH_SHORT).show();
                    }
                }, 3000);
            }
        });
    }

    /**
     * Text color picker opened from slot 0 of the font color strip. OK hands the chosen color to
     * applyTextColor through currentColor; cancel leaves everything unchanged.
     */
    private void showColorPicker(final boolean isBackGround, final boolean isOpacity) {

        ColorPickerDialogBuilder
                .with(this)
                .setTitle("Choose color")
                .initialColor(defaultPickerColor)
                .style(ColorPickerView.ColorPickerStyle.FLOWER)
                .density(12)
                .setOnColorChangedListener(new ColorChangeListener() {
                    @Override
                    public void onColorChanged(int selectedColor) {
                    }
                })
                .setPositiveButton("ok", new ColorPickerButtonListener() {
                    @Override
                    public void onButtonClick(DialogInterface d, int passedColor,
                                        Integer[] allColors) {
                        // applyTextColor reads currentColor, so it is assigned first.
                        currentColor = passedColor;
                        applyTextColor(true);

                        if (allColors != null) {
                            StringBuilder sb = null;
                            for (Integer color : allColors) {
                                if (color == null)
                                    continue;
                                if (sb == null)
                                    sb = new StringBuilder("Color List:");
                                sb.append("\r\n#" + Integer.toHexString(color).toUpperCase());
                            }
                        }
                    }
                })
                .setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                    }
                })
                .showColorEdit(true)
                .setColorEditTextColor(getResources().getColor(android.R.color.holo_blue_bright))
                .build()
                .show();

    }

    /**
     * Offers camera, gallery or cancel. The main buttons are disabled while the dialog is open and
     * re-enabled on dismiss and after an item tap. Camera output goes to tempPhotoFile under
     * request code 99, gallery picks return under code 98, and onActivityResult routes both to
     * their tasks.
     */
    private void showPhotoChooser() {

        final String[] options = {"Take Photo", "Choose from Library", "Cancel"};
        // Keeps the tab and orientation buttons from starting another flow behind the dialog.
        setButtonsUnclickable();

        final ListDialog dialog = new ListDialog(this, options);
        dialog.title("Select Photo!")
                .titleColor(getResources().getColor(R.color.top_bg))
                .acceptText("a")
                .cancelText("b")
                .show();

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                setButtonsClickable();
            }
        });

        dialog.setItemClickCallback(new ItemClickCallback() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {

                try {
                    if (options[position].equals("Take Photo")) {
                        // hasStoragePermissions may fire a permission request itself and return
                        // false; the user then sees the toast and has to choose again after
                        // granting.
                        if (hasStoragePermissions()) {

                            // With the camera permission missing, the camera is launched from
                            // onRequestPermissionsResult after a grant instead of here.
                            if (checkCallingOrSelfPermission(Manifest.permission.CAMERA)
                                    != PackageManager.PERMISSION_GRANTED) {
                                requestCameraPermission();
                            } else {
                                Uri outputFileUri;
                                Intent cameraIntent = new Intent(
                                        android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                                try {
                                    // From API 24 a file URI handed to another app throws, so the
                                    // file is shared through the FileProvider with authority
                                    // packageName + ".provider"; older releases get a plain file
                                    // URI.
                                    if (Build.VERSION.SDK_INT >= 24) {
                                        outputFileUri = FileProvider.getUriForFile(AnimeChooseKeypadImageActivity.this,
                                                getPackageName() + ".provider", tempPhotoFile);
                                    } else {
                                        outputFileUri = Uri.fromFile(tempPhotoFile);
                                    }
                                } catch (NullPointerException e) {
                                    outputFileUri = null;
                                }
                                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
                                // The camera app writes the full image into tempPhotoFile;
                                // CameraImageTask reads that file rather than the returned intent.
                                startActivityForResult(cameraIntent, 99);
                            }
                        } else {
                            Toast.makeText(getApplicationContext(), "Please allow to read storage!", Toast.LENGTH_LONG).show();
                        }
                        dialog.dismiss();
                    } else if (options[position].equals("Choose from Library")) {
                        if (hasStoragePermissions()) {
                            // ACTION_PICK on the external images collection returns a content URI
                            // in the result intent, which GalleryImageTask resolves to a file
                            // path.
                            Intent intent = new Intent(
                                    Intent.ACTION_PICK,
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            intent.setType("image/*");
                            startActivityForResult(intent, 98);
                        } else {
                            Toast.makeText(getApplicationContext(), "Please allow to read storage!", Toast.LENGTH_LONG).show();
                        }
                        dialog.dismiss();
                    } else if (options[position].equals("Cancel")) {
                        dialog.dismiss();
                    }
                } catch (Exception e1) {
                    Toast.makeText(getApplicationContext(), "Not Supported Device", Toast.LENGTH_LONG).show();
                }
                setButtonsClickable();
            }
        });
    }

    /**
     * Makes the photo button visible when both color flags are set, or when the flag of the
     * orientation being edited is set. For example, portrait flag true and landscape flag false
     * shows it while editing portrait.
     */
    private void updateChooseBgVisibility() {
        if (KeyboardSettings.portraitBgColorChanged && KeyboardSettings.landscapeBgColorChanged) {
            chooseBgButton.setVisibility(View.VISIBLE);
        } else if (KeyboardSettings.portraitBgColorChanged && !isLandscape) {
            chooseBgButton.setVisibility(View.VISIBLE);
        } else if (KeyboardSettings.landscapeBgColorChanged && isLandscape) {
            chooseBgButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Gives each key the shared keyboardBackground and the top strip topBackground. Callers run
     * clearKeyBackgrounds first, since View ignores a background call with the drawable it already
     * holds.
     */
    private void applyKeyBackgrounds() {
        // setBackground exists from API 16; older releases use setBackgroundDrawable with the same
        // effect.
        if (Build.VERSION.SDK_INT >= 16) {
            qKey.setBackground(keyboardBackground);
            wKey.setBackground(keyboardBackground);
            eKey.setBackground(keyboardBackground);
            rKey.setBackground(keyboardBackground);
            tKey.setBackground(keyboardBackground);
            yKey.setBackground(keyboardBackground);
            uKey.setBackground(keyboardBackground);
            iKey.setBackground(keyboardBackground);
            oKey.setBackground(keyboardBackground);
            pKey.setBackground(keyboardBackground);
            aKey.setBackground(keyboardBackground);
            sKey.setBackground(keyboardBackground);
            dKey.setBackground(keyboardBackground);
            fKey.setBackground(keyboardBackground);
            gKey.setBackground(keyboardBackground);
            hKey.setBackground(keyboardBackground);
            jKey.setBackground(keyboardBackground);
            kKey.setBackground(keyboardBackground);
            lKey.setBackground(keyboardBackground);
            zKey.setBackground(keyboardBackground);
            xKey.setBackground(keyboardBackground);
            cKey.setBackground(keyboardBackground);
            vKey.setBackground(keyboardBackground);
            bKey.setBackground(keyboardBackground);
            nKey.setBackground(keyboardBackground);
            mKey.setBackground(keyboardBackground);
            dotKey.setBackground(keyboardBackground);
            commaKey.setBackground(keyboardBackground);
            shiftKey.setBackground(keyboardBackground);
            deleteKey.setBackground(keyboardBackground);
            spaceKey.setBackground(keyboardBackground);
            enterKey.setBackground(keyboardBackground);
            numKey.setBackground(keyboardBackground);
            // The top strip is also set in applyKeyboardStyle, so either call alone leaves it
            // current.
            weightLayout.setBackground(topBackground);
        } else {
            qKey.setBackgroundDrawable(keyboardBackground);
            wKey.setBackgroundDrawable(keyboardBackground);
            eKey.setBackgroundDrawable(keyboardBackground);
            rKey.setBackgroundDrawable(keyboardBackground);
            tKey.setBackgroundDrawable(keyboardBackground);
            yKey.setBackgroundDrawable(keyboardBackground);
            uKey.setBackgroundDrawable(keyboardBackground);
            iKey.setBackgroundDrawable(keyboardBackground);
            oKey.setBackgroundDrawable(keyboardBackground);
            pKey.setBackgroundDrawable(keyboardBackground);
            aKey.setBackgroundDrawable(keyboardBackground);
            sKey.setBackgroundDrawable(keyboardBackground);
            dKey.setBackgroundDrawable(keyboardBackground);
            fKey.setBackgroundDrawable(keyboardBackground);
            gKey.setBackgroundDrawable(keyboardBackground);
            hKey.setBackgroundDrawable(keyboardBackground);
            jKey.setBackgroundDrawable(keyboardBackground);
            kKey.setBackgroundDrawable(keyboardBackground);
            lKey.setBackgroundDrawable(keyboardBackground);
            zKey.setBackgroundDrawable(keyboardBackground);
            xKey.setBackgroundDrawable(keyboardBackground);
            cKey.setBackgroundDrawable(keyboardBackground);
            vKey.setBackgroundDrawable(keyboardBackground);
            bKey.setBackgroundDrawable(keyboardBackground);
            nKey.setBackgroundDrawable(keyboardBackground);
            mKey.setBackgroundDrawable(keyboardBackground);
            dotKey.setBackgroundDrawable(keyboardBackground);
            commaKey.setBackgroundDrawable(keyboardBackground);
            shiftKey.setBackgroundDrawable(keyboardBackground);
            deleteKey.setBackgroundDrawable(keyboardBackground);
            spaceKey.setBackgroundDrawable(keyboardBackground);
            enterKey.setBackgroundDrawable(keyboardBackground);
            numKey.setBackgroundDrawable(keyboardBackground);
            weightLayout.setBackgroundDrawable(topBackground);
        }
    }

    /**
     * Detaches each key background so the following applyKeyBackgrounds really reattaches the
     * drawable. The top strip is left as it is.
     */
    private void clearKeyBackgrounds() {
        if (Build.VERSION.SDK_INT >= 16) {
            qKey.setBackground(null);
            wKey.setBackground(null);
            eKey.setBackground(null);
            rKey.setBackground(null);
            tKey.setBackground(null);
            yKey.setBackground(null);
            uKey.setBackground(null);
            iKey.setBackground(null);
            oKey.setBackground(null);
            pKey.setBackground(null);
            aKey.setBackground(null);
            sKey.setBackground(null);
            dKey.setBackground(null);
            fKey.setBackground(null);
            gKey.setBackground(null);
            hKey.setBackground(null);
            jKey.setBackground(null);
            kKey.setBackground(null);
            lKey.setBackground(null);
            zKey.setBackground(null);
            xKey.setBackground(null);
            cKey.setBackground(null);
            vKey.setBackground(null);
            bKey.setBackground(null);
            nKey.setBackground(null);
            mKey.setBackground(null);
            dotKey.setBackground(null);
            commaKey.setBackground(null);
            shiftKey.setBackground(null);
            deleteKey.setBackground(null);
            spaceKey.setBackground(null);
            enterKey.setBackground(null);
            numKey.setBackground(null);
        } else {
            qKey.setBackgroundDrawable(null);
            wKey.setBackgroundDrawable(null);
            eKey.setBackgroundDrawable(null);
            rKey.setBackgroundDrawable(null);
            tKey.setBackgroundDrawable(null);
            yKey.setBackgroundDrawable(null);
            uKey.setBackgroundDrawable(null);
            iKey.setBackgroundDrawable(null);
            oKey.setBackgroundDrawable(null);
            pKey.setBackgroundDrawable(null);
            aKey.setBackgroundDrawable(null);
            sKey.setBackgroundDrawable(null);
            dKey.setBackgroundDrawable(null);
            fKey.setBackgroundDrawable(null);
            gKey.setBackgroundDrawable(null);
            hKey.setBackgroundDrawable(null);
            jKey.setBackgroundDrawable(null);
            kKey.setBackgroundDrawable(null);
            lKey.setBackgroundDrawable(null);
            zKey.setBackgroundDrawable(null);
            xKey.setBackgroundDrawable(null);
            cKey.setBackgroundDrawable(null);
            vKey.setBackgroundDrawable(null);
            bKey.setBackgroundDrawable(null);
            nKey.setBackgroundDrawable(null);
            mKey.setBackgroundDrawable(null);
            dotKey.setBackgroundDrawable(null);
            commaKey.setBackgroundDrawable(null);
            shiftKey.setBackgroundDrawable(null);
            deleteKey.setBackgroundDrawable(null);
            spaceKey.setBackgroundDrawable(null);
            enterKey.setBackgroundDrawable(null);
            numKey.setBackgroundDrawable(null);
        }
    }

    /**
     * Splits the screen between the preview and the controls by layout weight, records the
     * orientation in the field and reloads the preview for it. Between these two views, portrait
     * gives the preview 4.5 of 9.5 parts, about 47 percent, and landscape 4.0 of 9.0, about 44
     * percent.
     */
    private void setKeyboardOrientation(boolean isLandscape) {

        if (!isLandscape) {
            // A height of 0 with a weight lets LinearLayout size the view from its weight share
            // alone.
            layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    0);
            layoutParams.weight = 4.5f;
            previewLayout.setLayoutParams(layoutParams);

            layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    0);
            layoutParams.weight = 5.0f;
            buttonLayout.setLayoutParams(layoutParams);
            // The field must change before updatePreviewImage runs, since that method reads the
            // field, not the parameter.
            this.isLandscape = false;
        } else {
            layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    0);
            layoutParams.weight = 4.0f;
            previewLayout.setLayoutParams(layoutParams);

            layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    0);
            layoutParams.weight = 5.0f;
            buttonLayout.setLayoutParams(layoutParams);
            this.isLandscape = true;
        }

        updatePreviewImage();
    }

    /**
     * Shows a blocking dialog and disables the main buttons; showAdAfterProgress is the matching
     * call that closes it. Each call replaces the stored dialog.
     */
    private void showProgress() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please Wait...");
        // Not cancelable, so the back key cannot close it before the delayed callback does.
        progressDialog.setCancelable(false);
        progressDialog.setTitle(getResources().getString(R.string.app_name));
        progressDialog.show();
        setButtonsUnclickable();
    }

    /**
     * Binds the preview's keys, labels and icons and wires the transparency bar. It needs
     * percentageText bound first, which onCreate does before calling here.
     */
    private void bindKeyViews() {

        currentColor = getResources().getColor(R.color.top_bg);
        qKey = findViewById(R.id.buttonq);
        wKey = findViewById(R.id.buttonw);
        eKey = findViewById(R.id.buttone);
        rKey = findViewById(R.id.buttonr);
        tKey = findViewById(R.id.buttont);
        yKey = findViewById(R.id.buttony);
        uKey = findViewById(R.id.buttonu);
        iKey = findViewById(R.id.buttoni);
        oKey = findViewById(R.id.buttono);
        pKey = findViewById(R.id.buttonp);
        aKey = findViewById(R.id.buttona);
        sKey = findViewById(R.id.buttons);
        dKey = findViewById(R.id.buttond);
        fKey = findViewById(R.id.buttonf);
        gKey = findViewById(R.id.buttong);
        hKey = findViewById(R.id.buttonh);
        jKey = findViewById(R.id.buttonj);
        kKey = findViewById(R.id.buttonk);
        lKey = findViewById(R.id.buttonl);
        zKey = findViewById(R.id.buttonz);
        xKey = findViewById(R.id.buttonx);
        cKey = findViewById(R.id.buttonc);
        vKey = findViewById(R.id.buttonv);
        bKey = findViewById(R.id.buttonb);
        nKey = findViewById(R.id.buttonn);
        mKey = findViewById(R.id.buttonm);
        dotKey = findViewById(R.id.buttondot);
        commaKey = findViewById(R.id.buttoncomma);
        shiftKey = findViewById(R.id.buttonshift);
        deleteKey = findViewById(R.id.buttonDel);
        enterKey = findViewById(R.id.buttonENter);
        numKey = findViewById(R.id.buttonnum);
        menuButton = findViewById(R.id.MenuButton);
        closeButton = findViewById(R.id.closeButton);
        emojiButton = findViewById(R.id.emojiButton);
        searchButton = findViewById(R.id.searchButton);
        spaceKey = findViewById(R.id.buttonSpace1);

        qLabel = findViewById(R.id.textViewq);
        wLabel = findViewById(R.id.textVieww);
        eLabel = findViewById(R.id.textViewe);
        rLabel = findViewById(R.id.textViewr);
        tLabel = findViewById(R.id.textViewt);
        yLabel = findViewById(R.id.textViewy);
        uLabel = findViewById(R.id.textViewu);
        iLabel = findViewById(R.id.textViewi);
        oLabel = findViewById(R.id.textViewo);
        pLabel = findViewById(R.id.textViewp);
        aLabel = findViewById(R.id.textViewa);
        sLabel = findViewById(R.id.textViews);
        dLabel = findViewById(R.id.textViewd);
        fLabel = findViewById(R.id.textViewf);
        gLabel = findViewById(R.id.textViewg);
        hLabel = findViewById(R.id.textViewh);
        jLabel = findViewById(R.id.textViewj);
        kLabel = findViewById(R.id.textViewk);
        lLabel = findViewById(R.id.textViewl);
        zLabel = findViewById(R.id.textViewz);
        xLabel = findViewById(R.id.textViewx);
        cLabel = findViewById(R.id.textViewc);
        vLabel = findViewById(R.id.textViewv);
        bLabel = findViewById(R.id.textViewb);
        nLabel = findViewById(R.id.textViewn);
        mLabel = findViewById(R.id.textViewm);
        dotLabel = findViewById(R.id.textViewdot);
        commaLabel = findViewById(R.id.textViewcomma);
        numLabel = findViewById(R.id.textViewnum);

        deleteIcon = findViewById(R.id.delIcon);
        shiftIcon = findViewById(R.id.shiftIcon);
        spaceIcon = findViewById(R.id.spaceIcon);
        enterIcon = findViewById(R.id.enterIcon);

        transparencySeekBar = findViewById(R.id.setTranparentKeySeekBar);
        // Shows transparency as a percentage of 255 with integer division: 128 gives 50%, 255
        // gives 100%.
        int percentage = KeyboardSettings.keyTransparency * 100 / 255;
        percentageText.setText(percentage + "%");
        transparencySeekBar.setProgress(KeyboardSettings.keyTransparency);
        // Progress changes update the statics and the label live; the preview is rebuilt and saved
        // only when the drag ends, so one gesture causes one redraw and one preference write.
        transparencySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                applyKeyboardStyle();
                clearKeyBackgrounds();
                applyKeyBackgrounds();

                // Both values are saved because onProgressChanged may have moved the top bar
                // transparency together with the key value.
                prefsEditor.putInt("transparentTopbg", KeyboardSettings.topBgTransparency);
                prefsEditor.putInt("KeyTrans", KeyboardSettings.keyTransparency);
                if (KeyboardSettings.useApply) {
                    prefsEditor.apply();
                } else {
                    prefsEditor.commit();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                KeyboardSettings.keyTransparency = progress;
                int percentage = progress * 100 / 255;
                percentageText.setText(percentage + "%");
                // Ties top bar alpha to key alpha: up to 40 the top value stays as it was; from 41
                // to 127 it is doubled, so 100 gives 200; above 127 it is held at 255, the largest
                // alpha. Progress 200 shows 78% and sets the top to 255.
                if (KeyboardSettings.keyTransparency <= 127) {
                    if (KeyboardSettings.keyTransparency > 40) {
                        KeyboardSettings.topBgTransparency = KeyboardSettings.keyTransparency * 2;
                    }
                } else {
                    KeyboardSettings.topBgTransparency = 255;
                }
            }
        });
    }

    /**
     * Builds the text color strip and the font list. Color picks go through applyTextColor; font
     * picks save the index and refresh the preview.
     */
    private void setupFontPickers() {

        imageLayout = (RelativeLayout) findViewById(R.id.ImageLayout);
        fontColorLayout = (RelativeLayout) findViewById(R.id.FontColorLayout);
        fontSelectLayout = (RelativeLayout) findViewById(R.id.FontSelectLayout);

        fontColorList = (HorizontalListView) findViewById(R.id.FontColorList);
        fontList = (HorizontalListView) findViewById(R.id.FontList);
        CustomColorAdapter colorAdapter = new CustomColorAdapter(getApplicationContext(), colorPalette);

        fontColorList.setAdapter(colorAdapter);

        fontColorList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int index,
                                    long arg3) {
                // Slot 0 opens the picker, whose OK button does the saving.
                if (index == 0) {
                    showColorPicker(false, true);
                    return;
                }
                currentColor = colorPalette[index];
                applyTextColor(true);
            }
        });

        // Must run before the adapter is built, since loadFontNames assigns a new list and the
        // adapter is built from whatever fontNames holds at that moment.
        loadFontNames();

        final FontListAdapter adapter = new FontListAdapter(getApplicationContext(), fontNames);
        fontList.setAdapter(adapter);

        fontList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int index,
                                    long arg3) {
                // Tapping the font already in use does nothing, which skips a needless progress
                // cycle.
                if (index == KeyboardSettings.currentFontIndex)
                    return;

                // The stored "flg_lang_change" and layoutMode are reset to 0 together with the new
                // font index.
                KeyboardSettings.layoutMode = 0;
                prefsEditor.putInt("flg_lang_change", 0);
                prefsEditor.putInt("CurrFontStyle", index);
                if (KeyboardSettings.useApply) {
                    prefsEditor.apply();
                } else {
                    prefsEditor.commit();
                }
                // applyKeyboardStyle reads this static index in the refresh below, so it is set
                // before refreshAfterProgress.
                KeyboardSettings.currentFontIndex = index;
                // Redraws the list after the index change.
                adapter.notifyDataSetChanged();
                refreshAfterProgress();

            }
        });
    }

    /**
     * Fills the font names in index order. Position 0 loads style1.ttf in applyKeyboardStyle and
     * any other position n loads KeyboardSettings.fontAssetNames[n], so this order must match that
     * array. There are 33 names, indexes 0 to 32.
     */
    private void loadFontNames() {
        fontNames = new ArrayList<String>();
        fontNames.add("Default");
        fontNames.add("Serif-Regular");
        fontNames.add("Serif-Bold");
        fontNames.add("Serif-Italic");
        fontNames.add("Serif-Bolditalic");
        fontNames.add("Closeup Font");
        fontNames.add("Panefresco Font");
        fontNames.add("Aardvark Cafe Font");
        fontNames.add("Ultra Font");
        fontNames.add("Typewritter Font");
        fontNames.add("AYearWithoutRain Font");
        fontNames.add("AA TypeWritter Font");
        fontNames.add("Abricos Font");
        fontNames.add("Texgy Recursor Font");
        fontNames.add("King Richard Font");
        fontNames.add("Alienoid Flux Font");
        fontNames.add("Leander Font");
        fontNames.add("Maiden Orange Font");
        fontNames.add("Marketing Script Font");
        fontNames.add("Becker Font");
        fontNames.add("Podkova Font");
        fontNames.add("Renault Font");
        fontNames.add("X-Files Font");
        fontNames.add("Monitorica-Rg Font");
        fontNames.add("Johanna Italic Font");
        fontNames.add("London Font");
        fontNames.add("Sofia Font");
        fontNames.add("Slot Font");
        fontNames.add("ShortStack Font");
        fontNames.add("Rousseau Font");
        fontNames.add("Twilight Font");
        fontNames.add("Kenny Font");
        fontNames.add("Redressed Font");
    }

    /**
     * Returns a mutable ARGB_8888 copy turned upright from the EXIF tag. Only the 90, 180 and 270
     * rotations are applied; mirrored and transposed orientations pass through unrotated. Returns
     * the bitmap as given when the EXIF data cannot be read. For example, ROTATE_90 on a 4000x3000
     * bitmap gives 3000x4000.
     */
    public static Bitmap rotateByExif(File file, Bitmap bitmap) {
        int rotate = 0;
        try {

            ExifInterface exif;
            exif = new ExifInterface(file.getAbsolutePath());

            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
            }

            // Normal or unknown orientation skips the matrix copy; the ARGB copy below is still
            // made.
            if (rotate != 0) {
                int w = bitmap.getWidth();
                int h = bitmap.getHeight();

                // Setting pre rotate
                Matrix mtx = new Matrix();
                mtx.preRotate(rotate);
                // The matrix copy takes the rotated bounds, so 90 or 270 swaps width and height;
                // filtering is off because quarter turns move pixels without resampling.
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, mtx, false);
            }

            return bitmap.copy(Bitmap.Config.ARGB_8888, true);
        } catch (IOException e) {
            return bitmap;
        }
    }

    /**
     * Custom background color picker for slot 0 of the background strip. OK stores the color,
     * marks both orientations as colored and resets both set ids to 0, the custom slot, then runs
     * the same 2 and 3 second refresh as a swatch pick.
     */
    private void showColorPickerDialog() {
        ColorPickerDialogBuilder
                .with(this)
                .setTitle("Choose color")
                .initialColor(defaultPickerColor)
                .style(ColorPickerView.ColorPickerStyle.FLOWER)
                .density(12)
                .setOnColorChangedListener(new ColorChangeListener() {
                    @Override
                    public void onColorChanged(int selectedColor) {
                    }
                }).setPositiveButton("ok", new ColorPickerButtonListener() {
            @Override
            public void onButtonClick(DialogInterface d, int passedColor,
                                Integer[] allColors) {
                KeyboardSettings.defaultBgColor = passedColor;

                KeyboardSettings.portraitBgColorChanged = true;
                prefsEditor.putBoolean("ispotraitbgcolorchange", true);

                KeyboardSettings.landscapeBgColorChanged = true;
                prefsEditor.putBoolean("islandscapebgcolorchange", true);

                prefsEditor.putInt("defaultBgColor", KeyboardSettings.defaultBgColor);

                // Unlike a swatch pick, which records the set id for one orientation, this resets
                // the ids of both.
                KeyboardSettings.portraitBgColorSetId = 0;
                prefsEditor.putInt("backgroundColorsetid", 0);

                KeyboardSettings.landscapeBgColorSetId = 0;
                prefsEditor.putInt("backgroundColorsetidLand", 0);

                if (KeyboardSettings.useApply) {
                    prefsEditor.apply();
                } else {
                    prefsEditor.commit();
                }

                // Same sequence as a swatch pick: button visibility, dialog, rebuild at 2 seconds,
                // close at 3.
                updateChooseBgVisibility();
                showProgress();

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setKeyboardOrientation(isLandscape);
                        applyKeyboardStyle();
                        clearKeyBackgrounds();
                        applyKeyBackgrounds();

                    }
                }, 2000);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showAdAfterProgress();
                        Toast.makeText(getApplicationContext(), "Keyboard Background Color Successfully Set", Toast.LENGTH_SHORT).show();
                    }
                }, 3000);

                if (allColors != null) {
                    StringBuilder sb = null;
                    for (Integer color : allColors) {
                        if (color == null)
                            continue;
                        if (sb == null)
                            sb = new StringBuilder("Color List:");
                        sb.append("\r\n#" + Integer.toHexString(color).toUpperCase());
                    }
                }
            }
        })
                .setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                    }
                })
                .showColorEdit(true)
                .setColorEditTextColor(getResources().getColor(android.R.color.holo_blue_bright))
                .build().show();

    }

    /**
     * Rebuilds the preview's look from KeyboardSettings: typeface, label color, tinted icons and
     * drawable alphas. Icon drawables are fetched again on each call, so the tint goes on new
     * Drawable objects. bindKeyViews, weightLayout, keyboardBackground and topBackground must all
     * be in place first.
     */
    private void applyKeyboardStyle() {
        // Index 0 tries the bundled style1.ttf and falls back to the bold default typeface if it
        // cannot be loaded; any other index loads the asset named at
        // KeyboardSettings.fontAssetNames[index].
        if (KeyboardSettings.currentFontIndex == 0) {
            try {
                keyTypeface = Typeface.createFromAsset(getAssets(), "style1.ttf");
            } catch (Exception e) {
                keyTypeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD);
            }
        } else
            keyTypeface = Typeface.createFromAsset(getAssets(),
                    KeyboardSettings.fontAssetNames[KeyboardSettings.currentFontIndex]);

        closeDrawable = getResources().getDrawable(R.drawable.close_unpresed10);
        menuDrawable = getResources().getDrawable(R.drawable.menu_unpresed10);
        emojiDrawable = getResources().getDrawable(R.drawable.emoji_unpresed10);
        searchDrawable = getResources().getDrawable(R.drawable.search_unpresed10);
        shiftDrawable = getResources().getDrawable(R.drawable.btn_shift_off10);
        deleteDrawable = getResources().getDrawable(R.drawable.btn_back10);
        spaceDrawable = getResources().getDrawable(R.drawable.btn_space10);
        enterDrawable = getResources().getDrawable(R.drawable.btn_enter10);

        qLabel.setTypeface(keyTypeface);
        wLabel.setTypeface(keyTypeface);
        eLabel.setTypeface(keyTypeface);
        rLabel.setTypeface(keyTypeface);
        tLabel.setTypeface(keyTypeface);
        yLabel.setTypeface(keyTypeface);
        uLabel.setTypeface(keyTypeface);
        iLabel.setTypeface(keyTypeface);
        oLabel.setTypeface(keyTypeface);
        pLabel.setTypeface(keyTypeface);
        aLabel.setTypeface(keyTypeface);
        sLabel.setTypeface(keyTypeface);
        dLabel.setTypeface(keyTypeface);
        fLabel.setTypeface(keyTypeface);
        gLabel.setTypeface(keyTypeface);
        hLabel.setTypeface(keyTypeface);
        jLabel.setTypeface(keyTypeface);
        kLabel.setTypeface(keyTypeface);
        lLabel.setTypeface(keyTypeface);
        zLabel.setTypeface(keyTypeface);
        xLabel.setTypeface(keyTypeface);
        cLabel.setTypeface(keyTypeface);
        vLabel.setTypeface(keyTypeface);
        bLabel.setTypeface(keyTypeface);
        nLabel.setTypeface(keyTypeface);
        mLabel.setTypeface(keyTypeface);
        dotLabel.setTypeface(keyTypeface);
        commaLabel.setTypeface(keyTypeface);
        numLabel.setTypeface(keyTypeface);

        qLabel.setTextColor(KeyboardSettings.textColor);
        wLabel.setTextColor(KeyboardSettings.textColor);
        eLabel.setTextColor(KeyboardSettings.textColor);
        rLabel.setTextColor(KeyboardSettings.textColor);
        tLabel.setTextColor(KeyboardSettings.textColor);
        yLabel.setTextColor(KeyboardSettings.textColor);
        uLabel.setTextColor(KeyboardSettings.textColor);
        iLabel.setTextColor(KeyboardSettings.textColor);
        oLabel.setTextColor(KeyboardSettings.textColor);
        pLabel.setTextColor(KeyboardSettings.textColor);
        aLabel.setTextColor(KeyboardSettings.textColor);
        sLabel.setTextColor(KeyboardSettings.textColor);
        dLabel.setTextColor(KeyboardSettings.textColor);
        fLabel.setTextColor(KeyboardSettings.textColor);
        gLabel.setTextColor(KeyboardSettings.textColor);
        hLabel.setTextColor(KeyboardSettings.textColor);
        jLabel.setTextColor(KeyboardSettings.textColor);
        kLabel.setTextColor(KeyboardSettings.textColor);
        lLabel.setTextColor(KeyboardSettings.textColor);
        zLabel.setTextColor(KeyboardSettings.textColor);
        xLabel.setTextColor(KeyboardSettings.textColor);
        cLabel.setTextColor(KeyboardSettings.textColor);
        vLabel.setTextColor(KeyboardSettings.textColor);
        bLabel.setTextColor(KeyboardSettings.textColor);
        nLabel.setTextColor(KeyboardSettings.textColor);
        mLabel.setTextColor(KeyboardSettings.textColor);
        dotLabel.setTextColor(KeyboardSettings.textColor);
        commaLabel.setTextColor(KeyboardSettings.textColor);
        numLabel.setTextColor(KeyboardSettings.textColor);

        // SRC_IN keeps each icon's own shape and alpha but replaces its color with textColor, so
        // the icons match the labels.
        closeDrawable.setColorFilter(new PorterDuffColorFilter(KeyboardSettings.textColor, PorterDuff.Mode.SRC_IN));
        menuDrawable.setColorFilter(new PorterDuffColorFilter(KeyboardSettings.textColor, PorterDuff.Mode.SRC_IN));
        emojiDrawable.setColorFilter(new PorterDuffColorFilter(KeyboardSettings.textColor, PorterDuff.Mode.SRC_IN));
        searchDrawable.setColorFilter(new PorterDuffColorFilter(KeyboardSettings.textColor, PorterDuff.Mode.SRC_IN));
        shiftDrawable.setColorFilter(new PorterDuffColorFilter(KeyboardSettings.textColor, PorterDuff.Mode.SRC_IN));
        deleteDrawable.setColorFilter(new PorterDuffColorFilter(KeyboardSettings.textColor, PorterDuff.Mode.SRC_IN));
        spaceDrawable.setColorFilter(new PorterDuffColorFilter(KeyboardSettings.textColor, PorterDuff.Mode.SRC_IN));
        enterDrawable.setColorFilter(new PorterDuffColorFilter(KeyboardSettings.textColor, PorterDuff.Mode.SRC_IN));

        if (android.os.Build.VERSION.SDK_INT >= 16) {
            deleteIcon.setBackground(deleteDrawable);
            enterIcon.setBackground(enterDrawable);
            shiftIcon.setBackground(shiftDrawable);
            spaceIcon.setBackground(spaceDrawable);
            menuButton.setBackground(menuDrawable);
            emojiButton.setBackground(emojiDrawable);
            searchButton.setBackground(searchDrawable);
            closeButton.setBackground(closeDrawable);
            weightLayout.setBackground(topBackground);
        } else {
            deleteIcon.setBackgroundDrawable(deleteDrawable);
            enterIcon.setBackgroundDrawable(enterDrawable);
            shiftIcon.setBackgroundDrawable(shiftDrawable);
            spaceIcon.setBackgroundDrawable(spaceDrawable);
            menuButton.setBackgroundDrawable(menuDrawable);
            emojiButton.setBackgroundDrawable(emojiDrawable);
            searchButton.setBackgroundDrawable(searchDrawable);
            closeButton.setBackgroundDrawable(closeDrawable);
            weightLayout.setBackgroundDrawable(topBackground);
        }
        // Alpha goes on the shared drawables themselves, so it also shows on keys that
        // applyKeyBackgrounds attaches afterward.
        keyboardBackground.setAlpha(KeyboardSettings.keyTransparency);
        topBackground.setAlpha(KeyboardSettings.topBgTransparency);
    }

    /**
     * Asks only while the camera permission is missing; the answer arrives in
     * onRequestPermissionsResult under cameraRequestCode.
     */
    private void requestCameraPermission() {
        if (checkCallingOrSelfPermission(Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, cameraRequestCode);
        }
    }

    /**
     * Disables the five controls that start a change, the photo, color, font and two orientation
     * buttons, so a running progress cycle or dialog cannot be stacked; setButtonsClickable
     * reverses it.
     */
    private void setButtonsUnclickable() {
        chooseBgButton.setClickable(false);
        colorButton.setClickable(false);
        fontButton.setClickable(false);
        portraitButton.setClickable(false);
        landscapeButton.setClickable(false);
    }

    private void setButtonsClickable() {
        chooseBgButton.setClickable(true);
        colorButton.setClickable(true);
        fontButton.setClickable(true);
        portraitButton.setClickable(true);
        landscapeButton.setClickable(true);
    }

    /**
     * Ends a progress cycle: closes the dialog if it still shows, re-enabling the buttons only in
     * that case, then shows an interstitial if one is loaded. Exceptions from the dialog or the ad
     * are swallowed.
     */
    private void showAdAfterProgress() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                setButtonsClickable();
                progressDialog.dismiss();
            }
        } catch (Exception e) {
        }
        // AdManager's static flag marks a ready ad. It is cleared on dismissal or on a failed
        // show, and only a dismissal starts loading the next one.
        if (AdManager.interstitialAd != null && AdManager.isAdLoaded) {
            try {
                AdManager.interstitialAd.show(AnimeChooseKeypadImageActivity.this);
                AdManager.interstitialAd
                        .setAdListener(new AdEventListener() {
                            @Override
                            public void onAdDismissed() {
                                super.onAdDismissed();
                                AdManager.isAdLoaded = false;
                                adManager.load(getApplicationContext());
                            }

                            @Override
                            public void onAdFailedToShow(AdError error) {
                                super.onAdFailedToShow(error);
                                AdManager.isAdLoaded = false;
                            }
                        });
            } catch (Exception e) {
            }
        }
    }

    /**
     * Applies the saved preset or custom theme for the edited orientation in the background and
     * clears that orientation's photo flag, then reloads the preview image and restyles the keys
     * on the UI thread.
     */
    class ApplyBackgroundTask extends AsyncTask<Void, Void, Void> {

        /**
         * Separate from the activity's progressDialog, so showAdAfterProgress does not close it;
         * onPostExecute does.
         */
        ProgressDialog progressDialog;

        public ApplyBackgroundTask() {
        }

        @Override
        protected void onPreExecute() {
            // Shown before the background work starts; the button lock holds until onPostExecute.
            progressDialog = new ProgressDialog(AnimeChooseKeypadImageActivity.this);
            progressDialog.setTitle("Please Wait..");
            progressDialog.setMessage("Setting Theme Background");
            progressDialog.setCancelable(false);
            setButtonsUnclickable();
            progressDialog.show();
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // onlineThemeSelected chooses between the built-in preset at savedPos and the
            // downloaded custom theme.
            if (!KeyboardSettings.onlineThemeSelected) {
                if (!isLandscape)
                    KeyboardSettings.applyPortraitPreset(getApplicationContext(), savedPos);
                else
                    KeyboardSettings.applyLandscapePreset(getApplicationContext(), savedPos);
            } else {
                if (!isLandscape)
                    KeyboardSettings.applyPortraitCustomTheme(getApplicationContext());
                else
                    KeyboardSettings.applyLandscapeCustomTheme(getApplicationContext());
            }

            // Only the edited orientation's photo flag and its preference, "isPhotoSet" or
            // "isLandScapePhotoSet", are cleared.
            if (!isLandscape) {
                KeyboardSettings.isPortraitPhotoSet = false;
                prefsEditor.putBoolean("isPhotoSet", false);
            } else {
                KeyboardSettings.isLandscapePhotoSet = false;
                prefsEditor.putBoolean("isLandScapePhotoSet", false);
            }
            if (KeyboardSettings.useApply) {
                prefsEditor.apply();
            } else {
                prefsEditor.commit();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Local copy of the field, which picks the file: keyboard_image_land.png for
            // landscape, keyboard_image.png otherwise.
            boolean isLandscape = AnimeChooseKeypadImageActivity.this.isLandscape;
            previewImage.setBackgroundColor(Color.WHITE);
            // BitmapFactory.decodeFile returns null when the file is absent or cannot be decoded,
            // which leaves the white background showing.
            previewImage.setImageBitmap(BitmapFactory.decodeFile(isLandscape ? KeyboardSettings
                    .getAppDirectory(getApplicationContext()) + "/keyboard_image_land.png" : KeyboardSettings
                    .getAppDirectory(getApplicationContext()) + "/keyboard_image.png"));

            chooseBgButton.setVisibility(View.VISIBLE);
            updateChooseBgVisibility();

            applyKeyboardStyle();
            clearKeyBackgrounds();
            applyKeyBackgrounds();
            setButtonsClickable();
            progressDialog.dismiss();
            super.onPostExecute(result);
        }
    }

    /**
     * Shows the share and rate menu as a dropdown under the settings button.
     */
    @SuppressLint("NewApi")
    public void showSettingsPopup(Context context, ImageButton button) {
        PopupWindow popup = null;
        final ImageButton settingsIconButton = button;

        final LayoutInflater layoutInflater = (LayoutInflater) getApplicationContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.popupdialog, null);
        final ListView menuList = (ListView) popupView
                .findViewById(R.id.listView1);
        ArrayAdapter<String> itemsAdapter = new ArrayAdapter<String>(
                getApplicationContext(), R.layout.menu_list_items_green,
                R.id.textdata, menuItems);
        menuList.setAdapter(itemsAdapter);

        // Focusable, so the back key and outside taps reach the popup rather than the activity.
        popup = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setBackgroundDrawable(new BitmapDrawable());
        popup.setAnimationStyle(R.style.PauseDialogAnimation);
        final PopupWindow popupWindow = popup;
        // Offsets come from the popup_x and popup_y dimension resources, converted to pixels by
        // getDimension.
        popup.showAsDropDown(settingsIconButton, (int) getResources()
                .getDimension(R.dimen.popup_x), (int) getResources()
                .getDimension(R.dimen.popup_y));

        menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
                                    long arg3) {
                switch (pos) {

                    case 0:
                        Intent i = new Intent(Intent.ACTION_SEND);
                        i.setType("text/plain");
                        // The share text is the share_message string followed by this app's
                        // package name.
                        i.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.share_message) + getPackageName());
                        startActivity(Intent.createChooser(i, "share via"));
                        break;

                    case 1:
                        RateUs.openRatePage(getApplicationContext());
                        break;

                    // Any other position returns without dismissing.
                    default:
                        return;
                }
                popupWindow.dismiss();
            }
        });
    }

    /**
     * Paints the preview for the current orientation: solid defaultBgColor when that orientation's
     * color flag is set, otherwise white behind the saved keyboard image. The bitmap is cleared
     * first so a color preview never shows a leftover image.
     */
    void updatePreviewImage() {
        previewImage.setImageBitmap(null);
        if (!isLandscape) {
            if (KeyboardSettings.portraitBgColorChanged) {
                previewImage.setBackgroundColor(KeyboardSettings.defaultBgColor);
                return;
            } else
                previewImage.setBackgroundColor(Color.WHITE);
            previewImage.setImageBitmap(BitmapFactory.decodeFile(KeyboardSettings
                    .getAppDirectory(getApplicationContext()) + "/keyboard_image.png"));
        } else {
            if (KeyboardSettings.landscapeBgColorChanged) {
                previewImage.setBackgroundColor(KeyboardSettings.defaultBgColor);
                return;
            } else
                previewImage.setBackgroundColor(Color.WHITE);
            previewImage.setImageBitmap(BitmapFactory.decodeFile(KeyboardSettings
                    .getAppDirectory(getApplicationContext()) + "/keyboard_image_land.png"));
        }
    }

    /**
     * Builds a PendingIntent for AnimeShowPhotoNotification with request code 0, the same target
     * and code that onBackPressed and onDestroy schedule, and cancels the alarm that matches it.
     */
    public void cancelNotification() {

        Intent myIntent = new Intent(getApplicationContext(), AnimeShowPhotoNotification.class);
        PendingIntent pendingIntent;
        try {
            // API 23 and up build it with FLAG_IMMUTABLE; older releases, or a failure building
            // it, use FLAG_CANCEL_CURRENT.
            if (android.os.Build.VERSION.SDK_INT >= 23)
                pendingIntent = PendingIntent.getService(getApplicationContext(), 0, myIntent, PendingIntent.FLAG_IMMUTABLE);
            else
                pendingIntent = PendingIntent.getService(getApplicationContext(), 0, myIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        } catch (Exception e) {
            pendingIntent = PendingIntent.getService(getApplicationContext(), 0, myIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        }

        AlarmManager alarmManager = (AlarmManager) getSystemService(
                Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
        Log.v("StopAlaram", "cancelling notification");

    }

    /**
     * The standard refresh: dialog now, rebuild at 2 seconds, dialog closed and ad offered at 3.
     * The rebuild reads the KeyboardSettings statics when it runs, so callers update them before
     * calling.
     */
    public void refreshAfterProgress() {
        showProgress();
        new android.os.Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                applyKeyboardStyle();
                clearKeyBackgrounds();
                applyKeyBackgrounds();
            }
        }, 2000);
        new android.os.Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                showAdAfterProgress();
            }
        }, 3000);
    }

    /**
     * Acts only on RESULT_OK, so a cancelled camera, gallery or crop screen leaves the preview
     * unchanged. Code 98 is a gallery pick, 99 a camera capture, 100 a plain refresh, and any
     * other code, including 7 from the crop screen, reloads the saved keyboard image.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            Uri imageUri;
            switch (requestCode) {
                // data is read only in this branch; the camera branch relies on tempPhotoFile
                // instead.
                case 98:
                    imageUri = data.getData();
                    // With useApply the task runs on the thread pool; otherwise execute() uses
                    // AsyncTask's default serial executor.
                    if (KeyboardSettings.useApply) {
                        new GalleryImageTask(imageUri).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        new GalleryImageTask(imageUri).execute();
                    }
                    break;
                case 99:
                    if (KeyboardSettings.useApply) {
                        new CameraImageTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        new CameraImageTask().execute();
                    }
                    break;
                // Here backgrounds are reattached before applyKeyboardStyle; the alpha it sets
                // still reaches the keys because they share one drawable.
                case 100:
                    try {
                        showProgress();
                        new android.os.Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                clearKeyBackgrounds();
                                applyKeyBackgrounds();
                                applyKeyboardStyle();
                            }
                        }, 2000);
                        new android.os.Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                showAdAfterProgress();
                            }
                        }, 3000);
                    } catch (Exception e) {

                    }
                    break;
                default:
                    try {
                        // Picks the image for the edited orientation with the same file names
                        // updatePreviewImage uses.
                        previewImage.setImageBitmap(BitmapFactory.decodeFile(isLandscape ? KeyboardSettings.getAppDirectory(getApplicationContext()) + "/keyboard_image_land.png"
                                : KeyboardSettings.getAppDirectory(getApplicationContext()) + "/keyboard_image.png"));

                        chooseBgButton.setVisibility(View.VISIBLE);
                        updateChooseBgVisibility();
                        showProgress();
                        new android.os.Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                clearKeyBackgrounds();
                                applyKeyBackgrounds();
                                applyKeyboardStyle();
                            }
                        }, 2000);
                        new android.os.Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                showAdAfterProgress();
                            }
                        }, 3000);
                    } catch (Exception e) {

                    }
                    break;
            }
        }

    }

    /**
     * Returns RESULT_OK to the caller, marks the screen closed and finishes.
     */
    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);

        // Only a launch from the notification reschedules the reminder and opens the home screen.
        if (fromNotification) {
            prefsEditor.putBoolean("fiveMinNoti", false);
            try {
                Intent in = new Intent(getApplicationContext(), AnimeShowPhotoNotification.class);
                PendingIntent pendingIntent;
                try {
                    if (Build.VERSION.SDK_INT >= 23) {
                        pendingIntent = PendingIntent.getService(getApplicationContext(), 0, in, PendingIntent.FLAG_IMMUTABLE);
                    } else {
                        pendingIntent = PendingIntent.getService(getApplicationContext(), 0, in, PendingIntent.FLAG_CANCEL_CURRENT);
                    }
                } catch (Exception e) {
                    pendingIntent = PendingIntent.getService(getApplicationContext(), 0, in, PendingIntent.FLAG_CANCEL_CURRENT);
                }

                AlarmManager am1 = (AlarmManager) getSystemService(ALARM_SERVICE);
                // Cancelling first means the matching schedule in onDestroy replaces this alarm
                // instead of adding a second one.
                am1.cancel(pendingIntent);
                Calendar calendar = Calendar.getInstance();
                // The alarm day comes from now plus reminderIntervalMillis, then the time of day
                // is overwritten. If the interval were one day and it is 10:00 on day D, the
                // calendar lands on day D+1 at alarmHour:alarmMinute:alarmSecond.
                calendar.setTimeInMillis(System.currentTimeMillis() + KeyboardSettings.reminderIntervalMillis);

                // The scheduling time is stored under "CurrentMiliSeconds", and this commit also
                // saves the "fiveMinNoti" value written above.
                prefsEditor.putLong("CurrentMiliSeconds", System.currentTimeMillis());
                prefsEditor.commit();

                calendar.set(Calendar.HOUR_OF_DAY,
                        KeyboardSettings.alarmHour);
                calendar.set(Calendar.MINUTE,
                        KeyboardSettings.alarmMinute);
                calendar.set(Calendar.SECOND,
                        KeyboardSettings.alarmSecond);
                // RTC_WAKEUP fires by wall-clock time and wakes the device, then repeats every
                // INTERVAL_DAY.
                am1.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);


            } catch (Exception exception) {

            }

            Intent intent = new Intent(getApplicationContext(), AnimeStartHomeActivity.class);
            startActivity(intent);
        }

        // onCreate sets this back to false.
        KeyboardSettings.isActivityClosed = true;
        finish();
    }

    /**
     * Sets up in a fixed order: ad, preferences, temp file, control buttons, key views, drawables
     * for the chosen theme, preview, orientation buttons, pickers and a first refresh. The refresh
     * comes last because showProgress disables the orientation buttons and the rebuild needs the
     * drawables.
     */
    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on while the user edits.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.image_choose_keypad_activity_green);

        KeyboardSettings.isActivityClosed = false;


        final RelativeLayout bottomBannerAdLayout = (RelativeLayout) findViewById(R.id.bottom);
        networkChecker = new NetworkChecker();

        adManager = new AdManager();

        // An interstitial already loaded is shown on entry when the network is up; dismissing it
        // starts loading the next one.
        if (networkChecker.isNetworkAvailable(this)) {
            if (AdManager.interstitialAd != null && AdManager.isAdLoaded) {
                try {
                    AdManager.interstitialAd.show(AnimeChooseKeypadImageActivity.this);
                    AdManager.interstitialAd
                            .setAdListener(new AdEventListener() {
                                @Override
                                public void onAdDismissed() {
                                    super.onAdDismissed();
                                    AdManager.isAdLoaded = false;
                                    adManager.load(getApplicationContext());
                                }

                                @Override
                                public void onAdFailedToShow(AdError error) {
                                    super.onAdFailedToShow(error);
                                    AdManager.isAdLoaded = false;
                                }
                            });
                } catch (Exception e) {
                }
            }
        }
        // The starting intent must carry an extras bundle; getExtras() returns null without one
        // and this line throws.
        fromNotification = getIntent().getExtras().getBoolean("NotificationFlg");
        prefs = getSharedPreferences(PrefsKeys.PREFS_NAME, Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();

        Typeface tf = Typeface.createFromAsset(getAssets(), "book.otf");

        TextView txtHeader = findViewById(R.id.textHeader);
        txtHeader.setTypeface(tf);

        String ext = Environment.getExternalStorageState();
        if (ext.equals(Environment.MEDIA_MOUNTED)) {
            // The camera target and the gallery copy both live in the app directory as
            // temp_photo.jpeg.
            tempPhotoFile = new File(KeyboardSettings.getAppDirectory(getApplicationContext()), "temp_photo.jpeg");
        } else {
            tempPhotoFile = new File(KeyboardSettings.getAppDirectory(getApplicationContext()), "temp_photo.jpeg");
        }

        chooseBgButton = findViewById(R.id.btnChooseBg);
        previewLayout = findViewById(R.id.keyboardPreview);
        buttonLayout = findViewById(R.id.buttonLayout);
        percentageText = findViewById(R.id.percentage);
        weightLayout = findViewById(R.id.relativeChangeWight);
        fontButton = findViewById(R.id.buttonFont);
        colorButton = findViewById(R.id.buttonColor);
        bgColorButton = findViewById(R.id.buttonchangeBgColor);
        // Each of the three tab buttons shows one panel, hides the other two and gives itself the
        // pressed image.
        bgColorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageLayout.setVisibility(View.VISIBLE);
                fontColorLayout.setVisibility(View.GONE);
                fontSelectLayout.setVisibility(View.GONE);
                bgColorButton.setImageResource(R.drawable.bgcolor_presed);
                fontButton.setImageResource(R.drawable.preview_font_unpresed);
                colorButton.setImageResource(R.drawable.preview_color_unpresed);
            }
        });


        fontButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageLayout.setVisibility(View.GONE);
                fontColorLayout.setVisibility(View.GONE);
                fontSelectLayout.setVisibility(View.VISIBLE);
                bgColorButton.setImageResource(R.drawable.bgcolor_unpresed);
                fontButton.setImageResource(R.drawable.preview_font_presed);
                colorButton.setImageResource(R.drawable.preview_color_unpresed);
            }
        });

        colorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageLayout.setVisibility(View.GONE);
                fontColorLayout.setVisibility(View.VISIBLE);
                fontSelectLayout.setVisibility(View.GONE);
                bgColorButton.setImageResource(R.drawable.bgcolor_unpresed);
                fontButton.setImageResource(R.drawable.preview_font_unpresed);
                colorButton.setImageResource(R.drawable.preview_color_presed);
            }
        });
        settingsButton = findViewById(R.id.btnkeyboardSetting);
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                showSettingsPopup(getApplicationContext(), settingsButton);
            }
        });

        // percentageText is bound above, which bindKeyViews needs.
        bindKeyViews();
        chooseBgButton.setOnClickListener(choosePhotoListener);
        chooseBgButton.setVisibility(View.VISIBLE);

        previewImage = findViewById(R.id.iv_image);

        // The same saved position drives the preset drawables here and the preset applied by
        // ApplyBackgroundTask.
        savedPos = prefs.getInt("tmpPos", 0);
        if (!KeyboardSettings.onlineThemeSelected) {
            // Preset key drawables must be nine-patches, since the result is cast to
            // NinePatchDrawable.
            keyboardBackground = ((NinePatchDrawable) getResources().getDrawable(keyBackgroundIds[prefs.getInt("tmpPos", 0)]));
            topBackground = getResources().getDrawable(topBgIds[prefs.getInt("tmpPos", 0)]);
        } else {
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                String dirPath = KeyboardSettings.themeRootPath + "/theme" + KeyboardSettings.onlineThemeIndex + "/";
                Bitmap sp = null;
                // Maps screen density to a theme folder: 120 and 160 use drawable-mdpi, 240 hdpi,
                // 320 xhdpi, 480 xxhdpi, and any other value, such as 400 or 640, uses xhdpi.
                int x = getResources().getDisplayMetrics().densityDpi;
                // pick the key image folder that matches the screen density
                if (x == 120) {
                    sp = BitmapFactory.decodeFile(dirPath + "drawable-mdpi/key_unpresed.9.png", options);
                } else if (x == 240) {
                    sp = BitmapFactory.decodeFile(dirPath + "drawable-hdpi/key_unpresed.9.png", options);
                } else if (x == 160) {
                    sp = BitmapFactory.decodeFile(dirPath + "drawable-mdpi/key_unpresed.9.png", options);
                } else if (x == 320) {
                    sp = BitmapFactory.decodeFile(dirPath + "drawable-xhdpi/key_unpresed.9.png", options);

                } else if (x == 480) {
                    sp = BitmapFactory.decodeFile(dirPath + "drawable-xxhdpi/key_unpresed.9.png", options);

                } else {
                    sp = BitmapFactory.decodeFile(dirPath + "drawable-xhdpi/key_unpresed.9.png", options);
                }

                // Both theme files come from themeRootPath/theme<onlineThemeIndex>/;
                // createFromPath returns null for a file it cannot load.
                topBackground = Drawable.createFromPath(KeyboardSettings.themeRootPath + "/theme" + KeyboardSettings.onlineThemeIndex + "/top_bg.png");
                // NinePatchFactory turns the decoded key image into a stretchable drawable, kept
                // in both fields.
                keyboardBackground = keyboardNinePatch = NinePatchFactory.create(this.getResources(), sp, null);
            } catch (Exception e) {
            }
            // Theme files that are missing or unreadable fall back to the saved preset.
            if (keyboardBackground == null)
                keyboardBackground = (NinePatchDrawable) getResources().getDrawable(keyBackgroundIds[savedPos]);
            if (topBackground == null)
                topBackground = getResources().getDrawable(topBgIds[savedPos]);
        }

        // Runs after the drawables are loaded and previewImage is bound, while isLandscape still
        // holds its initial false, so the first preview is portrait.
        updateChooseBgVisibility();
        updatePreviewImage();
        portraitButton = (ImageButton) findViewById(R.id.potraitButton);
        landscapeButton = (ImageButton) findViewById(R.id.landscapeButton);

        // Each orientation button sets the field, relays out and reloads the preview at once,
        // locks itself and unlocks the other, then runs the usual dialog and delayed rebuild.
        portraitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                isLandscape = false;
                setKeyboardOrientation(isLandscape);
                portraitButton.setBackgroundResource(R.drawable.port_presed);
                landscapeButton.setBackgroundResource(R.drawable.landscape_unpresed);
                portraitButton.setClickable(false);
                landscapeButton.setClickable(true);

                chooseBgButton.setVisibility(View.VISIBLE);
                updateChooseBgVisibility();
                showProgress();

                new android.os.Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        applyKeyboardStyle();
                        clearKeyBackgrounds();
                        applyKeyBackgrounds();
                        isLandscape = false;
                    }
                }, 2000);
                new android.os.Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showAdAfterProgress();
                        isLandscape = false;
                    }
                }, 3000);
                isLandscape = false;
            }
        });

        landscapeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                isLandscape = true;
                setKeyboardOrientation(isLandscape);
                portraitButton.setBackgroundResource(R.drawable.port_unpresed);
                landscapeButton.setBackgroundResource(R.drawable.landscape_presed);

                portraitButton.setClickable(true);
                landscapeButton.setClickable(false);

                chooseBgButton.setVisibility(View.VISIBLE);
                updateChooseBgVisibility();
                showProgress();

                new android.os.Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        applyKeyboardStyle();
                        clearKeyBackgrounds();
                        applyKeyBackgrounds();
                        isLandscape = true;
                    }
                }, 2000);
                new android.os.Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showAdAfterProgress();
                        isLandscape = true;
                    }
                }, 3000);
                isLandscape = true;
            }
        });

        View backButton = findViewById(R.id.btnBack);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The pickers are built before the first refresh, which must come after the orientation
        // buttons are bound because showProgress disables them.
        setupBgColorList();
        setupFontPickers();
        refreshAfterProgress();
    }

    /**
     * When opened from the notification, repeats the alarm rescheduling from onBackPressed; it
     * cancels first, so running both still leaves one daily alarm.
     */
    @Override
    protected void onDestroy() {
        if (fromNotification) {
            prefsEditor.putBoolean("fiveMinNoti", false);
            Intent in = new Intent(getApplicationContext(), AnimeShowPhotoNotification.class);
            PendingIntent pendingIntent;
            try {
                if (Build.VERSION.SDK_INT >= 23)
                    pendingIntent = PendingIntent.getService(getApplicationContext(), 0, in, PendingIntent.FLAG_IMMUTABLE);
                else
                    pendingIntent = PendingIntent.getService(getApplicationContext(), 0, in, PendingIntent.FLAG_CANCEL_CURRENT);
            } catch (Exception e) {
                pendingIntent = PendingIntent.getService(getApplicationContext(), 0, in, PendingIntent.FLAG_CANCEL_CURRENT);
            }

            AlarmManager am1 = (AlarmManager) getSystemService(ALARM_SERVICE);
            am1.cancel(pendingIntent);
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis() + KeyboardSettings.reminderIntervalMillis);

            prefsEditor.putLong("CurrentMiliSeconds", System.currentTimeMillis());
            prefsEditor.commit();

            calendar.set(Calendar.HOUR_OF_DAY,
                    KeyboardSettings.alarmHour);
            calendar.set(Calendar.MINUTE,
                    KeyboardSettings.alarmMinute);
            calendar.set(Calendar.SECOND,
                    KeyboardSettings.alarmSecond);
            am1.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
        }
        System.gc();
        super.onDestroy();
    }

    /**
     * Handles the camera request from requestCameraPermission and the combined request from
     * hasStoragePermissions.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A granted camera permission launches the capture as the photo dialog does, into
        // tempPhotoFile under code 99.
        if (requestCode == cameraRequestCode) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Uri outputFileUri;
                Intent cameraIntent = new Intent(
                        android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                try {
                    if (Build.VERSION.SDK_INT >= 24) {
                        outputFileUri = FileProvider.getUriForFile(AnimeChooseKeypadImageActivity.this,
                                getPackageName() + ".provider", tempPhotoFile);
                    } else {
                        outputFileUri = Uri.fromFile(tempPhotoFile);
                    }
                } catch (NullPointerException e) {
                    outputFileUri = null;
                }
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
                startActivityForResult(cameraIntent, 99);
            } else {
                Toast.makeText(getApplicationContext(), "Please allow to Camera!", Toast.LENGTH_LONG).show();
            }
        } else if (requestCode == 20022) {
            // Reopens the preferences before writing the result.
            prefs = getSharedPreferences(PrefsKeys.PREFS_NAME, Context.MODE_PRIVATE);
            prefsEditor = prefs.edit();
            // The first three results are storage write, storage read and camera, in the order
            // hasStoragePermissions asks; all three must be granted. Otherwise the denial is saved
            // and the activity finishes.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                KeyboardSettings.storagePermissionGranted = true;
                prefsEditor.putBoolean("isPermissionGranted", true);
                prefsEditor.commit();
            } else {
                KeyboardSettings.storagePermissionGranted = false;
                prefsEditor.putBoolean("isPermissionGranted", false);
                prefsEditor.commit();
                Toast.makeText(this, "Premission not granted", Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }

    /**
     * Returns true when write storage, read storage and camera are granted, or always below API
     * 23. Otherwise it starts a request under code 20022 and returns false, so the caller's action
     * does not run on this tap.
     */
    boolean hasStoragePermissions() {
        String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.READ_CONTACTS, Manifest.permission.RECORD_AUDIO};

        boolean STORAGE_PERMISSION = ContextCompat.checkSelfPermission(AnimeChooseKeypadImageActivity.this, PERMISSIONS[0])
                != PackageManager.PERMISSION_GRANTED;
        boolean READ_STORAGE_PERMISSION = ContextCompat.checkSelfPermission(AnimeChooseKeypadImageActivity.this, PERMISSIONS[1])
                != PackageManager.PERMISSION_GRANTED;
        boolean CAMERA_PERMISSION = ContextCompat.checkSelfPermission(AnimeChooseKeypadImageActivity.this, PERMISSIONS[2])
                != PackageManager.PERMISSION_GRANTED;

        if (Build.VERSION.SDK_INT >= 23 && (STORAGE_PERMISSION || READ_STORAGE_PERMISSION
                || CAMERA_PERMISSION)) {
            ActivityCompat.requestPermissions(AnimeChooseKeypadImageActivity.this,
                    PERMISSIONS,
                    20022);
            return false;
        }
        return true;
    }

    /**
     * Saves currentColor as the key text color and runs the refresh with a success toast;
     * applyKeyboardStyle then paints the labels and icons in that color.
     */
    void applyTextColor(boolean isTextColorChanged) {
        KeyboardSettings.textColor = currentColor;
        KeyboardSettings.isColorCodeChange = true;
        prefsEditor.putBoolean("isColorCodeChange", true);
        prefsEditor.putInt("textColorCode", KeyboardSettings.textColor);
        if (KeyboardSettings.useApply) {
            prefsEditor.apply();
        } else {
            prefsEditor.commit();
        }
        showProgress();
        new android.os.Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                applyKeyboardStyle();
                clearKeyBackgrounds();
                applyKeyBackgrounds();
            }
        }, 2000);
        new android.os.Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                showAdAfterProgress();
                Toast.makeText(getApplicationContext(), "Color Successfully Set", Toast.LENGTH_SHORT).show();
            }
        }, 3000);
    }

    /**
     * Copies a gallery image into tempPhotoFile, downsampled and upright, then opens the crop
     * screen; onPostExecute opens it whether or not loading succeeded.
     */
    class GalleryImageTask extends AsyncTask<Void, Void, Void> {

        ProgressDialog progressDialog;
        Uri imageUri;

        GalleryImageTask(Uri imageUri) {
            this.imageUri = imageUri;
        }

        @Override
        protected Void doInBackground(Void... args) {
            // A pick that cannot be loaded must not leave an earlier photo for the crop screen.
            tempPhotoFile.delete();
            String selectedFilePath = null;
            String imgPath = null;
            // Two path resolvers are tried in turn; the second runs only if the first throws.
            try {
                imgPath = KeyboardSettings.getRealPathFromUri(getApplicationContext(), imageUri);
                selectedFilePath = imgPath;
            } catch (Exception im) {
                try {
                    imgPath = KeyboardSettings.getRealPathFallback(getApplicationContext(), imageUri);
                    selectedFilePath = imgPath;
                } catch (Exception ew) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(), "Load Image failed. Try again", Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }

            // The first pass reads only the dimensions, without allocating pixels, so the sample
            // size is known before the real decode.
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(selectedFilePath, options);
                // The target is the screen size less 100 pixels of height. An inSampleSize of n
                // decodes at 1/n of each side, so 2 turns a 4000x3000 image into 2000x1500.
                options.inSampleSize = KeyboardSettings.calculateInSampleSize(options, KeyboardSettings.screenWidth, KeyboardSettings.screenHeight - 100);
                options.inJustDecodeBounds = false;

                Bitmap bm = BitmapFactory.decodeFile(selectedFilePath,
                        options);
                // EXIF is read from the source file, since the decoded bitmap holds no
                // orientation.
                Bitmap bitmap = AnimeChooseKeypadImageActivity.rotateByExif(new File(selectedFilePath), bm);
                FileOutputStream fos = new FileOutputStream(tempPhotoFile);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
                fos.close();
            } catch (Exception e) {
                // A path that resolved but could not be decoded or written; an unresolved one
                // was reported above.
                if (selectedFilePath != null)
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(), "Load Image failed. Try again", Toast.LENGTH_LONG).show();
                        }
                    });
            }

            return null;
        }

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(AnimeChooseKeypadImageActivity.this, ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
            progressDialog.setMessage("Please Wait");
            progressDialog.show();
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void result) {
            // The crop screen gets the orientation as "flg" and reports back with code 7, which
            // onActivityResult handles in its default branch.
            Intent intent = new Intent(AnimeChooseKeypadImageActivity.this, AnimeImageCropActivity.class);
            intent.putExtra("flg", isLandscape);
            startActivityForResult(intent, 7);
            progressDialog.dismiss();
            super.onPostExecute(result);
        }
    }

    /**
     * Same as GalleryImageTask but for the camera result already in tempPhotoFile, which is read
     * and then overwritten in place.
     */
    class CameraImageTask extends AsyncTask<Void, Void, Void> {

        ProgressDialog progressDialog;

        @Override
        protected Void doInBackground(Void... args) {
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(tempPhotoFile.getAbsolutePath(),
                        options);
                options.inSampleSize = KeyboardSettings.calculateInSampleSize(options, KeyboardSettings.screenWidth, KeyboardSettings.screenHeight - 100);
                options.inJustDecodeBounds = false;

                Bitmap bitmap = BitmapFactory.decodeFile(tempPhotoFile.getAbsolutePath(),
                        options);
                // Orientation must be read before the overwrite below, since Bitmap.compress
                // writes no EXIF; the rewritten file is upright and carries no rotation tag.
                bitmap = AnimeChooseKeypadImageActivity.rotateByExif(tempPhotoFile, bitmap);
                FileOutputStream fos = new FileOutputStream(
                        tempPhotoFile);
                // Quality 100 keeps JPEG loss to a minimum for the crop step; failures are only
                // printed, and the crop screen opens anyway.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
                fos.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(AnimeChooseKeypadImageActivity.this, ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
            progressDialog.setMessage("Please Wait");
            progressDialog.show();
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void result) {
            // Same hand-off as the gallery path: orientation in "flg", result under code 7.
            Intent intent = new Intent(AnimeChooseKeypadImageActivity.this, AnimeImageCropActivity.class);
            intent.putExtra("flg", isLandscape);
            startActivityForResult(intent, 7);
            progressDialog.dismiss();
            super.onPostExecute(result);
        }
    }


}
