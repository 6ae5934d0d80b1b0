/*
 * Models a contact entry (user, department or group) keyed by a numeric id, and offers static
 * helpers that turn id lists into strings, JSON arrays and names through ContactManager lookups.
 * Names are converted to pinyin with pinyin4j plus a small table of fixed readings for polyphonic
 * characters. The full pinyin, its space-free form, its initials and the index letter are computed
 * lazily and cached in fields that setName and resetPinyin clear. The static initializer
 * configures the shared lowercase, toneless output format and fills that table before any
 * conversion can run. Equality and hashing depend only on the id, and the kind of contact is
 * decided by its runtime subclass or by matching the organization id.
 */
package com.lanritor.contact;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.utils.JsonUtils2;
import com.pelvara.lib.sdk.utils.StringUtils;

import java.io.Serializable;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 通讯头像对象
 * 
 */
public class Contact implements Serializable, Cloneable
{
	private static final long serialVersionUID = 1364284962278546559L;

	//ID号
	public static final long CONTACT_ROOT = -1;
	public static final long CONTACT_ROOT_FAVORITE = -2;
	public static final long CONTACT_ROOT_USERONLY = -3;
	public static final long CONTACT_ROOT_NOGROUP = -4;

    public static final long CONTACT_ROOT_USERDEPART = -7;
    public static final long CONTACT_ROOT_LAST = -8;
    /**
     * The no-company root reuses the CONTACT_ROOT_LAST value, so the two constants cannot be told
     * apart by id.
     */
    public static final long CONTACT_ROOT_NOCOMPANY = CONTACT_ROOT_LAST;

    public static final long CONTACT_COMPANY = -20;//本公司的父节点
    public static final long CONTACT_DEPARTROOT = -21;
    public static final long CONTACT_GROUPROOT = -22;

	public static final long CONTACT_NAVI_COMPANY = -101;   //本公司
	public static final long CONTACT_NAVI_BOOK = -102;      //通讯录

	//类型
	public static final String USER_TYPE_SECRETARY = "7";
	public static final String USER_TYPE_DEPARTMENT = "11";
    public static final String USER_TYPE_USER = "2";
    public static final String USER_TYPE_GROUP = "1";
	
	public static final int CONTACTVERSION = 2;

	/**
	 * Shared Chinese-locale collator used by every sort below to order contacts by their full-name
	 * strings.
	 */
	private static Comparator pinyinCmp = Collator.getInstance(Locale.CHINA);


    /**
     * Shared pinyin4j format set up once in the static block with lowercase letters and no tone
     * marks.
     */
    static protected net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat outputPinyinFormat;
    /**
     * Characters whose pinyin is fixed here instead of taken from pinyin4j's first reading;
     * getFirstIndexChar and converterToPinYin consult it first.
     */
    static protected HashMap<Character, String> polyChar;


    // 成员变量数据
    protected long id;
    protected String fullname;
    protected String avatar;
    protected String mobile;
    protected String type;
    /**
     * Full pinyin cache; unlike the two fields below it is not transient, so it survives
     * serialization while the no-space and initials caches are rebuilt on demand.
     */
    protected String pinyinName;

	protected transient String pinyinNsName;
    protected transient String pinyinAbbrev;



    //数据辅助处理
    protected char indexChar = 0;
    protected transient int nContactVersion;    //数据版本



	/**
	 * 拼音初始化
	 */
	static
	{
		// Both null checks pass on class load; the format must be configured before any pinyin
		// conversion runs.
		if (null == outputPinyinFormat) {
			outputPinyinFormat = new net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat();
			outputPinyinFormat.setCaseType(net.sourceforge.pinyin4j.format.HanyuPinyinCaseType.LOWERCASE);
			outputPinyinFormat.setToneType(net.sourceforge.pinyin4j.format.HanyuPinyinToneType.WITHOUT_TONE);
		}

		if (null == polyChar) {
			polyChar = new HashMap<Character, String>();
			_initPolyChar();
		}
	}



	/**
	 * 保存多音字
	 */
	private static void _initPolyChar()
	{
		// Each entry overrides pinyin4j for that character wherever it appears in a name, not only
		// in first position.
		polyChar.put('不', "fou");
		polyChar.put('么', "yao");
		polyChar.put('仇', "qiu");
		polyChar.put('会', "kuai");
		polyChar.put('区', "ou");
		polyChar.put('千', "jian");
		polyChar.put('单', "shan");
		polyChar.put('居', "gou");
		polyChar.put('可', "ku");
		polyChar.put('曾', "zeng");
		polyChar.put('查', "zha");
		polyChar.put('洗', "xian");
		polyChar.put('祭', "zhai");
		polyChar.put('种', "chong");
		polyChar.put('秘', "bi");
		polyChar.put('繁', "po");
		polyChar.put('莘', "shen");
		polyChar.put('解', "xie");
		polyChar.put('适', "kuo");
		polyChar.put('食', "si");
	}

	/**
	 * 通过联系人列表获取联系人对象ID清单
	 */
	static public ArrayList<Long> extractIds(List<? extends Contact> objects)
	{
		ArrayList<Long> ids = new ArrayList<Long>();
		if (objects != null) {
			for (Contact userObj : objects) {
				// Null entries and contacts with id 0 are skipped; the rest keep their input
				// order.
				if (Contact.isValidContact(userObj)) {
					ids.add(userObj.getId());
				}
			}
		}

		return ids;
	}

	/**
	 * 通过ID号从ArrayList中反解返回出指向Contact对象字符串ID
	 */
	static public ArrayList<String> extractStringIds(List<? extends Contact> contacts)
	{
		ArrayList<String> ids = new ArrayList<String>();
		if (contacts != null) {
			for (Contact userObj : contacts) {
				if (Contact.isValidContact(userObj)) {
					ids.add(userObj.getSId());
				}
			}
		}

		return ids;
	}

	/**
	 * 从ID列表获取联系人对象字符串ID清单
	 */
	static public ArrayList<String> toStringIds(List<Long> ids)
	{
		ArrayList<String> strIds = new ArrayList<String>();
		if (ids != null) {
			for (Long id : ids) {
				strIds.add(String.valueOf((long)id));
			}
		}

		return strIds;
	}

	/**
	 * 从字符串ID列表获取数字ID列表
	 */
	static public ArrayList<Long> toLongIds(List<String> ids)
	{
		// Each input string gives exactly one entry, whatever StringUtils.toLong returns for it.
		ArrayList<Long> longIds = ids == null ? new ArrayList<Long>() : new ArrayList<Long>(ids.size());
		if (ids != null) {
			for (String id : ids) {
				longIds.add(StringUtils.toLong(id));
			}
		}

		return longIds;
	}

	/**
	 * 从ID列表获取联系人对象字符串ID清单, user, dept, group
	 *	userIds: 返回是用户对象的ID清单
	 *	departIds：返回是部门对象ID清单
	 *	groupIds：返回是群组对象ID清单
	 */
	static public void splitIdsToStrIds(List<Long> ids, List<String> userIds, List<String> departIds, List<String> groupIds)
	{
		// Output lists are cleared only when ids is non-null; a null ids leaves whatever the
		// caller's lists already held. Any output list may be null to ignore that kind.
		if (ids != null) {
			if (userIds != null) {
				userIds.clear();
			}

			if (departIds != null) {
				departIds.clear();
			}

			if (groupIds != null) {
				groupIds.clear();
			}

			// Contacts come back from ContactManager; ones that are neither user, department nor
			// group are dropped. The organization id counts as a department, so it lands in
			// departIds.
			for (Contact obj : ContactManager.getInstance().getContacts(ids)) {
				if (obj.isUser()) {
					if (userIds != null) {
						userIds.add(obj.getSId());
					}
				} else if (obj.isDepart()) {
					if (departIds != null) {
						departIds.add(obj.getSId());
					}
				} else if (obj.isGroup()) {
					if (groupIds != null) {
						groupIds.add(obj.getSId());
					}
				}
			}
		}
	}

	/**
	 * 将数字ID列表转换为JSON数组
	 */
	static public JSONArray buildJsonIds(List<Long> ids)
	{
		JSONArray ary = new JSONArray();
		if (ids != null) {
			for (Long id : ids) {
				JsonUtils2.addObject(ary, String.valueOf((long) id));
			}
		}

		return ary;
	}

	/**
	 * 将有效用户的数字ID构造成JSON数组
	 */
	static public JSONArray buildUserJsonIds(List<Long> ids)
	{
		JSONArray ary = new JSONArray();
		if (ids != null) {
			for (Long id : ids) {
				long longId = id;
				// An id is kept only when UserObj.isValidUser accepts the contact resolved from
				// it; others are dropped without notice.
				if (UserObj.isValidUser(UserObj.fromId(longId))) {
					JsonUtils2.addObject(ary, String.valueOf(longId));
				}
			}
		}

		return ary;
	}

	static public JSONArray buildOrgJsonIds(List<Long> ids)
	{
		JSONArray ary = new JSONArray();
		if (ids != null) {
			for (Long id : ids) {
				long longId = id;
				Contact obj = Contact.fromId(longId);
				// Keeps only ids resolving to a group or department, including the organization id
				// through isDepart.
				if (obj.isGroup() || obj.isDepart()) {
					JsonUtils2.addObject(ary, String.valueOf(longId));
				}
			}
		}

		return ary;
	}

	/**
	 * 从ID列表获取联系人对象字符串ID清单, user, dept
	 *	userIds: 返回是用户对象的ID清单
	 *	deptIds：返回是部门和群组对象ID清单
	 */
	static public void splitIdsToStrIds(List<Long> ids, List<String> userIds, List<String> deptIds)
	{
		if (ids != null) {
			if (userIds != null) {
				userIds.clear();
			}

			if (deptIds != null) {
				deptIds.clear();
			}

			for (Contact obj : ContactManager.getInstance().getContacts(ids)) {
				if (obj.isUser()) {
					if (userIds != null) {
						userIds.add(obj.getSId());
					}
				} else if (obj.isDepart() || obj.isGroup()) {
					if (deptIds != null) {
						deptIds.add(obj.getSId());
					}
				}
			}
		}
	}

	/**
	 * 获取对象数字ID
	 */
	@NonNull
	static public ArrayList<Long> toIds(String strId)
	{
		ArrayList<Long> ids = new ArrayList<Long>();

		if (!TextUtils.isEmpty(strId)) {
			// Comma-separated input, e.g. "12,34" gives [12, 34]; an empty or null string gives an
			// empty list.
			String[] idAry = strId.split(",");

			for (String rid : idAry) {
				ids.add(StringUtils.toLong(rid));
			}
		}

		return ids;
	}

	/**
	 * 给出对象列表，生成名字列表，用token分割
	 */
	static public String buildContactsString(List<? extends Contact> contacts, String token)
	{
		StringBuilder strBuf = new StringBuilder(contacts.size() * 10);
		for (Contact obj : contacts) {
			// The separator is written only once the buffer holds something, so one name has no
			// separator; names A and B with "、" give "A、B".
			if (strBuf.length() > 0 && token != null) {
				strBuf.append(token);
			}
			if (obj.getFullName().length() > 0) {
				strBuf.append(obj.getFullName());
			}
		}

		return strBuf.toString();
	}

	/**
	 * build contacts string by default token : "、"
	 */
	static public String buildContactsString(List<? extends Contact> contacts)
	{
		return buildContactsString(contacts, "、");
	}

	/**
	 * 根据用户id列表生产用户字符串，如“张三、李四”
	 *
	 * @param token 分割字符串
	 */
	static public String buildIdsString(List<Long> ids, String token)
	{
		// A null list gives an empty string; otherwise names appear in the order ContactManager
		// returns the contacts.
		return ids == null ? "" : buildContactsString(ContactManager.getInstance().getContacts(ids), token);
	}

	static public String buildIdsString(List<Long> ids)
	{
		return buildIdsString(ids, "、");
	}

	static public String buildIdsString(String[] idstrs)
	{
		return idstrs == null ? "" : buildIdsString(toLongIds(Arrays.asList(idstrs)), "、");
	}

	/**
	 * build string ids from json ary string
	 */
	static public String buildJsonAryString(JSONArray arrayString)
	{
		if (arrayString == null) {
			return "";
		}

		ArrayList<Long> ids = new ArrayList<Long>(arrayString.length());
		for (int i = 0, n = arrayString.length(); i < n; ++ i) {
			// Each array element is read as a long, and the collected ids are joined with the
			// default separator.
			ids.add(JsonUtils2.getLong(arrayString, "" + i));
		}

		return buildIdsString(ids);
	}

	/**
	 * 生成特殊对象
	 */
	static public Contact buildSpecialContact(long navType)
	{
		Contact specialObj;
		// The company node becomes a DepartObj carrying the organization id and name, so isDepart
		// and isCompanyObj hold for it.
		if (navType == CONTACT_COMPANY) {
			final AddressBookModel obj = new AddressBookModel();
			obj.id = ContactManager.getOrganizationIdLong();
			obj.fullname = Account.getInstance().getOrganizationName();

			DepartObj newObj = new DepartObj();
			newObj.initWithData(obj);
			specialObj = newObj;
		} else {
			// Other nav ids get a bare Contact with that negative id; only the four ids tested
			// below receive a display name and an empty avatar.
			specialObj = new Contact();
			specialObj.id = navType;
			specialObj.mobile = "";
			specialObj.type = "";

			if (CONTACT_DEPARTROOT == navType) {
				specialObj.fullname = "部门";
				specialObj.avatar = "";
			} else if (CONTACT_GROUPROOT == navType) {
				specialObj.fullname = "群组";
				specialObj.avatar = "";
			} else if (CONTACT_NAVI_COMPANY == navType) {
				specialObj.fullname = Account.getInstance().getOrganizationName();
				specialObj.avatar = "";
			} else if (CONTACT_NAVI_BOOK == navType) {
				specialObj.fullname = "通讯录";
				specialObj.avatar = "";
			}

			// Clears the pinyin caches so later lookups derive from the name just set.
			specialObj.resetPinyin();
		}

		return specialObj;
	}


	/**
	 * 得到某个中文字的多音字拼音
	 * @param ch 一个汉字
	 * @return 返回多音字的无空格拼音字符串
	 */
	static public String getPolyChar(char ch)
	{
		return polyChar.get(ch);
	}


	/**
	 * 返回拼音输出首字符
	 */
	static public char getFirstIndexChar(String content)
	{
		// '#' is the bucket for empty names and for a first character that is neither a Chinese
		// character in the tested range nor an ASCII letter.
		char firstChar = '#';
		if (content.length() == 0) {
			
		} else {
			char ch = content.charAt(0);
			// Chinese characters take the first letter of their pinyin, preferring the polyphonic
			// table; pinyin4j exceptions are swallowed and leave '#'.
			if (ch >= 0x4E00 && ch <= 0x9FA5) {
				String polyCharString = getPolyChar(ch);
				if (polyCharString != null) {
					firstChar = polyCharString.charAt(0);
				} else {
					try {
						String[] pinyin = net.sourceforge.pinyin4j.PinyinHelper.toHanyuPinyinStringArray(ch, outputPinyinFormat);
						if (pinyin != null) {
							firstChar = pinyin[0].charAt(0);
						}
					} catch (Exception e) {};
				}
				
			} else if (ch >= 65 && ch <= 90) {
				// Uppercase ASCII becomes lowercase by adding 32, e.g. 'B' (66) becomes 'b' (98).
				firstChar = (char) (ch + 32);
			} else if (ch >= 97 && ch <= 122) {
				firstChar = ch;
			}
		}
		
		return firstChar;
	}


	/**
	 * 将中文汉字转换为拼音
	 * @param hanzi 一段完整的中文汉字字符串
	 */
	static public String converterToPinYin(String hanzi)
	{
		String pinyin = "";
		
		try {
			StringBuilder stringBuf = new StringBuilder(32);
			final int nameLen = hanzi.length();
			for (int i = 0; i < nameLen; ++ i) {

				char ch = hanzi.charAt(i);
				
				// A space follows each Chinese character except the last character of the string,
				// while Latin and other characters are appended directly; "Ab张三" gives "abzhang
				// san".
				if (ch >= 0x4E00 && ch <= 0x9FA5) {
					String polyCharString = getPolyChar(ch);
					if (polyCharString != null) {
						stringBuf.append(polyCharString);
					} else {
						String[] pinyinString = net.sourceforge.pinyin4j.PinyinHelper.toHanyuPinyinStringArray(ch, outputPinyinFormat);
						if (pinyinString != null) {
							stringBuf.append(pinyinString[0]);
						} else {
							// A character pinyin4j gives no reading for is written as "?".
							stringBuf.append("?");
						}
					}
					
					if (i < nameLen - 1) {
						stringBuf.append(" ");
					}
				} else {
					if (ch >= 65 && ch <= 90) {
						ch = (char) (ch + 32);
					}
					
					stringBuf.append(ch);
				}
			}
			
			pinyin = stringBuf.toString();
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			e.printStackTrace();
		}
		
		return pinyin;
	}

	static public Contact fromId(long id)
	{
		return ContactManager.getInstance().getContact(id);
	}

	static public Contact fromId(String strId)
	{
		// A null string is treated as "0".
		return fromId(StringUtils.toLong(strId == null ? "0" : strId));
	}


	static public boolean isValidContact(Contact contact)
	{
		// Id 0 marks an invalid contact; setId refuses to assign it.
		return null != contact && 0 != contact.id;
	}

	static public boolean isNormalContact(Contact contact)
	{
		return null != contact && (contact.isUser() || contact.isDepart() || contact.isGroup());
	}

	static public boolean isCompanyObj(Contact contact)
	{
		return contact != null && contact.getId() == ContactManager.getOrganizationIdLong();
	}

	static public void sortByPinyinName(List<? extends Contact> contactList)
	{
		if (contactList != null) {
			Collections.sort(contactList, new Comparator() {
				@Override
				public int compare(Object lhs, Object rhs)
				{
					// Orders by full name through the Chinese-locale collator, not by the cached
					// pinyin strings.
					return compareByPinyin((Contact) lhs, (Contact) rhs);
				}

				public int compareByPinyin(Contact lhs, Contact rhs)
				{
					final String lStr = lhs.getFullName();
					final String rStr = rhs.getFullName();

					return pinyinCmp.compare(lStr, rStr);
				}
			});
		}
	}

	static public void sortDepartByWeight(List<DepartObj> orgList)
	{
		if (orgList != null) {
			Collections.sort(orgList, new Comparator() {
				@Override
				public int compare(Object lhs, Object rhs)
				{
					return compareDepartByWeight((DepartObj) lhs, (DepartObj) rhs);
				}

				public int compareDepartByWeight(DepartObj lhs, DepartObj rhs)
				{
					// Lower weight sorts first; equal weights fall back to name collation.
					if (lhs.weight != rhs.weight) {
						return lhs.weight < rhs.weight ? -1 : 1;
					}

					final String lStr = lhs.getFullName();
					final String rStr = rhs.getFullName();

					return pinyinCmp.compare(lStr, rStr);
				}
			});
		}
	}

	static public void sortDepartByMemberCount(List<DepartObj> orgList)
	{
		if (orgList != null) {
			Collections.sort(orgList, new Comparator() {
				@Override
				public int compare(Object lhs, Object rhs)
				{
					return compareByMemberCount((DepartObj) lhs, (DepartObj) rhs);
				}

				public int compareByMemberCount(DepartObj lhs, DepartObj rhs)
				{
					// Null departments sort before non-null ones.
					if (lhs == null && rhs == null) {
						return 0;
					}else if(lhs == null) {
						return -1;
					}else if(rhs == null) {
						return 1;
					}

					int lMemberCount = lhs.getMembers().size();
					int rMemberCount = rhs.getMembers().size();
					if(lMemberCount == rMemberCount)
						return 0;

					// Larger member counts sort first, e.g. a department with 5 members comes
					// before one with 2.
					return lMemberCount < rMemberCount ? 1 : -1;
				}
			});
		}
	}

    /**
     * 通过AddressBookModel数据来初始化联系人数据
     */
    public void initWithData(final AddressBookModel data)
    {
        id = data.id;
        // Null or empty model fields become "", so these fields hold "" rather than null after
        // this call.
        fullname = TextUtils.isEmpty(data.fullname) ? "" : data.fullname;
        avatar = TextUtils.isEmpty(data.avatar) ? "" : data.avatar;
        mobile = TextUtils.isEmpty(data.mobile) ? "" : data.mobile;
        type = TextUtils.isEmpty(data.type) ? "" : data.type;

        // Only the pinyin caches are cleared here; indexChar keeps any value it already had.
        resetPinyin();
    }

    public JSONObject toJSONObject()
    {
        JSONObject jsonObj = new JSONObject();

        JsonUtils2.putLong(jsonObj, "id", id);
        JsonUtils2.putObject(jsonObj, "fullname", fullname);
        JsonUtils2.putObject(jsonObj, "avatar", avatar);
        JsonUtils2.putObject(jsonObj, "mobile", mobile);
        JsonUtils2.putObject(jsonObj, "type", type);

        return jsonObj;
    }

    @Override
    public boolean equals(Object o)
    {
        boolean rs = true;

        if (this == o) {

        } else if (!(o instanceof Contact)) {
            rs = false;
        } else {
            Contact other = (Contact) o;

            // Only the id is compared, so a UserObj and a DepartObj with the same id are equal.
            if (id != other.id) {
                rs = false;
            }
        }

        return rs;
    }

    @Override
    public int hashCode()
    {
        // Folds the high and low 32 bits of the id together, matching equals, which looks only at
        // the id.
        return (int) (id ^ (id >>> 32));
    }

	@Override
	public Object clone()
	{
		Object newObj = null;
		try {
			// Object.clone makes a shallow copy, so cached strings are shared with the copy; a
			// failure returns null.
			newObj = super.clone();
		} catch (Exception e) {
		}

		return newObj;
	}

	public boolean isUser()
	{
		return this instanceof UserObj;
	}

	public boolean isDepart()
	{
		// The organization node counts as a department even when it is not a DepartObj instance.
		return this instanceof DepartObj || getId() == ContactManager.getOrganizationIdLong();
	}

	public boolean isGroup()
	{
		return this instanceof GroupObj;
	}

	public boolean isWeimi()
	{
		return "5".equals(type);
	}

	public final long getId()
	{
		return id;
	}

	public final String getSId()
	{
        return String.valueOf(getId());
	}

	public final String getFullName()
	{
		return fullname;
	}

	public final String getAvatar()
	{
		// Relative paths get the account's file URI prefix, e.g. "a/b.png" becomes fileUri +
		// "a/b.png"; anything containing "://" is returned unchanged.
		return avatar.length() > 0 && avatar.indexOf("://") < 0 ? (Account.getInstance().getFileUri() + avatar) : avatar;
	}

	public final String getMobile()
	{
		return mobile;
	}

	public char getIndexChar()
	{
		if (0 == indexChar) {
			indexChar = getFirstIndexChar(getFullName());
		}

		return indexChar;
	}

	/**
	 * 全拼音（含有空格）
	 * @return 全拼音
	 */
	public final String getFullPinyinName()
	{
		if (null == pinyinName) {
			pinyinName = converterToPinYin(getFullName());
		}

		return pinyinName;
	}

	public final String getPinyinNameNoSpace()
	{
		if (null == pinyinNsName) {
			// Strips the spaces from the full pinyin, e.g. "zhang san" becomes "zhangsan".
			pinyinNsName = getFullPinyinName().replace(" ", "");
		}

		return pinyinNsName;
	}

	/**
	 * 得到拼音的头字母缩写
	 * @return 拼音的头字母缩写
	 */
	public final String getFirstPinyinName()
	{
		if (null == pinyinAbbrev) {
			final String pinyinStr = getFullPinyinName();

			StringBuilder outString = new StringBuilder(8);
			// change is true at the start and after each space, so the next non-space character is
			// taken as an initial: "zhang san" gives "zs", "abzhang san" gives "as".
			boolean change = true;
			for (int i = 0; i < pinyinStr.length(); ++ i) {
				char c = pinyinStr.charAt(i);
				if (change) {
					if (c != ' ') {
						outString.append(c);
						change = false;
					}
				} else {
					if (c == ' ') {
						change = true;
					}
				}
			}

			pinyinAbbrev = outString.toString();
		}

		return pinyinAbbrev;
	}

	protected final void resetPinyin()
	{
		pinyinName = null;
		pinyinNsName = null;
		pinyinAbbrev = null;
	}

	// setter method

	public void setId(long contactId)
	{
		// Zero is ignored, so this setter never puts the invalid id on a contact.
		if (0 != contactId) {
			id = contactId;
		}
	}

	public void setName(String name)
	{
		// Null or empty names are ignored; an accepted name clears all cached pinyin and the index
		// letter.
		if (name != null && name.length() > 0) {
			fullname = name;
			resetPinyin();
			indexChar = 0;
		}
	}

	public void setAvatar(String url)
	{
		// Null or empty values are ignored, so this setter and setMobile cannot blank a field.
		if (url != null && url.length() > 0) {
			this.avatar = url;
		}
	}

	public void setMobile(String mobile)
	{
		if (mobile != null && mobile.length() > 0) {
			this.mobile = mobile;
		}
	}

	public static void setModifiedFlag()
	{
		// Posts a new ContactChangedEvent to EventBus subscribers; none of the setters here call
		// it.
		de.greenrobot.event.EventBus.getDefault().post(
			ContactChangedEvent.create());
	}
}
