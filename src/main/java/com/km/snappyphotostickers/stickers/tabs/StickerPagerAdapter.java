/*
 * Gives the pager a fixed number of pages, set once in the constructor, and builds a new sticker
 * grid page for each position it asks for.
 */
package com.km.snappyphotostickers.stickers.tabs;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

/**
 * One sticker grid page per tab.
 */
public class StickerPagerAdapter extends FragmentStatePagerAdapter {

    private final int pageCount;

    public StickerPagerAdapter(FragmentManager fragmentManager, int pageCount) {
        super(fragmentManager);
        this.pageCount = pageCount;
    }

    @Override
    public Fragment getItem(int position) {
        // Pages get no arguments, so every position shows the same grid.
        return new StickerPageFragment();
    }

    @Override
    public int getCount() {
        return pageCount;
    }
}
