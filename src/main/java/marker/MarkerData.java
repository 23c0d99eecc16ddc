/*
 * Holds one marker's mutable fields and reports full format when samples exist and element 32
 * equals 4.
 */
package marker;

public final class MarkerData {
    public boolean enabled;
    public long endTime;
    public String label;
    public long lastSeen;
    public String code;
    public int[] samples;
    public long startTime;
    public String url;

    public final boolean isFullFormat() {
        return this.samples != null && this.samples[32] == 4;
    }
}
