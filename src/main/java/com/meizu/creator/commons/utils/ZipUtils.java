/*
 * Unpacks zip entries into a target folder and returns the regular files it wrote. unzipFile opens
 * the zip file and hands the stream to decompress, which rejects any entry whose canonical path
 * falls outside the folder and then copies each entry out.
 */
package com.meizu.creator.commons.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtils {
    /**
     * Unpacks the zip file into the folder (made when missing); returns the files written.
     */
    public static List<File> unzipFile(String zipFile, String folderPath) throws IOException {
        // The stream is opened before the try, so if the file can't be opened the exception
        // propagates and nothing needs closing.
        ZipInputStream in = new ZipInputStream(new FileInputStream(zipFile));
        try {
            return decompress(new File(folderPath), in);
        } finally {
            Utils.closeQuietly(in);
        }
    }

    /**
     * Writes each entry of the stream under dir.
     */
    public static List<File> decompress(File dir, ZipInputStream in) throws IOException {
        List<File> files = new ArrayList<>();
        ZipEntry entry;
        byte[] buffer = new byte[8192];
        String base = dir.getCanonicalPath();
        while ((entry = in.getNextEntry()) != null) {
            File out = new File(dir, entry.getName());
            String path = out.getCanonicalPath();
            // The separator is appended so that a sibling such as /data/xy doesn't pass for base
            // /data/x. An entry "../y" under /data/x resolves to /data/y and throws.
            if (!path.equals(base) && !path.startsWith(base + File.separator)) {
                throw new IOException("Entry is outside the target folder: " + entry.getName());
            }
            if (entry.isDirectory()) {
                out.mkdirs();
                continue;
            }
            // Parent folders are created here because a zip need not list directory entries before
            // the files inside them.
            out.getParentFile().mkdirs();
            OutputStream os = new FileOutputStream(out);
            try {
                int n;
                // read stops at the end of the current entry, not at the end of the zip, so only
                // this entry is copied.
                while ((n = in.read(buffer)) > 0) {
                    os.write(buffer, 0, n);
                }
            } finally {
                Utils.closeQuietly(os);
            }
            // Only regular files go into the list; directory entries are left out.
            files.add(out);
        }
        return files;
    }
}
