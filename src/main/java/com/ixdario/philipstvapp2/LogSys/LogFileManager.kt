/*
 * Appends log text to one file per day inside a log directory under the app files root, and zips
 * that whole directory into a separate zip directory so it can be uploaded. init sets and creates
 * the log directory. writeFile builds the day's file name, makes sure the file exists, then
 * appends to it. LogFiles2Zip and deleteAllFiles act on that same directory, and the write, zip
 * and delete methods are synchronized on the instance so they do not interleave.
 */
package com.ixdario.philipstvapp2.LogSys

import com.ixdario.philipstvapp2.PTAApp
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog
import com.ixdario.philipstvapp2.UIUtils.FileIOUtils
import com.ixdario.philipstvapp2.UIUtils.ZipUtils
import java.io.File
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * safe thread log file write manager
 * one log file for each day
 */
class LogFileManager {
    private val LOGPREFIX = "log"
    private val ROOTDIR = PTAApp.context.filesDir.absolutePath
    private var mSaveDir = ROOTDIR + File.separator + "log_upload"
    private var mZipSaveDir = ROOTDIR + File.separator + "log_zip"

    /**
     * init log dir
     */
    fun init(saveDir: String? = mSaveDir): String? {
        // A null argument falls back to the files root, but the method returns the argument
        // itself, so the caller gets null in that case.
        mSaveDir = saveDir ?: ROOTDIR
        File(mSaveDir).mkdirs()
        return saveDir
    }

    /**
     * synchronized write log file
     */
    @Synchronized
    fun writeFile(content: String): Boolean {

        val dateFormat = SimpleDateFormat("yyyyMMdd", Locale.ROOT)
        // The name is log_ plus yyyyMMdd of the current time, so every write on the same day
        // appends to one file.
        val logFileName = "$LOGPREFIX" + "_" + dateFormat.format(System.currentTimeMillis()) + ".txt"
        // every day to create new txt
        val status = createLogFile(logFileName)
        TLog.e("LogFileManager", "=====> log file create status:${status}")
        if (status) {
            return FileIOUtils.writeFileFromString(File(mSaveDir, logFileName), content, true)
        }

        return false
    }

    @Synchronized
    fun LogFiles2Zip(zipName: String): File? {
        val zipFile = File(mZipSaveDir,zipName+".zip")
        zipFile.parentFile?.mkdirs()
        // Zips the whole log directory, so the zip holds every daily file written since the last
        // deleteAllFiles; null is returned when zipping reports failure.
        val zipStatus = ZipUtils.zipFolder(File(mSaveDir), zipFile)

        TLog.e("LogFileManager", "=====> zip folder status:${zipStatus}")
        return if (zipStatus) zipFile else null

    }

    @Synchronized
    fun deleteAllFiles(){
        FileIOUtils.deleteAllInDir(File(mSaveDir))
    }

    fun getZipLogFiles() : Array<File>? {
        return File(mZipSaveDir).listFiles { file ->
            file?.isFile ?: false
        }
    }

    /**
     * create log file
     */
    private fun createLogFile(fileName: String): Boolean {
        val logFile = File(mSaveDir, fileName)
        return FileIOUtils.createOrExistsFile(logFile)
    }
}
