/*
 * Lists every task state with the string stored in the task's "state" field, from "0" to "22" in
 * declaration order. Each constant also holds a Chinese name and a resource key that is
 * "TaskStateEnum_" plus its value. getName looks the name up through ResManager under
 * "ssc-task-common", and getAllTaskState collects the raw values. The values are plain decimal
 * digits, so Integer.valueOf can parse them, as the history code does when it stores a state.
 */
package kd.ssc.enums;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;

/**
 * The states of a shared-service task; the value is what the task's "state" field holds.
 */
public enum TaskStateEnum {
    /**
     * Values run with no gaps, so the value "n" is the constant at ordinal n.
     */
    TO_BE_DIS("0", "待分配", "TaskStateEnum_0"),
    TO_BE_AUDIT("1", "待处理", "TaskStateEnum_1"),
    PAUSE("2", "已暂挂", "TaskStateEnum_2"),
    RESCAN("3", "待扫描", "TaskStateEnum_3"),
    REUPLOAD_IMAGE("4", "影像重传", "TaskStateEnum_4"),
    TO_UPLOAD_IMAGE("5", "待上传影像", "TaskStateEnum_5"),
    AUDIT_PASSED("6", "审批通过", "TaskStateEnum_6"),
    AUDIT_NOTPASSED("7", "审批不通过", "TaskStateEnum_7"),
    PROCESSED("8", "已处理", "TaskStateEnum_8"),
    TERMINATED("9", "已终止", "TaskStateEnum_9"),
    TO_BE_MANUAL_DIS("10", "待手工分配", "TaskStateEnum_10"),
    DIS_EXCEPTION("11", "分配异常", "TaskStateEnum_11"),
    RECYCLE("12", "已回收", "TaskStateEnum_12"),
    CANCEL("13", "已作废", "TaskStateEnum_13"),
    DISCARD("14", "已废弃", "TaskStateEnum_14"),
    TO_BE_TRACKED("15", "待跟踪", "TaskStateEnum_15"),
    CHECKING("16", "质检中", "TaskStateEnum_16"),
    PAUSE_CHECKING("17", "质检暂挂", "TaskStateEnum_17"),
    RECTIFYING("18", "整改中", "TaskStateEnum_18"),
    PAUSE_RECTIFYING("19", "整改暂挂", "TaskStateEnum_19"),
    REVIEW("20", "复核中", "TaskStateEnum_20"),
    PAUSE_REVIEW("21", "复核暂挂", "TaskStateEnum_21"),
    QUA_CHECK_COMPLETED("22", "质检完成", "TaskStateEnum_22");

    /**
     * The stored code; compare it with the task field's string, not with the ordinal or the name.
     */
    private final String value;
    private final String name;
    private final String resourceKey;

    TaskStateEnum(String value, String name, String resourceKey) {
        this.value = value;
        this.name = name;
        this.resourceKey = resourceKey;
    }

    public String getValue() {
        return value;
    }

    /**
     * Reads through ResManager again on every call; nothing here caches the result.
     */
    public String getName() {
        return ResManager.loadKDString(name, resourceKey, "ssc-task-common");
    }

    /** The values of every state, in a new list that the caller may change. */
    public static List<String> getAllTaskState() {
        // values() returns constants in declaration order, so the list holds 23 strings, "0" first
        // and "22" last.
        List<String> states = new ArrayList<>();
        for (TaskStateEnum state : values()) {
            states.add(state.value);
        }
        return states;
    }
}
