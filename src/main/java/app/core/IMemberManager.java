package app.core;

import android.app.Activity;
import android.content.Context;

import java.util.List;

/**
 * Membership as its callers see it (MemberManager): the added packages, the member pages of the
 * pay plug-in, and the reset of the stored status.
 */
public interface IMemberManager {
    List<String> getPluginList(Context appContext);

    void openMemberInfo(Activity context, String from);

    void openMemberInfoForResult(Activity context, String from, int requestCode);

    void resetMemStatus();
}
