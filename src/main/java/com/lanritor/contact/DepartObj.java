/*
 * Represents a department as a Contact that also carries a parent id, a manager id, a weight, a
 * hide flag and a set of direct member user ids. Data comes in through initWithData from an
 * AddressBookModel and goes out through toJSONObject. The tree queries (all members,
 * sub-departments, full path) look departments up through the ContactManager singleton instead of
 * holding child links.
 */
package com.lanritor.contact;

import com.pelvara.lib.sdk.utils.JsonUtils2;
import com.pelvara.lib.sdk.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class DepartObj extends Contact {
	private static final long serialVersionUID = -129009107303987876L;
	protected long parentId;
	protected long managerId;
	protected long weight;
	protected boolean hideDepartGroup;
	protected HashSet<Long> membersSet;
	public int nLevel;

	@Override
	public Object clone() {
		// The member set is copied so the clone and the original can change membership
		// independently.
		DepartObj depart = (DepartObj) super.clone();
		if (depart != null) {
			depart.membersSet = new HashSet<>();
			depart.membersSet.addAll(membersSet);
		}
		return depart;
	}

	/**
	 * A depart is valid only if it is a DepartObj with a non-zero id; the parent walks here and in
	 * the navigation view use this as their stop test.
	 */
	public static boolean isValidDepart(Contact depart) {
		return depart != null
				&& depart instanceof DepartObj
					&& depart.id != 0;
	}

	public static DepartObj fromDepartId(long id) {
		return ContactManager.getInstance().getDepart(id);
	}

	public static DepartObj fromDepartId(String sId) {
		return fromDepartId(StringUtils.toLong(sId == null ? "0" : sId));
	}

	public void initWithData(AddressBookModel model) {
		super.initWithData(model);

		parentId = model.parentId;
		managerId = model.managerId;
		weight = model.weight;
		hideDepartGroup = model.hide;

		// A new set is built on each call, so earlier members are dropped. A null or empty userIds
		// leaves the set empty, and repeated ids collapse into one.
		membersSet = new HashSet<>();
		long[] members = model.userIds;
		if (members != null && members.length > 0) {
			for (long member : members) {
				membersSet.add(member);
			}
		}
	}

	public JSONObject toJSONObject() {
		JSONObject org = super.toJSONObject();

		JsonUtils2.putLong(org, "parentId", parentId);
		JsonUtils2.putLong(org, "managerId", managerId);
		JsonUtils2.putLong(org, "weight", weight);
		JsonUtils2.putObject(org, "userIds", new JSONArray(membersSet));
		JsonUtils2.putBoolean(org, "hide", hideDepartGroup);
		return org;
	}

	public long getParentId() {
		return parentId;
	}

	public long getManagerId() {
		return managerId;
	}

	public long getWeight() {
		return weight;
	}

	/**
	 * Returns the live set, so changes made by callers affect this department.
	 */
	public Set<Long> getMembers() {
		return membersSet;
	}

	public boolean showDepartGroup() {
		return !hideDepartGroup;
	}

	public boolean contains(long memberId) {
		return membersSet != null && membersSet.contains(memberId);
	}

	public ArrayList<Long> getAllMembers() {
		HashSet<Long> finalSet = new HashSet<>();
		_getAllMemberId(finalSet);

		ArrayList<Long> finalList = new ArrayList<>();
		finalList.addAll(finalSet);

		return finalList;
	}

	/**
	 * Goes depth-first over the child departments from ContactManager, adding each one's direct
	 * members into the shared set, so a user who belongs to several departments appears once.
	 */
	void _getAllMemberId(HashSet<Long> finalSet) {
		finalSet.addAll(membersSet);

		long id = getId();
		List<DepartObj> childDeparts = ContactManager.getInstance().getChildDeparts(id);
		for (DepartObj depart : childDeparts) {
			depart._getAllMemberId(finalSet);
		}
	}

	String getLevelName() {
		StringBuilder buffer = new StringBuilder();

		// Indents by one space per nLevel; for example, nLevel 2 puts two spaces before the name.
		for (int i = 0; i < nLevel; i++) {
			buffer.append(' ');
		}
		buffer.append(getFullName());

		return buffer.toString();
	}

	public boolean hasSubDepart() {
		long id = getId();
		return ContactManager.getInstance().hasChildDeparts(id);
	}

	public String getFullDepartPath() {
		StringBuilder arrPath = new StringBuilder();

		long id = getId();
		long depart_id_account = ContactManager.getOrganizationIdLong();

		// Walks up from this department and prepends names with '/' between them. It stops when
		// the id is not positive, reaches the organization id, or no longer resolves, so the
		// organization itself is never included. Example: depart 7 named B under 3 named A under
		// the organization gives A/B.
		while (id > 0 && id != depart_id_account) {
			DepartObj depart = fromDepartId(id);
			if (isValidDepart(depart)) {
				if (arrPath.length() > 0) {
					arrPath.insert(0, "/");
				}
				arrPath.insert(0, fromId(id).getFullName());

				id = depart.getParentId();
			} else {
				break;
			}
		}

		return arrPath.toString();
	}


}
