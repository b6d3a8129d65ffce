/*
 * Rebuilds the stream array one entry at a time. Each entry's class_name is matched against the
 * Consts stream types to choose a subclass, and Gson fills that subclass from the same entry, so
 * an item's runtime type tells callers which getters it has.
 */
package com.brareno.android.tournament.gson.deserializers;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.brareno.android.tournament.Consts;
import com.brareno.android.tournament.gson.BaseStreamItem;
import com.brareno.android.tournament.gson.EventStreamItem;
import com.brareno.android.tournament.gson.GameStreamItem;
import com.brareno.android.tournament.gson.PhotoStreamItem;
import com.brareno.android.tournament.gson.PostStreamItem;
import com.brareno.android.tournament.gson.VideoStreamItem;

import java.lang.reflect.Type;

/**
 * Reads the stream, an array of entries, into the subclass named by each entry's "class_name";
 * an entry of any other kind stays a plain BaseStreamItem.
 */
public class StreamDeserializer implements JsonDeserializer<BaseStreamItem[]> {

    @Override
    public BaseStreamItem[] deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        JsonArray array = json.getAsJsonArray();
        // One slot per input entry, so the output keeps the input's order and length and no entry
        // is dropped.
        BaseStreamItem[] items = new BaseStreamItem[array.size()];
        for (int i = 0; i < items.length; i++) {
            JsonElement item = array.get(i);
            // Each entry must be an object with a string class_name; otherwise this throws and the
            // whole stream fails.
            String className = item.getAsJsonObject().get("class_name").getAsString();
            // The fallback for unrecognized names, which still carries id, user name and
            // timestamp.
            Class<? extends BaseStreamItem> clazz = BaseStreamItem.class;
            if (Consts.STREAM_TYPE_POST.equals(className)) {
                clazz = PostStreamItem.class;
            } else if (Consts.STREAM_TYPE_GALLERY_PHOTO.equals(className)) {
                clazz = PhotoStreamItem.class;
            } else if (Consts.STREAM_TYPE_VIDEO.equals(className)) {
                clazz = VideoStreamItem.class;
            } else if (Consts.STREAM_TYPE_GAME.equals(className)) {
                clazz = GameStreamItem.class;
            } else if (Consts.STREAM_TYPE_EVENT.equals(className)) {
                clazz = EventStreamItem.class;
            }
            // E.g. a post entry followed by an unknown one gives a PostStreamItem, then a
            // BaseStreamItem; reading a single class does not reenter this array reader.
            items[i] = context.deserialize(item, clazz);
        }
        return items;
    }
}
