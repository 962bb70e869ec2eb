/*
 * Checks each row of an imported task-rule file against existing data before it is saved.
 * initImportData runs first: it finds the current shared service center, writes its id into every
 * row, and builds lookup maps keyed by number from queries limited to the bind bills named in the
 * file. beforeImportData then runs once per row. It checks that the number and the name are unique
 * within the file and passes the row, the center id and those maps to TaskRule4ImptEditHelper
 * checks. The maps are instance fields, so they must be filled before any row is checked.
 */
package kd.ssc.task.formplugin;

import com.alibaba.fastjson.JSONObject;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.events.BeforeImportDataEventArgs;
import kd.bos.entity.datamodel.events.InitImportDataEventArgs;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.ssc.cache.SscDistributeCache;
import kd.ssc.task.business.task.TaskRule4ImptEditHelper;
import kd.ssc.task.formplugin.imports.TaskImportHelper;

/**
 * 任务规则导入插件
 */
public class TaskRule4ImptEditPlugin extends AbstractBillPlugIn {
    private static final Log log=LogFactory.getLog(TaskRule4ImptEditPlugin.class);

    /**
     * 底层单据编码与单据元数据的映射
     */
    Map<String,DynamicObject> number2BindBillMap;

    /**
     * 底层单据编码与已生效任务单据组织范围的映射
     */
    Map<String,Set<Long>> bindBill2TaskBillOrgsMap;

    /**
     * 数据建模编码与数据建模的映射
     */
    Map<String,DynamicObject> number2DataInsightMap;

    /**
     * 当前共享中心所有已有BillClassifyDynObj
     */
    private Map<String, DynamicObject> taskBillClassifyMap;

    /**
     * 所有已有TaskPoolDynObj
     */
    private Map<String, DynamicObject> taskPoolMap;

    /**
     * 所有已有ApplyCond
     */
    private Map<String, DynamicObject> applyCondMap;

    @Override
    public void initImportData(InitImportDataEventArgs e) {
        super.initImportData(e);
        String sscNumber = SscDistributeCache.get("sscNumber");
        // queryOne returns at most one bos_org row, matched on the center number taken from the
        // distributed cache.
        DynamicObject ssc = QueryServiceHelper.queryOne(
                "bos_org", "id",
                new QFilter("number", QCP.equals, sscNumber).toArray()
        );
        // The page cache stores only strings, so the id is kept as text here and parsed back with
        // Long.parseLong for each row in beforeImportData.
        getPageCache().put("sscId",ssc.getString("id"));

        //查询所有需要查询的单据规则的底层单据
        Set<String> bindBillNumbers= new HashSet<>();
        for (Map<String, Object> rowMap : e.getSourceDataList()) {
            // Each source row is a fastjson JSONObject, and bindbill and ssccenter are read as
            // nested objects, so both must be present in every row.
            JSONObject row = (JSONObject) rowMap;
            bindBillNumbers.add(row.getJSONObject("bindbill").getString("number"));
            // This overwrites the row's ssccenter id with the current center, replacing whatever
            // center the file named.
            row.getJSONObject("ssccenter").put("id",ssc.getString("id"));
        }
        //1.获取元数据
        DynamicObject[] bills = BusinessDataServiceHelper.load(
                "bos_formmeta",
                "id,number,enable,name",
                new QFilter[]{new QFilter(
                        "number", QCP.in, bindBillNumbers),
                        new QFilter("modeltype", QCP.in, Arrays.asList("BillFormModel", "BaseFormModel")),
                        new QFilter("enabled", QCP.equals, "1")});
        // Only enabled bill or base form models are loaded, so a row whose bind bill is missing or
        // disabled has no entry here. Collectors.toMap throws IllegalStateException if two rows
        // share a number.
        number2BindBillMap= Arrays.stream(bills).collect(Collectors.toMap(k->k.getString("number"), v->v));

        //2.底层单据和组织的映射关系
        DynamicObjectCollection taskBills = QueryServiceHelper.query(
                "task_taskbill",
                "bindbill.number,sscbillorgpar.FBasedataId",
                new QFilter("effective", QCP.equals, "1")
                        .and("bindbill.number",QCP.in,bindBillNumbers).toArray()
        );
        // Rows that share a bind bill number merge their org ids into one set. For example,
        // effective task bills for bill X with orgs 1 and 2 give X -> {1, 2}. A bill with no
        // effective task bill has no key.
        bindBill2TaskBillOrgsMap= taskBills.stream().collect(Collectors.groupingBy(
                b->b.getString("bindbill.number"), Collectors.mapping(b->b.getLong("sscbillorgpar.FBasedataId"), Collectors.toSet()))
        );

        //3.数据建模
        DynamicObject[] dataInsight = BusinessDataServiceHelper.load("idi_schema",  "id,number,enable",
                new QFilter("sourceentitynumber.number", QCP.in, bindBillNumbers).toArray());
        // This picks up schemas whose source entity is one of the bind bills, keyed by the
        // schema's own number and not by the bill number.
        number2DataInsightMap = Arrays.stream(dataInsight).collect(Collectors.toMap(k -> k.getString("number"), v -> v));

        //4. 任务大类
        DynamicObjectCollection taskBillClassifys = QueryServiceHelper.query(
                "task_billclassify",
                "id,number,isleaf",
                new QFilter[]{
                        new QFilter("ssccenter", QCP.equals, ssc.getLong("id")),
                }
        );
        // Classifies are limited to the current center, while the task pools and apply conditions
        // below pass a null filter and so load every row.
        taskBillClassifyMap=taskBillClassifys.stream().collect(Collectors.toMap(k->k.getString("number"),v->v));

        //任务池
        DynamicObjectCollection taskPools = QueryServiceHelper.query("task_querylistpool",
                "id,number,bill.id,bill.number",
                null
        );
        taskPoolMap=taskPools.stream().collect(Collectors.toMap(k->k.getString("number"),v->v));

        //适用条件
        DynamicObjectCollection applyConds = QueryServiceHelper.query("ssc_apply_condition",
                "id,number,enable",
                null
        );
        applyCondMap=applyConds.stream().collect(Collectors.toMap(k->k.getString("number"),v->v));
    }

    @Override
    public void beforeImportData(BeforeImportDataEventArgs arg) {
        super.beforeImportData(arg);

        JSONObject row = (JSONObject) arg.getSourceData();
        //1.表内唯一重复
        TaskImportHelper.checkUniqueForFieldInFile(this,"number",row.getString("number"),arg);
        // The name is a multilingual object, and only the value in the current request language is
        // checked for duplicates.
        TaskImportHelper.checkUniqueForFieldInFile(this,"name",row.getJSONObject("name").getString(RequestContext.get().getLang().toString()),arg);

        long sscId=Long.parseLong(getPageCache().get("sscId"));
        IFormView view = getView();

        // The maps built in initImportData are passed in here, so no per-row queries are needed
        // for bills, schemas, classifies, pools or conditions.
        TaskRule4ImptEditHelper.checkTaskBill(sscId,arg,view,number2BindBillMap);
        TaskRule4ImptEditHelper.checkTaskType(sscId,arg,view);
        TaskRule4ImptEditHelper.checkCheckPoint(sscId,arg,view);
        TaskRule4ImptEditHelper.checkDataInsight(arg,number2DataInsightMap);
        TaskRule4ImptEditHelper.checkBizSystem(arg,view);
        TaskRule4ImptEditHelper.checkFieldEntity(arg);
        TaskRule4ImptEditHelper.checkTaskBillClassify(arg,taskBillClassifyMap);
        TaskRule4ImptEditHelper.checkTaskPool(arg,number2BindBillMap,taskPoolMap);
        TaskRule4ImptEditHelper.checkApplyCond(arg,applyCondMap);
        TaskRule4ImptEditHelper.checkImage(arg);
        // The org check receives both the effective task-bill org sets and the bill metadata map.
        TaskRule4ImptEditHelper.checkOrg4Ssc(sscId,arg,view,bindBill2TaskBillOrgsMap,number2BindBillMap);
    }

}
