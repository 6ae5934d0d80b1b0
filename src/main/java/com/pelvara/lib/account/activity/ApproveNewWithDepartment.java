/*
 * Lets the user pick a department for a newly approved member, or approve without one, and sends
 * the choice back to the caller. Tapping the department row opens ChooseDeptActivity. A result
 * with code 602 fills deptName and deptId and shows the name. The accept button needs a chosen
 * department, and the other button sends the marker "nodept". Both go through returnDepartment,
 * which finishes with result code 604 carrying "dept" and "deptid".
 */
package com.pelvara.lib.account.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pelvara.design.SafeClickListener;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.account.R;
import com.pelvara.lib.account.R2;

public class ApproveNewWithDepartment extends BaseActivity {
    @BindView(R2.id.textview_approvenew_deptname)
    TextView textview_approvenew_deptname;

    private String deptName;
    /**
     * "0" means no department is chosen yet; the accept button checks for it and returnDepartment
     * resets to it.
     */
    private String deptId = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated first so that both the toolbar lookup and ButterKnife.bind
        // find their views.
        setContentView(R.layout.activity_approve_new_with_department);
        initToolbar2();
        ButterKnife.bind(this);
    }

    @Override
    protected void initToolbar2() {
        toolbar = (Toolbar) findViewById(com.pelvara.lib.design.R.id.toolbar);
        if (toolbar != null) {
            setupToolbar(toolbar);
            setSupportActionBar(toolbar);
            toolbar.setNavigationOnClickListener(new SafeClickListener() {
                @Override
                public void onSingleClick(View view) {
                    onBackPressed();
                }
            });
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
            View view = findViewById(com.pelvara.lib.design.R.id.title_bar_line);
            // The divider under the title bar is shown only on API 19 and below.
            if (view != null && Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                view.setVisibility(View.VISIBLE);
            }
            setTitle("待审核");
        }
    }

    @OnClick(R2.id.relativelayout_approvenew_department)
    public void relativelayout_approvenew_department_onClick()
    {
        Intent intent=new Intent(this,ChooseDeptActivity.class);
        intent.putExtra("from","ApproveNewWithDepartment");
        // Request code 601 is matched in onActivityResult together with result code 602.
        startActivityForResult(intent,601);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other request or result code, such as a cancelled pick, leaves the current choice
        // unchanged.
        if(requestCode==601&&resultCode==602)
        {
            deptName=data.getExtras().getString("deptname");
            deptId=data.getExtras().getString("deptid");
            textview_approvenew_deptname.setText(deptName);
        }
    }

    @OnClick(R2.id.textview_approvenew_acceptchoose)
    public void textview_approvenew_acceptchoose_onClick()
    {
        if(deptId.equals("0"))
        {
            Toast.makeText(this,"请选择所属部门",Toast.LENGTH_SHORT).show();
        }
        else {
            // The name sent back is the text on screen, which onActivityResult set from deptName.
            String deptname = textview_approvenew_deptname.getText().toString();
            returnDepartment(deptname);
        }
    }

    @OnClick(R2.id.textview_approvenew_abrovechoose)
    public void textview_approvenew_abrovechoose_onClick()
    {
        // The "nodept" marker makes returnDepartment reset deptId to "0", so the caller receives
        // "0" even if a department was picked earlier.
        String deptname="nodept";
        returnDepartment(deptname);
    }

    private void returnDepartment(String deptname)
    {
        Intent intent=new Intent();
        intent.putExtra("dept",deptname);
        if(deptname.equals("nodept"))
        {
            deptId="0";
        }
        // An empty name also sends "0", whatever deptId holds.
        if(deptname.isEmpty())
        {
            intent.putExtra("deptid","0");
        }
        else {
            intent.putExtra("deptid", deptId);
        }
        // Result code 604 is the one AuditDetailActivity's onActivityResult waits for under
        // request 605.
        setResult(604,intent);
        finish();
    }
}
