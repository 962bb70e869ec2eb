package kd.ssc.task.formplugin.imports;

import java.util.HashSet;
import java.util.Set;

import com.alibaba.fastjson.JSON;

import org.apache.commons.lang3.StringUtils;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.BeforeImportDataEventArgs;
import kd.bos.form.IPageCache;
import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * Checks of import files shared by the module's import plug-ins.
 */
public class TaskImportHelper {

    /**
     * Refuses the row when an earlier row of the same file had the same value of the field. The values met so far
     * are kept in the import page's cache, one list per field; a blank value is not checked.
     */
    public static void checkUniqueForFieldInFile(AbstractFormPlugin plugin, String field, String value, BeforeImportDataEventArgs args) {
        if (StringUtils.isBlank(value)) {
            return;
        }
        IPageCache pageCache = plugin.getPageCache();
        // One cache entry per field name, so checks of different fields in the same file do not
        // mix.
        String cacheKey = "importfile_" + field;
        String cached = pageCache.get(cacheKey);
        // The cache keeps only strings, so the set is stored as a JSON array. The first row of a
        // field finds no entry and starts with an empty set.
        Set<String> values = cached == null ? new HashSet<>() : new HashSet<>(JSON.parseArray(cached, String.class));
        // add returns false for a value already met: that row is cancelled. Values are compared
        // exactly, so "A" and "a" count as different.
        if (!values.add(value)) {
            args.setCancel(true);
            args.addCancelMessage(0, -1, String.format(ResManager.loadKDString("导入文件中%1$s“%2$s”重复。", "TaskImportHelper_0",
                    "ssc-task-formplugin"), field, value));
            return;
        }
        // Written back after each new value, so the stored set grows with every distinct value of
        // the file.
        pageCache.put(cacheKey, JSON.toJSONString(values));
    }
}
