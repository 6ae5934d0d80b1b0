/*
 * Serializes the top-level ReportManagerModel to and from JSON. Each nested part is delegated to
 * an adapter obtained from the Gson instance: one for ReportListEntity, one for the committed-user
 * list and one for the uncommitted user list. write emits the three reference fields only when
 * they are non-null and always emits the two int counters. read fills a fresh instance from keys
 * in any order, skipping JSON nulls and unknown keys.
 */
package com.pelvara.app.oa.report.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.internal.$Gson$Types;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.lanritor.contact.UserMeta;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ReportManagerModelTypeAdapter extends TypeAdapter<ReportManagerModel> {
  private final TypeAdapter<ReportManagerModel.ReportListEntity> reportListEntityAdapter;
  private final TypeAdapter<List<ReportManagerModel.CommittedUsersEntity>> committedUsersAdapter;
  private final TypeAdapter<ArrayList<UserMeta>> uncommittedUsersInfoAdapter;

  @SuppressWarnings("unchecked")
  public ReportManagerModelTypeAdapter(Gson gson, TypeToken<ReportManagerModel> TypeToken) {
    // getAdapter returns whichever adapter this Gson instance holds for ReportListEntity, so how
    // the nested object is handled depends on how that Gson was configured.
    this.reportListEntityAdapter = gson.getAdapter(TypeToken.get(ReportManagerModel.ReportListEntity.class));
    this.committedUsersAdapter = (TypeAdapter<List<ReportManagerModel.CommittedUsersEntity>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, ReportManagerModel.CommittedUsersEntity.class)));
    // The token uses ArrayList rather than List to match the declared field type, so the value
    // produced on read can be assigned to uncommittedUsersInfo.
    this.uncommittedUsersInfoAdapter = (TypeAdapter<ArrayList<UserMeta>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, ArrayList.class, UserMeta.class)));
  }

  @Override public void write(JsonWriter out, ReportManagerModel value) throws IOException {
    if (value == null) {
      out.nullValue();
      return;
    }
    out.beginObject();
    if (value.reportList != null) {
      out.name("reportList");
      reportListEntityAdapter.write(out, value.reportList);
    }
    if (value.committedUsers != null) {
      out.name("committedUsers");
      committedUsersAdapter.write(out, value.committedUsers);
    }
    if (value.uncommittedUsersInfo != null) {
      out.name("uncommittedUsersInfo");
      uncommittedUsersInfoAdapter.write(out, value.uncommittedUsersInfo);
    }
    // committed and uncommitted are written even when they are 0, and they are not recomputed from
    // the sizes of the lists.
    out.name("committed");
    out.value(value.committed);
    out.name("uncommitted");
    out.value(value.uncommitted);
    out.endObject();
  }

  @Override public ReportManagerModel read(JsonReader in) throws IOException {
    if (in.peek() == JsonToken.NULL) {
      in.nextNull();
      return null;
    }
    ReportManagerModel instance = new ReportManagerModel();
    in.beginObject();
    while (in.hasNext()) {
      String name = in.nextName();
      if (in.peek() == JsonToken.NULL) {
        in.nextNull();
        continue;
      }
      switch (name) {
        case "reportList":
        instance.reportList = reportListEntityAdapter.read(in);
        break;
        case "committedUsers":
        instance.committedUsers = committedUsersAdapter.read(in);
        break;
        case "uncommittedUsersInfo":
        instance.uncommittedUsersInfo = uncommittedUsersInfoAdapter.read(in);
        break;
        case "committed":
        // The value is narrowed to int without a range check, so 4294967297 reads as 1;
        // uncommitted behaves the same.
        instance.committed = (int) in.nextLong();
        break;
        case "uncommitted":
        instance.uncommitted = (int) in.nextLong();
        break;
        default:
        in.skipValue();
      }
    }
    in.endObject();
    return instance;
  }
}
