/*
 * Turns the flight stages reply into a FlightStages. Each stage is sorted by its type string into
 * the pool list or the elimination list, and its own fields are handed to Gson's default reading
 * for that subclass.
 */
package com.brareno.android.tournament.gson.deserializers;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.brareno.android.tournament.Consts;
import com.brareno.android.tournament.gson.FlightStagePool;
import com.brareno.android.tournament.gson.FlightStageSingleElimination;
import com.brareno.android.tournament.gson.FlightStages;

import java.lang.reflect.Type;

/**
 * Reads {"result": [stage, ...]} keeping the order of the stages: pool and free stages become
 * FlightStagePool, single and double elimination stages FlightStageSingleElimination; stages of
 * any other type are left out.
 */
public class FlightStagesDeserializer implements JsonDeserializer<FlightStages> {

    @Override
    public FlightStages deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        FlightStages flightStages = new FlightStages();
        // Requires a result array. Stages are visited in array order, so e.g. [free, other, double
        // elimination] yields one pool, then one elimination stage.
        for (JsonElement stage : json.getAsJsonObject().getAsJsonArray("result")) {
            // Every stage needs a string type, even kinds that are then dropped.
            String type = stage.getAsJsonObject().get("type").getAsString();
            if (Consts.FLIGHT_STAGE_POOL.equals(type) || Consts.FLIGHT_STAGE_FREE.equals(type)) {
                // This reader handles FlightStages, so delegating for a subclass does not reenter
                // it.
                flightStages.addPool((FlightStagePool) context.deserialize(stage, FlightStagePool.class));
            } else if (Consts.FLIGHT_STAGE_SINGLE_ELIMINATION.equals(type) || Consts.FLIGHT_STAGE_DOUBLE_ELIMINATION.equals(type)) {
                flightStages.addSingleElimination((FlightStageSingleElimination) context.deserialize(stage, FlightStageSingleElimination.class));
            }
        }
        return flightStages;
    }
}
