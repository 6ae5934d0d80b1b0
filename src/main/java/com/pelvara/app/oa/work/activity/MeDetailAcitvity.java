/*
 * Shows and edits the signed-in user's own profile. On create it takes a clone of the cached
 * contact and binds the views, then fetches the profile and fills the views in refreshProfile
 * whether the fetch succeeds or fails. Single text fields are edited in a MaterialDialog and sent
 * one at a time through saveField, whose FieldSaveCallback updates the working contact, the
 * contact cache and the view only after the server reports success. The birthday goes through a
 * date picker, and the avatar goes through camera or album, crop and upload before a full profile
 * PUT in updateProfile. The year, month and day fields are shared by the picker listener,
 * setDateFromString and resetDateToToday, and ProfileChangedEvent is posted on EventBus after a
 * full update and on every back press.
 */
package com.pelvara.app.oa.work.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.airbnb.deeplinkdispatch.DeepLink;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.views.ExpandableTextView;
import com.pelvara.app.oa.core.views.PhotoEditorView;
import com.pelvara.app.oa.file.model.QiniuFile;
import com.pelvara.app.oa.file.upload.QiniuUploader;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.dialog.TimePickerDialog;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.account.model.Profile;
import com.pelvara.lib.account.store.SettingsStore;
import com.pelvara.lib.sdk.log.Logger;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.ResponseCallback;
import com.pelvara.lib.sdk.utils.AndroidUtils;
import com.pelvara.lib.sdk.utils.AppHelper;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.ImageUtil;
import com.pelvara.lib.sdk.utils.JsonUtils2;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.pelvara.lib.statistic.StatisticFacade;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactManager;
import com.lanritor.contact.UserObj;
import com.lanritor.file.util.PhotoUtils;

import de.greenrobot.event.EventBus;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered for the deep link below, so this screen can be opened by URI as well as by an
 * explicit Intent.
 */
@DeepLink("qywzk://setting/me")
public class MeDetailAcitvity extends BaseActivity implements View.OnClickListener {

    /**
     * Codes passed as editType to showEditDialog, where they choose the server field and the save
     * callback; a code with no case there, such as EDIT_TYPE_NAME, leaves field null and nothing
     * is sent.
     */
    public static final int EDIT_TYPE_NAME = 1;
    public static final int EDIT_TYPE_JOB = 2;
    public static final int EDIT_TYPE_MOBILE = 3;
    public static final int EDIT_TYPE_PHONE = 4;
    public static final int EDIT_TYPE_EMAIL = 5;
    public static final int EDIT_TYPE_QQ = 6;
    /**
     * Request codes for ActivityCompat.requestPermissions; onRequestPermissionsResult maps them
     * back to takePhoto or pickPhoto once the permission is granted.
     */
    public static final int PERMISSION_CAMERA = 17;
    public static final int PERMISSION_STORGE = 18;

    private TextView companyView; // 所属公司
    private ExpandableTextView departmentView; // 所属部门
    private TextView jobTitleView; // 职位
    private TextView nameView; // 名字
    private TextView snView; // 序列号
    private TextView entryDateView; // 入职日期
    private TextView birthdayView; //生日
    private TextView mobileView; //手机
    private TextView phoneView; //电话
    private TextView qqView; //qq
    private TextView emailView; //邮箱
    private TextView personalNoteView; //个人签名
    private PhotoEditorView avatarView; // 头像
    /**
     * Set by the birthday click before the picker opens; onDatePicked writes the picked date text
     * into it, so it must be non-null whenever the positive button can fire.
     */
    private TextView pendingDateView;//需要选择日期的控件
    private Account account;  // 当前用户的信息
    /**
     * Date shared by the picker with a 1-based month: a date in the third month has Calendar.MONTH
     * 2 and is stored here as month 3.
     */
    private int year;
    private int month;
    private int day;
    /**
     * Chooses the branch in onDatePicked; only the birthday click sets it, to true.
     */
    private boolean pickingBirthday = false;
    /**
     * Working copy obtained through clone() in onCreate; each successful save writes it back with
     * ContactManager.putContact.
     */
    private UserObj currentUser;
    private ImageView arrowView;
    /**
     * Path returned by PhotoUtils.takePhoto; onActivityResult compresses and crops that file, then
     * clears the field.
     */
    private String cameraPath;
    private View redTipView;
    /**
     * Id of the last uploaded avatar; updateProfile adds the avatar key only when this is
     * non-empty, so after one upload every later full update sends it again.
     */
    private String avatarId = null;

    @Override
    protected void onResume() {
        super.onResume();
        // Resets the picker date on every resume; the birthday click then overwrites it from the
        // shown birthday, and if that text is empty or unparsable the picker opens on today.
        resetDateToToday();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_poserdetails_layout);

        account = Account.getInstance();
        // Requires the account's user id to resolve to a cached contact; the cast relies on
        // clone() returning a UserObj.
        currentUser = (UserObj) UserObj.fromUserId(account.getUserId()).clone();

        // initViews must run before profileExec, because refreshProfile, called from its
        // callbacks, writes into the views found there.
        initToolbar2();
        initViews();
        profileExec();
    }


    /**
     * Finds the views and routes the edit rows to onClick; the email row is hidden when mail is
     * not enabled, so EDIT_TYPE_EMAIL can only be reached when it is.
     */
    protected void initViews() {
        birthdayView = (TextView) findViewById(R.id.birthday);
        companyView = (TextView) findViewById(R.id.company);
        departmentView = (ExpandableTextView) findViewById(R.id.department);
        snView = (TextView) findViewById(R.id.sn);
        entryDateView = (TextView) findViewById(R.id.entrydate);
        qqView = (TextView) findViewById(R.id.qq);
        personalNoteView = (TextView) findViewById(R.id.personal_note);
        avatarView = (PhotoEditorView) findViewById(R.id.avatar);
        avatarView.setEditorListener(new AvatarPicker());
        arrowView = (ImageView) findViewById(R.id.icon_arrow_common);
        redTipView = findViewById(R.id.red_tip);

        findViewById(R.id.avatar_layout).setOnClickListener(this);
        findViewById(R.id.btn_birthday).setOnClickListener(this);
        findViewById(R.id.btn_name).setOnClickListener(this);
        findViewById(R.id.btn_mobile).setOnClickListener(this);
        findViewById(R.id.btn_phone).setOnClickListener(this);
        findViewById(R.id.btn_email).setOnClickListener(this);
        findViewById(R.id.btn_qq).setOnClickListener(this);

        if (!Account.getInstance().mailEnabled()) {
            findViewById(R.id.btn_email).setVisibility(View.GONE);
        }

        findViewById(R.id.btn_personal_note).setOnClickListener(this);

        jobTitleView = (TextView) findViewById(R.id.position_detail_tv);
        mobileView = (TextView) findViewById(R.id.mobile_num_tv);
        phoneView = (TextView) findViewById(R.id.tel_num_tv);
        emailView = (TextView) findViewById(R.id.email_detail_tv);
        nameView = (TextView) findViewById(R.id.name);

        setTitle(R.string.meinfo);
    }

    /**
     * Fills every view from Account and the cached current contact. Runs after the profile fetch
     * and again after the personal note is saved.
     */
    private void refreshProfile() {

        final UserObj user = ContactManager.getCurrentUser();
        // A setAvatar extra opens the avatar chooser once; the extra is removed so that later
        // refreshes, such as after a note save, do not open it again.
        boolean setAvatar = getIntent().getBooleanExtra("setAvatar", false);
        if (setAvatar) {
            getIntent().removeExtra("setAvatar");
            AvatarPicker picker = new AvatarPicker();
            picker.showAvatarOptions();
            avatarView.setEditorListener(picker);
        }

        nameView.setText(account.getUserName());

        if (SettingsStore.getInstance().getUserStatus()) {
            mobileView.setText(account.getMobile());
        } else {
            mobileView.setText("10000000000");
        }

        phoneView.setText(account.getPhone());
        // An empty introduction shows blank text, while an empty email shows the unbound string,
        // the same as the email save callback does.
        if (TextUtils.isEmpty(user.getIntroduction())) {
            personalNoteView.setText("");
        } else {
            personalNoteView.setText(user.getIntroduction());
        }
        if (TextUtils.isEmpty(user.getEmail())) {
            emailView.setText(R.string.unbinded);
        } else {
            emailView.setText(user.getEmail());
        }
        companyView.setText(account.getOrganizationName());
        snView.setText(account.getProfile().sn);
        jobTitleView.setText(user.getJobTitle());
        // Both dates are stored as strings and shown in ISO form; setDateFromString later parses
        // the birthday text back with the matching yyyy-MM-dd pattern.
        entryDateView.setText(DateUtils.formatDateIso(user.getJoinAt()));
        birthdayView.setText(DateUtils.formatDateIso(user.getBirthday()));
        departmentView.setSingleLine(false);
        departmentView.setText(Contact.buildContactsString(ContactManager.getInstance().getCurrentUserDeparts()));
        // The line count is only known after layout, so the check is posted to the view.
        // Multi-line department text collapses to one line and shows an arrow that toggles
        // expansion; single-line text is right-aligned and the arrow is hidden.
        departmentView.post(new Runnable() {
            @Override
            public void run() {
                if (departmentView.getLineCount() > 1) {
                    departmentView.setSingleLine(true);
                    departmentView.setGravity(Gravity.LEFT);
                    arrowView.setVisibility(View.VISIBLE);
                    arrowView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The return value of btnOnClick picks the icon: true shows the down
                            // arrow, false the up arrow.
                            Boolean flag = Boolean.valueOf(departmentView.btnOnClick());
                            if (flag) {
                                arrowView.setImageDrawable(getResources().getDrawable(R.drawable.detail_icon_down));
                            } else {
                                arrowView.setImageDrawable(getResources().getDrawable(R.drawable.detail_icon_up));
                            }
                        }
                    });
                } else {
                    departmentView.setGravity(Gravity.RIGHT);
                    arrowView.setVisibility(View.INVISIBLE);
                }
            }
        });
        qqView.setText(account.getQQ());
        // With an avatar set, the small-size image URL is shown; otherwise a bundled resource URI
        // is shown.
        if (!TextUtils.isEmpty(account.getAvatar())) {
            avatarView.setImageURI(ImageUtil.getImageUrl(account.getAvatar(), ImageUtil.ImageType.IAMGAE_SMALL));
        } else {
            avatarView.setImageURI(Uri.parse("res:///2130839187"));
        }
        // The red tip marks a default avatar; updateProfile hides it once an update carrying an
        // uploaded avatar URL succeeds.
        if (account.isDefaultAvatar()) {
            redTipView.setVisibility(View.VISIBLE);
        } else {
            redTipView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.avatar_layout:
                AvatarPicker picker = new AvatarPicker();
                picker.showAvatarOptions();//弹出头像选择对话框
                StatisticFacade.trackEvent("M10514");//点击头像，进入头像截图
                break;

            case R.id.btn_mobile:
                // Phone, mobile and QQ prefill from the text shown in their views, so whatever
                // refreshProfile displayed becomes the starting input.
                showEditDialog(InputType.TYPE_CLASS_PHONE, mobileView.getText().toString(), EDIT_TYPE_MOBILE);
                StatisticFacade.trackEvent("");//点击手机，进入编辑手机号
                break;

            case R.id.btn_phone:
                showEditDialog(InputType.TYPE_CLASS_PHONE, phoneView.getText().toString(), EDIT_TYPE_PHONE);
                StatisticFacade.trackEvent("");//点击电话号码，进入编辑电话号码
                break;

            case R.id.btn_email:
                // Email prefills from the contact record, not from the view, so the unbound
                // placeholder text is never offered as input.
                showEditDialog(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, currentUser.getEmail(), EDIT_TYPE_EMAIL);
                break;

            case R.id.btn_qq:
                showEditDialog(InputType.TYPE_CLASS_PHONE, qqView.getText().toString(), EDIT_TYPE_QQ);
                StatisticFacade.trackEvent("");//点击qq，进入编辑qq
                break;
            case R.id.btn_birthday:
                // Seeds year/month/day from the shown birthday before the dialog is built, because
                // buildDatePickerDialog reads these fields only at build time.
                setDateFromString(birthdayView.getText().toString());
                pendingDateView = birthdayView;
                pickingBirthday = true;
                // The dialog is reused while it exists; onDatePicked sets it to null, so the next
                // click builds a fresh one from the current values.
                if (datePickerDialog == null) {
                    datePickerDialog = buildDatePickerDialog();
                }
                datePickerDialog.setCanceledOnTouchOutside(true);
                if (!datePickerDialog.isShowing()) {
                    datePickerDialog.show();
                }
                StatisticFacade.trackEvent("");//点击生日，进入编辑生日
                break;

            case R.id.btn_personal_note:
                EditPersonalNoteActivity.NoteParams params = new EditPersonalNoteActivity.NoteParams();
                params.text = currentUser.getIntroduction();
                // The validator returns true at once while the save runs; the note screen is
                // closed only from onSaved, so a failed save leaves it open and saveField shows
                // the server message.
                params.callback = new EditPersonalNoteActivity.TextValidator() {
                    @Override
                    public boolean validate(String content) {
                        saveField("introduction", content, new FieldSaveCallback() {
                            @Override
                            public void onSaved(String field, String value) {
                                currentUser.setIntroduction(value);
                                ContactManager.getInstance().putContact(currentUser);
                                refreshProfile();
                                EditPersonalNoteActivity.closeActivity();
                            }
                        });
                        return true;
                    }
                };
                EditPersonalNoteActivity.runActivity(this, params);
                break;
        }
    }

    /**
     * Sends the whole profile in one PUT, taking name, QQ and email from account and the rest from
     * currentUser. On success it updates Account from the response, records avatarUrl on the
     * contact when one was given, caches the contact and posts ProfileChangedEvent.
     */
    private void updateProfile(final String avatarUrl) {
        JSONObject bodyObj = new JSONObject();
        try {
            bodyObj.put("fullname", account.getUserName());
            if (!TextUtils.isEmpty(avatarId))
                bodyObj.put("avatar", avatarId);
            bodyObj.put("birthday", currentUser.getBirthday());
            bodyObj.put("joinedAt", currentUser.getJoinAt());
            bodyObj.put("phone", currentUser.getPhone());
            bodyObj.put("jobTitle", currentUser.getJobTitle());
            bodyObj.put("qq", account.getQQ());
            bodyObj.put("email", account.getEmail());
            bodyObj.put("mobile", currentUser.getMobile());
            bodyObj.put("introduction", currentUser.getIntroduction());
        } catch (JSONException e) {
            Logger.printException(e);
        }
        PelvaraRestClient.putWithResultCallback(this, "profile", null, bodyObj.toString(),
                new ResponseCallback<WbgResponse<Profile.ProfileBean>>() {
                    @Override
                    public void onSuccess(WbgResponse<Profile.ProfileBean> response) {
                        showToast("修改成功");
                        account.update(response.data);
                        if (!TextUtils.isEmpty(avatarUrl)) {
                            currentUser.setAvatar(avatarUrl);
                            redTipView.setVisibility(View.GONE);
                        }
                        ContactManager.getInstance().putContact(currentUser);
                        EventBus.getDefault().post(new ProfileChangedEvent(currentUser.getSId()));
                    }
                });
    }

    /**
     * 弹出输入框
     *
     * @param inputType 输入类型
     * @param text      显示在输入框的内容
     * @param editType  区分编辑type
     */
    private void showEditDialog(int inputType, String text, final int editType) {
        MaterialDialog.Builder materialDialogBuilder = new MaterialDialog.Builder(this);
        materialDialogBuilder.title("请输入");
        if (editType == EDIT_TYPE_EMAIL) {
            materialDialogBuilder.inputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        }
        materialDialogBuilder.inputType(inputType).positiveText(R.string.okay_action);
        materialDialogBuilder.input("", text, new MaterialDialog.InputCallback() {
            @Override
            public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                // Input is trimmed before validation and saving, so surrounding spaces never reach
                // the server or the view.
                String text = input.toString().trim();
                String field = null;
                FieldSaveCallback callback = null;
                switch (editType) {
                    case EDIT_TYPE_JOB:
                        field = "jobTitle";
                        callback = new FieldSaveCallback() {
                            @Override
                            public void onSaved(String field, String value) {
                                currentUser.setJobTitle(value);
                                ContactManager.getInstance().putContact(currentUser);
                                jobTitleView.setText(value);
                            }
                        };
                        break;
                    case EDIT_TYPE_MOBILE:
                        field = "mobile";
                        callback = new FieldSaveCallback() {
                            @Override
                            public void onSaved(String field, String value) {
                                currentUser.setMobile(value);
                                ContactManager.getInstance().putContact(currentUser);
                                mobileView.setText(value);
                            }
                        };
                        break;
                    case EDIT_TYPE_PHONE:
                        field = "phone";
                        callback = new FieldSaveCallback() {
                            @Override
                            public void onSaved(String field, String value) {
                                currentUser.setPhone(value);
                                ContactManager.getInstance().putContact(currentUser);
                                phoneView.setText(value);
                            }
                        };
                        break;
                    case EDIT_TYPE_EMAIL:
                        // An invalid address shows an alert and returns before field is set, so no
                        // request is made.
                        if (!StringUtils.isEmail(text)) {
                            new AlertDialog.Builder(MeDetailAcitvity.this, R.style.AppTheme_Dialog)
                                    .setTitle("请输入有效的邮箱地址").setNegativeButton("我知道了", null)
                                    .show();
                            return;
                        }
                        field = "email";
                        callback = new FieldSaveCallback() {
                            @Override
                            public void onSaved(String field, String value) {
                                currentUser.setEmail(value);
                                ContactManager.getInstance().putContact(currentUser);
                                // A saved empty value shows the unbound text, matching what
                                // refreshProfile shows for an empty email.
                                if (TextUtils.isEmpty(value)) {
                                    emailView.setText(R.string.unbinded);
                                } else {
                                    emailView.setText(value);
                                }
                            }
                        };
                        break;
                    case EDIT_TYPE_QQ:
                        field = "qq";
                        callback = new FieldSaveCallback() {
                            @Override
                            public void onSaved(String field, String value) {
                                currentUser.setQqId(value);
                                ContactManager.getInstance().putContact(currentUser);
                                qqView.setText(value);
                            }
                        };
                        break;
                }
                // field stays null for edit types without a case, and in that case no request is
                // sent.
                if (field != null) {
                    saveField(field, text, callback);
                }

            }
        });


        MaterialDialog dialog = materialDialogBuilder.build();
        dialog.show();

    }

    /**
     * Built lazily by the birthday click and dropped in onDatePicked, so each confirmed pick
     * causes the next open to start from fresh values.
     */
    private Dialog datePickerDialog;  //选择日期的布局
    /**
     * Copies each date the picker reports into year/month/day; onDatePicked reads these fields,
     * not the values passed to the positive listener.
     */
    private TimePickerDialog.OnDateSetListener dateListener = new TimePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(int year, int month, int day, int hourOfDay, int minute, int second, int halfDay) {
            MeDetailAcitvity.this.year = year;
            MeDetailAcitvity.this.month = month;
            MeDetailAcitvity.this.day = day;
        }
    };

    protected Dialog buildDatePickerDialog() {
        // Seeds the picker from the current year, month and day fields; the positive button ends
        // in onDatePicked and the negative button in dateListener.
        TimePickerDialog.Builder builder = new TimePickerDialog.Builder(this)
                .addFlags(7)
                .setDate(year, 100, 100)
                .setMonth(month)
                .setDay(day)
                .setDateSetListener(dateListener)
                .setPositiveListener(new TimePickerDialog.OnTimeClickListener() {
                    @Override
                    public void onClick(View view, int year, int month, int day, int hour, int minute, int second, int halfDay) {
                        onDatePicked();
                    }
                })
                .setNegativeListener(new TimePickerDialog.OnTimeClickListener() {
                    @Override
                    public void onClick(View view, int year, int month, int day, int hour, int minute, int second, int halfDay) {
                        // The negative button still stores the shown date in year/month/day
                        // through dateListener, although nothing is saved.
                        dateListener.onDateSet(year, month, day, hour, minute, second, halfDay);
                    }
                });
        return builder.build();
    }

    private void onDatePicked() {
        // Builds the date text without zero padding: month 3 and day 7 give text ending in -3-7.
        String date = year + "-" + month + "-" + day;
        // time stays 0 if parsing throws, and that 0 is then stored as the string value.
        long time = 0;
        if (pickingBirthday) {
            try {
                time = StringUtils.parseDate(date);
            } catch (ParseException e) {
                Logger.printException(e);
            }
            currentUser.setBirthday(String.valueOf(time));
        } else {
            try {
                time = StringUtils.parseChineseDate(date);
            } catch (ParseException e) {
                Logger.printException(e);
            }
            currentUser.setJobTitle(String.valueOf(time));
            ContactManager.getUser(account).setJoinAt(String.valueOf(time));
        }
        // The view shows the unpadded text until the next refreshProfile reformats it; the dialog
        // is dropped so the next pick rebuilds it, and then the full profile is sent without an
        // avatar URL.
        pendingDateView.setText(date);
        datePickerDialog = null;
        //自定义日期控件，点确定直接更新用户信息
        updateProfile((String) null);
    }

    /**
     * Parses yyyy-MM-dd text into the shared fields with a 1-based month. Empty text or a parse
     * failure leaves the fields unchanged, which after onResume means today.
     */
    private void setDateFromString(String date) {
        try {
            if (!TextUtils.isEmpty(date)) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy'-'MM'-'dd");
                Date time = sdf.parse(date);
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(time);
                year = calendar.get(Calendar.YEAR);
                month = calendar.get(Calendar.MONTH) + 1;
                day = calendar.get(Calendar.DAY_OF_MONTH);
            }

        } catch (ParseException e) {
            Logger.printException(e);
        }
    }

    private void resetDateToToday() {

        // Uses the same 1-based month convention as setDateFromString, so the picker receives both
        // kinds of seed in one form.
        Calendar calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH) + 1;
        day = calendar.get(Calendar.DAY_OF_MONTH);
    }

    @Override
    public void showToast(String content) {
        Toast.makeText(this, content, Toast.LENGTH_SHORT).show();
    }

    private void takePhoto() {
        // Checks the permission again even when called from the grant callback, and keeps the
        // returned path so onActivityResult can compress and crop that file.
        if (AndroidUtils.checkPermission(this, Manifest.permission.CAMERA)) {
            cameraPath = PhotoUtils.takePhoto(this);
        } else {
            showToast("权限被禁止，无法拍照");
        }
    }

    private void pickPhoto() {
        // Opens the album only when storage read permission is held; otherwise only the denial
        // toast is shown.
        if (AndroidUtils.checkPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            PhotoUtils.startAlbumWithCount(this, 7);
        } else {
            showToast("权限被禁止，无法选择本地图片");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first grant result is read, since each request asks for a single permission; a
        // denial or an empty result, as from a cancelled request, shows the matching toast.
        if (requestCode == PERMISSION_STORGE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                pickPhoto();
            } else {
                showToast("权限被禁止，无法选择本地图片");
            }
        } else if (requestCode == PERMISSION_CAMERA) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                takePhoto();
            } else {
                showToast("权限被禁止，无法拍照");
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK is ignored, including cancelled crops and captures.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            // The album result crops the first path in pathList; later entries are ignored.
            case 3:
                if (data != null && data.getStringArrayListExtra("pathList").size() > 0) {
                    String path = data.getStringArrayListExtra("pathList").get(0);
                    Logger.log("select pic", "path " + path);
                    PhotoUtils.startCrop(this, this, path);
                }
                break;
            case 1:
                if (cameraPath != null) {
                    // The captured file is compressed first, and the crop then starts from the
                    // compressed path.
                    cameraPath = PhotoUtils.compressImageFile(cameraPath);
                    PhotoUtils.startCrop(this, this, cameraPath);
                }
                // Cleared even when already null, so a later result cannot reuse an old capture
                // path.
                cameraPath = null;
                break;
            case 2:
                String cropPath = data.getStringExtra("path");
                if (cropPath != null) {
                    // The cropped file is shown before the upload finishes, so the new picture
                    // appears even if the upload then fails.
                    avatarView.setImageURI(Uri.parse("file://" + cropPath));
                    uploadAvatar(cropPath);
                }
                break;
            default:
                break;
        }
    }

    private void uploadAvatar(String filePath) {
        // Both outcomes dismiss the dialog. A null file or an empty id counts as failure; on
        // success the id is kept for updateProfile and the file URL is passed to it, so the
        // contact's avatar changes only after the PUT succeeds.
        QiniuUploader.uploadFile(filePath, new QiniuUploader.UploadCallback() {
            @Override
            public void onComplete(@Nullable QiniuFile file) {
                dismissDialog();
                if (file == null || TextUtils.isEmpty(file.id)) {
                    AppHelper.showToast("上传失败");
                } else {
                    avatarId = file.id;
                    updateProfile(file.url);
                }
            }
            @Override
            public void onError() {
                dismissDialog();
                Toast.makeText(getBaseContext(), getString(R.string.text_upload_pic_fail), Toast.LENGTH_SHORT).show();
            }

        });
    }

    /**
     * Carries a user id on the default EventBus: the contact's sId after updateProfile, and the
     * account's user id on back press.
     */
    public class ProfileChangedEvent {
        public String sId;

        public ProfileChangedEvent(String sId) {
            this.sId = sId;
        }
    }

    public void profileExec() {
        // Shows a progress dialog, then fetches the profile. Account is updated only when data is
        // present, and both success and error call refreshProfile, so the views are filled from
        // cached values either way; onFinish dismisses the dialog.
        showDialog(getResources().getString(R.string.login_dialog));
        PelvaraRestClient.getWithResultCallback(this, "auth/profile", null,
                new ResponseCallback<WbgResponse<Profile>>() {
                    @Override
                    public void onSuccess(WbgResponse<Profile> profileWbgResponse) {
                        if(profileWbgResponse.data !=null){
                        Account.getInstance().update(profileWbgResponse.data);
                        }
                        refreshProfile();
                    }
                    @Override
                    public void onError(String errorCode, String errorMsg) {
                        refreshProfile();
                        Toast.makeText(MeDetailAcitvity.this, errorMsg, Toast.LENGTH_SHORT).show();
                    }
                    @Override
                    public void onFinish() {
                        dismissDialog();
                    }
                });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Posted on every back press, whether or not anything was edited, so listeners can reload
        // the profile.
        EventBus.getDefault().post(new ProfileChangedEvent(account.getUserId()));
        finish();
    }

    /**
     * Serves as the PhotoEditorView listener and as the camera or album chooser; a new instance is
     * created for each use.
     */
    public class AvatarPicker implements DialogInterface.OnClickListener, PhotoEditorView.EditorListener {

        @Override
        public void onEditorAction(int which) {
            // Only editor action 1 opens the chooser; other values are ignored.
            if (which == 1) {
                showAvatarOptions();
            }
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            showToast("photo click");
            dialog.dismiss();
        }

        //弹出头像选择对话框
        public void showAvatarOptions() {
            // Skips the dialog while the activity is finishing, so no dialog is attached to a
            // closing window.
            if (MeDetailAcitvity.this.isFinishing()) {
                return;
            }
            ContextThemeWrapper context = new ContextThemeWrapper(MeDetailAcitvity.this, android.R.style.Theme_Light);
            String[] options = new String[]{
                    getString(R.string.take_photo),
                    getString(R.string.pick_photo)
            };
            AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AppTheme_Dialog);
            builder.setTitle(R.string.attachToContact);
            builder.setItems(options, new DialogInterface.OnClickListener() {
                @Override
                @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Item 0 is the camera and item 1 the album, matching the order of options.
                    // Each checks its permission first and otherwise requests it with the code
                    // that onRequestPermissionsResult maps back to the same action.
                    switch (which) {
                        case 0:
                            StatisticFacade.trackEvent("");//我的头像中的拍照按钮点击次数统计
                            if (hasPermission2(Manifest.permission.CAMERA)) {
                                takePhoto();
                            } else {
                                ActivityCompat.requestPermissions(MeDetailAcitvity.this, new String[]{Manifest.permission.CAMERA}, PERMISSION_CAMERA);
                            }
                            break;
                        case 1:
                            StatisticFacade.trackEvent("");//我的头像中的选择图片按钮点击次数统计
                            if (hasPermission2(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                                pickPhoto();
                            } else {
                                ActivityCompat.requestPermissions(MeDetailAcitvity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSION_STORGE);
                            }
                            break;
                    }
                }
            });
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        }
    }

    /**
     * Helper method for updating a particular field on the backend
     */
    void saveField(final String field, final String value, final FieldSaveCallback callback) {
        AppHelper.showProgress("请稍候...");
        PelvaraRestClient.JsonCallback successCallback = new PelvaraRestClient.JsonCallback() {
            @Override
            public void onJsonObject(String succMsg, JSONObject response) {
                AppHelper.dismissProgress();
                if (callback != null) {
                    callback.onSaved(field, value);
                }
                showToast("修改成功");

            }
        };
        PelvaraRestClient.FailureCallback failureCallback = new PelvaraRestClient.FailureCallback() {
            @Override
            public void onFailure(Context context, int errorCode, String errorMsg, String origMsg) {
                AppHelper.dismissProgress();
                showToast(origMsg);
            }
        };
        JSONObject body = new JSONObject();
        JsonUtils2.putObject(body, field, value);
        PelvaraRestClient.putWithCallbacks(this, "profile",
                null, body.toString(),
                successCallback, failureCallback);
    }

    /**
     * Called after a field is successfully saved
     */
    public interface FieldSaveCallback {
        void onSaved(String field, String value);
    }
}
