/*
 * Keeps an ordered list of discovered service addresses for one TV, where the first entry is the
 * default read by getDefaultIpAddress and getDefaultIpDetails. addIpDetails and merge place
 * entries by service name, since IpDetails equality compares names only, and move the entry
 * matching the current wireless address to the front; setDefaultIp does that move on demand.
 * PHILIPSTV entries take precedence: adding one drops every other source, and other sources are
 * ignored while one is present. Mutators lock on the instance.
 */
package com.ixdario.philipstvapp2.device;

import android.text.TextUtils;

import com.ixdario.philipstvapp2.utils.TLog;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

public class IpList {

	private final static String LOG = IpList.class.getSimpleName();

	/** List of IPDetail items. */
	private final List<IpDetails> mIpDetails = new ArrayList<IpDetails>();

	public boolean isEmpty() {
		return mIpDetails.isEmpty();
	}

	public int size() {
		return mIpDetails.size();
	}

	/**
	 * Precondition: the list must not be empty, because ArrayList.get(0) throws
	 * IndexOutOfBoundsException otherwise; getDefaultIpAddress is the checked variant.
	 */
	public IpDetails getDefaultIpDetails() {
		return mIpDetails.get(0);
	}

	/**
	 * Linear scan returning the first entry whose stored address equals the argument, or null when
	 * none matches; ipAddress must not be null because equals is called on it.
	 */
	public IpDetails getIpDetailsForIp(String ipAddress) {
		for (IpDetails ipDetails : mIpDetails) {
			if (ipDetails == null) {
				TLog.e(LOG, "How can it be NULL!!");
			} else {
				if (ipAddress.equals(ipDetails.getIpAddress())) {
					return ipDetails;
				}
			}
		}
		return null;
	}

	private Iterable<IpDetails> getIpDetailsList() {
		return mIpDetails;
	}

	public String getDefaultIpAddress() {
		if (!mIpDetails.isEmpty() && mIpDetails.get(0) != null) {
			return mIpDetails.get(0).getIpAddress();
		} else {
			return null;
		}
	}

	public synchronized void merge(IpList ipList, AbsNotifyService.WwlanDetails wwlanDetails) {
		for (IpDetails ipDetails : ipList.getIpDetailsList()) {
			this.addIpDetails(ipDetails, wwlanDetails);
		}
	}

	public synchronized void addIpDetails(IpDetails ipDetail, AbsNotifyService.WwlanDetails wwlanDetails) {
		synchronized (mIpDetails) {

			TLog.devel(LOG, "addIpDetails:" + mIpDetails + "<<--" + ipDetail);

			if (IpDetails.IpServiceSource.PHILIPSTV == ipDetail.getServiceSource()) {
				// clean list from non-PHILIPSTV services
				ListIterator<IpDetails> iterator = mIpDetails.listIterator();
				while (iterator.hasNext()) {
					IpDetails ipDetails = iterator.next();
					if (IpDetails.IpServiceSource.PHILIPSTV != ipDetails.getServiceSource()) {
						TLog.devel(LOG, "addIpDetails removed:" + ipDetails);
						iterator.remove();
					}
				}
			} else {
				for (IpDetails ipDetails : mIpDetails) {
					if (IpDetails.IpServiceSource.PHILIPSTV == ipDetails.getServiceSource()) {
						// list already contains TV notifications, we can ignore Anymote
						TLog.devel(LOG, "addIpDetails PHILIPSTV service found, list not modified");
						return;
					}
				}
			}

			if (mIpDetails.isEmpty()) {
				mIpDetails.add(ipDetail);
			} else {
				boolean activeIp = ((null != wwlanDetails) && wwlanDetails.getIp().equals(ipDetail.getIpAddress()));
				// indexOf relies on IpDetails.equals, so this finds the entry with the same
				// service name, whatever its address.
				int index = mIpDetails.indexOf(ipDetail);
				if (index >= 0) {
					IpDetails ipDetails = mIpDetails.get(index);
					if (TextUtils.isEmpty(ipDetails.getServiceName())) {
						// existing entry has no service name, replace it
						mIpDetails.remove(index);
						if (activeIp) {
							mIpDetails.add(0, ipDetail);
						} else {
							mIpDetails.add(ipDetail);
						}
					} else if (!activeIp && null != wwlanDetails
							&& wwlanDetails.getIp().equals(ipDetails.getIpAddress())) {
						// another interface of the service saved with the wireless ip: that entry
						// keeps its address and place, this address is added last, once
						if (getIpDetailsForIp(ipDetail.getIpAddress()) == null) {
							mIpDetails.add(ipDetail);
						}
					} else {
						// service already in the list, update its IP address
						ipDetails.setIpAddress(ipDetail.getIpAddress());
						// An existing entry that becomes the active address moves to the front; at
						// index 0 it is already there.
						if (activeIp && index != 0) {
							mIpDetails.remove(index);
							mIpDetails.add(0, ipDetails);
						}
					}
				} else {
					if (activeIp) {
						mIpDetails.add(0, ipDetail);
					} else {
						mIpDetails.add(ipDetail);
					}
				}
			}

			TLog.devel(LOG, "addIpDetails:IP list:" + mIpDetails);

		}
	}

	/**
	 * Returns true when at least one entry of the given source was removed, which can also change
	 * the default entry.
	 */
	public synchronized boolean removeIpServiceSource(IpDetails.IpServiceSource serviceSource) {
		boolean hasRemoved = false;

		ListIterator<IpDetails> iterator = mIpDetails.listIterator();
		while (iterator.hasNext()) {
			IpDetails ipDetails = iterator.next();
			if (serviceSource == ipDetails.getServiceSource()) {
				TLog.devel(LOG, "removeIpServiceSource IpDetails:" + ipDetails);
				iterator.remove();
				hasRemoved = true;

			}
		}

		TLog.devel(LOG, "removeIpServiceSource:IP list:" + mIpDetails);

		return hasRemoved;
	}

	public synchronized void removeService(String serviceName) {
		ListIterator<IpDetails> iterator = mIpDetails.listIterator();
		while (iterator.hasNext()) {
			IpDetails ipDetails = iterator.next();
			if (serviceName.equals(ipDetails.getServiceName())) {
				TLog.devel(LOG, "removeService IpDetails:" + ipDetails);
				iterator.remove();
			}
		}

		TLog.devel(LOG, "removeService:IP list:" + mIpDetails);

	}

	public synchronized void setDefaultIp(String ipAddress) {
		synchronized (mIpDetails) {
			if (!mIpDetails.isEmpty() && !mIpDetails.get(0).getIpAddress().equals(ipAddress)) {
				// active ip address has changed, push to top
				IpDetails match = null;
				final int size = mIpDetails.size();
				// The search starts at 1 because index 0 already failed to match, and only the
				// first match moves. Example: [A@.5, B@.7, C@.7] with .7 gives [B, A, C].
				for (int i = 1; i < size; i++) {
					if (mIpDetails.get(i).getIpAddress().equals(ipAddress)) {
						// items matches ip address, remove and set as default
						match = mIpDetails.remove(i);
						TLog.devel(LOG, "Active Ip notifies is " + match.getIpAddress() + " " + match.getServiceName());
						break;
					}
				}

				if (null != match) {
					// active is found, add to top of list
					mIpDetails.add(0, match);
				}
			}
			TLog.devel(LOG, "setDefaultIp:IP list:" + mIpDetails);
		}
	}

	public synchronized void clearIpList() {
		mIpDetails.clear();
	}

}
