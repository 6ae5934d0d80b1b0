/*
 * Hosts a DiskFragment that lets the user pick where to move folders and files. The caller
 * supplies an action code and the folder and file lists as intent extras. initViews copies them
 * into the fragment's arguments and adds the fragment once, under its class-name tag. The cancel
 * menu item closes the screen, and activity results are passed on to the fragment.
 */
package com.pelvara.app.oa.networkdisk.client.ui.disk.modify.move;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.networkdisk.client.base.NetDiskBaseActivity;
import com.pelvara.app.oa.networkdisk.client.ui.disk.DiskFragment;
import com.pelvara.app.oa.networkdisk.model.FolderModel;
import com.pelvara.app.oa.networkdisk.model.NetDiskFileModel;

import java.util.ArrayList;
import java.util.List;

public class DiskFolderMoveActivity extends NetDiskBaseActivity {
    private Fragment diskFragment;
    private int action;

    public static void runActivity(Context context, FolderModel folderModel) {
        Intent intent = new Intent(context, DiskFolderMoveActivity.class);
        // onCreate reads only "action", so a launch through this method gives action 0 and no
        // lists.
        intent.putExtra("bundle", folderModel);
        context.startActivity(intent);
    }

    public static void runActivityForResult(Context context, List<FolderModel> folderModels, List<NetDiskFileModel> fileModels, int action, int requestCode) {
        // If the context is not an Activity, nothing is started and no error is raised.
        if (context instanceof Activity) {
            Intent intent = new Intent(context, DiskFolderMoveActivity.class);
            intent.putExtra("action", action);
            // The callers' lists must actually be ArrayList instances, or these casts throw
            // ClassCastException.
            intent.putExtra("folder_list", (ArrayList<FolderModel>) folderModels);
            intent.putExtra("file_list", (ArrayList<NetDiskFileModel>) fileModels);
            ((Activity) context).startActivityForResult(intent, requestCode);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.net_disk_folder_move_activity);
        // Defaults to 0 when the extra is absent.
        action = getIntent().getIntExtra("action", 0);

        initViews();
    }

    private void initViews() {
        View custom = LayoutInflater.from(this).inflate(R.layout.net_disk_action_title_view, null);
        initTitle(custom, 32);

        setOnMenuItemSelectedListener(this);

        TextView subTile = (TextView) custom.findViewById(R.id.subtitle);
        subTile.setText("知识库");

        FragmentManager manager = getSupportFragmentManager();
        // After recreation the fragment manager has already restored the fragment under this tag.
        // Reusing it avoids adding a second copy, and the restored copy keeps its original
        // arguments.
        diskFragment = manager.findFragmentByTag(DiskFragment.class.getName());
        if (diskFragment != null) {
            return;
        }
        FragmentTransaction transaction = manager.beginTransaction();

        diskFragment = new DiskFragment();
        Bundle args = new Bundle();
        args.putInt("action", action);
        args.putSerializable("folder_list", getIntent().getSerializableExtra("folder_list"));
        args.putSerializable("file_list", getIntent().getSerializableExtra("file_list"));
        // Neither launcher here sets "folder_path_list", so this is null unless another caller
        // adds it.
        args.putSerializable("folder_path_list", getIntent().getSerializableExtra("folder_path_list"));

        diskFragment.setArguments(args);

        transaction.add(R.id.content_frame, diskFragment, DiskFragment.class.getName());
        transaction.commit();
        // Runs the add right away so the fragment is attached before any later use.
        manager.executePendingTransactions();
    }

    @Override
    public boolean onMenuItemSelected(int id) {
        if (id == R.id.cancel) {
            finish();
        }
        // Returns true for every id, so each selection counts as handled.
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results for requests started through this activity arrive here. They are handed to the
        // fragment created or restored in initViews.
        diskFragment.onActivityResult(requestCode, resultCode, data);
    }

}
