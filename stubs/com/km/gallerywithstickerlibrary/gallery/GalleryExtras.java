/*
 * Stand-in for the maker's gallery picker library, which no package registry serves: the extra
 * names that MainActivity puts on the picker's intent.
 */
package com.km.gallerywithstickerlibrary.gallery;

public class GalleryExtras {
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_MULTI_SELECT = "multi_select";
    public static final String EXTRA_SHOW_CAMERA = "show_camera";
    public static final String EXTRA_SHOW_STICKERS = "show_stickers";
}
