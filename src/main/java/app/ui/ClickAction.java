package app.ui;

/**
 * What a tap on a link of a LinkHost does; the link span reads it back from its host.
 */
public interface ClickAction {
}
