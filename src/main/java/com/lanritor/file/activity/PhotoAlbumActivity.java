/*
 * Lists the device's image albums from MediaStore and passes the user's picked image paths back to
 * its caller. Once the storage read permission is held or granted, initData reads the
 * intent options, immediately opens PhotoAlbumImagesActivity with up to 100 recent images, and
 * starts a background thread that builds one FileInfo per album. That thread posts message 1 to
 * the main-thread handler, which only then sets the list adapter. Results from the images screen,
 * request 100, either end this screen with the chosen paths or store paths to preselect for the
 * next album opened.
 */
package com.lanritor.file.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.pelvara.design.app.BaseActivity;
import com.lanritor.file.R;
import com.lanritor.file.adapter.GroupAdapter;
import com.lanritor.file.model.FileInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PhotoAlbumActivity extends BaseActivity {
    public static final String INTENT_KEY = "_key";
    private ListView listView;
    private String key;
    private boolean isNetworkDisk;

    /**
     * Columns read from each image row; DATA is the file path used for every list of paths here.
     */
    private static final String[] IMAGE_PROJECTION = {
            MediaStore.Images.Media.DISPLAY_NAME,
            MediaStore.Images.Media.LATITUDE,
            MediaStore.Images.Media.LONGITUDE,
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.BUCKET_ID,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Images.Media.DATA
    };
    /**
     * Filled on the worker thread and shown by the adapter only after message 1; the recent-images
     * entry, if any, sits at index 0.
     */
    private List<FileInfo> albums = new ArrayList<>();
    private ArrayList<String> recentImages = new ArrayList<>();

    public static final int BACKSELECTRESULT = 200;
    /**
     * Paths handed back with BACKSELECTRESULT, sent as selectData when a folder is opened.
     */
    private ArrayList<String> selectedPaths = new ArrayList<>();
    private int selectedNum = 0;


    public static final int PERMISSION_REQUEST_CODE = 30;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_album_layout);
        initToolbar2();
        initViews();

        // Without the permission the screen asks for it first, and loading waits until
        // onRequestPermissionsResult reports a grant.
        boolean hasCameraPermission = hasPermission2(Manifest.permission.READ_EXTERNAL_STORAGE);
        if (hasCameraPermission){
            initData();
        }else {
            requestStoragePermission();
        }

    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void requestStoragePermission() {
        ActivityCompat.requestPermissions(PhotoAlbumActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == PERMISSION_REQUEST_CODE) {
            // Only the first result is checked; a denial shows a toast and closes the screen
            // without passing the result on to the superclass.
            if(permissions.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                initData();
            }else {
                Toast.makeText(this, "访问相册的权限被拒绝, 您无法从相册选择图片", Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void initData() {
        if (getIntent().hasExtra(INTENT_KEY)) {
            key = getIntent().getStringExtra(INTENT_KEY);
        }
        if (getIntent().hasExtra("isNetworkDisk")) {
            // Reads as true when the extra has no usable value, but the field stays false if the
            // extra is absent.
            isNetworkDisk = getIntent().getBooleanExtra("isNetworkDisk", true);
        }
        selectedNum = getIntent().getIntExtra("selectednum", 0);
        // Without mounted external storage only a toast is shown: no images load and list clicks
        // get no listener.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Toast.makeText(PhotoAlbumActivity.this, "没有存储卡", Toast.LENGTH_SHORT).show();
        } else {
            getRecentImage();
            loadAlbumsAsync();
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // position indexes albums directly, so row 0 is the recent-images album when
                    // that album exists.
                    FileInfo folder = albums.get(position);
                    if (folder != null) {
                        ArrayList<String> data = folder.paths;
                        Intent intent = new Intent(PhotoAlbumActivity.this, PhotoAlbumImagesActivity.class);
                        if (key != null && !TextUtils.isEmpty(key)) {
                            intent.putExtra(INTENT_KEY, key);
                        }
                        if (isNetworkDisk) {
                            intent.putExtra("isNetworkDisk", true);
                        }
                        // Each folder launch passes its paths, any earlier back-selected paths,
                        // the selected count and the folder name as the title, all under request
                        // 100.
                        intent.putStringArrayListExtra("data", data);
                        if (selectedPaths != null && selectedPaths.size() > 0) {
                            intent.putStringArrayListExtra("selectData", selectedPaths);
                        }
                        intent.putExtra("selectednum", selectedNum);
                        intent.putExtra("title", folder.id);
                        startActivityForResult(intent, 100);
                    }
                }
            });
        }
    }

    /**
     * Reads up to 100 image paths, most recently modified first, and if any exist opens the images
     * screen for them before the album list has loaded; any exception, such as one from a null
     * cursor, is silently dropped.
     */
    public void getRecentImage(){
        try {
            Cursor cursor = queryRecentImages();
            while (cursor.moveToNext()) {
                String path = cursor.getString(cursor
                        .getColumnIndex(MediaStore.Images.Media.DATA));
                recentImages.add(path);
            }
            cursor.close();
            if (recentImages.size() > 0){
                ArrayList<String> data = recentImages;
                Intent intent = new Intent(PhotoAlbumActivity.this, PhotoAlbumImagesActivity.class);
                if (key != null && !TextUtils.isEmpty(key)) {
                    intent.putExtra(INTENT_KEY, key);
                }
                if (isNetworkDisk) {
                    intent.putExtra("isNetworkDisk", true);
                }
                // Unlike a folder click, this launch sends no selectData.
                intent.putStringArrayListExtra("data", data);
                intent.putExtra("title", getResources().getString(R.string.recent_photo_images));
                intent.putExtra("selectednum", selectedNum);
                startActivityForResult(intent, 100);
            }
        }catch (Exception e){ }
    }



    private void initViews() {
        listView = (ListView) findViewById(R.id.main_grid);
        setTitle(R.string.photo_album_title);
    }

    private void loadAlbumsAsync() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A null cursor ends the thread early, so no message 1 is sent.
                Cursor cursor = queryAlbums(getApplication());
                if (cursor == null)
                    return;
                while (cursor.moveToNext()) {
                    String path = cursor.getString(cursor
                            .getColumnIndex(MediaStore.Images.Media.DATA));
                    if (TextUtils.isEmpty(path))
                        continue;
                    File file = new File(path);
                    // dirName is the name of the file's parent folder and becomes the album title;
                    // for example, /sdcard/DCIM/Camera/a.jpg gives Camera.
                    String dirName = file.getParentFile().getName();
                    long bucketId = cursor.getLong(cursor
                            .getColumnIndex(MediaStore.Images.Media.BUCKET_ID));
                    // Each album costs two more queries: one for its count and one for its paths.
                    int count = getPhotoCount(bucketId);

                    FileInfo albumInfo = new FileInfo();
                    // The FileInfo fields carry album data: name holds the count as text, id the
                    // folder name and type the cover image path.
                    albumInfo.name = count+"";
                    albumInfo.id = dirName;
                    albumInfo.type = path;
                    albumInfo.paths = new ArrayList<>();

                    Cursor subCursor = queryImagesInBucket(bucketId);
                    // A null sub-cursor stops building albums, but the recent entry is still added
                    // and message 1 is still sent.
                    if (subCursor == null) {
                        break;
                    }
                    while (subCursor.moveToNext()) {
                        String imagePath = subCursor.getString(subCursor
                                .getColumnIndex(MediaStore.Images.Media.DATA));
                        albumInfo.paths.add(imagePath);
                    }
                    subCursor.close();
                    albums.add(albumInfo);
                }
                if (recentImages != null && recentImages.size() > 0){
                    FileInfo albumInfo = new FileInfo();
                    albumInfo.name = recentImages.size()+"";
                    albumInfo.id = getResources().getString(R.string.recent_photo_images);
                    albumInfo.type = recentImages.get(0);
                    albumInfo.paths = recentImages;
                    // The recent album reuses the recentImages list object itself and is placed
                    // first.
                    albums.add(0,albumInfo);
                }


                cursor.close();
                // Sends to the handler created with this activity, so the adapter is set on the
                // main thread.
                handler.sendEmptyMessage(1);
            }
        }).start();
    }

    public int getPhotoCount(long bucketId) {
        // Counts the rows in the bucket; a null cursor gives 0.
        String selection = MediaStore.Images.Media.BUCKET_ID + " =  " + bucketId;
        Cursor cursor = MediaStore.Images.Media.query(
                getContentResolver(), MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, selection, null
        );
        int count = 0;
        if (cursor != null) {
            count = cursor.getCount();
            cursor.close();
        }
        return count;
    }

    // The selection closes the WHERE clause early to append a GROUP BY, giving one row per album
    private Cursor queryAlbums(Context context) {
        // Rows are ordered by DATE_MODIFIED, newest first.
        return MediaStore.Images.Media.query(
                context.getContentResolver(),
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                IMAGE_PROJECTION,
                " 1=1 ) group by ( " + MediaStore.Images.Media.BUCKET_ID,
                null,
                MediaStore.Images.Media.DATE_MODIFIED + " DESC"
        );
    }

    /**
     * Uses the five-argument query whose last argument is the sort order, here newest added first.
     */
    private Cursor queryImagesInBucket(long bucketId) {
        String selection = MediaStore.Images.Media.BUCKET_ID + " = " + bucketId;
        return MediaStore.Images.Media.query(
                getContentResolver(),
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                IMAGE_PROJECTION,
                selection,
                MediaStore.Images.Media.DATE_ADDED + " DESC"
        );
    }

    /**
     * LIMIT 100 is appended to the sort order because this query takes no separate limit argument.
     */
    private Cursor queryRecentImages(){
        return MediaStore.Images.Media.query(
                getContentResolver(),
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                IMAGE_PROJECTION,
                null,
                MediaStore.Images.Media.DATE_MODIFIED + " DESC LIMIT 100"
        );
    }
    /**
     * Handles only message 1, which builds a GroupAdapter over albums after the worker thread
     * finishes.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    GroupAdapter adapter = new GroupAdapter(PhotoAlbumActivity.this, albums);
                    listView.setAdapter(adapter);
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A confirmed pick passes pathList unchanged to the caller and closes this screen.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            ArrayList<String> pathList = data.getStringArrayListExtra("pathList");
            Intent intent = new Intent();
            intent.putStringArrayListExtra("pathList", pathList);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }else if (requestCode == 100 && resultCode == BACKSELECTRESULT) {
            ArrayList<String> uriPaths = data.getStringArrayListExtra("backData");
            if (uriPaths != null && uriPaths.size() > 0){
                selectedPaths = uriPaths;
            }

        }
    }
}
