package com.brareno.android.tournament.gson.deserializers;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.brareno.android.tournament.gson.CanWrite;

import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads {"result": {"<tournament id>": true, ...}} into CanWrite.result; the map is never null,
 * and a result that is not an object (such as an empty array) gives an empty map.
 */
public class CanWriteDeserializer implements JsonDeserializer<CanWrite> {

    @Override
    public CanWrite deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        CanWrite canWrite = new CanWrite();
        // LinkedHashMap keeps the tournaments in the JSON's order.
        canWrite.result = new LinkedHashMap<String, Boolean>();
        // json must be an object, or getAsJsonObject throws IllegalStateException.
        JsonElement result = json.getAsJsonObject().get("result");
        if (result != null && result.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : result.getAsJsonObject().entrySet()) {
                // Each value must be a JSON primitive; a null, array or object value throws.
                canWrite.result.put(entry.getKey(), entry.getValue().getAsBoolean());
            }
        }
        return canWrite;
    }
}
