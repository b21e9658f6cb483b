package com.km.snappyphotostickers.listener;

/**
 * Events of the live camera's face strip: hidden after a quiet spell, shown again on a touch, and
 * stepped to the next or previous face.
 */
public interface FacePanelListener {
    void onPanelHide();

    void onPanelShow();

    void onNextFace();

    void onPreviousFace();
}
