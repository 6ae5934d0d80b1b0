/*
 * Names the nine folder permissions by numeric index and turns a list of indices into one Chinese
 * summary. getAccessName maps a number to its label, and buildAccessString joins those labels into
 * a phrase whose wording depends on how many entries the list holds.
 */
package com.pelvara.app.oa.networkdisk.model;

import com.pelvara.lib.sdk.utils.ListUtils;

import java.util.List;

/**
 * 权限
 *
 */
public enum Access {
    PREVIEW(0),
    UPLOAD_Create(1),
    DOWNLOAD(2),
    COPY(3),
    MOVE(4),
    RENAME(5),
    DELETE(6),
    SETTING(7),
    EDIT(8);
    /**
     * Each constant's index equals the case number getAccessName uses for its label, but
     * getAccessName switches on plain numbers, so changing this field through setIndex changes no
     * label.
     */
    private int index;

    Access(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * Numbers outside 0 to 8 match no case and yield the empty string.
     */
    public static String getAccessName(int index) {
        String result = "";
        switch (index) {
            case 0:
                result = "预览";
                break;
            case 1:
                result = "上传";
                break;
            case 2:
                result = "下载";
                break;
            case 3:
                result = "复制";
                break;
            case 4:
                result = "移动";
                break;
            case 5:
                result = "重命名";
                break;
            case 6:
                result = "删除";
                break;
            case 7:
                result = "设置文件夹权限";
                break;
            case 8:
                result = "编辑";
                break;
        }
        return result;
    }

    public static String buildAccessString(List<Integer> list) {
        return buildAccessString(list, false);
    }

    public static String buildAccessString(List<Integer> list, boolean authorityDetail) {
        String result;
        if (ListUtils.isListEmpty(list)) {
            return "";
        }

        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            // Entries before the last two get "、", the second-to-last gets "和" and the last gets
            // nothing, so [0, 2, 6] builds 预览、下载和删除.
            if (i < list.size() - 2) {
                builder.append(Access.getAccessName(list.get(i))).append("、");
            } else if (i == list.size() - 2) {
                builder.append(Access.getAccessName(list.get(i))).append("和");
            } else {
                builder.append(Access.getAccessName(list.get(i)));
            }
        }
        // The threshold counts list entries, not distinct permissions. Eight or more entries read
        // as 全部权限, with the joined list in parentheses only when authorityDetail is set. Three to
        // seven entries give the joined list alone, and one or two get the 仅 prefix, e.g. [2]
        // gives 仅下载.
        if (list.size() >= 8) {
            result = "全部权限";
            if (authorityDetail) {
                result = result + "（" + builder + "）";
            }
        } else if (list.size() > 2) {
            result = builder.toString();
        } else {
            result = "仅" + builder.toString();
        }
        return result;
    }
}
