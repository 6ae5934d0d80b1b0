// Stand-in for the app's native bspatch wrapper (org.bspatch.BSPatchUtils), not served: hands classic BSDIFF40 patches on to jbsdiff (io.sigpipe:jbsdiff).
package org.bspatch;

import org.apache.commons.compress.compressors.CompressorException;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import io.sigpipe.jbsdiff.InvalidHeaderException;
import io.sigpipe.jbsdiff.Patch;

/**
 * Reads the old file and the patch fully into memory, then lets jbsdiff write the new file; any
 * failure surfaces as IOException, and a completed patch always returns 0.
 */
public class BSPatchUtils {

    /**
     * Writes newFile from oldFile and the patch. Returns 0; a missing file or a broken patch
     * throws IOException.
     */
    public static int patch(String oldFile, String newFile, String patchFile) throws IOException {
        byte[] oldBytes = readAll(new File(oldFile));
        byte[] patchBytes = readAll(new File(patchFile));
        OutputStream out = new BufferedOutputStream(new FileOutputStream(newFile));
        try {
            Patch.patch(oldBytes, patchBytes, out);
        } catch (CompressorException | InvalidHeaderException e) {
            throw new IOException("invalid patch " + patchFile, e);
        } finally {
            out.close();
        }
        return 0;
    }

    private static byte[] readAll(File file) throws IOException {
        long length = file.length();
        if (length > Integer.MAX_VALUE) {
            throw new IOException("file too large: " + file);
        }
        byte[] bytes = new byte[(int) length];
        InputStream in = new FileInputStream(file);
        try {
            int offset = 0;
            while (offset < bytes.length) {
                int read = in.read(bytes, offset, bytes.length - offset);
                if (read < 0) {
                    throw new IOException("file shorter than expected: " + file);
                }
                offset += read;
            }
        } finally {
            in.close();
        }
        return bytes;
    }
}
