/*
 * A TextView holding lists of patterns and span entries, the spannable text and one click action.
 * setOnTextLinkClickListener only stores the action, replacing any earlier one.
 */
package app.ui;

import android.content.Context;
import android.text.SpannableString;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * A text view whose text matching its patterns becomes links; a tap on one runs its click action.
 */
public class LinkHost extends TextView {
    public final List<Pattern> patterns = new ArrayList<>();
    public final List<SpanEntry> spans = new ArrayList<>();
    public SpannableString spannableText;
    public ClickAction clickAction;

    public LinkHost(Context context) {
        super(context);
    }

    public void setOnTextLinkClickListener(ClickAction action) {
        clickAction = action;
    }
}
