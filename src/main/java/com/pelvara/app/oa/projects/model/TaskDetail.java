/*
 * Task record built on BasicDetailModel that links to its project and board, its subtask tree
 * through children, parent and rootPath, and three groups of principal ids (all, completed and
 * uncompleted), each paired with a list of UserMeta.
 */
package com.pelvara.app.oa.projects.model;

import com.pelvara.app.oa.core.model.BasicDetailModel;
import com.lanritor.contact.UserMeta;

import java.util.ArrayList;
import java.util.List;

public class TaskDetail extends BasicDetailModel {

	public ProjectModel project;
	public List<TaskDetail> children;
	/**
	 * 完成的子任务数量
	 */
	public int completedChildTask;
	public List<TaskDetail> rootPath;
	/**
	 * 父任务
	 */
	public TaskDetail parent;

	public int childTask;
	public int userPermission;
	public int priority;
	public String status;

	public String dueDate;
	public Long[] uncompletedPrincipalIds;
	public ArrayList<UserMeta> uncompletedPrincipalIdsInfo;
	public Long[] completedPrincipalIds;
	public ArrayList<UserMeta> completedPrincipalIdsInfo;
	public Long[] principalIds;
	public ArrayList<UserMeta> principalIdsInfo;

	public int assignStatus;

	public String receiptRequired;

	public int fileAmount;
	public int taskRemindCount;
	public long projectId;

	public int getUserPermission() {
		return userPermission;
	}

	public void setUserPermission(int userPermission) {
		this.userPermission = userPermission;
	}
	/**
	 * TaskBoardModel's task list holds TaskDetail objects, so a board and its tasks can reference
	 * each other.
	 */
	public TaskBoardModel taskBoard;
}
