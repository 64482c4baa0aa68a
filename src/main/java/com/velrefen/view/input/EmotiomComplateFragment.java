/*
 * Builds one grid page of emotions: the set type comes from the fragment's arguments, the names
 * from EmotionUtils in display order, and the item click handling from
 * GlobalOnItemClickManagerUtils for that type.
 */
package com.velrefen.view.input;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.velrefen.fragment.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * One pager page holding the grid of an emotion set; taps go to the bound edit text.
 */
public class EmotiomComplateFragment extends BaseFragment {

    private static final int COLUMNS = 7;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without arguments the classic set is shown.
        int emotionMapType = args != null ? args.getInt(FragmentFactory.EMOTION_MAP_TYPE) : EmotionUtils.EMOTION_CLASSIC_TYPE;
        List<String> names = new ArrayList<>(EmotionUtils.getEmojiMap(emotionMapType).keySet());
        // Seven equal columns across the screen; a 1080 px wide display gives 154 px cells, which
        // the adapter makes square.
        int itemWidth = getResources().getDisplayMetrics().widthPixels / COLUMNS;

        GridView gridView = new GridView(getActivity());
        gridView.setNumColumns(COLUMNS);
        gridView.setAdapter(new EmotionGridViewAdapter(getActivity(), names, itemWidth, emotionMapType));
        gridView.setOnItemClickListener(GlobalOnItemClickManagerUtils.getInstance(getActivity()).getOnItemClickListener(emotionMapType));
        return gridView;
    }
}
