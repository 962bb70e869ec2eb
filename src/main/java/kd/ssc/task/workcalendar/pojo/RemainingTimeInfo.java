/*
 * An immutable holder of five figures set once by the constructor and read back unchanged by the
 * getters: cost work time, reminder time, wait time and first cost work time as longs, plus the
 * expire state as a string.
 */
package kd.ssc.task.workcalendar.pojo;

/**
 * The time figures of a task when it is completed, in seconds.
 */
public class RemainingTimeInfo {

    private final long costWorkTime;
    private final long reminderTime;
    private final long waitTime;
    private final String expireState;
    private final long firstCostWorkTime;

    /**
     * The arguments follow the field order; no value is checked, so a null expireState or a
     * negative time is kept as given.
     */
    public RemainingTimeInfo(long costWorkTime, long reminderTime, long waitTime, String expireState, long firstCostWorkTime) {
        this.costWorkTime = costWorkTime;
        this.reminderTime = reminderTime;
        this.waitTime = waitTime;
        this.expireState = expireState;
        this.firstCostWorkTime = firstCostWorkTime;
    }

    public long getCostWorkTime() {
        return costWorkTime;
    }

    public long getReminderTime() {
        return reminderTime;
    }

    public long getWaitTime() {
        return waitTime;
    }

    public String getExpireState() {
        return expireState;
    }

    public long getFirstCostWorkTime() {
        return firstCostWorkTime;
    }
}
