/*
 * Static helpers for local files. They resolve a relative path next to a base file, check external
 * storage state and whether a file exists, and add a trailing separator. They also detect file:
 * URLs and read a file, whole or up to a limit, into an in-memory stream. Every method that takes
 * a string returns a default value instead of failing when it gets null.
 */
package com.mivorio.dev133737.app131212;

import android.os.Environment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class FileUtils {

    // Resolves path against the directory of basePath; file: URLs are returned unchanged
    public static String resolvePath(String path, String basePath) {
        String result = "";
        if (path != null) {
            if (isFileUrl(path)) {
                result = path;
            } else {
                int separatorIndex;
                String substring = "";
                // The index must be above 0, so a base with no separator or with only a leading
                // one (such as "/a.txt") gives no directory and the result stays "". Example: path
                // "b.png" with base "/x/y/a.html" gives "/x/y/b.png".
                if (basePath != null && (separatorIndex = basePath.lastIndexOf(File.separator)) > 0) {
                    substring = basePath.substring(0, separatorIndex);
                }
                if (substring != null && substring.length() > 0) {
                    result = substring + File.separator + path;
                }
            }
        }
        return result;
    }

    public static boolean isExternalStorageReadable() {
        boolean result = true;
        String state = Environment.getExternalStorageState();
        // Both "mounted" and "mounted_ro" count as readable.
        if (!"mounted".equals(state)) {
            result = "mounted_ro".equals(state);
        }
        return result;
    }

    public static boolean isExternalStorageWritable() {
        return "mounted".equals(Environment.getExternalStorageState());
    }

    public static boolean fileExists(String fileName) {
        boolean result = false;
        if (fileName != null && fileName.length() > 0) {
            String path = fileName.replaceFirst("file://", "/");
            if (new File(path).exists()) {
                result = true;
            }
            return result;
        }
        return result;
    }

    public static String ensureTrailingSeparator(String path) {
        String result = File.separator;
        if (path != null) {
            result = path;
            // Appends a separator unless the last separator is already the final character:
            // "/data" gives "/data/", and "/data/" stays unchanged. An empty string stays empty
            // because both sides are -1.
            if (path.lastIndexOf(File.separatorChar) != path.length() - 1) {
                result = result + File.separator;
            }
        }
        return result;
    }

    /**
     * A readLimit of zero or less reads the whole file. A positive limit is checked only after
     * each 8192-byte chunk, so the bytes returned can exceed it by up to one chunk.
     */
    static ByteArrayInputStream openFileStream(String absolutePath, int readLimit) throws IOException {
        ByteArrayInputStream inputStream = null;
        FileInputStream stream = null;
        if (absolutePath != null) {
            stream = new FileInputStream(absolutePath);
            try {
                inputStream = new ByteArrayInputStream(readStream(stream, readLimit));
            } finally {
                stream.close();
            }
        }
        return inputStream;
    }

    public static boolean isFileUrl(String url) {
        // Case-insensitive prefix test; the length check guards substring(0, 5). For example,
        // "FILE:/x" matches, and so does "file:" alone.
        return url != null && url.length() > 4 && "file:".equalsIgnoreCase(url.substring(0, 5));
    }

    private static byte[] readStream(InputStream inputStream, int maxLength) throws IOException {
        ByteArrayOutputStream outputBuffer = new ByteArrayOutputStream();
        byte[] temp = new byte[8192];
        int bytesRead = 0;
        int total = 0;
        while (true) {
            bytesRead = inputStream.read(temp);
            if (bytesRead != -1) {
                outputBuffer.write(temp, 0, bytesRead);
                total += bytesRead;
                if (maxLength > 0 && total >= maxLength) {
                    break;
                }
            } else {
                break;
            }
        }
        return outputBuffer.toByteArray();
    }
}
