/*
 * Builds, restores and submits a report form, with draft saving and a periodic local backup.
 * onCreate reads the entry flag and template, fetches a template remotely if needed, then runs
 * initFromIntent and setupForm in that order. initFromIntent settles the report type, the server
 * draft or local backup, and the default-setting manager. setupForm appends the header rows, the
 * body, attachments, votes and voice input, then starts a 10 s backup timer. Send validates before
 * calling loadBlacklistStatus, and DraftCallback calls loadBlacklistStatus after setting
 * uploadState; getApi builds a create, save-draft or update-draft request according to
 * uploadState.
 */
package com.pelvara.app.oa.report.templates;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.associate.AssociateManager;
import com.pelvara.app.oa.associate.event.AssociateCheckEvent;
import com.pelvara.app.oa.associate.model.RelateModel;
import com.pelvara.app.oa.associate.model.VoteModel;
import com.pelvara.app.oa.core.activity.BaseCreateActivity;
import com.pelvara.app.oa.core.elements.LabelView;
import com.pelvara.app.oa.core.model.BasicCreateModel;
import com.pelvara.app.oa.core.model.DefaultSettingModel;
import com.pelvara.app.oa.core.util.DefaultSettingManager;
import com.pelvara.app.oa.core.util.VoiceRecognizer;
import com.pelvara.app.oa.draft.DraftActionListener;
import com.pelvara.app.oa.draft.DraftHelper;
import com.pelvara.app.oa.draft.model.DraftModel;
import com.pelvara.app.oa.report.date.DateUtils;
import com.pelvara.app.oa.report.model.CreateReportModel;
import com.pelvara.app.oa.report.model.EModel;
import com.pelvara.app.oa.report.templates.detail.AssociateTemplate;
import com.pelvara.app.oa.report.templates.detail.ContactTemplate;
import com.pelvara.app.oa.report.templates.detail.DateFieldItem;
import com.pelvara.app.oa.report.templates.detail.TextAreaElement;
import com.pelvara.app.oa.report.templates.detail.TextFieldItem;
import com.pelvara.app.oa.report.templates.model.Template;
import com.pelvara.app.oa.report.voice.VoiceInputDialog;
import com.pelvara.design.MenuItemClickListener;
import com.pelvara.lib.sdk.json.JsonUtils;
import com.pelvara.lib.sdk.log.Logger;
import com.pelvara.lib.sdk.net.request.RequestBuilder;
import com.pelvara.lib.sdk.net.cache.CacheEntity;
import com.pelvara.lib.sdk.net.cache.NetCacheStore;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.RequestConfig;
import com.pelvara.lib.sdk.net.http.ResponseCallback;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.model.HttpHeaders;
import com.pelvara.lib.sdk.utils.AndroidUtils;
import com.pelvara.lib.sdk.utils.JsonObjectUtils;
import com.pelvara.lib.sdk.utils.ListUtils;
import com.pelvara.lib.sdk.utils.NetworkUtils;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.pelvara.lib.statistic.StatisticFacade;
import com.iflytek.cloud.SpeechError;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactSpanHelper;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Opened through one of the runActivity overloads. The REPORT_PREVIOUS_FLAG extra decides whether
 * a template is fetched, a server draft is restored, or the form is built at once.
 */
public class ReportCreateActivity extends BaseCreateActivity {
    /**
     * Entry-point values stored under REPORT_PREVIOUS_FLAG. Only FLAG_DRAFT, FLAG_CONFERENCE and
     * FLAG_COMMON are tested in this class; a missing extra reads as -1.
     */
    public static final int FLAG_VOTE = 1;
    public static final int FLAG_DRAFT = 2;
    public static final int FLAG_CUSTOMER = 3;
    public static final int FLAG_CONFERENCE = 4;
    public static final int FLAG_CHAT = 5;
    public static final int FLAG_COMMON = 6; //普通入口

    public static final String REPORT_PREVIOUS_FLAG = "previous_flag";
    public static final String REPORT_DRAFT_DATA = "draft_data";
    public static final String REPORT_TEMPLATE = "report_template";

    /**
     * Prefix of the local backup cache key. backupKey appends the template id or, with no
     * template, the report type number; for example, a week report with no template appends "2".
     */
    public static final String BACKUP_KEY_PRE = "com.weibangong.report.realTime_";

    public static final String REFRESH_LIST = "refresh_list_report";
    public static final String REPORT_TYPE = "type";
    public static final String CONFERENCE_ID = "conferenceId";
    public static final String REPORT_TITLE = "title";
    public static final String QUESTIONNAIRE_ID = "questionnaireId";
    public static final String REPORT_TEMPLATE_ID = "templateId";

    /**
     * Passing a template always makes loadTemplateIfNeeded skip the network fetch. When a related
     * model is given, setupRelate reads it back under "intent_related" unless a server draft is
     * being edited.
     */
    public static void runActivity(Context context, @NonNull Template template, @Nullable RelateModel relateModel, int flag) {
        Intent intent = new Intent(context, ReportCreateActivity.class);
        intent.putExtra(REPORT_PREVIOUS_FLAG, flag);
        intent.putExtra(REPORT_TEMPLATE, template);

        if (relateModel != null) {
            intent.putExtra("intent_related", relateModel);
        }
        context.startActivity(intent);
    }

    /**
     * Opens in server-draft mode. loadDraftFromIntent reads this draft back and sets active.
     */
    public static void runActivity(Context context, @NonNull DraftModel draft) {
        Intent intent = new Intent(context, ReportCreateActivity.class);
        intent.putExtra(REPORT_PREVIOUS_FLAG, FLAG_DRAFT);
        intent.putExtra(REPORT_DRAFT_DATA, draft);
        context.startActivity(intent);
    }

    /**
     * Copies the caller's extras unchanged. Without a template extra, and with a flag other than
     * common or draft, the templateId extra or the conference flag makes loadTemplateIfNeeded
     * fetch a template.
     */
    public static void runActivity(Context content, Bundle intentParma) {
        Intent intent = new Intent(content, ReportCreateActivity.class);
        intent.putExtras(intentParma);
        content.startActivity(intent);
    }

    @BindView(R.id.scrollview)
    ScrollView scrollview;
    @BindView(R.id.body)
    LinearLayout body;
    @BindView(R.id.element_container)
    TemplateAtomLayout container;
    @BindView(R.id.content_header)
    LinearLayout headers;
    @BindView(R.id.content_tail)
    LinearLayout tails;

    private VoiceInputDialog voiceDialog;
    private VoiceRecognizer voiceRecognizer;

    /**
     * Created in initFromIntent, keyed on the final report type and template id. Each bound field
     * registers with it so saved defaults can fill the form.
     */
    private DefaultSettingManager elementManager;
    LabelView tagLabel;
    /**
     * True when a local backup, not a server draft, was restored. The restore branches test it
     * together with active.
     */
    private boolean draftLoaded = false;
    private DraftModel draft;
    private String draftId;
    private String conferenceId;
    /**
     * Runs saveBackup every 10 s from the end of setupForm until onDestroy cancels it. Its tasks
     * run on the Timer's own background thread.
     */
    private Timer backupTimer = new Timer();
    
    /**
     * Read only when the template has to be fetched by id.
     */
    String templateId;
    int previousFlag;
    Template template; //报告模板
    /**
     * 0 general, 1 day, 2 week, 3 month, as parseReportType maps them. A template's or draft's own
     * type can later override it.
     */
    int reportType = 0; //汇报类型
    ContactTemplate reportToElement; //汇报对象
    ContactTemplate copyToElement; //抄送对象

    TextFieldItem titleElement; //标题
    DateFieldItem dateElement; //日期东西
    TextAreaElement contentElement; //内容正文
    AssociateTemplate relateElement; //工作圈

    String logTag = "voiceInput";
    private long recordStartTime;
    /**
     * Set at the end of setupForm. onBackPressed uses it to simply close a form that was never
     * built, for example after a failed template fetch.
     */
    boolean initialized;
    /**
     * Shows the voice-input button while a bound text field has focus and hides it when focus
     * leaves.
     */
    private View.OnFocusChangeListener focusListener; //获得焦点影响语音输入

    /**
     * The voice dialog and recognizer are made before any form setup, because the focus listener
     * and touch handler built later call them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_create_report);
        ButterKnife.bind(this);
        enableTouchHideKeyboard();
        initToolbar2();
        voiceDialog = new VoiceInputDialog(this);
        voiceRecognizer = new VoiceRecognizer(this);
        // Feeds the recognizer's volume level into the dialog's level display during recording.
        voiceRecognizer.setVolumeListener(new VoiceRecognizer.VolumeListener() {
            @Override
            public void onVolume(int level) {
                voiceDialog.setVolumeLevel(level);
            }
        });
        focusListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                setVoiceInputVisible(hasFocus);
            }
        };

        previousFlag = getIntent().getIntExtra(REPORT_PREVIOUS_FLAG, -1);
        template = (Template) getIntent().getSerializableExtra(REPORT_TEMPLATE);

        // A true result means the activity is finishing, or a request is pending whose success
        // callback runs these same two steps.
        if (!loadTemplateIfNeeded()) {
            initFromIntent();
            setupForm();
        }
    }

    /**
     * Returns false when the form can be built at once, and true when the activity is finishing or
     * waiting on the network. Conference entry fetches a meeting-summary template without an id.
     * Any other entry needs templateId; for example, FLAG_CHAT with an empty templateId shows an
     * error and finishes.
     */
    private boolean loadTemplateIfNeeded() {
        // no remote template needed
        if (previousFlag == FLAG_COMMON || previousFlag == FLAG_DRAFT || template != null) {
            return false;
        }
        templateId = getIntent().getStringExtra(REPORT_TEMPLATE_ID);
        boolean forMeeting = previousFlag == FLAG_CONFERENCE;
        if (!forMeeting && TextUtils.isEmpty(templateId)) {
            showToast("发起汇报参数错误！");
            finish();
            return true;
        }
        // 获取模板
        String url = forMeeting ? "reportTemplate/whoKnows" : "reportTemplate/" + templateId;
        showDialog();
        RequestBuilder request = PelvaraRestClient.get(url).tag(this);
        if (forMeeting) {
            request.addParam("classType", "meetingSummary");
        }
        // Final copy so the anonymous callback can read the conference choice.
        final boolean isMeetingCaptured = forMeeting;
        request.execute(new ResponseCallback<WbgResponse<Template>>() {
            @Override
            public void onSuccess(WbgResponse<Template> response) {
                template = response.data;
                if (isMeetingCaptured) {// 会议纪要
                    // With no meeting template, the method returns before setupForm. initialized
                    // stays false, so back simply closes. onFinish still dismisses the progress
                    // dialog.
                    if (template == null) {
                        showToast("未找到会议纪要模板！");
                        return;
                    }
                    List<EModel> items = template.getItems();
                    // Prefills items found by name from the "content" and "chamberName" extras.
                    // Items with other names keep their template content.
                    for (EModel item : items) {
                        switch (item.getName()) {
                            case "会议内容":
                                item.setSimpleContent(getIntent().getStringExtra("content"));
                                break;
                            case "会议室名称":
                                item.setSimpleContent(getIntent().getStringExtra("chamberName"));
                                break;
                        }
                    }
                }
                initFromIntent();
                setupForm();
            }

            // Only shows the message. The form is never built, so the screen stays empty until the
            // user goes back.
            @Override
            public void onError(String errCode, String errMsg) {
                showToast(errMsg);
            }

            @Override
            public void onFinish() {
                dismissDialog();
            }
        });
        return true;
    }

    /**
     * The order matters: type from the extra, then the server draft, then a local backup (only
     * outside draft mode), then the draft's template or type, and finally the setting manager,
     * keyed on the resulting type and template id.
     */
    private void initFromIntent() {
        reportType = parseReportType(getIntent().getStringExtra(REPORT_TYPE));
        conferenceId = getIntent().getStringExtra(CONFERENCE_ID);
        String questionId = getIntent().getStringExtra(QUESTIONNAIRE_ID);
        // A questionnaire id in the extras preselects that vote, titled from "questionnaireTitle".
        if (!TextUtils.isEmpty(questionId)) {
            voteDispatcher.setVote(new VoteModel(questionId, getIntent().getStringExtra("questionnaireTitle")));
        }

        //草稿数据初始化
        switch (previousFlag) {
            case FLAG_DRAFT:
                //草稿
                loadDraftFromIntent();
                break;
        }
        // A local backup is looked up only when no server draft is being edited. Its key comes
        // from the template and reportType known at this point.
        if (!active) {
            DraftModel backupDraft = loadBackup();
            if (backupDraft != null) {
                draftLoaded = true;
                draft = backupDraft;
                reportType = StringUtils.toInt(draft.type);
            }
        }

        //草稿数据恢复
        if (draftLoaded||active) {
            if (draft != null) {
                // A draft that carries a template restores it with its id and saved item content,
                // and the template's type wins. Without one, the draft's repeatType becomes the
                // report type.
                if (draft.reportTemplateDTO != null) {
                    template = draft.reportTemplateDTO;
                    template.setId(draft.templateId);
                    template.initDefault(draft.templateFormattedContent);
                    reportType = template.getType();
                } else {
                    reportType = draft.repeatType;
                }
                // Carries over the draft id, both attachment lists and the conference id, so
                // saving or sending refers to the same draft.
                draftId = draft.id;
                attachments = draft.newAttachments;
                images = draft.attachments;
                conferenceId = draft.conferenceId;
            }
        }

        //默认值设定
        if (template == null) {
            // 101 is the same work type used in buildDraftModel, setResultData and the
            // AssociateCheckEvent posts.
            elementManager = new DefaultSettingManager(this, 101, reportType + "", null);
        } else {
            reportType = template.getType();
            elementManager = new DefaultSettingManager(this, 101, reportType + "", template.getId());
        }
    }

    /**
     * Sets active, which marks server-draft editing for the rest of the activity. Expects the
     * REPORT_DRAFT_DATA extra to be present, since draft.type is read at once.
     */
    private void loadDraftFromIntent() {
        //草稿
        active = true;
        draft = (DraftModel) getIntent().getSerializableExtra(REPORT_DRAFT_DATA);
        reportType = StringUtils.toInt(draft.type);
    }

    /**
     * Header rows appear in call order because each setup method appends to headers: title or
     * date, report-to, copy-to, association, then tags.
     */
    private void setupForm() {
        setupTitleBar();
        setupDateOrTitleField(); //title // 日期
        setupReportTo(); //汇报对象
        setupCopyTo(); //抄送对象
        setupRelate(); //工作圈
        setupTagLabel();
        container.setNeedDivider(true);

        //正文模板初始化
        if (template == null || !template.hasItem()) {
            EModel ec = new EModel();
            ec.setName(getString(R.string.report_content));
            ec.setSimpleProperty(getString(R.string.report_input_hint));
            ec.setRequired(true);
            ec.setSimpleContent(getIntent().getStringExtra("content"));
            contentElement = new TextAreaElement(ec) {
                // Removes from selectedContactIds any contact no longer named in the current text,
                // then returns a copy of what is left.
                @Override
                public List<Long> getAtUserIds() {
                    removeUnmatchedContacts(contentElement.getContent());
                    return new ArrayList<>(selectedContactIds);
                }
            };
            contentElement.setMinLines(5);
            contentElement.setEditable(true);
            contentElement.setTitleVisible(true);
            contentElement.setTitleHighlighted(true);
            elementManager.addListener(contentElement);
            contentElement.bind("content", elementManager);
        }
        if (contentElement != null) {
            container.addView(contentElement.createView(headers));
        } else {
            container.addTemplateItem(template.getItems(), true);
        }

        // Attachment type 16 is offered only for general reports with no template or a basic one.
        if (reportType == 0 && (template == null || template.isBasicTemplate())) {
            showAttachmentType(16);
        }
        // Attachment type 4 and input binding go to the content area, or else to the first
        // editable text among the template items. When neither exists, type 4 is not shown.
        if (contentElement != null) {
            showAttachmentType(4);
            bindInput(contentElement.getEditText());
        } else {
            TextView tv = container.findFirstEditText();
            if (tv != null) {
                showAttachmentType(4);
                bindInput(tv);
            }
        }
        setupAttachmentButtons(findViewById(R.id.bottom_bar), 32);
        //attachmentContainer
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, AndroidUtils.dipToPx(10), 0, AndroidUtils.dipToPx(10));
        tails.addView(attachmentContainer.getLayout(), layoutParams);
        //vote
        tails.addView(voteDispatcher.createView(tails));

        //草稿恢复
        if (active || draftLoaded) {
            addNotifyContacts(draft.atUser);
            if (!TextUtils.isEmpty(draft.content) && contentElement != null) {
                contentElement.getEditText().setText(ContactSpanHelper.appendContactNames(this,
                        getResources().getColor(R.color.replay_to_color), draft.content,
                        draft.atUser, draft.atGroup));
                // Puts the cursor at the end of the restored body.
                contentElement.getEditText().setSelection(contentElement.getContent().length());
            }

            Logger.debug("dev", "mTaskDetail.receiptRequired == " + draft.receiptRequired);
            // "1" checks the read-receipt box and any other non-empty value unchecks it. An empty
            // value leaves the box as it was.
            if (!TextUtils.isEmpty(draft.receiptRequired)) { //已读回单控件
                if (draft.receiptRequired.equals("1")) {
                    receiptChecked = true;
                    receiptCheckBox.setChecked(true);
                } else {
                    receiptChecked = false;
                    receiptCheckBox.setChecked(false);
                }
            }
            if (images != null) {
                saveAttachments(images);
            }
            if (attachments != null) {
                addAttachments(attachments);
            }
        } else if (!hasPrefillData()) {
            elementManager.loadSettings(new DefaultSettingManager.SettingResultCallback() {
                @Override
                public void onResult(String workType, List<DefaultSettingModel> models, String error) {
                    if (!models.isEmpty() && models.size() > 0) {
                        selectedContactIds.addAll(ListUtils.toList(models.get(0).getAtTo()));
                    }
                }
            });
        }

        // Hold-to-talk. Press starts recording into the field focused at that moment. Dragging
        // more than 150 px on either axis cancels, release stops, and any other action cancels.
        // Returning true keeps the button receiving the whole gesture.
        findViewById(R.id.iv_voice_input).setOnTouchListener(new View.OnTouchListener() {
            float downY;
            float downX;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = event.getX();
                        downY = event.getY();
                        startVoiceInput(findFocusedEditText());
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (Math.abs(event.getX() - downX) > 150
                                || Math.abs(event.getY() - downY) > 150) {
                            cancelVoiceInput();
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        stopVoiceInput();
                        break;
                    default:
                        cancelVoiceInput();
                        break;
                }
                return true;
            }
        });

        // Attaches the same focus listener to the title, body and template fields, so the voice
        // button tracks whichever one is focused.
        if (titleElement != null && titleElement.getEditText() != null) {
            titleElement.getEditText().setOnFocusChangeListener(focusListener);
        }
        if (contentElement != null) {
            contentElement.getEditText().setOnFocusChangeListener(focusListener);
        }

        if (container != null) {
            container.setEditTextFocusListener(focusListener);
        }

        // First backup after 10 s, then every 10 s. saveBackup returns early while isFormEmpty is
        // true.
        backupTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                saveBackup();
            }
        }, 10000, 10000);
        initialized = true;
    }

    /**
     * Selection sources are applied in order: draft ids or the "toids" extra, then an IM entry
     * lock, then template recipients. Template recipients replace both earlier sources and lock
     * the row; for example, a template with report-to ids clears the ids and shows the template's
     * users instead.
     */
    private void setupReportTo() {
        EModel ec = new EModel();
        ec.setName(getString(R.string.report_object));
        ec.setRequired(true);
        reportToElement = new ContactTemplate(ec);
        reportToElement.setIconRes(R.drawable.schedule_invite);
        reportToElement.setEditable(true);

        boolean hasForceReportTo = false;
        // 是否有指定汇报对象
        if (active || draftLoaded) { // 草稿
            reportToElement.setSelectedIds(draft.reportToIds);
        } else { //intent
            reportToElement.setSelectedIds(Contact.toIds(getIntent().getStringExtra("toids")));
        }
        if ("IM".equals(getIntent().getStringExtra("from"))) { //是否从im发起，不能修改汇报对象
            reportToElement.setEditable(false);
        }

        // 是否有指定 模板的汇报对象
        if (template != null && !template.getReportToIds().isEmpty()) {
            reportToElement.setSelectedIds(null);
            reportToElement.setSelectedUsers(template.getReportToInfos());
            reportToElement.setEditable(false);
            hasForceReportTo = true;
        }

        // Binding under "reportTo" lets elementManager fill this row from saved defaults.
        elementManager.addListener(reportToElement);
        reportToElement.bind("reportTo", elementManager);
        View contentView = reportToElement.createView(headers);
        // A locked row answers a tap with a hint toast instead of opening selection.
        if (hasForceReportTo) {
            contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showToast(R.string.report_force_report_to);
                }
            });
            reportToElement.setLocked(true);
        }
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        layoutParams.setMargins(0, getResources().getDimensionPixelOffset(R.dimen.list_divider_height), 0, 0);
        headers.addView(contentView, layoutParams);
    }

    /**
     * A draft restores both user and group scope ids into one selection. Otherwise the ids are
     * read from the "copyids" extra.
     */
    private void setupCopyTo() {
        EModel ec = new EModel();
        ec.setName(getString(R.string.copy_object));
        ec.setRequired(false);
        copyToElement = new ContactTemplate(ec);
        copyToElement.setIconRes(R.drawable.ic_cc);
        copyToElement.setEditable(true);
        if (active || draftLoaded) {
            copyToElement.setSelectedIds(draft.userScope);
            copyToElement.addSelectedIds(draft.groupScope);
        } else {
            copyToElement.setSelectedIds(Contact.toIds(getIntent().getStringExtra("copyids")));
        }
        elementManager.addListener(copyToElement);
        copyToElement.bind("copyTo", elementManager);
        LinearLayout.LayoutParams copLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        copLayoutParams.setMargins(0, getResources().getDimensionPixelOffset(R.dimen.list_divider_height), 0, 0);
        headers.addView(copyToElement.createView(headers), copLayoutParams);
    }

    /**
     * Offers only the "customer" association type. Only a server draft (active) restores its saved
     * association; otherwise the model from the "intent_related" extra is loaded, which may be
     * absent.
     */
    private void setupRelate() {
        //工作圈
        relevanceHandler = new AssociateManager.Builder(this).addTypes(new String[]{"customer"}).build();
        if (active) {
            relevanceHandler.loadModel(draft.relate);
        } else {
            relevanceHandler.loadModel((RelateModel) getIntent().getSerializableExtra("intent_related"));
        }

        EModel ec = new EModel();
        ec.setName(getString(R.string.associate));
        relateElement = new AssociateTemplate(ec, relevanceHandler);
        relateElement.setEditable(true);
        LinearLayout.LayoutParams raLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        raLayoutParams.setMargins(0, AndroidUtils.dipToPx(10), 0, AndroidUtils.dipToPx(10));
        headers.addView(relateElement.createView(headers), raLayoutParams);
    }

    /**
     * Builds the tag row, prefilled from the draft's tag list when a draft or backup was restored.
     */
    private void setupTagLabel() {
        tagLabel = new LabelView(this);
        tagLabel.setEditable(true);
        tagLabel.setIcon(R.drawable.ic_label);
        tagLabel.setIconMarginRight(AndroidUtils.dipToPx(8));
        tagLabel.setDefaultLayoutParams();
        tagLabel.setTitle(R.string.label, R.color.color_666666, R.dimen.h4);
        tagLabel.setTitleMarginRight(AndroidUtils.dipToPx(8));
        tagLabel.setBackgroundResource(R.drawable.list_item_selector);
        if ((active || draftLoaded) &&
                draft != null) {
            tagLabel.setDataList(draft.tagList);
        }
        LinearLayout.LayoutParams tagLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        tagLayoutParams.setMargins(0, getResources().getDimensionPixelOffset(R.dimen.list_divider_height),
                0, AndroidUtils.dipToPx(10));
        headers.addView(tagLabel, tagLayoutParams);
    }

    /**
     * The next-step item is retitled as Send. Tapping it checks the form with validateInput and
     * calls loadBlacklistStatus only when the check passes.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.simplie_create_menu, menu);
        MenuItem me = menu.findItem(R.id.next_step);
        me.setTitle(R.string.send); //发送
        me.setOnMenuItemClickListener(new MenuItemClickListener() {
            @Override
            public boolean onSingleMenuItemClick(MenuItem item) {
                if (validateInput()) {
                    loadBlacklistStatus();
                }
                return true;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * A template name takes priority over the type titles. A type outside 0–3 leaves the title as
     * it was.
     */
    private void setupTitleBar() {
        // set title
        if (template != null) {
            setTitle(template.getName());
        } else {
            switch (reportType) {
                case 0:
                    setTitle(R.string.report_title);
                    break;
                case 1:
                    setTitle(R.string.day_report);
                    break;
                case 2:
                    setTitle(R.string.week_report);
                    break;
                case 3:
                    setTitle(R.string.month_report);
                    break;
            }
        }
    }

    /**
     * Dated reports (type 1–3 with no template or a basic one) get a date field; general or
     * custom-template reports get a required title of up to 100 characters. A draft date is kept
     * only if it falls in the current day, week or month, with the start inclusive and the end
     * exclusive; for example, a week draft dated last week falls back to the field's own default.
     */
    private void setupDateOrTitleField() {
        if (reportType != 0 && (template == null || template.isBasicTemplate())) {
            //日期子模块
            EModel ec = new EModel();
            ec.setName("日期");
            dateElement = new DateFieldItem(ec);
            dateElement.setEditable(true);
            dateElement.setDateType(reportType);
            dateElement.setIconRes(R.drawable.ic_task_due_date_normal);
            if (active || draftLoaded) {
                long draftDate = StringUtils.toLong(draft.reportDate);
                if (reportType == 1) {
                    if (draftDate - DateUtils.getDayRangeEnd() < 0
                            && draftDate - DateUtils.getDayRangeStart() >= 0) {
                        ec.setSimpleContent(String.valueOf(draftDate));
                    }
                } else if (reportType == 2) {
                    if (draftDate - DateUtils.getWeekRangeEnd(new GregorianCalendar()) < 0
                            && draftDate - DateUtils.getWeekRangeStart(new GregorianCalendar()) >= 0) {
                        ec.setSimpleContent(String.valueOf(draftDate));
                    }
                } else if (reportType == 3) {
                    if (draftDate - DateUtils.getMonthRangeEnd() < 0
                            && draftDate - DateUtils.getMonthRangeStart() >= 0) {
                        ec.setSimpleContent(String.valueOf(draftDate));
                    }
                }
            }
            headers.addView(dateElement.createView(headers));
        } else { // 标题 type==0 or type==custome
            //标题子模块 type==custome or type==0
            EModel ec = new EModel();
            ec.setName(getString(R.string.report_text_title));
            ec.setSimpleProperty(getString(R.string.please_input_title));
            ec.setSimpleContent(getIntent().getStringExtra(REPORT_TITLE));
            ec.setRequired(true);
            titleElement = new TextFieldItem(ec);
            titleElement.setMaxLength(100, String.format(getString(R.string.report_title_too_long), 100));
            titleElement.setIconRes(R.drawable.schedule_theme);
            elementManager.addListener(titleElement);
            titleElement.bind("title", elementManager);
            if (active || draftLoaded) {
                ec.setSimpleContent(draft.title);
            }

            headers.addView(titleElement.createView(headers));
            // Focuses the title at once and shows the voice button, since no focus change has
            // fired yet.
            titleElement.getEditText().requestFocus();
            setVoiceInputVisible(true);
        }
    }

    //汇报标题，接收对象，正文三个值不能为空
    private boolean validateInput() {
        // Checks stop at the first failure: title, then report-to, then body, then the template
        // items through the container, which also scrolls to the failing item.
        if (titleElement != null && titleElement.isValueEmpty()) {
            View view = titleElement.createView(headers);
            scrollview.scrollTo(0, view.getTop());
            titleElement.hideTitle();
            showToast(R.string.no_report_title);
        } else if (reportToElement.isValueEmpty()) {
            final View view = reportToElement.createView(headers);
            // The scroll and toast for a missing recipient run 100 ms later, with 10 dp added to
            // the target.
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scrollview.scrollTo(0, view.getTop() + AndroidUtils.dipToPx(10));//加上一个padding
                    reportToElement.hideTitle();
                    showToast(R.string.no_report_to);
                }
            }, 100);
        } else if (attachmentContainer.isEmpty() && contentElement != null && contentElement.isValueEmpty()) {
            View view = contentElement.createView(headers);
            scrollview.scrollTo(0, view.getTop());
            contentElement.hideTitle();
            showToast(R.string.no_report_content);
        } else {
            return container.checkValidAndScroll(scrollview);
        }
        return false;
    }

    /**
     * null or an unknown string gives 0, the same as "general".
     */
    private int parseReportType(String type) {
        int rType = 0;
        if (type != null) {
            switch (type) {
                case "general":
                    rType = 0;
                    break;
                case "day":
                    rType = 1;
                    break;
                case "week":
                    rType = 2;
                    break;
                case "month":
                    rType = 3;
                    break;
                default:
                    rType = 0;
                    break;
            }
        }
        return rType;
    }

    /**
     * Marks the form busy, prunes @ contacts from the bound input, and refreshes the vote list. It
     * then builds the request by uploadState: 0 creates the report, 1 saves a new draft, 2 updates
     * the draft. Any other value returns null.
     */
    @Override
    public RequestConfig getApi() {
        setInProgress(true);
        if (inputView != null) {
            removeUnmatchedContacts(inputView.getText().toString());
        }
        showDialog();
        // Clearing first keeps repeated calls from adding the same votes twice.
        elements.getVotes().clear();
        if (voteDispatcher != null) {
            elements.addVotes(voteDispatcher.getVotes());
        }
        RequestConfig request = null;
        switch (uploadState) {
            case 0:
                //上传报告
                request = new RequestConfig();
                request.setType(2)
                        .setTag(this)
                        .setUrl("reports")
                        .setJsonBody(JsonUtils.toJson(buildCreateModel()))
                        .setCallback(new ResponseCallback<WbgResponse<String>>() {
                            // On failure it clears the busy state and posts a select event for
                            // work type 101, the reverse of the deselect posted on success.
                            @Override
                            public void onError(String errCode, String errMsg) {
                                dismissDialog();
                                setInProgress(false);
                                EventBus.getDefault().post(AssociateCheckEvent.select(101));
                                Toast.makeText(ReportCreateActivity.this, errMsg, Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onSuccess(WbgResponse<String> response) {
                                dismissDialog();
                                setInProgress(false);
                                Toast.makeText(ReportCreateActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
                                EventBus.getDefault().post(AssociateCheckEvent.deselect(101));
                                EventBus.getDefault().post(REFRESH_LIST);
                                if (active) {
                                    DraftHelper.deleteDraft(ReportCreateActivity.this, draftId);
                                }
                                deleteBackup();
                                setResultData(response.data);
                                finish();
                            }
                        });
                break;
            case 1:
                //保存草稿
                request = DraftHelper.createDraftRequest(this, buildDraftModel());
                request.setCallback(
                        new ResponseCallback<WbgResponse<Void>>() {
                            @Override
                            public void onError(String errCode, String errMsg) {
                                Toast.makeText(ReportCreateActivity.this, errMsg, Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onSuccess(WbgResponse<Void> obj) {
                                Toast.makeText(ReportCreateActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
                                deleteBackup();
                                finish();
                            }

                            @Override
                            public void onFinish() {
                                dismissDialog();
                                setInProgress(false);
                            }
                        });
                break;
            case 2:
                //修改草稿
                request = DraftHelper.updateDraftRequest(this, buildDraftModel());
                request.setCallback(
                        new ResponseCallback<WbgResponse<Void>>() {
                            @Override
                            public void onError(String errCode, String errMsg) {
                                Toast.makeText(ReportCreateActivity.this, errMsg, Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onSuccess(WbgResponse<Void> obj) {
                                // Updating an existing draft also posts a draft-list refresh,
                                // which saving a new draft does not.
                                DraftHelper.postRefreshEvent();
                                Toast.makeText(ReportCreateActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
                                deleteBackup();
                                finish();
                            }

                            @Override
                            public void onFinish() {
                                dismissDialog();
                                setInProgress(false);
                            }
                        });
                break;
            default:
                break;
        }
        return request;
    }

    /**
     * Collects the whole form into a draft. The report date is the date field's timestamp, or the
     * current time when only a title exists. Attachments are stored as file objects here, while
     * buildCreateModel sends URLs.
     */
    private DraftModel buildDraftModel() {
        DraftModel model = new DraftModel();
        if (titleElement != null) {
            model.title = titleElement.getValue().trim();
        }
        model.workType = 101 + "";
        model.type = reportType + "";
        model.reportToIds = new ArrayList<>(reportToElement.getAllIds());
        model.buildScope(copyToElement.getAllIds());
        model.buildAtScope(selectedContactIds);
        model.attachments = attachmentContainer.getFiles();
        model.newAttachments = attachmentContainer.getPendingFiles();
        model.receiptRequired = receiptChecked ? "1" : "0";
        model.id = draftId;
        model.elementsObject = elements;
        model.relate = relevanceHandler.getCreateModel();
        model.templateFormattedContent = container.toModel();
        if (template != null) {
            model.templateId = template.getId();
        }
        if (contentElement != null) {
            model.content = contentElement.getContent();
        }
        if (dateElement != null) {
            model.reportDate = String.valueOf(dateElement.getTimestamp());
        } else {
            model.reportDate = String.valueOf(System.currentTimeMillis());
        }
        model.conferenceId = conferenceId;
        model.tags = tagLabel.getIdString();
        return model;
    }

    /**
     * Same fields as buildDraftModel, except that it carries no draft id and uses attachment URLs.
     */
    private BasicCreateModel buildCreateModel() {
        CreateReportModel model = new CreateReportModel();
        model.type = reportType;
        model.reportToIds = new ArrayList<>(reportToElement.getAllIds());
        model.attachments = attachmentContainer.getUrls();
        model.newAttachments = attachmentContainer.getPendingFiles();
        model.buildScope(copyToElement.getAllIds());
        model.buildAtScope(selectedContactIds);
        model.receiptRequired = receiptChecked ? "1" : "0";
        model.elementsObject = elements;
        model.relate = relevanceHandler.getCreateModel();
        if (titleElement != null) {
            model.title = titleElement.getValue().trim();
        }
        if (contentElement != null) {
            model.content = contentElement.getContent();
        }
        if (dateElement != null) {
            model.reportDate = String.valueOf(String.valueOf(dateElement.getTimestamp()));
        } else {
            model.reportDate = String.valueOf(System.currentTimeMillis());
        }
        model.templateFormattedContent = container.toModel();
        if (template != null) {
            model.templateId = template.getId();
        }
        model.conferenceId = conferenceId;
        model.tags = tagLabel.getIdString();
        return model;
    }

    /**
     * Either titleElement or dateElement is always set, because setupDateOrTitleField creates
     * exactly one of them. So "name" and "title" both fall back to the date text when there is no
     * title.
     */
    private void setResultData(String id) {
        JSONObject resultData = new JSONObject();
        JsonObjectUtils.putObject(resultData, "id", id);
        String name = "";
        if (titleElement != null) {
            name = titleElement.getValue();
        } else if (dateElement != null) {
            name = dateElement.getValue();
        }
        JsonObjectUtils.putObject(resultData, "name", name);
        JsonObjectUtils.putLong(resultData, "createTime", System.currentTimeMillis());
        JsonObjectUtils.putObject(resultData, "objectType", "101");
        JsonObjectUtils.putObject(resultData, "title",
                titleElement == null ? dateElement.getValue() : titleElement.getValue());
        // Stored as 1 when any attachment exists, otherwise 0.
        JsonObjectUtils.putInt(resultData, "attach", attachmentContainer.isEmpty() ? 0 : 1);
        Intent resultDataIntent = new Intent();
        resultDataIntent.putExtra("create_result_data", resultData.toString());
        setResult(Activity.RESULT_OK, resultDataIntent);
    }

    /**
     * Depends on template and reportType when called, so a backup saved under one template or type
     * is found only by a form opened with the same one.
     */
    private String backupKey() {
        String key = template != null ? template.getId() : String.valueOf(reportType);
        return BACKUP_KEY_PRE + key;
    }

    /**
     * Called from the timer thread. The id is cleared so that a restored backup sets draftId to
     * null. The template, tag list and fresh copies of both attachment lists are embedded so
     * initFromIntent and setupForm can rebuild the form.
     */
    private void saveBackup() {
        if (isFormEmpty()) {
            return;
        }
        DraftModel draft = buildDraftModel();
        draft.id = null;
        draft.reportTemplateDTO = template;
        draft.tagList = new ArrayList<>(tagLabel.getDataList());
        draft.attachments = new ArrayList<>(attachmentContainer.getFiles());
        draft.newAttachments = new ArrayList<>(attachmentContainer.getPendingFiles());
        CacheEntity<DraftModel> cacheEntity = new CacheEntity<>();
        cacheEntity.setResponseHeaders(new HttpHeaders());
        cacheEntity.setLocalExpire(-1);
        cacheEntity.setData(draft);

        NetCacheStore.getInstance().saveEntity(backupKey(), cacheEntity);
        Logger.debug("Backup", System.currentTimeMillis() + " save --> key = " + backupKey() + "\n" + draft);
    }

    /**
     * Called after a successful send or save and on discard or delete, so a stale backup does not
     * reappear on the next open.
     */
    private void deleteBackup() {
        NetCacheStore.getInstance().deleteByKey(backupKey());
        Logger.debug("Backup", System.currentTimeMillis() + " delete --> key = " + backupKey());
    }

    /**
     * Returns null when nothing is stored under backupKey.
     */
    private DraftModel loadBackup() {
        CacheEntity<DraftModel> cacheEntity = NetCacheStore.getInstance().findByKey(backupKey());
        DraftModel draft = null;
        if (cacheEntity != null) {
            draft = cacheEntity.getData();
        }
        Logger.debug("Backup", System.currentTimeMillis() + " get --> key = " + backupKey() + "\n" + draft);
        return draft;
    }

    /**
     * isFormEmpty returns true only when attachments, associations, title, body and template
     * items are all empty.
     */
    boolean isFormEmpty() {
        // Recipients, copy-to and tags are not checked. A form with only those filled counts as
        // empty, so it is neither backed up nor offered for saving on back.
        boolean canDrop = attachmentContainer.isEmpty() && relateElement.isValueEmpty();
        if (titleElement != null) {
            canDrop = canDrop && titleElement.isValueEmpty();
        }
        if (contentElement != null) {
            canDrop = canDrop && contentElement.isValueEmpty();
        }
        if (container != null) {
            canDrop = canDrop && container.isEmpty();
        }
        return canDrop;
    }

    /**
     * True when any of the four recipient, title or body extras is non-empty. In that case
     * setupForm skips loading saved defaults.
     */
    boolean hasPrefillData() {
        Intent intent = getIntent();
        return !TextUtils.isEmpty(intent.getStringExtra("toids"))
                || !TextUtils.isEmpty(intent.getStringExtra("copyids"))
                || !TextUtils.isEmpty(intent.getStringExtra("title"))
                || !TextUtils.isEmpty(intent.getStringExtra("content"));
    }

    /**
     * An unbuilt form just closes. A server draft gets the change dialog. A new non-empty form
     * gets the save-draft dialog. Anything else closes.
     */
    @Override
    public void onBackPressed() {
        if (!initialized) {//未初始化成功
            super.onBackPressed();
        } else if (active) {
            DraftHelper.showDraftChangeDialog(this, new DraftCallback());
        } else if (!isFormEmpty()) {
            DraftHelper.showSaveDraftDialog(this, new DraftCallback());
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Cancelling stops all further scheduled backups.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        backupTimer.cancel();
    }

    /**
     * Looks at the title first, then the body, then the template fields.
     */
    private EditText findFocusedEditText() {
        if (titleElement != null
                && titleElement.getEditText() != null
                && titleElement.getEditText().isFocused()) {
            return titleElement.getEditText();
        } else if (contentElement != null
                && contentElement.getEditText().isFocused()) {
            return contentElement.getEditText();
        }
        return container.findFocusedTextView();
    }

    /**
     * Needs a network connection. The start time is recorded before the permission check. Without
     * the audio permission it requests it with code 123 and records nothing. Recognized text is
     * appended to the field focused at press time; code 20002 maps to the timeout message.
     */
    private void startVoiceInput(final EditText dest) {
        StatisticFacade.trackEvent("M10585");
        if (!NetworkUtils.isNetworkConnected()) {
            showToast(R.string.network_unavailable);
            return;
        }
        recordStartTime = System.currentTimeMillis();
        if (!AndroidUtils.checkPermission(this, Manifest.permission.RECORD_AUDIO)) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.RECORD_AUDIO},
                    123);
            showToast(R.string.no_permission_for_audio);
        } else {
            voiceDialog.show();
            voiceRecognizer.startRecording(new VoiceRecognizer.ResultCallback() {
                @Override
                public void onFinalString(String text) {
                    if (dest == null) {
                        Logger.error(logTag, "dest == null");
                    } else {
                        if (!TextUtils.isEmpty(text)) {
                            dest.append(text);
                        }
                    }
                }

                @Override
                public void onError(SpeechError error) {
                    if (error.getErrorCode() == 20002) {
                        showToast(R.string.get_result_time_out);
                    } else {
                        showToast(error.toString());
                    }
                }
            });
        }
    }

    private void stopVoiceInput() {
        voiceDialog.dismiss();
        // A hold shorter than 1000 ms shows a "too short" hint, and recognition is dropped
        // without a result.
        if (System.currentTimeMillis() - recordStartTime < 1000) {
            showToast(R.string.chatfooter_too_short);
            voiceRecognizer.stopVoice();
        } else {
            voiceRecognizer.finishVoiceListening();
        }
    }

    /**
     * Used when a drag goes past 150 px and for touch actions other than down, move and up.
     */
    private void cancelVoiceInput() {
        voiceDialog.dismiss();
        voiceRecognizer.stopVoice();
    }

    private void setVoiceInputVisible(boolean visible) {
        findViewById(R.id.iv_voice_input).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Handles the draft dialogs. Save and update set uploadState and call loadBlacklistStatus
     * without validateInput, so incomplete forms can be stored. Discard removes the backup and
     * closes. Delete removes the backup and the server draft but does not close the activity
     * itself.
     */
    class DraftCallback implements DraftActionListener {
        @Override
        public void saveAsDraft() {
            uploadState = 1;
            loadBlacklistStatus();
        }

        @Override
        public void saveChanges() {
            uploadState = 2;
            loadBlacklistStatus();
        }

        @Override
        public void discardChanges() {
            deleteBackup();
            finish();
        }

        @Override
        public void deleteDraft() {
            deleteBackup();
            DraftHelper.deleteDraft(ReportCreateActivity.this, draftId);
        }
    }
}
