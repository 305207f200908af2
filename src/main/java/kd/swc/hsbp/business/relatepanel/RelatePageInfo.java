/*
 * Holds one related-page row read by SWCRelatePanelSetFactory: its number, localized name, page
 * type, url and main property name. All five are set once in the constructor and never change.
 */
package kd.swc.hsbp.business.relatepanel;

/**
 * 关联页面配置
 */
public class RelatePageInfo {

    /**
     * The code that getRelatePageInfo compares against when it looks a page up.
     */
    private final String pageNumber;
    private final String pageName;
    private final String pageType;
    private final String url;
    private final String mainPropName;

    public RelatePageInfo(String pageNumber, String pageName, String pageType, String url, String mainPropName) {
        this.pageNumber = pageNumber;
        this.pageName = pageName;
        this.pageType = pageType;
        this.url = url;
        this.mainPropName = mainPropName;
    }

    public String getPageNumber() {
        return pageNumber;
    }

    public String getPageName() {
        return pageName;
    }

    public String getPageType() {
        return pageType;
    }

    public String getUrl() {
        return url;
    }

    public String getMainPropName() {
        return mainPropName;
    }
}
