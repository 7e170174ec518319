/*
 * Holds one shared Gson with lenient adapters for String and Date and uses it to turn server JSON
 * into beans. Parse failures are printed and turned into null instead of being thrown.
 */
package com.torbelor.util;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParser;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

public class JsonUtil {
	private static final Gson gson = new GsonBuilder()
			.registerTypeAdapter(String.class, new TypeAdapter<String>() {
				@Override
				public void write(JsonWriter out, String value) throws IOException {
					out.value(value);
				}

				@Override
				public String read(JsonReader in) throws IOException {
					// Any token is accepted for a String field: JSON null becomes the text "null"
					// (which StringUtil.getStr treats as empty), booleans become "true" or
					// "false", nested objects or arrays become their compact JSON text, and
					// numbers arrive through nextString as their literal text, e.g. 12 gives "12".
					JsonToken token = in.peek();
					if (token == JsonToken.NULL) {
						in.nextNull();
						return "null";
					}
					if (token == JsonToken.BOOLEAN)
						return String.valueOf(in.nextBoolean());
					if (token == JsonToken.BEGIN_OBJECT || token == JsonToken.BEGIN_ARRAY)
						return JsonParser.parseReader(in).toString();
					return in.nextString();
				}
			}).registerTypeAdapter(Date.class, new TypeAdapter<Date>() {
				@Override
				public void write(JsonWriter out, Date value) throws IOException {
					// Dates are written as yyyy-MM-dd HH:mm:ss, the first pattern
					// TimeUtil.parseDate tries, so a written date reads back to the second.
					out.value(value == null ? null : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(value));
				}

				@Override
				public Date read(JsonReader in) throws IOException {
					if (in.peek() == JsonToken.NULL) {
						in.nextNull();
						return null;
					}
					// Text that no pattern matches gives a null field rather than a parse
					// exception.
					return TimeUtil.parseDate(in.nextString());
				}
			}).create();

	/** 把服务端返回的json转成对象，不是json时返回null */
	public static <T> T JsonToBean(Class<T> c, String json) {
		// Malformed JSON or a type mismatch is caught here; a null or empty json string already
		// gives null from Gson.
		try {
			return gson.fromJson(json, c);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
