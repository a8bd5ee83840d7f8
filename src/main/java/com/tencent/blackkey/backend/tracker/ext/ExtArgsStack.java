/*
 * Collects ExtArgs layers in insertion order and turns them into report parameters. Input comes
 * through parse or merge from another stack, org.json or Gson objects and arrays, or JSON text;
 * each object becomes one layer, and addArgs drops null or empty ones. format merges all layers
 * into key → distinct-values JSON text, which encode passes through StringCodec; toGsonObject
 * flattens layers so the earliest wins on a shared key; toArrayString and toGsonArray keep one
 * element per layer. addArgs, format and the Parcel paths lock on the list; other readers do not.
 */
package com.tencent.blackkey.backend.tracker.ext;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.tencent.blackkey.common.utils.StringCodec;
import com.tencent.blackkey.component.logger.L;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 动态公共参数栈
 */
public class ExtArgsStack implements Parcelable {

    @NonNull
    public static ExtArgsStack parse(Object value) {
        ExtArgsStack extArgsStack;
        if (value instanceof JsonElement) {
            extArgsStack = new ExtArgsStack();
            extArgsStack.merge((JsonElement) value);
        } else if (value instanceof JSONObject) {
            extArgsStack = new ExtArgsStack();
            extArgsStack.merge((JSONObject) value);
        } else if (value instanceof JSONArray) {
            extArgsStack = new ExtArgsStack();
            extArgsStack.merge((JSONArray) value);
        } else if (value instanceof String) {
            extArgsStack = new ExtArgsStack();
            if (extArgsStack.isEmpty()) {
                try {
                    extArgsStack.merge(new JSONArray((String) value));
                } catch (Throwable ignore) {
                }
            }
            if (extArgsStack.isEmpty()) {
                try {
                    extArgsStack.merge(new JSONObject((String) value));
                } catch (Throwable ignore) {
                }
            }
        } else {
            extArgsStack = new ExtArgsStack();
        }
        return extArgsStack;
    }

    public String encode() {
        String rawValue = format();
        String encodeValue = StringCodec.encode(rawValue);
        // A null from StringCodec.encode becomes an empty string, so callers always get a non-null
        // result.
        if (encodeValue == null) {
            encodeValue = "";
        }
        L.i("ExtArgsStack", "[formatAndEncode] encodeString: " + encodeValue);
        return encodeValue;
    }

    public String format() {
        StringBuilder sb = new StringBuilder();
        // Maps each key to its distinct values in first-seen order across layers: layers
        // {a:1},{a:2},{a:1,b:3} give a → [1,2], b → [3].
        HashMap<String, ArrayList<String>> values = new HashMap<>();
        synchronized (argsList) {
            for (ExtArgs extArgs : argsList) {
                for (String key : extArgs.getKeys()) {
                    if (TextUtils.isEmpty(key)) {
                        continue;
                    }
                    ArrayList<String> tempValues = values.get(key);
                    if (tempValues == null) {
                        tempValues = new ArrayList<>();
                    }
                    if (!tempValues.contains(extArgs.getArg(key))) {
                        tempValues.add(extArgs.getArg(key));
                    }
                    // For a new key this stores the new list; for a known key it puts the same
                    // list back.
                    values.remove(key);
                    values.put(key, tempValues);
                }
            }
        }

        // No layers or no keys give an empty string rather than "{}".
        if (!values.isEmpty()) {
            sb.append("{");
            for (String key : values.keySet()) {
                if (TextUtils.isEmpty(key)) {
                    continue;
                }
                ArrayList<String> list = values.get(key);
                if (list == null || list.isEmpty()) {
                    continue;

                }
                sb.append("\"");
                sb.append(key);
                sb.append("\":[");
                for (int i = 0; i < list.size(); i++) {
                    // Null or empty values are not written; a key whose values are all empty still
                    // appears as "key":[]. The example above becomes {"a":["1","2"],"b":["3"]},
                    // with key order taken from HashMap iteration.
                    if (!TextUtils.isEmpty(list.get(i))) {
                        sb.append("\"");
                        sb.append(list.get(i));
                        sb.append("\"");
                        sb.append(",");
                    }
                }
                if (sb.charAt(sb.length() - 1) == ',') {
                    sb.deleteCharAt(sb.length() - 1);
                }
                sb.append("],");
            }
            // Drops the comma left after the last key's closing bracket.
            if (sb.charAt(sb.length() - 1) == ',') {
                sb.deleteCharAt(sb.length() - 1);
            }
            sb.append("}");
        }
        String rawString = sb.toString();
        L.i("ExtArgsStack", "[format] rawString: " + rawString);
        return rawString;
    }

    public ExtArgsStack addArgs(ExtArgs extArgs) {
        // Null and empty ExtArgs are never stored through this path.
        if (extArgs != null && extArgs.isNotEmpty()) {
            synchronized (argsList) {
                argsList.add(extArgs);
            }
        }
        return this;
    }

    public boolean isEmpty() {
        return 0 == argsList.size();
    }

    public boolean isNotEmpty() {
        return argsList.size() > 0;
    }

    public ExtArgsStack merge(Object value) {
        if (value instanceof ExtArgsStack) {
            // The same ExtArgs objects are appended, not copies. An empty stack or empty array
            // falls through the later type checks, matches none, and leaves this stack unchanged.
            ExtArgsStack extArgsStack = (ExtArgsStack) value;
            if (extArgsStack.isNotEmpty()) {
                for (int i = 0; i < extArgsStack.argsList.size(); i++) {
                    ExtArgs args = extArgsStack.argsList.get(i);
                    if (args != null) {
                        addArgs(args);
                    }
                }
                return this;
            }
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            if (array.length() > 0) {
                for (int i = 0; i < array.length(); i++) {
                    // Non-object elements are skipped; each object becomes its own layer through
                    // the JSONObject branch.
                    JSONObject object = array.optJSONObject(i);
                    if (object != null) {
                        merge(object);
                    }
                }
                return this;
            }
        }

        if (value instanceof JSONObject) {
            addArgs(ExtArgs.fromJSONObject((JSONObject) value));
        } else if (value instanceof JsonObject) {
            addArgs(ExtArgs.fromGsonObject((JsonObject) value));
        } else if (value instanceof JsonArray) {
            JsonArray array = (JsonArray) value;
            if (array.size() > 0) {
                for (int i = 0; i < array.size(); i++) {
                    JsonElement object = array.get(i);
                    // Only Gson objects are merged; primitives, JSON null and nested arrays are
                    // skipped.
                    if (object instanceof JsonObject) {
                        merge(object);
                    }
                }
                return this;
            }
        } else if (value instanceof String) {
            // Text is parsed into a temporary stack, array form first and then object form as in
            // parse, and its layers are appended; text that parses as neither adds nothing.
            ExtArgsStack extArgsStack = new ExtArgsStack();
            if (extArgsStack.isEmpty()) {
                try {
                    extArgsStack.merge(new JSONArray((String) value));
                } catch (Throwable ignore) {
                }
            }
            if (extArgsStack.isEmpty()) {
                try {
                    extArgsStack.merge(new JSONObject((String) value));
                } catch (Throwable ignore) {
                }
            }
            merge(extArgsStack);
        }

        return this;
    }

    public JsonObject toGsonObject() {
        JsonObject gsonObject = new JsonObject();

        // Walks from the newest layer to the oldest so the oldest value is written last and kept:
        // layers {a:1},{a:2} give {"a":"1"}.
        for (int i = argsList.size() - 1; i >= 0; i--) {
            ExtArgs extArgs = argsList.get(i);
            if (extArgs != null) {
                if (extArgs.isNotEmpty()) {
                    for (String key : extArgs.getKeys()) {
                        gsonObject.addProperty(key, extArgs.getArg(key));
                    }
                }
            }
        }

        return gsonObject;
    }

    public String toArrayString() {
        StringBuilder es = new StringBuilder();

        // Each layer uses ExtArgs.toString, so layers {a:1},{b:2} give [{"a":"1"},{"b":"2"}]; no
        // layers give an empty string, not "[]".
        if (argsList.size() > 0) {
            es.append("[");
            for (int i = 0; i < argsList.size(); i++) {
                es.append(argsList.get(i).toString());
                if (i < argsList.size() - 1) {
                    es.append(",");
                }
            }
            es.append("]");
        }
        return es.toString();
    }

    public JsonArray toGsonArray() {
        JsonArray array = new JsonArray();

        // Always returns an array, one object per layer, empty when there are no layers.
        if (argsList.size() > 0) {
            for (int i = 0; i < argsList.size(); i++) {
                array.add(argsList.get(i).toGsonObject());
            }
        }
        return array;
    }


    public ExtArgsStack() {
    }

    /**
     * Reads the count and then that many ExtArgs, mirroring writeToParcel; these bypass addArgs
     * and its null/empty filter. ExtArgs's class loader lets readParcelable locate its CREATOR.
     */
    private ExtArgsStack(Parcel in) {
        synchronized (argsList) {
            int len = in.readInt();
            for (int i = 0; i < len; i++) {
                argsList.add(in.readParcelable(ExtArgs.class.getClassLoader()));
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        synchronized (argsList) {
            // The count goes first so the reader knows how many parcelables follow; holding the
            // lock keeps the count and the written elements consistent.
            dest.writeInt(argsList.size());
            for (int i = 0; i < argsList.size(); i++) {
                ExtArgs extArgs = argsList.get(i);
                dest.writeParcelable(extArgs, extArgs.describeContents());
            }
        }
    }

    public static final Creator<ExtArgsStack> CREATOR = new Creator<ExtArgsStack>() {
        @Override
        public ExtArgsStack createFromParcel(Parcel in) {
            return new ExtArgsStack(in);
        }

        @Override
        public ExtArgsStack[] newArray(int size) {
            return new ExtArgsStack[size];
        }
    };

    /**
     * Ordered oldest to newest; its own monitor guards changes in addArgs and reads in format and
     * the Parcel paths.
     */
    private final ArrayList<ExtArgs> argsList = new ArrayList<>();
}
