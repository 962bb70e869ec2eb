/*
 * Runs a task-pool list for one service center, narrowing its list queries and lookups to the
 * current user and center and rebuilding the task-state filter options. initialize copies the pool
 * scope (bill type groups, bill type, task type, image use) from the form's custom parameters into
 * fields. setFilter, extractedFilter and getInitStateFilterValue read those fields later, so
 * initialize must run before them. On a search click, Factory.getTaskByTasktype picks a task class
 * from the chosen task types, and the plugin is swapped if the class changes. The chosen instance
 * then recomputes image use, resets the state options, clears a state value it does not offer,
 * rewires the bill list action and switches the bill form id.
 */
package kd.ssc.task.formplugin.taskpool;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.FilterContainerSearchClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.list.BillList;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.ssc.enums.TaskPoolTypeEnum;
import kd.ssc.enums.TaskStateEnum;
import kd.ssc.task.business.helper.OrgRelationQueryHelper;
import kd.ssc.task.business.task.OrgF7ViewShowHelper;
import kd.ssc.task.formplugin.taskpool.baseclass.Action;
import kd.ssc.task.formplugin.taskpool.baseclass.CommonTaskPool;

import org.apache.commons.lang3.StringUtils;

/**
 * @description:全部类型
 */
public class AllTask extends CommonTaskPool {
    private final static Log log = LogFactory.getLog(AllTask.class);
    /**
     * Bill type groups from the "showbillclassid" parameter; when null or empty, no group
     * condition is added to the list or to the bill type lookup.
     */
    List<?> billTypeClass;
    /**
     * Null means bill types are not restricted.
     */
    Long billType;
    /**
     * Null means task types are not restricted; when set, it also limits the task type lookup to
     * this one id.
     */
    Long taskType;
    /**
     * Stays false when the parameter is absent. setUseImage can overwrite it after a search, and
     * it decides whether the rescan states are offered.
     */
    boolean isUseImage = false;

    public AllTask(long sscId, Action action) {
        super(sscId, action);
    }

    @Override
    public void initialize() {
        super.initialize();
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        Map<String, Object> customParams = formShowParameter.getCustomParams();
        // These casts throw ClassCastException if a parameter holds some other type.
        this.billTypeClass = (List<?>) customParams.get("showbillclassid");
        this.billType = (Long) customParams.get("showbilltype");
        this.taskType = (Long) customParams.get("showtasktypeid");
        if (customParams.get("PAMAM_ISUSEIMAGE") != null) {
            this.isUseImage = (boolean) customParams.get("PAMAM_ISUSEIMAGE");
        }
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        BillList billList = this.getControl("billlistap");

        // Sorting by task level name is rewritten to sort by level priority in the opposite
        // direction, e.g. "tasklevelid.name desc" becomes "tasklevelid.priority asc". Only the
        // desc branch runs when both forms appear.
        billList.addListRowSortListeners(event -> {
            String sortInfo = billList.getEntryState().getSortInfo();
            if (StringUtils.isNotEmpty(sortInfo)) {
                if (sortInfo.contains("tasklevelid.name desc")) {
                    String newSortInfo = sortInfo.replaceAll("tasklevelid.name desc", "tasklevelid.priority asc");
                    billList.getEntryState().setSortInfo(newSortInfo);
                } else if (sortInfo.contains("tasklevelid.name asc")) {
                    String newSortInfo = sortInfo.replaceAll("tasklevelid.name asc", "tasklevelid.priority desc");
                    billList.getEntryState().setSortInfo(newSortInfo);
                }
            }
        });
    }

    @Override
    public void setFilter(SetFilterEvent e) {
        // The pool action adds its own conditions first (DoneAction adds pooltype = COMPLETE to
        // the custom filters). The scope conditions below are then appended to the same list.
        this.action.setFilter(e);
        List<QFilter> qFilters = e.getQFilters();
        //去掉取消的任务
        qFilters.add(new QFilter("state", "!=", String.valueOf(TaskStateEnum.CANCEL.getValue())));
//        创建人只能看自己主数据
        qFilters.add(new QFilter("personid.id", "=", Long.valueOf(RequestContext.get().getCurrUserId())));
        //本中心数据
        qFilters.add(new QFilter("sscid", "=", sscId));

        // Each scope condition is added only when its parameter was given, so an unscoped pool
        // shows every bill and task type of the center.
        if (this.billTypeClass != null && !this.billTypeClass.isEmpty()) {
            qFilters.add(new QFilter("billtype.group", "in", this.billTypeClass));
        }
        if (this.billType != null) {
            qFilters.add(new QFilter("billtype.id", "=", this.billType));
        }
        if (this.taskType != null) {
            qFilters.add(new QFilter("tasktypeid.id", "=", this.taskType));
        }


    }

    @Override
    public void filterContainerBeforeF7Select(BeforeFilterF7SelectEvent args) {
        super.filterContainerBeforeF7Select(args);
        String name = args.getFieldName();
        List<QFilter> qfilters = args.getQfilters();
        // The lookup restrictions depend on a positive center id. The org view setup below runs
        // for "orgid.id" whatever the id is.
        if (this.sscId > 0) {
            extractedFilter(name, qfilters);
        }
        if ("orgid.id".equals(name)) {
            OrgF7ViewShowHelper.beforeFilterContainerF7(args, sscId);
        }
    }

    /**
     * Adds lookup conditions by field name: org, task type and bill type lookups are limited to
     * this center and to the pool scope, and other field names are left unchanged. Both the
     * filter-container lookup and the filter-column path share this method.
     */
    private void extractedFilter(String name, List<QFilter> qfilters) {
        if ("orgid.name".equals(name)) {
            // Org choices are limited to the ids that OrgRelationQueryHelper.getFromOrgList
            // returns for this center.
            List<Long> deputeOrgIDList = OrgRelationQueryHelper.getFromOrgList(sscId);
            qfilters.add(new QFilter("id", "in", deputeOrgIDList));
        } else if ("tasktypeid.name".equals(name)) {
            qfilters.add(new QFilter("orgfield", "=", sscId));
            if (this.taskType != null) {
                qfilters.add(new QFilter("id", "=", this.taskType));
            }
        } else if ("billtype.name".equals(name)) {
            if (this.billTypeClass != null && !this.billTypeClass.isEmpty()) {
                qfilters.add(new QFilter("group", "in", this.billTypeClass));
            }
            if (this.billType != null) {
                qfilters.add(new QFilter("id", "=", this.billType));
            }

            qfilters.add(new QFilter("ssccenter.id", "=", sscId));
        }
    }

    @Override
    public void filterColumnSetFilter(SetFilterEvent args) {
        super.filterColumnSetFilter(args);
        String fieldName = args.getFieldName();
        List<QFilter> qFilters = args.getQFilters();

        // Unlike the lookup path, this path applies the restrictions without checking that sscId
        // is positive.
        extractedFilter(fieldName, qFilters);
    }


    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        // Does not call super. It passes null because setStateFilter ignores its argument.
        setStateFilter(null);
    }

    @Override
    public void filterContainerSearchClick(FilterContainerSearchClickArgs args) {
        super.filterContainerSearchClick(args);
        QFilter tasktypeidId = args.getQFilter("tasktypeid.id");
        QFilter stateQFilter = args.getQFilter("state");
        final QFilter billtypeQFilter = args.getQFilter("billtype.id");
        // primitivePlugin must be an AllTask, or the cast throws. The factory returns the same
        // instance when neither the class nor the action class changes, so changePlugin runs only
        // for a new instance.
        AllTask taskByTasktype = Factory.getTaskByTasktype(((AllTask) primitivePlugin), tasktypeidId, stateQFilter);
        if (taskByTasktype != this) {
            changePlugin(taskByTasktype);
        }

        //任务处理
        taskByTasktype.setUseImage(billtypeQFilter);
        // setUseImage must run before this line and initStateValue, because
        // getInitStateFilterValue reads isUseImage to decide whether the rescan states are
        // offered.
        taskByTasktype.setStateFilter(args);
        taskByTasktype.initStateValue(args);
        //将billList的action转化为新的
        changeBillListAction(taskByTasktype);
        //后置改按钮和事件
        taskByTasktype.changeListAndButton();
    }


    /**
     * Replaces the state column's options in place and makes the column optional. Nothing happens
     * when the common filter has no state column.
     */
    protected void setStateFilter(FilterContainerSearchClickArgs args) {
        Map<String, FilterColumn> filterContainer = this.getFilterContainer(CommonTaskPool.FilterType.Common);
        CommonFilterColumn stateFilter = (CommonFilterColumn) filterContainer.get("state");
        if (Objects.nonNull(stateFilter)) {
            List<ComboItem> comboItems = stateFilter.getComboItems();
            stateFilter.setMustInput(false);
            comboItems.clear();
            comboItems.addAll(getInitStateFilterValue());
        }
    }

    /**
     * If the submitted state is not one of this pool's options, its value is replaced with "", so
     * a state chosen under another pool type is not kept. For example, a to-be-audited value is
     * cleared in a completed pool.
     */
    protected void initStateValue(FilterContainerSearchClickArgs args) {
        if (Objects.nonNull(args)) {
            Set<String> stateValues = getInitStateFilterValue().stream().map(ComboItem::getValue).collect(Collectors.toSet());
            Map<String, List<Map<String, List<Object>>>> filterValues = args.getFilterValues();
            List<Map<String, List<Object>>> customfilter = filterValues.get("customfilter");
            if (Objects.nonNull(customfilter)) {
                // Only the first "state" entry is checked. Each entry needs a non-empty FieldName
                // list, or get(0) throws.
                Optional<Map<String, List<Object>>> first = customfilter.stream().filter(x -> x.get("FieldName").get(0).equals("state")).findFirst();
                if (first.isPresent()) {
                    Map<String, List<Object>> stateFilter = first.get();
                    List<Object> objectList = stateFilter.get("Value");
                    Object stateValue = objectList.get(0);
                    // stateValues holds Strings, so a value of another type never matches and is
                    // cleared.
                    if (stateValues.contains(stateValue)) {
                        //do nothing
                    } else {
                        objectList.clear();
                        objectList.add("");
                    }

                }
            }
        }
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        // 用户点击"处理"，工单列表的单据处理页面使⽤任务处理界⾯
        changeListAndButton();
    }

    protected void changeListAndButton() {
        // Keys off the current action, which the factory may have replaced, rather than
        // primitiveAction.
        if (this.action instanceof ProcessAction) {
            billListChangeBillFormId("task_dypool_approve");
        } else {
            billListChangeBillFormId("task_dypool_approvedone");
        }
    }

    public boolean isUseImage() {
        return this.isUseImage;
    }

    /**
     * The options depend on primitiveAction, not the current action. In a completed pool you get
     * audit passed and not passed, plus processed and terminated when the center type is "3".
     * Otherwise you get to-be-audited and paused, plus reupload and rescan when images are used.
     */
    protected List<ComboItem> getInitStateFilterValue() {
        List<ComboItem> comboItems = new ArrayList<>(16);
        if (primitiveAction instanceof DoneAction) {
            comboItems.add(new ComboItem(new LocaleString(TaskStateEnum.AUDIT_PASSED.getName()), TaskStateEnum.AUDIT_PASSED.getValue()));
            comboItems.add(new ComboItem(new LocaleString(TaskStateEnum.AUDIT_NOTPASSED.getName()), TaskStateEnum.AUDIT_NOTPASSED.getValue()));
            if (getSscType().equals("3")) {
                comboItems.add(new ComboItem(new LocaleString(TaskStateEnum.PROCESSED.getName()), TaskStateEnum.PROCESSED.getValue()));
                comboItems.add(new ComboItem(new LocaleString(TaskStateEnum.TERMINATED.getName()), TaskStateEnum.TERMINATED.getValue()));
            }
        } else {
            comboItems.add(new ComboItem(new LocaleString(TaskStateEnum.TO_BE_AUDIT.getName()), TaskStateEnum.TO_BE_AUDIT.getValue()));
            comboItems.add(new ComboItem(new LocaleString(TaskStateEnum.PAUSE.getName()), TaskStateEnum.PAUSE.getValue()));
            if (isUseImage) {
                comboItems.add(new ComboItem(new LocaleString(TaskStateEnum.REUPLOAD_IMAGE.getName()), TaskStateEnum.REUPLOAD_IMAGE.getValue()));
                comboItems.add(new ComboItem(new LocaleString(TaskStateEnum.RESCAN.getName()), TaskStateEnum.RESCAN.getValue()));
            }
        }
        return comboItems;
    }

    @Override
    public void destory() {
        super.destory();
        // On close, stores the center id and the pool type in the page cache: COMPLETE for
        // DoneAction, PROCESSING otherwise.
        getPageCache().put("sscid.id", String.valueOf(sscId));
        if (this.action instanceof DoneAction)
            getPageCache().put("pooltype", TaskPoolTypeEnum.COMPLETE.getValue());
        else
            getPageCache().put("pooltype", TaskPoolTypeEnum.PROCESSING.getValue());
    }

    /**
     * With a bill type filter, image use becomes true when any task_taskbill in the filtered ids
     * has isuseimage set. Without a filter, the previous value is kept.
     */
    public void setUseImage(QFilter billtypeQFilter) {
        if (billtypeQFilter != null) {
            Object value = billtypeQFilter.getValue();
            QFilter[] qFilters = new QFilter[]{new QFilter("id", "in", value), new QFilter("isuseimage", "=", true)};
            isUseImage = QueryServiceHelper.exists("task_taskbill", qFilters);
        }
    }

    /**
     * Only an AllTaskBilllist receives the new action. Any other BillList is left unchanged.
     */
    protected void changeBillListAction(AllTask task) {
        BillList billlistap = task.getControl("billlistap");
        if (billlistap instanceof CommonTaskPool.AllTaskBilllist) {
            ((CommonTaskPool.AllTaskBilllist) billlistap).setAction(task.action);
        }
    }


}
