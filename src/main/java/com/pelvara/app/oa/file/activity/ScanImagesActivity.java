/*
 * Full-screen image browser. Pages through the given image paths or urls with ScanImageAdapter,
 * which brings the action sheet (forward, save to the knowledge base, collect, save to the album,
 * QR decode). Type 2 with delete set is the delete mode of an editing screen: the toolbar item
 * removes the current image, and on leaving, the remaining paths go back to that screen as a
 * PreviewFinishEvent tagged with the caller's key, together with its skipCompress flag.
 */
package com.pelvara.app.oa.file.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.file.adapter.ScanImageAdapter;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.widget.AttachmentView.ImageInfo;
import com.lanritor.file.model.FileSource;
import com.lanritor.file.model.PreviewFinishEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import de.greenrobot.event.EventBus;

public class ScanImagesActivity extends BaseActivity {

    public static final int TYPE_PREVIEW = 1;
    public static final int TYPE_DELETE = 2;

    private static final String EXTRA_PATHS = "paths";
    private static final String EXTRA_POSITION = "position";
    private static final String EXTRA_KEY = "key";
    private static final String EXTRA_SOURCE = "source";
    private static final String EXTRA_DELETE = "delete";
    private static final String EXTRA_SKIP_COMPRESS = "skipCompress";

    private ViewPager pager;
    private ScanImageAdapter adapter;
    private boolean deleteMode;
    private String key;
    private boolean skipCompress;

    public static void ActionForPreview(Context context, String path) {
        ActionForPreview(context, Collections.singletonList(path), 0);
    }

    public static void ActionForPreview(Context context, ArrayList<String> paths) {
        ActionForPreview(context, paths, 0);
    }

    public static void ActionForPreview(Context context, List<String> paths, int position) {
        ActionForPreview(context, paths, position, FileSource.NORMAL);
    }

    public static void ActionForPreview(Context context, List<String> paths, int position, FileSource source) {
        ActionStart(context, paths, null, position, TYPE_PREVIEW, null, source, false, false, false);
    }

    public static void ActionForPreviewWithFileSource(Context context, String path, FileSource source) {
        ActionForPreview(context, Collections.singletonList(path), 0, source);
    }

    public static void ActionForPreviewWithFileSource(Context context, List<String> paths, int position, FileSource source) {
        ActionForPreview(context, paths, position, source);
    }

    /**
     * Opens the images in delete mode; the remaining ones come back as a PreviewFinishEvent under
     * key.
     */
    public static void ActionForDelete(Context context, List<String> paths, int position, String key,
                                       boolean deletable, boolean skipCompress) {
        ActionStart(context, paths, null, position, TYPE_DELETE, key, FileSource.NORMAL, deletable, skipCompress, false);
    }

    /**
     * type is TYPE_PREVIEW or TYPE_DELETE; images can be deleted only in TYPE_DELETE with delete
     * set. An index outside the list opens the first image.
     */
    public static void ActionStart(Context context, List<String> paths, List<ImageInfo> imageInfos, int position,
                                   int type, String key, FileSource source,
                                   boolean delete, boolean skipCompress, boolean reverseClick) {
        Intent intent = new Intent(context, ScanImagesActivity.class);
        intent.putStringArrayListExtra(EXTRA_PATHS, new ArrayList<>(paths));
        intent.putExtra(EXTRA_POSITION, position);
        intent.putExtra(EXTRA_KEY, key);
        intent.putExtra(EXTRA_SOURCE, source == null ? FileSource.NORMAL : source);
        intent.putExtra(EXTRA_DELETE, type == TYPE_DELETE && delete);
        intent.putExtra(EXTRA_SKIP_COMPRESS, skipCompress);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scan_images_activity);
        initToolbar2();

        Intent intent = getIntent();
        List<String> paths = intent.getStringArrayListExtra(EXTRA_PATHS);
        int position = intent.getIntExtra(EXTRA_POSITION, 0);
        deleteMode = intent.getBooleanExtra(EXTRA_DELETE, false);
        key = intent.getStringExtra(EXTRA_KEY);
        skipCompress = intent.getBooleanExtra(EXTRA_SKIP_COMPRESS, false);
        FileSource source = (FileSource) intent.getSerializableExtra(EXTRA_SOURCE);

        pager = (ViewPager) findViewById(R.id.vPager);
        adapter = new ScanImageAdapter(this, paths, source);
        adapter.setFileSource(source);
        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                adapter.setCurrentPosition(position);
                updateTitle();
            }
        });
        if (position < 0 || position >= adapter.getCount()) {
            position = 0;
        }
        pager.setCurrentItem(position);
        adapter.setCurrentPosition(position);
        updateTitle();
    }

    private void updateTitle() {
        setTitle((pager.getCurrentItem() + 1) + "/" + adapter.getCount());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (deleteMode) {
            getMenuInflater().inflate(R.menu.simplie_create_menu, menu);
            menu.findItem(R.id.next_step).setIcon(R.drawable.ic_menu_trash_white);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.next_step && deleteMode) {
            deleteCurrent();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Removes the shown image; removing the last one leaves the screen.
     */
    private void deleteCurrent() {
        int position = pager.getCurrentItem();
        List<String> paths = adapter.getImagePaths();
        if (position < paths.size()) {
            paths.remove(position);
        }
        if (paths.isEmpty()) {
            finish();
            return;
        }
        adapter.notifyDataSetChanged();
        position = Math.min(position, paths.size() - 1);
        pager.setCurrentItem(position);
        adapter.setCurrentPosition(position);
        updateTitle();
    }

    @Override
    public void finish() {
        if (deleteMode) {
            // The editing screens keep plain local paths and add the file scheme themselves.
            List<String> remaining = new ArrayList<>();
            for (String path : adapter.getImagePaths()) {
                remaining.add(path.startsWith("file://") ? path.substring("file://".length()) : path);
            }
            PreviewFinishEvent event = new PreviewFinishEvent(key);
            event.files = remaining;
            event.skipCompress = skipCompress;
            EventBus.getDefault().post(event);
        }
        super.finish();
    }

    /**
     * Asks for the storage permission; once granted, the current image is saved to the album.
     */
    public void checkStoragePermission(int requestCode) {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            adapter.saveToLocal();
        } else {
            showToast("权限被禁止，无法保存图片");
        }
    }
}
