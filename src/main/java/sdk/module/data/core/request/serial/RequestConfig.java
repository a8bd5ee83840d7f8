package sdk.module.data.core.request.serial;

import androidx.annotation.NonNull;

/**
 * How a module request is written (serializer) and how its response data is kept and converted.
 */
public final class RequestConfig {
    @NonNull
    public final String name;
    @NonNull
    public final Serializer serializer;
    @NonNull
    public final Serializer dataSerializer;
    @NonNull
    public final Converter dataConverter;

    public RequestConfig(@NonNull String name, @NonNull Serializer serializer,
                         @NonNull Serializer dataSerializer, @NonNull Converter dataConverter) {
        this.name = name;
        this.serializer = serializer;
        this.dataSerializer = dataSerializer;
        this.dataConverter = dataConverter;
    }
}
