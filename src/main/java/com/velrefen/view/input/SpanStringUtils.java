/*
 * Renders emotion codes in text as inline images. Each bracketed name that EmotionUtils maps to a
 * drawable resource is covered by an ImageSpan sized to the TextView's font.
 */
package com.velrefen.view.input;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SpanStringUtils {

    /**
     * 替換表情生成span文本
     */
    public static SpannableString getEmotionContent(final int emotion_map_type, final Context context, final TextView tv, String content) {
        SpannableString spannableString = new SpannableString(content);
        Resources res = context.getResources();

        // Matches one or more CJK ideographs or word characters inside square brackets, such as
        // "[smile]". group() returns the whole bracketed text, and that is the lookup key.
        String regexEmotion = "\\[([\u4e00-\u9fa5\\w])+\\]";

        Pattern patternEmotion = Pattern.compile(regexEmotion);

        Matcher matcherEmotion = patternEmotion.matcher(spannableString);
        while (matcherEmotion.find()) {
            String key = matcherEmotion.group();

            int start = matcherEmotion.start();

            Integer imgRes = EmotionUtils.getImgByName(emotion_map_type, key);
            // Names that have no image stay as plain text.
            if (imgRes != null) {
                // The cast applies to getTextSize alone. A 42.0px text size gives 42 * 13 / 10 =
                // 54px square images, about 1.3 times the font.
                int size = (int) tv.getTextSize() * 13 / 10;
                Bitmap bitmap = BitmapFactory.decodeResource(res, imgRes);
                bitmap = Bitmap.createScaledBitmap(bitmap, size, size, true);
                ImageSpan span = new ImageSpan(context, bitmap);
                spannableString.setSpan(span, start, start + key.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannableString;
    }
}
