// Stand-in for the host platform: an attachment panel; the files the user uploaded to it, each a map with its "name".
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AttachmentPanel extends Control {
    private final List<Map<String, Object>> attachmentData = new ArrayList<>();

    public List<Map<String, Object>> getAttachmentData() {
        return attachmentData;
    }
}
