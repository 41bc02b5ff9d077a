package app.core;

import android.app.Activity;

import com.valtarel.fenshen.R;

/**
 * Asks before an added app's copy is deleted; confirming runs the DeleteAction.
 */
public class DeleteConfirmDialog extends ConfirmActionDialog {
    public DeleteConfirmDialog(Activity activity, DeleteAction action) {
        super(activity, R.string.delete_title, activity.getString(R.string.delete_message, action.entry.label),
                R.string.delete, action);
    }
}
