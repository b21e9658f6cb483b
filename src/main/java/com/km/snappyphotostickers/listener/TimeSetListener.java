package com.km.snappyphotostickers.listener;

/**
 * Notified when the time drawn over the photo is tapped, with the time it shows.
 */
public interface TimeSetListener {
    void onTimeClicked(int hourOfDay, int minute);
}
