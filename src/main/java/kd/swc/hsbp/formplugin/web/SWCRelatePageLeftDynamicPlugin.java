/*
 * Builds a left-hand navigation list of related pages for the entity type passed in the custom
 * parameter hsbs_entitytype_id, and opens the chosen page inside the container mainpagepanel. The
 * same label layout from SWCRelatePanelSetFactory is produced twice: as metadata in
 * loadCustomControlMetas for the client, and as runtime controls in beforeBindData for the server
 * view. onGetControl supplies clickable Label instances for those keys. After binding, and on each
 * label click, the chosen label is restyled through updateControlMetadata and its page is opened
 * according to its page type. The imgup and imgdown vectors toggle a second panel, which starts
 * hidden.
 */
package kd.swc.hsbp.formplugin.web;

import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.container.Container;
import kd.bos.form.control.Label;
import kd.bos.form.control.Vector;
import kd.bos.form.events.LoadCustomControlMetasArgs;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.metadata.form.Border;
import kd.bos.metadata.form.Margin;
import kd.bos.metadata.form.Padding;
import kd.bos.metadata.form.Style;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.metadata.form.control.ImageAp;
import kd.bos.metadata.form.control.LabelAp;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.relatepanel.RelatePageInfo;
import kd.swc.hsbp.business.relatepanel.SWCRelatePanelSetFactory;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.cache.SWCPageCache;
import kd.swc.hsbp.common.util.SWCStringUtils;

/**
 * 关联页面plugin
 */
public class SWCRelatePageLeftDynamicPlugin extends AbstractFormPlugin {

    /**
     * 初始化
     */
    @Override
    public void initialize()
    {
        super.initialize();
        // Runs on every plugin initialization, so the view always starts with flexpanelparttwo
        // hidden and the down-arrow panel shown.
        hidePartTwoPanel();

    }

    /**
     * 注册监听
     *
     * @param e
     */
    @Override
    public void registerListener(EventObject e) {
        // Only the two vector images are registered here; the page labels get their listener in
        // onGetControl.
        this.addClickListeners(new String[] { "imgdown", "imgup" });
    }



	@Override
    public void loadCustomControlMetas(LoadCustomControlMetasArgs args) {
        super.loadCustomControlMetas(args);
        FormShowParameter parameter = (FormShowParameter)args.getSource();
        //获取实体类型
        String relateEntityTypeId = (String)parameter.getCustomParam("hsbs_entitytype_id");
        // The page list is read once per call, so the generated layout always reflects the
        // factory's current list for this entity type.
        FlexPanelAp headPanelAp = this.createRelatePageInfoPanelAp(relateEntityTypeId);
        Map<String,Object> mapHead = new HashMap<>();
        mapHead.put("id","flexpanelrelateinfo");
        // Only the child items of the generated outer panel are sent, so the per-page row panels
        // are inserted into the existing flexpanelrelateinfo container rather than the outer panel
        // itself.
        mapHead.put("items",headPanelAp.createControl().get("items"));
        args.getItems().add(mapHead);

    }

  	@Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        FormView formView = (FormView) e.getSource();
        String relateEntityTypeId = (String)formView.getFormShowParameter().getCustomParam("hsbs_entitytype_id");
        // Rebuilds the same structure as in loadCustomControlMetas from the same entity type, so
        // runtime keys match the metadata the client already has.
        FlexPanelAp headPanelAp = this.createRelatePageInfoPanelAp(relateEntityTypeId);
        Container relatePanel = (Container) this.getView().getControl("flexpanelrelateinfo");
        relatePanel.getItems().addAll(((Container)headPanelAp.buildRuntimeControl()).getItems());
        // Indexes the appended controls so they can later be found by key through the view.
        this.getView().createControlIndex(relatePanel.getItems());
    }

    /**
     * 注册动态控件
     *
     * @param onGetControlArgs
     */
    public void onGetControl(OnGetControlArgs onGetControlArgs) {
        FormView formView = (FormView) onGetControlArgs.getSource();
        // Resolves the requested key against the configured page numbers of this entity type.
        String relateEntityTypeId = (String)formView.getFormShowParameter().getCustomParam("hsbs_entitytype_id");
        List<RelatePageInfo> pageInfoList = SWCRelatePanelSetFactory.getRelatePageInfoList(relateEntityTypeId);
        for (RelatePageInfo relatePageInfo : pageInfoList) {
            // When a key matches a page number, a fresh Label with this plugin as click listener
            // is returned; when nothing matches, the args are left untouched. If two pages shared
            // a number, the later one's Label would be the one set.
            if (relatePageInfo.getPageNumber().equals(onGetControlArgs.getKey())) {
                //构建关联页面
                Label relatePageLabel = new Label();
                relatePageLabel.setKey(relatePageInfo.getPageNumber());
                relatePageLabel.setView(this.getView());
                relatePageLabel.addClickListener(this);
                onGetControlArgs.setControl(relatePageLabel);
            }
        }
    }

    /**
     * 界面渲染后,显示选中页面并设置选中页面的样式和icon
     * @param e
     */
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        String curRelatedPageName = (String)this.getView().getFormShowParameter().getCustomParam("currentRelatePage");
        // Both values come from the parameters the form was opened with; pageIcons maps page
        // numbers to image keys and may be absent.
        Map<String,String> pageIconMap =  (Map<String,String>)this.getView().getFormShowParameter().getCustomParam("pageIcons");
        //显示选中的页面内容
        this.showRelatedPageInContainer(curRelatedPageName);
        //设置选中按钮样式
        setSelectRelatePageLabelStyle(curRelatedPageName,pageIconMap);
    }


    /**
     * 点击事件
     *
     * @param e
     */
    @Override
    public void click(EventObject e) {
        super.click(e);
        if(e.getSource() instanceof Label){
            Label curClickLabel = (Label) e.getSource();
            // The label key equals the page number, because assembleBaseLabelAp uses the page
            // number as both id and key.
            String labelName = curClickLabel.getKey();
            //选中时,关闭左下面板
            this.hidePartTwoPanel();
            //用户选中关联页面页面样式
            Map<String,String> pageIconMap =  (Map<String,String>)this.getView().getFormShowParameter().getCustomParam("pageIcons");
            // Restyles first, then opens the page, so the highlight changes even for a page that
            // has no open branch.
            setSelectRelatePageLabelStyle(curClickLabel.getKey(),pageIconMap);
            //点击关联页面时,显示页面内容
            this.showRelatedPageInContainer(labelName);
            //记录当前选中的页面
            this.getPageCache().put("currentRelatePage",labelName);
        }else if(e.getSource() instanceof Vector){
            Vector clickImg = (Vector) e.getSource();
            //点击收起按钮，加载收起页面
            if(clickImg.getKey().equals("imgup")){
                this.hidePartTwoPanel();
            }
            //点击展开,加载展开页面
            else if(clickImg.getKey().equals("imgdown")){
                this.showPartTwoPanel();
            }

        }
    }

    /**
     * 设置选中关联页面样式
     * @param labelNumber
     * @param pageIconMap
     */
    private void setSelectRelatePageLabelStyle(String labelNumber,Map<String,String> pageIconMap) {
        String relateEntityTypeId = (String)getView().getFormShowParameter().getCustomParam("hsbs_entitytype_id");
        List<RelatePageInfo> pageInfoList = SWCRelatePanelSetFactory.getRelatePageInfoList(relateEntityTypeId);
        //重置未选中按钮
        for (RelatePageInfo relatePageInfo : pageInfoList) {
            if (!labelNumber.equals(relatePageInfo.getPageNumber())) {
                //构建关联页面
                LabelAp relateLabelAp = assembleRelatePageLabelAp(relatePageInfo);
                // The label metadata is pushed on its own and then again as a child of its row
                // panel at the panel update below.
                this.getView().updateControlMetadata(relateLabelAp.getKey(),relateLabelAp.createControl());
                //构建关联页面Panel
                FlexPanelAp relatePanelAp=assembleRelatePanelAp(relatePageInfo.getPageNumber()+"panel");
                relatePanelAp.getItems().add(relateLabelAp);
                //如果设置了页面按钮的图片地址
                if(pageIconMap!=null && !pageIconMap.isEmpty() && pageIconMap.containsKey(relatePageInfo.getPageNumber())) {
                    ImageAp pageIconAp=assembleImageAp(relatePageInfo.getPageNumber(),pageIconMap);
                    relatePanelAp.getItems().add(pageIconAp);
                }
                this.getView().updateControlMetadata(relatePanelAp.getKey(),relatePanelAp.createControl());
            }
        }
        //更新选中按钮(ap的key确保唯一性,页面就会做更新) 
        RelatePageInfo relatePageInfo = SWCRelatePanelSetFactory.getRelatePageInfo(relateEntityTypeId,labelNumber);
        // When the number matches no configured page, all labels stay in the reset style and none
        // is highlighted.
        if(relatePageInfo==null){
            return;
        }
        LabelAp selectLabelAp = assembleSelectRelatePageLabelAp(relatePageInfo);
        this.getView().updateControlMetadata(selectLabelAp.getKey(),selectLabelAp.createControl());
        // The selected row panel reuses the key number + "panel", so it replaces the unselected
        // version built earlier.
        FlexPanelAp selectFlexPanelAp=assembleSelectRelatePanelAp(relatePageInfo.getPageNumber()+"panel");
        selectFlexPanelAp.getItems().add(selectLabelAp);
        //如果设置了页面按钮的图片地址
        if(pageIconMap!=null && !pageIconMap.isEmpty() && pageIconMap.containsKey(relatePageInfo.getPageNumber())) {
            ImageAp pageIconAp=assembleImageAp(relatePageInfo.getPageNumber(),pageIconMap);
            selectFlexPanelAp.getItems().add(pageIconAp);
        }
        this.getView().updateControlMetadata(selectFlexPanelAp.getKey(),selectFlexPanelAp.createControl());

    }

    /**
     * 以容器的方式显示关联页面内容
     * @param relatedPageName
     */
    private void showRelatedPageInContainer(String relatedPageName) {
    	// Kept because relatedPageName may be replaced by a configured url, while the cache key at
    	// the end must use the page number given by the caller.
    	String originalRelatedPageName = relatedPageName;
        String relateEntityTypeId = (String)this.getView().getFormShowParameter().getCustomParam("hsbs_entitytype_id");
        RelatePageInfo relatePageInfo = SWCRelatePanelSetFactory.getRelatePageInfo(relateEntityTypeId,relatedPageName);
        String panelKey = "mainpagepanel";
        // An unknown page opens nothing and leaves both the custom parameter and the cache
        // unchanged.
        if(relatePageInfo==null){
            return;
        }
        //记录当前显示的页面
        this.getView().getFormShowParameter().setCustomParam("currentRelatePage",relatePageInfo.getPageNumber());
        //判断是否配置了url
        String url = relatePageInfo.getUrl();
        // A non-empty url is used as the form or bill form id in every branch below, and also as
        // the key into customPKFilter.
        if(!SWCStringUtils.isEmpty(url)){
            relatedPageName = url;
        }
        FormShowParameter showParameter = null;
        // Page types are the strings "1", "2", "4" and "3"; any other value opens nothing and
        // leaves showParameter null, so no cache entry is written.
        switch (relatePageInfo.getPageType()) {
            //卡片页面
            case "1":
                //获取页面标识(可能是list或者form),根据配置的业务实体对象page动态显示相应的卡片
                BaseShowParameter formShowParameter = new BaseShowParameter();
                showParameter = formShowParameter;
                formShowParameter.setFormId(relatedPageName);
                //传入自定义参数（传递主记录Id和实体标识）
                formShowParameter.setCustomParams(this.getView().getFormShowParameter().getCustomParams());
                formShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
                //构建子页面唯一记录过滤条件
                SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper(relatedPageName);
                String currentObjId = (String)this.getView().getFormShowParameter().getCustomParam("currentObjectPKId");
                // currentObjectPKId must be a numeric string, since Long.valueOf throws on null or
                // non-numeric text. The main property of the related entity is matched against it.
                QFilter mainObjFilter = new QFilter(relatePageInfo.getMainPropName(), "=", Long.valueOf(currentObjId));
                Map<String,String> customPKFilterMap = (Map<String,String>)this.getView().getFormShowParameter().getCustomParam("customPKFilter");
                if(customPKFilterMap!=null){
                    // Looks up a serialized QFilter keyed by the effective form id and ANDs it
                    // into the record filter.
                    String customPKFilterStr = customPKFilterMap.get(relatedPageName);
                    if(customPKFilterStr!=null){
                        QFilter customPKFilter = QFilter.fromSerializedString(customPKFilterStr);
                        mainObjFilter.and(customPKFilter);
                    }
                }
                QFilter[] objFilterArray = new QFilter[] {mainObjFilter};
                DynamicObject[] relatePageObjArray = serviceHelper.query("id",objFilterArray);
                //有记录,则查看页面
                if(relatePageObjArray!=null && relatePageObjArray.length>0){
                    formShowParameter.setPkId(relatePageObjArray[0].get("id"));
                    formShowParameter.setBillStatus(BillOperationStatus.VIEW);
                    formShowParameter.setStatus(OperationStatus.VIEW);
                }else{
                    //无记录,则新增页面
                    formShowParameter.setBillStatus(BillOperationStatus.ADDNEW);
                    formShowParameter.setStatus(OperationStatus.ADDNEW);
                }
                formShowParameter.getOpenStyle().setTargetKey(panelKey);
                //弹出单据
                getView().showForm(formShowParameter);
                break;
            //列表页面
            case "2":
                // Opens the related entity through the standard bos_list list form inside
                // mainpagepanel, without lookup mode.
                ListShowParameter listShowParameter=new ListShowParameter();
                showParameter = listShowParameter;
                listShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
                listShowParameter.getOpenStyle().setTargetKey(panelKey);
                listShowParameter.setFormId("bos_list");
                //设置业务对象
                listShowParameter.setBillFormId(relatedPageName);
                listShowParameter.setLookUp(false);
                listShowParameter.setCustomParam("type","list");
                //传入自定义参数（传递主记录Id和实体标识）
                listShowParameter.setCustomParams(this.getView().getFormShowParameter().getCustomParams());
                //弹出列表页
                getView().showForm(listShowParameter);
                break;
            case "4":
                // Same as the list branch, but the list is rendered with the hsbp_cardviewtpl
                // template.
                ListShowParameter cardViewListShowParameter = new ListShowParameter();
                showParameter = cardViewListShowParameter;
                cardViewListShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
                cardViewListShowParameter.getOpenStyle().setTargetKey(panelKey);
                cardViewListShowParameter.setFormId("hsbp_cardviewtpl");
                //设置业务对象
                cardViewListShowParameter.setBillFormId(relatedPageName);
                cardViewListShowParameter.setLookUp(false);
                cardViewListShowParameter.setCustomParam("type","list");
                //传入自定义参数（传递主记录Id和实体标识）
                cardViewListShowParameter.setCustomParams(this.getView().getFormShowParameter().getCustomParams());
                //弹出列表页
                getView().showForm(cardViewListShowParameter);
                break;
            //本地页面
            case "3":
                // Opens a plain form by id with no record lookup and no operation status set.
                FormShowParameter localPageShowParameter=new FormShowParameter();
                showParameter = localPageShowParameter;
                localPageShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
                localPageShowParameter.getOpenStyle().setTargetKey(panelKey);
                localPageShowParameter.setFormId(relatedPageName);
                //传入自定义参数（传递主记录Id和实体标识）
                localPageShowParameter.setCustomParams(this.getView().getFormShowParameter().getCustomParams());
                //弹出页面
                getView().showForm(localPageShowParameter);
                break;
            default:
                break;
        }
        //缓存显示的页面所返回的pageId
        if(showParameter != null){
        	SWCPageCache pageCache = new SWCPageCache(this.getView());
        	// The child page id is cached under SUB_PAGE_ plus the original page number, not the
        	// url.
        	pageCache.put("SUB_PAGE_"+originalRelatedPageName, showParameter.getPageId());
        }
    }


    /**
     * 插件中构造左面板
     * @param relateEntityTypeId
     * @return
     */
    private FlexPanelAp createRelatePageInfoPanelAp(String relateEntityTypeId){
//定义左面板
        FlexPanelAp relatePanelAp = assembleRelatePanelAp("relatePageflexpanellistap");
        // An empty page list yields an outer panel with no items.
        List<RelatePageInfo> pageInfoList = SWCRelatePanelSetFactory.getRelatePageInfoList(relateEntityTypeId);
        addAllPageLabelForRelatePanel(relatePanelAp, pageInfoList);

        return relatePanelAp;
    }


    /**
     * 将所有关联页面标签添加到关联面板
     * @param relatePanelAp
     * @param pageInfoList
     */
    private void addAllPageLabelForRelatePanel(FlexPanelAp relatePanelAp,List<RelatePageInfo> pageInfoList){
        // Each page becomes a row panel keyed number + "panel" that holds its label, all in the
        // unselected style. Icons are not added here; they appear only when
        // setSelectRelatePageLabelStyle rebuilds the rows.
        for (RelatePageInfo pageInfo : pageInfoList) {
            //构建关联页面
            LabelAp lblRelatePageAp = assembleRelatePageLabelAp(pageInfo);
            //构建关联页面Panel
            FlexPanelAp relateLabelPanelAp=assembleRelatePanelAp(pageInfo.getPageNumber()+"panel");
            relateLabelPanelAp.getItems().add(lblRelatePageAp);
            //汇总到关联面板
            relatePanelAp.getItems().add(relateLabelPanelAp);
        }
    }


    /**
     * 组装Image
     * @param number
     * @param pageIconMap
     * @return
     */
    private ImageAp assembleImageAp(String number,Map<String,String> pageIconMap){
        String imageKey=pageIconMap.get(number);
        ImageAp pageIconAp=new ImageAp();
        // The key is pageIcon plus the page number, so each row has at most one icon and a rebuild
        // replaces it.
        pageIconAp.setKey("pageIcon"+number);
        pageIconAp.setImgHeight("5px");
        pageIconAp.setImgWidth("5px");
        pageIconAp.setGrow(0);
        pageIconAp.setShrink(1);
        // A 5px image with a 30px radius renders as a small dot. Its 10px top margin matches the
        // labels' top margin.
        pageIconAp.setRadius("30px");
        pageIconAp.setImageKey(imageKey);
        Margin margin = new Margin();
        margin.setTop("10px");
        Style style=new Style();
        style.setMargin(margin);
        pageIconAp.setStyle(style);
        pageIconAp.setClickable(true);
        return pageIconAp;
    }

    private FlexPanelAp assembleRelatePanelAp(String relatePanelName){
        FlexPanelAp relatePanelAp = new FlexPanelAp();
        relatePanelAp.setKey(relatePanelName);
        // Row panel for an unselected page, 34px high. It differs from assembleSelectRelatePanelAp
        // only in its Border, which here has no side set.
        relatePanelAp.setWrap(true);//允许折行
        relatePanelAp.setDirection("row");//水平方向
        relatePanelAp.setAlignItems("flex-start");//垂直居上
        relatePanelAp.setJustifyContent("flex-start");//水平方向居左
        relatePanelAp.setHeight(new LocaleString("34px"));//区域高度
        Style style = new Style();
        Border border = new Border();
        style.setBorder(border);
        relatePanelAp.setStyle(style);
        return relatePanelAp;
    }


    private FlexPanelAp assembleSelectRelatePanelAp(String relatePanelName){
        FlexPanelAp relatePanelAp = new FlexPanelAp();
        relatePanelAp.setKey(relatePanelName);
        relatePanelAp.setWrap(true);
        relatePanelAp.setDirection("row");//水平方向
        relatePanelAp.setAlignItems("flex-start");//垂直居上
        relatePanelAp.setJustifyContent("flex-start");//水平方向居左
        relatePanelAp.setHeight(new LocaleString("34px"));//区域高度
        Style style = new Style();
        Border border = new Border();
        // The left border marks the selected row. Its 4px plus the selected label's 16px padding
        // equals the 20px padding of unselected labels.
        border.setLeft("4px_solid_themeColor");
        style.setBorder(border);
        relatePanelAp.setStyle(style);
        return relatePanelAp;
    }


    private LabelAp assembleRelatePageLabelAp(RelatePageInfo relatePageInfo){
        LabelAp lblRelatePageAp = assembleBaseLabelAp(relatePageInfo);
        // Unselected labels use a fixed grey text color, 20px left padding and a 10px top margin.
        lblRelatePageAp.setForeColor("#333333");

        Style style= new Style();
        Border border = new Border();
        style.setBorder(border);

        Padding padding = new Padding();
        padding.setLeft("20px");
        style.setPadding(padding);

        Margin margin=new Margin();
        margin.setTop("10px");
        style.setMargin(margin);

        lblRelatePageAp.setStyle(style);

        return lblRelatePageAp;
    }

    private LabelAp assembleSelectRelatePageLabelAp(RelatePageInfo relatePageInfo){
        LabelAp lblRelatePageAp = assembleBaseLabelAp(relatePageInfo);
        // Selected labels use the theme color and 16px left padding, which together with the panel
        // border keeps the text at the same 20px offset.
        lblRelatePageAp.setForeColor("themeColor");

        Style style=new Style();

        Padding padding = new Padding();
        padding.setLeft("16px");
        style.setPadding(padding);

        Margin margin=new Margin();
        margin.setTop("10px");
        style.setMargin(margin);

        lblRelatePageAp.setStyle(style);

        return lblRelatePageAp;
    }


    private LabelAp assembleBaseLabelAp(RelatePageInfo relatePageInfo){
        LabelAp lblRelatePageAp = new LabelAp();
        // Id and key are both the page number, which lets onGetControl and click map a label back
        // to its page; the displayed text is the page name.
        lblRelatePageAp.setId(relatePageInfo.getPageNumber());
        lblRelatePageAp.setKey(relatePageInfo.getPageNumber());
        lblRelatePageAp.setName(new LocaleString(relatePageInfo.getPageName()));
        lblRelatePageAp.setFontSize(14);
        lblRelatePageAp.setClickable(true);
        return lblRelatePageAp;
    }



    private void showPartTwoPanel(){
        // Exactly one of flexpanelparttwo and flexpaneldownarrow is visible after either toggle
        // method.
        this.getView().setVisible(Boolean.TRUE, new String[]{"flexpanelparttwo"});
        this.getView().setVisible(Boolean.FALSE,new String[]{"flexpaneldownarrow"});
    }

    private void hidePartTwoPanel(){
        this.getView().setVisible(Boolean.FALSE, new String[]{"flexpanelparttwo"});
        this.getView().setVisible(Boolean.TRUE,new String[]{"flexpaneldownarrow"});
    }

}
