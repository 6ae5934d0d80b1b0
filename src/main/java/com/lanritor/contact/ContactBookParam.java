/*
 * Holds the options that configure a contact-book screen: its title, where its data comes from (a
 * parent id, or preloaded items or sections), search, and whether and how contacts may be
 * selected. Each static builder starts from the field defaults and overrides a fixed set of fields
 * for one use. The forward and plan builders also assemble the section lists themselves. The
 * callbacks are transient, so serialization skips them. The manager-id cache is filled lazily by
 * isDepartManager and cleared by clone.
 */
package com.lanritor.contact;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ContactBookParam implements Serializable, Cloneable {
	public interface SelectCallback {
		/**
		 * 选择回调
		 */
		boolean onSelect(List<Long> members, int tempStartType);
	}

	public interface ContactSearch {
		/**
		 * 搜索联系人方法
		 */
		List<Contact> search(String name);
	}

	interface CloseListener {
		void dismiss();
	}

	interface DepartNavigator {
		/**
		 * 部门进入回调
		 */
		boolean navigate(long departId, List<Long> memberIds, List<Long> userSn);
	}

	public String title = "通讯录";

	/**
	 * Builders also set -2, -3, -4 and -7. isDepartData treats 0 as not a department and -21 as a
	 * department without any lookup.
	 */
	public long parentId = -1; //如果是部门id，为>0，如果是加载所有，则为0

	public ArrayList<Contact> sourceItems = null; //数据直接搭载，不用动态加载
	public ArrayList<ContactGroup> sourceSections = null; //数据直接搭载，不用动态加载

	public boolean bGlobalSearch = true;
	public int nSearchOption = 7;
	public ContactSearch search = null;

	public boolean bShowUserLikeGroup = false; //使用定制待选群组
	public boolean bSelectMode = false; //选人模式
	public boolean bMultiSelect = true; //多选

	public boolean bDepartSelectable = true; //部门可选择
	public boolean bUserSelectable = true; //用户可选
	public List<Long> selectedIds = null; //初始化已选人员
	public List<Long> selectedGrayIds = null; //初始化不可选人员
	public List<Long> excludeIds = null; //不显示在联系人中

	/**
	 * Transient, so a deserialized copy has null here and the caller must set it again.
	 */
	public transient SelectCallback selectDone = null; //选择结果处理回调

	public int nCallerData = 0;

	/**
	 * These package-private callbacks are transient too, so none of them survive serialization.
	 */
	transient SelectCallback selectBack = null; //选择结果处理回调
	transient DepartNavigator navigateDepart = null; //部门进入回调
	transient ContactBookParam.CloseListener close = null; //完成回调

	/**
	 * Cache for isDepartManager, where 0 means not yet looked up; clone resets it.
	 */
	long managerId = 0;

	/**
	 * Reassigns the same values as the field initializers, so the result matches a plain new
	 * instance.
	 */
	public static ContactBookParam buildDefaultParam() {
		ContactBookParam param = new ContactBookParam();
		param.title = "通讯录";
		param.parentId = -1;
		param.bGlobalSearch = true;
		param.bSelectMode = false;
		return param;
	}

	/**
	 * Turns off global search, multi-select and department selection; every other field keeps its
	 * default.
	 */
	public static ContactBookParam buildSingleUserSelectParam(String title, ContactBookParam.SelectCallback selectDone) {
		ContactBookParam param = new ContactBookParam();
		param.title = title;
		param.parentId = -3;
		param.bGlobalSearch = false;
		param.bSelectMode = true;
		param.bMultiSelect = false;
		param.bDepartSelectable = false;
		param.selectDone = selectDone;
		return param;
	}

	/**
	 * Differs from the single-user builder only in parentId -7 and in leaving multi-select on.
	 */
	public static ContactBookParam buildMultiUserSelectParam(String title, ContactBookParam.SelectCallback selectDone) {
		ContactBookParam param = new ContactBookParam();
		param.title = title;
		param.parentId = -7;

		param.bGlobalSearch = false;
		param.bSelectMode = true;
		param.bMultiSelect = true;
		param.bDepartSelectable = false;
		param.selectDone = selectDone;
		return param;
	}

	/**
	 * Unlike the user builders, this keeps the defaults for global search and parentId -1.
	 */
	public static ContactBookParam buildSingleSelectForMsg(String title, ContactBookParam.SelectCallback selectDone) {
		ContactBookParam param = new ContactBookParam();
		param.title = title;
		param.parentId = -1;
		param.bSelectMode = true;
		param.bMultiSelect = false;
		param.bDepartSelectable = false;
		param.selectDone = selectDone;
		return param;
	}

	/**
	 * 消息转发：单选
	 */
	public static ContactBookParam buildSingleSelectForForword(String title, List<String> sessions, ContactBookParam.SelectCallback selectDone) {
		// Builds two sections: a preselected one holding a single contact with id -1, then up to
		// 50 recent sessions.
		ArrayList<ContactGroup> sections = new ArrayList();
		ContactGroup group1 = ContactGroup.create("通讯录", true);
		Contact contact = new Contact();
		contact.setId(-1L);
		contact.setName("通讯录");
		contact.setAvatar("res:///" + R.drawable.contact_forward);
		group1.contacts.add(contact);
		group1.selected = true;

		ContactGroup group2 = ContactGroup.create("最近聊天", true);
		Contact item1 = null;
		int nRencentCount = 0;
		for (String name : sessions) {
			item1 = Contact.fromId(name);
			// A session id that resolves to a valid department is re-read from the same string as
			// a group id before the validity check.
			if (DepartObj.isValidDepart(item1)) {
				item1 = GroupObj.fromGroupId(name);
			}
			if (UserObj.isValidUser(item1) || GroupObj.isValidGroup(item1) || DepartObj.isValidDepart(item1)) {
				group2.contacts.add(item1);
				++nRencentCount;
			}
			// Only accepted entries are counted, and the check comes after the add, so at most 50
			// are kept. For example, 60 valid sessions yield 50, while invalid sessions never
			// advance the count.
			if (nRencentCount >= 50) {
				break;
			}
		}

		sections.add(group1);
		sections.add(group2);

		ContactBookParam param = new ContactBookParam();
		param.title = title;
		param.bSelectMode = true;
		param.bMultiSelect = false;
		param.bDepartSelectable = false;
		param.selectDone = selectDone;
		// Data comes only from sourceSections, and parentId keeps its default of -1.
		param.sourceItems = null;
		param.sourceSections = sections;
		return param;
	}

	public static ContactBookParam buildMultiSelectParam(String title, List<Long> selectedIds, SelectCallback selectDone) {
		ContactBookParam param = new ContactBookParam();
		param.title = title;
		param.parentId = -2;
		param.bSelectMode = true;
		param.bMultiSelect = true;
		param.bDepartSelectable = true;
		param.selectDone = selectDone;
		param.selectedIds = selectedIds;
		return param;
	}

	public static ContactBookParam buildMultiSelectUserParam(String title, List<Long> selectedIds, SelectCallback selectDone) {
		ContactBookParam param = new ContactBookParam();
		param.title = title;
		param.parentId = -3;
		param.bSelectMode = true;
		param.bMultiSelect = true;
		param.bDepartSelectable = false;
		param.selectDone = selectDone;
		param.selectedIds = selectedIds;
		param.bGlobalSearch = false;
		return param;
	}

	public static ContactBookParam buildSingleSelectForPlan(String title, List<Long> selectedIds, List<DepartObj> recents,
															List<Contact> jobtitles, SelectCallback selectDone) {
		// Puts a preselected department section from recents, ordered by
		// Contact.sortDepartByWeight, first, then whatever sections ContactManager.buildSections
		// makes from jobtitles.
		ArrayList<ContactGroup> sections = new ArrayList();

		Contact.sortDepartByWeight(recents);
		ContactGroup group1 = ContactGroup.create("部门", true);
		group1.contacts.addAll(recents);
		group1.selected = true;

		ArrayList<ContactGroup> jobtitleSections = new ArrayList<>();
		ContactManager.buildSections(jobtitles, jobtitleSections);

		sections.add(group1);
		sections.addAll(jobtitleSections);

		ContactBookParam param = new ContactBookParam();
		param.title = title;
		param.parentId = -1;
		param.bMultiSelect = false;
		param.bSelectMode = true;
		param.bDepartSelectable = false;
		param.selectDone = selectDone;
		param.selectedIds = selectedIds;
		param.bGlobalSearch = false;
		param.bUserSelectable = true;
		param.sourceSections = sections;
		return param;
	}



	/**
	 * Builds the same sections as buildSingleSelectForPlan; only multi-select and department
	 * selection differ.
	 */
	public static ContactBookParam buildMultiSelectForPlan(String title, List<Long> selectedIds, List<DepartObj> recents,
														   List<Contact> jobtitles, SelectCallback selectDone) {
		ArrayList<ContactGroup> sections = new ArrayList();

		Contact.sortDepartByWeight(recents);
		ContactGroup group1 = ContactGroup.create("部门", true);
		group1.contacts.addAll(recents);
		group1.selected = true;

		ArrayList<ContactGroup> jobtitleSections = new ArrayList<>();
		ContactManager.buildSections(jobtitles, jobtitleSections);

		sections.add(group1);
		sections.addAll(jobtitleSections);

		ContactBookParam param = new ContactBookParam();
		param.title = title;
		param.parentId = -1;
		param.bMultiSelect = true;
		param.bSelectMode = true;
		param.bDepartSelectable = true;
		param.selectDone = selectDone;
		param.selectedIds = selectedIds;
		param.bGlobalSearch = false;
		param.bUserSelectable = true;
		param.sourceSections = sections;
		return param;
	}

	public static ContactBookParam buildMultiSelectUserParam(String title, List<Long> selectedIds, List<Contact> jobtitles, SelectCallback selectDone) {
		ContactBookParam param = new ContactBookParam();
		param.title = title;
		// Uses parentId 0 together with sourceItems, and isDepartData returns false for 0.
		param.parentId = 0;
		param.bSelectMode = true;
		param.bMultiSelect = true;
		param.bDepartSelectable = true;
		param.selectDone = selectDone;
		param.selectedIds = selectedIds;
		param.bGlobalSearch = true;
		param.bUserSelectable = true;
		// The cast requires the caller to pass an ArrayList; any other List type throws
		// ClassCastException here.
		param.sourceItems = (ArrayList<Contact>) jobtitles;
		return param;
	}

	public static ContactBookParam buildMultiSelectNoGroupParam(String title, List<Long> selectedIds, SelectCallback selectDone) {
		ContactBookParam param = new ContactBookParam();
		param.title = title;
		param.parentId = -4;
		param.bSelectMode = true;
		param.bMultiSelect = true;
		param.bDepartSelectable = true;
		param.selectDone = selectDone;
		param.selectedIds = selectedIds;
		param.bGlobalSearch = false;
		return param;
	}



	/**
	 * Zero returns false before any lookup, and -21 returns true without one. Any other value asks
	 * ContactManager whether it names a valid department.
	 */
	public boolean isDepartData() {
		return parentId != 0 && ((-21 == parentId) || DepartObj.isValidDepart(ContactManager.getInstance().getDepart(parentId)));
	}

	/**
	 * Non-positive parent ids never have a manager. The first call fetches and caches the
	 * department's manager id. A manager id of 0 leaves the cache looking unset, so that case
	 * queries again on every call.
	 */
	public boolean isDepartManager(long manager) {
		if (parentId <= 0) {
			return false;
		}
		if (managerId == 0) {
			managerId = ContactManager.getInstance().getDepart(parentId).getManagerId();
		}
		return managerId == manager;

	}

	/**
	 * bMultiSelect defaults to true, so in practice bSelectMode decides the result.
	 */
	public boolean isMultiSelect() {
		return bSelectMode && bMultiSelect;
	}

	/**
	 * A null list means nothing is grayed. contains compares with equals, so boxed ids match by
	 * value.
	 */
	public boolean isGraySelected(Long id) {
		return selectedGrayIds != null && selectedGrayIds.contains(id);
	}

	/**
	 * Object.clone makes a shallow copy, so lists and callbacks are shared with the original.
	 * managerId is reset so the copy looks up its own manager, and any exception yields null.
	 */
	@Override
	public Object clone() {
		ContactBookParam ret = null;
		try {
			ret = (ContactBookParam)super.clone();
			ret.managerId = 0;
		} catch (Exception ex) {
			ret = null;
		}
		return ret;
	}
}
