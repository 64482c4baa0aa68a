/*
 * Feeds an emotion grid: each cell is a square ImageView, reused through convertView, showing the
 * drawable EmotionUtils gives for its name, and the cell after the last name shows the platform
 * delete icon.
 */
package com.velrefen.view.input;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.List;

/**
 * One page of emotions; the extra last cell is the delete key.
 */
public class EmotionGridViewAdapter extends BaseAdapter {

    private Context context;
    private List<String> emotionNames;
    private int itemWidth;
    private int emotionMapType;

    public EmotionGridViewAdapter(Context context, List<String> emotionNames, int itemWidth, int emotionMapType) {
        this.context = context;
        this.emotionNames = emotionNames;
        this.itemWidth = itemWidth;
        this.emotionMapType = emotionMapType;
    }

    @Override
    public int getCount() {
        // One more than the names, so an empty list still shows the delete cell.
        return emotionNames.size() + 1;
    }

    /**
     * The emotion name, or null for the delete cell.
     */
    @Override
    public String getItem(int position) {
        return position < emotionNames.size() ? emotionNames.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView = (ImageView) convertView;
        if (imageView == null) {
            imageView = new ImageView(context);
            // An eighth of the cell on each side; 154 px cells get 19 px padding.
            int padding = itemWidth / 8;
            imageView.setPadding(padding, padding, padding, padding);
            imageView.setLayoutParams(new AbsListView.LayoutParams(itemWidth, itemWidth));
        }
        // Matches getItem's null case, so the last position is always the delete cell.
        if (position == getCount() - 1) {
            imageView.setImageResource(android.R.drawable.ic_input_delete);
        } else {
            // getImgByName returns an Integer, so every name must belong to emotionMapType's set
            // or unboxing throws.
            imageView.setImageResource(EmotionUtils.getImgByName(emotionMapType, emotionNames.get(position)));
        }
        return imageView;
    }
}
