/*
 * Converts UserMeta objects to and from JSON through Gson's streaming API, using only the id,
 * fullname, avatar and status fields. The untyped read and write delegate to readUserMeta and
 * writeUserMeta. Writing a null object emits JSON null, while reading JSON null returns a new
 * empty UserMeta, so a null never comes back as null.
 */
package com.pelvara.app.oa.approval.util;

import android.text.TextUtils;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.lanritor.contact.UserMeta;

import java.io.IOException;

public class UserMetaTypeAdapter extends TypeAdapter {
    @Override
    public Object read(JsonReader in) throws IOException {
        return readUserMeta(in);
    }

    @Override
    public void write(JsonWriter out, Object value) throws IOException {
        // The value must be a UserMeta or null; any other object fails the cast.
        writeUserMeta(out, (UserMeta) value);
    }


    public void writeUserMeta(JsonWriter writer, UserMeta userMeta) throws IOException {

        if (userMeta == null) {
            writer.nullValue();
        } else {
            writer.beginObject();
            writer.name("id").value(userMeta.id);
            writer.name("fullname").value(userMeta.fullname);
            writer.name("avatar").value(userMeta.avatar);
            writer.name("status").value(userMeta.status);
            writer.endObject();
        }
    }

    public UserMeta readUserMeta(JsonReader reader) throws IOException {
        UserMeta userMeta;

        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull();
            userMeta = new UserMeta();
        } else {
            userMeta = new UserMeta();

            reader.beginObject();
            while (reader.hasNext()) {
                String key = reader.nextName();
                // The skip is needed because nextString throws on a null token, whereas a number
                // token is returned as its string form.
                if (reader.peek() == JsonToken.NULL) {
                    reader.nextNull();
                    continue;
                }
                if (TextUtils.equals("id", key)) {
                    // Each field is read with nextString; a JSON null value is consumed above
                    // and leaves the field unset.
                    userMeta.id = reader.nextString();
                } else if (TextUtils.equals("fullname", key)) {
                    userMeta.fullname = reader.nextString();
                } else if (TextUtils.equals("avatar", key)) {
                    userMeta.avatar = reader.nextString();
                } else if (TextUtils.equals("status", key)) {
                    userMeta.status = reader.nextString();
                } else {
                    // Any other key has its whole value skipped, nested objects and arrays
                    // included, so extra fields do not break reading.
                    reader.skipValue();
                }
            }
            reader.endObject();
        }

        return userMeta;
    }
}
