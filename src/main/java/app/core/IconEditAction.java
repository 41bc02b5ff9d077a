/*
 * On edit, opens member info for a result with request code 1002 and the tag from_click_icon_edit;
 * cancelling does nothing.
 */
package app.core;

import com.valtarel.fenshen.ui.disguise.IconDisguiseDetailActivity;

public class IconEditAction implements IconEditListener {

    public final IconDisguiseDetailActivity activity;

    public IconEditAction(IconDisguiseDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onEdit() {
        MemberManager.getInstance().openMemberInfoForResult(activity, "from_click_icon_edit", 1002);
    }

    @Override
    public void onCancel() {
    }
}
