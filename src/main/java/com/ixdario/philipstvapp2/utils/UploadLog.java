/*
 * Uploads a local log file to an S3 bucket through the AWS TransferUtility, then deletes the local
 * copy once the upload completes. uploadToS3 builds credentials and a client on every call and
 * picks a device identifier. It stores the file under a key made of the caller's date string and
 * that identifier; getAndroidId supplies the fallback identifier.
 */
package com.ixdario.philipstvapp2.utils;

import android.content.Context;
import android.os.StrictMode;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.CannedAccessControlList;
import com.example.nativelib.NativeLib;
import com.ixdario.philipstvapp2.JeevesApp;

import java.io.File;
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;

public class UploadLog {
    public static final String TAG = "UploadLog";
    public Context context;
    public String S3_BUCKET_NAME = "ptaandroidlog";
    public String S3_ACCESS_KEY = "";
    public String S3_SECRET_KEY = "";
    /**
     * Identifier used in the object key. uploadToS3 overwrites it with the MAC or Android ID when
     * either is non-empty; otherwise this value, or one from an earlier call, is kept.
     */
    public String deviceid = "00090FAA000102090FAA0001";

    public UploadLog(Context context) {
        this.context = context;
    }

    public void uploadToS3(final File file, final String currentDate) {
        Log.d(TAG," currentDate = "+currentDate);
        // Lifts StrictMode checks for the calling thread, so the work below is not flagged if it
        // runs on the main thread.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        S3_ACCESS_KEY = NativeLib.getAccessKey();
        S3_SECRET_KEY = NativeLib.getSecretKey();
        Log.d(TAG," S3 credentials loaded");
        BasicAWSCredentials credentials = new BasicAWSCredentials(S3_ACCESS_KEY, S3_SECRET_KEY);
        AmazonS3Client s3Client = new AmazonS3Client(credentials);
        // s3Key is the local path and appears only in log messages; the object key is built
        // separately.
        final String s3Key = file.getPath();
        Log.i(TAG, " File path = "+s3Key);
        TransferUtility transferUtility =
                TransferUtility.builder().
                        defaultBucket(S3_BUCKET_NAME).
                        context(context).
                        s3Client(s3Client).
                        build();
        if (!TextUtils.isEmpty(MacUtils.getMac(JeevesApp.getJeevesAppContext())))
        {
            deviceid = MacUtils.getMac(JeevesApp.getJeevesAppContext());
        } else if (!TextUtils.isEmpty(getAndroidId())){
            deviceid = getAndroidId();
        }
        Log.d(TAG, " deviceid = "+deviceid);
        // The object key is currentDate/deviceid/log.txt, so a second upload for the same date and
        // device replaces the earlier object.
        TransferObserver transferObserver = transferUtility.upload(S3_BUCKET_NAME, currentDate+"/"+deviceid+"/log.txt", file, CannedAccessControlList.Private);
        transferObserver.setTransferListener(new TransferListener() {
            @Override
            public void onStateChanged(int id, TransferState state) {
                if (state == TransferState.COMPLETED) {
                    Log.i(TAG, "Upload complete = " + s3Key);
                    // The local file is deleted only on COMPLETED; after an error it stays on
                    // disk.
                    file.delete();
                }
            }

            @Override
            public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                if (bytesTotal != 0)
                {
                    // Multiplying by 100.0 keeps the division in floating point, e.g. 512 of 2048
                    // bytes gives 25; the zero check avoids dividing by an unknown total.
                    int percentage = (int) (bytesCurrent * 100.0 / bytesTotal);
                    Log.i(TAG, "UPLOAD - - ID: " + id + ", percent done = " + percentage);
                }
            }

            @Override
            public void onError(int id, Exception ex) {
                Log.i(TAG, "ERROR - - ID: " + id + ", percent done = " +ex.getMessage());
            }
        });
    }

    /**
     * Returns "" when the lookup throws, which the caller treats like a missing ID and skips.
     */
    private String getAndroidId(){
        String mobileId="";
        try{
            mobileId = Settings.Secure.getString(JeevesApp.getJeevesAppContext().getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        }
        catch (Exception e)
        {
            TLog.d(TAG,  " mobileId getAndroidId = "+e.toString());
        }
        return mobileId;
    }

}
