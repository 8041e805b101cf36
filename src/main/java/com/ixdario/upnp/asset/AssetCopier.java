package com.ixdario.upnp.asset;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;

import com.ixdario.upnp.log.Alog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AssetCopier {
    private static final String LOG = AssetCopier.class.getSimpleName();

    /**
     * Copies asset items to external storage.
     * 
     * @param context
     *            Application context
     * @param sourcePath
     *            path to the assets folder
     * @param destinationPath
     *            destination folder for the assets
     * @return path to the location of the assets on external storage
     * @throws IOException
     */
    public static String copyToExternalStorage(Context context, String sourcePath, String destinationPath) throws IOException {
        String path = Environment.getExternalStorageDirectory() + "/Android/data/"
                + context.getPackageName() + "/files/" + destinationPath;

        new File(path).mkdirs();
        copyAssetItems(context, sourcePath, path);
        return path;
    }

    /**
     * Copies asset items to internal storage.
     * 
     * @param context
     *            Application context
     * @param sourcePath
     *            path to the assets folder
     * @param destinationPath
     *            destination folder for the assets
     * @return path to the location of the assets on internal storage
     * @throws IOException
     */
    public static String copyToInternalStorage(Context context, String sourcePath, String destinationPath) throws IOException {
        // getDir creates the folder if needed, and Android prefixes its name with "app_".
        File file = context.getDir(destinationPath, Context.MODE_PRIVATE);

        copyAssetItems(context, sourcePath, file.getAbsolutePath());
        return file.getAbsolutePath();
    }

    /**
     * Copies asset (file or directory) to destination path.
     * 
     * @param context
     *            Application context
     * @param path
     *            path to asset (file or directory)
     * @param destinationPath
     *            destination folder for the asset
     */
    public static void copyAssetItems(Context context, String path, String destinationPath) throws IOException {
        AssetManager assetManager = context.getAssets();
        String assets[] = null;

        assets = assetManager.list(path);

        // Only the children of path are copied, not path itself. Subfolders recurse into matching
        // folders created under destinationPath.
        for (String item : assets) {
            String assetPath = path + "/" + item;
            if (isAssetFile(context, assetPath)) {
                copyAssetFile(context, assetPath, destinationPath + "/" + item);
            } else {
                File f = new File(destinationPath, item);

                if (!f.exists()) {
                    // A folder that cannot be created is skipped together with everything inside
                    // it.
                    if (f.mkdirs()) {
                        copyAssetItems(context, assetPath, f.getAbsolutePath());
                    }
                } else {
                    copyAssetItems(context, assetPath, f.getAbsolutePath());
                }
            }
        }
    }

    private static boolean isAssetFile(Context context, String path) {
        InputStream inputStream = null;
        try {
            // An asset folder cannot be opened as a stream, so a failed open marks the path as a
            // folder. A missing path is treated the same way.
            inputStream = context.getAssets().open(path);
        } catch (IOException e) {
            return false;
        }
        try {
            // The stream is opened only to probe the path. A close error is logged and does not
            // change the result.
            inputStream.close();
        } catch (IOException ex) {
            Alog.i(LOG, "error in isAssetFile: " + ex.getMessage());
        }
        return true;
    }

    private static void copyAssetFile(Context context, String sourcePath, String destinationPath) throws IOException {
        File file = new File(destinationPath);
        // The destination is created or truncated before the source is opened, so existing files
        // are overwritten.
        OutputStream myOutput = new FileOutputStream(file);

        try {
            InputStream myInput = context.getAssets().open(sourcePath, AssetManager.ACCESS_BUFFER);
            int size = 0;
            // Copies in 30 KB chunks (30 * 1024 = 30720 bytes). read returns -1 at end of stream.
            byte[] buffer = new byte[30 * 1024];

            try {
                while ((size = myInput.read(buffer)) != -1) {
                    myOutput.write(buffer, 0, size);
                }
            } finally {
                // The nested finally blocks close both streams even when opening the source, a
                // read or a write throws.
                myInput.close();
            }
        } finally {
            myOutput.close();
        }
    }
}
