/*
 * Holds a response as per-module ModuleData entries under string keys, plus overall code,
 * timestamp and error fields. Each ModuleData wraps an untyped payload together with the
 * Serializer that writes it to a Parcel, an optional Converter, and its own retCode. Only code,
 * timestamp and the modules cross a Parcel; startTime, extras, errorMessage and errorCode are not
 * written. Modules are looked up by the key RequestKeys.build forms from module and method, with
 * an optional index appended.
 */
package com.tencent.qqmusiccommon.cgi.response;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.JsonObject;
import com.tencent.qqmusiccommon.cgi.request.RequestKeys;

import sdk.module.data.core.request.RequestDefaults;
import sdk.module.data.core.request.serial.Converter;
import sdk.module.data.core.request.serial.Serializer;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ModuleResp
        implements Parcelable {
    private final Map<String, ModuleData> data;
    public long startTime;
    public long timestamp;
    public Bundle extras;
    public int code;
    public String errorMessage;
    public int errorCode;

    private ModuleResp() {
        this.data = new ConcurrentHashMap<String, ModuleData>();
    }

    public static class ModuleData {
        @Nullable
        private Object data;
        public int dataFlag;
        public String dataKey;
        @Nullable
        @Deprecated
        public JsonObject jsonData;
        @NonNull
        private Serializer serializer;
        @Nullable
        private Converter converter;
        /**
         * Starts at 1000008 and keeps that value unless it is assigned or read from a parcel.
         */
        public int retCode = 1000008;

        public static ModuleData of(@NonNull Serializer serializer) {
            ModuleData data = new ModuleData();
            data.setSerializer(serializer);
            return data;
        }

        private ModuleData() {
            this.serializer = RequestDefaults.DEFAULT.dataSerializer;
            this.converter = RequestDefaults.DEFAULT.dataConverter;
        }

        public void setDataKey(@Nullable String outData) {
        }

        /**
         * Writes a 1 or 0 presence flag, the payload only when present, then retCode;
         * ModuleData(Parcel) reads the same fields in the same order.
         */
        private void writeData(Parcel out, int flags) {
            boolean notNull = this.data != null;
            out.writeInt(notNull ? 1 : 0);
            if (notNull) {
                this.serializer.write(out, flags, this.data);
            }
            out.writeInt(this.retCode);
        }

        /**
         * Unchecked cast: asking for the wrong type fails with a ClassCastException where the
         * caller uses the result, not here.
         */
        @Nullable
        public <T> T getData() {
            if (this.data == null) {
                return null;
            }
            return (T) this.data;
        }

        /**
         * Reading always uses the default data serializer, whatever serializer was set on the
         * instance that wrote the data.
         */
        private ModuleData(Parcel in) {
            this.serializer = RequestDefaults.DEFAULT.dataSerializer;
            this.converter = RequestDefaults.DEFAULT.dataConverter;
            boolean notNull = in.readInt() == 1;
            if (notNull) {
                this.data = this.serializer.read(in);
            }
            this.retCode = in.readInt();
        }

        @Nullable
        public Converter getConverter() {
            return this.converter;
        }

        @NonNull
        public ModuleData setConverter(@Nullable Converter converter) {
            this.converter = converter;
            return this;
        }

        public void setData(@NonNull Object data) {
            this.data = data;
        }

        @NonNull
        public ModuleData setSerializer(@NonNull Serializer serializer) {
            this.serializer = serializer;
            return this;
        }
    }

    /**
     * A second module under the same key replaces the first.
     */
    public void putModule(@NonNull String key, @NonNull ModuleData data) {
        this.data.put(key, data);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.code);
        dest.writeLong(this.timestamp);
        // The count comes first so the Parcel constructor knows how many key and data pairs
        // follow.
        dest.writeInt(this.data.size());
        for (Map.Entry<String, ModuleData> entry : this.data.entrySet()) {
            dest.writeString(entry.getKey());
            entry.getValue().writeData(dest, flags);
        }
    }

    public static ModuleResp create() {
        return new ModuleResp();
    }

    @NonNull
    public Map<String, ModuleData> getModules() {
        return this.data;
    }

    /**
     * Appends nth to the built key, so nth 0 looks up the key followed by "0", matching modules
     * added by index on the request side.
     */
    @Nullable
    public ModuleData getModule(String module, String method, int nth) {
        return this.data.get(RequestKeys.build(module, method) + nth);
    }

    @Nullable
    public ModuleData getModule(String module, String method) {
        return this.data.get(RequestKeys.build(module, method));
    }

    public static final Parcelable.Creator<ModuleResp> CREATOR = new Parcelable.Creator<ModuleResp>(){

        public ModuleResp createFromParcel(Parcel source) {
            return new ModuleResp(source);
        }

        public ModuleResp[] newArray(int size) {
            return new ModuleResp[size];
        }
    };

    /**
     * Fields must be read in the order writeToParcel wrote them: code, timestamp, count, then each
     * key with its ModuleData.
     */
    private ModuleResp(Parcel in) {
        this.data = new ConcurrentHashMap<String, ModuleData>();
        this.code = in.readInt();
        this.timestamp = in.readLong();
        int len = in.readInt();
        int i = 0;
        while (i < len) {
            this.data.put(in.readString(), new ModuleData(in));
            ++i;
        }
    }
}
