/*
 * Writes a flat zip archive of one folder's regular files, each entry named by the file's bare
 * name; subfolders are not descended into.
 */
package com.obnelor.talklive.imsdk.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtil {
    /** Zips the files of a folder into zipPath. */
    public static void zipFolder(String srcDir, String zipPath) throws Exception {
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(zipPath))) {
            for (File file : new File(srcDir).listFiles()) {
                // Directories and other non-files are passed over.
                if (!file.isFile()) {
                    continue;
                }
                zip.putNextEntry(new ZipEntry(file.getName()));
                // The file stream closes after each entry, and try-with-resources closes the zip
                // stream even when a copy throws.
                try (FileInputStream in = new FileInputStream(file)) {
                    byte[] buffer = new byte[4096];
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        zip.write(buffer, 0, len);
                    }
                }
                zip.closeEntry();
            }
        }
    }
}
