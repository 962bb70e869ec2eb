// Stand-in for the host platform: the temporary file cache; its files are files of this machine and a url is the file's path.
package kd.bos.cache;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

public class TempFileCache {
    /** Writes the stream to a new temporary file called {@code name} and gives its path; the timeout is not kept. */
    public String saveAsFullUrl(String name, InputStream in, int timeout) {
        try {
            Path file = Files.createTempDirectory("tempfile").resolve(name);
            Files.copy(in, file);
            return file.toString();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Opens the file that the url names. */
    public InputStream getInputStream(String url) {
        try {
            return Files.newInputStream(Path.of(url));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
