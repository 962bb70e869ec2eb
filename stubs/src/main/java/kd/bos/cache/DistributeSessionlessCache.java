// Stand-in for the host platform: a cache shared by the servers; holds the values of its region that the
// data file gives under "cache": {"<region>": {"<key>": "<value>"}}.
package kd.bos.cache;

import com.alibaba.fastjson.JSONObject;

import kd.bos.stub.Store;

public class DistributeSessionlessCache {
    private final String region;

    public DistributeSessionlessCache(String region) {
        this.region = region;
    }

    public String get(String key) {
        JSONObject values = Store.cache().getJSONObject(region);
        return values == null ? null : values.getString(key);
    }
}
