/*
 * Shows one image for cropping and returns either a saved cropped copy or a cancel. onCreate runs
 * in a fixed order: initViews finds the flipper and buttons, initListeners attaches the
 * button handlers, and loadIntent reads the path and calls applyCropState, which builds the
 * CropView over the flipper's first child. Every branch keys on state, which the shown code only
 * ever sets to 0.
 */
package com.lanritor.file.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ViewFlipper;

import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.utils.AndroidUtils;
import com.lanritor.file.R;
import com.lanritor.file.util.PhotoUtils;
import com.lanritor.file.view.CropView;

public class ImageFactoryActivity extends BaseActivity {
    public static final String TYPE = "type";

    public static final String CROP = "crop";

    private ViewFlipper flipper;

    private Button leftButton;

    private Button rightButton;

    private String path;

    private String resultPath;

    /**
     * Only 0 is handled; the buttons, the back key and applyCropState do nothing for other values.
     */
    private int state = 0;

    private CropView cropView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_imagefactory);
        initToolbar2();
        initViews();
        initListeners();
        loadIntent();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.simplie_create_menu, menu);
        // The toolbar item shows a rotation icon and, once a CropView exists, calls its confirm().
        menu.findItem(R.id.next_step).setIcon(R.drawable.ic_rotation);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.next_step && cropView != null) {
            cropView.confirm();
        }
        return super.onOptionsItemSelected(item);
    }

    private void initViews() {
        setTitle(getResources().getString(R.string.crop));
        flipper = (ViewFlipper) findViewById(R.id.imagefactory_vf_viewflipper);
        leftButton = (Button) findViewById(R.id.imagefactory_btn_left);
        rightButton = (Button) findViewById(R.id.imagefactory_btn_right);
    }

    private void initListeners() {
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (state) {
                    case 0:
                        // Cancel reports RESULT_CANCELED with no data.
                        setResult(RESULT_CANCELED);
                        finish();
                        break;
                    default:
                        break;
                }
            }
        });

        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (state) {
                    case 0:
                        // Saves the cropped bitmap through PhotoUtils and returns its path under
                        // the path extra with RESULT_OK.
                        resultPath = PhotoUtils.saveBitmap(cropView.getCroppedBitmap());
                        Intent intent = new Intent();
                        intent.putExtra("path", resultPath);
                        setResult(RESULT_OK, intent);
                        finish();
                        break;
                    default:
                        break;

                }
            }
        });

    }

    @Override
    public void onBackPressed() {
        // Back closes the screen only in state 0, reporting RESULT_CANCELED; in any other state
        // the key press is swallowed.
        if (state == 0) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    private void loadIntent() {
        path = getIntent().getStringExtra("path");
        // resultPath starts as the source path and is replaced only when the crop is saved.
        resultPath = path;
        state = 0;
        applyCropState();
    }

    private void applyCropState() {
        switch (state) {
            case 0:
                // The CropView is made once and reused; each call reloads the image scaled to the
                // current screen width and height.
                if (cropView == null) {
                    cropView = new CropView(this, flipper.getChildAt(0));
                }
                cropView.setImage(path, (int) AndroidUtils.getScreenWidth(this), (int) AndroidUtils.getScreenHeight(this));
                leftButton.setText(getResources().getString(R.string.crop_cancel));
                rightButton.setText(getResources().getString(R.string.crop_okey));
                break;
            default:
                break;
        }
    }
}
