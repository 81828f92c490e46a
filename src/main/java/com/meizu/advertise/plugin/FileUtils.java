/*
 * Static file helpers for the plugin code: creating nested directories, deleting recursively,
 * copying and moving through a temporary file, and reading or writing whole files as strings.
 * Failures surface as plain Exceptions. The stream helpers close their streams in finally blocks,
 * even when an error occurs.
 */
package com.meizu.advertise.plugin;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    /**
     * Each name goes one level deeper. For example, resolveDir(base, "a", "b") yields base/a/b,
     * creating a and then b if they are missing, and throws if a missing level cannot be created.
     */
    public static File resolveDir(File parent, String... names) throws Exception {
        File dir = parent;
        for (String name : names) {
            dir = new File(dir, name);
            if (dir.exists() == false && !dir.mkdirs()) {
                throw new Exception("mkdirs fail");
            }
        }
        return dir;
    }

    /**
     * Missing files are ignored. Directories are emptied depth-first before deletion, because
     * File.delete fails on a non-empty directory.
     */
    public static void delete(File file) throws Exception {
        if (file.exists() == false) {
            return;
        }
        if(file.isDirectory()) {
            deleteChildren(file);
        }
        if (!file.delete()) {
            throw new Exception("delete file fail: " + file.getAbsolutePath());
        }
    }

    public static void deleteChildren(File file) throws Exception {
        File[] children = file.listFiles();
        if(children != null) {
            for(File child : children) {
                delete(child);
            }
        }
    }

    /**
     * Data goes into target.tmp beside the target and is renamed over it only after the copy
     * finishes. If the copy fails, the old target stays in place. copyStream closes both streams.
     */
    public static void copyStreamToFile(InputStream input, File target) throws Exception {
        File tmp = new File(target.getParentFile(), target.getName() + ".tmp");
        OutputStream output = new FileOutputStream(tmp);
        copyStream(input, output);
        // The existing target is removed first because File.renameTo is not guaranteed to replace
        // an existing file.
        delete(target);
        if (!tmp.renameTo(target)) {
            throw new Exception("rename file fail: " + target.getAbsolutePath());
        }
    }

    public static void copy(File src, File target) throws Exception {
        InputStream input = new FileInputStream(src);
        copyStreamToFile(input, target);
    }

    /**
     * The source is deleted only after the copy succeeds.
     */
    public static void move(File src, File target) throws Exception {
        copy(src, target);
        delete(src);
    }

    /**
     * Both streams are closed in the finally block, so callers must not reuse them after this
     * call.
     */
    public static void copyStream(InputStream input, OutputStream output) throws Exception {
        try {
            byte[] buffer = new byte[2048];
            int bytesRead;
            while ((bytesRead = input.read(buffer)) != -1) {
                output.write(buffer, 0, bytesRead);
            }
            output.flush();
        } finally {
            closeQuietly(output);
            closeQuietly(input);
        }
    }


    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception e) {
            //ignore
        }
    }

    public static void writeString(String text, File file) throws Exception {
        FileOutputStream output = null;
        try {
            output = new FileOutputStream(file);
            // getBytes here and toString in readString both use the platform default charset, so
            // readString returns what writeString stored.
            output.write(text.getBytes());
            output.flush();
        } finally {
            closeQuietly(output);
        }
    }

    public static String readString(File file) throws Exception {
        FileInputStream input = null;
        ByteArrayOutputStream output = null;
        try {
            input = new FileInputStream(file);
            output = new ByteArrayOutputStream();
            byte[] buffer = new byte[2048];
            int bytesRead;
            while ((bytesRead = input.read(buffer)) != -1) {
                output.write(buffer, 0, bytesRead);
            }
            output.flush();
            return output.toString();
        } finally {
            closeQuietly(output);
            closeQuietly(input);
        }
    }
}
