/*
 * Lets the page restyle the host activity's toolbar and take over its back actions. handle sets
 * the title and colors, wires the navigation button on a HybridActivity, keeps the callback for
 * back interception and rebuilds the right-side menu. That one callback is then answered once per
 * button click or intercepted back press, so a single call can yield many responses.
 */
package com.pelvara.app.oa.hybrid.handlers;

import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.hybrid.HybridUtils;
import com.pelvara.app.oa.hybrid.app.HybridActivity;
import com.pelvara.app.oa.hybrid.app.HybridFragment;
import com.pelvara.app.oa.hybrid.bridge.BaseHandler;
import com.pelvara.app.oa.hybrid.bridge.JsResponse;
import com.pelvara.app.oa.hybrid.bridge.ResponseCallback;
import com.pelvara.design.SafeClickListener;
import com.pelvara.lib.sdk.utils.JsonUtils2;
import com.tencent.smtt.sdk.WebView;

import java.util.List;

import org.json.JSONObject;

/**
 * 设置导航栏: 标题, 颜色, 右侧按钮, 是否由页面处理返回
 * <p/>
 * 按钮点击回调 {buttonIndex}, 拦截返回时回调 {back: "hardware" | "toolbar"}
 */
public class ToolbarHandler extends BaseHandler<ToolbarHandler.Params> {

    /**
     * Holds the callback of the last handle call that asked for interceptBack; each handle call
     * overwrites it, so a later call without the flag ends interception.
     */
    private ResponseCallback backCallback;

    public ToolbarHandler(HybridFragment fragment) {
        super(fragment);
    }

    @Override
    protected void handle(WebView webView, Params params, final ResponseCallback callback, String action) {
        Toolbar toolbar = mActivity.getToolbar();
        if (toolbar == null) {
            callback.respond(JsResponse.error("no navigation bar"));
            return;
        }
        // An empty title keeps the current one.
        if (!TextUtils.isEmpty(params.title)) {
            mActivity.setTitle(params.title);
        }
        HybridUtils.applyToolbarStyle(mActivity, toolbar, params.bgColor, params.textColor);
        if (mActivity instanceof HybridActivity) {
            // Only a HybridActivity gets this listener; on other hosts the navigation button keeps
            // its earlier behavior.
            toolbar.setNavigationOnClickListener(new SafeClickListener() {
                @Override
                public void onSingleClick(View v) {
                    ((HybridActivity) mActivity).onToolbarBackPressed();
                }
            });
        }
        backCallback = params.interceptBack ? callback : null;
        // A missing rightButtons leaves the menu as it is, while an empty list clears it.
        if (params.rightButtons != null) {
            setRightButtons(toolbar.getMenu(), params, callback);
        }
    }

    private void setRightButtons(Menu menu, Params params, final ResponseCallback callback) {
        menu.clear();
        List<Button> buttons = params.rightButtons;
        // One button sits in the toolbar itself; several go into one submenu whose entries report
        // their own index, e.g. the second entry reports buttonIndex 1.
        if (buttons.size() == 1) {
            MenuItem item = menu.add(0, 0, 0, buttons.get(0).text);
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            item.setOnMenuItemClickListener(new ButtonClick(0, callback));
        } else if (buttons.size() > 1) {
            String title = params.rightButtonTitle == null ? "" : params.rightButtonTitle;
            SubMenu subMenu = menu.addSubMenu(title);
            // Without a title the submenu shows the overflow icon so it stays visible.
            if (TextUtils.isEmpty(title)) {
                subMenu.setIcon(R.drawable.ic_more_vert_black);
            }
            // The menu was just cleared, so item 0 is the submenu's own item.
            menu.getItem(0).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            for (int i = 0; i < buttons.size(); i++) {
                subMenu.add(buttons.get(i).text).setOnMenuItemClickListener(new ButtonClick(i, callback));
            }
        }
    }

    /**
     * 物理返回键
     *
     * @return true 时返回由页面处理
     */
    public boolean onHardBackPressed() {
        return dispatchBack("hardware");
    }

    /**
     * 导航栏返回按钮
     *
     * @return true 时返回由页面处理
     */
    public boolean onToolbarBackPressed() {
        return dispatchBack("toolbar");
    }

    private boolean dispatchBack(String source) {
        // Returning false lets the caller run its normal back behavior.
        if (backCallback == null) {
            return false;
        }
        JSONObject data = new JSONObject();
        JsonUtils2.putObject(data, "back", source);
        backCallback.respond(JsResponse.success(data));
        return true;
    }

    /**
     * Static, so it keeps only the index and callback it was given, not the handler.
     */
    private static class ButtonClick implements MenuItem.OnMenuItemClickListener {
        private final int index;
        private final ResponseCallback callback;

        ButtonClick(int index, ResponseCallback callback) {
            this.index = index;
            this.callback = callback;
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            JSONObject data = new JSONObject();
            JsonUtils2.putInt(data, "buttonIndex", index);
            callback.respond(JsResponse.success(data));
            return true;
        }
    }

    class Params {
        String title;
        String bgColor;
        String textColor;
        boolean interceptBack;
        String rightButtonTitle;
        List<Button> rightButtons;
    }

    class Button {
        String text;
    }
}
