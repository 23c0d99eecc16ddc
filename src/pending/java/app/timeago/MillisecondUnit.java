package app.timeago;

public final class MillisecondUnit extends timeunit.BaseTimeUnit {

    /**
     * Fixed name for this unit; no other unit here returns it.
     */
    @Override
    public final String getUnitName() {
        return "Millisecond";
    }
}
