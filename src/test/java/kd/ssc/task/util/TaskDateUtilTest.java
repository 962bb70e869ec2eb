package kd.ssc.task.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.util.TypeUtils;

class TaskDateUtilTest {
    @Test
    void rangesOfTheTimeRangeTypes() {
        Map<String, Date> custom = TaskDateUtil.getQueryTimeParams("9", TypeUtils.castToDate("2026-01-05 08:00:00"), TypeUtils.castToDate("2026-01-06"));
        assertEquals(TypeUtils.castToDate("2026-01-05 00:00:00"), custom.get("startdate"));
        assertEquals(TypeUtils.castToDate("2026-01-06 23:59:59.999"), custom.get("enddate"));
        assertTrue(TaskDateUtil.getQueryTimeParams("9", null, new Date()).isEmpty());
        assertTrue(TaskDateUtil.getQueryTimeParams("0", null, null).isEmpty());
        Map<String, Date> month = TaskDateUtil.getQueryTimeParams("2", null, null);
        Calendar monthAgo = Calendar.getInstance();
        monthAgo.setTime(month.get("enddate"));
        monthAgo.add(Calendar.MONTH, -1);
        assertEquals(monthAgo.getTime(), month.get("startdate"));
    }
}
