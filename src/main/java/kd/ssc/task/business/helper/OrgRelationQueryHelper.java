package kd.ssc.task.business.helper;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * The relations of orgs to the shared service centre that works for them.
 */
public class OrgRelationQueryHelper {
    /**
     * The orgs that hand their work to the centre: the "from" orgs of the relations whose "to" org it is.
     */
    public static List<Long> getFromOrgList(long sscId) {
        // An org linked to the centre by several relations appears once, at its first position.
        return QueryServiceHelper.query("bos_org_orgrelation", "fromorg", new QFilter[]{new QFilter("toorg", "=", sscId)})
                .stream().map(row -> row.getLong("fromorg")).distinct().collect(Collectors.toList());
    }
}
