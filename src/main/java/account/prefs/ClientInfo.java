/*
 * Holds a package name and a ZoneItem, with no setters. AccountInfoStore builds it in deserialize
 * and reads it back in serialize.
 */
package account.prefs;

import app.region.ZoneItem;

public class ClientInfo {

    private String packageName;

    private ZoneItem country;

    public ClientInfo(String packageName, ZoneItem country) {
        this.packageName = packageName;
        this.country = country;
    }

    public ZoneItem getCountry() {
        return country;
    }

    public String getPackageName() {
        return packageName;
    }
}
