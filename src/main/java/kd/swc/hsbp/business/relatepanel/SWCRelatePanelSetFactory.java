/*
 * Reads the relatepageentry rows of one hsbs_entitytype record through SWCDataServiceHelper and
 * turns each row into a RelatePageInfo, keeping row order. The lookup by page number runs the same
 * query again on every call and scans the resulting list.
 */
package kd.swc.hsbp.business.relatepanel;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.util.SWCStringUtils;

/**
 * 关联页面配置：读取实体类型(hsbs_entitytype)的关联页面分录
 */
public class SWCRelatePanelSetFactory {

    private static final String ENTITY_TYPE = "hsbs_entitytype";
    private static final String RELATE_PAGE_ENTRY = "relatepageentry";

    /**
     * 实体类型的关联页面，按分录行顺序；没有该实体类型时为空
     */
    public static List<RelatePageInfo> getRelatePageInfoList(String entityTypeId) {
        List<RelatePageInfo> pageInfoList = new ArrayList<>();
        // A null or empty id returns an empty list before Long.valueOf, which would throw on it. A
        // non-numeric id still throws NumberFormatException.
        if (SWCStringUtils.isEmpty(entityTypeId)) {
            return pageInfoList;
        }
        // Only the entry is selected, because only its rows are read below.
        DynamicObject entityType = new SWCDataServiceHelper(ENTITY_TYPE).queryOne(RELATE_PAGE_ENTRY, Long.valueOf(entityTypeId));
        if (entityType == null) {
            return pageInfoList;
        }
        for (DynamicObject row : entityType.getDynamicObjectCollection(RELATE_PAGE_ENTRY)) {
            // name is a localized field, so getLocaleValue picks the text for the current
            // language.
            pageInfoList.add(new RelatePageInfo(row.getString("number"), row.getLocaleString("name").getLocaleValue(),
                row.getString("pagetype"), row.getString("url"), row.getString("mainpropname")));
        }
        return pageInfoList;
    }

    /**
     * 编码为pageNumber的关联页面，没有时返回null
     */
    public static RelatePageInfo getRelatePageInfo(String entityTypeId, String pageNumber) {
        for (RelatePageInfo pageInfo : getRelatePageInfoList(entityTypeId)) {
            // If page numbers repeat, the first matching row wins. A null pageNumber matches a row
            // whose number is null.
            if (SWCStringUtils.equals(pageInfo.getPageNumber(), pageNumber)) {
                return pageInfo;
            }
        }
        return null;
    }
}
