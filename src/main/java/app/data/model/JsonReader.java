package app.data.model;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Reads a JSON document and hands each member of its root object, with its name and the level it
 * sits at, to a callback. The callback tests what the member is (isValueAt, isArrayAt,
 * isObjectAt) and its name (isNamed, hasAnyName), takes a value through value(), or reads an
 * array or object through readStrings, readArray or readObject. Members the callback does not
 * take are skipped. The root object's members are at level 0, those of an object read through
 * readObject or readArray one level deeper.
 */
public final class JsonReader {
	private static final int kindValue = 1;
	private static final int kindArray = 2;
	private static final int kindObject = 3;

	/** Receives the members of an object; returns whether it took the member. */
	public interface Document2 {
		boolean readField(JsonReader reader, int level);
	}

	/** A document that records whether anything was read; clear forgets it. */
	public interface FlagReader extends Document2 {
		void clear();
	}

	/** A document that collects a list; duplicates are removed after the document is read. */
	public interface ListHandler extends Document2 {
		void removeDuplicates();
	}

	/** Creates the item an object of an array is read into. */
	public interface ItemFactory<T> {
		T create();
	}

	/** Receives the members of the root object together with a state object, then the end. */
	public interface ReadListener<E> {
		boolean onField(JsonReader reader, int level, E state);

		void onFinished(E state);
	}

	/** Where the document is read from, and how it is logged. */
	public static final class ParserConfig {
		private Reader reader;
		private boolean pretty;
		private int indent = 2;

		public ParserConfig() {
		}

		public final ParserConfig setReader(Reader reader) {
			this.reader = reader;
			return this;
		}

		/** Reads the stream as UTF-8; a null stream gives nothing to read. */
		public final ParserConfig setInput(InputStream stream) {
			this.reader = stream == null ? null : new InputStreamReader(stream, StandardCharsets.UTF_8);
			return this;
		}

		/** Reads the file as UTF-8; a missing file gives nothing to read. */
		public final ParserConfig withSource(File file) {
			try {
				return setInput(file != null && file.isFile() ? new FileInputStream(file) : null);
			} catch (IOException e) {
				DebugLog.error(JsonReader.class, e, false);
				return setInput(null);
			}
		}

		/** The document read is logged, indented, while DebugLog is enabled. */
		public final ParserConfig setPretty() {
			this.pretty = true;
			return this;
		}

		public final ParserConfig setIndent(int indent) {
			this.indent = indent;
			return this;
		}

		/** The root object, or null when there is nothing to read or it is no JSON object. */
		final JSONObject read() {
			Reader in = reader;
			if (in == null) return null;
			try {
				StringBuilder sb = new StringBuilder();
				char[] buffer = new char[4096];
				for (int n; (n = in.read(buffer)) > 0; ) sb.append(buffer, 0, n);
				Object root = new JSONTokener(sb.toString()).nextValue();
				if (!(root instanceof JSONObject)) return null;
				if (pretty && DebugLog.enabled) DebugLog.debug(JsonReader.class, ((JSONObject) root).toString(Math.max(0, indent)));
				return (JSONObject) root;
			} catch (IOException | JSONException e) {
				DebugLog.error(JsonReader.class, e, false);
				return null;
			} finally {
				try {
					in.close();
				} catch (IOException e) {
					// nothing more to read from it either way
				}
			}
		}
	}

	/** The text of a JSON value with conversions. */
	public static final class ValueReader {
		private final String text;

		ValueReader(Object value) {
			this.text = value == null || value == JSONObject.NULL ? null : value.toString();
		}

		/** The number, or 0 when it is missing or no whole number. */
		public final int asInt() {
			Integer value = asInteger();
			return value != null ? value.intValue() : 0;
		}

		/** The number, or null when it is missing or no whole number. */
		public final Integer asInteger() {
			if (text == null) return null;
			try {
				return Integer.valueOf(text.trim());
			} catch (NumberFormatException e) {
				try {
					double d = Double.parseDouble(text.trim());
					return d == Math.rint(d) && d >= Integer.MIN_VALUE && d <= Integer.MAX_VALUE ? Integer.valueOf((int) d) : null;
				} catch (NumberFormatException e2) {
					return null;
				}
			}
		}

		public final long asLong() {
			if (text == null) return 0L;
			try {
				return Long.parseLong(text.trim());
			} catch (NumberFormatException e) {
				return 0L;
			}
		}

		/** true, or a number other than 0, is true. */
		public final boolean asBoolean() {
			if (text == null) return false;
			String t = text.trim();
			if (t.equalsIgnoreCase("true")) return true;
			try {
				return Double.parseDouble(t) != 0;
			} catch (NumberFormatException e) {
				return false;
			}
		}

		/** The date stored as milliseconds since 1970, or null. */
		public final Date getDate() {
			return text == null ? null : new Date(asLong());
		}

		/** The value's text, or null for a missing or null value. */
		@Override
		public final String toString() {
			return text;
		}
	}

	private String name;
	private Object current;
	private int kind;
	private int level;

	private JsonReader() {
	}

	private static int kindOf(Object value) {
		if (value instanceof JSONObject) return kindObject;
		if (value instanceof JSONArray) return kindArray;
		return kindValue;
	}

	/** Hands each member of the object, at the given level, to the document. */
	private void readMembers(JSONObject object, int memberLevel, Document2 document) {
		String outerName = name;
		Object outerCurrent = current;
		int outerKind = kind, outerLevel = level;
		for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
			name = keys.next();
			current = object.opt(name);
			kind = kindOf(current);
			level = memberLevel;
			document.readField(this, memberLevel);
		}
		name = outerName;
		current = outerCurrent;
		kind = outerKind;
		level = outerLevel;
	}

	/** Reads the document; null when it could not be read. */
	public static final <T extends Document2> T parse(ParserConfig config, T document) {
		return parseInto(config, document) ? document : null;
	}

	/** Reads the document; false when it could not be read. */
	public static final boolean parseInto(ParserConfig config, Document2 document) {
		JSONObject root = config == null ? null : config.read();
		if (root == null || document == null) return false;
		new JsonReader().readMembers(root, 0, document);
		if (document instanceof ListHandler) ((ListHandler) document).removeDuplicates();
		return true;
	}

	/** Reads the document with the listener, which is told the end when it could be read. */
	public static final <E> boolean parse(ParserConfig config, final E state, final ReadListener<E> listener) {
		JSONObject root = config == null ? null : config.read();
		if (root == null || listener == null) return false;
		new JsonReader().readMembers(root, 0, new Document2() {
			@Override
			public boolean readField(JsonReader reader, int level) {
				return listener.onField(reader, level, state);
			}
		});
		listener.onFinished(state);
		return true;
	}

	public final String getName() {
		return name;
	}

	public final boolean isNamed(String candidate) {
		return name != null && name.equals(candidate);
	}

	public final boolean hasAnyName(String... candidates) {
		if (candidates != null) for (String candidate : candidates) {
			if (isNamed(candidate)) return true;
		}
		return false;
	}

	/** The current member is a single value (text, number, boolean or null) at that level. */
	public final boolean isValueAt(int atLevel) {
		return kind == kindValue && level == atLevel;
	}

	public final boolean isArrayAt(int atLevel) {
		return kind == kindArray && level == atLevel;
	}

	public final boolean isObjectAt(int atLevel) {
		return kind == kindObject && level == atLevel;
	}

	/** The current member's value. */
	public final ValueReader value() {
		return new ValueReader(kind == kindValue ? current : null);
	}

	/** Reads the members of the current object into document and returns it. */
	public final <T extends Document2> T readObject(T document) {
		if (kind == kindObject && document != null) readMembers((JSONObject) current, level + 1, document);
		return document;
	}

	/**
	 * Adds the values of the current array, as text, to list: all of them when maxCount is 0,
	 * else at most maxCount. Returns list.
	 */
	public final <L extends List<String>> L readStrings(L list, int maxCount) {
		if (kind == kindArray && list != null) {
			JSONArray array = (JSONArray) current;
			for (int i = 0; i < array.length() && (maxCount <= 0 || i < maxCount); i++) {
				list.add(new ValueReader(array.opt(i)).toString());
			}
		}
		return list;
	}

	/** Reads each object of the current array into a new item of the factory and adds it to list. */
	public final <T extends Document2> void readArray(List<? super T> list, ItemFactory<? extends T> factory) {
		if (kind != kindArray || list == null || factory == null) return;
		JSONArray array = (JSONArray) current;
		for (int i = 0; i < array.length(); i++) {
			Object element = array.opt(i);
			if (!(element instanceof JSONObject)) continue;
			T item = factory.create();
			readMembers((JSONObject) element, level + 1, item);
			list.add(item);
		}
	}
}
