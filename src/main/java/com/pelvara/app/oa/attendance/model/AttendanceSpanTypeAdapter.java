/*
 * Gson adapter that maps AttendanceSpan to and from a JSON object one field at a time. The
 * constructor gets delegate adapters from the given Gson for the three list fields and the Long
 * timestamp. write passes those fields to the delegates and writes scalar fields directly. read
 * creates an empty span, assigns each recognised key, leaves a field null when its value is JSON
 * null and skips unknown keys. The encoding of the lists depends on the adapters that the supplied
 * Gson returns for those types.
 */
package com.pelvara.app.oa.attendance.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.internal.$Gson$Types;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.List;

public class AttendanceSpanTypeAdapter extends TypeAdapter<AttendanceSpan> {

    /**
     * Each delegate is looked up once in the constructor and reused on every read and write.
     */
    private final TypeAdapter<List<AttendanceSpan.KaoQinPlace>> kaoQinPlaceListAdapter;
    private final TypeAdapter<List<AttendanceSpan.KaoQinWiFi>> kaoQinWiFiListAdapter;
    private final TypeAdapter<Long> longAdapter;
    private final TypeAdapter<List<AttendanceTimeInfo>> timeInfoListAdapter;


    public AttendanceSpanTypeAdapter(final Gson context, final TypeToken<AttendanceSpan> type) {
        super();

        // newParameterizedTypeWithOwner builds the runtime type List<KaoQinPlace>, because a
        // generic type cannot be written as a class literal; the cast to the matching TypeToken is
        // unchecked.
        this.kaoQinPlaceListAdapter = context.getAdapter((TypeToken<List<AttendanceSpan.KaoQinPlace>>) TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, AttendanceSpan.KaoQinPlace.class)));
        this.kaoQinWiFiListAdapter = context.getAdapter((TypeToken<List<AttendanceSpan.KaoQinWiFi>>) TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, AttendanceSpan.KaoQinWiFi.class)));
        // longAdapter is used only when writing; read takes last_punch with nextLong directly.
        this.longAdapter = context.getAdapter(TypeToken.get(Long.class));
        this.timeInfoListAdapter = context.getAdapter((TypeToken<List<AttendanceTimeInfo>>) TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, AttendanceTimeInfo.class)));


    }

    @Override
    public void write(final JsonWriter $jsonWriter, final AttendanceSpan $bean)
            throws IOException {
        // A null span becomes JSON null, and read turns that back into null.
        if ($bean == null) {
            $jsonWriter.nullValue();
        } else {
            $jsonWriter.beginObject();
            // Null fields are left out. Keys are written in a fixed order: the scalars first, then
            // time_info, wifi_list and site_list. read accepts the keys in any order.
            if ($bean.last_punch != null) {
                $jsonWriter.name("last_punch");
                longAdapter.write($jsonWriter, $bean.last_punch);
            }
            if ($bean.latitude != null) {
                $jsonWriter.name("latitude");
                $jsonWriter.value($bean.latitude);
            }
            if ($bean.longitude != null) {
                $jsonWriter.name("longitude");
                $jsonWriter.value($bean.longitude);
            }
            if ($bean.allow_distance != null) {
                $jsonWriter.name("allow_distance");
                $jsonWriter.value($bean.allow_distance);
            }
            if ($bean.code != null) {
                $jsonWriter.name("code");
                $jsonWriter.value($bean.code);
            }
            if ($bean.role != null) {
                $jsonWriter.name("role");
                $jsonWriter.value($bean.role);
            }
            if ($bean.wifi_or_gps != null) {
                $jsonWriter.name("wifi_or_gps");
                $jsonWriter.value($bean.wifi_or_gps);
            }
            // Each list is written as a whole by its delegate, so the shape of its elements is
            // decided by the adapter Gson supplied.
            if ($bean.time_info != null) {
                $jsonWriter.name("time_info");
                timeInfoListAdapter.write($jsonWriter, $bean.time_info);
            }
            if ($bean.wifi_list != null) {
                $jsonWriter.name("wifi_list");
                kaoQinWiFiListAdapter.write($jsonWriter, $bean.wifi_list);
            }
            if ($bean.site_list != null) {
                $jsonWriter.name("site_list");
                kaoQinPlaceListAdapter.write($jsonWriter, $bean.site_list);
            }
            $jsonWriter.endObject();
        }
    }

    @Override
    public AttendanceSpan read(final JsonReader $jsonReader) throws IOException {
        if ($jsonReader.peek() == JsonToken.NULL) {
            $jsonReader.nextNull();
            return null;
        } else {
            final AttendanceSpan _bean = new AttendanceSpan();
            $jsonReader.beginObject();
            while ($jsonReader.hasNext()) {
                final String $jsonFieldName = $jsonReader.nextName();
                // A key with a JSON null value and a missing key both leave the field null, so
                // read cannot tell them apart.
                if ($jsonReader.peek() == JsonToken.NULL) {
                    $jsonReader.nextNull();
                    continue;
                }
                // Key matching is exact and case-sensitive, so a name such as "Latitude" reaches
                // the default branch and is skipped.
                switch ($jsonFieldName) {
                    case "last_punch":
                        // nextLong and nextDouble throw on text that is not a number; a field
                        // present with null is consumed above and left null.
                        _bean.last_punch = $jsonReader.nextLong();
                        break;
                    case "latitude":
                        _bean.latitude = $jsonReader.nextDouble();
                        break;
                    case "longitude":
                        _bean.longitude = $jsonReader.nextDouble();
                        break;
                    case "allow_distance":
                        _bean.allow_distance = $jsonReader.nextDouble();
                        break;
                    case "code":
                        _bean.code = $jsonReader.nextString();
                        break;
                    case "role":
                        _bean.role = $jsonReader.nextString();
                        break;
                    case "wifi_or_gps":
                        _bean.wifi_or_gps = $jsonReader.nextString();
                        break;
                    case "time_info":
                        // The delegate consumes the entire array value, which leaves the reader at
                        // the next key.
                        _bean.time_info = timeInfoListAdapter.read($jsonReader);
                        break;
                    case "wifi_list":
                        _bean.wifi_list = kaoQinWiFiListAdapter.read($jsonReader);
                        break;
                    case "site_list":
                        _bean.site_list = kaoQinPlaceListAdapter.read($jsonReader);
                        break;
                    default:
                        // Unknown keys are skipped whole, so keys added to the JSON later do not
                        // break parsing.
                        $jsonReader.skipValue();
                }
            }
            // endObject requires that the loop has consumed every key in the object.
            $jsonReader.endObject();
            return _bean;
        }
    }
}
