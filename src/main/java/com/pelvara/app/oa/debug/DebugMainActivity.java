/*
 * A debug screen with a bottom navigation bar. onCreate inflates the layout, keeps the title
 * TextView and attaches navigationListener, which sets the title for each tab. Selecting the share
 * or contact tab also builds a feature guide of one or five pages and shows it in a
 * HorizontalPagerDialog. titleView is assigned in onCreate, before any selection can reach the
 * listener.
 */
package com.pelvara.app.oa.debug;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.view.MenuItem;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.dialog.HorizontalPagerDialog;
import com.pelvara.design.widget.guide.FeatureItem;
import com.pelvara.design.widget.guide.NewFeatureAdapter;

import java.util.ArrayList;
import java.util.List;

public class DebugMainActivity extends BaseActivity {

    private TextView titleView;
    /**
     * Returns true for the four known tab ids, so the navigation view treats the selection as
     * handled; any other item id returns false.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener navigationListener = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            boolean handled = true;
            switch (item.getItemId()) {
                case R.id.navigation_home:
                    titleView.setText(R.string.tab_me);
                    break;
                case R.id.navigation_chat:
                    titleView.setText(R.string.tab_chat);
                    break;
                case R.id.navigation_share:
                    titleView.setText(R.string.tab_share);
                    // Share shows one guide page and contact shows all five, taken from the front
                    // of the arrays in showNewFeatureDialog.
                    showNewFeatureDialog(1);
                    break;
                case R.id.navigation_contact:
                    titleView.setText(R.string.tab_contact);
                    showNewFeatureDialog(5);
                    break;
                default:
                    handled = false;
                    break;
            }
            return handled;
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debug_main);
        titleView = (TextView) findViewById(R.id.title);
        BottomNavigationView navigation = (BottomNavigationView) findViewById(R.id.navigation);
        navigation.setOnNavigationItemSelectedListener(navigationListener);
    }

    /**
     * Builds the first count entries from three parallel arrays of five, so count must be between
     * 0 and 5; a value of 6 throws ArrayIndexOutOfBoundsException at titles[5]. Index i ties a
     * title, description and image together, so the arrays must keep the same order and length.
     */
    private void showNewFeatureDialog(int count) {
        String[] titles = {
                "拜访",
                "公告",
                "审批",
                "客户管理",
                "邮箱",
        };
        String[] descs = {
                getString(R.string.outdoor_desc),
                getString(R.string.announcement_desc),
                getString(R.string.approval),
                getString(R.string.crm_desc),
                getString(R.string.email_desc)
        };
        String[] uris = {
                "res:///" + R.mipmap.img_recom_visit,
                "res:///" + R.mipmap.img_recom_announcement,
                "res:///" + R.mipmap.img_recom_approve,
                "res:///" + R.mipmap.img_recom_customer,
                "res:///" + R.mipmap.img_recom_email
        };
        List<FeatureItem> dataList = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            FeatureItem item = new FeatureItem();
            item.title = titles[i];
            item.description = descs[i];
            item.image = Uri.parse(uris[i]);
            dataList.add(item);
        }
        NewFeatureAdapter adapter = new NewFeatureAdapter(this, dataList);
        // A new adapter and dialog are created on every call, so each qualifying tab selection
        // shows another dialog.
        HorizontalPagerDialog dialog = new HorizontalPagerDialog(this);
        dialog.setAdapter(adapter);
        dialog.show();
    }

}
