package app.data.model;

import android.util.JsonWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.List;

/**
 * Writes an object as a JSON object, member by member through JsonFields.
 * <p>
 * The omit flags of the put methods leave a member out: 1 when its value is null, 2 when it is
 * the default (0, false or the default given), 4 when it is null or empty. For lists and arrays a
 * second set of flags applies the same to their elements; for single values the second int is the
 * style, 0 for a plain JSON number or boolean, any other for the value as a JSON string.
 */
public final class JsonEncoder {

	/** An object that writes its own members. */
	public interface JsonWritable {
		void writeJson(JsonFields fields) throws IOException;
	}

	/** Writes the members of a value of type T. */
	public interface JsonSerializer<T> {
		void serialize(JsonFields fields, T value) throws IOException;
	}

	/** The members of the object being written. */
	public static final class JsonFields {
		private final JsonWriter json;

		JsonFields(JsonWriter json) {
			this.json = json;
		}

		private static boolean omitted(Object value, boolean isDefault, boolean isEmpty, int omit) {
			if (value == null) return (omit & (1 | 4)) != 0;
			if ((omit & 2) != 0 && isDefault) return true;
			return (omit & 4) != 0 && isEmpty;
		}

		private JsonFields number(String key, Number value, int style) throws IOException {
			json.name(key);
			if (value == null) json.nullValue();
			else if (style != 0) json.value(value.toString());
			else json.value(value);
			return this;
		}

		public final JsonFields put(String key, String value) throws IOException {
			json.name(key).value(value);
			return this;
		}

		public final JsonFields put(String key, Long value, int omit, int style) throws IOException {
			if (omitted(value, value != null && value.longValue() == 0L, false, omit)) return this;
			return number(key, value, style);
		}

		public final JsonFields putInt(String key, int value) throws IOException {
			json.name(key).value(value);
			return this;
		}

		public final JsonFields putLong(String key, long value, int omit, int style) throws IOException {
			return put(key, Long.valueOf(value), omit, style);
		}

		public final JsonFields putInteger(String key, Integer value, int omit, int style) throws IOException {
			if (omitted(value, value != null && value.intValue() == 0, false, omit)) return this;
			return number(key, value, style);
		}

		public final JsonFields putString(String key, String value) throws IOException {
			return put(key, value);
		}

		public final JsonFields putString(String key, String value, int omit) throws IOException {
			if (omitted(value, value != null && value.isEmpty(), value != null && value.isEmpty(), omit)) return this;
			return put(key, value);
		}

		public final JsonFields putBoolean(String key, Boolean value, boolean defaultValue, int omit, int style) throws IOException {
			if (omitted(value, value != null && value.booleanValue() == defaultValue, false, omit)) return this;
			json.name(key);
			if (value == null) json.nullValue();
			else if (style != 0) json.value(value.toString());
			else json.value(value.booleanValue());
			return this;
		}

		public final JsonFields putBooleanWithDefault(String key, boolean value, boolean defaultValue, int omit, int style) throws IOException {
			return putBoolean(key, Boolean.valueOf(value), defaultValue, omit, style);
		}

		/** The date as milliseconds since 1970. */
		public final JsonFields putDate(String key, Date value, int omit, int style) throws IOException {
			return put(key, value == null ? null : Long.valueOf(value.getTime()), omit, style);
		}

		/** The bytes as the text the encoder makes of them. */
		public final JsonFields putBytes(byte[] value, String key, EncodingWriter.Encoder<byte[]> encoder) throws IOException {
			json.name(key);
			if (value == null) {
				json.nullValue();
			} else {
				StringWriter text = new StringWriter();
				encoder.encode(text, value);
				json.value(text.toString());
			}
			return this;
		}

		public final JsonFields putList(String key, List<String> value, int omit, int elementOmit) throws IOException {
			return putArray(key, value == null ? null : value.toArray(new String[0]), omit, elementOmit);
		}

		public final JsonFields putArray(String key, String[] value, int omit, int elementOmit) throws IOException {
			if (omitted(value, false, value != null && value.length == 0, omit)) return this;
			json.name(key);
			if (value == null) {
				json.nullValue();
				return this;
			}
			json.beginArray();
			for (String element : value) {
				if (omitted(element, element != null && element.isEmpty(), element != null && element.isEmpty(), elementOmit)) continue;
				json.value(element);
			}
			json.endArray();
			return this;
		}

		/** A nested object that writes its own members. */
		public final JsonFields putObject(String key, JsonWritable value, int omit) throws IOException {
			if (omitted(value, false, false, omit)) return this;
			json.name(key);
			if (value == null) {
				json.nullValue();
			} else {
				json.beginObject();
				value.writeJson(this);
				json.endObject();
			}
			return this;
		}
	}

	public JsonEncoder() {
	}

	private static <T> void write(Writer writer, int indent, T value, JsonSerializer<T> serializer) throws IOException {
		JsonWriter json = new JsonWriter(writer);
		if (indent > 0) {
			StringBuilder spaces = new StringBuilder();
			for (int i = 0; i < indent; i++) spaces.append(' ');
			json.setIndent(spaces.toString());
		}
		json.beginObject();
		serializer.serialize(new JsonFields(json), value);
		json.endObject();
		json.flush();
	}

	private static final JsonSerializer<JsonWritable> writableSerializer = new JsonSerializer<JsonWritable>() {
		@Override
		public void serialize(JsonFields fields, JsonWritable value) throws IOException {
			value.writeJson(fields);
		}
	};

	/** Writes the value through the serializer to writer, which is flushed but stays open. */
	public final <T> void encode(T value, Writer writer, JsonSerializer<T> serializer) throws IOException {
		write(writer, 0, value, serializer);
	}

	/**
	 * Writes the object as UTF-8 to the stream, indented by indent spaces a level (0 for none).
	 * The stream is closed afterwards when close is set, else flushed.
	 */
	public final void encode(OutputStream stream, int indent, boolean close, JsonWritable value) throws IOException {
		OutputStreamWriter writer = new OutputStreamWriter(stream, StandardCharsets.UTF_8);
		write(writer, indent, value, writableSerializer);
		if (close) writer.close();
	}

	public final void encode(OutputStream stream, boolean close, JsonWritable value) throws IOException {
		encode(stream, 0, close, value);
	}
}
