/*
 * Pulls the values of registered dotted key paths out of JSON bytes in one forward scan, without
 * building a tree. setData in the base class calls onParsed, which runs parse; parseFields then
 * reads keys through nextKey. For each key it recurses into a nested object, gathers a registered
 * value through readArrayValues and decodeSlice, or skips an unregistered one with findValueEnd.
 * These methods share the cursor position, and each leaves it where the next must resume.
 */
package com.tencent.qqmusiccommon.util.parser;

import android.os.Parcel;
import android.os.Parcelable;

import common.log.core.Logger;

import java.io.ByteArrayOutputStream;
import java.util.Vector;

public class JsonReader extends Reader {

	public static final Parcelable.Creator<JsonReader> CREATOR = new Parcelable.Creator<JsonReader>() {
        @Override
        public JsonReader createFromParcel(Parcel in) {
            return new JsonReader(in);
        }

        @Override
        public JsonReader[] newArray(int size) {
            return new JsonReader[size];
        }
    };
    
	/**
	 * Paired by index with jsonUnescapes; unescape compares only the character after the
	 * backslash.
	 */
	private static final String[] jsonEscapes = {"\\/", "\\\\", "\\b", "\\t", "\\n", "\\f", "\\r", "\\\""};
	private static final String[] jsonUnescapes = {"/", "\\", "\b","\t", "\n", "\f", "\r", "\""};
	private int position = 0;

	public JsonReader() {
		super();
	}
	
	/**
	 * Reads the base fields before position, the same order writeToParcel writes them.
	 */
	public JsonReader(Parcel in) {
		super();
		super.readFromParcel(in);
		position = in.readInt();
	}

	/**
	 * 当json数据设置后触发解析操作
	 */
	@Override
	protected void onParsed() {
		parse(false);
	}	

    @Override
    public void writeToParcel(Parcel out, int flags) {
    	super.writeToParcel(out, flags);
    	out.writeInt(position);
    }
    
	/**
	 * 解析当前的数据
	 * @param valueOnly	只解析值
	 */
	protected void parse(boolean valueOnly) {
		try {
			position = 0;
			if (data == null) return;
			// One bucket per registered key, addressed by the index after '*' in that key; an
			// exception below is logged and keeps any buckets filled before it.
			valueLists = null;
			valueLists = new Vector[keys.size()];
			parseFields(keys, valueOnly);
		} catch (Exception e) {
			Logger.DEFAULT.error("json parse error:", e);
		}
	}

	/** 查找并读取下一个键 */
    private String nextKey(boolean valueOnly) {
    	String key = null;
    	// Value-only mode reads no key: it stops on the next '{' and returns the placeholder "#",
    	// or null when none is left.
    	if (valueOnly) {
    		while ((position < data.length - 1) && (data[position] != '{')) position++;
    		if (position >= data.length - 1) key = null;
    		else key = "#";
    	} else {
	        // 到结尾时返回null
	        while (position < data.length - 4) {
		        // Returning null on a closing brace ends the parseFields level that is reading
		        // this object.
		        if (data[position] == '}') {
		        	position++;
		        	return null;
		        }
		        // 本函数只用来取键值，引号外的其它字符直接跳过
		        if (data[position] == '"') {
			        position++;
			        int keyStart = position;
			        // 查找下一个引号
			        while (position < data.length - 2) {
			        	// 右引号、冒号及其间空格的字符数
			        	int tailLength = 2;
			        	position++;
			        	if (data[position] != '"') continue;
			        	position++;
			        	// 跳过冒号前面的空格
			        	while ((position < data.length) && (data[position] == 32)) {
			        		position++;
			        		tailLength++;
			        	}
			        	// 是否存在冒号
			        	if (position < data.length) {
				        	// Example: for '"ab" :' with keyStart on 'a' at 1, the closing quote
				        	// is at 3 and one space raises tailLength to 3. The colon leaves
				        	// position at 6, so the key length is 6 - 1 - 3 = 2, giving "ab".
				        	if (data[position] == ':') {
				        		position++;
					        	// 取出键值
					        	return new String(data, keyStart, position - keyStart - tailLength);
				        	}
				        	// 不是键，该引号作为下一个字符串的起始
				        	keyStart = position;
			        	}
			        }
		        }
		        position++;
	        }
    	}
    	return key;
    }
    
	/**
	 * 解析子域的数据
	 * @param fieldKeys
	 */
	private void parseFields(Vector<String> fieldKeys, boolean valueOnly) {
		// Every entry added in one pass equals the current key, so these paired vectors hold at
		// most one item: the registered paths below that key with its prefix removed.
		Vector<String> fieldKeys1 = new Vector<String>();
		Vector<Vector<String>> fieldKeys2 = new Vector<Vector<String>>();
		for (String key = nextKey(valueOnly); key != null; key = nextKey(valueOnly)) {
			String key0 = key + ".";
			String key1 = key + "*";
			int vIndex = -1;
			fieldKeys1.removeAllElements();
			fieldKeys2.removeAllElements();
			// Example: with keys "data.song*0" and "code*1", reading "data" collects "song*0" for
			// the recursive call, keeping the global index 0, and reading "code" sets vIndex to 1.
			// The scan stops at the first exact match, so paths listed after it are not collected.
			for (int kIndex = 0; kIndex < fieldKeys.size(); kIndex++) {
				String tempKey = fieldKeys.elementAt(kIndex);
				if (tempKey.startsWith(key1)) {
					vIndex = Integer.parseInt(tempKey.substring(key1.length()));
					break;
				}
				if (!tempKey.startsWith(key0)) continue;
				int kIndex2 = 0;
				while (kIndex2 < fieldKeys1.size() + 1) {
					if (kIndex2 >= fieldKeys1.size()) {
						fieldKeys1.addElement(key);
						Vector<String> newKeys = new Vector<String>();
						newKeys.addElement(tempKey.substring(key0.length()));
						fieldKeys2.addElement(newKeys);
						break;
					}
					else if (fieldKeys1.elementAt(kIndex2).equals(key)) {
						Vector<String> newKeys = fieldKeys2.elementAt(kIndex2);
						newKeys.addElement(tempKey.substring(key0.length()));
						break;
					}
					else kIndex2++;
				}
			}
			// 内嵌项所在的域
			if (fieldKeys2.size() > 0) {
				// A nested match wins over an exact one; the recursive call reads keys until the
				// object's closing brace.
				for (int fk2Index = 0; fk2Index < fieldKeys2.size(); fk2Index++) {
					parseFields(fieldKeys2.elementAt(fk2Index), false);
				}
				continue;
			}
			// 数组项所在的域
			else if (vIndex >= 0) {
				if (valueLists[vIndex] == null) valueLists[vIndex] = new Vector<String>();
				readArrayValues(valueLists[vIndex]);
			}
			// 单值项所在的域
			else findValueEnd();
		}
	}

	/** 查找数值的结束位置，到结尾都没有找到时返回-1 */
	private int findValueEnd() {
		// isString holds only when the value starts with a quote right at the cursor; until the
		// next quote, commas and braces do not end the value.
		boolean isString = (data[position] == '"');
		while (position < data.length) {
			// 当前项包含方括号，跳过整个数组
			if (data[position] == '[') {
				int bracketFlag = 1;
				position++;
				while ((position < data.length) && (bracketFlag > 0)) {
					if (data[position] == '[') bracketFlag++;
					else if (data[position] == ']') bracketFlag--;
					position++;
				}
			}
			// 当前项包含花括号，跳过整个内嵌数据项
			else if (data[position] == '{') {
				int bracketFlag = 1;
				position++;
				while ((position < data.length) && (bracketFlag > 0)) {
					if (data[position] == '{') bracketFlag++;
					else if (data[position] == '}') bracketFlag--;
					position++;
				}
			}
			// 字符串外遇到逗号或右花括号即为数值的结束
			else if (!isString && (data[position] == ',' || data[position] == '}')) {
				// The delimiter is left unconsumed: nextKey skips a ',' and ends the level on a
				// '}'.
				return position;
			}
			// 常规情况，普通字符
			else position++;
			// 遇到引号时认为字符串已结束
			if (position < data.length && data[position] == '"') isString = false;
		}
		return -1;
	}

	/** 读取数组项 */
	private void readArrayValues(Vector<String> values) {
		// Appends to the bucket each top-level array element, or else the whole value; nothing is
		// added when findValueEnd returns -1.
		int valueStart = position;
		int keyEnd = findValueEnd();
		if (keyEnd >= valueStart) {
			byte[] raw = new byte[keyEnd - valueStart];
			System.arraycopy(data, valueStart, raw, 0, raw.length);
			// 跳过前面的空白字符
			int p = 0;
			while ((p < raw.length) && (raw[p] <= 32)) p++;
			// 当前项包含方括号，为某个键的数据，将其记录
			if (raw[p] == '[') {
				// Splits only at commas outside nested brackets and braces: '[1, "x", {"a":2}]'
				// gives "1", "x" and '{"a":2}'.
				int start = ++p;
				// 方括号和花括号标志
				int bracketFlag = 0, braceFlag = 0;
				while (p < raw.length) {
					if (
						bracketFlag <= 0 && braceFlag <= 0 && 
						(raw[p] == ']' || raw[p] == ',')
					) {
						values.add(decodeSlice(raw, start, p));
						if (raw[p] == ',') {
							start = ++p;
							continue;
						}
						else break;
					}
					else if (raw[p] == '[') bracketFlag++;
					else if (raw[p] == ']') bracketFlag--;
					else if (raw[p] == '{') braceFlag++;
					else if (raw[p] == '}') braceFlag--;
					p++;
				}
			}
			// 当前项无方括号或数组，直接取出数值
			else values.add(decodeSlice(raw, p, raw.length));
		}
	}
	
	/** 对子数据段进行Json解码,去除空白字符及字符串引号等操作 */
	private String decodeSlice(byte[] raw, int start, int end) {
		byte[] temp = new byte[end - start];
		System.arraycopy(raw, start, temp, 0, temp.length);
        // Unescaping comes before quote stripping, so '"a\"b"' becomes 'a"b'.
        temp = unescape(temp);
        String str = null;
        if (temp != null) {
           str = new String(temp);
        }
		// A quoted "true" takes the quote branch first, so only bare booleans become "1" or "0".
		if (str != null) {
			str = str.trim();
			// 去除字符串两端的引号
			if (str.length() > 1 && str.startsWith("\"") && str.endsWith("\"")) str = str.substring(1, str.length() - 1);
			// 将true及false置为常见的值
			else if (str.equals("true")) str = "1";
			else if (str.equals("false")) str = "0";
		}
		return str;
	}

	/** Decodes each escape once, left to right, so an escaped backslash starts no second escape. */
	private static byte[] unescape(byte[] raw) {
		ByteArrayOutputStream out = new ByteArrayOutputStream(raw.length);
		for (int i = 0; i < raw.length; i++) {
			int k = jsonEscapes.length;
			if (raw[i] == '\\' && i + 1 < raw.length) {
				for (k = 0; k < jsonEscapes.length && jsonEscapes[k].charAt(1) != raw[i + 1]; k++);
			}
			if (k < jsonEscapes.length) {
				out.write(jsonUnescapes[k].charAt(0));
				i++;
			} else out.write(raw[i]);
		}
		return out.toByteArray();
	}

	@Override
	public int describeContents() {
		return 0;
	}

}
