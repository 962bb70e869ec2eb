package kd.ssc.task.util;

import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.ssc.task.dto.SynBailedOrgDTO;

/**
 * Brings the applicable organisations (sscbillorgpar) of task bills in step with the organisations that entrust
 * their centre, the organisations below it in the shared-service view: each bill applies to those of them that
 * no other effective task bill of the same bound bill and apply condition applies to already. A run is logged as
 * a successful task_synorglog row.
 */
public class OrganizationSynchronizeUtil {

    /** The organization view of the shared service centres. */
    private static final String SSC_VIEW = "12";

    private final List<SynBailedOrgDTO> dtos;

    public OrganizationSynchronizeUtil(List<SynBailedOrgDTO> dtos) {
        // The list is kept as given and processed in its order.
        this.dtos = dtos;
    }

    public void synBailedOrganizationForList() {
        // Each dto is saved before the next is queried, so later bills see the organisations
        // already given to earlier ones. An exception stops the run, and no log row is written.
        for (SynBailedOrgDTO dto : dtos) {
            synBailedOrganization(dto);
        }
        DynamicObject synLog = BusinessDataServiceHelper.newDynamicObject("task_synorglog");
        synLog.set("syntime", new Date());
        // Always "1": this line is reached only after every dto has been processed.
        synLog.set("synstatus", "1");
        SaveServiceHelper.save(new DynamicObject[]{synLog});
    }

    private void synBailedOrganization(SynBailedOrgDTO dto) {
        // A LinkedHashSet drops duplicate organisations and keeps the order of the structure rows.
        Set<Long> orgIds = new LinkedHashSet<>();
        // Only organisations directly below the centre in the shared-service view.
        QFilter entrusting = new QFilter("view", "=", SSC_VIEW).and(new QFilter("parent", "=", dto.getSscCenterId()));
        for (DynamicObject org : QueryServiceHelper.query("bos_org_structure", "org", new QFilter[]{entrusting})) {
            orgIds.add(org.getLong("org"));
        }
        // Other effective bills with the same bound bill and apply condition.
        QFilter sameCondition = new QFilter("effective", "=", "1").and(new QFilter("id", "!=", dto.getId()))
                .and(new QFilter("bindbill", "=", dto.getBindBill())).and(new QFilter("applycond", "=", dto.getApplyCond()));
        for (DynamicObject other : QueryServiceHelper.query("task_taskbill", "sscbillorgpar.fbasedataid", new QFilter[]{sameCondition})) {
            // One row per applicable organisation of each such bill. Removing them keeps an
            // organisation from being applicable to two bills of the same condition.
            orgIds.remove(other.getLong("sscbillorgpar.fbasedataid"));
        }
        DynamicObject taskBill = BusinessDataServiceHelper.loadSingle(dto.getId(), "task_taskbill");
        DynamicObjectCollection applicableOrgs = taskBill.getDynamicObjectCollection("sscbillorgpar");
        // Cleared before refilling, so organisations that no longer entrust the centre are
        // dropped. If all are taken by other bills, the bill ends with none.
        applicableOrgs.clear();
        for (Long orgId : orgIds) {
            // fbasedataid holds the organisation id.
            applicableOrgs.addNew().set("fbasedataid", orgId);
        }
        SaveServiceHelper.save(new DynamicObject[]{taskBill});
    }
}
