package com.km.snappyphotostickers.callback;

import java.io.File;

/**
 * Notified with the file an edited picture was saved to.
 */
public interface ActivityResultCallback
{
    void onImageSaved(File file);
}
