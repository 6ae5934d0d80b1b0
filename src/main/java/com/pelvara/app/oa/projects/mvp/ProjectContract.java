/*
 * Pairs the project member screen with its presenter. The presenter loads members by project id,
 * keeps the current member list and the user's permission, and tracks the members added and
 * removed. The view shows members and controls according to that permission, and it can open an
 * archive page for a project id and name.
 */
package com.pelvara.app.oa.projects.mvp;

import android.support.annotation.NonNull;

import com.pelvara.app.oa.projects.LoadingView;
import com.pelvara.app.oa.projects.SelectCallback;
import com.lanritor.contact.UserMeta;

import java.util.ArrayList;
import java.util.List;

public interface ProjectContract {

    /**
     * view
     */
    interface ContractView extends LoadingView<ContractPresenter> {

        void initMemberData(int permission, List<UserMeta> models);    //加载成员数据

        void initViewByUserPermission(int permission); //根据用户权限是否显示添加/删除按钮

        void finishSelf();

        void startArchivePage(long projectId, String projectName);
    }

    /**
     * 数据加载，界面加载，用户交互处理
     */
    interface ContractPresenter extends SelectCallback {

        void loadMembers(@NonNull long projectId);

        List<UserMeta> getMembers();    //获取项目成员数据

        int getPermission();    //获取用户权限

        void addMember(@NonNull long projectId);

        void removeMember(@NonNull long projectId);

        void selectMember(@NonNull long projectId);

        void updateMembers(@NonNull long projectId, List<Long> selectIds);

        /**
         * Returns boxed Long values in an array, unlike updateMembers, which takes a List<Long>.
         */
        Long[] getSelectedIds();

        /**
         * The added and removed lists come back as ArrayList, not as the List type used by
         * getMembers.
         */
        ArrayList<UserMeta> getAddedMembers();      //获取添加的成员

        ArrayList<UserMeta> getRemovedMembers();   //获取移除的成员
    }
}
