/*
 * Narrows the pool to process-step tasks. It excludes tasks linked to a quality sample library and
 * appends an optional serialized filter from the custom parameters. It keeps only the fast filter
 * columns suited to the center type, and while the plugin has not been swapped it hides task types
 * whose qualityjudge is "1" from task type lookups.
 */
package kd.ssc.task.formplugin.taskpool;

import java.util.ArrayList;
import java.util.List;

import kd.bos.filter.FilterColumn;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.orm.query.QFilter;
import kd.ssc.task.formplugin.taskpool.baseclass.Action;

import org.apache.commons.lang3.ArrayUtils;

/**
 * @description:工序类型
 */
public class ApprovalTask extends AllTask {
    public ApprovalTask(long sscId, Action action) {
        super(sscId, action);
    }

    @Override
    public void setFilter(SetFilterEvent e) {
        super.setFilter(e);
        //工序不能看抽检
        List<QFilter> qFilters = new ArrayList<>(1);
        // A zero sample library id keeps only tasks with no linked sample.
        qFilters.add(new QFilter("qualitysamplelibrary.id", "=", 0L));
        // The optional "qfilter" parameter is deserialized and added after all of the superclass's
        // conditions.
        String qFilterStr = this.getView().getFormShowParameter().getCustomParam("qfilter");
        if (qFilterStr != null) {
            QFilter qFilter = QFilter.fromSerializedString(qFilterStr);
            qFilters.add(qFilter);
        }
        e.getQFilters().addAll(qFilters);
    }


    @Override
    public void filterColumnSetFilter(SetFilterEvent args) {
        super.filterColumnSetFilter(args);
        // The exclusion applies only while the plugin has not been swapped after a search.
        if (!pluginHasChange) {
            if ("tasktypeid.name".equals(args.getFieldName())) {
                args.getQFilters().add(new QFilter("qualityjudge", "!=", "1"));
            }
        }
    }

    private static final String[] hrApprovalFast = {"subject"};
    private static final String[] commonApprovalFast = {"subject", "creator.name", "billinfoentry.expenseitem", "billinfoentry.supplier"};

    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        super.filterContainerInit(args);
        List<FilterColumn> fastFilterColumns = args.getFastFilterColumns();
        String[] approvalFast;
        if (getSscType().equals("3")) {
            approvalFast = hrApprovalFast;
        } else {
            approvalFast = commonApprovalFast;
        }

        // Drops every fast column not in the list, e.g. a center of type "3" keeps only "subject".
        fastFilterColumns.removeIf((p) -> !ArrayUtils.contains(approvalFast, p.getFieldName()));
    }

    @Override
    public void filterContainerBeforeF7Select(BeforeFilterF7SelectEvent args) {
        super.filterContainerBeforeF7Select(args);
        if (!pluginHasChange) {
            List<QFilter> qfilters = args.getQfilters();
            if ("tasktypeid.name".equals(args.getFieldName())) {
                qfilters.add(new QFilter("qualityjudge", "!=", "1"));
            }
        }

    }
}
