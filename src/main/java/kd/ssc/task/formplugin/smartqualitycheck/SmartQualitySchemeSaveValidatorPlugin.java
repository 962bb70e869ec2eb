/*
 * Validates smart quality-check scheme records when they are saved. validate() runs nonNullCheck
 * over a fixed list of properties for each entity and passes along one StringBuffer per entity.
 * nonNullCheck first flags a blank value, then applies extra rules for some properties that read
 * dependent fields: percentage, samplesize, warningtime, week, date, month, startdate, enddate and
 * the checkpoint entry names. Any text gathered for an entity is reported as a single Error-level
 * message, in the order the checks were called.
 */
package kd.ssc.task.formplugin.smartqualitycheck;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.orm.util.CollectionUtils;
import kd.ssc.task.common.smartscheme.ExecuteModeEnum;

/**
 * description: 智能质检方案保存时校验插件类
 *
 */
class SmartQualitySchemeSaveValidatorPlugin extends AbstractValidator {

    /**
     * Passed as the resource project argument to every ResManager.loadKDString lookup, so all
     * messages resolve from the same resource set.
     */
    private static final String systemType = "ssc-task-formplugin";

    public void validate() {

        // dataEntities is inherited from AbstractValidator. Each entity gets a fresh buffer, so
        // one record's errors never appear in another record's message.
        for (ExtendedDataEntity dataEntity : this.dataEntities) {
            // Each failing check appends its text followed by "\n\r", so several problems show as
            // separate lines of one message.
            StringBuffer errorMsg = new StringBuffer();

            // 共享中心-非空
            nonNullCheck(dataEntity, "ssccenter", ResManager.loadKDString("共享中心不能为空。", "SmartQualitySchemeSaveValidatorPlugin_1", systemType), errorMsg);
            nonNullCheck(dataEntity, "qualitychecktasktype", ResManager.loadKDString("质检任务类型不能为空。", "SmartQualitySchemeSaveValidatorPlugin_3", systemType), errorMsg);
            nonNullCheck(dataEntity, "executemode", ResManager.loadKDString("执行方式不能为空。", "SmartQualitySchemeSaveValidatorPlugin_4", systemType), errorMsg);
            nonNullCheck(dataEntity, "taskbill", ResManager.loadKDString("业务单据不能为空。", "SmartQualitySchemeSaveValidatorPlugin_6", systemType), errorMsg);
            nonNullCheck(dataEntity, "tasktype", ResManager.loadKDString("任务类型不能为空。", "SmartQualitySchemeSaveValidatorPlugin_7", systemType), errorMsg);
            nonNullCheck(dataEntity, "taskduration", ResManager.loadKDString("任务期限（小时）不能为空。", "SmartQualitySchemeSaveValidatorPlugin_8", systemType), errorMsg);
            nonNullCheck(dataEntity, "samplingmethod", ResManager.loadKDString("抽检方式不能为空。", "SmartQualitySchemeSaveValidatorPlugin_9", systemType), errorMsg);
            nonNullCheck(dataEntity, "timeframe", ResManager.loadKDString("时间范围类型不能为空。", "SmartQualitySchemeSaveValidatorPlugin_10", systemType), errorMsg);
            nonNullCheck(dataEntity, "selectedorg", ResManager.loadKDString("抽选组织不能为空。", "SmartQualitySchemeSaveValidatorPlugin_11", systemType), errorMsg);
            nonNullCheck(dataEntity, "isautoprocess", ResManager.loadKDString("审批类型不能为空。", "SmartQualitySchemeSaveValidatorPlugin_12", systemType), errorMsg);
            nonNullCheck(dataEntity, "dismethod", ResManager.loadKDString("任务分配方式不能为空。", "SmartQualitySchemeSaveValidatorPlugin_13", systemType), errorMsg);
            nonNullCheck(dataEntity, "disrule", ResManager.loadKDString("任务分配规则不能为空。", "SmartQualitySchemeSaveValidatorPlugin_14", systemType), errorMsg);
            nonNullCheck(dataEntity, "cpentry", ResManager.loadKDString("质检点不能为空。", "SmartQualitySchemeSaveValidatorPlugin_26", systemType), errorMsg);

            // An entity that passes every check gets no message at all.
            if (errorMsg.length() > 0) {
                addMessage(dataEntity, errorMsg.toString(), ErrorLevel.Error);
            }
        }
    }


    /**
     * 非空校验
     *
     */
    private void nonNullCheck(ExtendedDataEntity dataEntity, String property, String propertyNameNullTips, StringBuffer errorMsg) {
        Object object = dataEntity.getValue(property);
        // Blank means null, an empty String, or a DynamicObjectCollection with size 0. Any other
        // non-null value, such as a number or a referenced DynamicObject, counts as filled. There
        // is no return here, so the property-specific rules below still run on a blank value.
        if (object == null
                || (object instanceof String && StringUtils.isEmpty(object + ""))
                || (object instanceof DynamicObjectCollection && ((DynamicObjectCollection) object).size() == 0)) {
            errorMsg.append(propertyNameNullTips).append("\n\r");
        }

        // Cases compare the value's string form, so a null becomes "null" and matches no literal
        // or enum value. Inside a case, break and return both end the method, because nothing
        // follows the switch.
        switch (property) {

            // Sampling method "0" needs a percentage from 1 to 100; "1" needs a sample size above
            // zero. For example, percentage 0 fails, 100 passes and 101 fails. Any other method
            // needs no further field.
            case "samplingmethod":
                if ((object + "").equals("0")) {
                    Object percentage = dataEntity.getValue("percentage");
                    if (percentage != null
                            && Long.parseLong(percentage + "") > 0
                            && Long.parseLong(percentage + "") <= 100) {
                        break;
                    }
                    errorMsg.append(ResManager.loadKDString("比例（%）超出范围，请输入0~100。", "SmartQualitySchemeSaveValidatorPlugin_19", systemType)).append("\n\r");
                    return;
                }
                if ((object + "").equals("1")) {
                    Object samplesize = dataEntity.getValue("samplesize");
                    if (samplesize != null
                            && Long.parseLong(samplesize + "") > 0) {
                        break;
                    }
                    errorMsg.append(ResManager.loadKDString("样本数（单）的值应大于0。", "SmartQualitySchemeSaveValidatorPlugin_20", systemType)).append("\n\r");
                    return;


                }
                break;

            // A zero or negative duration is rejected before the warning-time comparison is
            // reached.
            case "taskduration":
                // An empty taskduration was reported by the empty check above.
                if (object == null || "".equals(object)) {
                    break;
                }
                if (Long.parseLong(object + "") <= 0) {
                    errorMsg.append(ResManager.loadKDString("任务期限（小时）的值应大于0。", "SmartQualitySchemeSaveValidatorPlugin_21", systemType)).append("\n\r");
                    return;
                }
                // These casts assume both values come back as Integer; without a warning time
                // there is nothing to compare.
                Integer taskDur = (Integer) dataEntity.getValue(property);
                Integer warnTime = (Integer) dataEntity.getValue("warningtime");
                // A warning time equal to the duration passes. For example, a duration of 24 with
                // warning 30 fails, while warning 24 passes.
                if(warnTime != null && taskDur < warnTime) {
                    errorMsg.append(ResManager.loadKDString("预警时间（小时）不能大于任务期限时长。" , "SmartQualitySchemeSaveValidatorPlugin_22", systemType)).append("\n\r");
                    return;
                }
                break;

            case "reformrate":


                Integer reformRate = Integer.valueOf(object + "");
                if (reformRate <= 0 || reformRate > 100) {
                    errorMsg.append(ResManager.loadKDString("整改率预警比例（%）超出范围，请输入0~100。", "SmartQualitySchemeSaveValidatorPlugin_15", systemType)).append("\n\r");
                    return;
                }
                break;

            // The string form of the mode is compared with the ExecuteModeEnum values. WEEK
            // requires week, MONTH requires date, and YEAR requires both date and month. Other
            // modes need no extra field.
            case "executemode":
                if ((object + "").equals(ExecuteModeEnum.WEEK.getValue())) {
                    if (dataEntity.getValue("week") == null) {
                        errorMsg.append(ResManager.loadKDString("执行方式为每周时，周不能为空。", "SmartQualitySchemeSaveValidatorPlugin_16", systemType)).append("\n\r");
                        return;
                    }
                    break;
                } else if ((object + "").equals(ExecuteModeEnum.MONTH.getValue())) {
                    if (dataEntity.getValue("date") == null) {
                        errorMsg.append(ResManager.loadKDString("执行方式为“每月”时，“日”不能为空。", "SmartQualitySchemeSaveValidatorPlugin_17", systemType)).append("\n\r");
                        return;
                    }
                    break;
                } else if ((object + "").equals(ExecuteModeEnum.YEAR.getValue())) {
                    if (dataEntity.getValue("date") == null || dataEntity.getValue("month") == null) {
                        errorMsg.append(ResManager.loadKDString("执行方式为“每年”时，“月”、“日”不能为空。", "SmartQualitySchemeSaveValidatorPlugin_18", systemType)).append("\n\r");
                        return;
                    }
                }
                break;

            case "timeframe":
                // Time frame "9" requires both dates. A start later than the end is rejected,
                // while equal dates pass. Both values are cast to Date before their millisecond
                // times are compared.
                if ((object + "").equals("9")) {
                    Object startDate = dataEntity.getValue("startdate");
                    Object endDate = dataEntity.getValue("enddate");
                    if (startDate == null || endDate == null) {
                        errorMsg.append(ResManager.loadKDString("请填写起始日期和结束日期。", "SmartQualitySchemeSaveValidatorPlugin_24", systemType)).append("\n\r");
                        return;
                    } else {
                        if (((Date) startDate).getTime() > ((Date) endDate).getTime()) {
                            errorMsg.append(ResManager.loadKDString("结束日期不能早于起始日期。", "SmartQualitySchemeSaveValidatorPlugin_23", systemType)).append("\n\r");
                        }
                    }
                    break;
                }
                break;

            // A null or empty entry list was already reported by the blank check, so this case
            // only inspects rows that exist.
            case "cpentry":
                if (object != null) {
                    DynamicObjectCollection cpEntries = (DynamicObjectCollection) object;
                    if (CollectionUtils.isEmpty(cpEntries)) {
                        return;
                    }

                    // Names seen so far; HashSet.add returns false on a repeat, which is how
                    // duplicates are detected.
                    Set<String> cpNameSet = new HashSet<>(16);

                    for (DynamicObject cp : cpEntries) {
                        Object propertyEntry = cp.get("cpname");
                        // A row without a cpname reference appends the generic "checkpoint cannot
                        // be empty" tip, without a line separator, and stops checking further
                        // rows.
                        if (propertyEntry == null) {
                            errorMsg.append(propertyNameNullTips);
                            return;
                        }
                        String cpName = ((DynamicObject) propertyEntry).getString("name");
                        // Rows are checked in order, and the first duplicate ends the scan. For
                        // example, names A, B, A produce one message naming A when the third row
                        // is reached.
                        if (!cpNameSet.add(cpName)) {
                            errorMsg.append(String.format(ResManager.loadKDString("质检点分录列表中存在名称（%s）相同的质检点。", "SmartQualitySchemeSaveValidatorPlugin_25", systemType), cpName));
                            return;
                        }
                    }
                }
                break;

            default:
                break;

        }
    }

}
