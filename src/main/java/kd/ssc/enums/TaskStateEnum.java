package kd.ssc.enums;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;

/**
 * The states of a shared-service task; the value is what the task's "state" field holds.
 */
public enum TaskStateEnum {
    TO_BE_DIS("0", "待分配", "TaskStateEnum_0"),
    TO_BE_AUDIT("1", "待处理", "TaskStateEnum_1"),
    AUDIT_PASSED("2", "审批通过", "TaskStateEnum_2"),
    AUDIT_NOTPASSED("3", "审批不通过", "TaskStateEnum_3"),
    PAUSE("4", "已暂挂", "TaskStateEnum_4"),
    RESCAN("5", "待扫描", "TaskStateEnum_5"),
    REUPLOAD_IMAGE("6", "影像重传", "TaskStateEnum_6"),
    TO_UPLOAD_IMAGE("7", "待上传影像", "TaskStateEnum_7"),
    TO_BE_MANUAL_DIS("8", "待手工分配", "TaskStateEnum_8"),
    DIS_EXCEPTION("9", "分配异常", "TaskStateEnum_9"),
    RECYCLE("10", "已回收", "TaskStateEnum_10"),
    PROCESSED("11", "已处理", "TaskStateEnum_11"),
    TERMINATED("12", "已终止", "TaskStateEnum_12"),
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

    public String getName() {
        return ResManager.loadKDString(name, resourceKey, "ssc-task-common");
    }

    /** The values of every state, in a new list that the caller may change. */
    public static List<String> getAllTaskState() {
        List<String> states = new ArrayList<>();
        for (TaskStateEnum state : values()) {
            states.add(state.value);
        }
        return states;
    }
}
