/*
 * Loads examples/editforms.json into the Store for the edit form tests, turning a read failure
 * into an unchecked exception so callers need no throws clause.
 */
package kd.ssc.task.formplugin;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

import kd.bos.stub.Store;

/** The README's example data of the edit forms. */
public class EditFormsExample {
    public static void load() {
        try {
            Store.load(Files.readString(Path.of("examples/editforms.json")));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
