/*
 * Uploads one file to an S3 bucket under a key made of the device id and the file name, and
 * deletes the local file once the transfer completes. Credentials come from a stored preference
 * or, when that is empty, from a decrypted bundled asset, and are split into an access key and a
 * secret. An optional stored endpoint overrides the region's endpoint. TransferUtility runs the
 * upload, and its listener reports completion to the caller's callback.
 */
package com.ixdario.philipstvapp2.LogSys

import android.content.Context
import android.os.StrictMode
import com.amazonaws.auth.BasicAWSCredentials
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility
import com.amazonaws.regions.Region
import com.amazonaws.regions.Regions
import com.amazonaws.services.s3.AmazonS3Client
import com.ixdario.philipstvapp2.Presenter.PTASdk
import com.ixdario.philipstvapp2.TVEngine.Utils.AppUtils
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog
import com.ixdario.philipstvapp2.UIUtils.SharedPreferencesUtils
import java.io.File

class LogFileUpload constructor(val context: Context) {
    var S3_BUCKET_NAME = "stvappandroidlog"
    var deviceid: String = AppUtils.getAndroidDeviceID()

    fun uploadToS3(file: File, successCallback: () -> Unit) {
        // Permits every operation, including disk and network access, on the calling thread while
        // credentials are read and the client is set up.
        StrictMode.setThreadPolicy(StrictMode.ThreadPolicy.Builder().permitAll().build())

        // A non-empty stored "s3_credentials" (access key and secret joined by "-") takes the place
        // of the asset.
        var s3Credentials = SharedPreferencesUtils.getObjectParam(context, "s3_credentials", String::class.java) ?: ""
        if (s3Credentials.isEmpty()) PTASdk.getPTAContext().assets.open("server_log.cert").bufferedReader().use {
            s3Credentials = AppUtils.decryptJsonResponse(it.readText())
        }
        val s3Keys = s3Credentials.split("-")
        // getOrNull yields null for a missing part instead of throwing when the text holds no
        // dash.
        var awsCredentials = BasicAWSCredentials(s3Keys.getOrNull(0), s3Keys.getOrNull(1))
        // Initialized the S3 client object
        var s3Client = AmazonS3Client(awsCredentials, Region.getRegion(Regions.EU_WEST_1))
        // A non-empty stored "s3_endpoint" replaces the region's endpoint.
        SharedPreferencesUtils.getObjectParam(context, "s3_endpoint", String::class.java)?.takeIf { it.isNotEmpty() }?.let { s3Client.setEndpoint(it) }

        // initialized the upload utility object
        var transferUtility = TransferUtility.builder()
            .context(context)
            .s3Client(s3Client)
            .build()

        // pass the bucket name, key name and the location to upload
        // from where the file is to be uploaded
        transferUtility
            .upload(S3_BUCKET_NAME, "$deviceid" + File.separator + file.name, file)
            .setTransferListener(object : TransferListener {
                override fun onProgressChanged(id: Int, bytesCurrent: Long, bytesTotal: Long) {

                }

                override fun onStateChanged(id: Int, state: TransferState) {
                    if (state == TransferState.COMPLETED) {
                        // The file is deleted and the callback runs only on COMPLETED. A failed or
                        // cancelled transfer keeps the file in the zip directory, where the next
                        // retry finds it.
                        file.delete()
                        successCallback()
                    }
                }

                override fun onError(id: Int, ex: Exception?) {
                    // Errors are only logged, and no callback is made.
                    TLog.i(this@LogFileUpload::class.simpleName, ex?.message)
                }
            })
    }
}
