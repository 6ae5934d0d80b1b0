/*
 * Debug screen that shows the access and authority data of one folder or one file. Each launcher
 * puts the model under "bundle" with a type code. onCreate uses the type code to choose showFile
 * or showFolder. Both methods show the name, the access value and the current user's authorities.
 * Only the folder path also fills the list with its authority groups through a SimpleAdapter.
 */
package com.pelvara.app.oa.networkdisk.client.ui.disk.modify.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.networkdisk.client.base.NetDiskBaseActivity;
import com.pelvara.app.oa.networkdisk.model.Access;
import com.pelvara.app.oa.networkdisk.model.AuthorityGroup;
import com.pelvara.app.oa.networkdisk.model.FolderModel;
import com.pelvara.app.oa.networkdisk.model.NetDiskFileModel;
import com.lanritor.contact.Contact;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DebugActivity extends NetDiskBaseActivity {

    public static final String TYPE = "type";
    /**
     * These codes only need to differ from each other and from the -1 default that onCreate uses.
     */
    public static final int TYPE_FOLDER = 9001;
    public static final int TYPE_FILE = 9002;
    @BindView(R.id.tv_name)
    TextView mName;
    @BindView(R.id.tv_access)
    TextView mAccess;
    @BindView(R.id.tv_current_user_authority)
    TextView mCurrentUserAuthority;
    @BindView(R.id.lv_authority_groups)
    ListView mListView;

    private FolderModel folder;
    private NetDiskFileModel file;

    public static void runActivity(Context context, FolderModel folderModel) {
        Intent intent = new Intent(context, DebugActivity.class);
        intent.putExtra("bundle", folderModel);
        intent.putExtra(TYPE, TYPE_FOLDER);
        context.startActivity(intent);
    }

    public static void runActivity(Context context, NetDiskFileModel fileModel) {
        Intent intent = new Intent(context, DebugActivity.class);
        intent.putExtra("bundle", fileModel);
        intent.putExtra(TYPE, TYPE_FILE);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debug);
        ButterKnife.bind(this);

        // A missing or unknown type matches neither branch below, so the views stay empty.
        int type = getIntent().getIntExtra(TYPE, -1);

        setTitle("Debug权限");
        initToolbar2();

        // With no model extra nothing is shown, and the folder and file fields stay null.
        if (getIntent().getSerializableExtra("bundle") != null) {
            if (type == TYPE_FILE) {
                file = (NetDiskFileModel) getIntent().getSerializableExtra("bundle");
                showFile(file);
            } else if (type == TYPE_FOLDER) {
                folder = (FolderModel) getIntent().getSerializableExtra("bundle");
                showFolder(folder);
            }
        }


    }

    private void showFolder(FolderModel folderModel) {
        mName.setText(folderModel.name);
        mAccess.setText(folderModel.access.toString());
        // The first line is the raw toString of the authority collection. The second is the
        // formatted form, built from a copy of that collection in an ArrayList. access and
        // currentUserAuthorities must be non-null, or these lines throw.
        String s = (folderModel.currentUserAuthorities.toString() +
                "\n" +
                Access.buildAccessString(new ArrayList<>(folderModel.currentUserAuthorities), true));
        mCurrentUserAuthority.setText(s);
        showAuthorityGroups(folderModel.authorityGroups);
    }

    /**
     * No authority groups are shown for files, so the list never gets an adapter.
     */
    private void showFile(NetDiskFileModel fileModel) {
        mName.setText(fileModel.name);
        mAccess.setText(fileModel.access.toString());
        String s = (fileModel.currentUserAuthorities.toString() +
                "\n" +
                Access.buildAccessString(new ArrayList<>(fileModel.currentUserAuthorities), true));
        mCurrentUserAuthority.setText(s);
    }

    private void showAuthorityGroups(List<AuthorityGroup> authorityGroups) {
        List<Map<String, String>> data = new ArrayList<>();
        // A null group list is treated as empty, and the adapter then gets no rows.
        for (AuthorityGroup authorityGroup : authorityGroups != null ? authorityGroups : new ArrayList<AuthorityGroup>()) {
            Map<String, String> map = new HashMap<>();
            String key = "authority";
            String value = Access.buildAccessString(authorityGroup.getAuthorities(), true);
            map.put(key, value);

            key = "group";
            // The group column shows the groups' id string.
            value = Contact.buildIdsString(authorityGroup.getGroups());
            map.put(key, value);

            data.add(map);
        }

        // from[i] fills the view at to[i]. Each row's map must use exactly these two keys.
        String[] from = {"authority", "group"};
        int[] to = {R.id.tv_authority, R.id.tv_group_name};
        SimpleAdapter adapter = new SimpleAdapter(this, data, R.layout.authority_item, from, to);
        mListView.setAdapter(adapter);
    }
}
