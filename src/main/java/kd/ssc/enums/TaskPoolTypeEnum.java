package kd.ssc.enums;

import kd.bos.dataentity.resource.ResManager;

/**
 * The pools a task lies in; the value is what the task's "pooltype" field holds ("2" for finished tasks).
 */
public enum TaskPoolTypeEnum {
    TO_BE_DIS("0", "待分配", "TaskPoolTypeEnum_0"),
    PROCESSING("1", "处理中", "TaskPoolTypeEnum_1"),
    COMPLETE("2", "已完成", "TaskPoolTypeEnum_2"),
    TO_UPLOAD_IMAGE("3", "待上传影像", "TaskPoolTypeEnum_3");

    /**
     * The stored pool code. toHistory writes COMPLETE's "2" as an integer, so every code here must
     * stay numeric.
     */
    private final String value;
    private final String name;
    private final String resourceKey;

    TaskPoolTypeEnum(String value, String name, String resourceKey) {
        this.value = value;
        this.name = name;
        this.resourceKey = resourceKey;
    }

    public String getValue() {
        return value;
    }

    public String getName() {
        // Looked up anew on each call, under resourceKey in "ssc-task-common", with the Chinese
        // name given as the default text.
        return ResManager.loadKDString(name, resourceKey, "ssc-task-common");
    }
}
