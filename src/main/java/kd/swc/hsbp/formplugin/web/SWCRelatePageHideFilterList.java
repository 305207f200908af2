/*
 * List plugin that adds one control-metadata entry for filtercontainerap, with fastsearchgridview
 * nested under it, setting vi to 0 on both to hide the list page's filter conditions.
 */
package kd.swc.hsbp.formplugin.web;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.form.events.LoadCustomControlMetasArgs;
import kd.bos.list.plugin.AbstractListPlugin;

/**
 * 关联列表页隐藏过滤条件
 *
 */
public class SWCRelatePageHideFilterList extends AbstractListPlugin {

    @Override
    public void loadCustomControlMetas(LoadCustomControlMetasArgs e) {
        
        super.loadCustomControlMetas(e);
        
        // 整个页面的过滤条件
        Map<String, Object> ctl = new HashMap<>();
        ctl.put("id", "filtercontainerap");
        ctl.put("vi", 0);
        
        List<Map<String, Object>> listItems = new ArrayList<>();
        Map<String, Object> ctlItem = new HashMap<>();
        ctlItem.put("id", "fastsearchgridview");
        ctlItem.put("vi", 0);
        listItems.add(ctlItem);
        
        ctl.put("items", listItems);
        List<Map<String, Object>> list = e.getItems();
        // With a null item list, nothing is added and the page keeps its default controls.
        if (list != null) {
            list.add(ctl);
        }
    }
    
}
