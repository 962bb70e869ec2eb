package kd.ssc.eventSend.entity;

/**
 * How a handler's tasks changed.
 */
public enum PersonChangeTypeEnum {
    /**
     * Stored by name, not ordinal, as changetype, so renaming this constant changes the rows
     * written afterwards.
     */
    DELETE
}
