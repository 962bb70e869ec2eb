package kd.ssc.task.business.condition;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Set;

import com.alibaba.fastjson.JSON;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.stub.Runner;
import kd.bos.stub.Store;

class ConditionDataQueryHelperTest {
    private final Runner runner = new Runner();

    @BeforeEach
    void load() throws IOException {
        Store.load(Files.readString(Path.of("examples/condition.json")));
    }

    @Test
    void theFieldsOfAConditionAreFoundByTheirNumberIfEnabled() {
        assertEquals(Set.of("amount", "company.number", "urgency"), result("ConditionFilterHelper.getFieldsOfCondition [22]", Set.class));
        assertEquals(Set.of(), result("ConditionFilterHelper.getFieldsOfCondition [23]", Set.class));
        assertEquals(Map.of("amount", 1, "company", 2),
                result("ConditionDataQueryHelper.queryFieldIdByNumber [[\"company.number\",\"amount\",\"remark\"]]", Map.class));
    }

    private <T> T result(String call, Class<T> type) {
        return JSON.parseObject(runner.exec("call kd.ssc.task.business.condition." + call).substring("result: ".length()), type);
    }
}
