// Stand-in for the host platform: an attachment panel; the runner's upload command uploads a file of this
// machine. Its attachments are maps with the file's "name" and "url" (its path).
package kd.bos.form.control;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.control.events.UploadListener;

public class AttachmentPanel extends Control {
    private final List<UploadListener> uploadListeners = new ArrayList<>();
    private final List<Map<String, Object>> attachmentData = new ArrayList<>();

    public List<Map<String, Object>> getAttachmentData() {
        return attachmentData;
    }

    public void addUploadListener(UploadListener listener) {
        uploadListeners.add(listener);
    }

    /** The user uploads the file: the listeners get its url (its path) and name. */
    public void upload(Path file) {
        Map<String, Object> attachment = new HashMap<>();
        attachment.put("url", file.toAbsolutePath().toString());
        attachment.put("name", file.getFileName().toString());
        attachmentData.add(attachment);
        uploadListeners.forEach(listener -> listener.afterUpload(new UploadEvent(this, new Object[] {attachment})));
    }

    /** The user removes the uploaded files. */
    public void remove() {
        UploadEvent event = new UploadEvent(this, attachmentData.toArray());
        attachmentData.clear();
        uploadListeners.forEach(listener -> listener.afterRemove(event));
    }
}
