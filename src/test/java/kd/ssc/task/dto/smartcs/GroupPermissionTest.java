/*
 * Checks GroupPermission.checkPermission, which returns null when the user holds the permission
 * and otherwise a message naming it. A permission is built from an item id and a
 * MultiLangEnumBridge whose description goes into the message. The data is reloaded from
 * examples/dispatchorg.json before each test.
 */
package kd.ssc.task.dto.smartcs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.stub.Runner;
import kd.bos.stub.Store;
import kd.ssc.enums.MultiLangEnumBridge;

class GroupPermissionTest {
    /**
     * Permission item id used for the view permission.
     */
    private static final String VIEW = "47150e89000000ac";

    @BeforeEach
    void load() throws IOException {
        Store.load(Files.readString(Path.of("examples/dispatchorg.json")));
    }

    @Test
    void noPermissionGivesTheMessageWithThePermissionsDescription() {
        // Over the Runner the constructor arguments are the item id and the bridge as JSON,
        // followed by the app "som" and centre 100; the user lacks this edit item, so the message
        // comes back.
        String shown = new Runner().exec("call " + GroupPermission.class.getName() + ".checkPermission [\"4715a0df000000ac\","
                + " {\"description\": \"修改\", \"resourceId\": \"GroupPermission_edit\", \"systemType\": \"ssc-task-formplugin\"}, \"som\", 100]");
        assertEquals("result: \"无“人员管理”的“修改”权限，请联系管理员。\"", shown);
    }

    @Test
    void theSomAppStandsForABlankAppAndThePermissionHoldsOnlyOnThePermittedCentre() {
        GroupPermission view = new GroupPermission(VIEW, new MultiLangEnumBridge("查看", "GroupPermission_view", "ssc-task-formplugin"));
        // A blank app and "som" give the same answer, and the view permission holds on centre 100
        // but not on 101, even with a null app.
        assertNull(view.checkPermission("", 100L));
        assertNull(view.checkPermission("som", 100L));
        assertEquals("无“人员管理”的“查看”权限，请联系管理员。", view.checkPermission(null, 101L));
    }
}
