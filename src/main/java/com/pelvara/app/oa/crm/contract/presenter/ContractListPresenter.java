/*
 * Lists the calls a contract list screen makes into its presenter: lifecycle hooks from onCreate
 * to onDestroy, view attachment and setup, time and department selection, paging and refresh, and
 * restoring saved state from SharedPreferences.
 */
package com.pelvara.app.oa.crm.contract.presenter;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.pelvara.app.oa.crm.contract.view.ContractListView;

public interface ContractListPresenter {
    void onCreate(Bundle savedInstanceState);

    void attachView(ContractListView view);

    void initView();

    boolean updateSelectedTime(int schemaType, long timeStamp);

    void loadPage(int page);

    void refresh();

    void setPreferences(SharedPreferences preferences);

    void restoreState();

    void onNewIntent(Intent intent);

    void showDepartmentPicker(Intent intent, int requestCode);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onDestroy();
}
