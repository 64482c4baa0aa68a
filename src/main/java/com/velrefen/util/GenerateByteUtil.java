/*
 * Serializes an object into a byte array by reflection: every field marked with GenerateByte is
 * encoded by toBytes and stored under its order, then the parts are joined in ascending order. The
 * class and each superclass up to Object are scanned, private fields included. Any exception, such
 * as from an unsupported field type or a null object, is printed and turns into an empty array.
 */
package com.velrefen.util;

import android.util.Log;
import android.util.SparseArray;

import com.velrefen.annotation.GenerateByte;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;

public class GenerateByteUtil {

    private static final String TAG = "GenerateByteUtil";

    /**
     * Writes the fields annotated with @GenerateByte in order. A number takes "size" bytes,
     * big-endian (a long of size 4 keeps its low 4 bytes); a String takes its getBytes() and a
     * byte[] its own bytes, whatever the size. Null values and unused orders add nothing. Other
     * field types are not supported.
     */
    public static byte[] getBytes(Object object) {
        SparseArray<byte[]> parts = new SparseArray<>();

        try {
            Class cls = object.getClass();
            Field[] fields;
            int order;
            GenerateByte annotation;
            int maxOrder = 0;
            // The subclass is scanned first, so a superclass field with the same order replaces it.
            while (cls != Object.class) {
                fields = cls.getDeclaredFields();
                for (Field f : fields) {
                    annotation = f.getAnnotation(GenerateByte.class);
                    if (annotation != null) {
                        f.setAccessible(true);
                        order = annotation.order();
                        parts.put(order, toBytes(f.get(object), annotation.size()));
                        f.setAccessible(false);

                        if (order > maxOrder) {
                            maxOrder = order;
                        }
                    }
                }

                cls = cls.getSuperclass();
            }

            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Orders run from 0 to the highest seen, so a negative order is never written and gaps
            // add nothing; orders 0, 1 and 3 give part 0, then part 1, then part 3.
            for (int i = 0; i <= maxOrder; i++) {
                byte[] part = parts.get(i);
                if (part != null) {
                    out.write(part, 0, part.length);
                }
            }
            Log.i(TAG, "getBytes: " + out.size() + " bytes");
            return out.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new byte[0];
    }

    private static byte[] toBytes(Object value, int size) {
        if (value == null) {
            return new byte[0];
        }
        if (value instanceof byte[]) {
            return (byte[]) value;
        }
        if (value instanceof String) {
            // Encoded with the platform default charset.
            return ((String) value).getBytes();
        }
        // Any other type fails this cast, ending getBytes with an empty array.
        long number = ((Number) value).longValue();
        byte[] bytes = new byte[size];
        for (int i = 0; i < size; i++) {
            // Example: 10 with size 2 gives {0x00, 0x0a}; a size of 0 gives an empty part.
            bytes[i] = (byte) (number >> (8 * (size - 1 - i)));
        }
        return bytes;
    }
}
