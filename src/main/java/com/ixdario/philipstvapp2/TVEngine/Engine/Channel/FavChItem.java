/*
 * Represents one channel entry identified by ccId and preset id. Most channel data is delegated to
 * a linked AllChItem. Until setAllChItem links one, the delegating getters return fallbacks: null
 * strings, -1 counts, false flags, except that isChannelDataDownloading and isTadableChannel
 * return true. The playable URL, fingerprint, TAD-download flag and logo-retry flag are kept on
 * this object itself. The link is kept only while both items share a ccId: setAllChItem asserts a
 * match, and setCcId drops the link when the ccId changes.
 */
package com.ixdario.philipstvapp2.TVEngine.Engine.Channel;

import org.junit.Assert;

public class FavChItem implements ChannelItem {
    private String mCcId;
    private String mPresetId;
    private String mPlayableURL;
    private String mFingerprint;
    /**
     * Linked channel, or null. When set, its ccId always equals mCcId.
     */
    private AllChItem mChItem;
    private boolean mIsTadDataDownloading;

    /**
     * Whether a failed logo download may be retried.
     */
    private boolean mIsRetryLogo = true;

    /**
     * Every instance returns this hash code. That keeps hashCode consistent with equals, which
     * matches by ccId against any ChannelItem type.
     */
    private static final int STATIC_HASH_CODE = 15394;
    public FavChItem(String newChId,String newPresetId) {
        mCcId = newChId;
        mPresetId = newPresetId;
    }

    @Override
    public String toString() {
        return "[CCID:" + mCcId + ",PresetID:" + mPresetId + ", mFingerprint:" + mFingerprint + ",ch:" + mChItem + "]";
    }

    @Override
    public boolean equals(Object obj) {
        // Matches any ChannelItem with the same ccId, an AllChItem included.
        if (obj == null || !(obj instanceof ChannelItem)) {
            return false;
        }

        // An item without a ccId is never equal to anything.
        if (mCcId == null)
            return false;
        return mCcId.equals(((ChannelItem)obj).getCcId());
    }

    @Override
    public int hashCode() {
        return STATIC_HASH_CODE;
    }
    public String getCcId() {
        return mCcId;
    }

    @Override
    public String getScId() {
        if (mChItem != null) {
            return mChItem.getScId();
        }
        return null;
    }

    @Override
    public String getRcId() {
        if (mChItem != null) {
            return mChItem.getRcId();
        }
        return null;
    }

    @Override
    public String getLogoId() {
        if (mChItem != null) {
            return mChItem.getLogoId();
        }
        return null;
    }

    @Override
    public int getRcIdUpdateCount() {
        if (mChItem != null) {
            return mChItem.getRcIdUpdateCount();
        }
        // -1 signals that no channel is linked.
        return -1;
    }
    @Override
    public int getRcIdDownloadedUpdateCount() {
        if (mChItem != null) {
            return mChItem.getRcIdDownloadedUpdateCount();
        }
        return -1;
    }

    @Override
    public void setRcIdDownloadedUpdateCount(int value) {
        // When no channel is linked, the value is discarded.
        if (mChItem != null) {
            mChItem.setRcIdDownloadedUpdateCount(value);
        }
    }

    public String getPresetId() {
        return mPresetId;
    }

    public String getFingerprint() {
        return mFingerprint;
    }

    public String getName() {
        if (mChItem != null) {
            return mChItem.getName();
        }
        return null;
    }

    @Override
    public String getLogoVersion() {
        if (mChItem != null) {
            return mChItem.getLogoVersion();
        }
        return null;
    }

    public String getPlayableURL() {
        // Stored locally, not taken from the linked channel.
        return mPlayableURL;
    }

    @Override
    public String getLogoURL() {
        if (mChItem != null) {
            return mChItem.getLogoURL();
        }

        return null;
    }

    public void setCcId(String ccid) {
        // A null ccId fails with an AssertionError.
        Assert.assertNotNull(ccid);

        if (mChItem != null) {
            // A new ccId that differs from the linked channel's drops the link. Reassigning the
            // same ccId keeps it.
            if (!ccid.equals(mChItem.getCcId())) {
                mChItem = null;
            }
        }

        mCcId = ccid;
    }

    public void setPresetId(String presetid) {
        mPresetId = presetid;
    }

    public void setFingerprint(String fingerprint) {
        mFingerprint = fingerprint;
    }

    public void setAllChItem(AllChItem chItem) {
        Assert.assertNotNull(chItem);
        Assert.assertNotNull(mCcId);

        // The channel must carry this item's ccId, so a ccId must already be set by the
        // constructor or setCcId.
        Assert.assertTrue(chItem.getCcId().equals(mCcId));

        mChItem = chItem;
    }

    public void clearAllChItem() {
        mChItem = null;
    }

    public void setPlayableURL(String playableURL) {
        mPlayableURL = playableURL;
    }

    public boolean getIsScrambled() {
        if (mChItem != null) {
            return mChItem.getIsScrambled();
        }

        return false;
    }

    public void setIsScrambled(boolean isScrambled) {
        if (mChItem != null) {
            mChItem.setIsScrambled(isScrambled);
        }
    }

    @Override
    public boolean getRecommended() {
        if (mChItem != null) {
            return mChItem.getRecommended();
        }
        return false;
    }

    @Override
    public boolean getEpgDefault() {
        if (mChItem != null) {
            return mChItem.getEpgDefault();
        }
        return false;
    }

    @Override
    public boolean isChannelDataDownloading() {
        if (mChItem != null) {
            return mChItem.isChannelDataDownloading();
        }

        // Unlike the other flags, this reports true while no channel is linked.
        return true;
    }

    @Override
    public boolean isChannelDataLoadingFromDb() {
        // False when no channel is linked.
        return (mChItem != null) && mChItem.isChannelDataLoadingFromDb();
    }

    @Override
    public boolean isChannelDataDownloadingCancelled() {
        if (mChItem != null) {
            return mChItem.isChannelDataDownloadingCancelled();
        }

        return false;
    }

    public void setChannelDataDownloading(boolean isDownloading) {
        if (mChItem != null) {
            mChItem.setChannelDataDownloading(isDownloading);
        }
    }

    public void setChannelDataLoadingFromDb(boolean isLoading) {
        if (mChItem != null) {
            mChItem.setChannelDataLoadingFromDb(isLoading);
        }
    }

    @Override
    public void cancleChannelDataDownloading(boolean cancel) {
        if (mChItem != null) {
            mChItem.cancleChannelDataDownloading(cancel);
        }
    }

    @Override
    public boolean isTadDataDownloading() {
        // Kept on this object, not delegated to the linked channel.
        return mIsTadDataDownloading;
    }

    @Override
    public void setTadDataDownloading(boolean isTadDataDownloading) {
        mIsTadDataDownloading = isTadDataDownloading;
    }

    @Override
    public boolean isRetrylogoDownload() {
        return mIsRetryLogo;
    }

    @Override
    public void setRetrylogoDownload(boolean isRetryLogo) {
        mIsRetryLogo = isRetryLogo;
    }

    @Override
    public String getUniqueId() {
        // The ccId doubles as the unique id.
        return getCcId();
    }

    public String getServiceType() {
        if (mChItem != null) {
            return mChItem.getServiceType();
        }

        return null;
    }

    public String getChannelType() {
        if (mChItem != null) {
            return mChItem.getChannelType();
        }
        return null;
    }

    public boolean isTadableChannel() {
        // With no channel linked, the item counts as TAD-capable.
        return mChItem == null || mChItem.isTadableChannel();
    }
}
