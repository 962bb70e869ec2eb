/*
 * Drives the Excel field import form through the stub runner. Each test starts from an empty
 * store, with the form opened for two panels, basepanel of type 0 and detailpanel of type 1, and
 * for one existing field number, title. The test then uploads a file and clicks OK or the download
 * button. A valid sheet goes back to the parent as rows grouped by panel number, each with its
 * sheet row number. A bad sheet opens the error form with all its messages, and a non-Excel file
 * raises a business exception. The download test reads the template back with POI to check its
 * header.
 */
package kd.ssc.task.formplugin.workbill.importexcel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.stub.Runner;
import kd.bos.stub.Store;

class WorkBillImportExcelFormPluginTest {
    private final Runner runner = new Runner();

    @BeforeEach
    void open() {
        // An empty store keeps earlier tests' rows out; panels and existing field numbers reach
        // the plugin only through the parameters below.
        Store.load("{}");
        // OK starts disabled until a file is uploaded. fieldNumList holds the field numbers
        // already present, which is why the bad sheet's title on row 5 is reported as existing.
        assertTrue(runner.exec("open ssc_wb_import_excel_form " + WorkBillImportExcelFormPlugin.class.getName()
                + " panelNumAndTypeMap:={\"basepanel\":\"0\",\"detailpanel\":\"1\"} fieldNumList:=[\"title\"]").startsWith("disabled: btnok"));
    }

    @Test
    void okAfterAnUploadReturnsTheFieldsGroupedByPanelAndCloses() {
        // An upload with no file removes any earlier upload and keeps OK disabled.
        assertEquals("removed the upload\ndisabled: btnok", runner.exec("upload attachmentpanelap"));
        assertTrue(runner.exec("upload attachmentpanelap examples/workbill-fields.xlsx").endsWith("enabled: btnok"));
        String shown = runner.exec("click btnok");
        // rowNum counts the header as row 1, so applyamount on row 2 is the first data row.
        // panelType is the value that panelNumAndTypeMap gives for the row's panel number.
        assertTrue(shown.startsWith("returned to parent: {\"basepanel\":[{\"fieldName\":\"申请金额\",\"fieldNumber\":\"applyamount\","
                + "\"fieldType\":\"amount\",\"panelNumber\":\"basepanel\",\"panelType\":\"0\",\"rowNum\":2},{"), shown);
        assertTrue(shown.contains("\"detailpanel\":[{\"fieldName\":\"备注\",\"fieldNumber\":\"remark\",\"fieldType\":\"text\","
                + "\"panelNumber\":\"detailpanel\",\"panelType\":\"1\",\"rowNum\":5}]}"), shown);
        // The form closes only after the value has been returned to the parent.
        assertTrue(shown.endsWith("\nclosed"));
    }

    @Test
    void downloadGivesTheTemplateWithTheColumnsThatAreRead() throws Exception {
        String shown = runner.exec("click buttonap");
        // The runner prints the path of the written file after "download: ".
        assertTrue(shown.startsWith("download: ") && shown.endsWith("工单导入字段模板.xlsx"), shown);
        try (InputStream in = Files.newInputStream(Path.of(shown.substring("download: ".length())));
             Workbook workbook = WorkbookFactory.create(in)) {
            Row head = workbook.getSheetAt(0).getRow(0);
            DataFormatter formatter = new DataFormatter();
            assertEquals("面板编码,字段编码,字段名称,字段类型", formatter.formatCellValue(head.getCell(0)) + "," + formatter.formatCellValue(head.getCell(1))
                    + "," + formatter.formatCellValue(head.getCell(2)) + "," + formatter.formatCellValue(head.getCell(3)));
            // A last row index of 0 means the template holds only the header row.
            assertEquals(0, workbook.getSheetAt(0).getLastRowNum());
        }
    }

    @Test
    void anInvalidSheetOpensTheErrorFormWithEveryMessage() {
        runner.exec("upload attachmentpanelap examples/workbill-fields-bad.xlsx");
        // Messages come in row order, and one row can give several, as row 5 does; every row is
        // checked before the error form opens.
        assertEquals("form opened: ssc_wb_import_error_form {\"errorMsg\":[\"第3行面板编码“nopanel”不存在。\","
                + "\"第4行字段编码“applyamount”在Excel中重复。\",\"第5行字段名称不能为空。\",\"第5行字段编码“title”已存在。\"]}",
                runner.exec("click btnok"));
    }

    @Test
    void aFileThatIsNoExcelIsRefused() {
        runner.exec("upload attachmentpanelap examples/workbill.json");
        // A JSON file fails to parse as Excel and surfaces as a KDBizException on the runner's
        // error line instead of opening a form.
        assertEquals("error: kd.bos.exception.KDBizException: Excel文件解析失败，请使用字段导入模板。", runner.exec("click btnok"));
    }
}
