/*
 * Drives a list of quality-check sample libraries that shows one shared service center at a time,
 * plus a side panel describing that center's enabled smart check scheme. The chosen center id
 * lives in the page cache under "ssc": filterContainerInit seeds it, a search click replaces it,
 * and setFilter and initScheme both read it, so it has to be cached before either of them runs.
 * Search clicks also cache create-time and state filters as serialized strings, and setFilter
 * applies them again on every refresh. Successful toolbar operations open the scheme editor, a
 * scheme detail form or a confirmation, and confirmed runs go through executeCheck. A custom data
 * provider adds computed completion and rectification rate columns to each fetched page of rows.
 */
package kd.ssc.task.formplugin.smartqualitycheck;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.filter.FilterContainer;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.FilterContainerInitEvent;
import kd.bos.form.control.events.FilterContainerInitListener;
import kd.bos.form.control.events.ItemClickListener;
import kd.bos.form.control.events.SearchClickEvent;
import kd.bos.form.control.events.SearchClickListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.events.SetFilterListener;
import kd.bos.form.field.ComboItem;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.list.events.CreateListDataProviderListener;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.orm.query.QFilter;
import kd.bos.report.ReportShowParameter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.license.LicenseServiceHelper;
import kd.ssc.enums.TaskPoolTypeEnum;
import kd.ssc.task.common.QualityCheckSchemeUtil;
import kd.ssc.task.common.smartscheme.ExecuteModeEnum;
import kd.ssc.task.common.smartscheme.SamplingMethodEnum;
import kd.ssc.task.formplugin.util.SscUtil;
import kd.ssc.task.util.SscLicenseUtil;

public class SmartSchemeManagementListPlugin extends AbstractListPlugin implements ItemClickListener
        , FilterContainerInitListener,
        HyperLinkClickListener, SearchClickListener, SetFilterListener, CreateListDataProviderListener {
    /**
     * Resource project key passed to ResManager.loadKDString when localized texts are looked up.
     */
    private final static String systemType="ssc-task-formplugin";
    /**
     * Registers this plugin with the list, the filter container, the toolbar and the two buttons;
     * none of the callbacks below fire without these registrations. The filter container is bound
     * to the task_smartsamplelibrary form, so its common filters come from that entity.
     */
    @Override
    public void initialize() {
        super.initialize();
        BillList billList = this.getControl("billlistap");
        billList.addSetFilterListener(this);
        billList.addHyperClickListener(this);
        billList.addCreateListDataProviderListener(this);

        FilterContainer fc = this.getControl("filtercontainerap");
        fc.setBillFormId("task_smartsamplelibrary");
        fc.addFilterContainerInitListener(this);
        fc.addSearchClickListener(this);

        addItemClickListeners("toolbarap");
        addClickListeners("algorithmdetail");

        Button edit_btn = this.getView().getControl("edit_btn");
        edit_btn.addClickListener(this);

        Button implement_btn = this.getView().getControl("implement_btn");
        implement_btn.addClickListener(this);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
    }

    /**
     * Runs when the filter container is built and changes only the common filter on the center
     * name.
     */
    @Override
    public void filterContainerInit(FilterContainerInitEvent event) {
        List<FilterColumn> comFilters = event.getCommonFilterColumns();
        for (FilterColumn column : comFilters) {
            CommonFilterColumn comFilter = (CommonFilterColumn) column;//获取其中一个组过滤
            if (comFilter.getFieldName().equals("smartcheckscheme.ssccenter.name")) {
                List<Object> defaultValues = comFilter.getDefaultValues();
                List<ComboItem> comboItems = comFilter.getComboItems();
                // When no default is preset, the first combo entry becomes the default, so a
                // center is chosen whenever the filter offers any entry.
                if (defaultValues == null || defaultValues.isEmpty()) {
                    if (comboItems != null && !comboItems.isEmpty()) {
                        comFilter.setDefaultValue(comboItems.get(0).getValue());
                    }
                }
                // The first init stores the filter's default center in the cache. Later inits push
                // the cached center back as the default, so the user's choice survives a rebuild
                // of the filter panel.
                String ssc = this.getPageCache().get("ssc");
                if (this.getPageCache().get("ssc") == null) {
                    this.getPageCache().put("ssc", comFilter.getDefaultValues().get(0) + "");
                } else {
                    comFilter.setDefaultValue(ssc);
                }
                // The selection is cleared so that rows picked under another center are not
                // carried into later operations.
                BillList billListAp = this.getControl("billlistap");
                if (billListAp != null) {
                    billListAp.clearSelection();
                }
            }

        }
    }

    /**
     * Swaps in a list data provider that decorates each page after the normal query has fetched
     * it.
     */
    @Override
    public void createListDataProvider(BeforeCreateListDataProviderArgs args) {

        super.beforeCreateListDataProvider(args);
        args.setListDataProvider(new ListDataProvider() {

            @Override
            public DynamicObjectCollection getData(int start, int limit) {
                DynamicObjectCollection dynObjs = super.getData(start, limit);
                String selectFields = super.getQueryBuilder().getSelectFields();//用户选择字段
                // The extra columns are computed only when the selected fields contain the text
                // "state"; otherwise the page is returned unchanged.
                if(!selectFields.contains("state")){
                    return dynObjs;
                }
                // Two string properties are added to the row type so the rates can be stored on
                // rows the query never filled.
                dynObjs.getDynamicObjectType().addProperty(new DynamicSimpleProperty("cmplrate",String.class,null));
                dynObjs.getDynamicObjectType().addProperty(new DynamicSimpleProperty("reformrate",String.class,null));
                // The "#%" pattern multiplies by 100 and appends a percent sign with no decimals.
                DecimalFormat format = new DecimalFormat("#%");
                for (DynamicObject library : dynObjs) {
                    //已完成抽检百分比
                    BigDecimal cmplNum = BigDecimal.valueOf(library.getLong("completednum"));
                    BigDecimal totalNum = BigDecimal.valueOf(library.getInt("totalnum"));
                    BigDecimal reformNum = BigDecimal.valueOf(library.getInt("reformnum"));
                    // Rates are computed only for a nonzero total; a zero total shows "--" in both
                    // columns and avoids dividing by zero.
                    if(totalNum.compareTo(BigDecimal.ZERO)!=0){
                        //整改率=不合格数/总抽取数量*100%
                        BigDecimal reformrate=reformNum.divide(totalNum,2,RoundingMode.HALF_UP).multiply(new BigDecimal(100));
                        // Example: completednum 3 and totalnum 8 give 0.375, rounded HALF_UP to
                        // 0.38 and shown as "38%". Because the ratio is rounded to two places
                        // first, the display is always a whole percent.
                        library.set("cmplrate",format.format(cmplNum.divide(totalNum,2,RoundingMode.HALF_UP)));
                        // Example: reformnum 1 and totalnum 8 give 0.125, rounded to 0.13 and
                        // shown as "13%". The reformrate variable holds 13.00 and is compared with
                        // the scheme's own reformrate, so a scheme value of 10 sets the high-rate
                        // description.
                        library.set("reformrate",format.format(reformNum.divide(totalNum,2,RoundingMode.HALF_UP)));
                        //获取方案设定的整改率值
                        String schemeReformRate = library.getString("smartcheckscheme.reformrate");
                        //若计算整改率大于方案设定的整改率，则提示：整改率过高，建议二次进行抽检。
                        if(reformrate.compareTo(new BigDecimal(schemeReformRate))>0){
                            library.set("description",ResManager.loadKDString("整改率过高，建议进行二次抽检","SmartSchemeManagementListPlugin_9",systemType));
                        }else{
                            library.set("description","");//整改率未大于设定值，不显示整改率文字提示
                        }
                    }else{
                        //分母为0，进行特殊显示
                        library.set("cmplrate","--");
                        library.set("reformrate","--");
                        library.set("description","");
                    }

                }
                return dynObjs;
            }

        });
    }

    @Override
    public void click(SearchClickEvent event) {
        Map<String, List<Object>> currentCommonFilter = event.getCurrentCommonFilter();

        // Each field of the search is handled: a center change reloads the scheme panel, while
        // create-time and state filters are cached as serialized strings for setFilter to rebuild
        // on each refresh.
        if (currentCommonFilter.get("FieldName").contains("smartcheckscheme.ssccenter.id")) {
            // The first entry of the "Value" list is cached as the new center id, and the scheme
            // panel is reloaded for that center.
            this.getPageCache().put("ssc", currentCommonFilter.get("Value").get(0) + "");
            initScheme();
        }
        if (currentCommonFilter.get("FieldName").contains("createtime")) {
            // A null filter means the field was cleared, so the cached string is removed and
            // setFilter stops applying it.
            QFilter createTimeFilter = event.getQFilter("createtime");
            if (createTimeFilter != null) {
                this.getPageCache().put("createtimefilter",createTimeFilter.toSerializedString());
            } else {
                this.getPageCache().remove("createtimefilter");
            }
        }
        if(currentCommonFilter.get("FieldName").contains("state")) {
            QFilter stateFilter = event.getQFilter("state");
            if (stateFilter != null) {
                this.getPageCache().put("stateFilter",stateFilter.toSerializedString());
            } else {
                this.getPageCache().remove("stateFilter");
            }
        }
        // The refresh triggers setFilter, which reads the values cached just above.
        BillList billList = this.getControl("billlistap");
        billList.refresh();
    }

    /**
     * Adds a single filter built from the cache: the center id, ANDed with any cached create-time
     * and state filters. Long.parseLong needs "ssc" to already hold a numeric id.
     */
    @Override
    public void setFilter(SetFilterEvent event) {
        super.setFilter(event);
        List<QFilter> filters = event.getQFilters();
        String ssc = this.getPageCache().get("ssc");
        String createTimeFilter = this.getPageCache().get("createtimefilter");
        String stateFilter = this.getPageCache().get("stateFilter");
        // Example: with ssc "100" and both strings cached, the list is limited to center id 100
        // AND the create-time condition AND the state condition.
        QFilter qFilter = new QFilter("smartcheckscheme.ssccenter.id", "=", Long.parseLong(ssc));
        // isNotBlank skips a cached string that is absent (null) or empty.
        if(StringUtils.isNotBlank(createTimeFilter)){
            qFilter.and(QFilter.fromSerializedString(createTimeFilter));
        }
        if(StringUtils.isNotBlank(stateFilter)){
            qFilter.and(QFilter.fromSerializedString(stateFilter));
        }
        filters.add(qFilter);
    }

    /**
     * The scheme panel is reloaded after each data binding so that it matches the current center.
     */
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        this.initScheme();
    }

    /**
     * Only the algorithmdetail control is handled here. It opens the task_smartschemealgorithm
     * report form in a modal window.
     */
    @Override
    public void click(EventObject e) {
        super.click(e);
        String clickKey = ((Control) e.getSource()).getKey();
        if (clickKey.equals("algorithmdetail")) {
            ReportShowParameter reportShowParameter = new ReportShowParameter();
            reportShowParameter.setFormId("task_smartschemealgorithm");
            reportShowParameter.getOpenStyle().setShowType(ShowType.Modal);
            this.getView().showForm(reportShowParameter);
        }
    }

    /**
     * Only a click on the number column opens the quality task management view for that row.
     */
    @Override
    public void hyperLinkClick(HyperLinkClickEvent event) {
        String clickKey = event.getFieldName();
        if (clickKey.equals("number")) {
            openQualityManagement(event);
        }
    }

    /**
     * Acts only after an operation that returned a result marked successful; failed operations
     * change nothing here.
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs event) {
        super.afterDoOperation(event);
        if (event.getOperationResult() == null || !event.getOperationResult().isSuccess()) {
            return;
        }

        BillList billList = this.getControl("billlistap");
        switch (event.getOperateKey()) {
            // refresh reloads the scheme panel, drops the selection and reloads the rows.
            case "refresh":
                this.initScheme();
                billList.clearSelection();
                billList.refresh();
                break;
            case "edit":
                this.editScheme();
                break;
            case "schemedetail":
                // Exactly one selected row is required. No selection, or more than one row, only
                // shows a tip.
                ListSelectedRowCollection selectedRows = billList.getSelectedRows();
                if (selectedRows == null || selectedRows.size() == 0) {
                    this.getView().showTipNotification(ResManager.loadKDString("请选择您要查看的一条数据。", "SmartSchemeManagementListPlugin_11", "ssc-task-formplugin"));
                } else if (selectedRows.size() > 1) {
                    this.getView().showTipNotification(ResManager.loadKDString("每次只能查看一个质检方案。", "SmartSchemeManagementListPlugin_7", "ssc-task-formplugin"));
                } else {
                    Object selectedLib = selectedRows.get(0).getPrimaryKeyValue();
                    // The selected row's key is a sample library id. Its scheme id is passed to
                    // the settings form as a string custom parameter.
                    DynamicObject lib = BusinessDataServiceHelper.loadSingle(selectedLib, "task_qualitysamplelibrary");
                    FormShowParameter showParameter = new FormShowParameter();
                    showParameter.setFormId("task_smartscheme_setting");
                    showParameter.setCustomParam("smartcheckscheme", lib.get("smartcheckscheme.id") + "");
                    showParameter.getOpenStyle().setShowType(ShowType.Modal);
                    this.getView().showForm(showParameter);
                }
                break;
            case "reimplement":
                ListSelectedRowCollection selectedRows2 = billList.getSelectedRows();
                if (selectedRows2 == null || selectedRows2.size() == 0) {
                    this.getView().showTipNotification(ResManager.loadKDString("请选择您要执行的一条数据。", "SmartSchemeManagementListPlugin_12", "ssc-task-formplugin"));
                } else if (selectedRows2.size() > 1) {
                    this.getView().showTipNotification(ResManager.loadKDString("每次只能执行一个质检方案。", "SmartSchemeManagementListPlugin_13", "ssc-task-formplugin"));
                } else {
                    // The run itself happens later in confirmCallBack under the "reimplement" id,
                    // and only if the user confirms.
                    ConfirmCallBackListener reimplement = new ConfirmCallBackListener("reimplement", this);
                    this.getView().showConfirm(ResManager.loadKDString("立即执行将产生质检任务，确认执行吗？", "SmartSchemeManagementListPlugin_1", "ssc-task-formplugin"), MessageBoxOptions.OKCancel, reimplement);
                }
                break;
            case "implement":
                // implement runs the scheme held in the model. initScheme sets that value to the
                // center's enabled scheme, or to an empty string when the center has none.
                Object smartCheckScheme = this.getModel().getValue("smartcheckscheme");
                if (StringUtils.isBlank(smartCheckScheme + "")) {
                    this.getView().showTipNotification(ResManager.loadKDString("请先编辑智能质检方案。", "SmartSchemeManagementListPlugin_3", "ssc-task-formplugin"));
                } else {
                    ConfirmCallBackListener implementConfirm = new ConfirmCallBackListener("implement", this);
                    this.getView().showConfirm(ResManager.loadKDString("立即执行将产生质检任务，确认执行吗？", "SmartSchemeManagementListPlugin_1", "ssc-task-formplugin"), MessageBoxOptions.OKCancel, implementConfirm);
                }
                break;
        }
    }

    /**
     * editScheme sets the "refreshscheme" id, so closing the scheme editor reloads the panel.
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent event) {
        super.closedCallBack(event);
        if (event.getActionId().equals("refreshscheme")) {
            this.initScheme();
        }
    }

    /**
     * The two callback ids pick the scheme differently: reimplement runs the scheme linked to the
     * selected library, while implement runs the scheme held in the model.
     */
    @Override
    public void confirmCallBack(MessageBoxClosedEvent event) {
        super.confirmCallBack(event);
        // Only a Yes answer continues. get(0) relies on the single-row check that was made before
        // the confirmation was shown.
        if ("reimplement".equalsIgnoreCase(event.getCallBackId()) && MessageBoxResult.Yes.equals(event.getResult())) {
            BillList billList = this.getControl("billlistap");
            ListSelectedRowCollection selectedRows = billList.getSelectedRows();
            Object selectedLib = selectedRows.get(0).getPrimaryKeyValue();
            DynamicObject library = BusinessDataServiceHelper.loadSingle(selectedLib, "task_qualitysamplelibrary");
            executeCheck(library.get("smartcheckscheme.id") + "");
        }


        if ("implement".equalsIgnoreCase(event.getCallBackId()) && MessageBoxResult.Yes.equals(event.getResult())) {
            // The implement button is disabled for the run, and executeCheck enables it again on
            // each of its result branches.
            this.getView().setEnable(false, "implement_btn");
            Object smartCheckScheme = this.getModel().getValue("smartcheckscheme");
            String smartSchemeId = smartCheckScheme + "";
            executeCheck(smartSchemeId);
        }
    }

    /**
     * Loads the scheme by id and runs it through QualityCheckSchemeUtil.qualityCheckByImplement. A
     * "num" of 0 or more counts the generated tasks and leads to a message, a panel reload and a
     * list refresh. A negative "num" shows the "error" entry instead.
     */
    private void executeCheck(String smartSchemeId) {
        // 获取当前选中方案
        DynamicObject scheme = BusinessDataServiceHelper.loadSingle(Long.parseLong(smartSchemeId), "task_smartcheckscheme");
        Map<String, Object> result = QualityCheckSchemeUtil.qualityCheckByImplement(scheme, true);
        if (result != null && !result.isEmpty()) {
            // "num" is read through its string form, so any numeric type stored in the map parses
            // the same way.
            int num = Integer.parseInt(result.get("num") + "");
            if (num > -1) {
                String message = String.format(ResManager.loadKDString("智能方案已经执行结束，共生成%d条质检任务。", "SmartSchemeManagementListPlugin_5", "ssc-task-formplugin"), num);
                this.getView().showMessage(message);
                this.initScheme();
                BillList billList = this.getControl("billlistap");
                billList.refresh();
                this.getView().setEnable(true, "implement_btn");
            } else {
                this.getView().showErrorNotification(result.get("error") + "");
                this.getView().setEnable(true, "implement_btn");
            }
        } else {
            // A null or empty result shows nothing but still re-enables the button.
            this.getView().setEnable(true, "implement_btn");
        }
    }

    /**
     * Finds the scheme for the cached center whose enable field is "1", loading only the listed
     * fields. On a match the labels and the model's smartcheckscheme value are filled. Otherwise
     * all of them are blanked, and implement and editScheme later test that blank value.
     */
    private void initScheme() {
        String sscId = this.getPageCache().get("ssc");
        QFilter filter = new QFilter("enable", "=", "1");
        filter.and(new QFilter("ssccenter", "=", Long.parseLong(sscId)));
        DynamicObject scheme = BusinessDataServiceHelper.loadSingle("task_smartcheckscheme", "id,samplingmethod,executemode,status,taskbill", new QFilter[]{filter});
        if (scheme != null) {
            Label samplingMethodLabel = this.getControl("samplingmethod");
            samplingMethodLabel.setText(SamplingMethodEnum.getName(scheme.getString("samplingmethod")));
            Label executeModeLabel = this.getControl("executemode");
            executeModeLabel.setText(ExecuteModeEnum.getName(scheme.getString("executemode")));
            Label statusLabel = this.getControl("status");
            // The status label shows a fixed "available" text because the query returns only
            // enabled schemes.
            statusLabel.setText(ResManager.loadKDString("可用", "SmartSchemeManagementListPlugin_14", "ssc-task-formplugin"));
            this.getModel().setValue("smartcheckscheme", scheme.get("id"));
            StringBuilder taskBillsName = new StringBuilder();
            // Each taskbill row holds its referenced bill under fbasedataid, and rows without a
            // reference are skipped.
            scheme.getDynamicObjectCollection("taskbill").forEach(dynamicObject -> {
                if (dynamicObject.get("fbasedataid") != null) {
                    taskBillsName.append(((DynamicObject) dynamicObject.get("fbasedataid")).getLocaleString("name").getLocaleValue()).append(';');
                }
            });
            // The task bill label shows the names found; with an empty collection it is cleared.
            if (taskBillsName.length() > 0) {
                Label taskBillLabel = this.getControl("taskbill");
                // The trailing ';' is cut off. Names "A" and "B" build "A;B;", which is shown as
                // "A;B".
                taskBillLabel.setText(taskBillsName.substring(0, taskBillsName.length() - 1));
            } else {
                Label taskBillLabel = this.getControl("taskbill");
                taskBillLabel.setText("");
            }
        } else {
            Label samplingMethodLabel = this.getControl("samplingmethod");
            samplingMethodLabel.setText("");
            Label executeModeLabel = this.getControl("executemode");
            executeModeLabel.setText("");
            Label statusLabel = this.getControl("status");
            statusLabel.setText("");
            this.getModel().setValue("smartcheckscheme", "");
            Label taskBillLabel = this.getControl("taskbill");
            taskBillLabel.setText("");
        }

    }

    /**
     * Opens the scheme form in a new main tab and passes the cached center id as custom parameter
     * "ssc". If any sample library already references the current scheme, a new scheme is created
     * instead of editing that one. An unreferenced scheme is opened for editing by its id, and
     * with no scheme a new one is created.
     */
    private void editScheme() {
        Object smartCheckScheme = this.getModel().getValue("smartcheckscheme");
        boolean exist;
        BaseShowParameter baseShowParameter = new BaseShowParameter();
        baseShowParameter.setCustomParam("ssc",this.getPageCache().get("ssc"));
        OperationStatus status;
        if (StringUtils.isNotBlank(smartCheckScheme + "")) {
            QFilter filter = new QFilter("smartcheckscheme", "=", Long.parseLong(smartCheckScheme + ""));
            exist = QueryServiceHelper.exists("task_qualitysamplelibrary", new QFilter[]{filter});
            if (exist) {
                status = OperationStatus.ADDNEW;
            } else {
                status = OperationStatus.EDIT;
                baseShowParameter.setPkId(Long.parseLong(smartCheckScheme + ""));
            }
        } else {
            status = OperationStatus.ADDNEW;
        }

        baseShowParameter.setFormId("task_smartcheckscheme");
        baseShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        baseShowParameter.setStatus(status);
        //回调关闭页面
        CloseCallBack close = new CloseCallBack(this, "refreshscheme");
        // Closing the form calls closedCallBack with "refreshscheme", which reloads the panel.
        baseShowParameter.setCloseCallBack(close);
        this.getView().showForm(baseShowParameter);

    }


    /**
     * The clicked row must also be part of the list selection. Otherwise getSelectedRow returns
     * null and nothing opens.
     */
    private void openQualityManagement(HyperLinkClickEvent event) {
        ListSelectedRow row = getSelectedRow(event.getRowIndex());
        if (row == null) {
            return;
        }
        Object libId = row.getPrimaryKeyValue();
        DynamicObject library = BusinessDataServiceHelper.loadSingle(libId, "task_qualitysamplelibrary");
        Map<String, Object> params = new HashMap<>(16);

        String sampleLibNumber = library.getString("number");
        String sampleLibState = library.getString("state");
        DynamicObject checkScheme = (DynamicObject)library.get("smartcheckscheme");
        String qualitychecktasktype = checkScheme.getString("qualitychecktasktype.id");
        String checkschemename = checkScheme.getString("name");
        Long sscId = checkScheme.getLong("ssccenter.id");
        List<Object> sscIds = Collections.singletonList(sscId);
        //状态转换
        String poolType = QualityCheckSchemeUtil.stateTransfer(sampleLibState);
        // The library state is mapped to a task pool type. The complete pool reads tasks from
        // task_taskhistory, and every other pool reads them from task_task.
        String billFormId = "task_task";
        if (TaskPoolTypeEnum.COMPLETE.getValue().equals(poolType)) {
            billFormId = "task_taskhistory";
        }
        // These custom parameters carry the library id, number and state, the scheme's name and
        // task type, the center id and the pool type to the quality management list; "issmart" is
        // added on top of them.
        params.put("sampleLibid", libId + "");
        params.put("samplelibnumber", sampleLibNumber);
        params.put("sampleLibState", sampleLibState);
        params.put("pooltype", Collections.singletonList(poolType));
        params.put("qualitysscid", sscIds);
        params.put("checkschemeid", "0");
        params.put("checkschemename", checkschemename);
        params.put("qualitychecktasktype", qualitychecktasktype);
        params.put("sources", "qualitysamplelibrary");
        params.put("billformid", billFormId);

        ListShowParameter listShowParameter = new ListShowParameter();
        listShowParameter.setCustomParams(params);
        listShowParameter.setCustomParam("issmart", "1");
        listShowParameter.setBillFormId(billFormId);
        listShowParameter.setFormId("task_doqualitymanagement");
        listShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        listShowParameter.setCaption(ResManager.loadKDString("质检任务管理", "QualitySampleLibraryListPlugin_18",
                "ssc-task-formplugin"));

        this.getView().showForm(listShowParameter);
    }

    /**
     * Returns the selected row whose row key equals the given index. With no selection it shows a
     * tip and returns null. If rows are selected but none of them matches, it returns null without
     * a tip.
     */
    private ListSelectedRow getSelectedRow(int selectedIndex) {
        BillList billList = this.getControl("billlistap");
        ListSelectedRowCollection selectedRows = billList.getSelectedRows();
        if (selectedRows == null || selectedRows.size() == 0) {
            this.getView().showTipNotification(ResManager.loadKDString("请选择您要打开的一条数据。",
                    "SmartSchemeManagementListPlugin_10", "ssc-task-formplugin"));
            return null;
        } else {
            for (int i = 0; i < selectedRows.size(); i++) {
                ListSelectedRow listSelectedRow = selectedRows.get(i);
                int rowKey = listSelectedRow.getRowKey();
                if (selectedIndex == rowKey) {
                    return selectedRows.get(i);
                }
            }
        }
        return null;
    }

    /**
     * Runs before the form opens and can cancel the opening.
     */
    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        super.preOpenForm(e);
        String version = LicenseServiceHelper.getProductVersion();
        // The group license check runs only when the product version string is exactly "5.0".
        if ("5.0".equals(version)) {//5.0
            SscLicenseUtil.checkGroupLicense5_0(e,"task_smartcheckschemelist");
        }
        // 判断当前人员是否有SSC权限。
        List<Long> allPermSSC = SscUtil.getAllPermSSC(RequestContext.get().getCurrUserId(), "task_smartcheckschemelist", e.getFormShowParameter().getAppId());
        // The form is cancelled with a message when the current user has permission on no shared
        // service center for this list.
        if(allPermSSC.size() == 0 ){
            e.setCancel(true);
            e.setCancelMessage(ResManager.loadKDString("无当前菜单权限。",
                    "SmartSchemeManagementListPlugin_16", systemType));
        }
    }
}
