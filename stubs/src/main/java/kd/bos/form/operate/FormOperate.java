// Stand-in for the host platform: an operation of a form, with the variables it was given.
package kd.bos.form.operate;

import java.util.Map;

public class FormOperate extends AbstractOperate {
    private final Option option;

    public FormOperate(String operateKey, String entityId, Map<String, String> variables) {
        super(operateKey, entityId);
        this.option = new Option(variables);
    }

    public Option getOption() {
        return option;
    }

    /** The operation's variables. */
    public static class Option {
        private final Map<String, String> variables;

        Option(Map<String, String> variables) {
            this.variables = variables;
        }

        public String getVariableValue(String key, String defaultValue) {
            return variables.getOrDefault(key, defaultValue);
        }
    }
}
