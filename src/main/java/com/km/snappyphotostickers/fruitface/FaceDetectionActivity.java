/*
 * Loads a photo named in the intent extras, fits it to the screen and runs face detection in the
 * background to place three marker rects (left eye, right eye, mouth) on the FaceDetectionView,
 * falling back to fixed markers when no face is accepted. Detection fills detectedFaceRects in
 * bitmap pixels, and collectStickerRects maps them into stickerRects in screen pixels for the
 * view. Tapping done turns the marker positions into stickerRect, where a fruit bitmap is placed
 * as a face crop, and category tiles swap the fruit. Saving maps stickers back from screen to
 * bitmap pixels and passes the composed bitmap to SaveImageTask, whose callback opens the sharing
 * screen.
 */
package com.km.snappyphotostickers.fruitface;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.media.FaceDetector;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dexati.adclient.AdManager;
import com.km.snappyphotostickers.R;
import com.km.snappyphotostickers.SharingActivity;
import com.km.snappyphotostickers.callback.ActivityResultCallback;
import com.km.snappyphotostickers.fruitface.sticker.BitmapSticker;
import com.km.snappyphotostickers.util.BitmapLoader;
import com.km.snappyphotostickers.util.SaveImageTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FaceDetectionActivity extends AppCompatActivity implements View.OnClickListener, ActivityResultCallback {

    private Toolbar toolbar;
    private RelativeLayout infoLayout,categoryLayout;
    public ProgressDialog progressDialog;
    private LinearLayout categoryContainer;
    private String inputPath;
    private Point screenSize;
    /**
     * Sticker area in screen coordinates around the marked features; it is assigned only when the
     * done button is handled, so a category tap before that passes null to setFaceCrop.
     */
    private RectF stickerRect;
    /**
     * Read from the "activity" extra; when true, pressing done places the first fruit at once.
     */
    private boolean fromActivity;
    private Drawable eyeDrawable,mouthDrawable;
    private Rect firstRect, secondRect, thirdRect;
    private FaceDetectionView stickerView;


    /**
     * Feature rects in bitmap pixel coordinates, added three at a time in the order left eye,
     * right eye, mouth for an accepted face.
     */
    ArrayList<RectF> detectedFaceRects = new ArrayList<>();
    /**
     * Marker rects in screen coordinates that are handed to the sticker view, either mapped from
     * detectedFaceRects or built as fallback defaults.
     */
    ArrayList<RectF> stickerRects = new ArrayList<>();

    /**
     * Starts as the first fruit; the position of each id in fruitDrawableIds is also the category
     * tile's index, which the tile id encodes as 1000 plus that index.
     */
    private int selectedFruitId;
    //ADD YOUR DRAWABLES HERE
    private int[] fruitDrawableIds = {R.drawable.fruit_1, R.drawable.fruit_2, R.drawable.fruit_3, R.drawable.fruit_4, R.drawable.fruit_5, R.drawable.fruit_6,
            R.drawable.fruit_7, R.drawable.fruit_8, R.drawable.fruit_9, R.drawable.fruit_10, R.drawable.fruit_11, R.drawable.fruit_12,};


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_face_detection);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().show();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_black_24dp);
        setTitle(Html.fromHtml("<font color='#ffffff'>" + this.getString(R.string.title_fruit_face) + "</font>"));

        // Fullscreen
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        WindowManager windowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        // All later scaling between screen and bitmap coordinates is based on this size, so it
        // must be read before loadImage runs.
        screenSize = getScreenSize(display);

        stickerView = (FaceDetectionView) findViewById(R.id.sticker);
        selectedFruitId = fruitDrawableIds[0];


        categoryLayout = (RelativeLayout) findViewById(R.id.layoutCategory);
        Resources res = this.getResources();
        eyeDrawable = res.getDrawable(R.drawable.eye_detection);
        mouthDrawable = res.getDrawable(R.drawable.mouth_detection);

        Bundle extras = getIntent().getExtras();
        infoLayout = (RelativeLayout) findViewById(R.id.relativeLayoutActivityStickerInfo);
        categoryContainer = (LinearLayout) findViewById(R.id.containerCategory);
        // The photo is loaded, and detection started, only when an input path is present; without
        // it the view has no bitmap.
        if (extras != null && extras.getString("inputpath") != null) {
            fromActivity = extras.getBoolean("activity", false);
            inputPath = extras.getString("inputpath");
            loadImage(inputPath);
        }

        // Tiles are built whether or not an image was loaded.
        buildCategoryList();
        if (AdManager.isAdReady(getApplication())) {
            AdManager.showAd();
        }

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_dress_change_activity, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.action_save:
                // Composition runs on the UI thread; only the file write happens in the task,
                // which later calls onImageSaved on this activity.
                Bitmap result = composeResultBitmap();
                new SaveImageTask(this, result, this).execute();
                if (AdManager.isAdReady(getApplication())) {
                    AdManager.showAd();
                }
                break;
            case android.R.id.home:
                finish();
                break;

        }
        return false;
    }


    /**
     * Draws the stickers onto a copy of the photo, mapping them from screen to bitmap coordinates.
     *
     * @return the composed bitmap
     */
    public Bitmap composeResultBitmap() {
        // A mutable copy is drawn on, so the bitmap shown in the view stays unchanged.
        Bitmap bitmap = stickerView.getBitmap().copy(Bitmap.Config.ARGB_8888, true);
        List<BitmapSticker> images = stickerView.getImages();
        Canvas c = new Canvas(bitmap);
        float rotation = 0f;
        float w = screenSize.x;
        float h = screenSize.y;
        float scaleH = bitmap.getHeight() / h;
        float scaleW = bitmap.getWidth() / w;

        float bitmapHeight = bitmap.getHeight() * 1.0f;
        float bitmapWidth = bitmap.getWidth() * 1.0f;
        // The displayed image is taken as centred, so its size is the screen size minus the offset
        // on both sides. Example: a 1080x1920 screen with imageRect.top 360 and left 0 gives a
        // 1080x1200 image; a 2160x2400 bitmap then gives ratioW and ratioH of 2.
        int imageHeight = (int) (h - stickerView.imageRect.top * 2);
        int imageWidth = (int) (w - stickerView.imageRect.left * 2);
        float ratioH = bitmapHeight * 1.0f / imageHeight * 1.0f;
        float ratioW = bitmapWidth * 1.0f / imageWidth * 1.0f;


        final Rect bitmapRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        for (BitmapSticker item : images) {

            rotation = 0f;
            Paint paint = item.getPaint();
            paint.setAlpha(item.getAlpha());

            Bitmap stickerBitmap = item.getBitmap();
            rotation = item.getRotation();
            float l = item.getLeft();
            float r = item.getRight();
            float b = item.getBottom();
            float t = item.getTop();


            // Sticker edges are shifted to the image origin before scaling; with the example
            // ratios a screen left of 100 becomes bitmap x 200.
            l = l - stickerView.imageRect.left;
            r = r - stickerView.imageRect.left;
            t = t - stickerView.imageRect.top;
            b = b - stickerView.imageRect.top;

            l = l * ratioW;
            r = r * ratioW;
            t = t * ratioH;
            b = b * ratioH;


            RectF rect = new RectF((l), (t), (r), (b));
            // Saving and restoring around each sticker keeps one sticker's rotation from carrying
            // into the next.
            c.save();
            // Rotation is applied about the centre of the mapped rect; the stored rotation is
            // converted from radians to degrees for Canvas.rotate.
            float px = (rect.left + rect.right) / 2f;
            float py = (rect.top + rect.bottom) / 2f;
            c.translate(px, py);
            c.rotate(rotation * 180f / (float) Math.PI);
            c.translate(-px, -py);
            c.drawBitmap(stickerBitmap, null, rect, paint);
            c.restore();
        }


        return bitmap;
    }

    private void buildCategoryList() {
        //fill drawables for category
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        for (int i = 0; i < fruitDrawableIds.length; i++) {
            RelativeLayout child = (RelativeLayout) inflater.inflate(R.layout.layout_category, null);
            // The click handler recovers the array index by subtracting 1000, so tile 3 gets id
            // 1003 and selects fruitDrawableIds[3].
            child.setId(1000 + i);
            child.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int id = view.getId();

                    int drawableId;
                    drawableId = fruitDrawableIds[id - 1000];
                    selectedFruitId = drawableId;

                    // Decoded without density scaling, so the fruit keeps its native pixel size
                    // before setFaceCrop fits it into stickerRect.
                    Bitmap drawableBmp = loadFruitBitmap(drawableId, false);
                    stickerView.setFaceCrop(drawableBmp, stickerRect);
                    stickerView.invalidate();
                }
            });
            ImageView icon = (ImageView) child.findViewById(R.id.imageViewCategoryIcon);
            icon.setBackgroundResource(fruitDrawableIds[i]);

            categoryContainer.addView(child);
        }
    }


    private void loadImage(String imagePath) {

        // The loader is given the screen size as its target bounds.
        final FaceImageLoader imageLoader = new FaceImageLoader(this, screenSize
                .x, screenSize
                .y);

        Bitmap bmp = imageLoader.loadBitmap(imagePath, true);
        // EXIF orientation is applied before the view receives the bitmap, so detection and
        // coordinate mapping see the upright image.
        bmp = BitmapLoader.rotateByExif(bmp, imagePath);
        stickerView.setBitmapOrientation(bmp);

        stickerView.invalidate();

        // Detection reads the bitmap back from stickerView, so it must be started only after
        // setBitmapOrientation.
        new DetectFacesTask().execute();
    }

    @Override
    public void onImageSaved(File file) {

        // The saved file's path is passed under the key the sharing screen reads.
        Intent intent = new Intent(this, SharingActivity.class);
        intent.putExtra("imageUrl", file.getPath());
        this.startActivity(intent);

    }

    @Deprecated
    @SuppressLint("NewApi")
    private static Point getScreenSize(Display display) {
        Point ret = new Point();
        // Falls back to the older width and height getters when getSize is not available on the
        // device.
        try {
            display.getSize(ret);
        } catch (NoSuchMethodError e) {
            ret.x = display.getWidth();
            ret.y = display.getHeight();
        }

        return ret;
    }

    private int detectFaces(Bitmap bitmap) {
        int faceNum = 0;
        if (bitmap != null) {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            // The detector is built for this bitmap size and asked for at most one face, so only
            // faces[0] is ever used.
            FaceDetector faceDetector = new FaceDetector(width, height, 1);
            FaceDetector.Face[] faces = new FaceDetector.Face[1];
            // FaceDetector.findFaces works on RGB_565 bitmaps, so the photo is redrawn into a new
            // bitmap of that config first.
            Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);

            Paint tempPaint = new Paint();
            Paint blurPaint = new Paint();
            tempPaint.setDither(true);

            blurPaint.setColor(Color.RED);
            blurPaint.setStyle(Paint.Style.STROKE);
            blurPaint.setStrokeWidth(2);

            Canvas tmpCanvas = new Canvas();
            tmpCanvas.setBitmap(bmp);
            tmpCanvas.drawBitmap(bitmap, 0, 0, tempPaint);
            faceNum = faceDetector.findFaces(bmp, faces);

            PointF midPoint = new PointF();

            Log.i("FaceDetector", "Number of faces found: " + faceNum);
            if (faceNum > 0) {
                FaceDetector.Face face = faces[0];
                int eyeDistance = (int) face.eyesDistance();

                face.getMidPoint(midPoint);

                Point lefteye = new Point();
                // The eyes are placed half the eye distance either side of the midpoint, and the
                // mouth one eye distance below it.
                lefteye.x = (int) (midPoint.x - eyeDistance / 2);
                lefteye.y = (int) midPoint.y;

                Point righteye = new Point();
                righteye.x = (int) (midPoint.x + eyeDistance / 2);
                righteye.y = (int) midPoint.y;

                Point mouth = new Point();
                mouth.x = (int) (midPoint.x);
                mouth.y = (int) midPoint.y + (int) (eyeDistance);

                // Each rect starts as a zero-size point and the negative inset grows it into a
                // square about one eye distance wide. Example: eye distance 80 and midpoint
                // (400,300) give a left eye rect from (320,260) to (400,340) and a mouth rect from
                // (360,340) to (440,420).
                RectF lefteyeRect = new RectF(lefteye.x, lefteye.y, lefteye.x, lefteye.y);
                RectF righteyeRect = new RectF(righteye.x, righteye.y, righteye.x, righteye.y);
                RectF mouthRect = new RectF(mouth.x, mouth.y, mouth.x, mouth.y);

                lefteyeRect.inset(-eyeDistance / 2, -eyeDistance / 2);
                righteyeRect.inset(-eyeDistance / 2, -eyeDistance / 2);
                mouthRect.inset(-eyeDistance / 2, -eyeDistance / 2);

                int halfEyeDrawableWidth = eyeDrawable.getIntrinsicWidth() / 2;
                int halfMouthDrawableHeight = mouthDrawable.getIntrinsicHeight() / 2;

                int halfEyeDrawableHeight = eyeDrawable.getIntrinsicHeight() / 2;
                int halfMouthDrawableWidth = mouthDrawable.getIntrinsicWidth() / 2;


                // Accept the face only if the eyes are large enough compared to the image width
                if (lefteyeRect.width() + righteyeRect.width() > width * 0.15) {
                    // The order left eye, right eye, mouth matters, since the done handler reads
                    // the view's rects by index 0, 1 and 2.
                    detectedFaceRects.add(lefteyeRect);
                    detectedFaceRects.add(righteyeRect);
                    detectedFaceRects.add(mouthRect);
                } else {
                    // The two eye widths sum to about twice the eye distance, so on a
                    // 1080-pixel-wide bitmap a face needs an eye distance above about 81. Smaller
                    // faces are reported as zero, which triggers the default markers.
                    faceNum = 0;
                }

            }


        }

        return faceNum;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Hides the info banner.
            case R.id.imageButtonActivityStickerCloseNotification:
                infoLayout.setVisibility(View.GONE);
                break;
            case R.id.imageButtonDone:
                // Shows the fruit picker once the user confirms the marker positions.
                categoryLayout.setVisibility(View.VISIBLE);

                // At least three rects are needed, in the order left eye, right eye, mouth; a
                // shorter list makes get throw.
                ArrayList<RectF> markerRects = stickerView.getListDrawRect();
                RectF eyesRect = new RectF(markerRects.get(0).left, markerRects.get(0).top, markerRects.get(1).right, markerRects.get(0).bottom);

                RectF mouthAreaRect = new RectF(markerRects.get(2).left, markerRects.get(0).bottom, markerRects.get(2).right, markerRects.get(2).bottom);


                Point leftEye = stickerView.getPointLeftEye();
                Point rightEye = stickerView.getPointRightEye();
                Point mouth = stickerView.getPointMouth();

                // Spans from the left eye to the right eye horizontally and from the eye line down
                // to the mouth.
                RectF featureRect = new RectF(leftEye.x, leftEye.y, rightEye.x, mouth.y);
                float wRect = featureRect.width();
                float hRect = featureRect.height();
                Log.e("W & H", wRect + "," + hRect);

                Log.e("Rect ", "" + featureRect);

                // The feature box is widened by 1.5 widths on each side, raised by 2 heights and
                // lowered by 0.75 heights. Example: eyes at (400,500) and (600,500) with the mouth
                // at (500,700) give a 200x200 box and a stickerRect from (100,100) to (900,850).
                float left = featureRect.left - (1.5f * wRect);
                float top = featureRect.top - (2f * hRect);
                float right = featureRect.right + (1.5f * wRect);
                float bot = featureRect.bottom + (0.75f * hRect);

                stickerRect = new RectF(left, top, right, bot);
                Log.e("test", "final " + stickerRect);

                ArrayList<Rect> testRect = new ArrayList<>();
                testRect.add(firstRect);
                testRect.add(secondRect);
                testRect.add(thirdRect);


                // With inScaled true the default fruit is density-scaled, unlike fruits picked
                // from the category list.
                if (fromActivity) {
                    Bitmap drawableBmp = loadFruitBitmap(R.drawable.fruit_1, true);
                    stickerView.setFaceCrop(drawableBmp, stickerRect);
                }
                break;

            default:
                break;
        }
    }

    /**
     * forDefault only toggles density scaling. On any exception the error is logged and null is
     * returned, which is then passed on to setFaceCrop.
     */
    private Bitmap loadFruitBitmap(int drawableId, boolean forDefault) {
        Bitmap drawableBmp = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inDither = true;
            options.inPreferredConfig = Bitmap.Config.RGB_565;

            if (forDefault) {
                options.inScaled = true;
            } else {
                options.inScaled = false;
            }

            drawableBmp = BitmapFactory.decodeResource(this.getResources(), drawableId, options);
        } catch (Exception e) {
            Log.v("ERROR", e.toString());
        }

        return drawableBmp;
    }

    @Override
    public void onBackPressed() {
        // The ad check runs before the activity is closed.
        if (AdManager.isAdReady(getApplication())) {
            AdManager.showAd();
        }
        super.onBackPressed();
    }

    /**
     * The progress dialog is created and shown on the UI thread, detection runs on a worker
     * thread, and the results are pushed to the view on the UI thread again.
     */
    class DetectFacesTask extends AsyncTask<Void, Void, Integer> {

        @Override
        protected void onPreExecute() {
            // A dialog is created only if none is showing, so a second run does not stack dialogs.
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(FaceDetectionActivity.this);
                progressDialog.setTitle(getString(R.string.text_please_wait));
                progressDialog.setMessage(getString(R.string.text_detecting_faces));
                progressDialog.show();
            }
        }

        @Override
        protected Integer doInBackground(Void... voids) {
            // detectFaces adds to detectedFaceRects from the worker thread, and
            // collectStickerRects reads that list only after this returns.
            return detectFaces(stickerView.getBitmap());
        }

        @Override
        protected void onPostExecute(Integer faceNumber) {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }

            if (faceNumber == 0) {
                Toast.makeText(FaceDetectionActivity.this, "Unable to detect face!", Toast.LENGTH_SHORT).show();
                int posY = (int) (screenSize.y * 0.3);
                int posX = screenSize.x / 2;
                int eyeLineLength = (int) (screenSize.x * 0.2);
                Point lefteye = new Point();
                lefteye.x = posX - (eyeLineLength / 2);
                lefteye.y = posY;
                Point righteye = new Point();
                righteye.x = posX + (eyeLineLength / 2);
                righteye.y = posY;
                Point mouth = new Point();
                mouth.x = posX;
                mouth.y = posY + eyeLineLength;

                RectF lefteyeRect = new RectF(lefteye.x, lefteye.y, lefteye.x, lefteye.y);
                RectF righteyeRect = new RectF(righteye.x, righteye.y, righteye.x, righteye.y);
                RectF mouthRect = new RectF(mouth.x, mouth.y, mouth.x, mouth.y);

                lefteyeRect.inset(-eyeLineLength / 2, -eyeLineLength / 2);
                righteyeRect.inset(-eyeLineLength / 2, -eyeLineLength / 2);
                mouthRect.inset(-eyeLineLength / 2, -eyeLineLength / 2);
                stickerRects.add(lefteyeRect);
                stickerRects.add(righteyeRect);
                stickerRects.add(mouthRect);
            }

            // Only an accepted face has rects in detectedFaceRects to map.
            if (faceNumber != 0) {
                collectStickerRects();
            }
            // Both paths hand the same list to the view, so on-screen markers always come from
            // stickerRects.
            stickerView.setListDrawRect(stickerRects);
            stickerView.invalidate();

        }
    }

    // Maps the detected face rects from bitmap coordinates to screen coordinates.
    private void collectStickerRects() {
        // Performs the inverse of the mapping in composeResultBitmap: it scales bitmap pixels down
        // to the displayed image size and then offsets them by the image's position on screen.
        for (RectF rectf : detectedFaceRects) {

            Bitmap bitmap = stickerView.getBitmap().copy(Bitmap.Config.ARGB_8888, true);

            float w = screenSize.x;
            float h = screenSize.y;
            float bitmapHeight = bitmap.getHeight();
            float bitmapWidth = bitmap.getWidth();
            int imageHeight = (int) (h - stickerView.imageRect.top * 2);
            int imageWidth = (int) (w - stickerView.imageRect.left * 2);
            // The ratios are image size over bitmap size. Example: a 2160x2400 bitmap shown at
            // 1080x1200 with imageRect.top 360 gives 0.5, so a bitmap rect at left 320 and top 260
            // maps to screen left 160 and top 490.
            float ratioH = imageHeight * 1.0f / bitmapHeight * 1.0f;
            float ratioW = imageWidth * 1.0f / bitmapWidth * 1.0f;


            float oLeft = rectf.left;
            float oRight = rectf.right;
            float oTop = rectf.top;
            float oBot = rectf.bottom;
            oLeft = oLeft * ratioW;
            oRight = oRight * ratioW;
            oTop = oTop * ratioH;
            oBot = oBot * ratioH;
            oLeft = oLeft + stickerView.imageRect.left;
            oRight = oRight + stickerView.imageRect.left;
            oTop = oTop + stickerView.imageRect.top;
            oBot = oBot + stickerView.imageRect.top;

            RectF mappedRect = new RectF(oLeft, oTop, oRight, oBot);
            stickerRects.add(mappedRect);
        }
    }


}
