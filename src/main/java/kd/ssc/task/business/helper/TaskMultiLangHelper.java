package kd.ssc.task.business.helper;

import org.apache.commons.lang3.StringUtils;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.OrmLocaleValue;

/**
 * Multi-language values of the task module.
 */
public class TaskMultiLangHelper {

    private static final String DEFAULT_LANG = "zh_CN";

    /**
     * Gives a multi-language value a text in the user's language when it has none: the default language's text,
     * else its first text. A value without any text stays as it is.
     */
    public static OrmLocaleValue setLocaleValueDefault(OrmLocaleValue value) {
        if (value == null || value.isEmpty()) {
            return value;
        }
        String lang = RequestContext.get().getLang().toString();
        // Only a blank text in the current language is filled in. An existing text is never
        // overwritten.
        if (StringUtils.isBlank(value.get(lang))) {
            // Example: a user in en_US with only a zh_CN text gets that text copied to en_US. The
            // value is changed in place and also returned.
            String text = StringUtils.isNotBlank(value.get(DEFAULT_LANG)) ? value.get(DEFAULT_LANG)
                    : value.values().stream().filter(StringUtils::isNotBlank).findFirst().orElse(null);
            if (text != null) {
                value.put(lang, text);
            }
        }
        return value;
    }
}
