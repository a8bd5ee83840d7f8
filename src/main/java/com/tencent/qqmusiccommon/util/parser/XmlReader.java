/*
 * Pulls the text of registered dotted tag paths out of XML bytes with a forward scan over the
 * shared cursor position. onParsed sizes one bucket per key and calls parseFields, which reads tag
 * names through readTrimmedTagName. For each tag it recurses for a nested path, stores readText
 * for a registered one, or skips the element with findTagEnd. A closing tag makes readTagName
 * return null, ending the current level.
 */
package com.tencent.qqmusiccommon.util.parser;

import android.os.Parcel;
import android.os.Parcelable;

import common.text.codec.escape.StringCodec;

import java.util.Vector;

public class XmlReader extends Reader {
    
    /**
     * Paired by index and passed to StringCodec.replace by readText.
     */
    private static String[] xmlEntities = {"&lt;", "&gt;", "&quot;", "&apos;", "&amp;"};
    private static String[] xmlChars = {"<", ">", "\"", "'", "&"};

	public static final Parcelable.Creator<XmlReader> CREATOR = new Parcelable.Creator<XmlReader>() {
        @Override
        public XmlReader createFromParcel(Parcel in) {
            return new XmlReader(in);
        }

        @Override
        public XmlReader[] newArray(int size) {
            return new XmlReader[size];
        }
    };
    
	private int position = 0;

	public XmlReader() {
		super();
	}
	
	public XmlReader(Parcel in) {
		super();
		super.readFromParcel(in);
		position = in.readInt();
	}
	

    @Override
    public void writeToParcel(Parcel out, int flags) {
    	super.writeToParcel(out, flags);
    	out.writeInt(position);
    }
    
	/**
	 * 当xml数据设置后触发解析操作
	 */
	@Override
	protected void onParsed() {
		try {
			if (data == null) return;
			valueLists = null;
			valueLists = new Vector[keys.size()];
			// Errors are dropped silently, keeping any buckets filled before them.
			position = 0;
			parseFields(keys);
		} catch (Exception ex) {
		}
	}

	/** 查找并读取下一个标记名 */
    private String readTagName() {
    	String key = null;
        // 跳过'<'前面的字符,或到结尾时返回null
        while ((position < data.length - 6) && data[position] != '<') position++;
        if (position >= data.length - 6) return null;
        int keyStart = ++position;
        // A closing tag moves the cursor four bytes past its '<', and the null ends the caller's
        // level; the next search for '<' passes over the rest of the tag.
        if (data[keyStart] == '/') {
        	position = keyStart + 3;
        	return key;
        }
        else if (data[keyStart] == '?') {
        	position = keyStart + 1;
        	return readTagName();
        }
        // 查找标记的结束符'>'
        while (position < data.length - 4) {
        	position++;
        	if (data[position] != '>') continue;
        	position++;
        	// 自闭合的标记没有内容，继续读取下一个
        	if (data[position - 2] == '/') {
        		// Self-closing tags carry no text, so the next tag is returned instead, as with
        		// '<?' tags.
        		key = readTagName();
        	} else {
        		// 取出标记名
        		key = new String(data, keyStart, position - keyStart - 1);
        	}
        	break;
        }
    	return key;
    }

    private String readTrimmedTagName() {
        String tagName = readTagName();
        int wsIndex;
        if (tagName != null) {
        	tagName = tagName.trim();
        	wsIndex = tagName.indexOf(" ");
        	// Drops attributes at the first space: '<song id="3">' yields "song"; an empty name
        	// gives null and also ends the level.
        	if (wsIndex > 0) tagName = tagName.substring(0, wsIndex);
        	if (tagName.length() == 0) tagName = null;
        }
        return tagName;
    }

    /** 读取当前位置的标记的内部文本 */
    protected String readText() {
        // Example: with the cursor after '<a>' in '<a>x<b>y</b>z</a>', findTagEnd returns the
        // index of '</a>' and the text is 'x<b>y</b>z', child markup included; -1 gives an empty
        // string.
        int start = this.position;
        int end = findTagEnd();
        if (end >= start) {
            byte[] raw = new byte[end - start];
            System.arraycopy(data, start, raw, 0, raw.length);
            raw = StringCodec.replace(raw, xmlEntities, xmlChars);
            String text = null;
            try {
                // Falls back to the platform default charset if UTF-8 decoding throws.
                text = new String(raw, "UTF-8");
            } catch (Exception e) {
            }
            if (text == null) text = new String(raw);
            return text;
        }
        return "";
    }

    /** 查找标记的结束位置 */
    protected int findTagEnd() {
        // Returns the index of the closing tag's '<', or of the '/' in '/>', leaving the cursor
        // past it; the result is -1 if the data ends first.
        while (position < this.data.length) {
            if (data[position] == '<' && position < this.data.length - 1) {
                if (data[position + 1] == '?') { position++; continue; }
                if (data[position + 1] == '/') {
                    int tagStart = position;
                    position += 2;
                	while (position < this.data.length && data[position] != '>') position++;
                    if (position >= this.data.length) return -1;
                    position++;
                    return tagStart;
                }
                // Any other '<' opens a child; the recursive call consumes it to its own end, so
                // only this element's end is returned.
                position++; findTagEnd(); continue;
            }
            if (data[position] == '/' && position < this.data.length - 1 && data[position + 1] == '>') {
                position += 2;
                return position - 2;
            }
            position++;
        }
        return -1;
    }

	/**
	 * 解析子域的数据
	 * @param fieldKeys
	 */
	private void parseFields(Vector<String> fieldKeys) {
		Vector<String> fieldKeys1 = new Vector<String>();
		Vector<Vector<String>> fieldKeys2 = new Vector<Vector<String>>();
		// Example: for key "root.song*0", reading "root" collects "song*0" and recurses. There
		// each song element adds its text to bucket 0, and other tags are skipped.
		for (String key = readTrimmedTagName(); key != null ; key = readTrimmedTagName()) {
			String key0 = key + ".";
			String key1 = key + "*";
			int vIndex = -1;
			fieldKeys1.removeAllElements();
			fieldKeys2.removeAllElements();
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
				for (int fk2Index = 0; fk2Index < fieldKeys2.size(); fk2Index++) {
					parseFields(fieldKeys2.elementAt(fk2Index));
				}
				continue;
			}
			// 数组项所在的域
			else if (vIndex >= 0) {
				// Each matching element adds one entry, so repeated tags fill the bucket in
				// document order.
				if (valueLists[vIndex] == null) valueLists[vIndex] = new Vector<String>();
				valueLists[vIndex].add(readText());
			}
			// 单值项所在的域
			else findTagEnd();
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

}
