package com.pelvara.app.oa.projects.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.pelvara.app.oa.projects.model.BottomDialogModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 选项弹窗：列出若干 BottomDialogModel，选中一项后关闭并回调 Listener
 */
public class BottomDialog extends Dialog {

    private Listener listener;
    private List<BottomDialogModel> items = new ArrayList<>();
    private ListView listView;
    private int gravity = Gravity.BOTTOM;
    private int offset;
    private int width = ViewGroup.LayoutParams.MATCH_PARENT;
    private int height = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int selectedState;

    public static final int TYPE_TASK_SORT = 2;

    public interface Listener {
        void onItemSelected(BottomDialogModel model);
    }

    public BottomDialog(Activity activity, Listener listener) {
        super(activity);
        this.listener = listener;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        listView = new ListView(activity);
        listView.setBackgroundColor(Color.WHITE);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                BottomDialogModel model = items.get(position);
                selectedState = model.state;
                dismiss();
                if (BottomDialog.this.listener != null) {
                    BottomDialog.this.listener.onItemSelected(model);
                }
            }
        });
        setContentView(listView);
    }

    public BottomDialog withItems(List<BottomDialogModel> items) {
        this.items.clear();
        if (items != null) {
            this.items.addAll(items);
        }
        return this;
    }

    public BottomDialog withGravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    public BottomDialog withOffset(int offset) {
        this.offset = offset;
        return this;
    }

    public BottomDialog withCancelable(boolean cancelable) {
        setCanceledOnTouchOutside(cancelable);
        return this;
    }

    public BottomDialog withSelectedState(int state) {
        this.selectedState = state;
        return this;
    }

    public BottomDialog withWidth(int width) {
        this.width = width;
        return this;
    }

    public BottomDialog withHeight(int height) {
        this.height = height;
        return this;
    }

    /**
     * 按类型显示：没有给出选项时，类型 2 列出任务列表的排序方式（默认按更新时间）
     */
    public void show(int type) {
        if (items.isEmpty() && type == TYPE_TASK_SORT) {
            items.add(BottomDialogModel.newInstance(0, "按更新时间排序", 3));
            items.add(BottomDialogModel.newInstance(0, "按创建时间排序", 4));
            items.add(BottomDialogModel.newInstance(0, "按截止时间排序", 5));
            items.add(BottomDialogModel.newInstance(0, "按优先级排序", 6));
            items.add(BottomDialogModel.newInstance(0, "按项目排序", 7));
            selectedState = 3;
        }
        show();
    }

    @Override
    public void show() {
        List<String> titles = new ArrayList<>();
        int checked = -1;
        for (int i = 0; i < items.size(); i++) {
            titles.add(items.get(i).title);
            if (items.get(i).state == selectedState) {
                checked = i;
            }
        }
        listView.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_single_choice, titles));
        if (checked >= 0) {
            listView.setItemChecked(checked, true);
        }
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = gravity;
            params.y = offset;
            params.width = width;
            params.height = height;
            window.setAttributes(params);
        }
        super.show();
    }
}
