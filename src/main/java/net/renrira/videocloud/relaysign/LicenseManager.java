package net.renrira.videocloud.relaysign;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Relay signatures granted by the licence server, by device serial number. A cached signature is
 * reused only for the same product signature, time and random number it was granted for.
 */
public class LicenseManager {
    private static final LicenseManager sInstance = new LicenseManager();
    private final Map<String, QHVCRelaySign.RelaySignData> mLicenses = new ConcurrentHashMap<>();

    public static LicenseManager getInstance() {
        return sInstance;
    }

    public QHVCRelaySign.RelaySignData getLicense(long authTime, int randomNum, String productSign, String sn) {
        QHVCRelaySign.RelaySignData data = sn == null ? null : mLicenses.get(sn);
        if (data != null && data.authTime == authTime && data.randomNum == randomNum
                && data.productSign != null && data.productSign.equals(productSign)) {
            return data;
        }
        return null;
    }

    public Map<String, QHVCRelaySign.RelaySignData> getLicenseList() {
        return mLicenses;
    }

    public void addElement(String sn, QHVCRelaySign.RelaySignData data) {
        if (sn != null && data != null) {
            mLicenses.put(sn, data);
        }
    }

    public void destory() {
        mLicenses.clear();
    }
}
