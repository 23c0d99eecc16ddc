package rationale;

/**
 * The caller's reason for asking for permissions; a request shows it as a snackbar when the
 * system says the user needs one before the permission dialog.
 */
public interface Rationale {
}
