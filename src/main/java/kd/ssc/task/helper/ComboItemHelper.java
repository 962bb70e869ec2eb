package kd.ssc.task.helper;

import java.util.List;

import kd.bos.form.field.ComboItem;

/**
 * Picks values among the options of a filter column.
 */
public class ComboItemHelper {

    /**
     * The default centre among the centre options: the user's own organisation when it is one of
     * them, else the first; "-1" when there is none.
     */
    public static String getSscId(List<ComboItem> sscItems, long orgId) {
        for (ComboItem item : sscItems) {
            // Compared as text: the decimal form of orgId against the option value.
            if (String.valueOf(orgId).equals(item.getValue())) {
                return item.getValue();
            }
        }
        // Never null. An empty list gives "-1", and a null list throws.
        return sscItems.isEmpty() ? "-1" : sscItems.get(0).getValue();
    }
}
