/*
 * PrettyTime unit for very recent moments, with keys prefixed "JustNow".
 */
package app.timeago;

public final class JustNowUnit extends org.ocpsoft.prettytime.impl.ResourcesTimeUnit {

    @Override
    public final String getResourceKeyPrefix() {
        return "JustNow";
    }

}
