/*
 * Wraps Gson for turning objects into JSON and for reading JSON back from a string, stream or
 * file. Every call builds a fresh Gson, so no configuration is shared between calls. The private
 * Date adapters let the extended toJson write dates as epoch milliseconds.
 */
package com.velrefen.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.stream.JsonReader;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.text.DateFormat;
import java.util.Date;

public class GsonUtil {
	public static String toJson(Object object) {
		return new Gson().toJson(object);
	}

	public static String toJson(Object object, boolean isExpose) {
		Gson gson = null;
		// With isExpose, only fields marked with Gson's Expose annotation are written, and
		// characters such as < are left unescaped.
		if(isExpose) {
			gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().disableHtmlEscaping().create();
		} else {
			gson = new Gson();
		}
		return gson.toJson(object);
	}

	public static String toJson(Object object, boolean isExpose, boolean isDateByLong, String strDateFormat) {
		GsonBuilder gsonBuilder = null;
		if(isExpose) {
			gsonBuilder = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().disableHtmlEscaping();
		} else {
			gsonBuilder = new GsonBuilder().disableHtmlEscaping();
		}
		// With isDateByLong, DateSerializer writes each Date as its getTime() number and
		// strDateFormat is ignored; otherwise a non-empty strDateFormat sets the date pattern, and
		// null or empty keeps Gson's default.
		if(isDateByLong) {
			gsonBuilder.registerTypeAdapter(Date.class, new DateSerializer()).setDateFormat(DateFormat.LONG);
			gsonBuilder.registerTypeAdapter(Date.class, new DateDeserializer()).setDateFormat(DateFormat.LONG);
		} else {
			if((strDateFormat != null) && (strDateFormat.length() > 0)) {
				gsonBuilder.setDateFormat(strDateFormat);
			}
		}
		return gsonBuilder.create().toJson(object);
	}

	public static <T> T getObject(String jsonString, Class<T> clazz) {
        try {
            // Any parse failure is printed and turned into null, so callers must null-check the
            // result.
            return new Gson().fromJson(jsonString, clazz);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static <T> T getObject(InputStream in, Class<T> clz) {

        Gson gson = new Gson();
        try {
            // Decodes the stream as UTF-8; only the encoding exception is caught here, so JSON
            // syntax errors reach the caller.
            JsonReader reader = new JsonReader(new InputStreamReader(in, "utf-8"));
            return gson.fromJson(reader, clz);
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    public static <T> T getObject(File file, Class<T> clz) {
	    try {
	        InputStream in = new FileInputStream(file);
            // Through this path a missing file and a parse error both end as null.
            return getObject(in, clz);
        } catch (Exception e) {
	        e.printStackTrace();
            return null;
        }
    }

	private static class DateDeserializer implements JsonDeserializer<Date> {

		@Override
		public Date deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context) throws JsonParseException {
			// Expects a JSON number of epoch milliseconds; a non-primitive element throws.
			return new Date(json.getAsJsonPrimitive().getAsLong());
		}
	}

	private static class DateSerializer implements JsonSerializer<Date> {

		@Override
		public JsonElement serialize(final Date src, final Type typeOfSrc, final JsonSerializationContext context) {
			return new JsonPrimitive(src.getTime());
		}
	}
}
