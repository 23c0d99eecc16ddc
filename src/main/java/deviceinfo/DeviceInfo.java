/*
 * Mutable device record. DeviceDatabase fills the four fields in column order, with the name
 * column going to marketName. The empty constructor leaves all of them null.
 */
package deviceinfo;

/**
 * A device's maker, market name, code name and model.
 */
public final class DeviceInfo {
    public String manufacturer;
    public String marketName;
    public String codename;
    public String model;

    public DeviceInfo() {
    }

    public DeviceInfo(String manufacturer, String marketName, String codename, String model) {
        this.manufacturer = manufacturer;
        this.marketName = marketName;
        this.codename = codename;
        this.model = model;
    }
}
