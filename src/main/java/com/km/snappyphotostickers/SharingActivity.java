/*
 * Reads the picture's path from the starting intent in onCreate and shows the decoded file, then
 * on share wraps that same path in a content URI from the app's file provider so the app picked in
 * the chooser can read it.
 */
package com.km.snappyphotostickers;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import java.io.File;

/**
 * Shows a saved picture (the "imageUrl" extra) and shares it as an image through the system
 * chooser.
 */
public class SharingActivity extends AppCompatActivity {

    private String imagePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sharing);
        imagePath = getIntent().getStringExtra("imageUrl");
        if (imagePath != null) {
            ((ImageView) findViewById(R.id.imageViewShare)).setImageBitmap(BitmapFactory.decodeFile(imagePath));
        }
    }

    public void onClickShare(View view) {
        // The authority must match the app's declared FileProvider, here the package name plus
        // ".fileprovider", and the file must sit in a path that provider exposes, or getUriForFile
        // throws IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", new File(imagePath));
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/jpeg");
        share.putExtra(Intent.EXTRA_STREAM, uri);
        // Without this grant the receiving app cannot open the content URI passed as the stream.
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(share, getString(R.string.lbl_share_img)));
    }
}
