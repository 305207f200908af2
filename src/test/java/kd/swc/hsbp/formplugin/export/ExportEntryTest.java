/*
 * Drives an entry export end to end on a test form t9_export. Its entry entryentity has boolean,
 * multi-select base data, decimal, base data and text fields, and a second entry t9_lines has one
 * text field. Each test fills an entry, invokes donothing_export, answers the confirm box, and
 * reads back the xlsx whose file URI the opened config page puts in its cache under url. The tests
 * pin the confirm text, the modal config page and its params, the grouped two-row header with its
 * merges, cell formatting, the error path, the header-only file and a 1001-row export.
 */
package kd.swc.hsbp.formplugin.export;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.math.BigDecimal;
import java.net.URI;
import java.time.LocalDate;
import java.util.List;

import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.control.Label;
import kd.bos.form.control.ProgressBar;
import kd.bos.mvc.form.FormView;

class ExportEntryTest {
    /**
     * MUL appears both inside ENTRY and in the row helper calls, so its item type is what builds
     * the multi-select rows.
     */
    static final MulBasedataProp MUL = new MulBasedataProp("mul", "多选", "t9_base");
    /**
     * Field order here is ok, mul, amt, org, note, which matches the five columns the assertions
     * read.
     */
    static final EntryProp ENTRY = new EntryProp("entryentity", "t9明细", new BooleanProp("ok", "启用"), MUL,
        new DecimalProp("amt", "金额", 2), new BasedataProp("org", "组织", "t9_base"), new FieldProp("note", "备注"));
    static final EntryProp LINES = new EntryProp("t9_lines", "t9行", new FieldProp("no", "序号"));
    static final EntityType BASE = new EntityType("t9_base").add(new FieldProp("name", "名称"));

    static {
        // Registered once in a static block so every test's form can resolve t9_export.
        EntityMetadataCache.register((MainEntityType) new MainEntityType("t9_export").add(ENTRY, LINES));
    }

    /**
     * params are alternating name and value pairs. An odd count throws
     * ArrayIndexOutOfBoundsException at params[i + 1].
     */
    static FormView open(Object... params) {
        FormShowParameter p = new FormShowParameter();
        p.setFormId("t9_export");
        for (int i = 0; i < params.length; i += 2) {
            p.setCustomParam((String) params[i], params[i + 1]);
        }
        return FormView.open(p);
    }

    /**
     * values are alternating field name and value pairs, set in order on a new row of the given
     * type.
     */
    static DynamicObject row(EntityType type, Object... values) {
        DynamicObject row = new DynamicObject(type);
        for (int i = 0; i < values.length; i += 2) {
            row.set((String) values[i], values[i + 1]);
        }
        return row;
    }

    static DynamicObject base(String name) { return row(BASE, "name", name); }

    /** Answers Yes to the export and waits for the config page's file or error. */
    static FormView export(FormView view) throws Exception {
        view.invokeOperation("donothing_export");
        // Only Yes lets the export start. The config page is then the last form shown by the view.
        view.answerConfirm(MessageBoxResult.Yes);
        List<FormShowParameter> shown = view.getShownForms();
        FormView config = (FormView) view.getView(shown.get(shown.size() - 1).getPageId());
        // Polls every 50 ms, up to 400 times (about 20 s), and stops early once either a url or a
        // notification appears.
        for (int i = 0; i < 400 && config.getPageCache().get("url") == null && config.getNotifications().isEmpty(); i++) {
            Thread.sleep(50);
        }
        return config;
    }

    static Sheet sheet(FormView config, String caption) throws Exception {
        String url = config.getPageCache().get("url");
        assertNotNull(url, "no file after 20 s");
        File file = new File(new URI(url));
        LocalDate now = LocalDate.now();
        // The expected name is 引出分录数据_, then the entry caption, then today's month and day as two
        // zero-padded digits each, then .xlsx.
        assertEquals(String.format("引出分录数据_%s_%02d%02d.xlsx", caption, now.getMonthValue(), now.getDayOfMonth()), file.getName());
        return new XSSFWorkbook(file).getSheetAt(0);
    }

    static List<String> cells(Sheet sheet, int row) {
        Row r = sheet.getRow(row);
        DataFormatter f = new DataFormatter();
        // DataFormatter returns text the way Excel shows it, and an empty string for a missing
        // cell. A missing row gives null instead of a list.
        return r == null ? null : List.of(0, 1, 2, 3, 4).stream().map(i -> f.formatCellValue(r.getCell(i))).toList();
    }

    @Test
    void exportAsksThenWritesGroupedHeaderAndFormattedRows() throws Exception {
        FormView view = open();
        // The first row fills every field. amt 3.145 is expected back as 3.15, and note 7 as the
        // text 7.
        DynamicObject r1 = row(ENTRY.getItemType(), "ok", true, "amt", new BigDecimal("3.145"), "org", base("总部"), "note", 7);
        r1.getDynamicObjectCollection("mul").addAll(List.of(row(MUL.getItemType(), "fbasedataid", base("甲")),
            row(MUL.getItemType(), "fbasedataid", base("乙"))));
        // The second row sets only amt 2 and note 备, so the boolean, multi-select and base data
        // cells have no value.
        view.getModel().getEntryEntity("entryentity").addAll(List.of(r1, row(ENTRY.getItemType(), "amt", 2, "note", "备")));

        view.invokeOperation("donothing_export");
        assertEquals("本次将引出2行数据，点击“确定”开始执行。", view.getConfirmMessage());
        // With Cancel, no form may be shown, which proves the config page opens only after Yes.
        view.answerConfirm(MessageBoxResult.Cancel);
        assertTrue(view.getShownForms().isEmpty());

        FormView config = export(view);
        FormShowParameter shown = view.getShownForms().get(0);
        assertEquals("hsbp_exportentryconfig", shown.getFormId());
        assertEquals(ShowType.Modal, shown.getOpenStyle().getShowType());
        assertEquals(view.getPageId(), shown.getCustomParam("pageid"));
        assertEquals("entryentity", shown.getCustomParam("entrykey"));
        // The progress bar must be started, and both the total label and the exported count must
        // read 2.
        assertTrue(((ProgressBar) config.getControl("progressbarap")).isStarted());
        assertEquals("2", ((Label) config.getControl("total")).getText());
        assertEquals("2", config.getPageCache().get("exported"));

        Sheet sheet = sheet(config, "t9明细");
        // Row 0 holds the group caption 明细 in B1 with C1 blank under its merge. Row 1 holds only
        // the group's children, 多选 and 金额.
        assertEquals(List.of("启用", "明细", "", "组织", "备注"), cells(sheet, 0));
        assertEquals(List.of("", "多选", "金额", "", ""), cells(sheet, 1));
        // Merged regions are sorted so the check does not depend on the order they were added.
        assertEquals(List.of("A1:A2", "B1:C1", "D1:D2", "E1:E2"),
            sheet.getMergedRegions().stream().map(r -> r.formatAsString()).sorted().toList());
        // Expected row 2: true as 是, the multi-select names joined by ;, 3.145 shown as 3.15, and
        // the base data shown by its name.
        assertEquals(List.of("是", "甲;乙", "3.15", "总部", "7"), cells(sheet, 2));
        // Expected row 3: the unset boolean as 否, amount 2 as 2.00, and empty multi-select and
        // base data cells.
        assertEquals(List.of("否", "", "2.00", "", "备"), cells(sheet, 3));
        // Index 3 is the last row: two header rows plus two data rows.
        assertEquals(3, sheet.getLastRowNum());
    }

    @Test
    void aRowTheSheetCannotHoldEndsTheExportWithAnError() throws Exception {
        FormView view = open();
        // 32768 characters is one more than an xlsx cell can hold, so writing this row fails.
        view.getModel().getEntryEntity("entryentity").add(row(ENTRY.getItemType(), "note", "长".repeat(32768)));
        FormView config = export(view);
        // The failure must show as exactly one error notification and leave no url in the cache.
        assertEquals(List.of("error:引出分录数据异常，请查看日志分析。"), config.getNotifications());
        assertNull(config.getPageCache().get("url"));
    }

    @Test
    void noRowsGiveTheHeaderAlone() throws Exception {
        Sheet sheet = sheet(export(open()), "t9明细");
        // Last index 1 means the file holds only the two header rows, because entryentity has a
        // group and no data rows.
        assertEquals(1, sheet.getLastRowNum());
    }

    @Test
    void entryKeyParamExportsAllPagesUnderOneHeaderRow() throws Exception {
        // EXPORT_ENTRYKEY picks t9_lines instead of the default entryentity.
        FormView view = open("EXPORT_ENTRYKEY", "t9_lines");
        // Adds 1001 rows, and every one is expected in the file.
        for (int i = 1; i <= 1001; i++) {
            view.getModel().getEntryEntity("t9_lines").add(row(LINES.getItemType(), "no", "n" + i));
        }
        FormView config = export(view);
        assertEquals("1001", config.getPageCache().get("exported"));
        Sheet sheet = sheet(config, "t9行");
        assertEquals("序号", cells(sheet, 0).get(0));
        // A single plain column gives a one-row header with no merges. Data therefore starts at
        // row 1, which puts n1001 at row 1001.
        assertEquals(0, sheet.getNumMergedRegions());
        assertEquals("n1", cells(sheet, 1).get(0));
        assertEquals("n1001", cells(sheet, 1001).get(0));
        assertEquals(1001, sheet.getLastRowNum());
    }
}
