/*
 * Application startup that runs once per process before any activity: onCreate stores this
 * instance in a static field, passes the application context and a cache path to e.a, then builds
 * a c_2 options object and hands it, inside an e_2 configuration built from the same context, to
 * d_2.a().a.
 */
package com.km.snappyphotostickers;

import android.support.multidex.MultiDexApplication;

import com.a.a.a.a.b.b;
import com.a.a.b.a.d;
import com.a.a.b.c_2;
import com.a.a.b.d_2;
import com.a.a.b.e_2;
import com.a.a.c.e;

public class ApplicationController extends MultiDexApplication {
    public static final String TAG = ApplicationController.class
            .getSimpleName();
    /**
     * Stays null until onCreate assigns it.
     */
    private static ApplicationController instance = null;

    @Override
    public void onCreate() {
        super.onCreate();

        instance = this;
        e.a(getApplicationContext(), "UniversalImageLoader/Cache");

        // setup Image Loader
        c_2 options = new c_2.a()
                .a(R.drawable.loader)
                .a()
                .b()
                .a(d.EXACTLY)
                .c();

        // The options built just above go into this builder, so they must be created first; 10 *
        // 1024 * 1024 is 10,485,760.
        d_2.a().a(new e_2.a(getApplicationContext())
                .a(5)
                .b(4)
                .a()
                .a(new com.a.a.a.b.a.d())
                .a(new com.a.a.a.b.a.b(10 * 1024 * 1024))
                .a(new b())
                .a(options)
                .b());
    }
}
