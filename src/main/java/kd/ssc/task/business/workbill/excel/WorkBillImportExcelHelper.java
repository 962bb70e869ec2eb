/*
 * Turns an uploaded field template into WorkBillExcelInfo rows, checks them against the work
 * bill's existing panels and field numbers, and groups them by panel. Callers run the three steps
 * in order: parsingExcel reads the first sheet, checkFieldInfoValid returns every problem found
 * rather than stopping at the first, and covertData groups the rows. covertData should only get
 * rows that passed the check, because an unknown panel would be given a null panel type. Messages
 * are loaded as localized strings under PROJECT, with the row number and the bad value filled in.
 */
package kd.ssc.task.business.workbill.excel;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

import kd.bos.cache.CacheFactory;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * 工单字段Excel导入：解析模板（WorkBillImportTemplate.xlsx）、校验字段信息、按面板分组
 */
public class WorkBillImportExcelHelper {

    private static final Log log = LogFactory.getLog(WorkBillImportExcelHelper.class);

    private static final String PROJECT = "ssc-task-business";

    /**模板的列：面板编码、字段编码、字段名称、字段类型，第一行为标题*/
    private static final int COLUMN_COUNT = 4;

    /**
     * 解析上传的Excel文件，空行跳过
     * @param attachmentUrl 附件地址
     * @return 每个非空行一条字段信息
     */
    public static List<WorkBillExcelInfo> parsingExcel(String attachmentUrl) {
        List<WorkBillExcelInfo> infos = new ArrayList<>();
        DataFormatter formatter = new DataFormatter();
        // The try-with-resources closes both the temp-file stream and the workbook, on success and
        // on failure.
        try (InputStream in = CacheFactory.getCommonCacheFactory().getTempFileCache().getInputStream(attachmentUrl);
             Workbook workbook = WorkbookFactory.create(in)) {
            // Only the first sheet is read; any other sheets in the file are ignored.
            Sheet sheet = workbook.getSheetAt(0);
            // Starts one row below the first row, which is the title row of the template.
            for (int i = sheet.getFirstRowNum() + 1; i <= sheet.getLastRowNum(); i++) {
                // getRow returns null for a row that was never written, so such a row is read as
                // four empty cells.
                Row row = sheet.getRow(i);
                String[] cells = new String[COLUMN_COUNT];
                for (int c = 0; c < COLUMN_COUNT; c++) {
                    // DataFormatter gives each cell's text as it is displayed, so numbers and
                    // dates come back as text; surrounding spaces are trimmed.
                    cells[c] = row == null ? "" : formatter.formatCellValue(row.getCell(c)).trim();
                }
                // A row whose four cells are all blank is skipped, so rows left empty inside or
                // after the data raise no "must not be empty" errors.
                if (StringUtils.isAllBlank(cells)) {
                    continue;
                }
                WorkBillExcelInfo info = new WorkBillExcelInfo();
                // Converts the 0-based sheet index to the Excel row number: index 1, the first
                // data row below the title, becomes row 2.
                info.setRowNum(i + 1);
                info.setPanelNumber(cells[0]);
                info.setFieldNumber(cells[1]);
                info.setFieldName(cells[2]);
                info.setFieldType(cells[3]);
                infos.add(info);
            }
        } catch (IOException | IllegalArgumentException e) {
            log.error("parse work bill excel error:" + e);
            throw new KDBizException(ResManager.loadKDString("Excel文件解析失败，请使用字段导入模板。", "WorkBillImportExcelHelper_0", PROJECT));
        }
        return infos;
    }

    /**
     * 校验字段信息：必填列、面板是否存在、字段编码是否已存在或在Excel中重复
     * @param infos Excel中的字段信息
     * @param existFieldNumList 工单中已有的字段编码
     * @param existPanelNumMap 工单中已有的面板：编码 -> 类型
     * @return 错误信息，为空表示校验通过
     */
    public static List<String> checkFieldInfoValid(List<WorkBillExcelInfo> infos, List<String> existFieldNumList, Map<String, String> existPanelNumMap) {
        List<String> errMsgList = new ArrayList<>();
        Set<String> excelFieldNums = new HashSet<>();
        String[] columnNames = {ResManager.loadKDString("面板编码", "WorkBillImportExcelHelper_1", PROJECT),
                ResManager.loadKDString("字段编码", "WorkBillImportExcelHelper_2", PROJECT),
                ResManager.loadKDString("字段名称", "WorkBillImportExcelHelper_3", PROJECT),
                ResManager.loadKDString("字段类型", "WorkBillImportExcelHelper_4", PROJECT)};
        // A single row can add several messages: each blank column, an unknown panel, and a field
        // number that already exists or repeats.
        for (WorkBillExcelInfo info : infos) {
            String[] values = {info.getPanelNumber(), info.getFieldNumber(), info.getFieldName(), info.getFieldType()};
            for (int c = 0; c < COLUMN_COUNT; c++) {
                if (StringUtils.isBlank(values[c])) {
                    errMsgList.add(ResManager.loadKDString("第%1$s行%2$s不能为空。", "WorkBillImportExcelHelper_5", PROJECT, info.getRowNum(), columnNames[c]));
                }
            }
            // The panel is checked only when it is filled in, so a blank panel is reported once,
            // as empty, and not again as unknown.
            if (StringUtils.isNotBlank(info.getPanelNumber()) && !existPanelNumMap.containsKey(info.getPanelNumber())) {
                errMsgList.add(ResManager.loadKDString("第%1$s行面板编码“%2$s”不存在。", "WorkBillImportExcelHelper_6", PROJECT, info.getRowNum(), info.getPanelNumber()));
            }
            // Without a field number there is nothing to compare for duplicates, so the row's
            // checks end here.
            if (StringUtils.isBlank(info.getFieldNumber())) {
                continue;
            }
            // Existing numbers are tested first and are never added to excelFieldNums. As a
            // result, each Excel row that reuses an existing number reports "already exists", not
            // "repeated".
            if (existFieldNumList.contains(info.getFieldNumber())) {
                errMsgList.add(ResManager.loadKDString("第%1$s行字段编码“%2$s”已存在。", "WorkBillImportExcelHelper_7", PROJECT, info.getRowNum(), info.getFieldNumber()));
            } else if (!excelFieldNums.add(info.getFieldNumber())) {
                errMsgList.add(ResManager.loadKDString("第%1$s行字段编码“%2$s”在Excel中重复。", "WorkBillImportExcelHelper_8", PROJECT, info.getRowNum(), info.getFieldNumber()));
            }
        }
        return errMsgList;
    }

    /**
     * 按面板编码分组（保持Excel中的顺序），并填入面板类型
     * @param infos 校验通过的字段信息
     * @param existPanelNumMap 工单中已有的面板：编码 -> 类型
     * @return 面板编码 -> 该面板的字段
     */
    public static Map<String, List<WorkBillExcelInfo>> covertData(List<WorkBillExcelInfo> infos, Map<String, String> existPanelNumMap) {
        // LinkedHashMap keeps the panels in the order they first appear in the sheet, and each
        // panel's list keeps the rows in sheet order.
        Map<String, List<WorkBillExcelInfo>> resultMap = new LinkedHashMap<>();
        for (WorkBillExcelInfo info : infos) {
            // The panel type is looked up in existPanelNumMap and stays null for a panel that is
            // not there.
            info.setPanelType(existPanelNumMap.get(info.getPanelNumber()));
            resultMap.computeIfAbsent(info.getPanelNumber(), key -> new ArrayList<>()).add(info);
        }
        return resultMap;
    }
}
