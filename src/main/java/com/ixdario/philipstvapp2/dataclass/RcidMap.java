/*
 * Bundles an rcid mapping table with the settings that go with it: base URLs for content,
 * thumbnails and logos, a CDN ETag file URL, a full-update version, and a map from string keys to
 * RcidMapObject entries. All top-level fields are final and set once by the constructor. Each
 * nested entry keeps a fixed scid, rcid and incremental update count, plus a downloaded update
 * count that callers can change afterwards.
 */
package com.ixdario.philipstvapp2.dataclass;

import java.util.Map;

public class RcidMap {
    private final String mBaseUrl;
    private final String mBaseThumbNailUrl;
    private final String mBaseLogosUrl;
    private final String mCDNEtagFileUrl;
    private final int mFullUpdateVersion;
    /**
     * Stored and returned as the same reference that was passed to the constructor, so entries
     * changed through getRcidMapping are seen by every holder of this RcidMap.
     */
    private final Map<String, RcidMapObject> mRcidMapping;

    /**
     * Note the argument order: fullUpdateVersion comes before the CDN ETag URL, which differs from
     * the field order.
     */
    public RcidMap(String baseUrl, String baseThumbNailUrl, String baseLogosUrl,
            int fullUpdateVersion, String mCDNEtegFileUrl,
            Map<String, RcidMapObject> mappingTable) {
        mBaseUrl = baseUrl;
        mBaseThumbNailUrl = baseThumbNailUrl;
        mBaseLogosUrl = baseLogosUrl;
        mRcidMapping = mappingTable;
        mFullUpdateVersion = fullUpdateVersion;
        mCDNEtagFileUrl = mCDNEtegFileUrl;
    }

    /**
     * Accessor method to mBaseLogosUrl
     * 
     * @return mBaseLogosUrl
     */
    public String getBaseLogosUrl() {
        return mBaseLogosUrl;
    }

    /**
     * @return mRcidMapping
     */
    public Map<String, RcidMapObject> getRcidMapping() {
        return mRcidMapping;
    }

    /**
     * Accessor method to mBaseThumbNailUrl
     * 
     * @return mBaseThumbNailUrl
     */
    public String getBaseThumbNailUrl() {
        return mBaseThumbNailUrl;
    }

    /**
     * Accessor method to mBaseUrl
     * 
     * @return mBaseUrl
     */
    public String getBaseUrl() {
        return mBaseUrl;
    }

    public int getFullUpdateVersion() {
        return mFullUpdateVersion;
    }

    public String getCDNEtagFileUrl() {
        return mCDNEtagFileUrl;
    }

    /**
     * This class represents a single entry of the rcid mapping. It holds the
     * scid and rcid together with the incremental and downloaded update
     * counts.
     */
    public static class RcidMapObject {
        private final String mScid;
        private final String mRcid;
        private final int mIncrementalUpdateCount;
        /**
         * The only non-final field of an entry, changed through setDownloadedUpdateCount, while
         * the incremental count stays as constructed.
         */
        private int mDownloadedUpdateCount;

        public RcidMapObject(String scid, String rcid, final int incrementalUpdateCount,
                final int downloadUpdateCount) {
            mScid = scid;
            mRcid = rcid;
            mIncrementalUpdateCount = incrementalUpdateCount;
            mDownloadedUpdateCount = downloadUpdateCount;
        }

        public String getScid() {
            return mScid;
        }

        public String getRcid() {
            return mRcid;
        }

        public int getIncrimentalUpdateCount() {
            return mIncrementalUpdateCount;
        }

        public int getDownloadedUpdateCount() {
            return mDownloadedUpdateCount;
        }

        public void setDownloadedUpdateCount(int downloadedUpdateCount) {
            mDownloadedUpdateCount = downloadedUpdateCount;
        }
    }
}
