/*
 * Answers whether shared-service users are working at a given moment, from two sources. The live
 * path starts at getPersonWorkList or isPersonsWork: the current day and HH:mm time are taken in
 * an optional time zone, getData loads center-, group- and employee-level calendar rows for that
 * day, and each user's own rows are walked to reach a working flag. Users without their own rows
 * fall back through fillWorkMap and isWorkToGroupkOrSsc to group rows, then center rows, with
 * belongTime as the shared inclusive time-of-day test. queryUserOnWork instead reads stored
 * monthly work periods kept as JSON per user and group.
 */
package kd.ssc.task.common.workcalendar;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TimeZone;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.ssc.enums.workcalendar.SscDateType;
import kd.ssc.enums.workcalendar.SscLevelType;
import kd.ssc.enums.workcalendar.SscTimeType;
import kd.ssc.exception.ExceptionPlatformUtil;
import kd.ssc.task.formplugin.pojo.PersonInfo;
import kd.ssc.task.formplugin.pojo.workcalendar.DailyWorkPeriod;
import kd.ssc.task.formplugin.util.SscWorkCalendarLoadService;
import kd.ssc.task.formplugin.util.SscWorkCalendarUtil;
import kd.ssc.task.util.DateUtil;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

/**
 * Holds only static methods and no state besides the logger; each call builds its own
 * SimpleDateFormat objects, so no formatter is shared between threads.
 */
public class SscWorkCalendarApi {
    private static final Log log = LogFactory.getLog(SscWorkCalendarApi.class);

    /**
     *@Descripation 根据人员组织id，人员组Id获取人员列表
     *@param orgId 人员组织id，和工作日历中的工作中心对应
     *@param groupId 人员组id
     *@return 人员信息
     *kd.ssc.task.formplugin.pojo.PersonInfo
     */
    public static List<PersonInfo> getPersonWorkList(String orgId,String groupId) {
        // Flags come from isPersonsWork, which fetches its own user id list for the group; a
        // person in this list but absent from a non-empty map is marked as resting.
        List<PersonInfo> list = SscWorkCalendarLoadService.getUserListByGroupId(groupId);

        // The first person's time zone is used for the whole group; with an empty list it stays
        // blank and isPersonsWork keeps the default zone.
        String timeZoneNumber = "";
        if(CollectionUtils.isNotEmpty(list)){
            // 时区编码
            timeZoneNumber = list.get(0).getTimeZoneNumber();
        }
        Map<Long, Boolean> map = isPersonsWork(orgId,groupId,timeZoneNumber);
        // A null map (no users in the group) or an empty one (for example no calendar rows at any
        // level for today) leaves every work status as loaded instead of forcing false.
        if(list!=null && list.size()>0 && map!=null && map.size()>0){
            for(PersonInfo p:list){
                Boolean isWork = map.get(p.getUid());
                if(isWork==null){
                    isWork = false;
                }
                p.setWorkStatus(isWork);
            }
        }
        return list;
    }

    /**
     *@Descripation 计算当前所有人员是否处于工作中或休息中
     *@param orgId 人员组织id，和工作日历中的工作中心对应
     *@param groupId 人员组id
     *@return java.util.Map<java.lang.Long,java.lang.Boolean>
     */
    @Deprecated
    public static Map<Long, Boolean> isPersonsWork(String orgId, String groupId) {
    	// Passing null skips the time zone shift, so the server's default zone decides the current
    	// time.
    	return isPersonsWork(orgId, groupId, null);
    }
    	
    /**
     *
     *@Descripation 计算当前所有人员是否处于工作中或休息中
     *@param orgId 人员组织id，和工作日历中的工作中心对应
     *@param groupId 人员组id
     *@param timeZoneNumber 系统时区编码
     *@return java.util.Map<java.lang.Long,java.lang.Boolean>
     */
    public static Map<Long, Boolean> isPersonsWork(String orgId, String groupId,String timeZoneNumber) {
        // Both formatters use the JVM default zone, so nowTime and every parsed HH:mm value fall
        // on the same epoch day and compare by time of day only.
        SimpleDateFormat SDFTIME = new SimpleDateFormat("HH:mm");
        SimpleDateFormat SDF = new SimpleDateFormat("yyyy-MM-dd");

        Calendar now = Calendar.getInstance();
        Date date = now.getTime();
        // With a zone code, the Calendar is moved to that zone so hour and minute are read in it,
        // and date is shifted by DateUtil.changeTimeZone before the day is formatted.
        if (StringUtils.isNoneBlank(timeZoneNumber)) {
            // 改变时区时间
            now.setTimeZone(TimeZone.getTimeZone(timeZoneNumber));
            date=DateUtil.changeTimeZone(date,timeZoneNumber);
        }
        int hour = now.get(Calendar.HOUR_OF_DAY);
        int minute = now.get(Calendar.MINUTE);
        Date nowDate = null;
        Date nowTime = null;
        Map<Long, Boolean> map = null;
        List<Long> userIdList = null;
        try {
            // 获取人员组下的人员列表
            userIdList = SscWorkCalendarLoadService.getUserIdList(groupId);
            // No users means null is returned, not an empty map; getPersonWorkList checks for
            // that.
            if(userIdList==null || userIdList.size()==0){
                return map;
            }
            map = new HashMap<>(16);
            // Formatting then parsing drops the time of day, leaving midnight of the current day
            // so it can match dateentry.date exactly in getData.
            nowDate = SDF.parse(SDF.format(date));
            // Hours and minutes are turned into seconds since midnight, e.g. 14:05 gives
            // 14*3600+5*60 = 50700, passed to getTimeShow and parsed back as HH:mm, so seconds
            // never take part in comparisons.
            nowTime = SDFTIME.parse(SscWorkCalendarUtil.getTimeShow(hour * 60 * 60 + minute * 60));
            // 中心时间段
            DynamicObjectCollection sscCols = getData(orgId, null, nowDate, null);
            // 人员所在组
            DynamicObjectCollection groupCols = getData(orgId, groupId, nowDate, null);
            // 人员本身
            DynamicObjectCollection userCols = getData(orgId, groupId, nowDate, userIdList);
                // Users with employee-level rows are decided from those rows; everyone else falls
                // back to group or center rows through fillWorkMap.
                if(userCols!=null && userCols.size()>0) {
                    //中心级别下的时间段,组本身，该组下的个人，全部查询，然后按照个人绑定，优先级如下
                    // 个人>组>中心；先忙后闲
                    // 每个用户的多个时间段
                    // 用户id，多个时间段
                    Map<Long, List<DynamicObject>> userPeriodMap = new HashMap<>(16);
                    List<DynamicObject> sublist = null;
                    // 将同一个人的时间段添加到一个list中
                    for (DynamicObject obj : userCols) {
                        // Rows are grouped per user because the query can return several
                        // time-entry rows for the same user.
                        Long userid = obj.getLong("dateentry.user");
                        if (userPeriodMap.get(userid) != null) {
                            userPeriodMap.get(userid).add(obj);
                        } else {
                            sublist = new ArrayList<>(16);
                            sublist.add(obj);
                            userPeriodMap.put(userid, sublist);
                        }
                    }
                    for (Map.Entry<Long, List<DynamicObject>> entry : userPeriodMap.entrySet()) {
                        Long userid = entry.getKey();
                        List<DynamicObject> list = entry.getValue();
                        // 降序,按照多个时间段的id
                        Collections.sort(list, new Comparator<DynamicObject>() {
                            @Override
                            public int compare(DynamicObject o1, DynamicObject o2) {
                                // A later interval (larger id) comes before an earlier one.
                                return Long.compare(o2.getLong("dateentry.timeentry.id"), o1.getLong("dateentry.timeentry.id"));
                            }
                        });
                        // belong turns true once an off-time or overtime entry contains nowTime,
                        // which ends the scan so that entry has the final say.
                        boolean isWork = false;
                        // 是否已经判断出所属时间段
                        boolean belong = false;
                        for (DynamicObject obj : list) {
                            if (belong) {
                                break;
                            }
                            // 这里先进行总计计算，
                            // 例如 工作日这个总计，3个小时工作，一个小时休息，如果不进行总计计算，就会按照后面的是否休息中的时间段来计算；这个是和建模的数据保存有相关性
                            // 如果属于工作日
                            // 总中心时间段
                            int status = isWorkToGroupkOrSsc(nowTime, sscCols, groupCols);
                            // The group or center result is evaluated again on every pass and can
                            // only set isWork to true; a work-time entry in the same pass
                            // overwrites it either way.
                            if (status == 1) {
                                isWork = true;
                            }
                            // An entry whose type is none of work, off or overtime leaves isWork
                            // as the earlier steps set it.
                            String timeType = obj.getString("dateentry.timeentry.timetype");
                            // 工作时间段
                            if (SscTimeType.WORKTIME.getValue().equals(timeType)) {
                                Date amStart = SDFTIME.parse(obj.getString("dateentry.timeentry.begintimeam"));
                                Date amEnd = SDFTIME.parse(obj.getString("dateentry.timeentry.endtimeam"));
                                Date pmStart = SDFTIME.parse(obj.getString("dateentry.timeentry.begintimepm"));
                                Date pmEnd = SDFTIME.parse(obj.getString("dateentry.timeentry.endtimepm"));
                                boolean amf = belongTime(amStart, amEnd, nowTime);
                                boolean pmf = belongTime(pmStart, pmEnd, nowTime);
                                // A work interval counts as working when the time falls inside
                                // the morning or the afternoon range, as in getIsWork.
                                if (amf || pmf) {
                                    isWork = true;
                                }else {
                                    isWork = false;
                                }
                            } else if (SscTimeType.OFFTIME.getValue().equals(timeType)) {
                                // 休息时间段
                                Date offtimeStart = SDFTIME.parse(obj.getString("dateentry.timeentry.begintimeam"));
                                Date offtimeEnd = SDFTIME.parse(obj.getString("dateentry.timeentry.endtimeam"));
                                // An off-time entry that does not contain nowTime changes nothing,
                                // so the flag from earlier entries or the group/center check
                                // stands.
                                belong = belongTime(offtimeStart, offtimeEnd, nowTime);
                                if (belong) {
                                    isWork = false;
                                }
                            } else if (SscTimeType.OVERTIME.getValue().equals(timeType)) {
                                //加班时间段
                                Date overTimeStart = SDFTIME.parse(obj.getString("dateentry.timeentry.begintimeam"));
                                Date overTimeEnd = SDFTIME.parse(obj.getString("dateentry.timeentry.endtimeam"));
                                // Example: an overtime entry 18:00–20:00 with nowTime 19:30 sets
                                // working and ends the scan, even if a lower-id work entry later
                                // in the list would say otherwise.
                                belong = belongTime(overTimeStart, overTimeEnd, nowTime);
                                if (belong) {
                                    isWork = true;
                                }
                            }
                        }
                        map.put(userid, isWork);
                    }
                    // Users in the group with no employee-level rows still need a flag; map is
                    // non-empty here because userCols had rows, so groupInit lists exactly those
                    // users.
                    if (userPeriodMap.size() < userIdList.size()) {
                        List<Long> groupInit = new ArrayList<>(16);
                        if (map.size() > 0) {
                            for (Long user : userIdList) {
                                if (!map.containsKey(user)) {
                                    groupInit.add(user);
                                }
                            }
                        }
                        // 数据为空，取职员组或中心时间段
                        fillWorkMap(nowTime, map, groupInit, sscCols, groupCols);
                    }
                }else {
                    // No employee-level rows for any user, so every user gets the group or center
                    // answer.
                    fillWorkMap(nowTime, map, userIdList, sscCols, groupCols);
                }
        }catch (Exception e){
            // Any failure, including an unparsable HH:mm string, is logged and recorded, and
            // whatever map was built so far is returned (null if loading the user list failed).
            log.error("Error on call isPersonsWork({}, {})", orgId, groupId, e);
            ExceptionPlatformUtil.saveErrorInfo(SscWorkCalendarApi.class.getName(),
                    "isPersonsWork", String.format("orgId: %s, groupId: %s", orgId, groupId), e);
        }
        return map;
    }

    /**
     *
     *@Descripation 填充list数据
     *@param map key：用户id，value: 是否忙碌的标志，[true 处于工作中 false 处于休息中]
     *@return void
     */
    public static void fillWorkMap(Date nowTime, Map<Long, Boolean> map, List<Long> userIdList, DynamicObjectCollection sscCols, DynamicObjectCollection groupCols) throws ParseException {
        // Group rows win over center rows; status -1 means neither level has rows for today, in
        // which case no user is added and callers see them as absent.
        int status = isWorkToGroupkOrSsc(nowTime, sscCols, groupCols);
        // 休息日
        if(status == -1) {
            return ;
        }
        boolean isWork = false;
        // 工作时间
        if(status == 1) {
            isWork = true;
        }
        // Every listed user gets the same flag; an empty list adds nothing.
        for(Long uid : userIdList) {
            map.put(uid, isWork);
        }
    }


    /**
     *@Descripation 如果没有时间段，取职员组的时间段，如果职员组没有，取中心的，判断是否属于工作中
     *@return int -1:休息日 0 休息中 1 工作中
     */
    public static int isWorkToGroupkOrSsc(Date nowTime, DynamicObjectCollection sscCols, DynamicObjectCollection groupCols) throws ParseException {
        // Returns -1 only when both collections are null or empty; otherwise 0 or 1 from getIsWork
        // on the chosen level.
        if(groupCols!=null && groupCols.size()>0){
            return getIsWork(nowTime, groupCols);
        }else if (sscCols!=null && sscCols.size()>0){
            return getIsWork(nowTime, sscCols);
        }
        return -1;
    }

    private static int getIsWork(Date nowTime, DynamicObjectCollection cols) throws ParseException {
        int isWork = 0;
        // The date type of the first row decides for the whole collection, and only the first
        // row's times are read before the break; for a date type that is none of the three, every
        // row is passed over and 0 is returned.
        String datetype = cols.get(0).getString("dateentry.datetype");
        SimpleDateFormat SDFTIME = new SimpleDateFormat("HH:mm");
        for(DynamicObject obj:cols) {
            if (SscDateType.WORKDATE.getValue().equals(datetype)) {
                Date amStart = SDFTIME.parse(obj.getString("dateentry.timeentry.begintimeam"));
                Date amEnd = SDFTIME.parse(obj.getString("dateentry.timeentry.endtimeam"));
                Date pmStart = SDFTIME.parse(obj.getString("dateentry.timeentry.begintimepm"));
                Date pmEnd = SDFTIME.parse(obj.getString("dateentry.timeentry.endtimepm"));
                boolean amf = belongTime(amStart, amEnd, nowTime);
                boolean pmf = belongTime(pmStart, pmEnd, nowTime);
                if (amf || pmf) {
                    isWork = 1;
                }
                break;
            } else if (SscDateType.HALFWORKDATEAM.getValue().equals(datetype)) {
                // Half days read only the morning pair of fields here, and only the afternoon pair
                // in the next branch.
                Date amStart = SDFTIME.parse(obj.getString("dateentry.timeentry.begintimeam"));
                Date amEnd = SDFTIME.parse(obj.getString("dateentry.timeentry.endtimeam"));

                boolean amf = belongTime(amStart, amEnd, nowTime);
                if (amf) {
                    isWork = 1;
                }
                break;
            } else if (SscDateType.HALFWORKDATEPM.getValue().equals(datetype)) {
                Date pmStart = SDFTIME.parse(obj.getString("dateentry.timeentry.begintimepm"));
                Date pmEnd = SDFTIME.parse(obj.getString("dateentry.timeentry.endtimepm"));
                boolean pmf = belongTime(pmStart, pmEnd, nowTime);
                if (pmf) {
                    isWork = 1;
                }
                break;
            }
        }
        return isWork;
    }

    /**
     * Both ends are inclusive: with 09:00–12:00, nowTime 12:00 returns true and 12:01 returns
     * false. A range whose end is before its start, such as one crossing midnight, never matches.
     */
    public static boolean belongTime(Date beginTime,Date endTime,Date nowTime){
        Calendar date = Calendar.getInstance();
        date.setTime(nowTime);
        Calendar begin = Calendar.getInstance();
        begin.setTime(beginTime);
        Calendar end = Calendar.getInstance();
        end.setTime(endTime);
        if (date.compareTo(begin)>=0 && date.compareTo(end)<=0)
        {
            return true;
        }else{
            return false;
        }
    }

    /**
     * 根据参数获取工作日历设置相应的数据列表
     * @param orgId
     * @param groupId
     * @param nowDate
     * @return
     */
    public static DynamicObjectCollection getData(String orgId, String groupId,Date nowDate, List<Long> userIdList) {
        //工作中心id，职员组id，当前日期
        //查询条件
        QFilter filters = new QFilter("ssccenter", "=", NumberUtils.toLong(orgId,-1));
        // The level follows the arguments: a group id without users selects group-level rows, a
        // group id with users selects those users' employee-level rows in that group, and a null
        // group id selects center-level rows whatever the users. A non-numeric orgId or groupId
        // becomes -1.
        if(groupId!=null && (userIdList==null || userIdList.size()==0)){
            // 查询组的时间中心
            filters.and(new QFilter("dateentry.usergroup", "=", NumberUtils.toLong(groupId,-1)));
            filters.and(new QFilter("dateentry.level", "=", SscLevelType.GROUP.getValue()));
        }else if(groupId!=null && (userIdList!=null && userIdList.size()>0) ){
            // 个人当前组下的个人
            filters.and(new QFilter("dateentry.user", "in", userIdList));
            filters.and(new QFilter("dateentry.usergroup", "=", NumberUtils.toLong(groupId,-1)));
            filters.and(new QFilter("dateentry.level", "=", SscLevelType.EMPLOYEE.getValue()));
        }else {
            // 中心的时间段
            filters.and(new QFilter("dateentry.level", "=", SscLevelType.SSCCENTER.getValue()));
        }
        // Matches the exact date value, so callers pass a day with the time cleared, as
        // isPersonsWork does.
        filters.and(new QFilter("dateentry.date", "=", nowDate));
        // dateentry.timeentry.* brings in the fields read elsewhere, such as timetype and the
        // am/pm begin and end times.
        return QueryServiceHelper.query("ssc_workcalendarsetting",
                "id,dateentry.id,dateentry.level,dateentry.ssc,dateentry.usergroup,dateentry.datetype,dateentry.user,dateentry.timeentry.*", new QFilter[]{filters});
    }


    /**
     * @Descripation 根据人员组id,查询当前时间在工作时间内的用户，返回每个人员组对应的用户集合，
     * <p>在工作时间内是指工作日历中配置的工作时间段，忽略其他类型的时间段 (工作时间、加班时间、休息时间)
     * <p>返回的人员组中若没有满足条件的用户，将不返回此人员组的数据
     * @param userGroupIds 人员组唯一标识
     * @return java.util.Map 返回数据格式：key:人员组ID, value:在工作时间段内的用户ID列表
     */
    @Deprecated
    public static Map<Long, Set<Long>> queryUserOnWork(Set<Long> userGroupIds){
        // Uses the current moment of the server clock.
        return queryUserOnWork(userGroupIds, new Date());
    }
    
    /**
     * 
     *@param userGroupIds 人员组唯一标识
     *@param date 日期
     *@return 返回数据格式：key:人员组ID, value:在工作时间段内的用户ID列表
     */
    public static Map<Long, Set<Long>> queryUserOnWork(Set<Long> userGroupIds, Date date){
        // Null or empty input returns the immutable shared empty map rather than a new HashMap.
        if(CollectionUtils.isEmpty(userGroupIds)){
            log.info("params exception: userGroupIds is empty.");
            return Collections.emptyMap();
        }
        Map<Long, Set<Long>> resultMap = new HashMap<>(userGroupIds.size());
        // The arithmetic treats the key as year-month-day digits and the value as
        // hour-minute-second digits: a value of 143005 gives hhMM 1430, and the key loses its last
        // two digits for the month and keeps them for the day.
        Map.Entry<Integer, Integer> dateEntryMap = DateUtil.convertInteger(date);
        //当前年月
        int yyyyMM = dateEntryMap.getKey() / 100;
        //当前日
        int dd = dateEntryMap.getKey() % 100;
        //当前时分
        int hhMM = dateEntryMap.getValue() / 100;

        // user > 0 drops rows whose user id is zero or below; monthofyear selects the single month
        // that holds the day asked about.
        QFilter ugidFilter = new QFilter("usergroup", "in", userGroupIds);
        QFilter uidFilter = new QFilter("user", ">", 0);
        QFilter dateFilter = new QFilter("monthofyear", "=", yyyyMM);
        //根据条件从`ssc_userworkperiod`表中查询数据
        DynamicObjectCollection monthlyWorkPeriods = QueryServiceHelper.query("ssc_userworkperiod",
                "id,usergroup,user,monthlyworkperiod_tag", new QFilter[]{ugidFilter, uidFilter, dateFilter});
        for(DynamicObject monthlyPeriod : monthlyWorkPeriods){
            Long ugid = monthlyPeriod.getLong("usergroup");
            Long uid = monthlyPeriod.getLong("user");
            // Each row stores the whole month as a JSON list of per-day periods, deserialized here
            // on every call.
            List<DailyWorkPeriod> dailyWorkPeriods
                    = SerializationUtils.fromJsonStringToList(monthlyPeriod.getString("monthlyworkperiod_tag"), DailyWorkPeriod.class);
            //根据当前日获取人员单日的工作周期
            Optional<DailyWorkPeriod> optionalDwp = dailyWorkPeriods.stream().filter(p -> dd == p.getDay()).findFirst();
            // A user with no entry for the day, or no period covering the time, is skipped, so
            // groups with no working users are missing from the result.
            if(optionalDwp.isPresent()){
                //当前日期下的工作周期集合
                List<Map<String, Integer>> oneDayWorkPeriods = optionalDwp.get().getWorkPeriods();
                //判断当前时分是否在周期范围内
                Optional<Map<String, Integer>> optionalMap = oneDayWorkPeriods.stream().
                        filter(m -> m.get("start") <= hhMM && hhMM <= m.get("end")).findFirst();
                // Period bounds are HHmm integers and inclusive: start 900, end 1200 and hhMM 1200
                // counts as working.
                if(optionalMap.isPresent()){
                    // A set is created on the first hit for a group; a user listed under several
                    // groups appears in each matching group's set.
                    resultMap.computeIfAbsent(ugid, p -> new HashSet<>()).add(uid);
                }
            }
        }
        return resultMap;
    }
    

}
