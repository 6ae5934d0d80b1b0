/*
 * Gson adapter that converts KaoQinPlace to and from JSON by hand rather than by reflection. write
 * emits JSON null for a null place, or an object holding only its non-null fields. read builds a
 * new place, fills the five known keys, treats JSON null values as absent and skips unknown keys.
 * The adapter holds no state, so one instance can serve any number of calls.
 */
package com.pelvara.app.oa.attendance.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class AttendanceSpan$KaoQinPlaceTypeAdapter extends TypeAdapter<AttendanceSpan.KaoQinPlace> {

    /**
     * Takes a Gson and a TypeToken but keeps neither.
     */
    public AttendanceSpan$KaoQinPlaceTypeAdapter(final Gson context,
                                                 final TypeToken<AttendanceSpan.KaoQinPlace> type) {
    }

    @Override
    public void write(final JsonWriter $writer, final AttendanceSpan.KaoQinPlace $value)
            throws IOException {
        if ($value == null) {
            $writer.nullValue();
        } else {
            $writer.beginObject();
            // A null field is left out rather than written as JSON null; read never assigns a
            // missing key, so the field is still null after a round trip.
            if ($value.longitude != null) {
                $writer.name("longitude");
                $writer.value($value.longitude);
            }
            if ($value.latitude != null) {
                $writer.name("latitude");
                $writer.value($value.latitude);
            }
            if ($value.allow_distance != null) {
                $writer.name("allow_distance");
                $writer.value($value.allow_distance);
            }
            if ($value.id != null) {
                $writer.name("id");
                $writer.value($value.id);
            }
            if ($value.name != null) {
                $writer.name("name");
                $writer.value($value.name);
            }
            $writer.endObject();
        }
    }

    @Override
    public AttendanceSpan.KaoQinPlace read(final JsonReader $reader) throws IOException {
        // nextNull consumes the null token so that the reader stays positioned for whatever
        // encloses this value.
        if ($reader.peek() == JsonToken.NULL) {
            $reader.nextNull();
            return null;
        } else {
            final AttendanceSpan.KaoQinPlace bean = new AttendanceSpan.KaoQinPlace();
            $reader.beginObject();
            while ($reader.hasNext()) {
                final String $name = $reader.nextName();
                // Skipping the value here means the switch below only ever sees non-null values.
                if ($reader.peek() == JsonToken.NULL) {
                    $reader.nextNull();
                    continue;
                }
                switch ($name) {
                    case "longitude":
                        // A key present with JSON null is consumed above and leaves the field null.
                        bean.longitude = $reader.nextDouble();
                        break;
                    case "latitude":
                        bean.latitude = $reader.nextDouble();
                        break;
                    case "allow_distance":
                        // JsonReader.nextDouble also accepts a quoted number such as "300", and it
                        // throws NumberFormatException on text that is not numeric.
                        bean.allow_distance = $reader.nextDouble();
                        break;
                    case "id":
                        // nextString also accepts a JSON number and returns its text, so an id of
                        // 42 becomes "42".
                        bean.id = $reader.nextString();
                        break;
                    case "name":
                        bean.name = $reader.nextString();
                        break;
                    default:
                        // skipValue discards the whole value, including nested objects or arrays,
                        // so unknown keys do not break parsing.
                        $reader.skipValue();
                }
            }
            // endObject only succeeds once every name and value in the object has been read.
            $reader.endObject();
            return bean;
        }
    }
}
