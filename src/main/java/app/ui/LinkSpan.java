/*
 * Clickable span that, when its target matches the link url ignoring case, opens that url
 * externally from the activity's getActivity result and then finishes the activity. On a mismatch,
 * a click does nothing.
 */
package app.ui;

import android.text.style.ClickableSpan;
import android.view.View;

import com.brilanex.app_sdk.activities.AppActivity;
import com.brilanex.app_sdk.activities.DialogFactory;

public final class LinkSpan extends ClickableSpan {
    public final String targetAction;
    public final LinkHost owner;
    public LinkSpan(LinkHost owner, String targetAction) {
        this.owner = owner;
        this.targetAction = targetAction;
    }

    @Override
    public final void onClick(View view) {
        // owner.clickAction must be a LinkContext or this cast throws.
        LinkContext context = (LinkContext) owner.clickAction;

        String urlString = context.url;
        if (targetAction.equalsIgnoreCase(urlString)) {
            AppActivity appActivity = context.activity;
            AppActivity activity = appActivity.getActivity();

            DialogFactory.openExternalLink(context.url,activity);
            appActivity.finish();
        }
    }
}
