/*
 * Handles the expired dialog's buttons: cancel does nothing, and confirm opens the member info
 * page for a result from the share screen, tagged "from_expired_guide".
 */
package app.core;

import com.valtarel.fenshen.ui.third.ThirdPartyLoginOrShare;

public class LoginExpiredGuideListener implements VipExpiredDialog.VipExpiredListener {
    public final ThirdPartyLoginOrShare share;

    public LoginExpiredGuideListener(ThirdPartyLoginOrShare share) {
        this.share = share;
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onConfirm() {
        // 1002 is the request code the member page reports back with
        ((MemberManager) MemberManager.getInstance()).openMemberInfoForResult(this.share, "from_expired_guide", 1002);
    }
}
