package com.lanraren.util;

import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FileUtil {

    /**
     * Two decimals with a '.' separator in every locale, so Double.valueOf parses its output.
     */
    public static DecimalFormat df = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));

    /**
     * Unpacks the zip into dir, creating folders; the stream is closed.
     */
    public static void unzipFile(InputStream inputStream, String dir) throws IOException {
        ZipInputStream zip = new ZipInputStream(inputStream);
        try {
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                File file = new File(dir, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                file.getParentFile().mkdirs();
                OutputStream out = new FileOutputStream(file);
                try {
                    IOUtils.copy(zip, out);
                } finally {
                    out.close();
                }
            }
        } finally {
            zip.close();
        }
    }

    public static void unzipFile(String zipPath, String dir) throws IOException {
        unzipFile(new FileInputStream(zipPath), dir);
    }

    /**
     * The size of a file or of a folder's files, in B (1), KB (2), MB (3) or GB (4).
     */
    public static double getFileOrFilesSize(File file, int sizeType) {
        return sizeOf(file) / Math.pow(1024, sizeType - 1);
    }

    private static long sizeOf(File file) {
        File[] files = file.listFiles();
        if (files == null) {
            return file.length();
        }
        long size = 0;
        for (File f : files) {
            size += sizeOf(f);
        }
        return size;
    }
}
