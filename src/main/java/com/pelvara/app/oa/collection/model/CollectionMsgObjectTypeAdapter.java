/*
 * Gson streaming adapter that writes a CollectionMsgObject as a flat JSON object of fifteen string
 * members and reads one back. Write and read use the Java field names as keys, so output from
 * write reads back into the same set of non-null fields. A null object maps to JSON null in both
 * directions.
 */
package com.pelvara.app.oa.collection.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class CollectionMsgObjectTypeAdapter extends TypeAdapter<CollectionMsgObject> {
    /**
     * Both arguments are ignored because every field is a string handled directly through
     * JsonWriter and JsonReader.
     */
    public CollectionMsgObjectTypeAdapter(Gson gson, TypeToken<CollectionMsgObject> type) {

    }

    @Override
    public void write(JsonWriter out, CollectionMsgObject value) throws IOException {
        if (value == null) {
            out.nullValue();
            return;
        }
        // Each field is written only when non-null, so absent and null fields look the same to a
        // reader, and key order follows field declaration order.
        out.beginObject();
        if (value.title != null) {
            out.name("title");
            out.value(value.title);
        }
        if (value.text != null) {
            out.name("text");
            out.value(value.text);
        }
        if (value.duration != null) {
            out.name("duration");
            out.value(value.duration);
        }
        if (value.url != null) {
            out.name("url");
            out.value(value.url);
        }
        if (value.length != null) {
            out.name("length");
            out.value(value.length);
        }
        if (value.name != null) {
            out.name("name");
            out.value(value.name);
        }
        if (value.id != null) {
            out.name("id");
            out.value(value.id);
        }
        if (value.audioType != null) {
            out.name("audioType");
            out.value(value.audioType);
        }
        if (value.datetime != null) {
            out.name("datetime");
            out.value(value.datetime);
        }
        // Width and height are written as JSON strings, for example "640", never as numbers, since
        // the fields are strings.
        if (value.width != null) {
            out.name("width");
            out.value(value.width);
        }
        if (value.height != null) {
            out.name("height");
            out.value(value.height);
        }
        if (value.content != null) {
            out.name("content");
            out.value(value.content);
        }
        if (value.image != null) {
            out.name("image");
            out.value(value.image);
        }
        // lati and longi also go out as strings, so a coordinate keeps exactly the text it was
        // stored with.
        if (value.lati != null) {
            out.name("lati");
            out.value(value.lati);
        }
        if (value.longi != null) {
            out.name("longi");
            out.value(value.longi);
        }

        out.endObject();
    }

    @Override
    public CollectionMsgObject read(JsonReader in) throws IOException {
        CollectionMsgObject result = null;
        // A whole-object JSON null yields a null result rather than an empty CollectionMsgObject.
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return result;
        }
        result = new CollectionMsgObject();
        in.beginObject();
        while (in.hasNext()) {
            String name = in.nextName();
            // Checked before the switch so that nextString below never meets a null token, which
            // would throw IllegalStateException.
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                continue;
            }
            switch (name) {
                case "title":
                    result.title = in.nextString();
                    break;
                case "text":
                    result.text = in.nextString();
                    break;
                case "duration":
                    // nextString returns a JSON number's text, so {"duration": 12} gives "12".
                    result.duration = in.nextString();
                    break;
                case "url":
                    result.url = in.nextString();
                    break;
                case "length":
                    result.length = in.nextString();
                    break;
                case "name":
                    result.name = in.nextString();
                    break;
                case "id":
                    result.id = in.nextString();
                    break;
                case "audioType":
                    result.audioType = in.nextString();
                    break;
                case "datetime":
                    result.datetime = in.nextString();
                    break;
                case "width":
                    // A JSON null value for any field is consumed above and leaves it null.
                    result.width = in.nextString();
                    break;
                case "height":
                    result.height = in.nextString();
                    break;
                case "content":
                    result.content = in.nextString();
                    break;
                case "image":
                    result.image = in.nextString();
                    break;
                case "lati":
                    result.lati = in.nextString();
                    break;
                case "longi":
                    result.longi = in.nextString();
                    break;
                default:
                    // Any unlisted key is skipped with its whole value, so extra members in the
                    // input don't fail the read.
                    in.skipValue();
            }
        }
        // endObject consumes the closing brace, leaving the caller's reader positioned after this
        // object.
        in.endObject();

        return result;
    }
}
