/*
 * Reads the member users of one user group from the group's entry rows, each paired with that
 * user's time zone. getUserIdList reduces the same result to user ids.
 */
package kd.ssc.task.formplugin.util;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.math.NumberUtils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.ssc.task.formplugin.pojo.PersonInfo;

/**
 * The members of a user group (task_usergroup, entry entryentity.userfield).
 */
public class SscWorkCalendarLoadService {

    /**
     * The users of the group, each with the time zone of the user (bos_user.timezone).
     */
    public static List<PersonInfo> getUserListByGroupId(String groupId) {
        List<PersonInfo> persons = new ArrayList<>();
        // A groupId that is not a number is queried as id -1.
        for (DynamicObject user : QueryServiceHelper.query("task_usergroup",
                "entryentity.userfield.id uid, entryentity.userfield.timezone timezone",
                new QFilter[]{new QFilter("id", "=", NumberUtils.toLong(groupId, -1))})) {
            // Rows whose user id is 0 are skipped.
            if (user.getLong("uid") != 0) {
                persons.add(new PersonInfo(user.getLong("uid"), user.getString("timezone")));
            }
        }
        return persons;
    }

    /**
     * Keeps the order and any duplicates of getUserListByGroupId.
     */
    public static List<Long> getUserIdList(String groupId) {
        return getUserListByGroupId(groupId).stream().map(PersonInfo::getUid).collect(Collectors.toList());
    }
}
