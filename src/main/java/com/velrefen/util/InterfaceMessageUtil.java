/*
 * Serializes an object into a |-separated string by reflection. It takes each field marked with
 * InterfaceParam and places its value at the position given by the annotation's order. Fields are
 * gathered from the runtime class up through its superclasses, then joined in order from 0 to the
 * highest order seen.
 */
package com.velrefen.util;

import android.util.Log;
import android.util.SparseArray;

import com.velrefen.annotation.InterfaceParam;

import java.lang.reflect.Field;

public class InterfaceMessageUtil {

    private static final String TAG = "InterfaceMessageUtil";

    public static String getMessage(Object object) {
        SparseArray<String> parts = new SparseArray<>();

        try {
            Class cls = object.getClass();
            Field[] fields;
            int order;
            InterfaceParam annotation;
            int maxOrder = 0;
            //获取整个继承体系下的所有字段
            while (cls != Object.class) {
                fields = cls.getDeclaredFields();
                for (Field f : fields) {
                    annotation = f.getAnnotation(InterfaceParam.class);
                    if (annotation != null) {
                        f.setAccessible(true);
                        order = annotation.order();
                        Object value = f.get(object);
                        if (value != null) {
                            // A null value becomes an empty slot; a repeated order keeps the value
                            // seen last, which comes from the higher superclass.
                            parts.put(order, String.valueOf(value));
                        } else {
                            parts.put(order, "");
                        }

                        f.setAccessible(false);

                        if (order > maxOrder) {
                            maxOrder = order;
                        }
                    }
                }

                cls = cls.getSuperclass();
            }

            if (parts.size() > 0) {
                StringBuilder builder = new StringBuilder();
                // Orders 0, 1, 2 holding a, null, 5 give a||5; an order with no field in between
                // comes out as the text null, and negative orders are skipped.
                for (int i = 0; i <= maxOrder; i++) {
                    builder.append(parts.get(i));
                    if (i < maxOrder) {
                        builder.append("|");
                    }
                }
                Log.i(TAG, "getMessage: " + builder.toString());
                return builder.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // No annotated fields, or any reflection error, gives an empty string.
        return "";
    }

}
