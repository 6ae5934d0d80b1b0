/*
 * Gson adapter that writes and reads every ScheduleInvited field by hand. The constructor obtains
 * Gson's adapters for List<Long>, List<UserMeta> and List<InvitedItem>, and these in turn handle
 * the element types. Writing omits null lists but always emits the three counts. Reading starts
 * from a new ScheduleInvited, whose lists default to empty, and overwrites only the keys that are
 * present.
 */
package com.pelvara.app.oa.calendar.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.internal.$Gson$Types;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.lanritor.contact.UserMeta;

import java.io.IOException;
import java.util.List;

public class ScheduleInvitedTypeAdapter extends TypeAdapter<ScheduleInvited> {
	private final TypeAdapter<List<UserMeta>>              userMetaListAdapter;
	private final TypeAdapter<List<Long>>                  longListAdapter;
	private final TypeAdapter<List<ScheduleInvited.InvitedItem>> invitedItemListAdapter;
	@SuppressWarnings("unchecked")
	public ScheduleInvitedTypeAdapter(Gson gson, TypeToken<ScheduleInvited> type) {
		// $Gson$Types builds the parameterized List types at runtime because a generic List<T>
		// cannot be named as a class literal; the resulting cast is unchecked, hence the
		// suppression on the constructor.
		userMetaListAdapter = (TypeAdapter<List<UserMeta>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, UserMeta.class)));
		longListAdapter = (TypeAdapter<List<Long>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, Long.class)));
		invitedItemListAdapter = (TypeAdapter<List<ScheduleInvited.InvitedItem>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, ScheduleInvited.InvitedItem.class)));
	}
	@Override
	public void write(JsonWriter out, ScheduleInvited value) throws IOException {
		if(value == null) {
			out.nullValue();
			return;
		}
		out.beginObject();
		if(value.singleInviteItems != null) {
			out.name("singleInviteItems");
			longListAdapter.write(out, value.singleInviteItems);
		}
		if(value.groupInviteItems != null) {
			out.name("groupInviteItems");
			longListAdapter.write(out, value.groupInviteItems);
		}
		if(value.departmentInviteItems != null) {
			out.name("departmentInviteItems");
			longListAdapter.write(out, value.departmentInviteItems);
		}
		if(value.singleInviteItemsInfo != null) {
			out.name("singleInviteItemsInfo");
			userMetaListAdapter.write(out, value.singleInviteItemsInfo);
		}
		if(value.groupInviteItemsInfo != null) {
			out.name("groupInviteItemsInfo");
			userMetaListAdapter.write(out, value.groupInviteItemsInfo);
		}
		if(value.departmentInviteItemsInfo != null) {
			out.name("departmentInviteItemsInfo");
			userMetaListAdapter.write(out, value.departmentInviteItemsInfo);
		}
		if(value.singleInvited != null) {
			out.name("singleInvited");
			invitedItemListAdapter.write(out, value.singleInvited);
		}
		// The counts are primitives, so they are always written, as 0 when never set.
		out.name("total");
		out.value(value.total);
		out.name("accepted");
		out.value(value.accepted);
		out.name("refused");
		out.value(value.refused);
		out.endObject();
	}
	@Override
	public ScheduleInvited read(JsonReader in) throws IOException {
		if(in.peek() == JsonToken.NULL) {
			in.nextNull();
			return null;
		}
		ScheduleInvited instance = new ScheduleInvited();
		in.beginObject();
		while (in.hasNext()) {
			String name = in.nextName();
			if(in.peek() == JsonToken.NULL) {
				in.nextNull();
				continue;
			}
			switch(name) {
				case "singleInviteItems":
					// An explicit JSON null is consumed above and keeps the default empty list.
					instance.singleInviteItems = longListAdapter.read(in);
					continue;
				case "groupInviteItems":
					instance.groupInviteItems = longListAdapter.read(in);
					continue;
				case "departmentInviteItems":
					instance.departmentInviteItems = longListAdapter.read(in);
					continue;
				case "singleInviteItemsInfo":
					instance.singleInviteItemsInfo = userMetaListAdapter.read(in);
					continue;
				case "groupInviteItemsInfo":
					instance.groupInviteItemsInfo = userMetaListAdapter.read(in);
					continue;
				case "departmentInviteItemsInfo":
					instance.departmentInviteItemsInfo = userMetaListAdapter.read(in);
					continue;
				case "singleInvited":
					instance.singleInvited = invitedItemListAdapter.read(in);
					continue;
				case "total":
					// nextLong accepts a number or a numeric string but throws
					// NumberFormatException for a value such as 2.5; the cast to int keeps only
					// the low 32 bits, so 4294967297 becomes 1.
					instance.total = (int) in.nextLong();
					continue;
				case "accepted":
					instance.accepted = (int) in.nextLong();
					continue;
				case "refused":
					instance.refused = (int) in.nextLong();
					continue;
				default:
					// Unknown keys are skipped so additional response fields do not break parsing.
					in.skipValue();
			}
		}
		// endObject requires every member to have been consumed, and the loop ensures this by
		// reading or skipping each value.
		in.endObject();
		return instance;
	}
}
