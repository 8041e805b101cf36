/*
 * Represents a favourite-list entry keyed by a ccId and a preset id, which answers most channel
 * questions by delegating to an attached AllChItem. Callers set the ccId first and then attach the
 * matching AllChItem with setAllChItem. Changing the ccId to a different value drops that
 * attachment. While no item is attached, getters fall back to defaults: null text, -1 counts and
 * false flags, except isChannelDataDownloading and isTadableChannel, which return true. Forwarded
 * setters do nothing in that state. The playable URL, fingerprint, TAD-download flag and
 * logo-retry flag are stored on this entry itself, not on the AllChItem.
 */
package com.ixdario.philipstvapp2.dataclass;

import org.junit.Assert;

public class FavChItem implements ChannelItem {

    private String mCcId;
    private String mPresetId;
    private String mFingerprint;
    private String mPlayableURL;
    /**
     * Source of the delegated channel data. It is null until setAllChItem is called, and becomes
     * null again after clearAllChItem or a ccId change. When it is set, its ccId equals mCcId.
     */
    private AllChItem mChItem;
    private boolean mIsTadDataDownloading;
    /**
     * Starts as true, so logo downloads may retry until setRetrylogoDownload(false) is called.
     */
    private boolean mIsRetryLogo = true;
    private static final int STATIC_HASH_CODE = 15394;

    public FavChItem(String ccId, String presetId) {
        mCcId = ccId;
        mPresetId = presetId;
    }

    @Override
    public String toString() {
        return "[CCID:" + mCcId + ",PresetID:" + mPresetId + ", mFingerprint:" + mFingerprint + ",ch:"
                + mChItem + "]";
    }

    @Override
    public boolean equals(Object obj) {
        // Equality rests on the ccId alone and accepts any ChannelItem, so a FavChItem and an
        // AllChItem with the same ccId compare equal. An entry whose own ccId is null equals
        // nothing.
        if (obj == null || !(obj instanceof ChannelItem) || mCcId == null)
            return false;

        return mCcId.equals(((ChannelItem) obj).getCcId());
    }

    @Override
    public int hashCode() {
        // Every instance returns the same constant, so entries that are equal by ccId always share
        // a hash code, even after setCcId changes the ccId.
        return STATIC_HASH_CODE;
    }

    @Override
    public String getCcId() {
        return mCcId;
    }

	@Override
	public String getScId() {
		if(mChItem != null)
			return mChItem.getScId();
		else
			return null;
	}
    
    @Override
    public String getRcId() {
        if(mChItem != null)
            return mChItem.getRcId();
        else
            return null;
    }

    @Override
    public String getLogoId() {
        if (mChItem != null)
            return mChItem.getLogoId();
        else
            return null;

    }
    @Override
    public int getRcIdUpdateCount() {
        // -1 means no AllChItem is attached, so the count is unknown.
        if (mChItem != null)
            return mChItem.getRcIdUpdateCount();
        else
            return -1;

    }
	@Override
	public int getRcIdDownloadedUpdateCount() {
		if(mChItem!=null)
			return mChItem.getRcIdDownloadedUpdateCount();
		else
			return -1;
	}
	@Override
	public void setRcIdDownloadedUpdateCount(int rcIdDownloadedUpdateCount) {
		// With no AllChItem attached, the count is dropped rather than stored here.
		if(mChItem!=null)
			mChItem.setRcIdDownloadedUpdateCount(rcIdDownloadedUpdateCount);
	}
	@Override
	public String getPresetId() {
		return mPresetId;
	}
	@Override
	public String getFingerprint() {
		return mFingerprint;
	}
	
	 @Override
	    public String getName() {
	        return (mChItem != null) ? mChItem.getName() : null;
	    }

    @Override
    public String getLogoVersion() {
        return (mChItem != null) ? mChItem.getLogoVersion() : null;
    }

    @Override
    public String getPlayableURL() {
        return mPlayableURL;
    }

    @Override
    public String getLogoURL() {
        return (mChItem != null) ? mChItem.getLogoURL() : null;
    }

    @Override
	public void setCcId(String ccId) {
		// A null ccId fails the assertion. The attached AllChItem is kept only if its ccId matches
		// the new one. For example, changing from ccId A to B drops an item for A, and getters
		// return the detached defaults until an item for B is attached.
		Assert.assertNotNull(ccId);
		if (mChItem != null && !ccId.equals(mChItem.getCcId()))
			mChItem = null;
		mCcId = ccId;
	}
    
    @Override
    public void setPresetId(String presetId) {
    	mPresetId = presetId;
	}
	@Override
	public void setFingerprint(String fingerprint) {
		mFingerprint = fingerprint;
	}

	public void setAllChItem(AllChItem ch) {
		// The item must be non-null, this entry must already have a ccId, and the two ccIds must
		// match, so setCcId has to run before this call.
		Assert.assertNotNull(ch);
		Assert.assertNotNull(mCcId);
		Assert.assertTrue(ch.getCcId().equals(mCcId));
		mChItem = ch;
	}

	public void clearAllChItem() {
		mChItem = null;
	}

    @Override
    public void setPlayableURL(String url) {
        mPlayableURL = url;
    }

    @Override
    public boolean getIsScrambled() {
        return (mChItem != null) ? mChItem.getIsScrambled() : false;
    }

    @Override
    public void setIsScrambled(boolean scrambled) {
        if (mChItem != null)
            mChItem.setIsScrambled(scrambled);
    }

    @Override
    public boolean getRecommended() {
        return (mChItem != null) ? mChItem.getRecommended() : false;
    }

    @Override
    public boolean getEpgDefault() {
        return (mChItem != null) ? mChItem.getEpgDefault() : false;
    }
    
    @Override
    public boolean isChannelDataDownloading() {
        // Reports true while no item is attached, so channel data counts as still on its way until
        // an AllChItem arrives.
        return (mChItem != null) ? mChItem.isChannelDataDownloading() : true;
    }

    @Override
    public boolean isChannelDataLoadingFromDb() {
        return (mChItem != null) ? mChItem.isChannelDataLoadingFromDb() : false;
    }

    @Override
    public boolean isChannelDataDownloadingCancelled() {
        return (mChItem != null) ? mChItem.isChannelDataDownloadingCancelled() : false;

    }

    @Override
    public void setChannelDataDownloading(boolean isDataDownloading) {
        if (mChItem != null) {
            mChItem.setChannelDataDownloading(isDataDownloading);
        }
    }

    @Override
    public void setChannelDataLoadingFromDb(boolean isLoading) {
        if (mChItem != null) {
            mChItem.setChannelDataLoadingFromDb(isLoading);
        }
    }

    @Override
    public void cancleChannelDataDownloading(boolean isCancled) {
        if (mChItem != null) {
            mChItem.cancleChannelDataDownloading(isCancled);
        }
    }

    @Override
    public boolean isTadDataDownloading() {
        return mIsTadDataDownloading;
    }

    @Override
    public void setTadDataDownloading(boolean isDataDownloading) {
        // Kept on this entry, separate from the AllChItem's channel-data flags.
        mIsTadDataDownloading = isDataDownloading;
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
		// The ccId doubles as the unique id, the same key that equals compares.
		return getCcId();
	}
    
    @Override
	public String getServiceType() {
		return (mChItem != null) ? mChItem.getServiceType() : null;
	}

	@Override
	public String getChannelType() {
		return (mChItem != null) ? mChItem.getChannelType() : null;
	}

	@Override
	public boolean isTadableChannel() {
		// An entry with no attached item counts as TAD-able.
		return (mChItem != null) ? mChItem.isTadableChannel() : true;
	}
}
