package com.ixdario.philipstvapp2.device;

import com.ixdario.philipstvapp2.SingletonProxy;
import com.ixdario.philipstvapp2.TVEngine.Engine.Channel.ChannelDbItem;
import com.ixdario.philipstvapp2.TVEngine.Engine.Channel.ChannelItem;
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;

import java.io.File;
import java.util.List;
import java.util.Map;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.AppDevice;

/**
 * This class is responsible to download the channel logo
 *
 */
public abstract class AbsLogoDownloader {

    private static final String LOG = "AbsLogoDownloader";

    static final int MAX_TV_TO_STORE = 1; // Maximum number of TV for which logos can be maintained in Internal memory

    private static final String CHANNELLOGO = "/channellogo/";

    private final AppDevice mDevice; // Device for which the logo is to be downloaded

    private String mListType; // Hold the Type of Channel List like Antena/Cable etc

    private List<ChannelItem> mChannelList; // Hold the channel list for which logo need to be downloaded

    /**
     * constructor of the abstract class
     *
     * @param device Holds the appdevice of the logo for which is going to be downloaded
     */
    public AbsLogoDownloader(final AppDevice device) {
        super();
        mDevice = device;
    }

    /**
     * Method to get complete path for the Device
     * @param device AppDevice instance of the Device for which the complete path needs to be determined
     * @return String containing the complete path of a file
     */
    public static String getDeviceLogoPath(final AppDevice device){
        // The folder name is the serial number's String.hashCode, which can be negative, e.g. app
        // data path + "/channellogo/" + "-12345". No trailing separator is added, and a null
        // serial number throws.
        return getLogoParentPath()+device.getSerialNumber().hashCode();
    }

    /**
     * Method to retrieve parent path where logos of all TV will be stored
     * @return String containing parent path where logos of all TV will be stored
     */
    public static String getLogoParentPath(){
        return SingletonProxy.getAppDataPath() +CHANNELLOGO;
    }

    /**
     * Method called to start the logo download for the give type of channel list
     * @param ctype channel list DB item whose ID is used as the list type
     * @param mChannelList channels for which logos are downloaded
     * @param channellist map handed to the implementation's download
     */
    public final void startLogoDownload (ChannelDbItem ctype, List<ChannelItem> mChannelList, final Map<String, String> channellist){
        // Both fields are set before delegating so the subclass can read them through getListType
        // and getChannelList. A null ctype throws here.
        mListType = ctype.getID();
        this.mChannelList = mChannelList;
        TLog.i(LOG, "Logo download started for device: "+mDevice.getDeviceIPAddress()+",type: "+mListType);
        startLogoDownload(channellist);
    }

    /**
     * Fetches the logo of a channel when its file does not exist yet.
     *
     * @param _ccid channel id
     * @param _channeldb channel item
     * @return true if a fetch was started
     */
    protected final boolean fetchLogoIfNotPresent(final String _ccid, final ChannelItem _channeldb) {

        TLog.i(LOG, "fetchLogoIfNotPresent(" + _ccid + ")==> " + _channeldb);
        // The subclass returns null when it cannot build a path; that case only logs a warning and
        // returns false.
        String filename = getFileName(_ccid, _channeldb, mDevice);
        TLog.i(LOG, "fetchLogoIfNotPresent(" + _ccid + ")==> " + filename);
        if (filename != null) {
            File file = new File(filename);
            // An existing file is never fetched again, so a logo that changed on the TV keeps its
            // old file until that file is removed.
            if (!file.exists()) {
                TLog.v(LOG, "Downloading logo for:" + _ccid+ ":" + _channeldb + ", Path:"
                        + filename);
                // true means only that the fetch was handed to the subclass, not that it finished
                // or succeeded.
                fetchLogo(_ccid, _channeldb, filename);
                return true;
            } else {
                TLog.d(LOG, "Logo Present:" + _channeldb + ", Path:" + filename);
            }
        } else {
            TLog.w(LOG, "channelid for the given channel preset is null");
        }

        return false;
    }

    /**
     * Deletes the logo file of a channel if it exists.
     *
     * @param _ccid channel id
     * @param _channeldb channel item
     */
    protected void deleteLogo(final String _ccid, final ChannelItem _channeldb) {

        String filename = getFileName(_ccid, _channeldb, mDevice);
        // A null file name only logs a warning and nothing is deleted.
        if (filename != null) {
            File file = new File(filename);
            if (file.exists()) {
                TLog.d(LOG, "dele Logo for " + filename);
                file.delete();
            } else {
                TLog.d(LOG, "Logo not present, nothing to delete");
            }
        } else {
            TLog.w(LOG, "channelid for the given channel preset is null");
        }
    }


    /**
     * method that returns the App Device object
     *
     * @return AppDevice the actual device object
     */
    protected final AppDevice getDevice() {
        return mDevice;
    }

    /**
     * method to return listType
     *
     * @return String - List type
     */
    protected String getListType() {
        return mListType;
    }

    /**
     * Method that returns the actual channel list
     *
     * @return list of channels for which logo needs to be downloaded
     */
    protected List<ChannelItem> getChannelList() {
        return mChannelList;
    }

    /**
     * Method to get the file name for a channel
     *
     * @param channelid - Channel id arrive from the tv
     * @param chndbitem - Channel item
     * @param device    - Device for which logo download happens
     * @return String - Complete path name of the file
     */
    protected abstract String getFileName(final String channelid, final ChannelItem chndbitem, final AppDevice device);
    /**
     * service for fetching the logo
     *
     * @param _ccid channel id
     * @param _channelDb channel item
     * @param path file path where the logo is stored
     */
    protected abstract void fetchLogo(final String _ccid, final ChannelItem _channelDb, final String path);

    /**
     * method to stop the download of logo
     */
    public abstract void stopDownload();

    protected abstract void startLogoDownload(final Map<String, String> channelmap);


}
