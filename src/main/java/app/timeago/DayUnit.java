/*
 * PrettyTime day unit; its strings use resource keys prefixed "Day".
 */
package app.timeago;

public final class DayUnit extends org.ocpsoft.prettytime.impl.ResourcesTimeUnit {

    @Override
    public final String getResourceKeyPrefix() {
        return "Day";
    }
}
