package kd.ssc.task.formplugin.pojo;

/**
 * A member of a user group, with the time zone of the user and whether the user is at work now.
 */
public class PersonInfo {

    /**
     * The uid and time zone are fixed at construction. Only the work status changes later.
     */
    private final Long uid;
    private final String timeZoneNumber;
    /**
     * Null until setWorkStatus is called, so readers must allow a null Boolean.
     */
    private Boolean workStatus;

    public PersonInfo(Long uid, String timeZoneNumber) {
        this.uid = uid;
        this.timeZoneNumber = timeZoneNumber;
    }

    public Long getUid() {
        return uid;
    }

    public String getTimeZoneNumber() {
        return timeZoneNumber;
    }

    public Boolean getWorkStatus() {
        return workStatus;
    }

    public void setWorkStatus(Boolean workStatus) {
        this.workStatus = workStatus;
    }
}
