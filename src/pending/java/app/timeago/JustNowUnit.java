package app.timeago;

public final class JustNowUnit extends timeunit.BaseTimeUnit {

    /**
     * Fixed name "JustNow", one word with no space, unique among units.
     */
    @Override
    public final String getUnitName() {
        return "JustNow";
    }

}
