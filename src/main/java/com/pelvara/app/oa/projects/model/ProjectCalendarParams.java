/*
 * Carries one project's identity and the board and principal filters chosen for a calendar task
 * query. The pickers are given boardList and principalList. buildBoard and buildPrincipalStr then
 * copy the chosen ids into boardIds and principalIds and return the titles joined with "、".
 * getBoardIdStr and getPricinalIdStr turn those id lists into comma-separated text, so the build
 * methods must run first for the id strings to reflect the latest selection. createTask starts
 * TaskActivity with the project's details and a due time.
 */
package com.pelvara.app.oa.projects.model;

import android.app.Activity;
import android.os.Bundle;

import com.pelvara.app.oa.projects.TaskActivity;
import com.pelvara.app.oa.projects.utils.ProjectSingleHelper;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.pelvara.lib.statistic.StatisticFacade;
import com.lanritor.contact.UserMeta;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 项目日历查询任务用的参数
 */
public class ProjectCalendarParams implements Serializable{
    public long projectId;
    public String title;
    public String bgSmallUrl;
    public boolean hasTaskBoard;// 是否有分组
    public int userPermission;
    public ArrayList<UserMeta> users;

    /**
     * All four lists start empty, so reset and the loops in the build methods can use them without
     * null checks unless a caller assigns null.
     */
    public List<Long> boardIds=new ArrayList<>();
    public List<Long> principalIds=new ArrayList<>();
    public List<MutiSelectModel> boardList=new ArrayList<>();
    public List<MutiSelectModel> principalList=new ArrayList<>();

    public Long[] allParticipators;

    /**
     * Returns a new list with one entry per user, copying id, fullname and avatar. If users is
     * null, the result is an empty list.
     */
    public ArrayList<MutiSelectModel> buildPrincipal() {
        ArrayList<MutiSelectModel> searchData = new ArrayList<>();
        if (users != null){
            for (UserMeta participatorsInfo:users){
                MutiSelectModel model = new MutiSelectModel();
                model.setId(participatorsInfo.id);
                model.setTitle(participatorsInfo.fullname);
                model.setUrl(participatorsInfo.avatar);
                searchData.add(model);
            }
        }
        return searchData;
    }


    /**
     * Clears boardIds and refills it from boardList, keeping the same order. Example: titles "A"
     * and "B" with ids "3" and "5" set boardIds to [3, 5] and return "A、B". The "、" separator is
     * skipped after the last item, and an empty boardList returns "".
     */
    public String buildBoard(){
        String bordStr="";
        if(boardIds!=null){
            boardIds.clear();
            for(int i=0;i<boardList.size();i++){
                boardIds.add(StringUtils.toLong(boardList.get(i).getId()));
                bordStr+=boardList.get(i).getTitle();
                if(i!=boardList.size()-1){
                    bordStr+="、";
                }
            }
        }
        return bordStr;
    }

    /**
     * Works the same way as buildBoard, but on principalList and principalIds.
     */
    public String buildPrincipalStr(){
        String bordStr="";
        if(principalIds!=null){
            principalIds.clear();
            for(int i=0;i<principalList.size();i++){
                principalIds.add(StringUtils.toLong(principalList.get(i).getId()));
                bordStr+=principalList.get(i).getTitle();
                if(i!=principalList.size()-1){
                    bordStr+="、";
                }
            }
        }
        return bordStr;
    }

    public String getBoardIdStr(){
        return buildIdString(boardIds);
    }

    public String getPricinalIdStr(){
        return buildIdString(principalIds);
    }

    /**
     * A comma is added only once the string is non-empty, so [3, 5] gives "3,5", a single id gives
     * just that id, and a null or empty list gives "".
     */
    private String buildIdString(List<Long> ids){
        String boardStr="";
        if(ids!=null){
            for(int i=0;i<ids.size();i++){
                if(boardStr.length()>0)
                    boardStr+=",";
                boardStr+=String.valueOf(ids.get(i));
            }
        }
        return boardStr;
    }

    /**
     * Clears only the four selection lists; projectId, title, users and allParticipators stay as
     * they are.
     */
    public void reset(){
        boardIds.clear();
        principalIds.clear();
        boardList.clear();
        principalList.clear();
    }

    /**
     * The due time travels in the bundle as the decimal text of the long. The fromProjectcalendar
     * flag is always true, and allParticipators is passed to runActivity separately from the
     * bundle.
     */
    public void createTask(Activity activity, long dueDate){
        Bundle bundle = new Bundle();
        SelectProjectModel selectProjectModel = new SelectProjectModel();
        selectProjectModel.id = projectId;
        selectProjectModel.title = title;
        selectProjectModel.bgSmallUrl = bgSmallUrl;
        bundle.putSerializable("selectProjectModel", selectProjectModel);
        bundle.putBoolean("fromProjectcalendar", true);
        bundle.putString("dueTime",String.valueOf(dueDate));
        TaskActivity.runActivity(activity, bundle,allParticipators);
        StatisticFacade.trackCustomEvent("M10548");
    }

    public void startSelectBoard(Activity context){
        ProjectSingleHelper.getInstance().selectTaskGroup(context,boardList,projectId);
    }

    /**
     * The candidate list is rebuilt from users on each call, while principalList is passed as is,
     * so buildPrincipalStr later reads whatever selection is stored in it.
     */
    public void startSelectPricinal(Activity context){
        ProjectSingleHelper.getInstance().selectOwner(context,buildPrincipal(),principalList);
    }
}
