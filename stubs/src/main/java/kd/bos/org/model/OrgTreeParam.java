// Stand-in for the host platform: which part of an organisation view a tree query reads.
package kd.bos.org.model;

import java.util.ArrayList;
import java.util.List;

import kd.bos.orm.query.QFilter;

public class OrgTreeParam {
    private long id;
    private String orgViewNumber;
    private boolean buildRootNodeInRange;
    private List<QFilter> customFilterList = new ArrayList<>();

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getOrgViewNumber() {
        return orgViewNumber;
    }

    public void setOrgViewNumber(String orgViewNumber) {
        this.orgViewNumber = orgViewNumber;
    }

    public boolean isBuildRootNodeInRange() {
        return buildRootNodeInRange;
    }

    public void setBuildRootNodeInRange(boolean buildRootNodeInRange) {
        this.buildRootNodeInRange = buildRootNodeInRange;
    }

    public List<QFilter> getCustomFilterList() {
        return customFilterList;
    }

    public void setCustomFilterList(List<QFilter> customFilterList) {
        this.customFilterList = customFilterList;
    }
}
