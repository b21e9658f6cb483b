/*
 * Screen where the user places stickers on a photo. Once the StickerView has its size, the photo
 * named by the imguri extra is loaded scaled to that size and shown. Picks from the emoji panel or
 * onStickerSelected add an image sticker centered in the view; an emoji without a drawable adds a
 * text StickerRenderer instead. A long press on either kind offers to delete it. The save action
 * renders the view's final bitmap, SaveImageTask writes it, and onImageSaved opens SharingActivity
 * with the file path.
 */
package com.km.snappyphotostickers.stickers;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.dexati.adclient.AdClient;
import com.km.snappyphotostickers.R;
import com.km.snappyphotostickers.SharingActivity;
import com.km.snappyphotostickers.callback.ActivityResultCallback;
import com.km.snappyphotostickers.emoji.EmojiFragment;
import com.km.snappyphotostickers.emoji.EmojiPicker;
import com.km.snappyphotostickers.fruitface.sticker.TouchDispatcher;
import com.km.snappyphotostickers.emoji.data.Emoji;
import com.km.snappyphotostickers.stickers.model.ImageSticker;
import com.km.snappyphotostickers.stickers.tabs.StickerPageFragment.OnImageSavedListener;
import com.km.snappyphotostickers.stickers.tabs.StickerPagerAdapter;
import com.km.snappyphotostickers.stickers.view.StickerView;
import com.km.snappyphotostickers.util.AdManager;
import com.km.snappyphotostickers.util.BitmapLoader;
import com.km.snappyphotostickers.util.SaveImageTask;

import java.io.File;

public class DressChangeActivity extends AppCompatActivity implements ActivityResultCallback, EmojiPicker.OnEmojiSelectedListener, OnImageSavedListener {

    private  StickerView stickerView;
    
    private Intent launchIntent;
    private String imageUri;
    private Bitmap photoBitmap;
    private TabLayout tabLayout;
    private Toolbar toolbar;
    private EmojiFragment emojiPanel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window features requested after
        // the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        launchIntent = getIntent();
        setContentView(R.layout.activity_dress_change);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().show();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_black_24dp);
        // The title is wrapped in a font tag so it renders white.
        setTitle(Html.fromHtml("<font color='#ffffff'>" + getString(R.string.app_name) + "</font>"));

        AdManager.onActivityCreated(DressChangeActivity.this);

        setupStickerView();
        setupEmojiPanel();

        if (AdClient.isReady(getApplication()))
            AdClient.show();
    }

    @Override
    public void onBackPressed() {
        if (AdClient.isReady(getApplication()))
            AdClient.show();
        super.onBackPressed();
    }

    private void setupEmojiPanel() {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        // Emoji grid cells are a sixth of the screen width, e.g. 180 px on a 1080 px screen.
        int gridWidth = metrics.widthPixels / 6;

        // A recreated activity gets its panel back from the fragment manager, and only needs to
        // listen to it again.
        emojiPanel = (EmojiFragment) getSupportFragmentManager().findFragmentByTag("emojiFragment");
        if (emojiPanel == null)
            emojiPanel = EmojiFragment.newInstance(EmojiFragment.DisplayMode.SHOW_ONLY_CATEGORY,
                EmojiFragment.EmojiGridStyle.EMOJIS_ABOVE_CATEGORY,
                R.layout.emoji_sticker_item_for_snappy,
                gridWidth);
        addFragment(R.id.fragment_container, emojiPanel, "emojiFragment");
        emojiPanel.setOnEmojiSelectedListener(this);
    }

    private void addFragment(int container, Fragment fragment, String tag) {
        // Skipping a fragment that is already added keeps a recreated panel from being added
        // twice.
        if (!fragment.isAdded()) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(container, fragment, tag);
            ft.commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar.
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menu_dress_change_activity, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // SaveImageTask gets this activity as its listener and reports back through onImageSaved.
        if (id == R.id.action_save) {
            Bitmap result = stickerView.getFinalBitmapForSave();
            new SaveImageTask(this, result, this).execute();
        } else if (id == android.R.id.home) {
            finish();
        }
        // Returns false even for the items handled above.
        return false;
    }

    @Override
    protected void onPause() {
        AdManager.onActivityPaused(this);
        super.onPause();
    }

    private void setupStickerView() {
        stickerView = (StickerView) findViewById(R.id.stickerView);
        // The view has no size before layout, so loading waits for the first layout pass, and the
        // listener removes itself so the load runs once.
        stickerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                stickerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                if (launchIntent != null) {
                    imageUri = launchIntent.getStringExtra("imguri");
                    try {
                        // The photo is loaded scaled to the view's measured width and height.
                        photoBitmap = BitmapLoader.loadScaled(DressChangeActivity.this, stickerView.getWidth(), stickerView.getHeight(), true, null, imageUri);
                        if (photoBitmap != null) {
                            stickerView.setBitmap(photoBitmap);
                            stickerView.invalidate();
                        }
                    } catch (OutOfMemoryError e) {
                        // On OutOfMemoryError any loaded bitmap is recycled and dropped, and a
                        // failure toast is shown.
                        if (photoBitmap != null) {
                            photoBitmap.recycle();
                            photoBitmap = null;
                            System.gc();
                        }
                        Toast.makeText(DressChangeActivity.this, getString(R.string.loading_fail_message), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        stickerView.setOnLongClickListener(new StickerView.StickerViewListener() {
            @Override
            public void onStickerLongPress(Object sticker, TouchDispatcher.TouchState touchState) {
                // Only ImageSticker and StickerRenderer get the delete dialog; other objects are
                // ignored.
                if (sticker instanceof ImageSticker || sticker instanceof StickerRenderer) {
                    showDeleteDialog(sticker);
                }
            }

            @Override
            public void onTouchStart() {

            }
        });

        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        // There is one tab, so the pager adapter gets a page count of 1.
        tabLayout.addTab(tabLayout.newTab().setText("Funny Face"));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        final ViewPager viewPager = (ViewPager) findViewById(R.id.pager);
        viewPager.setAdapter(new StickerPagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount()));
        // Page swipes update the selected tab and tab picks set the page, keeping the two in step.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

    }

    private void showDeleteDialog(final Object sticker) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.title_delete_image);
        builder.setMessage(R.string.do_you_want_to_delete)
                .setCancelable(true)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Image stickers are removed through removeLayer and text stickers through
                        // removeSticker.
                        if (sticker instanceof ImageSticker) {
                            ImageSticker bitmapSticker = (ImageSticker) sticker;
                            stickerView.removeLayer(bitmapSticker);

                        } else if (sticker instanceof StickerRenderer) {
                            StickerRenderer stickerRenderer = (StickerRenderer) sticker;
                            stickerView.removeSticker(stickerRenderer);
                        }
                    }
                })
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    private void addResourceSticker(int id) {

        final Bitmap bitmap = BitmapFactory.decodeResource(getResources(), id);
        final ImageSticker bitmapSticker = new ImageSticker(bitmap, getResources());
        // The sticker is added before applyPosition places it.
        stickerView.addSticker(bitmapSticker);
        // The top-left corner that centers the bitmap in the view: a 1080 by 1500 view and a 200
        // by 300 bitmap give (440, 600).
        final int[] position = new int[]{stickerView.getWidth() / 2 - bitmap.getWidth() / 2, stickerView.getHeight() / 2 - bitmap.getHeight() / 2};
        stickerView.applyPosition(this, true, position);
        stickerView.invalidate();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Recycling frees the photo's pixels when the activity is destroyed.
        if (photoBitmap != null) {
            photoBitmap.recycle();
            photoBitmap = null;
        }
        super.onDestroy();
    }

    @Override
    public void onStickerSelected(int resId) {
        addResourceSticker(resId);

    }

    @Override
    public void onImageSaved(File file) {
        Intent intent = new Intent(this, SharingActivity.class);
        intent.putExtra("imageUrl", file.getPath());
        startActivity(intent);
    }

    @Override
    public void onEmojiSelected(Emoji emoji) {
        // A resource id of -1 marks an emoji without a drawable, which becomes a text sticker from
        // its Unicode string.
        if (emoji.getResourceId() != -1) {
            addResourceSticker(emoji.getResourceId());
        } else {
            addTextSticker(emoji.getUnicode());
        }

        // The panel is hidden and reset after each pick.
        emojiPanel.hidePanel();
        emojiPanel.reset();
    }

    private void addTextSticker(String textToDraw) {
        // Null text adds nothing.
        if (textToDraw != null) {
            final StickerRenderer stickerRenderer = new StickerRenderer(textToDraw, getResources());
            stickerRenderer.setClipToBounds(false);
            stickerRenderer.setFlipped(true);
            stickerView.addSticker(stickerRenderer);

            stickerRenderer.setText(textToDraw);

            int centerX = stickerView.getWidth() / 2;
            int centerY = stickerView.getHeight() / 2;
            // A 200 px square around the view's center: a center of (540, 750) gives 440, 650 to
            // 640, 850.
            RectF croppingRect = new RectF(centerX - 100, centerY - 100, centerX + 100, centerY + 100);

            final int color = ContextCompat.getColor(this, R.color.colorAccent);
            stickerRenderer.setBorderColor(color);
            stickerRenderer.setRightHandle(BitmapFactory.decodeResource(getResources(), R.drawable.ic_close_normal));
            stickerView.applyCrop(this, croppingRect);
            stickerView.invalidate();
        }
    }
}
