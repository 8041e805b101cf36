package com.ixdario.philipstvapp2.device;

/**
 * Device usage event entry.
 */
public class UsageEventDevice {
    //Attributes are final as object is immutable.
    /** Serial number of the device. */
    private final String mSerialNumber;

    /** First use date of the device. */
    private final String mFirstUse;

    /** Billed use date of the device. */
    private final String mBilledUse;

    /**
     * UsageEventDevice constructor.<br />
     * Creates a UsageEventDevice object, without checks.
     * @param serialNumber Serial number of a device
     * @param firstUse First use date of a device
     * @param billedUse Billed use date of a device
     */
    public UsageEventDevice(final String serialNumber, final String firstUse, final String billedUse) {
        // Stored as given with no checks, so null or unparsed date strings pass through to the
        // getters unchanged. With final fields and no setters, an instance never changes after
        // construction.
        mSerialNumber = serialNumber;
        mFirstUse = firstUse;
        mBilledUse = billedUse;
    }

    /**
     * Getter for the serial number of the device.
     * @return Serial number of a device
     */
    public String getSerialNumber() { return mSerialNumber; }

    /**
     * Getter for the first use date of the device.
     * @return First use date of a device
     */
    public String getFirstUseDate() {
        return mFirstUse;
    }

    /**
     * Getter for the billed use date of the device.
     * @return Billed use date of a device
     */
    public String getBilledUseDate() {
        return mBilledUse;
    }

}
