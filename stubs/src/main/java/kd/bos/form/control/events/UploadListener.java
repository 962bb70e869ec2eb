// Stand-in for the host platform: a listener of an attachment panel's uploads.
package kd.bos.form.control.events;

public interface UploadListener {
    default void afterUpload(UploadEvent evt) {
    }

    default void afterRemove(UploadEvent evt) {
    }
}
