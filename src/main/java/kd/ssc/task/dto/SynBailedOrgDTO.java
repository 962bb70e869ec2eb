package kd.ssc.task.dto;

/**
 * A task bill whose applicable organisations are synchronised: its id, its centre, the bill it is bound to and
 * its apply condition.
 */
public class SynBailedOrgDTO {
    /**
     * All fields are final and set only in the constructor, so an instance never changes.
     */
    private final long id;
    private final long sscCenterId;
    private final String bindBill;
    private final long applyCond;

    public SynBailedOrgDTO(long id, long sscCenterId, String bindBill, long applyCond) {
        this.id = id;
        this.sscCenterId = sscCenterId;
        this.bindBill = bindBill;
        this.applyCond = applyCond;
    }

    public long getId() {
        return id;
    }

    public long getSscCenterId() {
        return sscCenterId;
    }

    public String getBindBill() {
        return bindBill;
    }

    public long getApplyCond() {
        return applyCond;
    }
}
