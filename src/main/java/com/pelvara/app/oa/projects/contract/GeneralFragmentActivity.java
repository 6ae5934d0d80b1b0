/*
 * Shows any Fragment class, named by a Class object in the launching Intent, inside one shared
 * screen with a toolbar. The static startAction helpers put the class under "clz" and the title
 * under "title", and can also merge in a caller's Bundle. onCreate reads these extras back, sets
 * the title if one is given, creates the fragment by reflection, hands it every Intent extra as
 * its arguments and adds it to the content container.
 */
package com.pelvara.app.oa.projects.contract;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.pelvara.app.oa.R;
import com.pelvara.design.app.BaseActivity;

public class GeneralFragmentActivity extends BaseActivity {
    private Fragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.project_fragment_layout);
        initToolbar2();
        Intent intent = getIntent();

        if (intent != null) {
            Class clz = (Class) intent.getSerializableExtra("clz");

            String title = intent.getStringExtra("title");
            if (!TextUtils.isEmpty(title)) {
                setTitle(title);
            }


            Bundle bundle = intent.getExtras();
            // The fragment is added only on first creation; after recreation the fragment manager
            // restores the old one, and adding again would stack a second copy. In that case the
            // fragment field stays null.
            if (clz != null && savedInstanceState == null) {
                try {
                    // This needs a public no-argument constructor; a checked reflection failure is
                    // only printed, and then no fragment is added.
                    fragment = (Fragment) Class.forName(clz.getName()).newInstance();
                    if (fragment != null) {
                        // The arguments are the whole extras bundle, so the fragment also receives
                        // the "clz" and "title" entries.
                        fragment.setArguments(bundle);
                    }
                    // Allowing state loss means the commit does not throw if the activity state
                    // has already been saved.
                    getSupportFragmentManager().beginTransaction()
                            .add(R.id.content_container, fragment)
                            .commitAllowingStateLoss();
                } catch (InstantiationException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static void startAction(Context context, Class clz, String title) {
        Intent intent = new Intent(context, GeneralFragmentActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("clz", clz);
        context.startActivity(intent);
    }

    public static void startAction(Context context, Class clz, Bundle bundle, String title) {
        Intent intent = new Intent(context, GeneralFragmentActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("clz", clz);
        // putExtras runs after the two putExtra calls, so a "title" or "clz" key in the caller's
        // bundle replaces those values.
        intent.putExtras(bundle);
        context.startActivity(intent);
    }
}
