/*
 * Works out which shared-service-center organizations the current user may use for a given entity
 * and app. getShareOrgIdSet intersects the organizations referenced by ssc_dutymanage rows of the
 * matching business types with the organizations of data view 12 that the permission service
 * grants the current user. getUserHasPerOrgId then picks one id from that result. Both lookups
 * read RequestContext, so calls need a current user and org.
 */
package kd.ssc.task.formplugin.taskpool.helper;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.AppMetadataCache;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.util.StringUtils;

public class ShareAuthService {
    private static final Log LOGGER = LogFactory.getLog(ShareAuthService.class);

    public static ShareAuthService getInstance() {
        return ShareAuthService.InstanceHolder.INSTANCE;
    }

    /**
     * The holder is initialized on the first getInstance call, and JVM class initialization
     * creates INSTANCE only once, even under concurrent calls.
     */
    private static class InstanceHolder {
        private static final ShareAuthService INSTANCE = new ShareAuthService();
    }


    //共享中心数据视角authviewid
    private static final long SHARE_ORG_VIEW_ID = 12L;

    /**
     *
     * 获取当前用户当前数据实体有权限的共享中心
     */
    private Set<Long> getUserHasPerShareOrg(String entityName, String appId) {
        List<Long> allShareOrgList = OrgUnitServiceHelper.getAllOrgByViewId(SHARE_ORG_VIEW_ID, false);

        LOGGER.info("ShareAuthService_getUserHasPerOrgId_{}_{}", entityName, allShareOrgList.size());

        Set<Long> allShareOrgSet = new HashSet<>(allShareOrgList);
        // An empty view returns early, so the permission service is not called.
        if (allShareOrgList.isEmpty()) {
            return new HashSet<>();
        }


        // Permissions are looked up by current user, view 12, the app's metadata id, the entity
        // name and the fixed id string in the last argument; a null result yields an empty set.
        HasPermOrgResult hasOrg = PermissionServiceHelper.getAllPermOrgs(RequestContext.get().getCurrUserId(), String.valueOf(SHARE_ORG_VIEW_ID),
                AppMetadataCache.getAppInfo(appId).getId(),
                entityName, "47150e89000000ac");

        if (hasOrg !=null  ){
            if (hasOrg.hasAllOrgPerm()) {
                LOGGER.info("ShareAuthService_hasAllOrgPerm");
                return allShareOrgSet;
            }

        }

        if (hasOrg !=null  ) {
            List<Long> hasPermOrgList = hasOrg.getHasPermOrgs();

            if (hasPermOrgList !=null &&  !hasPermOrgList.isEmpty()) {
                Set<Long> hasPermOrgSet = new HashSet<>(hasPermOrgList);

                Set<Long> resultSet = new HashSet<>(allShareOrgSet);
                // Without full permission, only view orgs also in the permitted list remain, e.g.
                // view {1,2,3} and permitted {2,3,4} give {2,3}; a null or empty list gives an
                // empty set.
                resultSet.retainAll(hasPermOrgSet);
                return resultSet;
            }
         }
        return new HashSet<>();
    }

    public Set<Long> getShareOrgIdSet(String entityName, String appId){

        // An empty appId becomes "ssc", and that value also feeds the permission lookup; "hstc"
        // selects business type "3", any other app "2", which getOrgSet widens to types "1" and
        // "2".
        String businessType="2";
        if (StringUtils.isEmpty(appId)){
            appId="ssc";
        }
        if ("hstc".equals(appId)){
            businessType="3";
        }


        Set<Long> orgSet = getOrgSet(businessType);
        Set<Long> userHasPerShareOrg = getUserHasPerShareOrg(entityName, appId);

        // 都有，则代表有权限获取
        orgSet.retainAll(userHasPerShareOrg);

        return orgSet;
    }


    private Set<Long> getOrgSet(String businessType){
        if (StringUtils.isEmpty(businessType)) {
            return new HashSet<>();
        }

        QFilter type;
        if ("3".equals(businessType)) {
            type = new QFilter("sscbusinesstype", "=", businessType);
        } else {
            Set<String> set=new HashSet<>();
            set.add("1");
            set.add("2");
            type = new QFilter("sscbusinesstype", "in", set);
        }

        // Each matching duty-management row adds its sscorg id; duplicates collapse in the set.
        DynamicObject[] dutyManageArr = BusinessDataServiceHelper.load("ssc_dutymanage", "id,sscorg.id", new QFilter[]{type});

        if (dutyManageArr == null || dutyManageArr.length == 0) {
            return new HashSet<>();
        }

        return Arrays.stream(dutyManageArr).map(dutyManage -> dutyManage.getLong("sscorg.id")).collect(Collectors.toSet());

    }


    /**
     * Returns 0 when no permitted center exists, the request's org id when it is in the set, else
     * the smallest id, e.g. {5,9} with org 7 gives 5.
     */
    public long getUserHasPerOrgId(String entityName, String appId) {
        Set<Long> userHasPerShareOrg = getShareOrgIdSet(entityName, appId);

        if (userHasPerShareOrg.isEmpty()){
            return 0;
        }

        long userOrgID = RequestContext.get().getOrgId();
        if (userHasPerShareOrg.contains(userOrgID)){
            return userOrgID;
        }
        return userHasPerShareOrg.stream().min(Long::compareTo).orElse(0L);

    }

}
