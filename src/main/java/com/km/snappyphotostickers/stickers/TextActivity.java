/*
 * Hosts the text-sticker editor over a background image. Once the sticker view has been measured,
 * it loads the image named by the launch intent's "imguri" extra. Text is typed in a panel that
 * switches between the soft keyboard and an emoji grid, and the emoji container grows to match
 * keyboard heights reported while the activity is resumed. Done hands the text to the sticker
 * view, and a long press on a bitmap sticker offers to delete it. Save renders the final bitmap,
 * writes it in a background task, and then opens the sharing screen with the saved file's path.
 */
package com.km.snappyphotostickers.stickers;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dexati.adclient.AdClient;
import com.km.snappyphotostickers.R;
import com.km.snappyphotostickers.SharingActivity;
import com.km.snappyphotostickers.util.AdManager;
import com.km.snappyphotostickers.util.BitmapLoader;
import com.km.snappyphotostickers.util.KeyboardHeightListener;
import com.km.snappyphotostickers.util.LifecycleHelper;
import com.km.snappyphotostickers.util.SaveImageTask;
import com.km.snappyphotostickers.emoji.EmojiFragment;
import com.km.snappyphotostickers.emoji.EmojiPicker;
import com.km.snappyphotostickers.emoji.data.Emoji;
import com.km.snappyphotostickers.fruitface.sticker.BitmapSticker;
import com.km.snappyphotostickers.fruitface.sticker.TouchDispatcher;
import com.km.snappyphotostickers.stickers.tabs.StickerPageFragment.OnImageSavedListener;
import com.km.snappyphotostickers.callback.ActivityResultCallback;
import com.km.snappyphotostickers.stickers.view.StickerViewText;

import java.io.File;

/**
 * The activity is the listener for every callback it hands out: keyboard heights come from
 * lifecycleHelper, emoji picks come from emojiFragment, and onImageSaved comes from SaveImageTask.
 * All of them act on the view fields assigned in initViews.
 */
public class TextActivity extends AppCompatActivity implements ActivityResultCallback, KeyboardHeightListener, EmojiPicker.OnEmojiSelectedListener, OnImageSavedListener {

    private StickerViewText stickerView;
    private TextView tabKeyboard, emojiTab;
    private View inputTextLayout, keyboardContainer;
    private View fragmentContainer, bottomLayout;
    private EditText inputEditText;
    private Toolbar toolbar;
    /**
     * Read from the "imguri" extra only when the first layout pass runs, then passed to
     * BitmapLoader.
     */
    private String imageUri;
    private EmojiFragment emojiFragment;
    private Intent launchIntent;
    /**
     * Owned by this activity and also handed to the sticker view. It is recycled after an
     * out-of-memory failure and in onDestroy, so nothing may draw it after either point.
     */
    private Bitmap backgroundBitmap;
    /**
     * Created in onCreate and started after the content view is set up. It holds this activity as
     * keyboard listener only between onResume and onPause, and it is closed in onDestroy.
     */
    private LifecycleHelper lifecycleHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        lifecycleHelper = new LifecycleHelper(this);
        // Kept in a field because the image extra is read later, inside the layout listener, once
        // the sticker view has a size.
        launchIntent = getIntent();

        setContentView(R.layout.activity_text);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().show();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_black_24dp);
        setTitle(Html.fromHtml("<font color='#ffffff'>" + getString(R.string.text_sticker) + "</font>"));
        AdManager.start(this);
        // Must run before any click handler fires, since those handlers use the view fields it
        // assigns.
        initViews();

        initEmojiPicker();

        // Posting defers starting the helper until the UI thread has finished the current work,
        // after the content view and fragment are set up.
        findViewById(R.id.activitylayout).post(new Runnable() {
            @Override
            public void run() {
                lifecycleHelper.start();
            }
        });

        if (AdClient.isReady(getApplication())) {
            AdClient.show();
        }
    }

    /**
     * Sizes each emoji cell to one tenth of the screen width. For example, a 1080-pixel-wide
     * screen gives 108-pixel cells, and the integer division rounds down. The fragment is added to
     * the fragment container before this activity registers for picks.
     */
    private void initEmojiPicker() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displayMetrics);
        int deviceWidth = displayMetrics.widthPixels;
        int emojiSize = (deviceWidth / 10);
        // A recreated activity gets its panel back from the fragment manager.
        emojiFragment = (EmojiFragment) getSupportFragmentManager().findFragmentByTag("emojiFragment");
        if (emojiFragment == null)
            emojiFragment = EmojiFragment.newInstance(EmojiFragment.DisplayMode.SHOW_ONLY_CATEGORY,
                EmojiFragment.EmojiGridStyle.EMOJIS_BELOW_CATEGORY, R.layout.emoji_item_sticker_activity, emojiSize);
        showFragment(R.id.fragment_container, emojiFragment, "emojiFragment");
        emojiFragment.setOnEmojiSelectedListener(this);
    }

    private void showFragment(int container, Fragment fragment,
                              String fragmentTag) {
        if (!fragment.isAdded()) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(container, fragment, fragmentTag);
            transaction.commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_dress_change_activity, menu);
        return true;
    }

    /**
     * Save asks the sticker view for its final bitmap and writes it through SaveImageTask, which
     * reports back through onImageSaved. Home simply closes the activity.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_save) {
            Bitmap bmp = stickerView.getFinalBitmapForSave();
            new SaveImageTask(this, bmp, this).execute();
        } else if (id == android.R.id.home) {
            finish();
        }

        return false;
    }

    /**
     * While the text panel or keyboard container is showing, back only closes those panels and
     * keeps the activity open. The next press then leaves normally.
     */
    @Override
    public void onBackPressed() {
        if (inputTextLayout.getVisibility() == View.VISIBLE
                || keyboardContainer.getVisibility() == View.VISIBLE) {
            keyboardContainer.setVisibility(View.GONE);
            inputTextLayout.setVisibility(View.GONE);// hide input textlayout
            // INVISIBLE rather than GONE keeps the emoji container's size in the layout, so the
            // height grown in onKeyboardHeightChanged is kept.
            fragmentContainer.setVisibility(View.INVISIBLE);
        } else {
            if (AdClient.isReady(getApplication())) {
                AdClient.show();
            }

            super.onBackPressed();
        }
    }

    @Override
    protected void onPause() {
        // Removing the listener stops keyboard-height callbacks from reaching the views while
        // paused. onResume registers it again.
        AdManager.stop(this);
        lifecycleHelper.setKeyboardHeightListener(null);
        super.onPause();
    }

    private void initViews() {
        inputEditText = (EditText) findViewById(R.id.edittext_input_text);
        emojiTab = (TextView) findViewById(R.id.textview_tab_emoji);
        tabKeyboard = (TextView) findViewById(R.id.textview_tab_keyboard);
        inputTextLayout = findViewById(R.id.layout_inputtext);
        keyboardContainer = findViewById(R.id.layout_container_keyboard);
        fragmentContainer = findViewById(R.id.fragment_container);
        bottomLayout = findViewById(R.id.layout_bottom);

        stickerView = (StickerViewText) findViewById(R.id.stickerView);
        // The background can only be scaled once the sticker view has a measured width and height.
        // So this waits for the first layout pass and unregisters itself at once, which makes the
        // load run a single time.
        stickerView
                .getViewTreeObserver()
                .addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {

                            @Override
                            public void onGlobalLayout() {
                                stickerView.getViewTreeObserver()
                                        .removeGlobalOnLayoutListener(this);
                                if (launchIntent != null) {
                                    imageUri = launchIntent
                                            .getStringExtra("imguri");
                                    try {
                                        // The view's measured size is passed so the loaded image
                                        // is fitted to the sticker view rather than to the source
                                        // image.
                                        backgroundBitmap = BitmapLoader.loadScaled(TextActivity.this,
                                                stickerView.getWidth(),
                                                stickerView.getHeight(), true, null,
                                                imageUri);

                                        // A null result leaves the view without a background and
                                        // shows no message.
                                        if (backgroundBitmap != null) {
                                            stickerView.setBitmap(backgroundBitmap);
                                            stickerView.invalidate();
                                        }
                                    } catch (final OutOfMemoryError oom) {
                                        if (backgroundBitmap != null) {
                                            backgroundBitmap.recycle();
                                            backgroundBitmap = null;
                                            System.gc();
                                        }

                                        Toast.makeText(TextActivity.this, getString(R.string.loading_fail_message), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        });

        // Only long presses on BitmapSticker objects ask for deletion; every other sticker type is
        // ignored.
        stickerView
                .setOnLongClickListener(new StickerViewText.StickerViewTextListener() {
                    @Override
                    public void onTouchStart() {
                    }

                    @Override
                    public void onStickerLongPress(Object object, TouchDispatcher.TouchState touchState) {
                        if (object instanceof BitmapSticker) {
                            confirmStickerDeletion(object);
                        }
                    }
                });
    }

    /**
     * The sticker is removed only when the user taps Yes. No, back, or a tap outside the
     * cancelable dialog all leave it in place.
     */
    private void confirmStickerDeletion(final Object object) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.title_delete_image);
        builder.setMessage(R.string.do_you_want_to_delete)
                .setCancelable(true)
                .setPositiveButton(R.string.yes,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                if (object instanceof BitmapSticker) {
                                    BitmapSticker c = ((BitmapSticker) object);
                                    stickerView.removeLayer(c);
                                }
                            }
                        })
                .setNegativeButton(R.string.no,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Decodes the resource at full size and adds it, then passes a top-left point that centers it.
     * For example, a 1080x1920 view and a 200x100 bitmap give (540-100, 960-50) = (440, 910). Each
     * half is rounded down by the integer division.
     */
    private void addStickerFromResource(int imgVal) {
        Bitmap b = BitmapFactory
                .decodeResource(getResources(), imgVal);
        BitmapSticker c = new BitmapSticker(b, getResources());
        stickerView.addSticker(c);

        int[] position = new int[2];
        position[0] = (stickerView.getWidth() / 2) - b.getWidth() / 2;
        position[1] = (stickerView.getHeight() / 2) - b.getHeight() / 2;

        stickerView.applyPosition(this, true, position);
        stickerView.invalidate();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the removal in onPause, so keyboard heights arrive only while the activity
        // is in the foreground.
        lifecycleHelper.setKeyboardHeightListener(this);
    }

    @Override
    protected void onDestroy() {
        // Released before the helper is closed, and set to null so a second release cannot happen.
        if (backgroundBitmap != null) {
            backgroundBitmap.recycle();
            backgroundBitmap = null;
        }

        lifecycleHelper.close();

        super.onDestroy();
    }

    /**
     * Each chosen resource becomes a new centered bitmap sticker. Nothing checks for duplicates,
     * so picking the same resource twice adds two stickers.
     */
    @Override
    public void onStickerSelected(int resourceId) {
        addStickerFromResource(resourceId);
    }

    @Override
    public void onImageSaved(File file) {
        // The sharing screen receives the saved file's path under the "imageUrl" key.
        Intent i=new Intent(TextActivity.this, SharingActivity.class);
        i.putExtra("imageUrl",file.getPath());
        startActivity(i);
    }

    /**
     * Opens the input panel in keyboard mode: the keyboard tab is highlighted, the container
     * slides up, and the soft keyboard is requested for the text field. The emoji grid stays
     * hidden until the emoji tab is chosen or a keyboard height of 0 is reported.
     */
    public void onClickAddText(View v) {
        inputTextLayout.setVisibility(View.VISIBLE);
        keyboardContainer.setVisibility(View.VISIBLE);
        tabKeyboard.setTextColor(Color.WHITE);
        emojiTab.setTextColor(getResources().getColor(
                R.color.offwhite));
        slideUpView(keyboardContainer);
        showKeyboard();
    }

    private void slideUpView(View viewToSlideUp) {
        // Clearing first stops any running animation, so repeated taps restart the slide from its
        // beginning.
        viewToSlideUp.clearAnimation();
        viewToSlideUp.startAnimation(AnimationUtils.loadAnimation(this, R.anim.move_up));
    }

    // event of done button in input text view
    public void onClickDoneText(View v) {
        // Empty input adds nothing, but the panels still close. Unlike cancel, this leaves the
        // field's text in place for the next time the panel opens.
        EditText et_input = (EditText) findViewById(R.id.edittext_input_text);
        String str = et_input.getText().toString();
        if (str != null && str.length() > 0) {
            stickerView.addText(str);
            stickerView.invalidate();
        }

        // Closing order: the panels are hidden first, and then the soft keyboard is dismissed.
        keyboardContainer.setVisibility(View.GONE);
        inputTextLayout.setVisibility(View.GONE);// hide input textlayout
        fragmentContainer.setVisibility(View.INVISIBLE);
        findViewById(R.id.layout_inputtext).setVisibility(View.GONE);
        hideKeyboard();
    }

    // event of keyboard Tab. In input text view
    public void onClickKeyboard(View v) {
        // Switches back to typing: the tab colors are swapped, the keyboard is requested, and the
        // emoji container is hidden while keeping its size.
        tabKeyboard.setTextColor(Color.WHITE);
        emojiTab.setTextColor(getResources().getColor(
                R.color.offwhite));
        showKeyboard();
        findViewById(R.id.fragment_container).setVisibility(View.INVISIBLE);
    }

    private void showKeyboard() {
        // The field must hold focus before showSoftInput, because the input method attaches to the
        // focused view. SHOW_IMPLICIT is only a request, which the system may decline.
        inputEditText.requestFocus();
        InputMethodManager imgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imgr.showSoftInput(inputEditText, InputMethodManager.SHOW_IMPLICIT);
    }

    private void hideKeyboard() {
        // Guards a call made before initViews has assigned the field.
        if (inputEditText != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(inputEditText.getWindowToken(), 0);
        }
    }

    // event of emoji Tab. In input text view
    public void onClickEmoji(View v) {
        // Switches to the emoji grid by showing its container and hiding the soft keyboard. The
        // view argument is never read, so null is accepted.
        emojiTab.setTextColor(Color.WHITE);
        tabKeyboard.setTextColor(getResources().getColor(R.color.offwhite));
        fragmentContainer.setVisibility(View.VISIBLE);
        hideKeyboard();
    }

    @Override
    public void onEmojiSelected(Emoji emoji) {
        EditText inputText = (EditText) findViewById(R.id.edittext_input_text);
        // Each pick is appended at the end of the text, whatever the cursor position, and the
        // fragment is refreshed after every pick.
        inputText.setText(inputText.getText().toString() + emoji.getUnicode());
        inputText.setSelection(inputText.getSelectionStart()
                + inputText.getText().length());
        emojiFragment.refresh();
    }

    /**
     * Called by lifecycleHelper only while the activity is resumed, since the listener is cleared
     * in onPause.
     */
    @Override
    public void onKeyboardHeightChanged(int height, int orientation) {

        Log.i("keyboard", "onKeyboardHeightChanged in pixels: " + height + " "
                + (orientation == Configuration.ORIENTATION_PORTRAIT ? "portrait" : "landscape"));

        // grow the emoji container to at least the keyboard height
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) fragmentContainer
                .getLayoutParams();
        // The container only grows. Starting from 0, a report of 700 sets it to 700, and a later
        // report of 650 leaves it at 700. Switching between tabs therefore keeps one panel height.
        // The bottom margin is zeroed only when the container grows.
        if (layoutParams.height < height) {
            layoutParams.height = height;
            layoutParams.bottomMargin = 0;
            fragmentContainer.setLayoutParams(layoutParams);
        }

        // A height of 0 means no keyboard is showing, so the panel falls back to the emoji tab.
        if (height == 0) {
            onClickEmoji(null);
        }
    }

    // event of cancel button. In input text view
    public void onClickCancelText(View v) {
        // Discards the typed text and closes the panel the same way Done does, without adding a
        // sticker.
        EditText et_input = (EditText) findViewById(R.id.edittext_input_text);
        et_input.setText("");

        keyboardContainer.setVisibility(View.GONE);
        inputTextLayout.setVisibility(View.GONE);// hide input textlayout
        fragmentContainer.setVisibility(View.INVISIBLE);
        findViewById(R.id.layout_inputtext).setVisibility(View.GONE);
        hideKeyboard();
    }

    // event of backspace button. In input text view
    public void onClickBackSpaceText(View v) {
        EditText et_input = (EditText) findViewById(R.id.edittext_input_text);
        String str = et_input.getText().toString();

        // With no selection, start equals end and both are the cursor position.
        int start = et_input.getSelectionStart();
        int end = et_input.getSelectionEnd();

        if (str != null && str.length() > 0) {
            // A selection is removed as a whole. For example, "abcdef" with 1..3 selected becomes
            // "adef" with the cursor at 1.
            if (end > start) {
                // remove the selected range
                et_input.setText(str.substring(0, start) + str.substring(end, str.length()));
                et_input.setSelection(start);
            } else {
                // At position 0 there is nothing before the cursor, so the text is left unchanged.
                if (start > 0) {
                    // Removes the one char before the cursor. For example, "abc" with the cursor
                    // at 3 becomes "ab" with the cursor at 2, and with the cursor at 2 it becomes
                    // "ac" with the cursor at 1. An emoji stored as two UTF-16 chars takes two
                    // presses to remove.
                    if (start == str.length()) {
                        et_input.setText(str.substring(0, start - 1));
                    } else {
                        et_input.setText(str.substring(0, start - 1) + str.substring(start, str.length()));
                    }
                    et_input.setSelection(start - 1);
                }
            }
        }
    }
}
