/*
 * Builds the default "json" RequestConfig, which uses one Gson-based Serializer for both
 * parameters and data plus a Gson Converter. The serializer writes two strings to the parcel, the
 * object's class name and its JSON, and read rebuilds the object by loading that class and parsing
 * the JSON into it.
 */
package sdk.module.data.core.request;

import android.os.Parcel;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import sdk.module.data.core.request.serial.Converter;
import sdk.module.data.core.request.serial.RequestConfig;
import sdk.module.data.core.request.serial.Serializer;

/**
 * The JSON request configuration: objects travel as their class name and their JSON text.
 */
public final class RequestDefaults {
    private static final Gson GSON = new Gson();

    public static final Serializer JSON_SERIALIZER = new Serializer() {
        @Override
        public void write(Parcel out, int flags, Object data) {
            // A null object is written as two null strings, which read turns back into null.
            out.writeString(data == null ? null : data.getClass().getName());
            out.writeString(data == null ? null : GSON.toJson(data));
        }

        @Override
        public Object read(Parcel in) {
            String className = in.readString();
            String json = in.readString();
            if (className == null || json == null) {
                return null;
            }
            try {
                // The class named in the parcel must be loadable in the reading process, or an
                // IllegalStateException is thrown.
                return GSON.fromJson(json, Class.forName(className));
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException("unknown class in parcel: " + className, e);
            }
        }
    };

    public static final Converter GSON_CONVERTER = new Converter() {
        @Override
        public <T> T convert(JsonElement data, Class<T> clazz) {
            return GSON.fromJson(data, clazz);
        }
    };

    /**
     * The same serializer writes both the request parameters and the response data.
     */
    public static final RequestConfig DEFAULT = new RequestConfig("json", JSON_SERIALIZER, JSON_SERIALIZER, GSON_CONVERTER);

    private RequestDefaults() {
    }
}
