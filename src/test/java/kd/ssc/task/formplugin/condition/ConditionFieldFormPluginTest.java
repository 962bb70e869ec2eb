/*
 * Tests the condition-field form and its combo-item dialog against the condition example file,
 * which the other condition tests also load through loadExample. Combo items edited in the dialog
 * are saved both as captions and as JSON. Leaving the combo or base-data type clears what belonged
 * to that type. Import turns "key:name" text into combo items and refuses bad rows with a message
 * naming the rule.
 */
package kd.ssc.task.formplugin.condition;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import com.alibaba.fastjson.JSON;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.stub.Runner;
import kd.bos.stub.Store;

class ConditionFieldFormPluginTest {
    /**
     * Prefix the condition tests use to build plugin class names.
     */
    static final String PACKAGE = "kd.ssc.task.formplugin.condition.";
    private final Runner runner = new Runner();

    /** The README's example data. */
    static void loadExample() throws IOException {
        Store.load(Files.readString(Path.of("examples/condition.json")));
    }

    @BeforeEach
    void load() throws IOException {
        loadExample();
    }

    private static DynamicObject field(long id) {
        return Store.find("ssc_condition_field", id);
    }

    @Test
    void comboItemsEditedInTheDialogAreSavedAsCaptionsAndJson() {
        // Opens the combo-item dialog with field 3's stored item JSON as its value.
        runner.exec("open ssc_comboitem " + PACKAGE + "ComboItemEditFormPlugin value=" + field(3).getString("comboitemjson_tag"));
        runner.exec("set caption 特急 1");
        runner.exec("set value :=\"\" 0");
        // Emptying row 0's value drops that row, so only item 2 returns, now captioned 特急.
        assertTrue(runner.exec("op savecheck").startsWith("returned to parent: {\"value\":[{\"Value\":\"2\",\"Caption\":\"特急\"}]}"));

        runner.exec("open ssc_condition_field " + PACKAGE + "ConditionFieldFormPlugin pk=3");
        assertTrue(runner.exec("click comboitem").contains("form opened: ssc_comboitem"));
        runner.exec("return {\"value\":[{\"Value\":\"2\",\"Caption\":\"特急\"},{\"Value\":\"1\",\"Caption\":\"普通\"}]}");
        // Saving stores the captions joined by commas, and the items in their returned order under
        // "items".
        runner.exec("op save");
        assertEquals("特急,普通", field(3).getString("comboitemjson"));
        assertEquals("{\"items\":[{\"Value\":\"2\",\"Caption\":\"特急\"},{\"Value\":\"1\",\"Caption\":\"普通\"}]}", field(3).getString("comboitemjson_tag"));
    }

    @Test
    void leavingComboOrBaseDataClearsWhatBelongsToTheOldType() {
        runner.exec("open ssc_condition_field " + PACKAGE + "ConditionFieldFormPlugin pk=3");
        // Switching field 3 from combo to text clears both combo columns on save.
        runner.exec("set fieldtype text");
        runner.exec("op save");
        assertNull(field(3).get("comboitemjson_tag"));
        assertNull(field(3).get("comboitemjson"));
        // Field 2 opens with its type disabled, yet setting it to decimal and saving clears
        // basedatatype.
        assertTrue(runner.exec("open ssc_condition_field " + PACKAGE + "ConditionFieldFormPlugin pk=2").startsWith("disabled: fieldtype"));
        runner.exec("set fieldtype decimal");
        runner.exec("op save");
        assertNull(field(2).get("basedatatype"));
    }

    @Test
    void importTurnsKeyNameTextIntoComboItemsAndRefusesBadRows() {
        runner.exec("open ssc_condition_field " + PACKAGE + "ConditionFieldFormPlugin");
        assertTrue(runner.exec("import {\"number\":\"level\",\"fieldtype\":\"combo\",\"comboitem\":\"a:高,b:低\",\"basedatatype\":{\"number\":\"bos_org\"}}")
                .startsWith("imported"));
        DynamicObject level = Store.select("ssc_condition_field", null).stream().filter(f -> "level".equals(f.getString("number"))).findFirst().get();
        // Both sides are parsed so that key order in the stored JSON does not matter.
        assertEquals(JSON.parse("{\"items\":[{\"Value\":\"a\",\"Caption\":\"高\"},{\"Value\":\"b\",\"Caption\":\"低\"}]}"), JSON.parse(level.getString("comboitemjson_tag")));
        assertNull(level.get("basedatatype"));
        assertEquals("import refused: 下拉项的key不能重复。", runner.exec("import {\"fieldtype\":\"combo\",\"comboitem\":\"a:高,a:低\"}"));
        assertEquals("import refused: 下拉项的value不能重复。", runner.exec("import {\"fieldtype\":\"combo\",\"comboitem\":\"a:高,b:高\"}"));
        // "a:b:c" is not a key:value pair, so the refusal quotes the expected format.
        assertTrue(runner.exec("import {\"fieldtype\":\"combo\",\"comboitem\":\"a:b:c\"}").contains("请按照：key1:value1,key2:value2"));
        // A 51-character caption is one over the limit of 50.
        assertEquals("import refused: 下拉项的key和value长度不能超过50。", runner.exec("import {\"fieldtype\":\"combo\",\"comboitem\":\"a:" + "x".repeat(51) + "\"}"));
        assertEquals("import refused: 当字段类型为下拉列表时，下拉项必录。", runner.exec("import {\"fieldtype\":\"combo\"}"));
        // A base-data field without a base-data type is refused.
        assertEquals("import refused: 当字段类型为基础资料时，基础资料类型必录。", runner.exec("import {\"fieldtype\":\"basedata\"}"));
    }
}
