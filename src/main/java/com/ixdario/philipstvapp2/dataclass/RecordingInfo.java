/*
 * Describes one recording, or a scheduled recording, as a playable item: its id, type string,
 * name, channel and event details, programme and actual UTC times, padding, episode numbers,
 * conflicts and resolve actions. The type strings and the int state constants are two separate
 * vocabularies. setRecordingState(String) translates the first into the second through
 * mapRecordingType. Identity is the recording id, used by both equals and getUniqueId. getName
 * prefers the recording name over the channel name. The ActionType value and the downloading flag
 * are markers that this class only stores.
 */
package com.ixdario.philipstvapp2.dataclass;

import android.text.TextUtils;
import com.ixdario.philipstvapp2.TVEngine.Engine.Channel.TVPlayableItem;

public class RecordingInfo implements TVPlayableItem {

    /**
     * The type strings below are compared case-insensitively in mapRecordingType. Only some of
     * them map to a state; the AUTO_PVR ones, expired, user-deleted and otr do not.
     */
    public static final String AUTO_PVR_ONGOING = "auto_pvr_ongoing";

    public static final String AUTO_PVR_NEW = "auto_pvr_new";

    public static final String AUTO_PVR_FAILED = "auto_pvr_failed";

    public static final String AUTO_PVR_SCHEDULED = "auto_pvr_scheduled";

    public static final String RECORDING_FAILED = "recording_failed";

    public static final String RECORDING_EXPIRED = "recording_expired";

    public static final String RECORDING_PARTIALLY_VIEWED = "recording_partially_viewed";

    public static final String RECORDING_NEW = "recording_new";

    public static final String RECORDING_VIEWED = "recording_viewed";

    public static final String RECORDING_ONGOING = "recording_ongoing";

    public static final String RECORDING_SHEDULED = "recording_scheduled";
    
    public static final String RECORDING_USER_DELETED = "recording_user_deleted";
    
    public static final String RECORDING_USER_STOPPED = "recording_user_stopped";
    
    public static final String RECORDING_MANUAL = "recording_manual";
    
    public static final String RECORDING_OTR = "recording_otr";

    private String mRecordingId, mError;

    private String mRecordingType;

    private String mRecordingName;

    /**
     * Programme start and end are kept apart from the actual UTC start and end fields further
     * down, and their accessors pass values through unchanged.
     */
    private long mProgramStartTime;

    private long mProgramEndTime;

    private int mSeasonNumber, mEpisodeNumber, mEpisodeCount;

    private String mPlayableURL;

    private long mDuration;

    private String mChannelId, mEventId;

    private String mChannelName;

    private String mEventGenre;

    private String mEventInfo;

    private String mEventExtendedInfo;

    private int mProgramId, mMarginStart, mMarginEnd;

    /**
     * Holds one of the int state constants below, or -1 when it was set from a type string that
     * mapRecordingType does not recognise.
     */
    private int mRecordingState;

    private int mConflicts;

    private String mResolveAction;

    private String mResolveActionGroup;

    /**
     * State values. mapRecordingType produces only SCHEDULED, CURRENTLY_RECORDING,
     * SUCCESSFUL_RECORD, PARTIALLY_COMPLETED, FAILURE_UNKWOWN and RECORD_USER_STOPPED. The two
     * resource failures can be set only through setRecordingState(int).
     */
    public static final int SCHEDULED = 0;

    public static final int CURRENTLY_RECORDING = 1;

    public static final int SUCCESSFUL_RECORD = 2;

    public static final int FAILURE_LACKOF_RESOURCE = 3;

    public static final int FAILURE_INSUFFICIENT_STORAGE = 4;

    public static final int FAILURE_UNKWOWN = 5;
    
    private static final int STATIC_HASH_CODE = 0;

    public static final int PARTIALLY_COMPLETED = 6;
    
    public static final int RECORD_USER_STOPPED = 7;

    private long mActualUTCStartTime;

    private long mActualUTCEndTime;

    private boolean mIsDownloadingData = false;

    /**
     * Stays NONE until setAction marks the item as ADD, UPDATE or DELETE.
     */
    private ActionType mAction = ActionType.NONE;

    public String getChannelId() {
        return mChannelId;
    }

    public long getProgramStartTime() {
        return mProgramStartTime;
    }

    public void setProgramStartTime(long startTime) {
        mProgramStartTime = startTime;
    }

    public long getProgramEndTime() {
        return mProgramEndTime;
    }

    public String getResolveAction() {
        return mResolveAction;
    }

    public String getResolveActionGroup() {
        return mResolveActionGroup;
    }

    public void setResolveAction(String resolveAction) {
        mResolveAction = resolveAction;
    }

    public void setResolveActionGroup(String resolveActionGroup) {
        mResolveActionGroup = resolveActionGroup;
    }

    public void setProgramEndTime(long endTime) {
        mProgramEndTime = endTime;
    }

    public int getProgramId() {
        return mProgramId;
    }

    public String getRecordingId() {
        return mRecordingId;
    }

    public int getConflicts() {
        return mConflicts;
    }

    public int getRecordingState() {
        return mRecordingState;
    }

    public String getRecordingName() {
        return mRecordingName;
    }

    public long getActualUTCStartTime() {
        return mActualUTCStartTime;
    }

    public void setActualUTCStartTime(long actualUTCStartTime) {
        this.mActualUTCStartTime = actualUTCStartTime;
    }

    public long getActualUTCEndTime() {
        return mActualUTCEndTime;
    }

    public void setActualUTCEndTime(long endUTCTime) {
        this.mActualUTCEndTime = endUTCTime;
    }

    public String getRecordingType() {
        return mRecordingType;
    }

    @Override
    public String getPlayableURL() {
        return mPlayableURL;
    }

    public void setChannelId(String channelId) {
        mChannelId = channelId;
    }

    public void setProgramId(final int programId) {
        mProgramId = programId;
    }

    public void setRecordingId(final String recordingId) {
        mRecordingId = recordingId;
    }

    public void setConflicts(final int conflicts) {
        mConflicts = conflicts;
    }

    public void setRecordingState(final int recordingState) {
        mRecordingState = recordingState;
    }

    /**
     * Takes a type string rather than a state. For example, "Recording_Viewed" stores
     * SUCCESSFUL_RECORD, while "recording_expired" or null stores -1. mRecordingType itself is
     * left unchanged.
     */
    public void setRecordingState(final String recordingType) {
        mRecordingState = mapRecordingType(recordingType);
    }

    public void setRecordingType(final String recordingType) {
        mRecordingType = recordingType;
    }

    /**
     * This method is used to set the recording name
     * 
     * @param recordingName - Recording name
     */
    public void setRecordingName(final String recordingName) {
        mRecordingName = recordingName;
    }

    public void setEpisondeNumber(final int episodeNumber) {
        mEpisodeNumber = episodeNumber;
    }

    public void setEpisondeCount(final int episodeCount) {
        mEpisodeCount = episodeCount;
    }

    public void setSeriesNumber(final int seasonNumber) {
        mSeasonNumber = seasonNumber;
    }

    public int getEpisondeNumber() {
        return mEpisodeNumber;
    }

    public int getEpisondeCount() {
        return mEpisodeCount;
    }

    public int getSeriesNumber() {
        return mSeasonNumber;
    }

    @Override
    public void setPlayableURL(String mPlayableURL) {
        this.mPlayableURL = mPlayableURL;
    }

    /**
     * This method is to get the name of Recording. The recording name is
     * preferred; if it is missing, the channel name is used.
     */
    @Override
    public String getName() {
        final String recordingName = getRecordingName();
        // Falls back to the channel name when the recording name is null, or is the literal text
        // "null" after trimming; for example, " null " yields the channel name. The check is
        // case-sensitive, so "NULL" and an empty name are returned as they are.
        if (recordingName == null || recordingName.trim().equals("null")) {
            return getChannelName();
        } else {
            return recordingName;
        }
    }

    /**
     * The recording id serves as the unique id, matching the key that equals compares.
     */
    @Override
    public String getUniqueId() {
        return getRecordingId();
    }

    @Override
    public String getLogoURL() {
        // Recordings carry no logo, so both logo getters return null.
        return null;
    }

    @Override
    public String getLogoVersion() {
        return null;
    }

    public long getDuration() {
        return mDuration;
    }

    public void setDuration(final long duration) {
        mDuration = duration;
    }

    public String getChannelName() {
        return mChannelName;
    }

    public void setChannelName(String channelName) {
        mChannelName = channelName;
    }

    public String getEventId() {
        return mEventId;
    }

    public void setEventId(String eventId) {
        this.mEventId = eventId;
    }

    public String getEventGenre() {
        return mEventGenre;
    }

    public void setEventGenre(String eventGenre) {
        mEventGenre = eventGenre;
    }

    public String getEventInfo() {
        return mEventInfo;
    }

    public void setEventInfo(String eventInfo) {
        this.mEventInfo = eventInfo;
    }

    public String getEventExtendedInfo() {
        return mEventExtendedInfo;
    }

    public void setEventExtendedInfo(String eventExtendedInfo) {
        this.mEventExtendedInfo = eventExtendedInfo;
    }

    public int getStartPadTime() {
        return mMarginStart;
    }

    public void setStartPadTime(int marginStart) {
        this.mMarginStart = marginStart;
    }

    public int getEndPadTime() {
        return mMarginEnd;
    }

    public void setEndPadTime(int marginEnd) {
        this.mMarginEnd = marginEnd;
    }

    /**
     * @return the error
     */
    public String getError() {
        return mError;
    }

    /**
     * @param error the error to set
     */
    public void setError(String error) {
        this.mError = error;
    }

    @Override
    public boolean equals(Object obj) {
        // An item whose recording id is null or empty equals no object. Otherwise two recordings
        // match when their ids match, whatever their other fields hold.
        if (obj == null || !(obj instanceof RecordingInfo) || mRecordingId == null
                || TextUtils.isEmpty(mRecordingId))
            return false;

        RecordingInfo recordingItem = (RecordingInfo) obj;
        return mRecordingId.equals(recordingItem.getRecordingId());
    }

    @Override
    public int hashCode() {
        // Returns the same value for every recording, so recordings that are equal by id always
        // share a hash code.
        return STATIC_HASH_CODE;
    }

    /**
     * @return the mIsDownloadingData
     */
    public boolean isDownloadingData() {
        return mIsDownloadingData;
    }

    /**
     * @param isDownloadingData the mIsDownloadingData to set
     */
    public void setDownloadingData(boolean isDownloadingData) {
        this.mIsDownloadingData = isDownloadingData;
    }

    public void setAction(ActionType type) {
        mAction = type;
    }

    public ActionType getAction() {
        return mAction;
    }

    public enum ActionType {
        ADD, UPDATE, DELETE, NONE
    }

    /**
     * Translates a type string to a state, ignoring case, and the first match wins. Scheduled and
     * manual both give SCHEDULED, viewed and new both give SUCCESSFUL_RECORD, and failed gives
     * FAILURE_UNKWOWN. Null, or any other string such as recording_expired or auto_pvr_new,
     * returns -1.
     */
    private static int mapRecordingType(String recordingType) {
        int conflict = -1;
        if (recordingType != null) {
            if (recordingType.equalsIgnoreCase(RecordingInfo.RECORDING_SHEDULED) 
            		|| recordingType.equalsIgnoreCase(RecordingInfo.RECORDING_MANUAL))
                conflict = RecordingInfo.SCHEDULED;
            else if (recordingType.equalsIgnoreCase(RecordingInfo.RECORDING_ONGOING))
                conflict = RecordingInfo.CURRENTLY_RECORDING;
            else if (recordingType.equalsIgnoreCase(RecordingInfo.RECORDING_VIEWED)
                    || recordingType.equalsIgnoreCase(RecordingInfo.RECORDING_NEW))
                conflict = RecordingInfo.SUCCESSFUL_RECORD;
            else if(recordingType.equalsIgnoreCase(RecordingInfo.RECORDING_PARTIALLY_VIEWED))
                conflict = RecordingInfo.PARTIALLY_COMPLETED;
            else if (recordingType.equalsIgnoreCase(RecordingInfo.RECORDING_FAILED))
                conflict = RecordingInfo.FAILURE_UNKWOWN;
            else if (recordingType.equalsIgnoreCase(RecordingInfo.RECORDING_USER_STOPPED))
                conflict = RecordingInfo.RECORD_USER_STOPPED;
        }
        return conflict;
    }

    @Override
    public String toString() {
        // Shows only the type, recording id, program id and duration.
        return "[RecordingInfo Type:"+getRecordingType()+",Recording ID:" + getRecordingId()
                + ",ProgramID:" + getProgramId() + " ,Duration:" + getDuration() + "]";
    }

	@Override
	public boolean isTadableChannel() {
		// Every recording reports as TAD-able.
		return true;
	}
}
