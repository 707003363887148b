/*
 * Measures a file or a whole directory tree and converts the byte count to bytes, KB, MB or GB
 * with two decimals. getFileSize chooses the single-file or directory path. getDirectoryLength
 * recurses and sums readFileLength over each file, and formatSize scales the total. Any exception
 * along the way makes the result 0.
 */
package com.pelnotra.bassbooster.util;

import java.io.File;
import java.io.FileInputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class FileSizeUtil {
    public static double getFileSize(String path, int unit) {
        long length;
        File file = new File(path);
        try {
            if (file.isDirectory()) {
                length = getDirectoryLength(file);
            } else {
                length = readFileLength(file);
            }
        } catch (Exception e) {
            // One failure anywhere in a tree discards the partial sum, so the whole result is 0.
            length = 0;
            e.printStackTrace();
        }
        return formatSize(length, unit);
    }

    private static long readFileLength(File file) throws Exception {
        if (file.exists()) {
            try (FileInputStream in = new FileInputStream(file)) {
                return in.available();
            }
        }
        // A path that does not exist is created as an empty file and counts as 0 bytes; a failed
        // create throws up to getFileSize.
        file.createNewFile();
        return 0;
    }

    private static long getDirectoryLength(File file) throws Exception {
        long length = 0;
        // If listFiles returns null, reading its length throws and getFileSize reports 0.
        File[] listFiles = file.listFiles();
        int i = 0;
        while (i < listFiles.length) {
            // Subdirectories recurse, and plain files add their own length.
            length = listFiles[i].isDirectory() ? length + getDirectoryLength(listFiles[i]) : length + readFileLength(listFiles[i]);
            i++;
        }
        return length;
    }

    // unit: 1 = bytes, 2 = KB, 3 = MB, 4 = GB
    private static double formatSize(long length, int unit) {
        // US symbols force a '.' decimal separator, which Double.parseDouble needs to parse.
        // Example: 1536 bytes at unit 2 gives "1.50", which parses to 1.5. Any unit outside 1 to 4
        // gives 0.
        DecimalFormat decimalFormat = new DecimalFormat("#.00", DecimalFormatSymbols.getInstance(Locale.US));
        switch (unit) {
            case 1:
                return Double.parseDouble(decimalFormat.format((double) length));
            case 2:
                return Double.parseDouble(decimalFormat.format(length / 1024.0d));
            case 3:
                return Double.parseDouble(decimalFormat.format(length / 1048576.0d));
            case 4:
                return Double.parseDouble(decimalFormat.format(length / 1073741824.0d));
            default:
                return 0.0d;
        }
    }
}
