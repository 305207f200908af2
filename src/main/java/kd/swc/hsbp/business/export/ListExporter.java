/*
 * Builds one xlsx sheet in memory in three steps. The constructor writes a one- or two-row header
 * from the column tree. writeLine then fills data rows at row indexes the caller chooses. flush
 * writes the workbook to a file under the temp directory and closes it. The workbook and sheet are
 * shared by all three steps, so data rows must start below the header (row 1 or row 2, as
 * calcSheetHeadHeight decides), and flush must be the last call because it closes the workbook.
 */
package kd.swc.hsbp.business.export;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.ss.util.WorkbookUtil;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

import kd.bos.entity.MainEntityType;
import kd.bos.exception.KDException;
import kd.swc.hsbp.common.entity.EntryColumnContainer;
import kd.swc.hsbp.common.entity.EntryColumnWrapper;

/**
 * 分录数据引出到xlsx：构造时写表头，逐行写数据，flush保存文件并返回其地址
 */
public class ListExporter {

    /**
     * The one in-memory workbook that every header and data row goes into until flush writes it
     * out.
     */
    private final XSSFWorkbook workbook = new XSSFWorkbook();
    private final Sheet sheet;

    public ListExporter(String sheetName, EntryColumnWrapper wrapper) {
        // createSafeSheetName replaces characters that Excel forbids in sheet names and cuts the
        // name to 31 characters, so any caption can be passed in.
        this.sheet = workbook.createSheet(WorkbookUtil.createSafeSheetName(sheetName));
        writeHead(wrapper.getContainers());
    }

    /**
     * 列组占首行并跨其下各列，其下的列在第二行；两行表头时普通列跨两行
     */
    private void writeHead(List<EntryColumnContainer> containers) {
        // Example: the top-level columns 启用, a group 明细 holding 多选 and 金额, then 组织 and 备注 give two
        // header rows. The merges are A1:A2 and B1:C1 (with 多选 in B2 and 金额 in C2), then D1:D2 and
        // E1:E2.
        int headHeight = SWCExportEntryHelper.calcSheetHeadHeight(containers);
        Row first = sheet.createRow(0);
        Row second = headHeight > 1 ? sheet.createRow(1) : null;
        int col = 0;
        for (EntryColumnContainer container : containers) {
            first.createCell(col).setCellValue(container.getCaption());
            if (SWCExportEntryHelper.isGroup(container)) {
                int start = col;
                for (EntryColumnContainer column : container.getColumns()) {
                    // second is never null here, because any group makes the header height 2. col
                    // moves on once per child, so the next container starts just after the group.
                    second.createCell(col++).setCellValue(column.getCaption());
                }
                // A group with one child is not merged, because POI refuses merged regions of
                // fewer than two cells.
                if (col - start > 1) {
                    sheet.addMergedRegion(new CellRangeAddress(0, 0, start, col - 1));
                }
            } else {
                if (second != null) {
                    // A plain column spans both header rows only in the two-row layout. In a
                    // one-row header it stays a single cell.
                    sheet.addMergedRegion(new CellRangeAddress(0, 1, col, col));
                }
                col++;
            }
        }
    }

    public void writeLine(List<Object> rowData, int rowIndex) {
        // Element i goes to column i, so rowData must follow the order of the header's leaf
        // columns. Numbers become numeric cells through doubleValue, other non-null values become
        // their toString text, and null leaves an empty cell.
        Row row = sheet.createRow(rowIndex);
        for (int i = 0; i < rowData.size(); i++) {
            Object value = rowData.get(i);
            Cell cell = row.createCell(i);
            if (value instanceof Number) {
                cell.setCellValue(((Number) value).doubleValue());
            } else if (value != null) {
                cell.setCellValue(value.toString());
            }
        }
    }

    /**
     * 保存为临时目录下的 fileName.xlsx，返回文件地址
     */
    public String flush(MainEntityType entityType, String fileName) {
        // The file goes in a swc-export folder under java.io.tmpdir. If that folder cannot be
        // made, FileOutputStream fails and the error comes out as KDException.
        File dir = new File(System.getProperty("java.io.tmpdir"), "swc-export");
        dir.mkdirs();
        // Calling flush again with the same fileName replaces the earlier file.
        File file = new File(dir, fileName + ".xlsx");
        try (OutputStream out = new FileOutputStream(file)) {
            workbook.write(out);
            workbook.close();
        } catch (IOException e) {
            // Only the IOException's message is carried into the KDException.
            throw new KDException(e.getMessage());
        }
        // Returns a file: URI string, which callers can turn back into a File.
        return file.toURI().toString();
    }
}
