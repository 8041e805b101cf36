/*
 * Writes app log entries to daily files on one background thread and ships them to S3 as zips, but
 * only while the server enables logging for this app version. init must run first: it sets the
 * context, size threshold and directory, and asks the server for the logging flag. Each write adds
 * to a running size estimate in KB. Reaching the threshold zips, clears and uploads the logs. An
 * enabled status check uploads when the last upload is over ten days old, or else retries leftover
 * zips.
 */
package com.ixdario.philipstvapp2.LogSys

import android.content.Context
import com.google.gson.Gson
import com.ixdario.philipstvapp2.TVEngine.Engine.ServerApi.ServerApi
import com.ixdario.philipstvapp2.TVEngine.Engine.ServerApi.base.BaseServerApi
import com.ixdario.philipstvapp2.TVEngine.Engine.ServerApi.entity.LogRespEntity
import com.ixdario.philipstvapp2.TVEngine.Utils.AppUtils
import com.ixdario.philipstvapp2.UIUtils.SharedPreferencesUtils
import java.io.File
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlin.jvm.JvmStatic

/**
 * writeLog api
 * uploadLog api
 */
class TpvLog {
    private var enableWriteLog = false
    private var logStoreSize = 0.0
    private lateinit var mContext: Context
    private var recordUploadLastTime: Long = 0
        get() {
            // Zero means not loaded yet, so the stored value is read from preferences on first
            // access; the setter persists every new value.
            if (field == 0L) {
                field = SharedPreferencesUtils.getObjectParam(mContext, "recordUploadLastTime", Long::class.java)?.toLong() ?: 0
            }
            return field
        }
        set(value) {
            SharedPreferencesUtils.setObjectParam(mContext, "recordUploadLastTime", value)
            field = value
        }

    /**
     * max upload file period  10天
     */

    private var MAXTIMEDURATION = (1000L * 60 * 60 * 24 * 10).toInt()

    private var LOGUPLOADTHRESHOLD = 10 * 1024
    /**
     * A single worker thread keeps writes in the order they were submitted.
     */
    private val fixedThreadPool: ExecutorService = Executors.newFixedThreadPool(1)

    companion object {
        @JvmStatic
        val instance by lazy {
            TpvLog()
        }
    }


    private val logFileManager by lazy {
        LogFileManager()
    }

    /**
     * init params
     */
    fun init(context: Context, uploadLogThresholdSizeKB: Int) {
        mContext = context
        // The threshold is compared with logStoreSize, which is in KB, so passing 10 starts
        // uploads at about 10 KB of logs.
        LOGUPLOADTHRESHOLD = uploadLogThresholdSizeKB
        val logSaveDir = logFileManager.init()
        logStoreSize = getFolderSize(File(logSaveDir)).toDouble()

        if (recordUploadLastTime == 0L) {
            recordUploadLastTime = System.currentTimeMillis()
        }

        checkLogStatus()
    }

    /**
     * server asset logEnable status
     */
    fun checkLogStatus() {
        ServerApi.instant.logEnable(object : BaseServerApi.ApiCallback<LogRespEntity> {

            override fun fail(code: Int, msg: String) {
                enableWriteLog = false
            }

            override fun success(body: LogRespEntity?) {
                val logEnable = body?.appVersionNumbersEnableLogging
                // Logging turns on only when the server enables it and lists the running app
                // version; a failed request turns it off.
                enableWriteLog = body?.isEnabledLogging == true && (logEnable?.contains(AppUtils.getAppVersion())
                    ?: false)
                if (enableWriteLog) {
                    uploadLogFilesIfNeed()
                }
            }
        })
    }

    /**
     * write log object
     */
    fun writeLog(obj: Any?) {
        // Each object is serialized to JSON with a trailing comma before it is queued.
        fixedThreadPool.submit {
            write(
                "${
                    Gson().toJson(
                        obj
                    )
                },"
            )
        }
    }

    /**
     * write log
     */
    fun writeLog(content: String) {
        fixedThreadPool.submit {
            write(content)
        }
    }

    /**
     * write log content
     */
    private fun write(content: String?) {
        if (!content.isNullOrEmpty() && enableWriteLog) {
            synchronized(this) {
                // The check runs before the write, so the entry that crosses the threshold stays
                // in the files and triggers the upload on the next write.
                if (logStoreSize >= LOGUPLOADTHRESHOLD) {
                    uploadLogFiles()
                }
                val appendContent = content + "\n"
                val status = logFileManager.writeFile(appendContent)
                if (status) {
                    // Character count over 1024 approximates KB; for example, a 2047-character
                    // entry plus its newline adds 2.0.
                    logStoreSize += appendContent.length / 1024.0
                }
            }
        }
    }

    /**
     * upload log file
     */
    private fun uploadLogFilesIfNeed() {
        if (!::mContext.isInitialized) return
        if (System.currentTimeMillis() - recordUploadLastTime > MAXTIMEDURATION) {
            uploadLogFiles()
        } else {
            //retry upload
            val zipLogFiles = logFileManager.getZipLogFiles()

            zipLogFiles?.let {
                it.forEach { file ->
                    LogFileUpload(mContext).uploadToS3(file) {

                    }
                }
            }
        }
    }

    @Synchronized
    private fun uploadLogFiles() {
        // The time down to the millisecond keeps each zip, and its upload key, apart from earlier
        // ones made the same day.
        val dateFormat = SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.ROOT)
        val logFileName = "log" + "_" + dateFormat.format(System.currentTimeMillis())

        // If zipping fails, nothing is deleted and the size counter is kept, so a later write
        // tries again.
        val file = logFileManager.LogFiles2Zip(logFileName) ?: return

        logStoreSize = 0.0
        logFileManager.deleteAllFiles()

        // The last-upload time advances only after the upload completes; a failed upload leaves
        // the zip for the retry branch of uploadLogFilesIfNeed.
        LogFileUpload(mContext).uploadToS3(file) {
            recordUploadLastTime = System.currentTimeMillis()
        }
    }

    private fun getFolderSize(directory: File): Long {
        var size: Long = 0
        val files = directory.listFiles() ?: return size
        for (file in files) {
            size += if (file.isDirectory) {
                getFolderSize(file)
            } else {
                file.length()
            }
        }
        // Returns KB by integer division, so each nested folder's total is floored before it is
        // added to its parent's sum.
        return size / 1024
    }
}
