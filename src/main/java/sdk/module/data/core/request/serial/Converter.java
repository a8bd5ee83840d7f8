package sdk.module.data.core.request.serial;

import com.google.gson.JsonElement;

/**
 * Turns the JSON data of a module response into the type that a callback asks for.
 */
public interface Converter {

    <T> T convert(JsonElement data, Class<T> clazz);
}
