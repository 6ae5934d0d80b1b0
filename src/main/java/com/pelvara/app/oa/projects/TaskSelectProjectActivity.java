/*
 * Shows one mixed list in two modes. In project mode, recent and all projects are fetched and laid
 * out as titled sections after a leading no-project row, with the current section title pinned
 * while scrolling. In board mode, the boards of the passed project are listed. Tapping a project
 * that has no board opens a second instance in board mode. A final choice is posted on EventBus,
 * and every registered instance finishes when it receives it.
 */
package com.pelvara.app.oa.projects;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.model.SelectProjectModel;
import com.pelvara.design.SafeClickListener;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.widget.listviewfilter.PinnedHeaderAdapter;
import com.pelvara.design.widget.listviewfilter.ui.PinnedHeaderListView;
import com.pelvara.lib.sdk.json.JsonUtils;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.ResponseCallback;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.utils.AppHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import de.greenrobot.event.EventBus;

/**
 * 选择任务所属的项目或任务板
 */
public class TaskSelectProjectActivity extends BaseActivity{

    /**
     * Value of the "type" extra that turns on board mode. Any other value, including the default
     * 0, gives the project list.
     */
    public static final int TYPE_BOARD = 1;
    @BindView(R.id.empty_view)
    View mEmptyView;

    protected LayoutInflater inflater;
    @BindView(R.id.mListView)
    PinnedHeaderListView mListView;
    private ProjectListAdapter adapter;
    /**
     * Indices in items where section title strings sit. They stay ascending because sections are
     * only appended.
     */
    protected ArrayList<Integer> sectionPositions = new ArrayList<>();
    /**
     * Holds String titles, SelectProjectModel projects and SelectProjectModel.Board boards.
     * getItemViewType picks the layout by class.
     */
    protected ArrayList<Object> items = new ArrayList<>();
    /**
     * Starts as the model passed in. It is replaced when a project row is tapped, and its board is
     * set when a board row is tapped.
     */
    private SelectProjectModel selectedModel;
    private int entryType;

    /**
     * Passes the model through AppHelper's stash under "model", which onCreate reads back with
     * takeValue. With no type extra the screen opens in project mode.
     */
    public static void actionStart(Context context,SelectProjectModel model){
        Intent intent = new Intent(context,TaskSelectProjectActivity.class);
        AppHelper.stash("model",model);
        context.startActivity(intent);
    }
    public static void actionStart(Context context,SelectProjectModel model,int type){
        Intent intent = new Intent(context,TaskSelectProjectActivity.class);
        AppHelper.stash("model",model);
        intent.putExtra("type",type);
        context.startActivity(intent);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.task_select_project_layout);
        ButterKnife.bind(this);
        initToolbar2();


        // Registering lets a posted selection reach onEventMainThread and close this screen.
        // onDestroy unregisters.
        EventBus.getDefault().register(this);
        inflater = getLayoutInflater();
        adapter = new ProjectListAdapter();
        mListView.setAdapter(adapter);
        selectedModel = (SelectProjectModel) AppHelper.takeValue("model");
        entryType = getIntent().getIntExtra("type",0);
        // Board mode uses the model's boards if they are present and fetches them by project id
        // otherwise. With no model the list stays empty. It adds no sections and sets no pinned
        // header.
        if(entryType == TYPE_BOARD){
            setTitle(R.string.task_project_taskboard);
            if(selectedModel != null){
                if(selectedModel.boards != null){
                    items.addAll(selectedModel.boards);
                    adapter.notifyDataSetChanged();
                }else{
                    loadBoards(selectedModel.id);
                }
            }
        }else{
            setTitle(R.string.task_project);
            // The placeholder row goes in first so it stays at index 0, and section positions
            // recorded later count past it.
            resetItems();
            View pinnedView = inflater.inflate(R.layout.project_select_group_item,mListView,false);
            mListView.setPinnedHeaderView(pinnedView);
            mListView.setOnScrollListener(adapter);
            loadProjectChoices();
        }

    }
    /**
     * The "recent" array becomes the first section and "projects" the second, and the list is
     * refreshed once, after both are in. A null response adds nothing, and a failure only toasts
     * the reason.
     */
    private void loadProjectChoices() {
        showDialog();
        PelvaraRestClient.getWithCallbacks(this, "project/projects/tasks/choices", null, new PelvaraRestClient.JsonCallback() {
            @Override
            public void onJsonObject(String url, JSONObject response) {
                dismissDialog();
                if (response != null) {
                    ArrayList<SelectProjectModel> recentProjects = new ArrayList<SelectProjectModel>();
                    parseProjects(response.optJSONArray("recent"), recentProjects);
                    // Puts the current project-and-board choice at the head of the recent section
                    // if the server left it out.
                    ensureSelectedInList(recentProjects);
                    addSection(getString(R.string.task_recent_project), recentProjects);
                    ArrayList<SelectProjectModel> allProjects = new ArrayList<SelectProjectModel>();
                    parseProjects(response.optJSONArray("projects"), allProjects);
                    addSection(getString(R.string.task_projects), allProjects);
                    refreshList();
                }
            }
        }, new PelvaraRestClient.FailureCallback() {
            @Override
            public void onFailure(Context context, int statusCode, String errorCode, String errorReason) {
                dismissDialog();
                AppHelper.showToast(errorReason);
            }
        });
    }
    
    /**
     * The id is sent in the path and as projectId. The boards are appended to items, a null data
     * field changes nothing, and an error is toasted.
     */
    private void loadBoards(long id) {
        showDialog();
        PelvaraRestClient.getBuilder("project/projects/tasks/taskBoards/" + id).param("projectId", String.valueOf(id))
                .execute(new ResponseCallback<WbgResponse<List<SelectProjectModel.Board>>>() {
                    @Override
                    public void onSuccess(WbgResponse<List<SelectProjectModel.Board>> response) {
                        dismissDialog();
                        if (response.data != null) {
                            items.addAll(response.data);
                            adapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onError(String errorCode, String errorReason) {
                        dismissDialog();
                        AppHelper.showToast(errorReason);
                    }
                });
    }
    /**
     * Only runs when a board is already chosen. A match needs equal project ids and equal board
     * ids, so the same project with another board counts as missing. The missing choice is
     * inserted at index 0 with bgSmallUrl cleared.
     */
    private void ensureSelectedInList(ArrayList<SelectProjectModel> arrayList) {
        if(selectedModel == null || selectedModel.board == null){
            return;
        }
        boolean isIn = false;
        for(SelectProjectModel model : arrayList){
            if(model.id == selectedModel.id && model.board.id == selectedModel.board.id){
                isIn = true;
                break;
            }
        }
        if(!isIn){
            selectedModel.bgSmallUrl = null;
            arrayList.add(0,selectedModel);
        }
    }

    /**
     * The placeholder keeps the default id 0, so getProjectView hides its line. Being at position
     * 0, it never gets an arrow and is checked when nothing is selected.
     */
    private void resetItems() {
        items.clear();
        SelectProjectModel model = new SelectProjectModel();
        model.title = "不关联至项目";
        items.add(model);
    }
    private void refreshList(){
        if(adapter != null){
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Each element is turned back into a string and parsed by JsonUtils. A null or empty array
     * adds nothing. A JSONException stops the loop at that element and keeps the models already
     * added.
     */
    private void parseProjects(JSONArray arrays,ArrayList<SelectProjectModel> models){
        if (arrays == null || arrays.length()<=0 ){
            return ;
        }
        int length = arrays.length();
        for (int i = 0 ; i<length;i++){
            try {
                String json = arrays.getJSONObject(i).toString();
                SelectProjectModel model = JsonUtils.fromJson(json, SelectProjectModel.class);
                models.add(model);
            } catch (JSONException e) {
                e.printStackTrace();
                return ;
            }
        }
    }

    /**
     * Records the title's index, then appends the title and its projects. Example: the
     * placeholder, two recent projects and three others give items [placeholder, recent, r1, r2,
     * projects, p1, p2, p3] and sectionPositions [1, 4]. An empty list adds no title.
     */
    private void addSection(String title, ArrayList<SelectProjectModel> objects) {
        if (objects.isEmpty()) {
            return;
        }
        this.sectionPositions.add(this.items.size());
        this.items.add(title);
        this.items.addAll(objects);

    }

    /**
     * Clears the board list so the posted model carries only the project and its chosen board.
     * Every registered instance finishes on this event, so picking a board also closes the project
     * list beneath it.
     */
    private void publishSelection(){
        selectedModel.boards = null;
        EventBus.getDefault().post(selectedModel);
    }

    /**
     * EventBus calls this on the main thread for any posted SelectProjectModel, from this instance
     * or another one.
     */
    public void onEventMainThread(SelectProjectModel model){
        if(model != null){
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Reads items and sectionPositions. It also serves as the list's scroll listener and
     * pinned-header source.
     */
    private class ProjectListAdapter extends BaseAdapter implements AbsListView.OnScrollListener, PinnedHeaderAdapter {

        protected int headerPosition = 0;
        protected int nextHeaderPosition = 0;

        /**
         * Returns 0 for an empty list, a negative position or position 0. It returns 2 for the
         * last row before the next title and 1 otherwise. Example with sectionPositions [1, 4]:
         * position 3 starts at 1, the next start is 4, and 3 == 4 - 1 gives 2. Position 5 starts
         * at 4, the last section, so it gives 1.
         */
        @Override
        public int getPinnedHeaderState(int position) {
            int state = 0;

            if (getCount() == 0 || position < 0) {
                return state;
            }

            if(position > 0) {
                headerPosition = findSectionStart(position);
                nextHeaderPosition = findNextSectionStart(headerPosition);
                // The next start is -1 only when there are no sections, and it equals
                // headerPosition for the last section, so neither case can give 2.
                if(nextHeaderPosition != -1 && position == nextHeaderPosition - 1) {
                    state = 2;
                } else {
                    state = 1;
                }
            }
            return state;
        }

        /**
         * Before the first section start the lookup gives -1, and the header text is left
         * unchanged.
         */
        @Override
        public void configurePinnedHeader(View v, int position) {
            TextView headerTextView = (TextView) v.findViewById(R.id.group_title);
            headerPosition = findSectionStart(position);
            if(headerPosition >= 0 && headerPosition < items.size()){
                headerTextView.setText((String) items.get(headerPosition));
            }
        }

        /**
         * Walks back to the nearest title index, or returns -1. Each step is a linear contains.
         */
        public int findSectionStart(int position) {
            int index = position;
            while (index >= 0) {
                if(sectionPositions.contains(index)) {
                    return index;
                }
                index --;
            }
            return -1;
        }

        /**
         * Returns the following section's start, or position itself for the last section. A
         * position that is not a start finds index -1 and yields the first start.
         */
        public int findNextSectionStart(int position) {
            int index = sectionPositions.indexOf(position);
            if (index + 1 < sectionPositions.size()) {
                position = sectionPositions.get(index + 1);
            }
            return position;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            return !sectionPositions.contains(position);
        }

        /**
         * There are three layouts, matching getItemViewType: 0 is a project, 1 is a board and 2 is
         * a title.
         */
        @Override
        public int getViewTypeCount() {
            return 3;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return items.get(position).hashCode();
        }

        @Override
        public int getItemViewType(int position) {
            Object o = items.get(position);
            if(o instanceof SelectProjectModel){
                return 0;
            }else if(o instanceof SelectProjectModel.Board){
                return 1;
            }else{
                return 2;
            }
        }

        /**
         * ListView only recycles a view into a row of the same type, so each builder can cast its
         * tag to its own holder.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int type = getItemViewType(position);
            if(type == 0){
                convertView = getProjectView(position, convertView, parent);
            }else if(type == 1){
                convertView = getBoardView(position, convertView, parent);
            }else if(type == 2){
                convertView = getSectionView(position, convertView, parent);
            }
            return convertView;
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (view instanceof PinnedHeaderListView) {
                ((PinnedHeaderListView) view).configureHeaderView(firstVisibleItem);
            }
        }
    }
    View getSectionView(int position, View convertView, ViewGroup parent) {
        SectionHolder holder;
        if (convertView != null){
            holder = (SectionHolder) convertView.getTag();
        }else {
            convertView = inflater.inflate(R.layout.project_select_group_item, parent, false);
            holder = new SectionHolder(convertView);
            convertView.setTag(holder);
        }
        String section = (String) items.get(position);
        holder.rowTitle.setText(section);
        return convertView;
    }

    public static class SectionHolder {

        @BindView(R.id.group_title)
        TextView rowTitle;

        SectionHolder(View v) {
            ButterKnife.bind(this, v);
        }
    }
    /**
     * The arrow is shown on rows other than row 0 whose project has no board.
     */
    View getProjectView(final int position,View convertView,ViewGroup parent){
        ItemViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.select_item_project_list, parent, false);
            holder = new ItemViewHolder(convertView);
            convertView.setTag(holder);
        }else {
            holder = (ItemViewHolder) convertView.getTag();
        }
        final SelectProjectModel model = (SelectProjectModel) items.get(position);
        holder.tvName.setText(model.title);
        final boolean clickArrow;
        if(model.board != null){
            holder.taskBoard.setVisibility(View.VISIBLE);
            holder.taskBoard.setText(model.board.title);
        }else{
            holder.taskBoard.setVisibility(View.GONE);
        }
        holder.arrow.setVisibility(View.GONE);
        // Rows with id 0, such as the placeholder, show no line.
        holder.line.setVisibility(model.id == 0 ? View.INVISIBLE : View.VISIBLE);
        // With a real selection, the check marks the row whose project and board ids both match.
        // Otherwise it marks row 0.
        if(selectedModel != null && selectedModel.id != 0) {
            holder.right.setVisibility(model.id == selectedModel.id && model.board != null &&  model.board.id == selectedModel.board.id ? View.VISIBLE : View.INVISIBLE);
        }else{
            holder.right.setVisibility(position == 0 ? View.VISIBLE : View.INVISIBLE);
        }

        // 未选任务板的项目点击后进入任务板选择
        clickArrow = position != 0 && model.board == null;
        // The arrow overrides any check set above.
        if(clickArrow) {
            holder.right.setVisibility(View.INVISIBLE);
            holder.arrow.setVisibility(View.VISIBLE);
        }
        convertView.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSingleClick(View v) {
                if(!clickArrow){
                    selectedModel = model;
                    adapter.notifyDataSetChanged();
                    publishSelection();
                }else{
                    // Copying the current board lets the board list mark it.
                    if(selectedModel != null && selectedModel.id == model.id){
                        model.board = selectedModel.board;
                    }
                    actionStart(TaskSelectProjectActivity.this,model,1);
                }
            }
        });
        return convertView;
    }

    public static class ItemViewHolder {
        @BindView(R.id.project_image)
        SimpleDraweeView project_image;
        @BindView(R.id.tv_name)
        TextView tvName;
        @BindView(R.id.task_board)
        TextView taskBoard;
        @BindView(R.id.right)
        ImageView right;
        @BindView(R.id.arrow)
        ImageView arrow;
        @BindView(R.id.line)
        View line;
        ItemViewHolder(View view) {
            ButterKnife.bind(this, view);
        }

    }
    /**
     * A board row is checked when its id equals the chosen board's id, and the last row has no
     * divider. Tapping sets that board on selectedModel and publishes it.
     */
    View getBoardView(final int position,View convertView,ViewGroup parent){
        BoardItemViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.project_single_item, parent, false);
            holder = new BoardItemViewHolder(convertView);
            convertView.setTag(holder);
        }else {
            holder = (BoardItemViewHolder) convertView.getTag();
        }
        final SelectProjectModel.Board board = (SelectProjectModel.Board) items.get(position);
        holder.tv_title.setText(board.title);

        if(selectedModel.board == null){
            holder.img_select.setVisibility(View.INVISIBLE);
        }else{
            holder.img_select.setVisibility(board.id == selectedModel.board.id ? View.VISIBLE:View.INVISIBLE);
        }
        holder.divider.setVisibility(position == items.size() - 1?View.GONE:View.VISIBLE);
        convertView.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSingleClick(View v) {
                selectedModel.board = board;
                adapter.notifyDataSetChanged();
                publishSelection();
            }
        });
        return convertView;
    }
    public static class BoardItemViewHolder {
        @BindView(R.id.img_select)
        ImageView img_select;
        @BindView(R.id.tv_title)
        TextView tv_title;
        @BindView(R.id.divider)
        View divider;
        BoardItemViewHolder(View view) {
            ButterKnife.bind(this, view);
        }

    }

    public void getData(){
        ArrayList<SelectProjectModel> recentProjects = new ArrayList<SelectProjectModel>();
        for (int i = 0 ; i<5;i++){
            SelectProjectModel modelp = new SelectProjectModel();
            modelp.title = "test"+(i+1);
            modelp.id = i +1;
            modelp.board = getB(i);
            recentProjects.add(modelp);
        }
        addSection(getString(R.string.task_recent_project), recentProjects);
        ArrayList<SelectProjectModel> allProjects = new ArrayList<SelectProjectModel>();
        for (int i = 0 ; i<50;i++){
            SelectProjectModel modelp = new SelectProjectModel();
            modelp.title = "test"+(i+1);
            modelp.id = i +1;
            modelp.boards = getBoard(modelp.id);
            allProjects.add(modelp);
        }
        addSection(getString(R.string.task_projects), allProjects);
        refreshList();
    }
    public SelectProjectModel.Board getB(int id){
        SelectProjectModel.Board board = new SelectProjectModel.Board();
        board.id = id + 10;
        board.title = "test "+id + "  board" + id+"1";
        return board;
    }
    public ArrayList<SelectProjectModel.Board> getBoard(long id){
        ArrayList<SelectProjectModel.Board> board = new ArrayList<>();
        for (int i = 0 ; i<20;i++){
            SelectProjectModel.Board bi = new SelectProjectModel.Board();
            bi.id = i + 10;
            bi.title = "test "+id + "  board" + i+"1";
            board.add(bi);
        }
        return board;
    }
}
