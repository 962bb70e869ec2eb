// Stand-in for the host platform: a plug-in named in a form's metadata.
package kd.bos.entity.plugin;

public class Plugin {
    private final String className;

    public Plugin(String className) {
        this.className = className;
    }

    public String getClassName() {
        return className;
    }
}
