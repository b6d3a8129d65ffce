package com.brareno.android.tournament.gson.deserializers;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.brareno.android.tournament.gson.Scores;

import java.lang.reflect.Type;
import java.util.Map;

/**
 * Reads "scores" as an object keyed by team id, e.g. {"12": 3, "15": "1"}, into one Score per team
 * in that order. Each value is kept as its JSON text (Score.getScore drops the quotes); a game
 * without scores may send an empty object or an empty array.
 */
public class ScoresDeserializer implements JsonDeserializer<Scores> {

    @Override
    public Scores deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        Scores scores = new Scores();
        // An empty array, or anything else that is not an object, gives an empty Scores.
        if (json.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : json.getAsJsonObject().entrySet()) {
                // toString keeps a string's quotes: "1" is stored as the four characters "\"1\"",
                // while 3 is stored as "3".
                scores.addScore(entry.getKey(), entry.getValue().toString());
            }
        }
        return scores;
    }
}
