/*
 * Gives report list items and search results one shared set of getters, so both can be shown,
 * compared and turned into AssociateData the same way. Each wrapper holds one source. Every getter
 * reads listItem first, then searchElement, and falls back to an empty string, 0 or -1 when
 * neither can supply the field. The static from methods wrap whole lists and return an empty list
 * for null input.
 */
package com.pelvara.app.oa.report.header;

import android.text.TextUtils;

import com.pelvara.app.oa.associate.model.AssociateData;
import com.pelvara.app.oa.report.model.ReportListItem;
import com.pelvara.app.oa.search.model.SearchResultGroupModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 日志列表项与搜索结果的包装类，用于数据转换
 */
public class ReportItemWrapper {
    private SearchResultGroupModel.Elements searchElement;
    private ReportListItem listItem;

    public ReportItemWrapper(ReportListItem item)
    {
        listItem = item;
    }

    public ReportItemWrapper(SearchResultGroupModel.Elements item) {
        searchElement = item;
    }

    /**
     * This id is the basis for equals. A list item's numeric id is turned into a string so that it
     * can match a search result's dbId.
     */
    public String getItemId() {
        if (listItem != null)
            return String.valueOf(listItem.id);
        if (searchElement != null)
            return searchElement.dbId;
        return "";
    }

    /**
     * Search results give no template name, so only list items return one.
     */
    public String getTemplateName() {
        if (listItem != null)
            return listItem.templateName;
        return "";
    }

    /**
     * Falls through to the search result's user when the list item has no creator info, and
     * returns an empty string when neither has a name.
     */
    public String getCreatorName() {
        if (listItem != null && listItem.createdByIdInfo != null)
            return listItem.createdByIdInfo.fullname;
        if (searchElement != null && searchElement.userInfo != null)
            return searchElement.userInfo.fullname;
        return "";
    }

    public long getCreatedAt() {
        if (listItem != null)
            return listItem.createdAt;
        if (searchElement != null)
            return Long.valueOf(searchElement.createAt);
        return 0;
    }

    public String getTitle() {
        if (listItem != null)
            return listItem.title;
        if (searchElement != null)
            return searchElement.title;
        return "";
    }

    /**
     * -1 marks a wrapper that has no list item, such as one built from a search result.
     */
    public long getType() {
        return listItem != null ? listItem.type : -1;
    }

    /**
     * Two wrappers are equal when their ids match as strings. So a list item and a search result
     * with the same id are equal, and so are two wrappers with no source, since both ids are
     * empty.
     */
    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof ReportItemWrapper))
            return false;
        if (o == this)
            return true;
        return TextUtils.equals(((ReportItemWrapper) o).getItemId(), getItemId());
    }

    /**
     * A list item converts itself. A search result gets a new AssociateData with only its id and
     * title set, and a wrapper with neither source returns null.
     */
    public AssociateData toAssociateData() {
        if (listItem != null)
            return listItem.toAssociate();
        if (searchElement != null) {
            AssociateData topostData = new AssociateData();
            topostData.id = getItemId();
            topostData.title = getTitle();
            return topostData;
        }
        return null;
    }

    public static List<ReportItemWrapper> fromReportList(List<ReportListItem> list) {
        List<ReportItemWrapper> wrappers = new ArrayList<>();
        if (list != null) {
            for (ReportListItem item : list) {
                ReportItemWrapper wrapper = new ReportItemWrapper(item);
                wrappers.add(wrapper);
            }
        }
        return wrappers;
    }

    public static List<ReportItemWrapper> fromSearchElements(List<SearchResultGroupModel.Elements> eles) {
        List<ReportItemWrapper> wrappers = new ArrayList<>();
        if (eles != null) {
            for (SearchResultGroupModel.Elements ele : eles) {
                ReportItemWrapper wrapper = new ReportItemWrapper(ele);
                wrappers.add(wrapper);
            }
        }
        return wrappers;
    }
}
