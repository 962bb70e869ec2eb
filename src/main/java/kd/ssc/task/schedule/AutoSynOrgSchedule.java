/*
 * Scheduled job that deletes synchronization log rows older than a 90-day cutoff, then loads every
 * effective bill that has automatic organization sync turned on. Each bill row becomes a
 * SynBailedOrgDTO, and the whole list goes to OrganizationSynchronizeUtil for one batch sync. The
 * deletion runs before the query, so an exception there stops the sync for that run. Any exception
 * from these steps is caught in execute and saved as a failed entry in the same task_synorglog
 * entity, so the job does not rethrow it.
 */
package kd.ssc.task.schedule;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.ssc.task.dto.SynBailedOrgDTO;
import kd.ssc.task.util.OrganizationSynchronizeUtil;

/**
 * 单据适用组织自动同步任务
 */
public class AutoSynOrgSchedule extends AbstractTask {
    private static final Log log = LogFactory.getLog(AutoSynOrgSchedule.class);

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        try {
            //同步
            autoSynOrg();
        } catch (Exception e) {
            //记录异常信息
            log.error("适用组织同步错误", e);
            // The message is cut to its first 251 characters before it is stored, and a null
            // message stays null. Example: a 300-character message keeps characters 0 to 250.
            String msg = e.getMessage();
            if (msg != null && msg.length() > 251) {
                msg = msg.substring(0, 251);
            }
            // Arrays.toString flattens the whole stack trace into one bracketed, comma-separated
            // string, which is kept in full, unlike the message.
            String stackInfo = Arrays.toString(e.getStackTrace());
            saveException2SynLog(msg, stackInfo);
        }

    }

    private void autoSynOrg() {
        //删除历史记录
        deleteHisRecord();
        //获取所有有效、自动同步组织单据集合
        DynamicObjectCollection bizBills = getSynBill();
        //构建同步DTO
        List<SynBailedOrgDTO> dtos = transformDto(bizBills);
        //自动同步
        new OrganizationSynchronizeUtil(dtos).synBailedOrganizationForList();
    }

    /**
     * Rows go only when syntime is strictly before the cutoff midnight, so entries from the cutoff
     * day itself are kept.
     */
    private void deleteHisRecord() {
        //获取开始日期
        Date startDate = getStartDate(new Date());
        //构建过滤条件
        QFilter[] qFilters = {new QFilter("syntime", "<", startDate)};
        //删除
        DeleteServiceHelper.delete("task_synorglog", qFilters);
    }

    /**
     * Returns midnight 90 days before the given date, or before now when date is null. Example:
     * 10:30 on day 100 gives 00:00:00.000 on day 10.
     */
    private Date getStartDate(Date date) {
        if (null == date) {
            date = new Date();
        }
        // Calendar.getInstance uses the default time zone, so the midnight computed below is
        // midnight in the server's local time.
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        //获取90天前日期
        cal.add(Calendar.DATE, -90);
        //清空时分秒
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime();
    }


    /**
     * Results are ordered by center, then id, so the DTOs for one shared service center sit next
     * to each other in the list passed to the sync util.
     */
    private DynamicObjectCollection getSynBill() {
        String selectField = getSelectField();
        List<QFilter> filters = getQfilters();
        String orderBy = getOrderBy();
        return QueryServiceHelper.query("task_taskbill", selectField, filters.toArray(new QFilter[0]), orderBy);
    }

    private String getSelectField() {
        return "id,ssccenter,bindbill,applycond";
    }

    private List<QFilter> getQfilters() {
        List<QFilter> filters = new ArrayList<>(2);
        //状态有效
        filters.add(new QFilter("effective", "=", "1"));
        //自动同步
        filters.add(new QFilter("autosynorg", "=", "1"));
        return filters;
    }

    private String getOrderBy() {
        return "ssccenter,id";
    }

    private List<SynBailedOrgDTO> transformDto(DynamicObjectCollection bizBills) {
        // A null result gives an empty list, so the sync util gets an empty list instead of null.
        if (bizBills == null) {
            return new ArrayList<>(0);
        }
        int size = bizBills.size();
        List<SynBailedOrgDTO> dtos = new ArrayList<>(size);
        for (DynamicObject dyo : bizBills) {
            // Arguments are, in order: bill id, center id, bound bill as a string, and apply
            // condition. Ssccenter and applycond are read with getLong, so they are numeric ids.
            SynBailedOrgDTO dto = new SynBailedOrgDTO(dyo.getLong("id"), dyo.getLong("ssccenter"), dyo.getString(
                    "bindbill"), dyo.getLong("applycond"));
            dtos.add(dto);
        }
        return dtos;
    }

    /**
     * This save runs outside the try in execute, so an exception raised while logging leaves
     * execute.
     */
    private void saveException2SynLog(String msg, String stackInfo) {
        DynamicObject saveDyo = BusinessDataServiceHelper.newDynamicObject("task_synorglog");
        //同步时间、同步状态、异常信息
        saveDyo.set("syntime", new Date());
        // Status "2" marks the failure entry. "stackinfo" gets the truncated message, and
        // "stackinfo_tag" gets the full trace text.
        saveDyo.set("synstatus", "2");
        saveDyo.set("stackinfo", msg);
        saveDyo.set("stackinfo_tag", stackInfo);
        //保存
        SaveServiceHelper.save(new DynamicObject[]{saveDyo});
    }
}
