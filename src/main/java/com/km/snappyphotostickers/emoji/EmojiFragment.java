/*
 * Lets the user pick emoji from a panel of tabs and remembers recent picks across launches.
 * newInstance packs the item layout, size and grid style into the fragment arguments, and
 * onCreateView reads them back to build the grid and the category bar. A bar tap runs
 * showCategory, then loadCategory, which refills the shared shown list that both the adapter and
 * the grid's click handler index. Recent picks live in shared preferences as one newline-joined
 * string, written by addToRecents and parsed by loadRecents. hidePanel, reset, refresh and
 * setPanelVisibility use views built in onCreateView, so they need that to have run first.
 */
package com.km.snappyphotostickers.emoji;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.km.snappyphotostickers.R;
import com.km.snappyphotostickers.emoji.data.Emoji;
import com.km.snappyphotostickers.emoji.data.ObjectEmojis;
import com.km.snappyphotostickers.emoji.data.SmileyEmojis;
import com.km.snappyphotostickers.emoji.data.SportEmojis;
import com.km.snappyphotostickers.emoji.data.StickerImages;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Emoji panel: a category bar (recents, smileys, sports, objects and, where the item layout has an
 * image view, stickers) with a grid of the chosen category above or below it. The grid opens when
 * a category is tapped; a tapped cell goes to the recents and to the listener. Cells come from the
 * item layout the caller passes, sized as it asks.
 */
public class EmojiFragment extends Fragment {

    public enum DisplayMode {
        SHOW_ONLY_CATEGORY
    }

    public enum EmojiGridStyle {
        EMOJIS_ABOVE_CATEGORY, EMOJIS_BELOW_CATEGORY
    }

    private static final String PREFERENCES = "emoji_recents";
    private static final String KEY_RECENTS = "recents";
    /**
     * Marks a recents entry that holds a drawable resource id in digits rather than emoji text.
     */
    private static final String IMAGE_PREFIX = "res:";
    /**
     * Only the first 30 entries are written back, so the oldest fall off.
     */
    private static final int MAX_RECENTS = 30;
    /**
     * Bar index of the recents tab; indices from 1 up select a table in loadCategory.
     */
    private static final int RECENTS = 0;
    /**
     * The grid is two cells tall; more rows scroll.
     */
    private static final int GRID_ROWS = 2;

    private EmojiPicker.OnEmojiSelectedListener listener;
    private int itemLayout;
    private int itemSize;
    private boolean showsImages;
    private GridView panel;
    private LinearLayout categoryBar;
    /**
     * -1 means no tab is chosen, and loadCategory then leaves the grid empty.
     */
    private int category = -1;
    /**
     * Cleared and refilled in place, so the adapter and the click handler always see the same
     * list.
     */
    private final List<Emoji> shown = new ArrayList<Emoji>();
    private BaseAdapter adapter;

    /**
     * The values go into the arguments bundle so the fragment can read them again when it is
     * recreated.
     */
    public static EmojiFragment newInstance(DisplayMode displayMode, EmojiGridStyle gridStyle, int itemLayout, int itemSize) {
        Bundle args = new Bundle();
        args.putString("displayMode", displayMode.name());
        args.putString("gridStyle", gridStyle.name());
        args.putInt("itemLayout", itemLayout);
        args.putInt("itemSize", itemSize);
        EmojiFragment fragment = new EmojiFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void setOnEmojiSelectedListener(EmojiPicker.OnEmojiSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        itemLayout = getArguments().getInt("itemLayout");
        itemSize = getArguments().getInt("itemSize");
        // Inflates a throwaway copy of the item layout once to learn whether cells can show
        // images; this decides whether the sticker tab exists and whether image recents are
        // loaded.
        showsImages = inflater.inflate(itemLayout, null).findViewById(R.id.emoji_image) != null;

        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.rgb(32, 32, 32));

        panel = new GridView(getActivity());
        panel.setColumnWidth(itemSize);
        panel.setNumColumns(GridView.AUTO_FIT);
        panel.setVisibility(View.GONE);
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return shown.size();
            }

            @Override
            public Object getItem(int position) {
                return shown.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Recycled cells are reused, since bindCell resets both the text and the image.
                View cell = convertView != null ? convertView : inflater.inflate(itemLayout, parent, false);
                return bindCell(cell, shown.get(position));
            }
        };
        panel.setAdapter(adapter);
        panel.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Emoji emoji = shown.get(position);
                // The pick is stored before the listener runs; the open recents grid is not
                // reloaded here, which is what refresh is for.
                addToRecents(getActivity(), emoji);
                if (listener != null) {
                    listener.onEmojiSelected(emoji);
                }
            }
        });

        HorizontalScrollView barScroll = new HorizontalScrollView(getActivity());
        categoryBar = new LinearLayout(getActivity());
        barScroll.addView(categoryBar);
        String[] icons = {"\ud83d\udd58", SmileyEmojis.smileys[0].getUnicode(), SportEmojis.sports[0].getUnicode(),
                ObjectEmojis.objects[0].getUnicode()};
        // Four text icons, plus one sticker icon when cells show images, so bar index 4 exists
        // only then and matches the fourth table in loadCategory.
        for (int i = 0; i < icons.length + (showsImages ? 1 : 0); i++) {
            Emoji icon = i < icons.length ? Emoji.of(icons[i]) : StickerImages.stickers[0];
            View cell = bindCell(inflater.inflate(itemLayout, categoryBar, false), icon);
            // Final copy of the loop index so the click listener can capture it.
            final int index = i;
            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showCategory(index);
                }
            });
            categoryBar.addView(cell);
        }

        boolean above = EmojiGridStyle.valueOf(getArguments().getString("gridStyle")) == EmojiGridStyle.EMOJIS_ABOVE_CATEGORY;
        root.addView(barScroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemSize));
        // The bar is added first, so index 0 puts the grid above it and index 1 below; a 96 px
        // item size gives a 192 px tall grid.
        root.addView(panel, above ? 0 : 1, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemSize * GRID_ROWS));
        return root;
    }

    private View bindCell(View cell, Emoji emoji) {
        // Every cell, in the grid or in the bar, is forced to an itemSize square.
        cell.setLayoutParams(new ViewGroup.LayoutParams(itemSize, itemSize));
        TextView text = (TextView) cell.findViewById(R.id.emoji_text);
        ImageView image = (ImageView) cell.findViewById(R.id.emoji_image);
        boolean isImage = emoji.getResourceId() != -1;
        // Text takes half the cell, so a 96 px cell draws 48 px characters.
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, itemSize * 0.5f);
        // Image emojis blank the text, and text emojis set resource 0 to clear the image, so a
        // recycled cell never keeps the old content.
        text.setText(isImage ? "" : emoji.getUnicode());
        if (image != null) {
            image.setImageResource(isImage ? emoji.getResourceId() : 0);
        }
        return cell;
    }

    private void showCategory(int index) {
        category = index;
        // Only the tapped tab is highlighted; all the others are reset to transparent.
        for (int i = 0; i < categoryBar.getChildCount(); i++) {
            categoryBar.getChildAt(i).setBackgroundColor(i == index ? Color.rgb(96, 96, 96) : Color.TRANSPARENT);
        }
        loadCategory();
        panel.setVisibility(View.VISIBLE);
    }

    private void loadCategory() {
        shown.clear();
        if (category == RECENTS) {
            shown.addAll(loadRecents(getActivity()));
        } else if (category > RECENTS) {
            Emoji[][] tables = {SmileyEmojis.smileys, SportEmojis.sports, ObjectEmojis.objects, StickerImages.stickers};
            // Category 1 maps to smileys, 2 to sports, 3 to objects and 4 to stickers.
            shown.addAll(Arrays.asList(tables[category - 1]));
        }
        // Without this the grid keeps drawing the old contents.
        adapter.notifyDataSetChanged();
    }

    /**
     * The recents, newest first; sticker images are left out where the cells show text only.
     */
    private List<Emoji> loadRecents(Context context) {
        List<Emoji> recents = new ArrayList<Emoji>();
        // An empty store splits into one empty string, which the length check then skips.
        String stored = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(KEY_RECENTS, "");
        for (String entry : stored.split("\n")) {
            if (entry.startsWith(IMAGE_PREFIX)) {
                if (showsImages) {
                    recents.add(Emoji.of(Integer.parseInt(entry.substring(IMAGE_PREFIX.length()))));
                }
            } else if (entry.length() > 0) {
                recents.add(Emoji.of(entry));
            }
        }
        return recents;
    }

    public void addToRecents(Context context, Emoji emoji) {
        String entry = emoji.getResourceId() != -1 ? IMAGE_PREFIX + emoji.getResourceId() : emoji.getUnicode();
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        // The split drops trailing empty strings, so "a\nb\n" becomes [a, b]; an empty store gives
        // [""], which the second remove clears.
        List<String> entries = new ArrayList<String>(Arrays.asList(preferences.getString(KEY_RECENTS, "").split("\n")));
        entries.remove(entry);
        entries.remove("");
        // Re-picking moves an entry to the front: picking b from [a, b] gives [a], then [b, a],
        // stored as "b\na\n".
        entries.add(0, entry);
        StringBuilder stored = new StringBuilder();
        for (int i = 0; i < entries.size() && i < MAX_RECENTS; i++) {
            stored.append(entries.get(i)).append('\n');
        }
        preferences.edit().putString(KEY_RECENTS, stored.toString()).apply();
    }

    public void hidePanel() {
        setPanelVisibility(View.GONE);
    }

    /**
     * Clears the chosen category, so the next tap on the bar starts afresh.
     */
    public void reset() {
        // Neither hides the panel nor clears the shown list.
        category = -1;
        for (int i = 0; i < categoryBar.getChildCount(); i++) {
            categoryBar.getChildAt(i).setBackgroundColor(Color.TRANSPARENT);
        }
    }

    /**
     * Reloads the shown category, so a pick shows at once in the recents.
     */
    public void refresh() {
        // With no tab chosen this empties the grid.
        loadCategory();
    }

    public int getPanelVisibility() {
        // Safe to call before the view exists, unlike the other panel methods.
        return panel == null ? View.GONE : panel.getVisibility();
    }

    public void setPanelVisibility(int visibility) {
        panel.setVisibility(visibility);
    }
}
