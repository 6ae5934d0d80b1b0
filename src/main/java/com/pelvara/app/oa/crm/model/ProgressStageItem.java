/*
 * One stage of a progress definition, holding its type code, order and win percentage. It can be
 * converted to a DictItem, copying its id, name, percentage and order, and items sort by order in
 * ascending sequence.
 */
package com.pelvara.app.oa.crm.model;

import android.support.annotation.NonNull;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ProgressStageItem implements Serializable, Comparable<ProgressStageItem> {
    private static final long serialVersionUID = -4671529459284163434L;
    /**
     * 阶段id
     */
    public int id;
    /**
     * 阶段名称
     */
    public String stageName;
    /**
     * 项目类型  0阶段    1丢单   2赢单
     */
    public int type;
    /**
     * 排序
     */
    public int order;
    /**
     * 赢单率
     */
    public int percentage;

    /**
     * The argument must be non-null; there is no guard.
     */
    public static DictItem toDictItem(ProgressStageItem progressStageItem){
        DictItem dictItem = new DictItem();
        dictItem.setId(progressStageItem.id);
        dictItem.setName(progressStageItem.stageName);
        dictItem.setPercentage(progressStageItem.percentage);
        dictItem.setOrderIndex(progressStageItem.order);
        return dictItem;
    }

    /**
     * A null list gives an empty list. A null element inside the list would throw in toDictItem.
     */
    public static List<DictItem> toDictItemList(List<ProgressStageItem> progressStageItems){
        List<DictItem> dictItems = new ArrayList<>();
        if (progressStageItems != null){
            for (ProgressStageItem item :progressStageItems){
                dictItems.add(ProgressStageItem.toDictItem(item));
            }
        }
        return dictItems;
    }

    @Override
    public int compareTo(@NonNull ProgressStageItem another) {
        // Integer.compareTo compares the values without subtracting, so extreme order values
        // cannot overflow. Items with equal order compare as 0.
        return Integer.valueOf(order).compareTo(another.order);
    }
}
