/*
 * Imports a zip of work bill templates, one work bill per .json entry, and saves each one under
 * its number. A bill whose number already exists takes over that record's id, so the save replaces
 * it. Entries that are not valid JSON, or that have no number, are reported and skipped while the
 * rest are still imported. The returned list holds every message and is empty only when at least
 * one bill was imported and nothing failed.
 */
package kd.ssc.task.business.workbill.file;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.lang3.StringUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import kd.bos.cache.CacheFactory;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 工单模板包导入：zip包中每个.json文件是一个工单（编码、名称、创建组织编号、字段分录），
 * 按工单编码覆盖已有的工单结构；创建组织编号不存在时导入到当前业务组织
 */
public class WorkBillImportHelper {

    private static final String PROJECT = "ssc-task-business";

    private static final String ENTITY_WORKBILL = "ssc_workbill";

    private static final String ENTRY_FIELD = "fieldentry";

    /**字段分录的列：面板编码、面板类型、字段编码、字段名称、字段类型*/
    private static final String[] ENTRY_FIELD_PROPS = {"panelnumber", "paneltype", "fieldnumber", "fieldname", "fieldtype"};

    /**
     * 导入工单模板包
     * @param attachmentUrl 附件地址
     * @param userOrgId 当前业务组织
     * @return 错误信息，为空表示全部导入
     */
    public static List<String> importZipFile(String attachmentUrl, Long userOrgId) {
        List<String> errMsgList = new ArrayList<>();
        // Counts the bills saved, so that an empty package can be told apart from one in which
        // every entry failed.
        int importCount = 0;
        // UTF-8 is used to decode entry names, and the temp-file stream is closed together with
        // the zip stream.
        try (ZipInputStream zip = new ZipInputStream(CacheFactory.getCommonCacheFactory().getTempFileCache().getInputStream(attachmentUrl), StandardCharsets.UTF_8)) {
            for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
                // The suffix check is case-sensitive, so an entry ending in ".JSON" is skipped
                // without a message.
                if (entry.isDirectory() || !entry.getName().endsWith(".json")) {
                    continue;
                }
                JSONObject bill;
                try {
                    // readAllBytes stops at the end of the current entry, so each JSON file is
                    // read on its own.
                    bill = JSON.parseObject(new String(zip.readAllBytes(), StandardCharsets.UTF_8));
                } catch (JSONException e) {
                    // The message names the bad entry, and the loop moves on to the next one.
                    errMsgList.add(ResManager.loadKDString("文件%s不是有效的工单文件。", "WorkBillImportHelper_0", PROJECT, entry.getName()));
                    continue;
                }
                if (bill == null || StringUtils.isBlank(bill.getString("number"))) {
                    errMsgList.add(ResManager.loadKDString("文件%s缺少工单编码。", "WorkBillImportHelper_1", PROJECT, entry.getName()));
                    continue;
                }
                // Each bill is saved in its own call, so bills saved earlier stay saved even if a
                // later entry fails or the zip cannot be read.
                saveWorkBill(bill, userOrgId);
                importCount++;
            }
        } catch (IOException e) {
            // A read failure stops the loop and returns at once; messages gathered before it are
            // kept, and so are bills already saved.
            errMsgList.add(ResManager.loadKDString("工单模板包读取失败，请上传zip文件。", "WorkBillImportHelper_2", PROJECT));
            return errMsgList;
        }
        // The "no work bill" message is added only when nothing was imported and no other error
        // explains why.
        if (importCount == 0 && errMsgList.isEmpty()) {
            errMsgList.add(ResManager.loadKDString("工单模板包中没有工单。", "WorkBillImportHelper_3", PROJECT));
        }
        return errMsgList;
    }

    /**
     * 保存一个工单，编码相同的已有工单被覆盖
     */
    private static void saveWorkBill(JSONObject bill, Long userOrgId) {
        String number = bill.getString("number");
        // A new object is always built, so its field entry starts empty and only the file's rows
        // are saved; setting an existing id makes the save overwrite that record.
        DynamicObject workBill = BusinessDataServiceHelper.newDynamicObject(ENTITY_WORKBILL);
        DynamicObject existBill = QueryServiceHelper.queryOne(ENTITY_WORKBILL, "id", new QFilter[]{new QFilter("number", "=", number)});
        if (existBill != null) {
            workBill.set("id", existBill.get("id"));
        }
        workBill.set("number", number);
        workBill.set("name", bill.getString("name"));
        // The creating org is looked up by the number given in the file; when no org has that
        // number, the user's current business org is loaded instead.
        DynamicObject createOrg = BusinessDataServiceHelper.loadSingle("bos_org", "id,number",
                new QFilter[]{new QFilter("number", "=", bill.getString("createorg"))});
        workBill.set("createorg", createOrg != null ? createOrg : BusinessDataServiceHelper.loadSingle(userOrgId, "bos_org"));
        JSONArray fields = bill.getJSONArray(ENTRY_FIELD);
        for (int i = 0; fields != null && i < fields.size(); i++) {
            DynamicObject fieldRow = workBill.getDynamicObjectCollection(ENTRY_FIELD).addNew();
            for (String prop : ENTRY_FIELD_PROPS) {
                // A key missing from a field object sets that property to null.
                fieldRow.set(prop, fields.getJSONObject(i).getString(prop));
            }
        }
        SaveServiceHelper.save(new DynamicObject[]{workBill});
    }
}
