/*
 * Splits a settings file name on '$' into parts and scores how well the first part matches this
 * device's names, so callers can rank candidate files.
 */
package app.settings;

public final class SettingsFile {

    public final String fileName;
    public final int score;

    public SettingsFile(String fileName, String name, String simpleName) {
        String resolvedName = fileName;
        if (resolvedName == null) {
            resolvedName = "";
        }
        this.fileName = resolvedName;
        // A name without '$' gives a single part; callers ignore entries with fewer than three
        // parts and read part 1 as a timestamp.
        String[] nameParts = resolvedName.split("\\$");
        this.nameParts = nameParts == null ? new String[]{"", "0", ""} : nameParts;

        // An exact device match wins; otherwise score 10 per matching "_" segment
        // plus the common prefix length of the first differing segment
        int computedScore = 0;
        String prefix = this.nameParts[0];
        if (prefix != null && name != null && simpleName != null) {
            if (simpleName.equalsIgnoreCase(prefix) || name.equalsIgnoreCase(prefix)) {
                // Integer.MAX_VALUE marks an exact match of either device name, and
                // SettingsUpdaterTask checks for it after applying.
                computedScore = Integer.MAX_VALUE;
            } else {
                String[] prefixSegments = prefix.split("_");
                String[] nameSegments = simpleName.split("_");
                if (prefixSegments != null && nameSegments != null) {
                    int minLength = Math.min(prefixSegments.length, nameSegments.length);
                    int i = 0;
                    while (i < minLength) {
                        String prefixSegment = prefixSegments[i];
                        String nameSegment = nameSegments[i];
                        if (prefixSegment.equalsIgnoreCase(nameSegment)) {
                            computedScore += 10;
                            i++;
                            continue;
                        }
                        int j;
                        // Characters are compared case-sensitively here, although whole segments
                        // match ignoring case. Example: prefix "pixel_7a" against simpleName
                        // "pixel_7". "pixel" adds 10, then "7a" and "7" share 1 character, so the
                        // score is 11.
                        for (j = 0; j < Math.min(prefixSegment.length(), nameSegment.length()) && prefixSegment.charAt(j) == nameSegment.charAt(j); j++) {
                        }
                        computedScore += j;
                        break;
                    }
                }
            }
        }
        this.score = computedScore;
    }

    public final String[] nameParts;
    /**
     * Set by the caller to the server base URL plus '/', and the file name is appended to it for
     * downloads.
     */
    public String baseUrl;

}
