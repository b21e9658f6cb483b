/*
 * Builds a grid in code whose cells are the drawables listed in DrawableIds, each a fixed-size
 * square. The adapter reads that array directly for the cell count and for each image, and a tap
 * passes the tapped cell's resource id to the hosting activity.
 */
package com.km.snappyphotostickers.stickers.tabs;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.km.snappyphotostickers.util.DrawableIds;

/**
 * The "Funny Face" page: a grid of the sticker drawables; a tapped sticker goes to the hosting
 * activity, which must implement {@link OnImageSavedListener}.
 */
public class StickerPageFragment extends Fragment {

    public interface OnImageSavedListener {
        void onStickerSelected(int resId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 56 dp in pixels, for example 112 px at a density of 2.
        final int cellSize = (int) (56 * getResources().getDisplayMetrics().density);
        GridView grid = new GridView(getActivity());
        grid.setColumnWidth(cellSize);
        // The column count follows the grid's width divided by the cell size.
        grid.setNumColumns(GridView.AUTO_FIT);
        grid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return DrawableIds.drawableIds.length;
            }

            @Override
            public Object getItem(int position) {
                return DrawableIds.drawableIds[position];
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled view was created here, so the cast to ImageView holds.
                ImageView image = convertView != null ? (ImageView) convertView : new ImageView(parent.getContext());
                image.setLayoutParams(new GridView.LayoutParams(cellSize, cellSize));
                image.setImageResource(DrawableIds.drawableIds[position]);
                return image;
            }
        });
        // The host is cast on every tap; a host without the interface fails with
        // ClassCastException.
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ((OnImageSavedListener) getActivity()).onStickerSelected(DrawableIds.drawableIds[position]);
            }
        });
        return grid;
    }
}
