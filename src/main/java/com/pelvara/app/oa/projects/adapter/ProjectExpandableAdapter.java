/*
 * Presents projects as an expandable list where each group is a string key and its children are
 * the ProjectModel list stored under that key in the map passed in. Each group key holds a type
 * and an optional id separated by a backtick. getGroupView splits the key to choose the row icon
 * and title text, and to decide whether a click opens a public list, an archive list or a team
 * page. Child rows show a project's title, small cover image, due days and a marker when attention
 * is set, and a click opens that project's detail through ProjectRouter. Both collections are kept
 * by reference, so the caller's later changes appear after a refresh.
 */
package com.pelvara.app.oa.projects.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.ProjectTeamInfoActivity;
import com.pelvara.app.oa.projects.PublicProjectListActivity;
import com.pelvara.app.oa.projects.model.ProjectModel;
import com.pelvara.app.oa.projects.statistic.TaskItemBinder;
import com.pelvara.app.oa.projects.utils.ProjectRouter;
import com.pelvara.design.SafeClickListener;
import com.pelvara.lib.sdk.utils.ImageUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class ProjectExpandableAdapter extends BaseExpandableListAdapter {

    private Context context;
    private LayoutInflater inflater;
    private ArrayList<String> groups;
    /**
     * Children per group key. getChildrenCount and getChildProject use the lookup result directly,
     * so every key in groups needs an entry here, even if it maps to an empty list.
     */
    private HashMap<String,ArrayList<ProjectModel>> childrenByGroup;

    public ProjectExpandableAdapter(Context context,ArrayList<String> groups,HashMap<String,ArrayList<ProjectModel>> childrenByGroup){
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.groups= groups;
        this.childrenByGroup = childrenByGroup;
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Position maps to a key first, then the key maps to its child list; an empty list gives a
        // group that expands to nothing.
        String groupKey = groups.get(groupPosition);
        return childrenByGroup.get(groupKey).size();
    }

    public String getGroupTitle(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public Object getGroup(int groupPosition) {
        return getGroupTitle(groupPosition);
    }

    /**
     * Typed form of getChild, also used by getChildView and by the child click handler to read the
     * model at a position.
     */
    public ProjectModel getChildProject(int groupPosition, int childPosition) {
        String groupKey = groups.get(groupPosition);
        ArrayList<ProjectModel> children = childrenByGroup.get(groupKey);
        return children.get(childPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return getChildProject(groupPosition,childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return groupPosition+childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View view, ViewGroup viewGroup) {
        final ProjectItemHolder viewHolder;
        // A view handed back for reuse keeps its holder in the tag, so the lookups by id happen
        // once per inflated row.
        if(view == null){
            viewHolder = new ProjectItemHolder();
            view = inflater.inflate(R.layout.project_list_group_item,viewGroup,false);
            viewHolder.iconView = (ImageView) view.findViewById(R.id.group_img);
            viewHolder.titleView = (TextView) view.findViewById(R.id.group_title);
            viewHolder.arrowView = view.findViewById(R.id.group_arrow);
            view.setTag(viewHolder);
        }else{
            viewHolder = (ProjectItemHolder) view.getTag();
        }

        String group = getGroupTitle(groupPosition);

        // group key is "type`id"
        String[] strs = group.split("`");
        final String type, id;
        if(strs.length > 1){
            type = strs[0];
            id = strs[1];
        } else {
            type = strs[0];
            id = "";
        }
        // Rows whose type matches the personal-project string or the literal shown here get no
        // arrow and no click action; every other type shows the arrow and reacts to clicks.
        if(!context.getString(R.string.project_person).equals(type) && !"项目".equals(type)) {
            viewHolder.arrowView.setVisibility(View.VISIBLE);
            view.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSingleClick(View v) {
                    // Public and archive types open the same list screen with modes 1 and 2; any
                    // other type opens the team page, but only when the key supplied an id.
                    if (context.getString(R.string.project_public).equals(type)) {
                        PublicProjectListActivity.invoke(context, 1);
                    } else if (context.getString(R.string.project_archive).equals(type)) {
                        PublicProjectListActivity.invoke(context, 2);
                    } else if (!TextUtils.isEmpty(id)) {
                        ProjectTeamInfoActivity.runActivity(context, String.valueOf(id));
                    }
                }
            });
        }else{
            // Both branches set the arrow and the listener because a recycled row may carry
            // another type's state. setOnClickListener makes a view clickable even when given
            // null, so setClickable(false) has to come after it.
            viewHolder.arrowView.setVisibility(View.GONE);
            view.setOnClickListener(null);
            view.setClickable(false);
        }
        // The icon follows the same type strings: personal, public and archive each have their own
        // drawable, and any other type falls back to the team icon.
        int imgId ;
        if(context.getString(R.string.project_person).equals(type)) {
            imgId = R.drawable.project_person_icon;
        }else if(context.getString(R.string.project_public).equals(type)) {
            imgId = R.drawable.actrive_project_icon;
        }else if(context.getString(R.string.project_archive).equals(type)) {
            imgId = R.drawable.public_project_icon;
        } else {
            imgId = R.drawable.project_team_icon;
        }
        viewHolder.iconView.setImageResource(imgId);
        viewHolder.iconView.setVisibility(View.VISIBLE);
        // Only the type part of the key is shown; the id is never displayed.
        viewHolder.titleView.setText(type);

        return view;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View view, ViewGroup viewGroup) {
        ProjectItemHolder viewHolder;
        if (view == null) {
            viewHolder = new ProjectItemHolder();
            view = inflater.inflate(R.layout.item_project_list, viewGroup, false);
            viewHolder.imageView = (SimpleDraweeView) view.findViewById(R.id.project_image);
            viewHolder.iconView = (ImageView) view.findViewById(R.id.project_star);
            viewHolder.titleView = (TextView) view.findViewById(R.id.tv_name);
            viewHolder.dateView = (TextView) view.findViewById(R.id.date);
            view.setTag(viewHolder);
        }else{
            viewHolder = (ProjectItemHolder) view.getTag();
        }
        // Every bound field is set on each call, including the star visibility, so a reused row
        // does not keep the previous project's state.
        ProjectModel projectModel = getChildProject(groupPosition,childPosition);
        viewHolder.titleView.setText(projectModel.title);
        TaskItemBinder.loadImage(viewHolder.imageView,
                ImageUtil.getImageUrl(projectModel.bgSmallUrl, ImageUtil.ImageType.IAMGAE_NOMARL));
        TaskItemBinder.bindDueDays(viewHolder.dateView, projectModel.dueDate, false);
        viewHolder.iconView.setVisibility(projectModel.attention ? View.VISIBLE : View.GONE);
        view.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSingleClick(View v) {
                // The model is fetched again by position when clicked, not taken from the one
                // bound above, so it reflects the list contents at click time.
                ProjectRouter.openProjectDetail(String.valueOf(getChildProject(groupPosition,childPosition).id));
            }
        });
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * One holder type serves both layouts. Group rows fill iconView, titleView and arrowView,
     * child rows fill imageView, iconView, titleView and dateView, and the remaining fields stay
     * null.
     */
    private static class ProjectItemHolder{
        SimpleDraweeView imageView;
        TextView titleView;
        ImageView iconView;
        TextView dateView;
        View arrowView;
    }

}
