package app.core;

/**
 * The VIP prompt's buttons (VipPromptDialog): edit goes on to the member page, cancel closes it.
 */
public interface IconEditListener {
    void onEdit();

    void onCancel();
}
