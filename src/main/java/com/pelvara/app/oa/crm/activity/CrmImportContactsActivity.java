/*
 * Lets the user pick entries from the phone's address book and send them to the server as CRM
 * contacts. onCreate asks for READ_CONTACTS if needed; loadPhoneContacts then reads phone rows on
 * a background thread and merges them by contact id, and buildSectionedList sorts them and
 * interleaves one-letter section headers. The result goes to ContactsHandler, which copies it into
 * the contacts and sectionPositions lists that the adapter and index bar hold by reference. The
 * confirm menu item accepts at most one press per 600 ms and calls importSelectedContacts, whose
 * callback marks imported contacts and offers to retry any that stay selected.
 */
package com.pelvara.app.oa.crm.activity;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.adapter.CrmImportContactsAdapter;
import com.pelvara.app.oa.crm.controller.ContactApi;
import com.pelvara.app.oa.crm.event.OnContactListChangedEvent;
import com.pelvara.app.oa.crm.model.PhoneContact;
import com.pelvara.design.SafeClickListener;
import com.pelvara.design.widget.listviewfilter.ui.IndexBarView;
import com.pelvara.design.widget.listviewfilter.ui.PinnedHeaderListView;
import com.pelvara.lib.sdk.log.Logger;
import com.pelvara.lib.sdk.utils.AndroidUtils;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Description 导入联系人
 */
public class CrmImportContactsActivity extends RootActivity {
    private PinnedHeaderListView listView;
    private CrmImportContactsAdapter adapter;
    private TextView loadingTextView;
    /**
     * Flat list for the adapter, with section header Strings interleaved with PhoneContact rows.
     * The adapter and index bar receive this same instance, so it is only cleared and refilled in
     * place, never reassigned.
     */
    private ArrayList<Object> contacts = new ArrayList<>();
    /**
     * Index in contacts of each section header String, in list order; shared by reference in the
     * same way as contacts.
     */
    private ArrayList<Integer> sectionPositions = new ArrayList<>();

    /** 主线程消息处理 */
    private ContactsHandler handler = new ContactsHandler(this);

    /**
     * Message what-codes: 1 carries the loaded list, 2 advances the loading-dots animation.
     */
    private static final int MSG_TYPE_LOAD_CONTACTS = 1;
    private static final int MSG_TYPE_SHOW_LOADING = 2;

    /**
     * Request code for the READ_CONTACTS prompt, matched again in onRequestPermissionsResult.
     */
    private static final int REQUEST_READ_CONTACTS = 1;

    /**
     * 静态Handler, 通过弱引用持有Activity, 避免内存泄漏
     */
    private static class ContactsHandler extends Handler {
        /**
         * Weak so a queued message, including the self-repeating loading tick, does not keep a
         * finished activity alive; once it is collected, messages are dropped.
         */
        private WeakReference<CrmImportContactsActivity> activityRef;

        public ContactsHandler(final CrmImportContactsActivity activity) {
            activityRef = new WeakReference<CrmImportContactsActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final CrmImportContactsActivity activity = activityRef.get();
            if (activity != null) {
                if (msg.what == MSG_TYPE_LOAD_CONTACTS) {
                    activity.dismissLoading();
                    // obj is the two-element array built in buildSectionedList: [0] is the row
                    // list, [1] the header positions.
                    Object[] data = (Object[]) msg.obj;
                    ArrayList<Object> listData = (ArrayList<Object>) data[0];
                    // Refilled in place rather than replaced, because the adapter and index bar
                    // hold these same list objects.
                    activity.contacts.clear();
                    activity.contacts.addAll(listData);
                    ArrayList<Integer> tempSectionPositions = (ArrayList<Integer>) data[1];
                    activity.sectionPositions.clear();
                    activity.sectionPositions.addAll(tempSectionPositions);
                    // Empty when no row had a usable number or the query failed, for example on
                    // SecurityException; the dialog then closes the screen.
                    if (activity.contacts.isEmpty()) {
                        activity.showDialog("", true,
                                "没有读取到手机通讯录，请确保云帆办公拥有访问通讯录的权限。",
                                "确定", new SafeClickListener() {
                                    @Override
                                    public void onSingleClick(View v) {
                                        activity.dismissDialog();
                                        activity.finish();
                                    }
                                });
                    } else {
                        // The pinned header and the index bar are only switched on once there is
                        // data; onCreate keeps the index bar hidden until this point.
                        View header = activity.getLayoutInflater().inflate(R.layout.section_row_view, activity.listView, false);
                        activity.listView.setPinnedHeaderView(header);
                        activity.listView.setIndexBarVisibility(true);
                        activity.adapter.notifyDataSetChanged();
                    }
                } else if (msg.what == MSG_TYPE_SHOW_LOADING && activity.loadingTextView != null) {
                    // The cast needs an Integer tag. Example: tag 4 gives 4 % 3 = 1, so two dots
                    // are shown and the tag becomes 2; the next tick shows three dots and stores
                    // 3, then one dot again.
                    int show = (int) activity.loadingTextView.getTag() % 3;
                    if (show == 0) {
                        activity.loadingTextView.setText("导入中，请稍候.");
                    } else if (show == 1) {
                        activity.loadingTextView.setText("导入中，请稍候..");
                    } else {
                        activity.loadingTextView.setText("导入中，请稍候...");
                    }
                    activity.loadingTextView.setTag(++show);
                    // Reschedules itself every 200 ms, so the animation keeps running while the
                    // activity and loadingTextView exist and this message stays queued.
                    sendEmptyMessageDelayed(MSG_TYPE_SHOW_LOADING, 200);
                }
            }
        }
    }

    /**
     * Plain launch intent; the screen reads no extras.
     */
    public static Intent getIntent(Context context) {
        return new Intent(context, CrmImportContactsActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crm_import_contacts);
        setupToolbar();
        setTitle("选择人员");
        // Section labels from resources; the index bar and the adapter both get this list.
        final List<String> sections = Arrays.asList(getResources().getStringArray(R.array.crm_contact_sections));
        listView = (PinnedHeaderListView) findViewById(R.id.list_view);
        IndexBarView indexBarView = (IndexBarView) getLayoutInflater().inflate(R.layout.index_bar_view, listView, false);
        indexBarView.setSectionArr(sections);
        // The index bar gets the live lists, so it sees the data the handler copies in later.
        indexBarView.setData(listView, contacts, sectionPositions);
        listView.setIndexBarView(indexBarView);
        // Hidden until the handler has non-empty contacts to show.
        listView.setIndexBarVisibility(false);
        View previewView = getLayoutInflater().inflate(R.layout.preview_view, listView, false);
        listView.setPreviewView(previewView);
        adapter = new CrmImportContactsAdapter(this, contacts, sectionPositions, sections);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(adapter);
        // View type 0 is a contact row. The && skips header rows before the crm_contact_import tag
        // is read, and that tag must be a Boolean for the unboxing cast.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //点击未导入的联系人进行勾选
                if (adapter.getItemViewType(position) == 0 &&
                        !(boolean) view.getTag(R.id.crm_contact_import)) {
                    adapter.toggleSelected(position);
                }
            }
        });
        // Any change in selection only updates the count shown in the confirm title.
        adapter.setOnItemSelectListener(new CrmImportContactsAdapter.OnItemSelectListener() {
            @Override
            public void onItemSelected(PhoneContact contact, int selectedNum, boolean isSelected) {
                refreshConfirmTitle();
            }
        });
        // Without the permission, loading waits for onRequestPermissionsResult; if it is denied,
        // only a toast appears and nothing is loaded.
        if (!AndroidUtils.checkPermission(this, Manifest.permission.READ_CONTACTS)) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_CONTACTS},
                    REQUEST_READ_CONTACTS);
        } else {
            loadPhoneContacts();
        }
    }

    /**
     * 权限回调监听
     * @param requestCode 权限码
     * @param permissions 权限
     * @param grantResults 回调结果
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_READ_CONTACTS:
                // An empty result array, as when the prompt is interrupted, counts as a denial.
                if ((grantResults.length > 0) && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    loadPhoneContacts();
                } else {
                    Toast.makeText(this, "未授予读取手机通讯录的权限!", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Time of the last accepted confirm press, used by the 600 ms guard in onOptionsItemSelected.
     */
    private long lastClickTime;

    /**
     * 确定导入所有被选中的联系人
     */
    private void importSelectedContacts() {
        // Covers both an adapter that does not exist yet and an empty selection.
        if ((adapter == null ? 0 : adapter.getSelectedCount()) == 0) {
            Toast.makeText(CrmImportContactsActivity.this, "请选择联系人", Toast.LENGTH_SHORT).show();
            return;
        }
        showLoading();
        ContactApi.importContacts(this, adapter.getSelectedContacts(), new ContactApi.ContactCallback() {
            @Override
            public void onResult(Object... data) {
                //导入成功, 但要区分是否全部成功, 还是部分成功
                List successIdList = (List) data[0];
                // data[0] is taken as the list of ids that succeeded. showImportResultDialog reads
                // what is still selected afterwards, so this update must come before it.
                adapter.addImportedContacts(successIdList);
                dismissLoading();
                refreshConfirmTitle();
                showImportResultDialog();
            }

            @Override
            public void onError(String msg) {
                dismissLoading();
                Toast.makeText(CrmImportContactsActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 根据是否有失败的记录，来显示哪个导入结果
     */
    private void showImportResultDialog() {
        // Selected contacts that remain after addImportedContacts mean part of the import failed;
        // an empty selection means every contact succeeded.
        if (adapter.getSelectedContacts().isEmpty()) {
            //成功
            TextView textView = new TextView(CrmImportContactsActivity.this);
            textView.setText("联系人导入成功");
            textView.setTextSize(16);
            textView.setTextColor(Color.parseColor("#4a4a4a"));
            textView.setGravity(Gravity.CENTER);
            Drawable drawable = getResources().getDrawable(R.drawable.popup_successed);
            // Success icon is a 37 dp square drawn above the text with a 12 dp gap.
            drawable.setBounds(0, 0, AndroidUtils.dipToPx(37), AndroidUtils.dipToPx(37));
            textView.setCompoundDrawablePadding(AndroidUtils.dipToPx(12));
            textView.setCompoundDrawables(null, drawable, null, null);
            EventBus.getDefault().post(new OnContactListChangedEvent());
            showDialog("", true, textView, "我知道了", new SafeClickListener() {
                @Override
                public void onSingleClick(View v) {
                    dismissDialog();
                }
            });
        } else {
            //存在未成功的联系人
            showDialog("导入过程中出现问题", true,
                    "是否继续导入剩余人员？",
                    "继续", new SafeClickListener() {
                        @Override
                        public void onSingleClick(View v) {
                            dismissDialog();
                            // Retries with whatever is still selected and goes back through the
                            // empty-selection check.
                            importSelectedContacts();
                        }
                    }, "取消", new SafeClickListener() {
                        @Override
                        public void onSingleClick(View v) {
                            dismissDialog();
                        }
                    });
        }
    }

    /**
     * 根据当前选中人数，刷新导入标题
     */
    private void refreshConfirmTitle() {
        // For example, 3 selected gives 确定(3), and 0 gives plain 确定.
        int selectedCount = adapter == null ? 0 : adapter.getSelectedCount();
        // confirmItem is null until onCreateOptionsMenu runs, so calls made before then change
        // nothing.
        if (confirmItem != null) {
            if (selectedCount == 0) {
                confirmItem.setTitle("确定");
            } else {
                confirmItem.setTitle("确定(" + selectedCount + ")");
            }
        }
    }

    /*
     * 读取手机通讯录中的电话号码
     */
    private void loadPhoneContacts() {
        showLoading();
        // The query and parsing run off the main thread; results reach the UI only through handler
        // or runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ContentResolver resolver = getContentResolver();
                // The projection uses raw column names, while the indexes below are looked up
                // through ContactsContract constants.
                String[] params = {"display_name", "data1", "photo_uri", "contact_id"};
                Cursor cursor = null;
                Logger.startRecordFunc("import_contacts_info");
                try {
                    cursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, params,
                            null, null, null);
                } catch (SecurityException e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(CrmImportContactsActivity.this, "未授予读取手机通讯录的权限!", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
                List<PhoneContact> tempContacts = new ArrayList<>();
                Map<String, PhoneContact> map = new HashMap<>();
                if (cursor != null) {
                    try {
                        if (cursor.moveToFirst()) {
                            int idIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID);
                            int displayNameIndex = cursor.getColumnIndex(ContactsContract.Data.DISPLAY_NAME);
                            int photoUriIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_URI);
                            int phoneNumberIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                            do {
                                // 得到手机号码
                                String phoneNumber = cursor.getString(phoneNumberIndex);
                                // 当手机号码为空或者为空字段 跳过当前循环
                                if (TextUtils.isEmpty(phoneNumber)) {continue;}
                                // 过滤空格及"-"等分隔符
                                String number = phoneNumber.trim();
                                // Keeps digits only, e.g. "(12) 3-45" becomes "12345"; a leading +
                                // is dropped as well.
                                String phoneNumberVal = "";
                                int length = number.length();
                                for (int i = 0; i < length; i++) {
                                    char single = number.charAt(i);
                                    if (single >= '0' && single <= '9') {
                                        phoneNumberVal += single;
                                    }
                                }
                                // A number that contains no digits at all is skipped.
                                if (!TextUtils.isEmpty(phoneNumberVal)) {
                                    PhoneContact phoneContact;
                                    String contactId = cursor.getString(idIndex);
                                    // The cursor has one row per phone number, so one contact id
                                    // can repeat; its numbers collect on a single PhoneContact.
                                    if (map.containsKey(contactId)) {
                                        phoneContact = map.get(contactId);
                                    } else {
                                        phoneContact = new PhoneContact();
                                        phoneContact.mContactId = cursor.getString(idIndex);
                                        phoneContact.mDisplayName = cursor.getString(displayNameIndex);
                                        phoneContact.mAvatarUri = cursor.getString(photoUriIndex);
                                    }
                                    phoneContact.mPhoneNumber.add(phoneNumberVal);
                                    // A contact enters the map only once isValid passes. Until
                                    // then, its next row creates a fresh object and drops the
                                    // numbers gathered so far.
                                    if (phoneContact.isValid()) {
                                        map.put(contactId, phoneContact);
                                    }
                                }
                            } while (cursor.moveToNext());
                        }
                    } finally {
                        // Closed in finally so that an exception while reading rows still releases
                        // the cursor.
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                }
                Logger.endRecordFunc("import_contacts_info");
                // Order here is HashMap iteration order; sorting happens later in
                // buildSectionedList.
                for (Map.Entry<String, PhoneContact> pair : map.entrySet()) {
                    tempContacts.add(pair.getValue());
                }
                // Always called, even with an empty map, so the handler always gets a result
                // message.
                buildSectionedList(tempContacts);
            }
        }).start();
    }

    /**
     * 用姓名拼音构建分组的Contact
     *
     * @param src 原数据, 未排序, 无分组信息
     */
    private void buildSectionedList(List<PhoneContact> src) {
        List<Object> resultList = new ArrayList<>();
        List<Integer> positions = new ArrayList<>();
        if (!src.isEmpty()) {
            Logger.startRecordFunc("time-pinyin-contacts");
            assignPinyinNames(src);
            Logger.endRecordFunc("time-pinyin-contacts");
            Logger.startRecordFunc("time-sort-contacts");
            // Sorts with PhoneContact's own compareTo; the grouping loop below only merges rows
            // whose sections are adjacent after this sort.
            Collections.sort(src);
            Logger.endRecordFunc("time-sort-contacts");
            String lastSection = "";
            for (int i = 0; i < src.size(); i++) {
                // Section is the first pinyin character, uppercased. A letter or digit is its own
                // section and anything else goes under #, e.g. "alice" gives A, "3m" gives 3 and
                // "@x" gives #.
                String section = src.get(i).mPinyinName.substring(0, 1).toUpperCase(Locale.US);
                if (!section.matches("[A-Z]") && !TextUtils.isDigitsOnly(section)) {
                    section = "#";
                }
                // A header is added only when the section changes. For example, alice, amy, bob
                // give [A, alice, amy, B, bob] with positions [0, 3].
                if (lastSection.equals(section)) {
                    resultList.add(src.get(i));
                }else {
                    lastSection = section;
                    resultList.add(lastSection);
                    resultList.add(src.get(i));
                    positions.add(resultList.indexOf(lastSection));
                }
            }
        }
        // Sent from the loader thread; the handler copies both lists on the main thread.
        Message handleData = handler.obtainMessage(MSG_TYPE_LOAD_CONTACTS);
        handleData.obj = new Object[] {resultList, positions};
        handler.sendMessage(handleData);
    }

    /**
     * 为联系人填充汉语拼音
     *
     * @param list 待填充的联系人列表
     */
    private void assignPinyinNames(List<PhoneContact> list) {
        for (PhoneContact contact : list) {
            // Runs once per contact before sorting, and mDisplayName goes straight into
            // converterToPinYin.
            contact.mPinyinName = converterToPinYin(contact.mDisplayName);
        }
    }

    /**
     * Assigned in onCreateOptionsMenu and null before the menu exists.
     */
    private MenuItem confirmItem;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.crm_right_text, menu);
        // Kept so that refreshConfirmTitle can show the selected count.
        confirmItem = menu.findItem(R.id.tv_right);
        confirmItem.setTitle("确定");
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //强制延时600ms选择, 防止多次点击弹窗
        if (item.getItemId() == R.id.tv_right) {
            long currentTime = System.currentTimeMillis();
            // A press within 600 ms of the last accepted one is ignored; with abs, a clock moved
            // back by more than 600 ms still lets a press through.
            if (Math.abs(currentTime - lastClickTime) > 600) {
                lastClickTime = currentTime;
                importSelectedContacts();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * 将字符串中的中文转化为拼音,其他字符保留,结果转为小写
     *
     * @param inputString 输入的字符串
     * @return 转化后的结果, 拼音格式错误时为null
     */
    public static String converterToPinYin(String inputString) {
        // inputString must not be null; toCharArray would throw otherwise.
        char[] input = inputString.toCharArray();
        String output = "";
        net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat format = new net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat();
        format.setCaseType(net.sourceforge.pinyin4j.format.HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(net.sourceforge.pinyin4j.format.HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
        try {
            for (char curchar : input) {
                //如果为中文
                if (curchar >= '\u4e00' && curchar <= '\u9fa5') {
                    String[] temp = net.sourceforge.pinyin4j.PinyinHelper.toHanyuPinyinStringArray(curchar, format);
                    if (temp != null) {
                        // Only the first array entry is used, and a null array adds a ? instead.
                        output += temp[0];
                    } else {
                        output += "?";
                    }
                } else {
                    output += curchar;
                }
            }
            // Lowercasing applies to the whole result, so "Bob" becomes "bob".
            output = output.toLowerCase();
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            e.printStackTrace();
            // A format error makes the whole result null rather than a partial string.
            output = null;
        }
        return output;
    }
}
