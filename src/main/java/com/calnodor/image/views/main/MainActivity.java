/*
 * Lets the user load a background photo from the gallery or camera and place a movable text
 * watermark or PNG logo over it. The watermark is then flattened with the background into a JPEG
 * in an external-storage folder. Requests to pick or capture images pass through the permission
 * check in openUserImageCameraGallery and come back through onActivityResult, routed by request
 * code. At most one of textEntity and imageEntity is normally live, because adding one clears the
 * other. Size, opacity, color, font and text are written to UserPreferences as they change, and
 * createTextLayer reads them back so the next sticker starts from the last settings.
 * saveCanvasImage draws the background view and the MotionView overlay into one bitmap, crops it
 * to the fitted photo area, and hands the path to a save/share dialog.
 */
package com.calnodor.image.views.main;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatSeekBar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.codemybrainsout.ratingdialog.RatingDialog;
import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.builder.ColorPickerClickListener;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.prowatermark.imageapp.R;
import com.calnodor.image.uptechteam.utils.FontProvider;
import com.calnodor.image.uptechteam.viewmodel.Font;
import com.calnodor.image.uptechteam.viewmodel.Layer;
import com.calnodor.image.uptechteam.viewmodel.TextLayer;
import com.calnodor.image.uptechteam.widget.MotionView;
import com.calnodor.image.uptechteam.widget.entity.ImageEntity;
import com.calnodor.image.uptechteam.widget.entity.TextEntity;
import com.calnodor.image.utils.UserPreferences;
import com.calnodor.image.views.PermissionListener;
import com.calnodor.image.views.RequestPermissionActivity;
import com.calnodor.image.views.canvas.CanvasView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.List;

public class MainActivity extends RequestPermissionActivity implements TextEditorDialogFragment.OnTextLayerCallback {

    /**
     * Folder name appended to the external storage root by createDir; camera captures and saved
     * JPEGs both land there.
     */
    private static final String IMAGE_DIRECTORY = "/prowatermarkfree";

    /**
     * Shows the background image; its bitmap field drives the crop maths in saveCanvasImage.
     */
    private CanvasView canvasView;
    /**
     * Request codes matched in onActivityResult; these differ from the type codes of
     * openUserImageCameraGallery, where 1 is camera and 2 is gallery.
     */
    private int GALLERY = 1;
    private int CAMERA = 2;
    private int LOGO = 3;
    /**
     * Target file for the camera app; created before the capture intent starts and read back on
     * the CAMERA result.
     */
    private File cameraFile;
    /**
     * The active text sticker, or null; the size, color and font controls only act on it when it
     * is set.
     */
    private TextEntity textEntity;
    /**
     * The active logo sticker, or null; cleared when a text sticker is added, and it clears
     * textEntity when a logo is loaded.
     */
    private ImageEntity imageEntity;
    protected MotionView motionView;
    private FontProvider fontProvider;
    private TextView opacityValue;
    private TextView sizeValue;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        fontProvider = new FontProvider(getResources());
        opacityValue = findViewById(R.id.text_opacity_value);
        sizeValue = findViewById(R.id.text_size_value);
        findViewById(R.id.layout_tool_bar_camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type 1 launches the camera capture flow.
                openUserImageCameraGallery(1);
            }
        });
        findViewById(R.id.layout_tool_bar_camera_2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type 3 picks an image from the gallery to use as a PNG logo overlay.
                openUserImageCameraGallery(3);
            }
        });
        findViewById(R.id.layout_tool_bar_gallery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type 2 picks a gallery image as the background.
                openUserImageCameraGallery(2);
            }
        });
        canvasView = findViewById(R.id.activity_main_canvas);
        if (savedInstanceState != null) {
            // Restores the capture target so a CAMERA result delivered to a rebuilt activity still
            // has a path.
            cameraFile = (File) savedInstanceState.getSerializable("cameraFile");
        }

        AppCompatSeekBar sizeSlider = findViewById(R.id.activity_main_seek_bar_size);
        sizeSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Progress 0 is raised to 1, so the label never reads 0% and the font size never
                // becomes zero.
                if (i == 0) {
                    i = 1;
                }
                sizeValue.setText(i + "%");
                if (textEntity != null) {
                    Font font = textEntity.getLayer().getFont();
                    // Maps the slider to a font size: progress 30 gives 30 * 0.008 / 3 = 0.08, and
                    // 100 gives about 0.267; createTextLayer inverts this formula to restore the
                    // slider.
                    float size = i * 0.008f / 3;
                    font.setSize(size);
                    // Stored so the next sticker made by createTextLayer starts at this size.
                    UserPreferences.getInstance(MainActivity.this).setFloat(UserPreferences.KEY_DEFAULT_TEXT_SIZE, size);
                    textEntity.updateEntity();
                    motionView.invalidate();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        AppCompatSeekBar opacitySlider = findViewById(R.id.activity_main_seek_bar_opacity);
        opacitySlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Converts progress to 0..255 and back to a percent for the label only; progress
                // 50 gives 127, then 12700 / 255 = 49%.
                int opacity = (int) (2.55 * i);
                int percent = opacity * 100 / 255;
                // Progress 0 and 1 both truncate to 0%, which is shown as 1%.
                if (percent == 0) {
                    percent = 1;
                }
                // 2.55 has no exact double value, so at progress 100 the product truncates to 254,
                // and 25400 / 255 gives 99; this shows that case as 100%.
                if (percent == 99) {
                    percent = 100;
                }
                opacityValue.setText(percent + "%");
                // The raw progress (0..100) is stored, not the 0..255 value. saveCanvasImage
                // maps it to 0..255 again when it bakes opacity into the saved file.
                UserPreferences.getInstance(MainActivity.this).setInt(UserPreferences.KEY_DEFAULT_ALPHA, i);
                // Live preview of the opacity on the overlay view.
                motionView.setAlpha(i / 100f);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // If there is no text sticker, any logo reference is dropped and a new text sticker is
        // added, which also opens the text editor fragment. The plain text alert then follows 100
        // ms later on the main looper.
        findViewById(R.id.btn_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (textEntity == null) {
                    if (imageEntity != null) {
                        motionView.deletedSelectedEntity();
                        imageEntity = null;
                    }
                    addTextSticker();
                }
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showEnterTextAlert(v);
                    }
                }, 100);
            }
        });

        findViewById(R.id.layout_tool_bar_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the selection first so no entity is in its selected state when the
                // overlay is captured.
                motionView.unselectEntity();
                saveCanvasImage();
            }
        });

        // Assigned after the listeners above; they only dereference motionView when they fire,
        // which is after onCreate returns.
        motionView = findViewById(R.id.main_motion_view);
        initTextEntitiesListeners();

    }


    /**
     * Wires the color and font buttons; both apply their choice to textEntity only.
     */
    private void initTextEntitiesListeners() {
        findViewById(R.id.text_entity_color_change).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeTextEntityColor();
            }
        });
        findViewById(R.id.text_entity_font_change).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeTextEntityFont();
            }
        });
    }

    /**
     * Does nothing without a text sticker; otherwise it opens a color wheel seeded with the
     * sticker's current color.
     */
    private void changeTextEntityColor() {
        if (textEntity == null) {
            return;
        }
        int color = textEntity.getLayer().getFont().getColor();
        ColorPickerDialogBuilder
                .with(this)
                .setTitle(R.string.select_color)
                .initialColor(color)
                .wheelType(ColorPickerView.WHEEL_TYPE.CIRCLE)
                .density(8)
                .setPositiveButton(R.string.ok, new ColorPickerClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {
                        // Rechecked because the sticker can be cleared while the dialog is open,
                        // for example by loading a logo.
                        if (textEntity != null) {
                            // Saved as the default color so later stickers built by
                            // createTextLayer start with it.
                            UserPreferences.getInstance(MainActivity.this).setInt(UserPreferences.KEY_DEFAULT_FONT_COLOR, selectedColor);
                            textEntity.getLayer().getFont().setColor(selectedColor);
                            textEntity.updateEntity();
                            motionView.invalidate();
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .build()
                .show();
    }

    /**
     * Shows every font name, each previewed by FontsAdapter. The dialog opens even without a
     * sticker, but a pick then changes nothing.
     */
    private void changeTextEntityFont() {
        final List<String> fonts = fontProvider.getFontNames();

        FontsAdapter adapter = new FontsAdapter(this, fonts, fontProvider);
        new AlertDialog.Builder(this)
                .setTitle(R.string.select_font)
                .setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (textEntity != null) {
                            // The list index is stored rather than the name, so createTextLayer
                            // depends on getFontNames returning the same order each time.
                            UserPreferences.getInstance(MainActivity.this).setInt(UserPreferences.KEY_DEFAULT_FONT, which);
                            textEntity.getLayer().getFont().setTypeface(fonts.get(which));
                            textEntity.updateEntity();
                            motionView.invalidate();
                        }
                    }
                })
                .show();
    }

    /**
     * Builds a text layer entirely from stored defaults: white color, size 0.075, font index 9 and
     * empty text when nothing is stored. It also moves both sliders to the stored values, which
     * fires their listeners.
     */
    private TextLayer createTextLayer() {
        TextLayer textLayer = new TextLayer();
        Font font = new Font();

        int defaultColor = UserPreferences.getInstance(this).getInt(UserPreferences.KEY_DEFAULT_FONT_COLOR, Color.WHITE);
        font.setColor(defaultColor);

        float defaultSize = UserPreferences.getInstance(this).getFloat(UserPreferences.KEY_DEFAULT_TEXT_SIZE, 0.025f * 3);

        font.setSize(defaultSize);

        textLayer.setFont(font);

        List<String> fonts = fontProvider.getFontNames();
        // Font index 9 is the fallback, so the font list needs at least ten names unless a smaller
        // index is stored.
        int defaultFont = UserPreferences.getInstance(this).getInt(UserPreferences.KEY_DEFAULT_FONT, 9);
        textLayer.getFont().setTypeface(fonts.get(defaultFont));
        textLayer.getFont().setColor(UserPreferences.getInstance(this).getInt(UserPreferences.KEY_DEFAULT_FONT_COLOR, Color.WHITE));
        textLayer.setText(UserPreferences.getInstance(this).getString(UserPreferences.KEY_DEFAULT_TEXT, ""));

        int defaultAlpha = UserPreferences.getInstance(this).getInt(UserPreferences.KEY_DEFAULT_ALPHA, 100);
        AppCompatSeekBar opacitySlider = findViewById(R.id.activity_main_seek_bar_opacity);
        // Fires the opacity listener, which re-stores the same value and sets the overlay alpha.
        opacitySlider.setProgress(defaultAlpha);

        // Inverts the slider formula: the default 0.075 * 3 / 0.008 = 28.125, truncated to
        // progress 28. When called from the edit button textEntity is still null, so the size
        // listener only updates the label.
        float textSize = UserPreferences.getInstance(this).getFloat(UserPreferences.KEY_DEFAULT_TEXT_SIZE, 0.025f * 3) * 3 / 0.008f;
        AppCompatSeekBar sizeSlider = findViewById(R.id.activity_main_seek_bar_size);
        sizeSlider.setProgress((int) textSize);

        return textLayer;
    }

    /**
     * Creates a text sticker sized against the MotionView's current width and height, so the view
     * must already be laid out. It adds and positions the sticker, then opens the text editor for
     * it.
     */
    protected void addTextSticker() {
        TextLayer textLayer = createTextLayer();

        textEntity = new TextEntity(textLayer, motionView.getWidth(), motionView.getHeight(), fontProvider);
        motionView.addEntityAndPosition(textEntity);

        PointF center = textEntity.absoluteCenter();
        // Halves the center's y, moving the sticker up; a center at y 720 moves to 360.
        center.y = center.y * 0.5F;
        textEntity.moveCenterTo(center);

        motionView.invalidate();

        startTextEntityEditing();
    }

    /**
     * Opens the editor fragment pre-filled with the sticker's text; the edited text comes back
     * through textChanged.
     */
    private void startTextEntityEditing() {
        if (textEntity != null) {
            TextEditorDialogFragment textEditorDialogFragment =
                    TextEditorDialogFragment.getInstance(textEntity.getLayer().getText());
            textEditorDialogFragment.show(getFragmentManager(), TextEditorDialogFragment.class.getName());
        }
    }


    /**
     * Hides the keyboard for the clicked view, then shows an alert whose text field starts from
     * canvasView's text, with an empty string in place of null. OK passes the input to
     * textChanged, and Cancel leaves everything as is.
     */
    private void showEnterTextAlert(View v) {
        InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        mgr.hideSoftInputFromWindow(v.getWindowToken(), 0);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final EditText edittext = new EditText(this);
        String text = canvasView.getText() == null ? "" : canvasView.getText();
        edittext.setText(text);
        builder.setTitle("Enter Text");
        builder.setView(edittext);

        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String editTextInput = edittext.getText().toString();
                textChanged(editTextInput);
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

            }
        });
        builder.show();
        // Delayed so the dialog is showing before the field takes focus and the keyboard is
        // requested for it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                mgr.showSoftInput(edittext, InputMethodManager.SHOW_IMPLICIT);
                edittext.requestFocus();
            }
        }, 100);
    }

    /**
     * Type 1 captures with the camera, and types 2 and 3 open the gallery for a background or a
     * logo. The listener is registered before the permission request so the grant result reaches
     * it. If the permissions are already held, the action runs at once; on denial the fragment
     * back stack is popped.
     */
    private void openUserImageCameraGallery(final int type) {
        setPermissionGrantedListener(new PermissionListener() {
            @Override
            public void onPermissionGranted(String permission) {
                if (type == 1) {
                    takePhotoFromCamera();
                } else if (type == 2 || type == 3) {
                    choosePhotoFromGallary(type);
                }
            }

            @Override
            public void onPermissionDenied() {
                getFragmentManager().popBackStack();
            }
        });
        // Camera and storage access are requested together, whichever source is used.
        String[] galleryAccessPermissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (!hasPermissions(this, galleryAccessPermissions)) {
            checkRunTimePermissions(galleryAccessPermissions);
        } else if (type == 1) {
            takePhotoFromCamera();
        } else if (type == 2 || type == 3) {
            choosePhotoFromGallary(type);
        }
    }

    public void choosePhotoFromGallary(int type) {
        Intent galleryIntent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // Translates type 2 to GALLERY; any other type becomes LOGO.
        startActivityForResult(galleryIntent, type == 2 ? GALLERY : LOGO);
    }


    /**
     * Creates an empty timestamped .png in the image folder and asks the camera app to write into
     * it through a FileProvider URI. The intent only starts if the file exists; exceptions are
     * printed and nothing launches.
     */
    private void takePhotoFromCamera() {
        try {
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            cameraFile = new File(createDir(), Calendar.getInstance()
                    .getTimeInMillis() + ".png");
            cameraFile.createNewFile();
            if (cameraFile.exists()) {
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, "com.prowatermark.imageapp.provider", cameraFile));
                startActivityForResult(cameraIntent, CAMERA);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancelled results return early. GALLERY replaces the background, LOGO installs or replaces
     * the logo sticker, and CAMERA decodes the captured file in the background.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_CANCELED) {
            return;
        }
        if (requestCode == GALLERY) {
            // A null intent skips loading; getBitmap failures are printed and the background stays
            // unchanged.
            if (data != null) {
                Uri contentURI = data.getData();
                try {
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), contentURI);
                    canvasView.setBgCanvasView(bitmap);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        } else if (requestCode == LOGO) {
            if (data != null) {
                Uri contentURI = data.getData();
                try {
                    ContentResolver cR = getContentResolver();
                    MimeTypeMap mime = MimeTypeMap.getSingleton();
                    // The extension is derived from the content's MIME type; anything not
                    // resolving to png, including an unknown type, is rejected with a toast.
                    String type = mime.getExtensionFromMimeType(cR.getType(contentURI));
                    if (type == null || !type.equalsIgnoreCase("png")) {
                        Toast.makeText(this, "Please select PNG file", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    final Bitmap bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), contentURI);
                    // The sticker change is queued on the view's message queue, so it runs after
                    // this result handler returns.
                    motionView.post(new Runnable() {
                        @Override
                        public void run() {
                            // A text sticker is removed before the logo appears, so the two are
                            // not shown together.
                            if (textEntity != null) {
                                motionView.deletedSelectedEntity();
                                textEntity = null;

                            }
                            Layer layer = new Layer();
                            // The first logo creates an entity sized to the view; later picks only
                            // swap its bitmap, keeping its position.
                            if (imageEntity == null) {
                                imageEntity = new ImageEntity(layer, bitmap, motionView.getWidth(), motionView.getHeight());

                                motionView.addEntityAndPosition(imageEntity);
                            } else {
                                imageEntity.setBitmap(bitmap);
                            }
                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        } else if (requestCode == CAMERA) {
            // cameraFile is kept in the instance state, so a rebuilt activity still finds the photo.
            setBgImageCamera(cameraFile.getAbsolutePath());
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Persists the capture target, which is read back in onCreate.
        outState.putSerializable("cameraFile", cameraFile);
    }

    /**
     * Decodes the captured file off the main thread behind a non-cancelable spinner, then sets it
     * as the background on the main thread. A failed decode yields null, which is passed on as is.
     */
    private void setBgImageCamera(final String path) {
        AsyncTask<Void, Void, Bitmap> task = new AsyncTask<Void, Void, Bitmap>() {
            ProgressDialog pd;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                pd = new ProgressDialog(MainActivity.this);
                pd.setMessage("Please wait...");
                pd.setCancelable(false);
                pd.setIndeterminate(true);
                pd.show();
            }

            @Override
            protected Bitmap doInBackground(Void... voids) {
                return BitmapFactory.decodeFile(path);
            }

            @Override
            protected void onPostExecute(Bitmap s) {
                super.onPostExecute(s);
                pd.dismiss();
                canvasView.setBgCanvasView(s);
            }
        };
        task.execute();

    }

    /**
     * Writes a timestamped .jpg in the image folder. The background view is drawn onto white, the
     * overlay is composited at the stored opacity, and the result is cropped to the photo's fitted
     * area before the save dialog opens. Any exception, including an unloaded background, only
     * shows a failure toast.
     */
    private void saveCanvasImage() {
        try {
            File f = new File(createDir(), Calendar.getInstance()
                    .getTimeInMillis() + ".jpg");
            f.createNewFile();
            FileOutputStream fo = new FileOutputStream(f);
            Bitmap b = Bitmap.createBitmap(canvasView.getWidth(), canvasView.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(b);
            c.drawColor(Color.WHITE);
            canvasView.draw(c);

            // Stored slider progress 0..100, defaulting to 100, or fully opaque.
            int alpha = UserPreferences.getInstance(this).getInt(UserPreferences.KEY_DEFAULT_ALPHA, 100);

            Bitmap d;
            // Crops away the letterbox bands around the fitted background. For a 1080x1440 view
            // and a 4000x3000 photo: finalHeight = 3000 * 1080 / 4000 = 810, sub = (1440 - 810) /
            // 2 = 315, keeping rows 315..1124. A null canvasView.bitmap throws here, and the catch
            // below reports it.
            if (canvasView.bitmap.getWidth() * canvasView.getHeight() > canvasView.bitmap.getHeight() * canvasView.getWidth()) {
                int bitmapHeight = canvasView.bitmap.getHeight();
                int finalHeight = (int) ((float) bitmapHeight * canvasView.getWidth() / canvasView.bitmap.getWidth());
                int sub = (b.getHeight() - finalHeight) / 2;

                // Enables and builds the MotionView drawing cache so its rendered overlay can be
                // read as a bitmap.
                motionView.setDrawingCacheEnabled(true);
                motionView.setWillNotCacheDrawing(false);
                motionView.setWillNotDraw(false);
                motionView.buildDrawingCache();
                Bitmap viewBitmap = motionView.getDrawingCache();
                viewBitmap.setHasAlpha(true);

                //draw
                Paint paint = new Paint();
                // This first pass draws the overlay onto b at alpha 10 of 255, so combineImages
                // copies b with that faint layer already in it.
                paint.setAlpha(10);
                c.drawBitmap(viewBitmap, 0, 0, paint);


                // The overlay is re-drawn at the stored opacity (progress * 255 / 100, e.g. 100
                // gives 255) on top of the background.
                Bitmap combined = combineImages(b, makeTransparent(viewBitmap, alpha * 255 / 100));
                // Clamped so createBitmap never receives a negative offset or a height larger than
                // the source.
                if (sub < 0) {
                    sub = 0;
                }
                d = Bitmap.createBitmap(combined, 0, sub, combined.getWidth(), combined.getHeight() - (sub * 2));
            } else {
                int bitmapWidth = canvasView.bitmap.getWidth();
                // Same crop for images narrower in shape than the view, trimming columns instead.
                // For a 1080x1440 view and a 3000x4000 photo: finalWidth = 1080, sub = 0.
                int finalWidth = (int) ((float) bitmapWidth * canvasView.getHeight() / canvasView.bitmap.getHeight());
                // Columns to trim from each side, the horizontal twin of the row trim above.
                int sub = (b.getWidth() - finalWidth) / 2;

                motionView.setDrawingCacheEnabled(true);
                motionView.setWillNotCacheDrawing(false);
                motionView.setWillNotDraw(false);
                motionView.buildDrawingCache();
                Bitmap viewBitmap = motionView.getDrawingCache();
                viewBitmap.setHasAlpha(true);

                //draw
                Paint paint = new Paint();
                paint.setAlpha(10);
                c.drawBitmap(viewBitmap, 0, 0, paint);


                // Same overlay pass as the wider case, at alpha * 255 / 100.
                Bitmap combined = combineImages(b, makeTransparent(viewBitmap, alpha * 255 / 100));
                if (sub < 0) {
                    sub = 0;
                }
                d = Bitmap.createBitmap(combined, sub, 0, combined.getWidth() - (sub * 2), combined.getHeight());
            }
            // The crop is written as JPEG at quality 100.
            d.compress(Bitmap.CompressFormat.JPEG, 100, fo);
            fo.close();
            // Only reached once the JPEG is written and closed.
            showSaveOption(f.getAbsolutePath());
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "Image could not be saved", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns a new ARGB_8888 copy of bit whose pixels' alpha is scaled by alpha / 255; 128
     * roughly halves each pixel's opacity. The source bitmap is not changed.
     */
    public Bitmap makeTransparent(Bitmap bit, int alpha) {
        int width = bit.getWidth();
        int height = bit.getHeight();
        Bitmap myBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(myBitmap);
        canvas.drawARGB(0, 0, 0, 0);
        Paint paint = new Paint();
        paint.setAlpha(alpha);
        canvas.drawBitmap(bit, 0, 0, paint);
        return myBitmap;
    }

    /**
     * Returns a new bitmap sized and configured like c, with s drawn over it at the origin
     * unscaled; any part of s outside c's bounds is clipped.
     */
    public Bitmap combineImages(Bitmap c, Bitmap s) {
        Bitmap cs = Bitmap.createBitmap(c.getWidth(), c.getHeight(), c.getConfig());

        Canvas comboImage = new Canvas(cs);

        comboImage.drawBitmap(c, new Matrix(), null);
        Matrix matrix = new Matrix();
        comboImage.drawBitmap(s, matrix, null);
        return cs;
    }

    /**
     * Builds the folder path under the external storage root and creates it if missing; the File
     * is returned whether or not mkdirs succeeds.
     */
    private File createDir() {
        File f = new File(Environment.getExternalStorageDirectory() + IMAGE_DIRECTORY);
        if (!f.exists()) {
            f.mkdirs();
        }
        return f;
    }

    /**
     * The JPEG already exists when this opens, so Save only reports its path, Share sends it, and
     * Cancel leaves the file on disk.
     */
    private void showSaveOption(final String path) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Select Action");
        String[] actions = {"Save", "Share", "Cancel"};
        builder.setItems(actions, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {

                    case 0:

                        Toast.makeText(MainActivity.this, "Image saved at " + path, Toast.LENGTH_LONG).show();
                        break;
                    case 1:
                        defaultShare(path);
                        break;
                    case 2:
                        dialog.dismiss();
                        break;
                }
            }
        });
        builder.show();
    }

    /**
     * Does nothing for a null or empty path. Otherwise it shares the file as image/jpeg through
     * the same FileProvider authority used for the camera, granting read access to the chosen app.
     */
    private void defaultShare(String path) {

        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);

            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(android.content.Intent.EXTRA_TEXT, "");
            intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, "com.prowatermark.imageapp.provider", file));
            intent.setType("image/jpeg");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(intent, "send"));

        }

    }

    /**
     * Applies new text to the active sticker and stores it as the default for later stickers; it
     * does nothing without a sticker or when the text is unchanged.
     */
    @Override
    public void textChanged(@NonNull String text) {
        if (textEntity != null) {
            TextLayer textLayer = textEntity.getLayer();
            if (!text.equals(textLayer.getText())) {
                textLayer.setText(text);
                UserPreferences.getInstance(this).setString(UserPreferences.KEY_DEFAULT_TEXT, text);
                textEntity.updateEntity();
                motionView.invalidate();
            }
        }
    }


    /**
     * Builds a rating dialog that finishes the activity when its feedback form is submitted.
     * Whether show() actually displays it is decided inside the rating library; if it is not
     * showing right after the call, normal back handling runs.
     */
    @Override
    public void onBackPressed() {
        final RatingDialog ratingDialog = new RatingDialog.Builder(this)
                .threshold(1)
                .session(5)
                .onRatingBarFormSumbit(new RatingDialog.Builder.RatingDialogFormListener() {
                    @Override
                    public void onFormSubmitted(String feedback) {

                        MainActivity.this.finish();
                    }
                }).build();
        ratingDialog.show();
        Log.i(">>>>>", ">>>>" + ratingDialog.isShowing());
        if (!ratingDialog.isShowing()) {
            super.onBackPressed();
        }

    }
}
