package com.ixdario.philipstvapp2.TVEngine.Engine.Device;

import android.text.TextUtils;

import com.ixdario.philipstvapp2.TVEngine.Engine.Device.DeviceSync.AbsNotifyService;
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

/**
 * This class represents a list of IP addresses of a device.
 * Typically it will have only one IP address but
 * it may have multiple entries if the device has wired and wireless interfaces.
 */
public class IpList {
    private static final String LOG = IpList.class.getSimpleName();

    private final List<IpDetails> mIpDetails = new ArrayList<>();

    /**
     * Is this IP list empty?
     * If this is the case we have no valid IP information about this TV.
     *
     * @return True is there are no IP addresses, false otherwise.
     */
    public boolean isEmpty() {
        return mIpDetails.isEmpty();
    }

    public int size() {
        return mIpDetails.size();
    }

    /**
     * Get the IP details of the default IP address.
     *
     * @return The IP details of the default IP address
     */
    public IpDetails getDefaultIpDetails() {
        // Throws IndexOutOfBoundsException on an empty list, unlike getDefaultIpAddress, which
        // returns null. Check isEmpty first.
        return mIpDetails.get(0);
    }

    /**
     * Get the IP Details for a certain IP address.
     *
     * @param ipAddress The IP address for which to return the details
     * @return The IP details for a certain IP address if it is known, otherwise null
     */
    public IpDetails getIpDetailsForIp(String ipAddress) {
        // ipAddress must not be null, because equals is called on it. Null entries are logged and
        // skipped.
        for (IpDetails ipDetails : mIpDetails) {
            if (ipDetails == null) {
                TLog.e(LOG, "How can it be NULL!!");
            } else if (ipAddress.equals(ipDetails.getIpAddress())) {
                return ipDetails;
            }
        }
        return null;
    }

    /**
     * Returns the live list, not a copy.
     */
    private Iterable<IpDetails> getIpDetailsList() {
        return mIpDetails;
    }

    /**
     * Get the default IP address.
     *
     * @return The default IP address
     */
    public String getDefaultIpAddress() {
        return !mIpDetails.isEmpty() && mIpDetails.get(0) != null ? mIpDetails.get(0).getIpAddress() : null;
    }

    /**
     * Each entry of other goes through addIpDetails in turn, so source precedence and wireless
     * ordering apply per entry. Only this list's locks are taken, not those of other.
     */
    public synchronized void merge(IpList other, AbsNotifyService.WwlanDetails wwlanDetails) {
        for (IpDetails ipDetails : other.getIpDetailsList()) {
            addIpDetails(ipDetails, wwlanDetails);
        }
    }

    /**
     * Entries from the PHILIPSTV source take precedence. Adding one evicts every entry of any
     * other source, and while any PHILIPSTV entry is present, entries from other sources are
     * ignored. Index 0 is the default address: an entry whose address matches the wireless IP goes
     * to the front, any other goes last. This method holds both this and mIpDetails as locks.
     */
    public synchronized void addIpDetails(IpDetails ipDetails, AbsNotifyService.WwlanDetails wwlanDetails) {
        // Important code only one thread at a time!!
        synchronized (mIpDetails) {
            TLog.d(LOG, "addIpDetails:" + mIpDetails + "<<--" + ipDetails);

            // If the added IpDetails source is PHILIPS removes the NETTV details.
            if (ipDetails.getServiceSource() == IpDetails.IpServiceSource.PHILIPSTV) {
                // Remove all from NettvLists
                ListIterator<IpDetails> ipDetailsListIterator = mIpDetails.listIterator();
                IpDetails lIpDetail;
                while (ipDetailsListIterator.hasNext()) {
                    lIpDetail = ipDetailsListIterator.next();
                    // if PHILIPSTV service sorce is received, remove all other service list
                    if (IpDetails.IpServiceSource.PHILIPSTV != lIpDetail.getServiceSource()) {
                        TLog.d(LOG, "addIpDetails removed:" + lIpDetail);
                        // Removing through the iterator avoids ConcurrentModificationException
                        // during the scan.
                        ipDetailsListIterator.remove();
                    }
                }
            } else {
                // Do not add any NETTV IP list, if PHILIPS list exists.
                for (IpDetails lIpDetails : mIpDetails) {
                    if (IpDetails.IpServiceSource.PHILIPSTV == lIpDetails.getServiceSource()) {
                        TLog.d(LOG, "addIpDetails PHILIPSTV service found, list not modified");
                        // Returning here leaves the list untouched, including its order, even if
                        // the new entry is the wireless one.
                        return;
                    }
                }
            }

            // The first entry goes in whatever its interface, so it becomes the default until a
            // wireless entry arrives.
            if (mIpDetails.isEmpty()) {
                mIpDetails.add(ipDetails);
            } else {
                /* Add any IP address
                 * Order items discovered: Wireless 1st then wired
                 */
                boolean isWireless = wwlanDetails != null && wwlanDetails.getIp().equals(ipDetails.getIpAddress());

                // Check if we already have this IP address
                int indexOfTVDevice = mIpDetails.indexOf(ipDetails);

                // A match found by IpDetails.equals is replaced outright if it has no service name
                // yet. Otherwise it is kept and only its address is updated, so its service name
                // survives; but a match holding the wireless address keeps it, and another address
                // of the same service is added last.
                if(indexOfTVDevice >= 0) {
                    IpDetails alreadySavedTVDevice = mIpDetails.get(indexOfTVDevice);

                    // check if TV name is not set yet
                    if(TextUtils.isEmpty(alreadySavedTVDevice.getServiceName())) {
                        // remove previous device
                        mIpDetails.remove(indexOfTVDevice);

                        if(isWireless) {
                            // put item at the start of the list
                            mIpDetails.add(0, ipDetails);
                        } else {
                            // put it last
                            mIpDetails.add(ipDetails);
                        }
                    } else if (!isWireless && wwlanDetails != null
                            && wwlanDetails.getIp().equals(alreadySavedTVDevice.getIpAddress())) {
                        // Another interface of the service saved with the wireless address: that
                        // entry keeps its address and place, and this address is added last, once.
                        if (getIpDetailsForIp(ipDetails.getIpAddress()) == null) {
                            mIpDetails.add(ipDetails);
                        }
                    } else {
                        // The saved object stays in the list with the incoming address. The
                        // incoming object itself is dropped.
                        alreadySavedTVDevice.setIpAddress(ipDetails.getIpAddress());
                        // it is already in the list. Do not add twice; but do remove as it is wireless!
                        if (isWireless && indexOfTVDevice != 0) {
                            mIpDetails.remove(indexOfTVDevice);

                            // Wireless, so move it to the front
                            mIpDetails.add(0, alreadySavedTVDevice);
                        }
                    }
                } else  { // if TV not already in list
                    // Not yet in list. Add (and if wireless add to front of the queue)
                    if (isWireless) {
                        // Wireless (so interesting. add to front of the queue.
                        mIpDetails.add(0, ipDetails);
                    } else {
                        // Not wireless so place last
                        mIpDetails.add(ipDetails);
                    }
                }
            }

            TLog.d(LOG, "addIpDetails:IP list:" + mIpDetails);
        }
    }

    /**
     * Remove all IpDetail objects that has a particular source
     * @param removedSource the source that should be removed from this list
     * @return whether there is an object removed
     */
    public synchronized boolean removeIpServiceSource(IpDetails.IpServiceSource removedSource) {
        // Returns true when at least one entry was removed. Locks only this, not mIpDetails.
        ListIterator<IpDetails> detailsIterator = mIpDetails.listIterator();
        boolean anythingRemoved = false;
        while(detailsIterator.hasNext()) {
            IpDetails details = detailsIterator.next();
            if(removedSource == details.getServiceSource()) {
                TLog.d(LOG, "removeIpServiceSource IpDetails:" + details);
                detailsIterator.remove();
                anythingRemoved = true;
            }
        }
        TLog.d(LOG, "removeIpServiceSource:IP list:" + mIpDetails);
        return anythingRemoved;
    }

    public synchronized void removeService(String serviceName) {
        ListIterator<IpDetails> ipDetListIterator = mIpDetails.listIterator();
        while(ipDetListIterator.hasNext()) {
            IpDetails lIpDetails = ipDetListIterator.next();
            // serviceName must not be null. Entries whose service name is null are kept.
            if (serviceName.equals(lIpDetails.getServiceName())) {
                TLog.d(LOG, "removeService IpDetails:" + lIpDetails);
                ipDetListIterator.remove();
            }
        }
        TLog.d(LOG, "removeService:IP list:" + mIpDetails);
    }

    /**
     * Moves the first later entry with this address to the front. Nothing happens if the address
     * is already first or not present. Locks this and mIpDetails. Every stored entry needs a
     * non-null address.
     */
    public synchronized void setDefaultIp(String defaultIp) {
        synchronized (mIpDetails) {
            if (!mIpDetails.isEmpty() && !mIpDetails.get(0).getIpAddress().equals(defaultIp)) {
                int size = mIpDetails.size();
                IpDetails copyIpDetails = null;
                // Index 0 was already checked above
                for (int i = 1; i < size; i++) {
                    IpDetails iIpDetails = mIpDetails.get(i);
                    if (iIpDetails.getIpAddress().equals(defaultIp)) {
                        copyIpDetails = mIpDetails.remove(i);
                        TLog.d(LOG, "Active Ip notifies is " + copyIpDetails.getIpAddress() + " " + copyIpDetails.getServiceName());
                        break;
                    }
                }
                if (copyIpDetails != null) {
                    mIpDetails.add(0, copyIpDetails);
                }
            }
            TLog.d(LOG, "setDefaultIp:IP list:" + mIpDetails);
        }
    }

    /**
     * Locks this.
     */
    public synchronized void clearIpList() {
        mIpDetails.clear();
    }

}
