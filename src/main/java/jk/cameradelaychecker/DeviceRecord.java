package jk.cameradelaychecker;

/**
 * One device's result in the rank list database, stored under device/<ANDROID_ID>; each public
 * field is a child of the record.
 */
public class DeviceRecord {

    /**
     * Each field name is the child key of its value in the database, so renaming a field changes
     * the key.
     */
    public String id;
    public String manufacturer;
    public String model;
    /**
     * In milliseconds. The rank list orders records by this value, lowest first.
     */
    public long delay;
    public String osVersion;

    public DeviceRecord() {
        // Used when a record is read back from the database.
    }

    public DeviceRecord(String id, String manufacturer, String model, long delay, String osVersion) {
        this.id = id;
        this.manufacturer = manufacturer;
        this.model = model;
        this.delay = delay;
        this.osVersion = osVersion;
    }
}
