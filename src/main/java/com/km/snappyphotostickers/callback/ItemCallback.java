/*
 * Callback interface that hands a selected item's drawable resource id to its implementer.
 */
package com.km.snappyphotostickers.callback;

public interface ItemCallback
{
    void onItemSelected(int drawableResId);
}
