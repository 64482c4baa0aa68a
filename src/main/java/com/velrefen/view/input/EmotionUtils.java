/*
 * Holds the drawable for each emotion name of each set; only the classic set exists, filled once
 * in a static block.
 */
package com.velrefen.view.input;

import com.velrefen.R;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Maps emotion names such as "[smile]" to their drawables, per emotion set.
 */
public class EmotionUtils {

    /**
     * The one emotion set, the one FragmentFactory pages show.
     */
    public static final int EMOTION_CLASSIC_TYPE = 1;

    /**
     * Insertion order is the order the names appear in the grid.
     */
    private static final Map<String, Integer> EMOTION_CLASSIC_MAP = new LinkedHashMap<>();

    static {
        EMOTION_CLASSIC_MAP.put("[smile]", R.drawable.emotion_smile);
        EMOTION_CLASSIC_MAP.put("[laugh]", R.drawable.emotion_laugh);
        EMOTION_CLASSIC_MAP.put("[wink]", R.drawable.emotion_wink);
        EMOTION_CLASSIC_MAP.put("[sad]", R.drawable.emotion_sad);
        EMOTION_CLASSIC_MAP.put("[angry]", R.drawable.emotion_angry);
    }

    /**
     * Names in display order; an unknown set has none.
     */
    public static Map<String, Integer> getEmojiMap(int emotionMapType) {
        if (emotionMapType == EMOTION_CLASSIC_TYPE) {
            // The shared map itself is returned, so a change made by any caller affects every
            // page.
            return EMOTION_CLASSIC_MAP;
        }
        return new LinkedHashMap<>();
    }

    /**
     * Returns the drawable id, or null when the name is not in the set.
     */
    public static Integer getImgByName(int emotionMapType, String imgName) {
        return getEmojiMap(emotionMapType).get(imgName);
    }
}
