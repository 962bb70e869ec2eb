/*
 * Holds one row of the work bill field import sheet. parsingExcel in WorkBillImportExcelHelper
 * sets the row number and the four cell texts (panel number, field number, field name, field
 * type), and covertData later fills in the panel type from the work bill's existing panels.
 */
package kd.ssc.task.business.workbill.excel;

/**
 * 工单字段导入Excel中的一行字段信息
 */
public class WorkBillExcelInfo {

    /**Excel中的行号*/
    private int rowNum;

    /**面板编码*/
    private String panelNumber;

    /**面板类型，转换时取自父页面的面板*/
    private String panelType;

    /**字段编码*/
    private String fieldNumber;

    /**字段名称*/
    private String fieldName;

    /**字段类型*/
    private String fieldType;

    /**
     * The row number as shown in Excel, counting from 1, so that error messages point at the right
     * spreadsheet row.
     */
    public int getRowNum() {
        return rowNum;
    }

    public void setRowNum(int rowNum) {
        this.rowNum = rowNum;
    }

    public String getPanelNumber() {
        return panelNumber;
    }

    public void setPanelNumber(String panelNumber) {
        this.panelNumber = panelNumber;
    }

    public String getPanelType() {
        return panelType;
    }

    public void setPanelType(String panelType) {
        this.panelType = panelType;
    }

    public String getFieldNumber() {
        return fieldNumber;
    }

    public void setFieldNumber(String fieldNumber) {
        this.fieldNumber = fieldNumber;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getFieldType() {
        return fieldType;
    }

    public void setFieldType(String fieldType) {
        this.fieldType = fieldType;
    }
}
