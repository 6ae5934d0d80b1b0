/*
 * Lists a folder's authority groups, with a header that shows the folder name. The folder arrives
 * as a serializable extra under "bundle". If it is missing, a failure toast is shown and the
 * screen closes. If its group list is null, the same toast is shown and an empty list is displayed
 * under the header. Each row pairs the formatted authorities with the group description. The ok
 * menu item closes the screen.
 */
package com.pelvara.app.oa.networkdisk.client.ui.disk.modify.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.networkdisk.client.base.NetDiskBaseActivity;
import com.pelvara.app.oa.networkdisk.model.Access;
import com.pelvara.app.oa.networkdisk.model.AuthorityGroup;
import com.pelvara.app.oa.networkdisk.model.FolderModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NDViewAuthorityActivity extends NetDiskBaseActivity {

    private FolderModel folder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nd_view_authority);

        loadFolderFromIntent(getIntent());
        initViews();
    }

    public static void runActivity(Context context, FolderModel folderModel) {
        Intent intent = new Intent(context, NDViewAuthorityActivity.class);
        intent.putExtra("bundle", folderModel);
        context.startActivity(intent);
    }

    private void loadFolderFromIntent(Intent intent) {
        // Null if the activity was started without the extra.
        folder = (FolderModel) intent.getSerializableExtra("bundle");
    }

    private void initViews() {
        initTitle("查看权限", 16);
        setOnMenuItemSelectedListener(this);

        ListView listView = (ListView) findViewById(R.id.list_view);

        if (folder == null) {
            Toast.makeText(this, "查看权限失败", Toast.LENGTH_SHORT).show();
            // finish does not return early; the else branch is what keeps the code below from
            // running on a null folder.
            finish();
        } else {

            if (folder.authorityGroups == null) {
                Toast.makeText(this, "查看权限失败", Toast.LENGTH_SHORT).show();
                // Replaces the null list on the model itself, so the loop below runs zero times
                // and the header still shows.
                folder.authorityGroups = new ArrayList<>();
            }

            assert listView != null;

            View header = LayoutInflater.from(this).inflate(R.layout.authority_header, null);
            TextView textView = (TextView) header.findViewById(R.id.tv_name);
            textView.setText(folder.name);
            // The header is added before setAdapter is called below, the order that ListView
            // requires on older Android versions.
            listView.addHeaderView(header);


            List<Map<String, String>> data = new ArrayList<>();
            for (AuthorityGroup authorityGroup : folder.authorityGroups) {
                Map<String, String> map = new HashMap<>();
                String key = "authority";
                String value = Access.buildAccessString(authorityGroup.getAuthorities(), true);
                map.put(key, value);

                key = "group";
                // Unlike DebugActivity, which shows the groups' id string, this column uses
                // getGroupsInfo.
                value = authorityGroup.getGroupsInfo();
                map.put(key, value);

                data.add(map);
            }

            String[] from = {"authority", "group"};
            int[] to = {R.id.tv_authority, R.id.tv_group_name};
            SimpleAdapter adapter = new SimpleAdapter(this, data, R.layout.authority_item, from, to);
            listView.setAdapter(adapter);
        }
    }

    @Override
    public boolean onMenuItemSelected(int id) {
        if (R.id.ok == id) {
            finish();
        }
        // Returns true for every id, so each selection counts as handled.
        return true;
    }
}
