package android.os.special;

import android.content.pm.UserInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.os.Process;
import android.os.UserHandle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The users that a clone sees: one, the device user its stub process runs under, as the owner,
 * with the restrictions the clone set on itself. No user is added or removed.
 */
public class MiniUserManager {
    private static final MiniUserManager sInstance = new MiniUserManager();
    private final int userId = UserHandle.getUserId(Process.myUid());
    private String userName = "Owner";
    private final Bundle userRestrictions = new Bundle();
    private final Map<String, Bundle> applicationRestrictions = new HashMap<>();
    private Bundle defaultGuestRestrictions = new Bundle();

    public static MiniUserManager getInstance() {
        return sInstance;
    }

    public synchronized UserInfo getUserInfo(int id) {
        return id == userId ? new UserInfo(userId, userName, UserInfo.FLAG_PRIMARY | UserInfo.FLAG_ADMIN | UserInfo.FLAG_FULL) : null;
    }

    public UserInfo createUser(String name, int flags) {
        return null;
    }

    public List<UserInfo> getUsers(boolean excludePartial, boolean excludeDying, boolean excludePreCreated) {
        return new ArrayList<>(Collections.singletonList(getUserInfo(userId)));
    }

    public List<UserInfo> getProfiles(int id, boolean enabledOnly) {
        return id == userId ? getUsers(true, true, true) : new ArrayList<>();
    }

    public UserInfo getProfileParent(int id) {
        return null;
    }

    public int getCredentialOwnerProfile(int id) {
        return id;
    }

    public boolean canAddMoreManagedProfiles(int id, boolean allowedToRemoveOne) {
        return false;
    }

    public boolean removeUser(int id) {
        return false;
    }

    public boolean markGuestForDeletion(int id) {
        return false;
    }

    public void setUserEnabled(int id) {
    }

    public synchronized void setUserName(int id, String name) {
        if (id == userId) {
            userName = name;
        }
    }

    public void setUserIcon(int id, Bitmap icon) {
    }

    public ParcelFileDescriptor getUserIcon(int id) {
        return null;
    }

    public long getUserCreationTime(int id) {
        return 0L;
    }

    public boolean isRestricted(int id) {
        return false;
    }

    public int getUserSerialNumber(int id) {
        return id == userId ? id : -1;
    }

    public int getUserHandle(int serialNumber) {
        return serialNumber == userId ? serialNumber : -1;
    }

    public synchronized Bundle getUserRestrictions(int id) {
        return new Bundle(userRestrictions);
    }

    public synchronized boolean hasUserRestriction(String key, int id) {
        return userRestrictions.getBoolean(key, false);
    }

    public synchronized void setApplicationRestrictions(String packageName, Bundle restrictions, int id) {
        applicationRestrictions.put(packageName, new Bundle(restrictions));
    }

    public synchronized Bundle getApplicationRestrictions(String packageName) {
        Bundle restrictions = applicationRestrictions.get(packageName);
        return restrictions != null ? new Bundle(restrictions) : new Bundle();
    }

    public Bundle getApplicationRestrictionsForUser(String packageName, int id) {
        return getApplicationRestrictions(packageName);
    }

    public synchronized void setDefaultGuestRestrictions(Bundle restrictions) {
        defaultGuestRestrictions = new Bundle(restrictions);
    }

    public synchronized Bundle getDefaultGuestRestrictions() {
        return new Bundle(defaultGuestRestrictions);
    }
}
