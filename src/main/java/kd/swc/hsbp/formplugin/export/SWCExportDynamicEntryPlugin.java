/*
 * When the export operation completes on an entry form, the plugin reads which entry to export
 * from the form's custom parameters, finds that entry's column metadata in the form's control
 * metas, and caches it as an EntryColumnWrapper JSON string together with the entry key in the
 * page cache. It then asks the user to confirm the row count. On "Yes", confirmCallBack opens the
 * hsbp_exportentryconfig form modally and passes it this page's id plus the two cached values.
 * cacheEntryColumnInfo must therefore run before the confirm box, or the config page receives
 * nothing.
 */
package kd.swc.hsbp.formplugin.export;

import java.lang.reflect.Method;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.orm.util.ReflectionUtils;
import kd.swc.hsbp.business.export.SWCExportEntryHelper;
import kd.swc.hsbp.common.entity.EntryColumnWrapper;
import kd.swc.hsbp.common.util.SWCStringUtils;

/**
 * @description 单据体引出插件：缓存分录列信息并打开引出配置页面
 */
public class SWCExportDynamicEntryPlugin extends AbstractFormPlugin {

	/**
	 * Only this operation key starts the export flow in afterDoOperation; any other key is
	 * ignored.
	 */
	private static final String OP_EXPORT = "donothing_export";
	/**
	 * The confirm box and confirmCallBack must use this same callback id, or the answer is
	 * ignored.
	 */
	private static final String CONFIRM_EXPORT = "confirm_exprot";
	/**
	 * Serves both as the custom parameter name read from the show parameter and as the page cache
	 * key holding the chosen entry key.
	 */
	private static final String EXPORT_ENTRYKEY = "EXPORT_ENTRYKEY";
	private static final Log LOGGER = LogFactory.getLog(SWCExportDynamicEntryPlugin.class);
	@Override
	public void afterDoOperation(AfterDoOperationEventArgs args) {
		super.afterDoOperation(args);
		String operateKey = args.getOperateKey();
		if (OP_EXPORT.equals(operateKey)) {
			IFormView view = getView();
			String entryKey = (String) view.getFormShowParameter().getCustomParam(EXPORT_ENTRYKEY);
			// An empty or absent parameter selects the entry named "entryentity".
			entryKey = SWCStringUtils.isEmpty(entryKey) ? "entryentity" : entryKey;
			cacheEntryColumnInfo(entryKey);
			ConfirmCallBackListener confirmCallBack = new ConfirmCallBackListener(CONFIRM_EXPORT, this);
			// The count shown to the user is read now; the config page counts the rows again when
			// it opens.
			int rowCount = view.getModel().getEntryRowCount(entryKey);
			String msg = MessageFormat.format(ResManager.loadKDString("本次将引出{0}行数据，点击“确定”开始执行。", "SWCExportDynamicEntryPlugin_0", "swc-hsbp-formplugin", new Object[0]), rowCount);
			view.showConfirm(msg, MessageBoxOptions.OKCancel, confirmCallBack);
		}
	}
	
	/**
	 * Invoked through the ConfirmCallBackListener; only a Yes result for CONFIRM_EXPORT opens the
	 * config page, so Cancel leaves everything unchanged.
	 */
	public void confirmCallBack(MessageBoxClosedEvent e) {
		if (CONFIRM_EXPORT.equals(e.getCallBackId())) {
			if (MessageBoxResult.Yes.equals(e.getResult())) {
				String pageId = getView().getPageId();
				FormShowParameter showParameter = new FormShowParameter();
				showParameter.setFormId("hsbp_exportentryconfig");
				showParameter.getOpenStyle().setShowType(ShowType.Modal);
				// The page id lets the config page look up this view and read rows straight from
				// its model.
				showParameter.setCustomParam("pageid", pageId);
				showParameter.setCustomParam("entrykey", getView().getPageCache().get(EXPORT_ENTRYKEY));
				showParameter.setCustomParam("entryColumnWrapper", getView().getPageCache().get("EntryColumnWrapper"));
				getView().showForm(showParameter);
			}
		}
	}
	
	private void cacheEntryColumnInfo(String entryKey) {
		Map<Object, Object> map = invokeLoadEntryMeta();
		// getEntryColumnsFromMeta returns null when no node matches entryKey, and that null is
		// passed on as is.
		List<Map<String, Object>> columns = getEntryColumnsFromMeta((Map<String, Object>) map.get("metas"), entryKey);
		EntryColumnWrapper columnInfo = SWCExportEntryHelper.convertToEntryColumnInfo(columns);
		getView().getPageCache().put("EntryColumnWrapper", SerializationUtils.toJsonString(columnInfo));
		getView().getPageCache().put(EXPORT_ENTRYKEY, entryKey);
	}
	
	/**
	 * Calls loadCustomControlMetas on the show parameter's runtime class by reflection, passing
	 * the plugins it creates and an empty map for it to fill. getDeclaredMethod finds only methods
	 * declared on that exact class. Any exception is logged and the map is returned as filled so
	 * far, possibly empty.
	 */
	private Map<Object, Object> invokeLoadEntryMeta() {
		FormShowParameter parameter = getView().getFormShowParameter();
		List<IFormPlugin> plugins = parameter.createPlugin();
		Map<Object, Object> map = new HashMap<>();
		try {
			Method customControlMetas = parameter.getClass().getDeclaredMethod("loadCustomControlMetas", List.class,
					Map.class);
			ReflectionUtils.makeAccessible(customControlMetas);
			customControlMetas.invoke(parameter, plugins, map);
		} catch (Exception e) {
			LOGGER.error("获取元数据出错："+e.getMessage());
		}
		return map;
	}
	
	/**
	 * Depth-first search of the meta tree. A node whose "id" equals entryKey yields its "columns"
	 * list; otherwise each child under "items" is searched in order and the first non-null result
	 * wins. Example: root id "form" with items [{id "fs"}, {id "entryentity", columns C}] returns
	 * C. Returns null when nothing matches.
	 */
	private List<Map<String, Object>> getEntryColumnsFromMeta(Map<String, Object> metas, String entryKey) {
		String id = (String) metas.get("id");
		if (SWCStringUtils.equals(entryKey, id)) {
			return (List<Map<String, Object>>) metas.get("columns");
		}

		List<Map> items = (List<Map>) metas.get("items");
		if (!CollectionUtils.isEmpty(items)) {
			for (Map item : items) {
				List<Map<String, Object>> res = getEntryColumnsFromMeta(item, entryKey);
				if (res != null) {
					return res;
				}
			}
		}
		return null;
	}
}
