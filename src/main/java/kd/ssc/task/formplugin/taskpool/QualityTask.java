/*
 * Configures the quality-check task pool list. The list form is chosen by whether the action is a
 * DoneAction. Rows are limited to tasks linked to a quality sample library and to organisations
 * selected by the current shared centre's quality-check schemes, and fast filters are cut down to
 * subject and the two person fields. A "to be tracked" state choice gets special handling:
 * setFilter swaps the person condition for a tracking condition on the current user, while search
 * click and setStateFilter switch the action to ProcessAction. The state choices and their reset
 * rules depend on whether primitiveAction or action is a DoneAction.
 */
package kd.ssc.task.formplugin.taskpool;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.FilterContainerSearchClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.ssc.enums.TaskStateEnum;
import kd.ssc.task.formplugin.taskpool.baseclass.Action;
import kd.ssc.task.formplugin.taskpool.baseclass.CommonTaskPool;

import org.apache.commons.lang3.ArrayUtils;

/**
 * 质检任务池Plugin
 */
public class QualityTask extends AllTask {

    private static final Log log = LogFactory.getLog(QualityTask.class);

    /**
     * sscId is the shared centre whose quality-check schemes scope the organisation conditions in
     * setFilter and filterColumnSetFilter.
     */
    public QualityTask(long sscId, Action action) {
        super(sscId, action);
    }

    /**
     * 切换列表
     */
    @Override
    protected void changeListAndButton() {
        //如果是已处理的
        if (action instanceof DoneAction) {
            billListChangeBillFormId("task_dypool_zj_done");
        } else {
            //未处理的
            billListChangeBillFormId("task_dypool_zj");
        }
    }

    /**
     * 设置自定义过滤条件
     *
     * @param e
     */
    @Override
    public void setFilter(SetFilterEvent e) {
        // The superclass conditions go in first so the state and person conditions can be pruned
        // below. removeIf both drops a "to be tracked" state condition and reports whether one
        // existed, and that result decides the tracking branch.
        super.setFilter(e);
        //判断前端是否选择待跟踪状态
        boolean isRemove = e.getQFilters().removeIf(p -> p.getProperty().equals("state") &&
                TaskStateEnum.TO_BE_TRACKED.getValue().equals(p.getValue()));

        // New conditions are gathered here and appended together at the end.
        List<QFilter> list = new ArrayList<>(1);
        //已关联质检样本库
        list.add(new QFilter("qualitysamplelibrary.id", ">", 0L));

        //质检方案涉及的组织
        //1.获取当前共享中心所有的质检方案
        QFilter[] qFilters = new QFilter[]{new QFilter("ssccenter", "=", sscId)};
        // Only the selectedorg field of the centre's schemes is loaded, since nothing else is
        // read.
        DynamicObject[] schemes = BusinessDataServiceHelper.load("task_qualitycheckscheme", "selectedorg", qFilters);
        Set<Long> schemeOrgIds = new HashSet<>(16);
        for (DynamicObject scheme : schemes) {
            DynamicObjectCollection selectedorg = scheme.getDynamicObjectCollection("selectedorg");
            for (DynamicObject org : selectedorg) {
                // Using a set removes duplicates: schemes selecting orgs {101,102} and {102,103}
                // give the single condition orgid.id in {101,102,103}.
                schemeOrgIds.add(org.getLong("fbasedataid_id"));
            }
        }

        list.add(new QFilter("orgid.id", "in", schemeOrgIds));

        //选择了待跟踪状态
        if (isRemove) {
            //去掉人员条件
            e.getQFilters().removeIf(p -> p.getProperty().equals("personid.id"));

            // The default person condition was removed above, so the current user's id is needed
            // to build the tracking condition.
            RequestContext requestContext = RequestContext.get();
            Long currentUserId = Long.valueOf(requestContext.getUserId());

            //非当前操作人员的任务
            QFilter personFil = new QFilter("personid.id", "!=", currentUserId);
            //质检结果为'0'
            QFilter quaResultFil = new QFilter("qualityresult", "=", '0');
            //原质检人是当前登录人
            QFilter checkPersonFil = new QFilter("orignalperson", "=", currentUserId);
            //整改人是当前登录人
            QFilter reformPersonFil = new QFilter("reformperson", "=", currentUserId);

            // This chains onto personFil, giving personid.id != me AND qualityresult = '0' AND
            // (orignalperson = me OR reformperson = me). personFil then carries the whole
            // condition.
            personFil.and(quaResultFil).and(checkPersonFil.or(reformPersonFil));

            list.add(personFil);
        }
        // These are appended after the superclass conditions, so the sample-library and
        // organisation limits apply on every query.
        e.getQFilters().addAll(list);
    }


    @Override
    public void filterColumnSetFilter(SetFilterEvent args) {
        super.filterColumnSetFilter(args);
        // When pluginHasChange is set, only the superclass handling runs and these
        // quality-specific dropdown limits are skipped.
        if (!pluginHasChange) {
            //质检方案过滤
            if ("tasktypeid.name".equals(args.getFieldName())) {
                // The task type dropdown in the filter, like the F7 picker below, lists only types
                // with qualityjudge = "1".
                args.addCustomQFilter(new QFilter("qualityjudge", "=", "1"));
            }
            // This loads the same scheme organisations as setFilter, so the organisation dropdown
            // offers only organisations that can appear in the list. The condition is on id
            // because the dropdown lists the organisations themselves.
            if ("orgid.name".equals(args.getFieldName())) {
                QFilter[] qFilters = new QFilter[]{new QFilter("ssccenter", "=", sscId)};
                DynamicObject[] schemes = BusinessDataServiceHelper.load("task_qualitycheckscheme", "selectedorg", qFilters);
                Set<Long> schemeOrgIds = new HashSet<>(16);
                for (DynamicObject scheme : schemes) {
                    DynamicObjectCollection selectedorg = scheme.getDynamicObjectCollection("selectedorg");
                    for (DynamicObject org : selectedorg) {
                        schemeOrgIds.add(org.getLong("fbasedataid_id"));
                    }
                }
                args.addCustomQFilter(new QFilter("id", "in", schemeOrgIds));
            }
        }
    }


    @Override
    public void filterContainerBeforeF7Select(BeforeFilterF7SelectEvent args) {
        super.filterContainerBeforeF7Select(args);
        if (!pluginHasChange) {
            // The event's own list is changed in place, so the added condition reaches the F7
            // picker.
            List<QFilter> qfilters = args.getQfilters();
            //质检方案
            if ("tasktypeid.name".equals(args.getFieldName())) {
                qfilters.add(new QFilter("qualityjudge", "=", "1"));
            }
        }
    }

    @Override
    protected void setStateFilter(FilterContainerSearchClickArgs args) {
        // A null args skips the switch but still reaches the superclass call and the default setup
        // below.
        if (args != null) {
            QFilter stateQFilter = args.getQFilter("state");
            if (stateQFilter != null) {
                // Choosing "to be tracked" moves to ProcessAction before the superclass applies
                // the state filter, so that filter sees the new action.
                if (stateQFilter.getValue().equals(TaskStateEnum.TO_BE_TRACKED.getValue())) {
                    setAction(new ProcessAction());
                }
            }
        }

        super.setStateFilter(args);

        //只有已处理动作，默认值为已完成
        Map<String, FilterColumn> filterContainer = getFilterContainer(CommonTaskPool.FilterType.Common);
        CommonFilterColumn stateFilter = (CommonFilterColumn) filterContainer.get("state");
        if (stateFilter != null) {
            if (primitiveAction instanceof DoneAction) {
                stateFilter.setMustInput(true);
                stateFilter.setDefaultValue(TaskStateEnum.QUA_CHECK_COMPLETED.getValue());
            }
        }
    }


    @Override
    protected void initStateValue(FilterContainerSearchClickArgs args) {
        if (args != null) {
            Map<String, List<Map<String, List<Object>>>> filterValues = args.getFilterValues();

            // The allowed values come from the same combo items the state filter offers.
            Set<String> stateValues = getInitStateFilterValue().stream().map(e -> e.getValue()).collect(Collectors.toSet());

            List<Map<String, List<Object>>> customfilter = filterValues.get("customfilter");
            // With no custom filters there is no stored state to correct.
            if (customfilter == null) {
                return;
            }
            // Only the first custom filter whose FieldName starts with "state" is checked, and
            // only its first value.
            Optional<Map<String, List<Object>>> first = customfilter.stream().filter(x -> x.get("FieldName").get(0).equals("state")).findFirst();
            if (first.isPresent()) {
                List<Object> objectList = first.get().get("Value");
                Object stateValue = objectList.get(0);
                // Suppose a processing-pool search holds a value outside the six processing
                // states. The list is then replaced by "", which clears the choice, while under
                // DoneAction it becomes the Completed value. Other action types keep the value as
                // it is.
                if (!stateValues.contains(stateValue) && this.action instanceof ProcessAction) {
                    objectList.clear();
                    objectList.add("");
                } else if (!stateValues.contains(stateValue) && this.action instanceof DoneAction) {
                    objectList.clear();
                    objectList.add(TaskStateEnum.QUA_CHECK_COMPLETED.getValue());
                }
            }
        }
    }

    /**
     * Only these three fields stay in the fast filter.
     */
    private static final String[] qualityFast = {"subject", "orignalperson.name", "reformperson.name"};

    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {

        super.filterContainerInit(args);
        List<FilterColumn> fastFilterColumns = args.getFastFilterColumns();
        // Every fast filter column whose field is not in qualityFast is removed, including any the
        // superclass added.
        fastFilterColumns.removeIf(p -> !ArrayUtils.contains(qualityFast, p.getFieldName()));
    }

    @Override
    public void filterContainerSearchClick(FilterContainerSearchClickArgs args) {
        // After a plugin change, the superclass handles the search entirely.
        if (pluginHasChange) {
            super.filterContainerSearchClick(args);
        } else {
            QFilter state = args.getQFilter("state");
            QFilter billtypeQFilter = args.getQFilter("billtype.id");
            // The billtype condition, which may be absent, goes to setUseImage before the plugin
            // is registered for the current list form id.
            setUseImage(billtypeQFilter);
            //根据列表单据标识注册插件
            ListView view = (ListView) this.getView();
            registerPlugin(view.getBillFormId());

            // For "to be tracked", the action, list action and plugin are switched on this view.
            // This branch never calls the superclass search handling.
            if (state != null && TaskStateEnum.TO_BE_TRACKED.getValue().equals(state.getValue())) {
                setAction(new ProcessAction());
                changeBillListAction(this);
                changePlugin(this);
            }
        }
    }

    @Override
    protected List<ComboItem> getInitStateFilterValue() {
        //根据动作来重新构造枚举集合
        List<ComboItem> comboItems = new ArrayList<>(16);

        // A DoneAction pool offers two states (to be tracked, completed), and every other pool
        // offers the six checking, rectifying, review and paused states.
        if (primitiveAction instanceof DoneAction) {
            comboItems.add(new ComboItem(new LocaleString(TaskStateEnum.TO_BE_TRACKED.getName()), TaskStateEnum.TO_BE_TRACKED.getValue()));
            comboItems.add(new ComboItem(new LocaleString(TaskStateEnum.QUA_CHECK_COMPLETED.getName()), TaskStateEnum.QUA_CHECK_COMPLETED.getValue()));
        } else {
            comboItems.add(new ComboItem(new LocaleString(TaskStateEnum.CHECKING.getName()), TaskStateEnum.CHECKING.getValue()));
            comboItems.add(new ComboItem(new LocaleString(TaskStateEnum.RECTIFYING.getName()), TaskStateEnum.RECTIFYING.getValue()));
            comboItems.add(new ComboItem(new LocaleString(TaskStateEnum.REVIEW.getName()), TaskStateEnum.REVIEW.getValue()));
            comboItems.add(new ComboItem(new LocaleString(TaskStateEnum.PAUSE_CHECKING.getName()), TaskStateEnum.PAUSE_CHECKING.getValue()));
            comboItems.add(new ComboItem(new LocaleString(TaskStateEnum.PAUSE_RECTIFYING.getName()), TaskStateEnum.PAUSE_RECTIFYING.getValue()));
            comboItems.add(new ComboItem(new LocaleString(TaskStateEnum.PAUSE_REVIEW.getName()), TaskStateEnum.PAUSE_REVIEW.getValue()));
        }

        return comboItems;
    }

}
