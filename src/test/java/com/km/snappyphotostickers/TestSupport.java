/*
 * Supplies the fixtures and synthetic input that the Robolectric tests share. writePhoto puts a
 * small JPEG or PNG into the shared Pictures folder, and start launches an activity with that
 * file's path in an extra, then flushes the main looper. touch is the single-pointer building
 * block; drag and tap are built from it, and pinch combines it with the private two-pointer event
 * builder. waitFor pumps the main looper while background work completes, and screenshot writes
 * PNGs only when the screens property is set.
 */
package com.km.snappyphotostickers;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Helpers shared by the tests: photos on disk, screenshots and touch gestures. */
public final class TestSupport {

    private TestSupport() {
    }

    /** A photo in the shared Pictures folder: four coloured quarters. */
    public static File writePhoto(String name, int width, int height) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The background colour fills the whole bitmap; only the top-left and bottom-right
        // quarters are painted over, so the other two quarters keep it. For 400 × 300 the painted
        // rectangles are (0,0)–(200,150) and (200,150)–(400,300).
        canvas.drawColor(Color.rgb(200, 160, 120));
        android.graphics.Paint paint = new android.graphics.Paint();
        paint.setColor(Color.rgb(40, 90, 200));
        canvas.drawRect(0, 0, width / 2, height / 2, paint);
        paint.setColor(Color.rgb(60, 180, 80));
        canvas.drawRect(width / 2, height / 2, width, height, paint);
        File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // The result of mkdirs is ignored, since the folder may already exist from an earlier
        // call.
        folder.mkdirs();
        File file = new File(folder, name);
        FileOutputStream out = new FileOutputStream(file);
        // The format follows the name: a name ending in .png is written as lossless PNG, and any
        // other name, such as touch.jpg, as JPEG at quality 95.
        bitmap.compress(name.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 95, out);
        out.close();
        return file;
    }

    /** Starts an editor the way its caller does: the photo's path in the given extra. */
    public static <T extends Activity> T start(Class<T> type, String extra, File photo) {
        // The absolute path goes into the extra name the activity reads, for example imguri for
        // the editors and url for the emoji StickerActivity.
        android.content.Intent intent = new android.content.Intent(org.robolectric.RuntimeEnvironment.getApplication(), type)
                .putExtra(extra, photo.getAbsolutePath());
        // setup() takes the activity through create, start, post-create, resume and visible, so
        // views are attached and laid out when it returns.
        T activity = org.robolectric.Robolectric.buildActivity(type, intent).setup().get();
        // Work the activity posted to the main looper during start-up runs here, so callers see
        // the finished screen.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        return activity;
    }

    /** Draws the activity's window into target/screens/name.png when -Dscreens is set. */
    public static void screenshot(Activity activity, String name) throws IOException {
        screenshot(activity.getWindow().getDecorView(), name);
    }

    public static void screenshot(View root, String name) throws IOException {
        // Any value of the property, even an empty one, turns screenshots on; without it the
        // method writes nothing.
        if (System.getProperty("screens") == null) {
            return;
        }
        // The bitmap takes the view's laid-out size, so the view must already have been measured
        // and laid out.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory of the test JVM.
        File folder = new File("target/screens");
        folder.mkdirs();
        File file = new File(folder, name + ".png");
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("screenshot: " + file.getAbsolutePath());
    }

    /** Runs the main looper until the condition holds, letting background tasks finish. */
    public static void waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        // The loop runs at most 500 rounds with a 10 ms sleep each, so the wait lasts about five
        // seconds plus looper time before it fails. Each round first runs whatever background
        // tasks have posted to the main looper, then checks the condition.
        for (int i = 0; i < 500; i++) {
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            // The sleep gives background threads real time to progress, which idling the looper
            // alone does not.
            Thread.sleep(10);
        }
        throw new AssertionError("condition not met in time");
    }

    public static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // downTime and eventTime are the same instant and metaState is 0. Events go through
        // dispatchTouchEvent, so touch listeners and onTouchEvent see them as they would see real
        // input.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** A one-finger drag from (x1, y1) to (x2, y2) in a few steps. */
    public static void drag(View view, float x1, float y1, float x2, float y2) {
        touch(view, MotionEvent.ACTION_DOWN, x1, y1);
        for (int i = 1; i <= 4; i++) {
            // Move i places the finger at i quarters of the way. For example, x1 = 0 and x2 = 40
            // give moves at 10, 20, 30 and 40, so the last move already reaches the end point
            // before ACTION_UP.
            touch(view, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 4, y1 + (y2 - y1) * i / 4);
        }
        touch(view, MotionEvent.ACTION_UP, x2, y2);
    }

    private static void twoFingers(View view, int action, float cx, float cy, float span, float angle) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            float sign = i == 0 ? -1 : 1;
            // The two pointers sit half a span on either side of the centre along the given angle,
            // pointer 0 behind it and pointer 1 ahead. With cx = 100, span = 60 and angle 0, they
            // are at x = 70 and x = 130.
            coords[i].x = cx + sign * span / 2 * (float) Math.cos(angle);
            coords[i].y = cy + sign * span / 2 * (float) Math.sin(angle);
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        long now = SystemClock.uptimeMillis();
        // The event holds 2 pointers, with meta and button state 0, x and y precision 1, and
        // device id, edge flags, source and flags all 0.
        MotionEvent event = MotionEvent.obtain(now, now, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Two fingers about (cx, cy) going from span to span * scale and turning by angle radians. */
    public static void pinch(View view, float cx, float cy, float span, float scale, float angle) {
        // The first finger goes down at (cx − span/2, cy), which is where pointer 0 sits at angle
        // 0, so the two-pointer events that follow keep its position continuous.
        touch(view, MotionEvent.ACTION_DOWN, cx - span / 2, cy);
        // The pointer index 1 is shifted into the action, so the event reports the second pointer
        // as the one going down.
        twoFingers(view, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx, cy, span, 0);
        for (int i = 1; i <= 4; i++) {
            // The span and angle grow linearly over four steps. With span 60, scale 1.5 and angle
            // 0.5, the spans are 67.5, 75, 82.5 and 90, and the angles are 0.125 up to 0.5.
            twoFingers(view, MotionEvent.ACTION_MOVE, cx, cy, span + span * (scale - 1) * i / 4, angle * i / 4);
        }
        // Pointer 1 lifts first, at the final span and angle.
        twoFingers(view, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx, cy, span * scale, angle);
        // The last finger lifts where pointer 0 ended: half the final span behind the centre along
        // the final angle.
        touch(view, MotionEvent.ACTION_UP, cx - span * scale / 2 * (float) Math.cos(angle), cy - span * scale / 2 * (float) Math.sin(angle));
    }

    public static void tap(View view, float x, float y) {
        // DOWN and UP follow at once with no moves in between and no time passing on the looper,
        // so the gesture is a tap and never a long press.
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
    }
}
