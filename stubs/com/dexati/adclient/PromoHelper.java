/*
 * Stand-in for the ad client's promoted-apps strip, which no package registry serves. It lays out
 * the first count apps, each as its icon above its title, and a tap opens that app's store page.
 */
package com.dexati.adclient;

import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PromoHelper {

    public static void showPromotedApps(Application application, LinearLayout layout, int count, String[] keys,
                                        String[] titles, final String[] packages, Integer[] icons) {
        layout.removeAllViews();
        int shown = Math.min(count, packages.length);
        for (int i = 0; i < shown; i++) {
            LinearLayout item = new LinearLayout(layout.getContext());
            item.setOrientation(LinearLayout.VERTICAL);
            item.setGravity(Gravity.CENTER_HORIZONTAL);
            ImageView icon = new ImageView(layout.getContext());
            icon.setImageResource(icons[i]);
            TextView title = new TextView(layout.getContext());
            title.setText(titles[i]);
            title.setTextSize(10);
            title.setTextColor(Color.WHITE);
            title.setGravity(Gravity.CENTER);
            item.addView(icon);
            item.addView(title);
            final String packageName = packages[i];
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    v.getContext().startActivity(intent);
                }
            });
            layout.addView(item, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
    }
}
