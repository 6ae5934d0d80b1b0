/*
 * Gson adapter that converts InvitedItem to and from a JSON object by hand, writing only non-null
 * fields and handing the nested userIdInfo object to Gson's own UserMeta adapter in both
 * directions.
 */
package com.pelvara.app.oa.calendar.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.pelvara.app.oa.calendar.model.ScheduleInvited.InvitedItem;
import com.lanritor.contact.UserMeta;

import java.io.IOException;

public class ScheduleInvited$InvitedItemTypeAdapter extends TypeAdapter<InvitedItem> {
	private final TypeAdapter<UserMeta> userMetaAdapter ;
	public ScheduleInvited$InvitedItemTypeAdapter(Gson gson, TypeToken<InvitedItem> type) {
		this.userMetaAdapter = gson.getAdapter(TypeToken.get(UserMeta.class));
	}
	@Override
	public void write(JsonWriter out, InvitedItem value) throws IOException {
		if(value == null) {
			out.nullValue();
			return;
		}
		out.beginObject();
		// Null fields are left out entirely rather than written as JSON null.
		if(value.userId != null) {
			out.name("userId");
			out.value(value.userId);
		}
		if(value.userIdInfo != null) {
			out.name("userIdInfo");
			userMetaAdapter.write(out, value.userIdInfo);
		}
		if(value.inviteStatus != null) {
			out.name("inviteStatus");
			out.value(value.inviteStatus);
		}
		out.endObject();
	}
	@Override
	public InvitedItem read(JsonReader in) throws IOException {
		if(in.peek() == JsonToken.NULL) {
			in.nextNull();
			return null;
		}
		InvitedItem instance = new InvitedItem();
		in.beginObject();
		while (in.hasNext()) {
			String name = in.nextName();
			// A JSON null value is consumed and skipped, so that field keeps its default null.
			if(in.peek() == JsonToken.NULL) {
				in.nextNull();
				continue;
			}
			switch(name) {
				case "userId":
					// nextString also accepts a numeric token and returns its text, so a numeric
					// userId still parses into the string field.
					instance.userId = in.nextString();
					continue;
				case "userIdInfo":
					instance.userIdInfo = userMetaAdapter.read(in);
					continue;
				case "inviteStatus":
					instance.inviteStatus = in.nextString();
					continue;
				default:
					// Unknown keys are skipped so extra fields in the payload do not stop parsing.
					in.skipValue();
			}
		}
		in.endObject();
		return instance;
	}
}
