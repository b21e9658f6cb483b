/*
 * Lets the user place emoji stickers over a photo whose file path comes in the launching intent,
 * then save the composed picture and open the sharing screen with it. The photo is decoded on a
 * worker thread, downsampled to about screen size and turned upright from its EXIF orientation,
 * then handed to the StickerView. Emojis come either from the EmojiFragment panel or from toolbar
 * search suggestions, and both paths end in addSticker. Search filters a lazily loaded emoji list
 * into a MatrixCursor for the suggestions adapter. The StickerView's touch and delete callbacks
 * select only the touched sticker and confirm deletion with a dialog.
 */
package com.km.snappyphotostickers.emoji;

import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.dexati.adclient.AdManager;
import com.km.snappyphotostickers.PhotoLicenseActivity;
import com.km.snappyphotostickers.R;
import com.km.snappyphotostickers.SharingActivity;
import com.km.snappyphotostickers.callback.ActivityResultCallback;
import com.km.snappyphotostickers.database.EmojiRepository;
import com.km.snappyphotostickers.emoji.data.Emoji;
import com.km.snappyphotostickers.fruitface.sticker.TouchDispatcher;
import com.km.snappyphotostickers.stickers.StickerRenderer;
import com.km.snappyphotostickers.util.SaveImageTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class StickerActivity extends AppCompatActivity implements SearchView.OnQueryTextListener, SearchView.OnSuggestionListener, View.OnClickListener,
        ActivityResultCallback,
        StickerView.StickerActionListener ,  EmojiPicker.OnEmojiSelectedListener {

    /**
     * Column layout of every suggestion cursor built here; the suggestion click and select
     * handlers read index 1, so the unicode column must stay second, and "_id" holds the row
     * number that cursor-backed adapters expect.
     */
    public static String[] cursorColumns = new String[]{"_id", "EMOJI_UNICODE", "EMOJI_NAME"};
    private EmojiRepository emojiRepository;
    /**
     * Holds every emoji from the repository once the first search of more than two characters has
     * run, and is reused by later searches.
     */
    private List<Emoji> emojiList;
    private SearchView searchView;
    private EmojiSuggestionAdapter suggestionsAdapter;
    private StickerView stickerView;
    private EmojiFragment emojiFragment;
    /**
     * Licence text from the launching intent; when it is non-null the licence icon is shown and a
     * click on it opens PhotoLicenseActivity.
     */
    private String licence;
   @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
       requestWindowFeature(Window.FEATURE_NO_TITLE);
       getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
               , WindowManager.LayoutParams.FLAG_FULLSCREEN);
       setContentView(R.layout.activity_sticker_emoji);
       Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
       setSupportActionBar(toolbar);
       getSupportActionBar().setDisplayShowTitleEnabled(true);
       getSupportActionBar().show();
       getSupportActionBar().setDisplayHomeAsUpEnabled(true);
       getSupportActionBar().setTitle(getString(R.string.emoji_over_photo));
       emojiRepository = new EmojiRepository(this);
       emojiList = new ArrayList<>();
       stickerView = (StickerView) findViewById(R.id.sticker);
       stickerView.setOnActionListener(this);
       ImageView imgShowLicence = (ImageView) findViewById(R.id.imgShowLicence);
       // Without extras no photo is loaded. A missing "url" makes the File constructor throw
       // inside the background decode, so the activity shows an error toast and finishes.
       Bundle extras = getIntent().getExtras();
       if (extras != null) {
           String imgUrl = extras.getString("url");
           boolean isCollage = extras.getBoolean("iscollage");
           licence = extras.getString("licence");
           if(licence != null){
               imgShowLicence.setVisibility(View.VISIBLE);
           }else{
               imgShowLicence.setVisibility(View.GONE);
           }
           loadPhoto(imgUrl);
       }
       DisplayMetrics displaymetrics = new DisplayMetrics();
       WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
       windowManager.getDefaultDisplay().getMetrics(displaymetrics);
       int screenWidth = displaymetrics.widthPixels;
       // Each emoji cell in the panel is a tenth of the screen width, e.g. 108 px on a 1080 px
       // wide display.
       int emojiSize = (screenWidth / 10);
       // A recreated activity gets its panel back from the fragment manager.
       emojiFragment = (EmojiFragment) getSupportFragmentManager().findFragmentByTag("emojiFragment");
       if (emojiFragment == null)
           emojiFragment = EmojiFragment.newInstance(
               EmojiFragment.DisplayMode.SHOW_ONLY_CATEGORY,
               EmojiFragment.EmojiGridStyle.EMOJIS_ABOVE_CATEGORY, R.layout.emoji_item_sticker_activity,emojiSize);
       // addFragment commits only when the fragment is not already added, so a restored panel is
       // not added a second time.
       addFragment(R.id.fragment_container,emojiFragment,"emojiFragment");
       // Set on every creation, including when the fragment came back from the fragment manager,
       // so selections reach this activity instance.
       emojiFragment.setOnEmojiSelectedListener(this);
       if(AdManager.isAdAvailable(this.getApplication())){
           AdManager.showAd();
       }

    }


   @Override
   public boolean onCreateOptionsMenu(Menu menu) {
       getMenuInflater().inflate(R.menu.menu_activity_sticker, menu);
       SearchManager searchManager =
               (SearchManager) getSystemService(Context.SEARCH_SERVICE);
       // This local view is stored in the field further down, because the suggestion callbacks
       // read the adapter back through it.
       SearchView searchView =
               (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));
       searchView.setSearchableInfo(
               searchManager.getSearchableInfo(getComponentName()));
       searchView.setSubmitButtonEnabled(false);
       searchView.setOnQueryTextListener(this);
       searchView.setOnSuggestionListener(this);

       // The adapter starts with no cursor; each query swaps a new MatrixCursor in through
       // changeCursor.
       this.suggestionsAdapter =
               new EmojiSuggestionAdapter(this, R.layout.search_emoji_list_item, null, cursorColumns, null, -1000);
       this.searchView = searchView;
       this.searchView.setSuggestionsAdapter(this.suggestionsAdapter);
       return true;
   }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Selection is cleared on all stickers before the view is rendered to a bitmap;
        // SaveImageTask reports the written file back through onImageSaved, since this activity is
        // passed as its callback.
        if (id == R.id.action_save) {
            if (stickerView.hasStickers()) {
                deselectAllStickers();
                new SaveImageTask(this, stickerView.getTextureBitmap(), this).execute();
            } else {
                Toast.makeText(this, getString(R.string.msg_pls_add_sticker), Toast.LENGTH_SHORT).show();
            }
        }

        return super.onOptionsItemSelected(item);
    }
   /**
    * The sticker is appended to the view before updateTopSticker, which sizes the last sticker in
    * the list, so this order must stay. Stickers made here can be deleted through their close
    * handle but not edited.
    */
   private void addSticker(String emojiUnicode) {
       if(emojiUnicode != null) {
           StickerRenderer s = new StickerRenderer(emojiUnicode, getResources());
           s.setEditEnabled(false);
           s.setDeleteEnabled(true);
           stickerView.addSticker(s);
           s.setText(emojiUnicode);
           // The new sticker is placed in a 200 px square around the view's centre.
           int centerX = stickerView.getWidth() / 2;
           int centerY = stickerView.getHeight() / 2;
           RectF myPos = new RectF(centerX - 100, centerY - 100, centerX + 100, centerY + 100);
           s.setBorderColor(ContextCompat.getColor(StickerActivity.this, R.color.colorAccent));
           s.setRightHandle(BitmapFactory.decodeResource(getResources(), R.drawable.ic_close_normal));
           stickerView.updateTopSticker(StickerActivity.this, myPos);
           stickerView.invalidate();
       }
    }
   private void loadPhoto(String imgUrl) {

       // A non-cancelable spinner covers the screen while the worker thread decodes; onPostExecute
       // dismisses it on the UI thread. A null result, produced by any exception in the decode,
       // shows a toast and closes the activity.
       new AsyncTask<String, Void, Bitmap>() {
           private ProgressDialog progressDialog;

           // can use UI thread here
           protected void onPreExecute() {

               progressDialog = new ProgressDialog(StickerActivity.this);
               progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
               progressDialog.setCancelable(false);
               progressDialog.setMessage(getString(R.string.loading));
               progressDialog.show();
           }

           // automatically done on worker thread (separate from UI thread)
           @Override
           protected Bitmap doInBackground(String... params) {
               return loadBitmap(params);
           }

           @Override
           protected void onPostExecute(Bitmap param) {
               showResult(param);
           }


           protected Bitmap loadBitmap(String... params) {
               Bitmap photoBitmap = null;
               try {
                   DisplayMetrics displaymetrics = new DisplayMetrics();
                   StickerActivity.this.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

                   // Any exception, including a missing or unreadable file, is printed and turns
                   // into a null bitmap.
                   photoBitmap = decodeSampledBitmap(params[0]);


               } catch (Exception e) {
                   e.printStackTrace();
               }
               return photoBitmap;
           }

           protected void showResult(Bitmap result) {
               progressDialog.dismiss();
               if (result != null) {
                   stickerView.setImage(result);

                   stickerView.invalidate();
               } else {
                   Toast.makeText(StickerActivity.this, R.string.error_unable_to_load_photo, Toast.LENGTH_LONG).show();
                   StickerActivity.this.finish();
               }
           }
       }.execute(imgUrl);
   }

   // Decodes image and scales it to reduce memory consumption
private Bitmap decodeSampledBitmap(String imgpath) throws IOException {
    // Reads the file twice: first only its dimensions, then the pixels with a power-of-two sample
    // size chosen against the smaller screen side. Sampling uses the stored dimensions, before the
    // EXIF rotation applied at the end.
    Display display = getWindowManager().getDefaultDisplay();
    int screenWidth = display.getWidth();
    int screenHeight = display.getHeight();
    Bitmap unscaledBitmap = null;
     File imgFile = new  File(imgpath);


        BitmapFactory.Options options = new BitmapFactory.Options();

        // Decode dimensions
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, decodeStream returns no bitmap and only fills outWidth and
        // outHeight.
        FileInputStream boundsStream = new FileInputStream(imgFile);
        BitmapFactory.decodeStream(boundsStream, null, options);
        boundsStream.close();

        // Rotate
     int rotationAngle = 0;
     // Only the 90, 180 and 270 degree orientations are honoured; any other tag value, including
     // the mirrored ones, or a failure to read EXIF, leaves the angle at 0.
     try {
         ExifInterface exif = new ExifInterface(imgpath);
         int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);

         if (orientation == ExifInterface.ORIENTATION_ROTATE_90){
             rotationAngle = 90;
         }else if (orientation == ExifInterface.ORIENTATION_ROTATE_180){
             rotationAngle = 180;
         }else if (orientation == ExifInterface.ORIENTATION_ROTATE_270){
             rotationAngle = 270;
         }
     }
     catch (IOException e){

     }
        // Calculate sample size

            int targetSize = (screenWidth < screenHeight) ? screenWidth : screenHeight;

        // Halves both sides while both halves stay at or above the target. Example: a 4000 x 3000
        // photo on a 1080 x 1920 screen (target 1080) halves once to 2000 x 1500, then stops
        // because 1000 < 1080, so sampleSize is 2.
        int sampleSize = 1;
        int width = options.outWidth;
        int height = options.outHeight;
        while ((width / 2 >= targetSize) && (height / 2 >= targetSize)) {
            width /= 2;
            height /= 2;
            sampleSize *= 2;
        }

        // Decode bitmap with scale size
        options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        FileInputStream imageStream = new FileInputStream(imgFile);
        unscaledBitmap = BitmapFactory.decodeStream(imageStream, null, options);
        imageStream.close();


    // createBitmap with the rotation matrix yields a new, turned bitmap; the sampled original is
    // recycled to free its pixel memory.
    if (rotationAngle != 0) {
        Matrix matrix = new Matrix();
        matrix.postRotate(rotationAngle);
        Bitmap rotatedBitmap = Bitmap.createBitmap(unscaledBitmap, 0, 0, unscaledBitmap.getWidth(), unscaledBitmap.getHeight(), matrix, true);
        unscaledBitmap.recycle();
        unscaledBitmap = rotatedBitmap;
    }

        return unscaledBitmap;
    }

    /**
     * Clears the selected flag on every StickerRenderer in the view and redraws.
     */
    public void deselectAllStickers() {
        for(int i = 0; i < stickerView.getImages().size(); i++) {
            if(stickerView.getImages().get(i) instanceof StickerRenderer) {
                ((StickerRenderer) stickerView.getImages().get(i)).setSelected(false);
                stickerView.invalidate();
            }
        }
    }

    /**
     * Only the licence icon is handled; the licence text travels to PhotoLicenseActivity under the
     * key "license".
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.imgShowLicence:
                if(licence != null){
                    Intent intent = new Intent(this,PhotoLicenseActivity.class);
                    intent.putExtra("license",licence);
                    startActivity(intent);
                }
                break;
            default:
        }
    }

    /**
     * Clears selection on every sticker, then selects the touched one, so only the last touched
     * StickerRenderer ends up selected; a null object, a tap on empty space, just clears all
     * selections.
     */
    @Override
    public void onStickerTouched(Object sticker, TouchDispatcher.TouchState touchState) {

        if(sticker != null) {
            for(int i = 0; i < stickerView.getImages().size(); i++) {
                if(stickerView.getImages().get(i) instanceof StickerRenderer) {
                    ((StickerRenderer) stickerView.getImages().get(i)).setSelected(false);
                    stickerView.invalidate();
                }
            }
            if(sticker instanceof StickerRenderer && !((StickerRenderer) sticker).isSelected()) {
                ((StickerRenderer) sticker).setSelected(true);
                stickerView.invalidate();
            }
        } else {
            for(int i = 0; i < stickerView.getImages().size(); i++) {
                if(stickerView.getImages().get(i) instanceof StickerRenderer) {
                    ((StickerRenderer) stickerView.getImages().get(i)).setSelected(false);
                    stickerView.invalidate();
                }
            }
        }
    }

    /**
     * Asks for confirmation only when the delete tap hit the currently selected sticker; a delete
     * icon tapped on an unselected sticker does nothing. Yes removes the sticker and redraws, No
     * just closes the dialog.
     */
    @Override
    public void onStickerDeleteRequest(final Object sticker, boolean fromLastSelection) {
        if(fromLastSelection && ((StickerRenderer) sticker).isSelected() && sticker != null) {
            // ask for confirmation before removing the sticker
            AlertDialog.Builder adb = new AlertDialog.Builder(new ContextThemeWrapper(StickerActivity.this, R.style.AlertDialogCustom));
            adb.setTitle(R.string.delete_sticker);
            adb.setMessage(R.string.delete_confirm_msg_sticker).setCancelable(false).setPositiveButton(R.string.dialog_yes_btn, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    stickerView.removeSticker(sticker);
                    stickerView.invalidate();
                }
            }).setNegativeButton(R.string.dialog_no_btn, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            AlertDialog alertDialog = adb.create();
            alertDialog.show();
        }
    }

    /**
     * Left empty; stickers added by this activity have editing turned off.
     */
    @Override
    public void onStickerEditRequest(Object sticker, boolean fromLastSelection) {
    }



    /**
     * Skipping an already added fragment avoids a second instance under the same tag.
     */
    private void addFragment(int containerId,Fragment fragment, String tag) {
        if (!fragment.isAdded()) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(containerId, fragment,tag);
            transaction.commit();

        }
    }

   @Override
   public void onBackPressed() {
       // A press with the emoji panel visible only hides the panel and does not leave the screen.
       if(emojiFragment.getPanelVisibility() == View.VISIBLE) {
           emojiFragment.setPanelVisibility(View.GONE);
       } else {
           // An ad is shown, when available, just before leaving the screen.
           if(AdManager.isAdAvailable(this.getApplication())){
               AdManager.showAd();
           }
           super.onBackPressed();
       }
   }

    /**
     * The panel is hidden before the sticker is added, so the new sticker is visible on the photo
     * at once.
     */
    @Override
    public void onEmojiSelected(Emoji emoji) {
        emojiFragment.hidePanel();
        addSticker(emoji.getUnicode());
    }
    /**
     * Search and suggestion intents only produce a toast here; stickers from suggestions are added
     * by the suggestion callbacks instead.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            String query = intent.getStringExtra(SearchManager.QUERY);
            Toast.makeText(this, "Searching by: " + query, Toast.LENGTH_SHORT).show();
        } else if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            //User has clicked on a suggestion from the list
            String emojiUnicode = intent.getDataString();
            Toast.makeText(this, "Suggestion: " + emojiUnicode, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Queries of up to two characters clear the suggestions, e.g. "ca" empties the list while
     * "cat" runs a search.
     */
    @Override
    public boolean onQueryTextSubmit(String newText) {

        if (newText.length() > 2) {
            this.searchEmojis(newText);
        } else {
            MatrixCursor emptyCursor = new MatrixCursor(cursorColumns);
            this.suggestionsAdapter.changeCursor(emptyCursor);
        }
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        if (newText.length() > 2) {
            this.searchEmojis(newText);
        } else {
            MatrixCursor emptyCursor = new MatrixCursor(cursorColumns);
            this.suggestionsAdapter.changeCursor(emptyCursor);
        }
        return true;
    }

    /**
     * Reads the EMOJI_UNICODE column of the chosen row, records the emoji in the panel's recents
     * and adds it as a sticker, then empties the suggestions and query and collapses the search
     * view.
     */
    @Override
    public boolean onSuggestionSelect(int position) {
        Cursor c = (Cursor) searchView.getSuggestionsAdapter().getItem(position);
        String emojiUnicode = c.getString(1);
        emojiFragment.addToRecents(StickerActivity.this, Emoji.fromUnicode(emojiUnicode));
        addSticker(emojiUnicode);
        MatrixCursor emptyCursor = new MatrixCursor(cursorColumns);
        this.suggestionsAdapter.changeCursor(emptyCursor);
        searchView.setQuery("",false);
        searchView.clearFocus();
        searchView.onActionViewCollapsed();
        return true;
    }

    /**
     * Does the same as onSuggestionSelect, so a click and a keyboard selection have one outcome.
     */
    @Override
    public boolean onSuggestionClick(int position) {
        Cursor c = (Cursor) searchView.getSuggestionsAdapter().getItem(position);
        String emojiUnicode = c.getString(1);
        emojiFragment.addToRecents(StickerActivity.this, Emoji.fromUnicode(emojiUnicode));
        addSticker(emojiUnicode);
        MatrixCursor emptyCursor = new MatrixCursor(cursorColumns);
        this.suggestionsAdapter.changeCursor(emptyCursor);
        searchView.setQuery("",false);
        searchView.clearFocus();
        searchView.onActionViewCollapsed();
        return true;
    }

    /**
     * Case-insensitive substring match on an emoji's name or keyword, keeping the first 10 matches
     * in repository order. The full list is loaded from the repository only while the cache is
     * empty.
     */
    private void searchEmojis(String searchQuery) {
        if (emojiList.isEmpty())
            emojiList = this.emojiRepository.getAllEmojis();
        int maxResults = 10;
        List<Emoji> searchResultList = new ArrayList<>();
        for (Emoji emoji : emojiList) {
            if (emoji.getName().toLowerCase().contains(searchQuery.toLowerCase())
                    || emoji.getKeyword().toLowerCase().contains(searchQuery.toLowerCase())) {
                searchResultList.add(emoji);
            }
            if (searchResultList.size() == maxResults) {
                break;
            }
        }
        MatrixCursor cursor = this.buildSuggestionCursor(searchResultList);
        this.suggestionsAdapter.changeCursor(cursor);
    }

    /**
     * Rows get the ids 1, 2, 3 and so on in result order; the unicode is passed through
     * Emoji.fromUnicode before it is stored.
     */
    private MatrixCursor buildSuggestionCursor(List<Emoji> searchResultList) {
        MatrixCursor cursor = new MatrixCursor(cursorColumns);
        int i = 0;
        for (Emoji emoji : searchResultList) {
            String[] tmp = {Integer.toString(++i), Emoji.fromUnicode(emoji.getUnicode()).getUnicode(), emoji.getName()};
            cursor.addRow(tmp);
        }
        return cursor;
    }

    /**
     * The saved file's path is passed to SharingActivity under the key "imageUrl".
     */
    @Override
    public void onImageSaved(File file) {
        Intent intent = new Intent(this,SharingActivity.class);
        intent.putExtra("imageUrl",file.getPath());
        startActivity(intent);
    }

}
