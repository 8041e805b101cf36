package com.ixdario.philipstvapp2.UIUtils;

import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * File helpers of the diagnostic log files.
 */
public class FileIOUtils {
    private static final String TAG = FileIOUtils.class.getSimpleName();

    /**
     * Writes content to file, after what it holds when append is true. Creates the file first.
     */
    public static boolean writeFileFromString(File file, String content, boolean append) {
        if (file == null || content == null || !createOrExistsFile(file)) {
            return false;
        }
        try (FileWriter writer = new FileWriter(file, append)) {
            writer.write(content);
            return true;
        } catch (IOException e) {
            TLog.e(TAG, "write " + file + " failed: " + e.getMessage());
            return false;
        }
    }

    /**
     * True when file exists as a file afterwards; its folders are made as needed.
     */
    public static boolean createOrExistsFile(File file) {
        if (file == null) {
            return false;
        }
        if (file.exists()) {
            return file.isFile();
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            return false;
        }
        try {
            return file.createNewFile();
        } catch (IOException e) {
            TLog.e(TAG, "create " + file + " failed: " + e.getMessage());
            return false;
        }
    }

    /**
     * Deletes everything inside dir and keeps dir itself. True when all went; a missing dir
     * counts as empty.
     */
    public static boolean deleteAllInDir(File dir) {
        if (dir == null) {
            return false;
        }
        File[] files = dir.listFiles();
        if (files == null) {
            return !dir.exists() || dir.isDirectory();
        }
        boolean deleted = true;
        for (File file : files) {
            if (file.isDirectory() && !deleteAllInDir(file)) {
                deleted = false;
            }
            if (!file.delete()) {
                deleted = false;
            }
        }
        return deleted;
    }
}
