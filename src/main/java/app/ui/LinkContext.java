/*
 * Immutable value that a LinkSpan reads when clicked: it supplies the url compared with the span's
 * target and the activity that is finished after the link opens.
 */
package app.ui;

import com.brilanex.app_sdk.activities.AppActivity;
import com.brilanex.app_sdk.activities.DialogFactory;

/**
 * Holds the link url, the activity that shows it and the launcher used to open it.
 */
public final class LinkContext implements ClickAction {
    public final DialogFactory launcher;
    public final String url;
    public final AppActivity activity;
    public LinkContext(DialogFactory launcher, String url, AppActivity activity) {
        this.launcher = launcher;
        this.url = url;
        this.activity = activity;
    }
}
