/*
 * Queries task_usergroup records to answer robot-group questions during distribution. It checks
 * whether a group is an enabled robot group of a given ssc and whether a user belongs to one. It
 * also decides whether redistribution should be triggered, and loads a center's enabled robot
 * groups either singly or keyed by id. The group queries filter on enabled state and the robot
 * flag, adding createorg when an ssc id is given. The redistribution checks test the
 * redistributionnew string for the characters 0 and 1.
 */
package kd.ssc.task.disRebuild.util;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.util.StringUtils;

public class RobertUserGroupUtil {

    /**
     * Entity name shared by the first queries; getRobertGroup and getRobertGroupMap spell the same
     * name out literally.
     */
    private static final String ENTITY = "task_usergroup";

    /**
     * Check if given group is robort
     * @param sscId SSC id
     * @param groupId Group Id
     * @return True if the group is an enabled robot group
     */
    public static boolean isRobort(long sscId, long groupId){
        // All four filters are combined, so a group that belongs to another ssc, is disabled or is
        // not marked as robots yields false.
        QFilter[] qFilters = new QFilter[4];
        qFilters[0] = new QFilter("enable", "=", true);//User Group is enabled
        qFilters[1] = new QFilter("id", "=", groupId);//ID of receipt group
        qFilters[2] = new QFilter("isrobots", "=", true);
        qFilters[3] = new QFilter("createorg", "=", sscId);//SSC id
        return QueryServiceHelper.exists(ENTITY, qFilters);
    }

    /**
     * Check if given user belongs to the given robot group
     * @param sscId SSC id
     * @param groupId Group Id
     * @param userId User Id
     * @return True if the group is an enabled robot group containing the user
     */
    public static boolean isRobort(long sscId, long groupId, long userId){
        String selectFields = "entryentity.userfield.id";
        QFilter[] qFilters = new QFilter[4];
        qFilters[0] = new QFilter("enable", "=", true);//User Group is enabled
        qFilters[1] = new QFilter("id", "=", groupId);//ID of receipt group
        qFilters[2] = new QFilter("isrobots", "=", true);
        qFilters[3] = new QFilter("createorg", "=", sscId);//SSC id
        // The query returns one row per member entry of the matching group, each exposing the
        // member id under the same field path that was selected.
        DynamicObjectCollection users = QueryServiceHelper.query(ENTITY, selectFields, qFilters);
        if (users == null || users.isEmpty()){
            return false;
        }
        for (DynamicObject user : users){
            // Returns on the first match; a group with no member equal to userId falls through to
            // false.
            if (user.getLong(selectFields) == userId){
                return true;
            }
        }
        return false;
    }

    /**
     * 判断本地节点特征结果，是否触发机器人重分配
     *
     * 1. 单据不是机器人处理
     * 2. 机器人处理失败，如未分配到任务或审核未通过(不通过 、 系统繁忙)
     * 3. 机器人组重分配策略包含本地节点（"0"）
     */
    public static boolean checkRedistributionByLocalNode(boolean isRobot, String autoProcessResult,
                                                         DynamicObject robotGroupDo){

        // All four conditions must hold before the group is read. contains is a substring test, so
        // a result such as 10 also counts as containing 0, and the same holds for
        // redistributionnew.
        if (!isRobot
                && StringUtils.isNotEmpty(autoProcessResult)
                && autoProcessResult.contains("0")
                && robotGroupDo != null) {

            String redistributionnew = robotGroupDo.getString("redistributionnew");
            return StringUtils.isNotEmpty(redistributionnew)
                    && redistributionnew.contains("0");
        }

        return false;
    }

    /**
     * 检查是否触发机器人重分配
     * @param receipt 单据收单人
     *  1.收单组：非机器人收单组
     *  2.收单组 ：开启重分配
     *  3.单据收单人是机器人
     * @return 是否触发机器人重分配
     */
    public static boolean checkRedistribution(boolean receiptGroupIsRobot, Long receipt, long groupId){
        // A receipt group that is not a robot group always triggers redistribution, without any
        // query.
        if(!receiptGroupIsRobot){ //收单组：非机器人收单组
            return true;
        }

        //1根据用户组id加载启用的用户组及其启用的成员
        QFilter idFilter = new QFilter("id", "=", groupId);
        QFilter enableFilter = new QFilter("enable", "=", "1");
        QFilter userEnabled = new QFilter("entryentity.usestatus", "=", "1");
        // Loads the enabled group restricted to members whose usestatus is 1; if no such group is
        // found, the result is false.
        DynamicObject userGroupDo = BusinessDataServiceHelper.loadSingle(ENTITY,
                "id,isrobots,entryentity.userfield,redistributionnew",
                new QFilter[]{idFilter, enableFilter, userEnabled});

        //2 开启重分配 && 是机器人分配策略
        if (userGroupDo!=null){
            boolean isRobots = userGroupDo.getBoolean("isrobots");
            String redistributionNew = userGroupDo.getString("redistributionnew");
            // Redistribution counts as enabled only when redistributionnew contains the character
            // 1.
            boolean redistribution = StringUtils.isNotEmpty(redistributionNew)
                    && redistributionNew.contains("1");
            if (isRobots && redistribution){
                //3.单据收单人是机器人
                DynamicObjectCollection entries = userGroupDo.getDynamicObjectCollection("entryentity");
                for (DynamicObject entry : entries) {
                    Long userId = entry.getLong("userfield.id");
                    // Long.equals is used, so a null receipt never matches and the method returns
                    // false. Example: receipt 1001 matches an entry whose user id is 1001.
                    if (userId.equals(receipt)) {
                        return true;
                    }
                }
                return false;
            }else{
                return false;
            }
        }else{
            return false;
        }
    }

    /**
     * 获取共享组_分配策略_机器人组信息
     */
    public static DynamicObject getRobertGroup(long sscId){

        // 1. findout the Robots group user
        QFilter sscFilter = new QFilter("createorg", "=", sscId);//createorg
        QFilter robotFilter = new QFilter("isrobots", "=", "1");//isrobots
        QFilter enableFilter = new QFilter("enable", "=", "1");//启用
        QFilter[] filters =  {sscFilter,robotFilter,enableFilter};
        DynamicObject robotGroupDo = null;
        // The exists check skips the load when the ssc has no enabled robot group, and the method
        // then returns null.
        if (QueryServiceHelper.exists("task_usergroup",filters)){
            robotGroupDo =  BusinessDataServiceHelper.loadSingle("task_usergroup",
                    "id,isrobots,entryentity.userfield,entryentity.usestatus,redistributionnew",
                    new QFilter[]{sscFilter, robotFilter, enableFilter});
        }

        return robotGroupDo;
    }

    /**
     * 获取共享组_分配策略_机器人组信息
     */
    public static Map<Long,DynamicObject> getRobertGroupMap(long sscId){

        // 1. findout the Robots group user
        QFilter sscFilter = new QFilter("createorg", "=", sscId);//createorg
        QFilter robotFilter = new QFilter("isrobots", "=", "1");//isrobots
        QFilter enableFilter = new QFilter("enable", "=", "1");//启用
        QFilter[] filters =  {sscFilter,robotFilter,enableFilter};
        // Stays null, not an empty map, when the ssc has no enabled robot group, so callers must
        // check for null.
        Map<Long,DynamicObject> robotGroupMap = null;
        if (QueryServiceHelper.exists("task_usergroup",filters)){
            DynamicObject[] sscGroups = BusinessDataServiceHelper.load("task_usergroup",
                        "id,isrobots,entryentity.userfield,entryentity.usestatus,redistributionnew",
                        new QFilter[]{sscFilter,robotFilter,enableFilter});
            // Sized to the number of loaded groups and keyed by each group's id.
            robotGroupMap = new HashMap<>(sscGroups.length);
            for (DynamicObject group : sscGroups){
                Long groupId = group.getLong("id");
                robotGroupMap.put(groupId,group);
            }

        }

        return robotGroupMap;
    }

}
