/*
 * Exports entry rows that live on another page once this config form's data is created.
 * afterCreateNewData starts the progress bar, reads the source page id and entry key from its
 * custom parameters, and looks up that page's view. It then records the row total in a label and
 * the page cache before calling startExport. startExport rebuilds the column wrapper from its JSON
 * parameter and submits a task to threadPool. That task writes rows 1000 at a time through
 * exportEntry into a ListExporter and finally stores the download url. The cache keys "total",
 * "exported" and "url" are the state the task shares with the page.
 */
package kd.swc.hsbp.formplugin.export;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.KeyValue;
import kd.bos.entity.datamodel.NumberPrecision;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.exception.KDException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.control.Label;
import kd.bos.form.control.ProgressBar;
import kd.bos.form.plugin.ExportEntryConfigPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.swc.hsbp.business.export.ListExporter;
import kd.swc.hsbp.business.export.SWCExportEntryHelper;
import kd.swc.hsbp.common.entity.EntryColumnContainer;
import kd.swc.hsbp.common.entity.EntryColumnWrapper;

/**
 * @description 分录引出配置插件：按自定义列信息分页引出分录数据
 */
public class SWCExportEntryConfigPlugin extends ExportEntryConfigPlugin {

    /**
     * Used both by startExport and by the pooled task's error handling.
     */
    private Log log = LogFactory.getLog(this.getClass().getName());
    private static final String PROGRESS_BAR = "progressbarap";
    private static final String PARAM_PAGEID = "pageid";
    private static final String PARAM_ENTRYKEY = "entrykey";
    /**
     * The label control id and the cache key below share the string "total" but live in separate
     * namespaces.
     */
    private static final String LABEL_PROGRESS_TOTAL = "total";
    private static final String CACHE_TOTAL = "total";
    /**
     * Rows written so far, as a decimal string; setTotal resets it to "0" before the task is
     * submitted.
     */
    private static final String CACHE_EXPORTED = "exported";
    /**
     * Put only after flush returns, so it stays absent when the task fails.
     */
    private static final String CACHE_URL = "url";

    @Override
    public void afterCreateNewData(EventObject e) {
        IFormView currView = this.getView();

        ProgressBar progressbar = (ProgressBar) this.getControl(PROGRESS_BAR);
        progressbar.start();

        FormShowParameter showParameter = currView.getFormShowParameter();
        String entryKey = (String) showParameter.getCustomParam(PARAM_ENTRYKEY);
        String pageid = (String) showParameter.getCustomParam(PARAM_PAGEID);

        // The rows are read from the source page's model, not from this form's own model.
        IFormView entryView = currView.getView(pageid);
        setTotal(entryView, entryKey);

        startExport(entryView);
    }

    private void setTotal(IFormView view, String entryKey) {
        String total = String.valueOf(getTotal(view, entryKey));
        Label progressTotal = (Label) this.getControl(LABEL_PROGRESS_TOTAL);
        progressTotal.setText(total);
        this.getPageCache().put(CACHE_TOTAL, total);
        this.getPageCache().put(CACHE_EXPORTED, "0");
        // saveChanges persists the counters so the values survive past this request.
        this.getPageCache().saveChanges();
    }

    private int getTotal(IFormView view, String entryKey) {
        return view.getModel().getEntryRowCount(entryKey);
    }

    private void startExport(IFormView entryView) {
        FormShowParameter showParameter = getView().getFormShowParameter();
        String wrappers = (String) showParameter.getCustomParam("entryColumnWrapper");
        String entryKey = (String) showParameter.getCustomParam(PARAM_ENTRYKEY);
        EntryColumnWrapper wrapper = SerializationUtils.fromJsonString(wrappers, EntryColumnWrapper.class);
        List<EntryColumnContainer> containers = wrapper.getContainers();
        try {
            // The key set of this map decides which fields are exported and their order in every
            // line, because exportEntry iterates it.
            Map<String, KeyValue> captions = SWCExportEntryHelper.getEntryFieldCaptions(containers);
            LocaleString caption = entryView.getModel().getProperty(entryKey).getDisplayName();
            // Falls back to the entry key when the display name is null or blank.
            String entryName = caption != null && StringUtils.isNotBlank(caption.toString()) ? caption.toString() : entryKey;
            int total = getTotal(entryView, entryKey);
            // progress[0] counts rows written and progress[1] holds the total. An array lets the
            // anonymous Callable and exportEntry update a count captured from an effectively final
            // local.
            int[] progress = new int[] {0, total};
            // The export runs on the pool, so this method returns before the file exists. The url
            // appears in the page cache only after flush. The surrounding catch covers only setup
            // and submission; failures inside call are caught there.
            threadPool.submit(new Callable<Object>() {
                public Object call() throws Exception {
                    try {
                        ListExporter exporter = new ListExporter(entryName, wrapper);
                        int pageRows = 1000;
                        // Ceiling division: 2500 rows give 2 + 1 = 3 pages, 2000 give 2, and 0
                        // give 0, so no rows are written before flush.
                        int pages = total / pageRows + (total % pageRows == 0 ? 0 : 1);
                        // Data rows start below the header, whose height depends on the
                        // containers. Each exportEntry call returns the next free row index, so
                        // the pages continue where the previous one stopped.
                        int index = SWCExportEntryHelper.calcSheetHeadHeight(containers);
                        for (int i = 1; i <= pages; i++) {
                            // Page i passes start (i-1)*1000 and end min(i*1000, total); for 2500
                            // rows, page 3 passes 2000 and 2500.
                            index = exportEntry(entryKey, (i - 1) * pageRows, Math.min(i * pageRows, total), entryView.getModel(),
                                exporter, captions, index, progress);
                        }

                        // 生成导出文件
                        LocalDate now = LocalDate.now();
                        // The file name is a localized prefix, the entry name and "_MMDD" from
                        // today; March 5 gives "_0305".
                        String url = exporter.flush(entryView.getModel().getDataEntityType(), ResManager.loadKDString("引出分录数据_",
                            "SWCExportEntryConfigPlugin_0", "swc-hsbp-formplugin", new Object[0]) + entryName + String
                                .format("_%02d%02d", now.getMonthValue(), now.getDayOfMonth()));
                        SWCExportEntryConfigPlugin.this.getPageCache().put(CACHE_URL, url);
                        SWCExportEntryConfigPlugin.this.getPageCache().saveChanges();
                        return null;
                    } catch (Exception e) {
                        // Nothing reads the future, so a failure here is logged and shown on this page.
                        log.error(e);
                        SWCExportEntryConfigPlugin.this.getView().showErrorNotification(ResManager.loadKDString(
                            "引出分录数据异常，请查看日志分析。", "SWCExportEntryConfigPlugin_3", "swc-hsbp-formplugin", new Object[0]));
                        return null;
                    }
                }
            });
        } catch (Exception e) {
            log.error(e);
            throw new KDException("Export exception, please check log analysis");
        }
    }

    private int exportEntry(String entryKey, int startIndex, int endIndex, IDataModel model, ListExporter exporter,
        Map<String, KeyValue> captions, int excelRowIndex, int[] progress) {
        // Rows are fetched from the source page's model for the given index range only.
        DynamicObject[] rows = model.getEntryEntity(entryKey, startIndex, endIndex);
        // A single buffer is reused for every line and cleared after each write.
        List<Object> rowdata = new ArrayList<>(captions.size());
        for (int i = 0; i < rows.length; i++) {
            DynamicObject row = rows[i];
            Iterator<String> iterator = captions.keySet().iterator();
            while (iterator.hasNext()) {
                String fieldName = iterator.next();
                // The property is looked up by field name on the whole model, then read from the
                // entry row.
                IDataEntityProperty prop = model.getProperty(fieldName);
                Object val = null;
                if (prop instanceof BooleanProp) {
                    val = prop.getValue(row);
                    // A Boolean becomes localized yes/no text; false or null gives "no".
                    val = Boolean.TRUE.equals(val) ? ResManager.loadKDString("是", "SWCExportEntryConfigPlugin_1", "swc-hsbp-formplugin", new Object[0])
                        : ResManager.loadKDString("否", "SWCExportEntryConfigPlugin_2", "swc-hsbp-formplugin", new Object[0]);
                } else if (prop instanceof MulBasedataProp) {
                    DynamicObjectCollection value = (DynamicObjectCollection) prop.getValue(row);
                    BasedataProp refBaseProp = ((MulBasedataProp) prop).getRefBaseProp();
                    List<String> valStrs = new ArrayList<>(value.size());
                    for (int j = 0; j < value.size(); j++) {
                        DynamicObject baseDataObj = value.get(j).getDynamicObject(refBaseProp);
                        String displayValue = refBaseProp.getDisplayValue(baseDataObj);
                        valStrs.add(j, displayValue);
                    }
                    // Display values of a multi-basedata field are joined with ";", so "A" and "B"
                    // give "A;B".
                    val = String.join(";", valStrs);
                } else if (prop instanceof DecimalProp) {
                    val = prop.getValue(row);
                    // The value is reparsed from its string form into a BigDecimal and formatted
                    // with the property's scale.
                    NumberPrecision number = new NumberPrecision(((DecimalProp) prop).getScale(), null, false,
                        new BigDecimal(val.toString()));
                    val = number.toString();
                } else if (prop instanceof BasedataProp) {
                    DynamicObject dy = (DynamicObject) prop.getValue(row);
                    // A single basedata value is exported as the display value of the referenced
                    // object.
                    val = ((BasedataProp) prop).getDisplayValue(dy);
                }
                else {
                    // Any other property type is written as its raw value.
                    val = prop.getValue(row);
                }
                rowdata.add(val);
            }

            // 写内容
            exporter.writeLine(rowdata, excelRowIndex++);
            rowdata.clear();

            // 更新进度
            progress[0]++;
            // i counts within this page, so with 1000-row pages this is true only for each page's
            // first row; the write after the loop records the rest.
            if (i % 1000 == 0) {
                this.getPageCache().put(CACHE_EXPORTED, String.valueOf(progress[0]));
                this.getPageCache().saveChanges();
            }
        }
        // After every page the running count is stored, so "exported" reflects each completed
        // page.
        this.getPageCache().put(CACHE_EXPORTED, String.valueOf(progress[0]));
        this.getPageCache().saveChanges();
        // This return value becomes the starting row for the next page's call.
        return excelRowIndex;
    }
}
