/*
 * Pages through a list of parcelable preview items in a ViewPager and lets the user deselect and
 * reselect them before sending. onCreate first looks up views in initViews; then
 * initData reads the intent, fills the adapter and marks every item selected. A
 * SparseBooleanArray keyed by page index, the selectedCount counter and menuState are kept in step
 * by the toolbar toggle and by page changes. The send button returns only the still-selected items
 * in the result intent.
 */
package com.lanritor.file.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.SparseBooleanArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.pelvara.design.SafeClickListener;
import com.pelvara.design.app.BaseActivity;
import com.lanritor.file.R;
import com.lanritor.file.adapter.PreviewAdapter;

import java.util.ArrayList;
import java.util.List;

public class ImPhotoScanActivity extends BaseActivity {

    public static final String INTENT_KEY = "_intent_key";

    public static final int MODE_SELECT = 0;

    public static final int MODE_DEL = 1;

    public static final int FLAG_OK = 0;

    private int mode = MODE_SELECT;

    private ViewPager pager;

    private PreviewAdapter adapter;

    private TextView countView;

    private SparseBooleanArray selection = new SparseBooleanArray();

    /**
     * Kept equal to the number of true entries in selection; it starts at the item count because
     * every item begins selected.
     */
    private int selectedCount;

    private String extraKey;

    private int currentPosition;

    /**
     * 0 hides the toggle item, 1 shows the pressed (selected) icon and 2 the normal (unselected)
     * icon; onPrepareOptionsMenu reads it after each invalidateOptionsMenu.
     */
    private int menuState = 0;

    private ArrayList<PreviewAdapter.PreviewItem> items;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_photoscan_layout);
        // The view lookups must run first, because initData uses pager and countView.
        initToolbar2();
        initViews();
        initData();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (menuState == 1){
            menu.findItem(R.id.next_step).setIcon(R.drawable.contacts_icon_select_pressed);
        }else if(menuState == 2){
            menu.findItem(R.id.next_step).setIcon(R.drawable.contacts_icon_select_normal);
        }else if(menuState == 0){
            menu.findItem(R.id.next_step).setVisible(false);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.simplie_create_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.next_step) {
            // Flips the current page's selection and moves the counter by one; for example, with 3
            // items all selected, toggling page 1 gives a count of 2 and menuState 2.
            boolean select = selection.get(currentPosition);
            if(select){
                selection.put(currentPosition, false);
                --selectedCount;
                countView.setText(selectedCount + "");
                menuState = 2;
            }else{
                selection.put(currentPosition, true);
                ++selectedCount;
                countView.setText(selectedCount + "");
                menuState = 1;
            }
            invalidateOptionsMenu();
        }
        return super.onOptionsItemSelected(item);
    }

    private void initViews() {
        countView = (TextView) findViewById(R.id.pic_num);
        pager = (ViewPager) findViewById(R.id.vPager);
        findViewById(R.id.btn_send).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSingleClick(View v) {
                returnResult(FLAG_OK);
            }
        });
    }

    private void initData() {
        pager.setOffscreenPageLimit(1);
        adapter = new PreviewAdapter(this);

        Intent i = getIntent();
        mode = i.getIntExtra("mode", MODE_SELECT);
        // extraKey is read only when the extra is present; otherwise it stays null.
        if (i.hasExtra(INTENT_KEY)) {
            extraKey = i.getStringExtra(INTENT_KEY);
        }

        int index = i.getIntExtra("position", 0);
        // Null items give a count of 0 and an empty selection.
        items = i.getParcelableArrayListExtra("items");

        selectedCount = (items == null) ? 0 : items.size();

        countView.setText(items == null ? "0" : items.size() + "");

        adapter.setItems(items);
        pager.setAdapter(adapter);
        // Every item starts selected, matching selectedCount above.
        if(items != null){
            for (int j = 0; j < items.size(); j++)
                selection.put(j, true);
        }

        // An out-of-range position leaves the pager on its first page.
        if (index >= 0 && index < adapter.getCount()) {
            pager.setCurrentItem(index);
            currentPosition = index;
        }

        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
                // The title shows a 1-based index; for example, position 2 of 5 items reads 3/5.
                ImPhotoScanActivity.this.setTitle((position + 1) + "/" + (
                        adapter.getItems() == null ? 0 : adapter.getItems().size()
                ));
                if(selection.get(position)){
                    menuState = 1;
                }else{
                    menuState = 2;
                }
                invalidateOptionsMenu();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Delete mode shows the page counter and the pressed toggle; select mode shows a fixed
        // title and hides the toggle.
        if (mode == MODE_DEL) {
            ImPhotoScanActivity.this.setTitle((index + 1) + "/" + (items == null ? 0 : items.size()));
            menuState = 1;
        } else {
            ImPhotoScanActivity.this.setTitle(R.string.preview_title);
            menuState = 0;
        }
        invalidateOptionsMenu();
    }

    /**
     * Collects the items whose index is still marked in selection, keeping their order, and
     * returns them under items together with the flag before closing.
     */
    private void returnResult(int flag) {
        ArrayList<PreviewAdapter.PreviewItem> selectedItems = new ArrayList<PreviewAdapter.PreviewItem>();
        List<String> paths = new ArrayList<String>();
        if (items != null) {
            int size = items.size();
            for (int i = 0; i < size; ++i) {
                if (selection.get(i)) {
                    selectedItems.add(items.get(i));
                    paths.add(items.get(i).originPath);
                }
            }
        }

        Intent i = new Intent();
        i.putParcelableArrayListExtra("items", selectedItems);
        i.putExtra("flag", flag);
        setResult(RESULT_OK, i);
        finish();
    }
}
