/*
 * Writes the contents of a folder into a zip file, recursing into subfolders. Entry names are
 * paths relative to the folder, joined with "/", and a subfolder gets its own entry only when it
 * is empty. Any I/O failure or unreadable folder stops the walk and yields false, leaving whatever
 * was already written in the zip file.
 */
package com.ixdario.philipstvapp2.UIUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class ZipUtils {
    /**
     * @param folderToZip 待压缩的文件夹路径
     * @param zipFile     压缩后的zip文件路径
     * @return true/false
     */
    public static boolean zipFolder(File folderToZip, File zipFile) {
        // Closing the streams at the end of the try writes the zip's closing records; an
        // IOException there is also reported as false.
        try (FileOutputStream fos = new FileOutputStream(zipFile);
             ZipOutputStream zos = new ZipOutputStream(fos)) {

            return addFolderToZip(folderToZip, zos);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * @param folder 待压缩的文件夹目录
     * @param zos    ZipOutputStream --->Zip
     * @return true/false
     */
    private static boolean addFolderToZip(File folder, ZipOutputStream zos) {
        return addFolderToZip(folder, "", zos);
    }

    private static boolean addFolderToZip(File folder, String prefix, ZipOutputStream zos) {
        File[] children = folder.listFiles();
        // listFiles gives null when the path is not a directory or cannot be read, and that aborts
        // the whole zip.
        if (children == null) {
            return false;
        }
        for (File child : children) {
            String[] childNames = child.list();
            if (child.isDirectory()) {
                // For a top-level folder "docs" the prefix becomes "docs/", so its file b.txt is
                // stored as "docs/b.txt"; a failure anywhere below stops this loop too.
                boolean addFolderSuccess = addFolderToZip(child, prefix + child.getName() + "/", zos);
                if (!addFolderSuccess) {
                    return false;
                }
                // Files inside a folder already imply it, so only an empty folder needs a
                // trailing-slash entry of its own to be kept.
                if (childNames != null && childNames.length == 0) {
                    ZipEntry zipEntry = new ZipEntry(prefix + child.getName() + "/");
                    try {
                        zos.putNextEntry(zipEntry);
                        zos.closeEntry();
                    } catch (IOException e) {
                        return false;
                    }
                }
            } else {
                try (FileInputStream fis = new FileInputStream(child)) {
                    // Entry names hold the file's path under folderToZip.
                    ZipEntry zipEntry = new ZipEntry(prefix + child.getName());
                    zos.putNextEntry(zipEntry);
                    byte[] buffer = new byte[1024];
                    int length;
                    // read returns -1 at end of file, so the loop copies the file in chunks of up
                    // to 1 KB until then.
                    while ((length = fis.read(buffer)) > 0) {
                        zos.write(buffer, 0, length);
                    }
                    zos.closeEntry();
                } catch (IOException e) {
                    return false;
                }
            }
        }
        return true;
    }
}
