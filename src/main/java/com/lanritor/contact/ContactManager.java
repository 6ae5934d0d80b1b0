/*
 * Keeps an in-memory address book of users, departments and groups keyed by long id. At
 * construction it restores the book from a serialized file on a background thread, and an
 * incremental server sync then refreshes it. syncAddressBook posts the stored version;
 * processSyncData waits for the restore, merges the returned models into a clone of the map, swaps
 * it in, rebuilds the sorted lists and parent index, posts a change event and rewrites the file
 * with the server version. Lookups that miss fall back to placeholder objects, while unknown ids
 * are checked in a per-contact JSON store and queued for a batched server fetch. The instance
 * monitor guards the map and derived lists, the class monitor serializes restore, merge and
 * special-contact toggling, and the fetch queues use their own monitors.
 */
package com.lanritor.contact;

import android.support.v4.util.LongSparseArray;
import android.text.TextUtils;

import com.pelvara.lib.account.event.ProfileMessages;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.account.model.Profile;
import com.pelvara.lib.account.session.ServerEnv;
import com.pelvara.lib.account.store.SettingsStore;
import com.pelvara.lib.sdk.json.JsonUtils;
import com.pelvara.lib.sdk.log.Logger;
import com.pelvara.lib.sdk.net.request.PostBuilder;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.ResponseCallback;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.utils.AppConfig;
import com.pelvara.lib.sdk.utils.AppHelper;
import com.pelvara.lib.sdk.utils.JsonUtils2;
import com.pelvara.lib.sdk.utils.StringUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

import de.greenrobot.event.EventBus;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactManager {
    /**
     * Singleton reference; volatile so the unlocked first check in getInstance sees a fully built
     * instance. release sets it back to null.
     */
    private static volatile ContactManager instance = null;
    /**
     * Main store of every contact by id, guarded by this instance's monitor. processSyncData
     * replaces the whole object rather than editing it, so code must read the field inside the
     * lock each time instead of keeping a reference across calls.
     */
    protected LongSparseArray<Contact> contactsById = new LongSparseArray<>();
    /**
     * Fallback contacts read from the per-contact JSON store or from batch fetch replies, guarded
     * by its own monitor. rebuildLists reads only contactsById, so entries here are reachable by
     * id lookups but do not show up in the sorted lists or searches.
     */
    protected LongSparseArray<Contact> contactCache = new LongSparseArray<>(); // 硬盘拉取的备份
    /**
     * Ids whose batch request is in flight. fetchPendingContacts adds them, and removePendingIds
     * drops them when a reply arrives, with or without data, so the same id is not requested twice
     * at once.
     */
    protected HashSet<Long> requestedIds = new HashSet<>();
    /**
     * Ids waiting for the next batched fetch; scheduleFetch adds each id once and
     * fetchPendingContacts drains the whole list.
     */
    protected ArrayList<Long> pendingFetchIds = new ArrayList<>();// 待拉取基本资料的id列表
    /**
     * Parsed id caches where 0 means not yet read, so an id that parses to 0 is re-read on each
     * call; release resets both.
     */
    private static long currentUserIdLong = 0;
    private static long organizationIdLong = 0;

    /**
     * Parses the account's user id on first use and keeps it in the static field until release.
     */
    public static long getCurrentUserIdLong() {
        if (currentUserIdLong == 0) {
            currentUserIdLong = StringUtils.toLong(Account.getInstance().getUserId());
        }
        return currentUserIdLong;
    }

    /**
     * Same lazy parse for the organization id, which also feeds the file name, version key and
     * disk keys, so those stay fixed once it is non-zero until release.
     */
    public static long getOrganizationIdLong() {
        if (organizationIdLong == 0) {
            organizationIdLong = StringUtils.toLong(Account.getInstance().getOrganizationId());
        }
        return organizationIdLong;
    }

    /**
     * Set true after each merge; clearMemberCountCache empties memberCounts only while this is
     * true.
     */
    protected volatile boolean memberCountsValid = false;
    /**
     * Department id to the member count stored by collectMembersLimited, where 501 stands for more
     * than 500.
     */
    protected LongSparseArray<Integer> memberCounts = new LongSparseArray<>();

    // 用于遍历和检索
    protected ArrayList<UserObj> users = new ArrayList<>();
    /**
     * Sorted views rebuilt from contactsById by rebuildLists: users and groups in pinyin-name
     * order, departments in weight order. Searches and tree building walk these lists instead of
     * the map.
     */
    protected ArrayList<DepartObj> departs = new ArrayList<>();
    protected ArrayList<GroupObj> groups = new ArrayList<>();
    /**
     * Parent department id to its children, filled from the weight-sorted departs list so each
     * child list keeps weight order.
     */
    protected LongSparseArray<ArrayList<DepartObj>> departsByParentId = new LongSparseArray<>();

    /**
     * Stops syncAddressBook from starting a second request while one is running; it is cleared on
     * error or when background processing ends.
     */
    protected boolean syncing = false;
    /**
     * Set in the finally block of restoreFromFile, so it turns true even when the restore fails.
     * processSyncData spins until then, so a server merge does not run on a map the restore is
     * about to clear.
     */
    protected volatile boolean restored = false;
    /**
     * Tracks whether the special -20 contact is in the map. processSyncData and restoreFromFile
     * set it from the account type; setSpecialContactShown changes it only when the value differs.
     */
    protected volatile boolean specialContactShown = false;

    /**
     * Account user id captured at construction. It names the file, version key and disk keys, and
     * processSyncData drops sync results once the account's current user no longer matches it.
     */
    private final String ownUserId;

    // 当找不到想要的 Contact 时，返回一个默认值
    protected UserObj defaultUser;
    /**
     * Placeholders built from an empty model and returned for missing ids, so callers get a
     * non-null object; syncProfile compares against defaultUser by identity to detect a miss.
     */
    protected DepartObj defaultDepart;
    protected GroupObj defaultGroup;
    protected Contact defaultContact;

    /**
     * Builds the placeholders and captures the user id, then restores the file on a new thread so
     * construction does not wait on disk reads. Until restoreFromFile finishes, the map is empty
     * and lookups return placeholders.
     */
    private ContactManager() {
        AddressBookModel model = new AddressBookModel();
        defaultUser = new UserObj();
        defaultUser.initWithData(model);

        defaultDepart = new DepartObj();
        defaultDepart.initWithData(model);

        defaultGroup = new GroupObj();
        defaultGroup.initWithData(model);

        defaultContact = new Contact();
        defaultContact.initWithData(model);

        ownUserId = Account.getInstance().getUserId();

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                restoreFromFile();
            }
        });
        thread.start();
    }

    public static ContactManager getInstance() {
        if (instance == null) {
            synchronized (ContactManager.class) {
                if (instance == null) {
                    instance = new ContactManager();
                    // Registered inside the lock so only the thread that created the instance
                    // subscribes; EventBus then delivers ProfileMessages and ContactChangedEvent
                    // to the onEvent methods.
                    EventBus.getDefault().register(instance);
                }
            }
        }
        return instance;
    }

    /**
     * Unregisters and clears the cached ids, so the next getInstance builds a fresh manager that
     * restores from the file named after the current account and organization.
     */
    public static void release() {
        synchronized (ContactManager.class) {
            if (instance != null) {
                EventBus.getDefault().unregister(instance);
            }
            currentUserIdLong = 0;
            organizationIdLong = 0;
            instance = null;
        }
    }

    /**
     * Any profile message re-reads the account type and adds or removes the special contact
     * through setSpecialContactShown.
     */
    public void onEvent(ProfileMessages msg) {
        setSpecialContactShown(!Account.getInstance().isCompanyGroup());
    }

    /**
     * Replaces any entry with the same id. The sorted lists are not rebuilt, so the contact is
     * visible to getContact at once but not to users, departs, groups or searches until the next
     * rebuildLists.
     */
    public void putContact(Contact contact) {
        if (contact == null) {
            return;
        }
        synchronized (this) {
            contactsById.put(contact.getId(), contact);
        }
        // Posted outside the lock; EventBus runs onEvent handlers such as this class's syncProfile
        // on the posting thread, so they do not run while the monitor is held.
        notifyContactsChanged();
    }

    public void removeContact(long userId) {
        synchronized (this) {
            contactsById.remove(userId);
        }
        notifyContactsChanged();
    }

    public void notifyContactsChanged() {
        EventBus.getDefault().post(ContactChangedEvent.create());
    }

    /**
     * More than one entry is required because the special -20 contact can be the only entry before
     * real data is loaded; getContact uses the same threshold.
     */
    public boolean hasContacts() {
        synchronized (this) {
            return contactsById.size() > 1;
        }
    }

    /**
     * Copies the sorted users and drops the last isWeimi entry found scanning from the end, so at
     * most one such user is removed.
     */
    public ArrayList<UserObj> getUsersWithoutWeimi() {
        ArrayList<UserObj> rets = new ArrayList<>();
        synchronized (this) {
            rets.addAll(users);
            // user 已经排好序了,从末尾查找并移除微秘书
            for (int i = rets.size() - 1; i >= 0; i--) {
                if (rets.get(i).isWeimi()) {
                    rets.remove(i);
                    break;
                }
            }
        }
        return rets;
    }

    /**
     * Walks the sorted users, so the result stays in pinyin-name order. isWeimi users are always
     * skipped, and each flag, when true, drops users in that state.
     */
    public ArrayList<UserObj> getFilteredUsers(boolean withoutDeleted, boolean withoutBlocked, boolean withoutinActivated) {
        ArrayList<UserObj> rets = new ArrayList<>();
        synchronized (this) {
            for (UserObj user : users) {
                if (user.isWeimi()) {
                    continue;
                }
                if (user.isDeleted() && withoutDeleted) {
                    continue;
                }
                if (user.isBlocked() && withoutBlocked) {
                    continue;
                }
                if (user.isUnActivated() && withoutinActivated) {
                    continue;
                }
                rets.add(user);
            }

        }
        return rets;
    }

    /**
     * Scans the map rather than the sorted list, so the result follows ascending id order. Besides
     * the three flags, users with a null or empty email are left out.
     */
    public ArrayList<UserObj> getUsersWithEmail(boolean withoutDeleted, boolean withoutBlocked, boolean withoutinActivated) {
        ArrayList<UserObj> rets = new ArrayList<UserObj>();
        synchronized (this) {
            int size = contactsById.size();
            UserObj user = null;
            for (int i = 0; i < size; i++) {
                Contact contact = contactsById.valueAt(i);
                if (UserObj.isValidUser(contact)) {
                    user = (UserObj) contact;
                } else {
                    continue;
                }
                if (user.isDeleted() && withoutDeleted) {
                    continue;
                }
                if (user.isBlocked() && withoutBlocked) {
                    continue;
                }
                if (user.isUnActivated() && withoutinActivated) {
                    continue;
                }
                if (user.getEmail() == null || "".equals(user.getEmail())) {
                    continue;
                }
                rets.add(user);
            }

        }
        return rets;
    }

    /**
     * A parent id of 0 returns every department; any other id returns only departments with that
     * parent id, in the weight order of departs.
     */
    public ArrayList<DepartObj> getDepartsByParentId(long organizationId) {
        ArrayList<DepartObj> rets = new ArrayList<>();
        synchronized (this) {
            for (DepartObj depart : departs) {
                if (organizationId != 0 && organizationId != depart.getParentId()) {
                    continue;
                }
                rets.add(depart);
            }
        }
        return rets;
    }

    /**
     * Returns every group in the map. Unless excludeDepartGroups is set, it also adds a new
     * GroupObj wrapping each department that shows a department group and contains the current
     * user. The wrappers are built fresh on every call and are not in the map.
     */
    public ArrayList<GroupObj> getGroups(boolean excludeDepartGroups) {
        final long userId = getCurrentUserIdLong();

        ArrayList<GroupObj> rets = new ArrayList<>();
        synchronized (this) {
            Contact contact = null;
            int size = contactsById.size();
            for (int i = 0; i < size; i++) {
                contact = contactsById.valueAt(i);
                if (GroupObj.isValidGroup(contact)) {
                    rets.add((GroupObj) contact);
                } else if (!excludeDepartGroups && DepartObj.isValidDepart(contact)) {
                    DepartObj ds = (DepartObj) contact;
                    if (ds.showDepartGroup() && ds.contains(userId)) {
                        GroupObj gp = new GroupObj();
                        gp.initWithDepart(ds);
                        rets.add(gp);
                    }
                }
            }
        }
        return rets;
    }

    /**
     * Map hits return directly. With one entry or none, the book counts as not loaded, and
     * defaultContact comes back without any fetch. Otherwise loadContact runs outside the lock and
     * returns a cached or stored copy, or schedules a server fetch and returns defaultContact for
     * now.
     */
    public Contact getContact(long id) {
        Contact contact;
        synchronized (this) {
            contact = contactsById.get(id);
            if (Contact.isValidContact(contact)) {
                return contact;
            }

            // 通讯录尚未加载
            if (contactsById.size() <= 1) {
                return defaultContact;
            }
        }

        // try to fetch
        contact = loadContact(id, true);
        return Contact.isValidContact(contact) ? contact : defaultContact;
    }

    /**
     * Copies from loadContact are plain Contact objects, so getUser, getDepart and getGroup return
     * placeholders for them until the contact is in the map as a subclass.
     */
    public UserObj getUser(long id) {
        Contact contact = getContact(id);
        return contact instanceof UserObj ? (UserObj) contact : defaultUser;
    }

    /**
     * Linear scan of the map for the first user flagged isWeimi; defaultUser when there is none.
     */
    public UserObj getWeimiUser() {
        synchronized (this) {
            int size = contactsById.size();
            for (int i = 0; i < size; i++) {
                Contact contact = contactsById.valueAt(i);
                if (contact.isWeimi() && contact instanceof UserObj) {
                    return (UserObj) contact;
                }
            }
        }

        return defaultUser;
    }

    public DepartObj getDepart(long id) {
        Contact contact = getContact(id);
        return contact instanceof DepartObj ? (DepartObj) contact : defaultDepart;
    }

    /**
     * A department id is wrapped in a new GroupObj so a department group can be opened by id;
     * anything else gives defaultGroup.
     */
    public GroupObj getGroup(long id) {
        Contact contact = getContact(id);
        if (contact instanceof GroupObj) {
            return (GroupObj) contact;
        } else if (contact instanceof DepartObj) {
            DepartObj ds = (DepartObj) contact;
            GroupObj gp = new GroupObj();
            gp.initWithDepart(ds);
            return gp;
        }

        return defaultGroup;
    }

    /**
     * Returns found contacts in input order and skips unknown ids; an empty map returns at once.
     * Each miss is tried in the cache and the per-contact store without fetching. All remaining
     * misses go to one scheduleFetch call after the lock is released. Example: for ids 5, 9 and
     * 12, with only 9 in the map and 12 stored on disk, it returns the contacts for 9 and 12 and
     * queues 5.
     */
    public ArrayList<Contact> getContacts(Collection<Long> contactIds) {
        ArrayList<Contact> ret = new ArrayList<>();
        if (contactIds == null) {
            return ret;
        }

        ArrayList<Long> toLoadUsers = null;
        synchronized (this) {
            if (contactsById.size() == 0) {
                return ret;
            }

            Contact contact = null;
            for (long id : contactIds) {
                contact = contactsById.get(id);
                if (Contact.isValidContact(contact)) {
                    ret.add(contact);
                    continue;
                }

                // 尝试在硬盘里恢复
                contact = loadContact(id, false);
                if (Contact.isValidContact(contact)) {
                    ret.add(contact);
                } else {
                    // 找不到的话回头要拉取基本资料
                    if (toLoadUsers == null) {
                        toLoadUsers = new ArrayList<Long>();
                    }
                    toLoadUsers.add(id);
                }
            }
        }

        if (toLoadUsers != null) {
            scheduleFetch(toLoadUsers);
        }

        return ret;
    }

    /**
     * Map-only lookup: ids that are missing or not users are skipped, and nothing is fetched.
     */
    public ArrayList<UserObj> getUsers(List<Long> userIds) {
        ArrayList<UserObj> ret = new ArrayList<UserObj>();
        if (userIds == null) {
            return ret;
        }

        synchronized (this) {
            UserObj user = null;
            Contact contact = null;
            for (long id : userIds) {
                contact = contactsById.get(id);
                if (UserObj.isValidUser(contact)) {
                    user = (UserObj) contact;
                    ret.add(user);
                }
            }
        }

        return ret;
    }

    /**
     * Same map-only rule for departments.
     */
    public ArrayList<DepartObj> getDeparts(List<Long> departIds) {
        ArrayList<DepartObj> ret = new ArrayList<DepartObj>();
        if (departIds == null) {
            return ret;
        }

        synchronized (this) {
            DepartObj depart = null;
            Contact contact = null;
            for (long id : departIds) {
                contact = contactsById.get(id);
                if (DepartObj.isValidDepart(contact)) {
                    depart = (DepartObj) contact;
                    ret.add(depart);
                }
            }
        }

        return ret;
    }

    /**
     * Copies the contacts under the lock, then calls the index-char and full-pinyin getters
     * outside it, so whatever work they do is paid here, off the lock, right after a merge.
     */
    public void precomputePinyin() {
        ArrayList<Contact> targetList = new ArrayList<Contact>();
        synchronized (this) {
            int size = contactsById.size();
            for (int i = 0; i < size; i++) {
                Contact contact = contactsById.valueAt(i);
                targetList.add(contact);
            }
        }
        for (Contact contact : targetList) {
            contact.getIndexChar();
        }
        for (Contact contact : targetList) {
            contact.getFullPinyinName();
        }
    }

    /**
     * Mask 7 is 1|2|4, so users, departments and groups are all searched.
     */
    public ArrayList<Contact> searchContacts(String keyword, int limit) {
        return searchContactsByType(keyword, limit, 7);
    }

    // typeMask: 1 人员, 2 部门, 4 群
    public ArrayList<Contact> searchContactsByType(String keyword, int limit, int typeMask) {
        // Each category keeps its own limit count, and a limit of 0 or less means no cap. The
        // department loop runs for any mask: bit 2 adds the department, and bit 4 adds a wrapping
        // group when the department shows one and holds the current user. A department match
        // counts once toward the limit even when it added two entries. Example: limit 5 with mask
        // 7 can return up to 5 users, 10 department entries and 5 groups.
        ArrayList<Contact> ret = new ArrayList<Contact>();
        if (keyword == null) {
            return ret;
        }

        // Classified before lowercasing; matchesKeyword then checks the mobile number for
        // digit-only keywords and pinyin for letter-only ones.
        boolean isNumeric = StringUtils.isDigitsOnly(keyword);
        boolean isAlpha = StringUtils.isLettersOnly(keyword);
        keyword = keyword.toLowerCase();

        synchronized (this) {
            // 人员
            if ((typeMask & 1) != 0) {
                int count = 0;
                for (UserObj user : users) {
                    // Deleted users are left out here, unlike searchUsers, which scans the map
                    // without that check.
                    if (user.isDeleted()) {
                        continue;
                    }
                    if (matchesKeyword(user, keyword, isNumeric, isAlpha)) {
                        ret.add(user);
                        if (limit > 0 && ++count >= limit) {
                            break;
                        }
                    }
                }
            }

            // 部门和部门群
            int count = 0;
            for (DepartObj depart : departs) {
                if (matchesKeyword(depart, keyword, isNumeric, isAlpha)) {
                    if ((typeMask & 2) != 0) {
                        ret.add(depart);
                    }
                    if ((typeMask & 4) != 0 && depart.showDepartGroup() && depart.contains(getCurrentUserIdLong())) {
                        GroupObj gp = new GroupObj();
                        gp.initWithDepart(depart);
                        ret.add(gp);
                    }
                    if (limit > 0 && ++count >= limit) {
                        break;
                    }
                }
            }

            // 群
            if ((typeMask & 4) != 0) {
                count = 0;
                for (GroupObj group : groups) {
                    if (matchesKeyword(group, keyword, isNumeric, isAlpha)) {
                        ret.add(group);
                        if (limit > 0 && ++count >= limit) {
                            break;
                        }
                    }
                }
            }
        }

        return ret;
    }

    /**
     * Scans the whole map for users, deleted and isWeimi ones included, and matches them with
     * matchesUser; results follow id order.
     */
    public ArrayList<Contact> searchUsers(String keyword) {
        ArrayList<Contact> ret = new ArrayList<Contact>();
        if (keyword == null) {
            return ret;
        }

        keyword = keyword.toLowerCase();
        synchronized (this) {
            for (int i = 0; i < contactsById.size(); i++) {
                Contact contact = contactsById.valueAt(i);
                if (contact instanceof UserObj && matchesUser((UserObj) contact, keyword)) {
                    ret.add(contact);
                }
            }
        }
        return ret;
    }

    /**
     * The keyword must already be lowercase, since only the full name is lowercased here; the
     * pinyin forms and the email are compared as stored.
     */
    public boolean matchesUser(UserObj user, String keyword) {
        return user.getFirstPinyinName().contains(keyword) || user.getPinyinNameNoSpace().contains(keyword) || user.getEmail().contains(keyword) ||
                user.getFullName().toLowerCase().contains(keyword);
    }

    /**
     * Searches caller-supplied sections with the same rules as searchContactsByType and skips null
     * entries. No lock is taken because only the given lists are read.
     */
    public ArrayList<Contact> searchInSections(String keyword, List<ContactGroup> groups) {
        ArrayList<Contact> ret = new ArrayList<Contact>();
        if (keyword == null || groups == null) {
            return ret;
        }

        boolean isNumeric = StringUtils.isDigitsOnly(keyword);
        boolean isAlpha = StringUtils.isLettersOnly(keyword);
        keyword = keyword.toLowerCase();
        for (ContactGroup group : groups) {
            for (Contact contact : group.contacts) {
                if (contact == null) {
                    continue;
                }
                if (matchesKeyword(contact, keyword, isNumeric, isAlpha)) {
                    ret.add(contact);
                }
            }
        }

        return ret;
    }

    /**
     * Same as searchInSections over one flat list, keeping input order.
     */
    public ArrayList<Contact> searchInList(String keyword, List<Contact> contacts) {
        ArrayList<Contact> ret = new ArrayList<Contact>();
        if (keyword == null || contacts == null) {
            return ret;
        }

        boolean isNumeric = StringUtils.isDigitsOnly(keyword);
        boolean isAlpha = StringUtils.isLettersOnly(keyword);
        keyword = keyword.toLowerCase();

        for (Contact contact : contacts) {
            if (contact == null) {
                continue;
            }
            if (matchesKeyword(contact, keyword, isNumeric, isAlpha)) {
                ret.add(contact);
            }
        }

        return ret;
    }

    public int getDepartCount() {
        synchronized (this) {
            return departs.size();
        }
    }

    /**
     * Checks every department in weight order and boxes the id once, so contains is not handed a
     * new Long per department.
     */
    public ArrayList<DepartObj> getDepartsOfMember(long userId) {
        ArrayList<DepartObj> ret = new ArrayList<DepartObj>();

        Long memberId = userId;
        synchronized (this) {
            for (DepartObj depart : departs) {
                if (depart.contains(memberId)) {
                    ret.add(depart);
                }
            }
        }

        return ret;
    }

    /**
     * The members stored on a department or group, looked up through getContact, so an unknown id
     * may queue a fetch. Users and unknown ids give an empty list.
     */
    public ArrayList<Long> getMemberIds(long contactId) {
        ArrayList<Long> ret = new ArrayList<Long>();

        Contact contact = getContact(contactId);
        if (DepartObj.isValidDepart(contact)) {
            ret.addAll(((DepartObj) contact).getMembers());
        } else if (GroupObj.isValidGroup(contact)) {
            ret.addAll(((GroupObj) contact).getMembers());
        }

        return ret;
    }

    /**
     * 将contactId传递进来的id换出成成员的id
     *
     * @param userId 任意id,包括普通成员,部门,和group
     *
     * @return userId的集合,如果输入有误,则返回一个空集合
     */
    public List<Long> getUserIds(long userId) {
        // Wraps the single id for the list overload.
        ArrayList<Long> contactIds = new ArrayList<Long>();
        contactIds.add(userId);
        return getUserIds(contactIds);
    }

    /**
     * A HashSet drops ids reached through more than one department or group, so the order of the
     * returned list is unspecified. Example: a group of users 1 and 2, plus user 2 given directly,
     * yields two ids.
     */
    public List<Long> getUserIds(ArrayList<Long> contactIds) {
        HashSet<Long> userIds = new HashSet<Long>();
        if (contactIds != null) {
            for (int i = 0; i < contactIds.size(); i++) {
                collectUserIds(userIds, contactIds.get(i));
            }
        }

        // 转换成ArrayList
        List<Long> ret = new ArrayList<Long>();
        for (Long id : userIds) {
            ret.add(id);
        }

        return ret;
    }

    /**
     * A user adds its own id, and a department or group adds its members. A department also
     * recurses into each child department so its whole subtree is covered, while a group does not
     * recurse. Each step goes through getContact, so unknown ids in the tree are skipped and may
     * queue fetches.
     */
    private void collectUserIds(HashSet<Long> userIds, long contactId) {
        Contact contact = getContact(contactId);
        if (!Contact.isValidContact(contact)) {
            return;
        }

        if (contact.isUser()) {
            userIds.add(contact.getId());
        } else {
            List<Long> memberIds = getMemberIds(contact.getId());
            for (int i = 0; i < memberIds.size(); i++) {
                userIds.add(memberIds.get(i));
            }

            // depart:需要添加所有子部门成员的id
            if (contact.isDepart()) {
                List<DepartObj> children = getChildDeparts(contact.getId());
                for (int i = 0; i < children.size(); i++) {
                    collectUserIds(userIds, children.get(i).getId());
                }
            }
        }
    }

    /**
     * Departments whose member set holds the current user, in weight order.
     */
    public ArrayList<DepartObj> getCurrentUserDeparts() {
        return getDepartsOfMember(getCurrentUserIdLong());
    }

    /**
     * Reads the parent index built by rebuildLists; an unknown parent gives false.
     */
    public boolean hasChildDeparts(long parentId) {
        synchronized (this) {
            ArrayList<DepartObj> childDeparts = departsByParentId.get(parentId);
            return childDeparts != null ? childDeparts.size() > 0 : false;
        }
    }

    /**
     * Returns a copy, so callers can sort or edit it without touching the shared index.
     */
    public ArrayList<DepartObj> getChildDeparts(long parentId) {
        ArrayList<DepartObj> ret = new ArrayList<DepartObj>();
        synchronized (this) {
            ArrayList<DepartObj> childDeparts = departsByParentId.get(parentId);
            if (childDeparts != null) {
                ret.addAll(childDeparts);
            }
        }
        return ret;
    }

    /**
     * 获取组织架构目录树
     *
     * @param rootDepartId
     *            根部门的id, 0表示所有部门
     * @param nLevel
     *            起始层级
     * @return 部门树
     */
    public List<DepartObj> getDepartTree(long rootDepartId, int nLevel) {
        // Builds a depth-first, pre-order list: each department, then its subtree one level
        // deeper. nLevel is written onto the shared DepartObj objects, so a later call with other
        // arguments changes the levels seen in earlier results. Because getDepartsByParentId
        // treats 0 as all departments, a root id of 0 lists every department at the starting
        // level, each followed by its own children.
        List<DepartObj> combList = new ArrayList<DepartObj>();
        ArrayList<DepartObj> list = getDepartsByParentId(rootDepartId);
        Contact.sortDepartByWeight(list);
        for (int i = 0; i < list.size(); ++i) {
            DepartObj data = list.get(i);
            data.nLevel = nLevel;
            combList.add(data);

            // 用递归来遍历每个dataList
            List<DepartObj> subComb = getDepartTree(data.getId(), nLevel + 1);
            combList.addAll(subComb);
        }
        return combList;
    }

    /**
     * With no data loaded, this starts a sync and returns an empty list, so callers need to ask
     * again after a change event. buildSections clears its output list, so the letter sections are
     * built before any fixed section is inserted at index 0, and the last insert ends up first.
     * For -2 the order is the section holding -21 and -22, then the common-department section,
     * then the letters.
     */
    public ArrayList<ContactGroup> getSections(long singleDepartId, boolean withSpecial, boolean containsChildDepartMembers) {
        ArrayList<ContactGroup> ret = new ArrayList<ContactGroup>();

        //通讯录列表为空需要去拉取一次
        if (hasContacts() == false) {
            syncAddressBook();
            return ret;
        }

        // The negative ids matched in these branches select fixed layouts; any other id is treated
        // as a department or group id.
        if (-1 == singleDepartId) {
            //所有人
            if (containsChildDepartMembers) {
                buildSections(getUsersWithoutWeimi(), false, ret);
            }

            ContactGroup section = ContactGroup.create("组织架构", true);
            section.contacts.add(Contact.buildSpecialContact(-21l));
            section.contacts.add(Contact.buildSpecialContact(-22l));
            ret.add(0, section);
        } else if (-2 == singleDepartId || -4 == singleDepartId || -8 == singleDepartId || -7 == singleDepartId) {
            buildSections(getUsersWithoutWeimi(), false, ret);
            ContactGroup commonDepartSec = buildCommonDepartSection();
            if (singleDepartId == -7 || singleDepartId == -8) {
                // Removal relies on Contact equality with a freshly built -20 contact and drops
                // the special entry for -7 and -8.
                commonDepartSec.contacts.remove(Contact.buildSpecialContact(-20l));
            }
            ret.add(0, commonDepartSec);

            ContactGroup orgSec = ContactGroup.create("组织架构", true);
            orgSec.contacts.add(Contact.buildSpecialContact(-21l));
            // -4 and -7 keep only -21 in this section.
            if (-4 != singleDepartId && -7 != singleDepartId) {
                orgSec.contacts.add(Contact.buildSpecialContact(-22l));
            }
            ret.add(0, orgSec);
        } else {
            if (-3 == singleDepartId) { // 所有人
                if (containsChildDepartMembers) {
                    buildSections(getUsersWithoutWeimi(), false, ret);
                }
            } else if (-21 == singleDepartId) {
                // -21 lists the top-level departments, whose parent id is the organization id, in
                // weight order.
                ArrayList<DepartObj> rootList = getDepartsByParentId(getOrganizationIdLong());
                Contact.sortDepartByWeight(rootList);
                ContactGroup commonSec = ContactGroup.create("子部门", true);
                commonSec.contacts.addAll(rootList);
                ret.add(0, commonSec);
            } else if (-22 == singleDepartId) {
                // -22 lists groups and department groups in sorted letter sections.
                buildSections(getGroups(false), ret);
            } else {
                // getDepart returns defaultDepart for anything that is not a department, and the
                // else branch then treats the id as a group, placing its members in sorted letter
                // sections.
                Contact contact = getDepart(singleDepartId);
                if (DepartObj.isValidDepart(contact)) {
                    //有子部门
                    ArrayList<DepartObj> childList = getDepartsByParentId(singleDepartId);
                    Contact.sortDepartByWeight(childList);
                    if (childList.size() > 0) {
                        ContactGroup childSec = ContactGroup.create("子部门", true);
                        childSec.contacts.addAll(childList);
                        ret.add(childSec);
                    }
                    //添加部门成员
                    if (containsChildDepartMembers) {
                        // Members come from the department's own member list and are sorted by
                        // pinyin name under one section.
                        ArrayList<UserObj> userList = getUsers(getMemberIds(singleDepartId));
                        Contact.sortByPinyinName(userList);
                        ContactGroup childSec = ContactGroup.create("人员", true);
                        childSec.contacts.addAll(userList);
                        ret.add(childSec);
                    }
                } else {
                    ArrayList<Contact> userList = new ArrayList<Contact>();
                    ArrayList<Long> idList = getMemberIds(singleDepartId);
                    if (idList.size() > 0) {
                        ArrayList<UserObj> contactList = getUsers(idList);
                        Contact.sortByPinyinName(contactList);
                        userList.addAll(contactList);
                        buildSections(userList, ret);
                    }
                }
            }
        }

        return ret;
    }

    /**
     * Deleted users and users without an email are left out. An admin with withoutBlocked false
     * also sees blocked and unactivated users; everyone else gets getUsersWithEmail(true, true,
     * true).
     */
    public ArrayList<ContactGroup> getUserSections(long singleDepartId, boolean withoutBlocked, boolean withoutDeleted) {
        final boolean bFireMaintain = false;
        ArrayList<ContactGroup> ret = new ArrayList<ContactGroup>();

        // 先get一次通讯录
        if (hasContacts() == false) {
            syncAddressBook();
        } else {
            boolean bFileOnmain = Account.getInstance().isAdmin() && !withoutBlocked;
            buildSections(getUsersWithEmail(true, !bFileOnmain, !bFileOnmain ? true : bFireMaintain), ret);
        }
        return ret;
    }

    /**
     * Looks in the cache, then the per-contact store, caching a stored hit. On a full miss with
     * shouldFetch set, it queues that id. The result is not added to contactsById.
     */
    private Contact loadContact(long id, boolean shouldFetch) {
        Contact contact = null;
        synchronized (contactCache) {
            contact = contactCache.get(id);
        }
        if (contact == null) {
            contact = loadContactFromDisk(id);
            if (contact != null) {
                synchronized (contactCache) {
                    contactCache.put(contact.getId(), contact);
                }
            } else if (shouldFetch) {
                ArrayList<Long> fetchIds = new ArrayList<Long>();
                fetchIds.add(id);
                scheduleFetch(fetchIds);
            }
        }
        return contact;
    }

    /**
     * Each reply item becomes a plain Contact, is cached by id and is written to the per-contact
     * store, so later misses for that id are served locally. One change event is posted when at
     * least one item arrived.
     */
    private void applyBatchInfo(JSONObject dictInfo) {
        JSONArray items = JsonUtils2.getJSONArray(dictInfo, "items");
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = JsonUtils2.getJSONObject(items, String.valueOf(i));
            String infoJson = item.toString();
            Contact contact = new Contact();
            AddressBookModel data = JsonUtils.fromJsonString(infoJson, AddressBookModel.class);
            contact.initWithData(data);
            synchronized (contactCache) {
                contactCache.put(contact.getId(), contact);
            }
            saveContactToDisk(contact);
        }
        if (items.length() > 0) {
            notifyContactsChanged();
        }
    }

    /**
     * Ids that fail to parse are skipped; the rest can be requested again.
     */
    private void removePendingIds(JSONArray idList) {
        synchronized (requestedIds) {
            for (int j = 0; j < idList.length(); j++) {
                try {
                    Long id = idList.getLong(j);
                    requestedIds.remove(id);
                } catch (JSONException e) {
                }
            }
        }
    }

    /**
     * Each call adds its ids once and starts a thread that waits 200 ms before draining, so ids
     * scheduled in that window go out in one request. Threads that wake after the queue was
     * drained find it empty and return.
     */
    private void scheduleFetch(final List<Long> ids) {
        if (ids == null || ids.isEmpty()) {
            return;
        }

        synchronized (pendingFetchIds) {
            for (Long id : ids) {
                if (!pendingFetchIds.contains(id)) {
                    pendingFetchIds.add(id);
                }
            }
        }

        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // 稍微sleep等待一些请求
                    Thread.sleep(200);
                    fetchPendingContacts();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }
        });
        t.start();
    }

    /**
     * With an empty map, the queue is left intact for a later call. Otherwise the whole queue is
     * taken, and only positive ids not already in flight are sent, so negative ids such as -20 are
     * not requested. Ids skipped here are dropped from the queue.
     */
    private void fetchPendingContacts() {
        synchronized (this) {
            // 没数据，直接返回。
            if (contactsById.size() == 0) {
                return;
            }
        }
        ArrayList<Long> idList = new ArrayList<Long>();
        synchronized (pendingFetchIds) {
            idList.addAll(pendingFetchIds);
            pendingFetchIds.clear();
        }
        if (idList.isEmpty()) {
            return;
        }

        JSONObject jsonObject = new JSONObject();
        final JSONArray idArrays = new JSONArray();
        synchronized (requestedIds) {
            for (long id : idList) {
                if (id > 0 && !requestedIds.contains(id)) {
                    JsonUtils2.addObject(idArrays, id);
                    requestedIds.add(id);
                }
            }
        }

        if (idArrays.length() == 0) {
            return;
        }

        JsonUtils2.putObject(jsonObject, "idList", idArrays);
        String url = "contacts/batchgetbasicinfo";
        PelvaraRestClient.ResultCallback resultCallback = new PelvaraRestClient.ResultCallback() {
            @Override
            public void onResult(String errCode, final JSONObject dictInfo, JSONArray arrInfo, String msg) {
                if (dictInfo != null) {
                    Thread t = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            applyBatchInfo(dictInfo);
                            removePendingIds(idArrays);
                        }
                    });
                    // 以最低优先级处理结果
                    t.setPriority(Thread.MIN_PRIORITY);
                    t.start();
                } else {
                    removePendingIds(idArrays);
                }
            }
        };

        PelvaraRestClient.postWithResultCallback(AppHelper.application, url, null, jsonObject.toString(), resultCallback);
    }

    /**
     * Sends the stored version as updatedAt; the version is "0" when none is stored or after
     * resetContactVersion.
     */
    public void syncAddressBook() {
        if (syncing) {
            return;
        }
        syncing = true;
        String version = getContactVersion();
        JSONObject jsonObject = new JSONObject();
        JsonUtils2.putObject(jsonObject, "updatedAt", version);
        new PostBuilder("addressbook/sync/v2").jsonBody(jsonObject.toString())
                .execute(new ResponseCallback<WbgResponse<AddressBookListModel>>() {

            @Override
            public void onSuccess(WbgResponse<AddressBookListModel> data) {
                // A success without data goes through onError so the syncing flag is cleared.
                if (data.data == null) {
                    onError("", "");
                    return;
                }
                final AddressBookListModel addressBookResponse0 = data.data;
                final String serverVersion = addressBookResponse0.updatedAt;
                // Merging runs on a low-priority thread, and syncing is cleared in finally
                // whatever happens. An exception returns silently and leaves the stored version
                // unchanged, so the next sync sends the same one.
                Thread t = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            processSyncData(addressBookResponse0.items, serverVersion);
                        } catch (Exception ex) {
                            return;
                        } finally {
                            syncing = false;
                        }
                    }
                });
                t.setPriority(Thread.MIN_PRIORITY);
                t.start();
            }

            @Override
            public void onError(String code, String msg) {
                syncing = false;
            }

        });
    }

    /**
     * Holds the class monitor so it cannot interleave with restore or merge, which set the same
     * flag. Lists are rebuilt, but no change event is posted.
     */
    public void setSpecialContactShown(boolean shown) {
        synchronized (ContactManager.class) {
            if (shown != specialContactShown) {
                specialContactShown = shown;
                if (specialContactShown) {
                    Contact specialContact = Contact.buildSpecialContact(-20l);
                    synchronized (this) {
                        contactsById.put(specialContact.getId(), specialContact);
                    }
                } else {
                    Contact specialContact = Contact.buildSpecialContact(-20l);
                    synchronized (this) {
                        contactsById.remove(specialContact.getId());
                    }
                }
                rebuildLists();
            }
        }
    }

    /**
     * Blocks until the restore has run, so the merge starts from the restored map. An empty item
     * list or a changed account ends here without saving, so the stored version stays as it was.
     * The merge edits a clone so readers keep a consistent map, and the swap happens under the
     * lock.
     */
    void processSyncData(List<AddressBookModel> items, String serverVersion) {
        while (!restored) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        synchronized (ContactManager.class) {
            if (items == null || items.size() == 0) {
                return;
            }

            if (Account.getInstance().isCurrentUserId(ownUserId) == false) {
                return;
            }

            Logger.beginTrace("ContactDoc::_processData");

            // 合并数据
            Logger.beginTrace("ContactDoc::merge");

            LongSparseArray<Contact> newContactsById;
            synchronized (this) {
                newContactsById = contactsById.clone();
            }

            applyModels(newContactsById, items);

            // 企业帐号不显示特殊联系人
            specialContactShown = !Account.getInstance().isCompanyGroup();
            // Company-group accounts lose the -20 contact; all others have it put back into the
            // merged map.
            if (specialContactShown) {
                Contact specialContact = Contact.buildSpecialContact(-20l);
                newContactsById.put(specialContact.getId(), specialContact);
            } else {
                Contact specialContact = Contact.buildSpecialContact(-20l);
                newContactsById.remove(specialContact.getId());
            }

            synchronized (this) {
                contactsById = newContactsById;
            }
            // Lets a later clearMemberCountCache empty the counts cached before this merge.
            memberCountsValid = true;

            // Lists are rebuilt before the event so subscribers see the new data. The file is
            // written with serverVersion last, so if that step does not complete, the old version
            // stays and the next sync requests the same range again.
            rebuildLists();
            notifyContactsChanged();

            Logger.endTrace("ContactDoc::merge");

            precomputePinyin();
            saveToFile(serverVersion);
            onDataChanged();

            Logger.endTrace("ContactDoc::_processData");
        }
    }

    // 递归获取部门成员,超过500人时返回null,避免不必要的计算
    HashSet<Long> collectMembersLimited(long departId) {
        // Counts distinct members of a department and its subtree, stopping once more than 500 are
        // seen; 501 stands for that case, and the method then returns null. Each visited
        // department's count is stored in memberCounts. Example: 300 own members plus a child with
        // 250 others give 550, so 501 is stored and null returned. Ids shared by several
        // departments count once.
        HashSet<Long> userIds = new HashSet<>();
        int counter = 0;

        DepartObj dm = getDepart(departId);
        // A department with more than 500 own members skips its children entirely.
        if (dm.getMembers().size() > 500) {
            counter = 501;
        } else {
            List<DepartObj> children = getChildDeparts(departId);
            for (DepartObj child : children) {
                HashSet<Long> subUserIds = collectMembersLimited(child.getId());
                if (subUserIds == null) {
                    counter = 501;
                    break;
                } else {
                    userIds.addAll(subUserIds);
                }

                if (userIds.size() > 500) {
                    counter = 501;
                    break;
                }
            }

            // Own members are added only when no child pushed the count over 500.
            if (counter == 0) {
                userIds.addAll(dm.getMembers());
                counter = userIds.size() > 500 ? 501 : userIds.size();
            }
        }

        synchronized (this) {
            memberCounts.put(departId, counter);
        }

        return counter > 500 ? null : userIds;
    }

    /**
     * Receives a count computed by getMemberCount on a background thread, and is called on that
     * thread.
     */
    public interface MemberCountCallback {
        void onMemberCount(long departId, int memberCount);
    }

    /**
     * Negative counts, such as -1 from getMemberCount, show the computing label, and counts above
     * 500 show "500+".
     */
    public static String formatMemberCount(int count) {
        return count < 0 ? "计算中" : (count > 500 ? "500+" : String.valueOf(count));
    }

    // 返回-1表示在后台计算,结果通过回调返回
    public int getMemberCount(final long departId, final MemberCountCallback callback) {
        // Cached counts return at once. With fewer than 3000 users, the count is computed on the
        // calling thread. Otherwise -1 is returned, and only when a callback is given does a
        // thread compute and cache the count, then call back on that thread. Example: 5000 users
        // and no callback return -1 with no work started.
        boolean shouldQuery = false;
        synchronized (this) {
            int index = memberCounts.indexOfKey(departId);
            if (index >= 0) {
                return memberCounts.get(departId);
            }

            // 人数较少时直接同步计算
            shouldQuery = users.size() < 3000;
        }

        int count = -1;
        if (shouldQuery) {
            HashSet<Long> members = collectMembersLimited(departId);
            if (members == null) {
                count = 501;
            } else {
                count = members.size();
            }
        } else {
            if (callback != null) {
                Thread queryThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        HashSet<Long> members = collectMembersLimited(departId);
                        int actualCount = members == null ? 501 : members.size();
                        callback.onMemberCount(departId, actualCount);
                    }
                });
                queryThread.start();
            }
        }
        return count;
    }

    /**
     * Empty hook called after each restore and each merge.
     */
    void onDataChanged() {
    }

    /**
     * Clears only while memberCountsValid is set, so a second call before the next merge does
     * nothing.
     */
    public void clearMemberCountCache() {
        synchronized (this) {
            if (memberCountsValid) {
                memberCounts.clear();
                memberCountsValid = false;
            }
        }
    }

    /**
     * One file per user and organization, with a different suffix outside production so data from
     * two servers never shares a file.
     */
    String getDbFileName() {
        String ongoingSuffix = "";
        if (ServerEnv.isProduction()) {
            ongoingSuffix = "contact_" + ownUserId + "_" + getOrganizationIdLong() + "_" + "v8" + ".db";
        } else {
            ongoingSuffix = "contact_" + ownUserId + "_" + getOrganizationIdLong() + "_" + "v8d" + ".db";
        }
        return ongoingSuffix;
    }

    /**
     * Storing "0" makes the next sync send "0" as updatedAt.
     */
    public void resetContactVersion() {
        saveContactVersion("0");
    }

    /**
     * The version key is per user and organization, matching the file name.
     */
    void saveContactVersion(String version) {
        AppConfig.putString("ContactVer_v12" + ownUserId + "_" + getOrganizationIdLong(), version);
    }

    /**
     * Missing or empty values read as "0".
     */
    String getContactVersion() {
        String version = AppConfig.getString("ContactVer_v12" + ownUserId + "_" + getOrganizationIdLong());
        if (TextUtils.isEmpty(version)) {
            version = "0";
        }
        return version;
    }

    /**
     * Writes the list to a temporary file first, then renames it over the real one. The version is
     * set to "0" before the old file is deleted, so if the rename fails the stored version does
     * not describe data that is no longer on disk. The server version is saved only after a
     * successful rename. A write failure returns early and keeps the old file and version.
     */
    void saveToFile(String serverVersion) {
        Logger.beginTrace("ContactDoc::saveToFile");

        String fileName = getDbFileName();
        String fileNameTmp = "_" + fileName;
        File fileTmp = AppHelper.application.getDatabasePath(fileNameTmp);
        File file = AppHelper.application.getDatabasePath(fileName);
        try {
            fileTmp.delete();
            ArrayList<Contact> values = new ArrayList<Contact>();
            synchronized (this) {
                for (int i = 0; i < contactsById.size(); i++) {
                    Contact contact = contactsById.valueAt(i);
                    values.add(contact);
                }
            }
            FileOutputStream fileOut = new FileOutputStream(fileTmp);
            try {
                BufferedOutputStream bout = new BufferedOutputStream(fileOut, 4096);
                ObjectOutputStream objectOut = new ObjectOutputStream(bout);
                objectOut.writeObject(values);
                objectOut.close();
                bout.close();
            } finally {
                fileOut.close();
            }
        } catch (Exception e) {
            return;
        }

        try {
            // 置一个无效的版本号
            saveContactVersion("0");
            file.delete();
            if (fileTmp.renameTo(file)) {
                // 记录版本号
                saveContactVersion(serverVersion);
            }
        } catch (Exception e) {
        }

        Logger.endTrace("ContactDoc::saveToFile");
    }

    /**
     * Under the class monitor, it replaces the map with the file's contents and resets the special
     * contact. A class-structure mismatch resets the version to "0" and starts a sync. Any other
     * failure, such as a missing file on first start, leaves the map as it was. restored is set in
     * every case, and the list rebuild and change event follow outside the class lock.
     */
    void restoreFromFile() {
        Logger.beginTrace("ContactDoc::restore");

        synchronized (ContactManager.class) {
            try {
                File file = AppHelper.application.getDatabasePath(getDbFileName());
                Logger.debug("Contact", "File Length:" + file.length());
                FileInputStream fileIn = new FileInputStream(file);
                ArrayList<Contact> values;
                try {
                    BufferedInputStream bin = new BufferedInputStream(fileIn, 4096);
                    ObjectInputStream objectIn = new ObjectInputStream(bin);
                    values = (ArrayList<Contact>) objectIn.readObject();
                    objectIn.close();
                    bin.close();
                } finally {
                    fileIn.close();
                }
                if (values != null) {
                    synchronized (this) {
                        contactsById.clear();
                        for (Contact value : values) {
                            contactsById.put(value.getId(), value);
                        }
                        // 企业帐号不显示特殊联系人
                        specialContactShown = !Account.getInstance().isCompanyGroup();
                        if (specialContactShown) {
                            Contact specialContact = Contact.buildSpecialContact(-20l);
                            contactsById.put(specialContact.getId(), specialContact);
                        } else {
                            Contact specialContact = Contact.buildSpecialContact(-20l);
                            contactsById.remove(specialContact.getId());
                        }
                    }
                }
            } catch (InvalidClassException e) {
                // 类结构变动后的处理, 当老版本升级时，将不再使用旧数据库，统一清数据，重新get一次解决
                saveContactVersion("0");
                syncAddressBook();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                restored = true;
            }
        }

        rebuildLists();
        notifyContactsChanged();

        Logger.endTrace("ContactDoc::restore");

        onDataChanged();
    }

    /**
     * Classifies contacts under the lock, sorts outside it so long sorts do not block readers,
     * then swaps the results in under the lock. Entries that are not valid users, departments or
     * groups stay in the map but are left out of the lists.
     */
    protected void rebuildLists() {
        final ArrayList<UserObj> users2 = new ArrayList<UserObj>();
        final ArrayList<DepartObj> departs2 = new ArrayList<DepartObj>();
        final ArrayList<GroupObj> groups2 = new ArrayList<GroupObj>();
        UserObj user;
        DepartObj depart;
        GroupObj group;
        Contact contact;

        synchronized (this) {
            // 复制，方便分离同步和排序的锁
            int size = contactsById.size();
            for (int i = 0; i < size; i++) {
                contact = contactsById.valueAt(i);
                if (UserObj.isValidUser(contact)) {
                    user = (UserObj) contact;
                    users2.add(user);
                } else if (DepartObj.isValidDepart(contact)) {
                    depart = (DepartObj) contact;
                    departs2.add(depart);
                } else if (GroupObj.isValidGroup(contact)) {
                    group = (GroupObj) contact;
                    groups2.add(group);
                }
            }
        }

        // 排序
        Contact.sortByPinyinName(users2);
        Contact.sortByPinyinName(groups2);
        Contact.sortDepartByWeight(departs2);

        // 同步
        synchronized (this) {
            users.clear();
            departs.clear();
            groups.clear();
            departsByParentId.clear();

            users.addAll(users2);
            departs.addAll(departs2);
            groups.addAll(groups2);

            for (DepartObj ds : departs) {
                ArrayList<DepartObj> siblings = departsByParentId.get(ds.getParentId());
                if (siblings == null) {
                    siblings = new ArrayList<DepartObj>();
                    siblings.add(ds);
                    departsByParentId.put(ds.getParentId(), siblings);
                } else {
                    siblings.add(ds);
                }
            }
        }
    }

    /**
     * Removes each model's id first, so an update replaces the entry and a removal deletes it.
     * Status "3" or "5", or a type createContact does not know, leaves the id removed. Example: a
     * model with id 7, status "1" and type "3" replaces entry 7 with a new DepartObj.
     */
    static void applyModels(LongSparseArray<Contact> contacts, List<AddressBookModel> models) {
        long contactId = 0;
        String status;
        String type;
        for (AddressBookModel model : models) {
            contactId = model.id;
            status = model.status;
            type = model.type;

            // 先移除旧数据
            contacts.remove(contactId);

            // 状态为3或5时不再加入
            if (status.equals("3") || status.equals("5")) {
                continue;
            }

            Contact contact = createContact(model, type);
            if (contact != null) {
                contacts.put(contact.getId(), contact);
            }
        }
    }

    /**
     * Types "1" and "5" give users, "3" gives departments and "4" gives groups; any other type
     * gives null.
     */
    static Contact createContact(AddressBookModel data, String type) {
        Contact contact = null;
        switch (type) {
            case "1":
            case "5": {
                contact = new UserObj();
                contact.initWithData(data);
                break;
            }

            case "3": {
                contact = new DepartObj();
                contact.initWithData(data);
                break;
            }

            case "4": {
                contact = new GroupObj();
                contact.initWithData(data);
                break;
            }
        }

        return contact;
    }

    /**
     * isWeimi contacts never match. Digit-only keywords are looked up in the mobile number, and
     * letter-only ones in the pinyin initials and then the spaceless pinyin name. Every keyword
     * then falls back to the lowercased full name. Example: "138" checks the mobile and then the
     * name, while a Chinese keyword checks only the name.
     */
    public static boolean matchesKeyword(Contact contact, String keyword, boolean keywordIsNumeric, boolean keywordIsAlpha) {
        if (contact.isWeimi()) {
            return false;
        }

        boolean contained = false;
        if (keywordIsNumeric) {
            contained = StringUtils.containsText(contact.getMobile(), keyword);
        } else if (keywordIsAlpha) {
            contained = StringUtils.containsText(contact.getFirstPinyinName(), keyword);
            if (!contained) {
                contained = StringUtils.containsText(contact.getPinyinNameNoSpace(), keyword);
            }
        }

        if (!contained && !TextUtils.isEmpty(contact.getFullName())) {
            String compactName = contact.getFullName().toLowerCase();
            contained = StringUtils.containsText(compactName, keyword);
        }

        return contained;
    }

    /**
     * Sorts each letter section by pinyin name.
     */
    public static void buildSections(List<? extends Contact> contacts, List<ContactGroup> outSections) {
        buildSections(contacts, true, outSections);
    }

    /**
     * Clears the output first, then fills 28 buckets: one for contacts whose fullname equals that
     * literal, then A to Z, then a last bucket named "#". Example: index char 'c' gives 2 and
     * lands in "C", while a char outside 'a' to 'z' clamps to 26 and lands in "#". Only non-empty
     * buckets are added, in that order.
     */
    public static void buildSections(List<? extends Contact> contacts, boolean sort, List<ContactGroup> outSections) {
        if (contacts == null || outSections == null) {
            return;
        }

        outSections.clear();

        ArrayList<ContactGroup> sections = new ArrayList<ContactGroup>(28);
        sections.add(ContactGroup.create("所有人", true));
        for (int i = 0; i < 27; i++) {
            sections.add(ContactGroup.create(String.valueOf((char) ('A' + i)), true));
        }
        // 最后为#
        sections.get(27).name = "#";

        for (Contact contact : contacts) {
            if ("所有人".equals(contact.fullname)) {
                sections.get(0).contacts.add(contact);
                continue;
            }

            int indexChar = contact.getIndexChar() - 'a';
            indexChar = indexChar > 26 || indexChar < 0 ? 26 : indexChar;
            sections.get(indexChar + 1).contacts.add(contact);
        }

        for (ContactGroup section : sections) {
            if (section.contacts.size() > 0) {
                if (sort) {
                    Contact.sortByPinyinName(section.contacts);
                }
                outSections.add(section);
            }
        }

    }

    /**
     * The -20 contact comes first unless the account is a company group, followed by the current
     * user's departments in pinyin-name order.
     */
    ContactGroup buildCommonDepartSection() {
        ContactGroup commonSec = ContactGroup.create("常用部门", true);
        if (!Account.getInstance().isCompanyGroup()) {
            Contact specialContact = Contact.buildSpecialContact(-20l);
            commonSec.contacts.add(specialContact);
        }
        ArrayList<DepartObj> departs = getCurrentUserDeparts();
        Contact.sortByPinyinName(departs);
        commonSec.contacts.addAll(departs);
        return commonSec;
    }

    /************************* 以下为未分类或定制化方法 *************************/
    public static UserObj getCurrentUser() {
        // Goes through getInstance, creating the manager if needed; it returns defaultUser while
        // the book is not loaded.
        long userId = StringUtils.toLong(Account.getInstance().getUserId());
        return ContactManager.getInstance().getUser(userId);
    }

    /**
     * Same lookup for another account's user id.
     */
    public static UserObj getUser(Account account) {
        long userId = StringUtils.toLong(account.getUserId());
        return ContactManager.getInstance().getUser(userId);
    }

    /**
     * Each change event refreshes the account profile from the current user's contact.
     */
    public void onEvent(ContactChangedEvent event) {
        syncProfile();
    }

    /**
     * 当通讯录发生变化时同步一次本地用户资料
     */
    private void syncProfile() {
        // Returns early on defaultUser, checked by identity, so placeholder values never overwrite
        // the profile. Every listed field is then copied over, and the profile is saved through
        // Account.update.
        Profile.ProfileBean profile = Account.getInstance().getProfile();
        UserObj contact = getCurrentUser();
        if (contact == defaultUser) {
            return;
        }
        profile.fullname = contact.getFullName();
        profile.avatar = contact.getAvatar();
        profile.status = StringUtils.toInt(contact.getStatus());
        profile.mobile = contact.getMobile();
        profile.phone = contact.getPhone();
        profile.jobTitle = contact.getJobTitle();
        profile.qq = contact.getQqId();
        profile.sn = contact.getSn();
        profile.sex = StringUtils.toInt(contact.getSex());
        profile.email = contact.getEmail();
        profile.birthday = StringUtils.toLong(contact.getBirthday());
        profile.joinedAt = contact.getJoinAt();
        profile.root = contact.isRoot();
        profile.roles = contact.getRoles();
        Account.getInstance().update(profile);
    }


    /**
     * Reads the JSON saved by saveContactToDisk and parses it as a plain Contact; an empty or
     * missing value gives null.
     */
    private Contact loadContactFromDisk(long id) {
        String infoJson = SettingsStore.getInstance().getString(getDiskKey(id));
        if (!TextUtils.isEmpty(infoJson)) {
            Contact contact = JsonUtils.fromJsonString(infoJson, Contact.class);
            return contact;
        }
        return null;
    }

    /**
     * Invalid contacts are not stored.
     */
    private void saveContactToDisk(Contact contact) {
        if (Contact.isValidContact(contact)) {
            String infoJson = JsonUtils.toJsonString(contact);
            SettingsStore.getInstance().putString(getDiskKey(contact.getId()), infoJson);
        }
    }

    /**
     * Keys include the user and organization, so different accounts do not read each other's
     * entries.
     */
    private String getDiskKey(long id) {
        return "del_contact_" + ownUserId + "_" + getOrganizationIdLong() + "_" + id;
    }
}
