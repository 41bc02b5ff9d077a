package lanrovex;

import android.accounts.Account;
import android.content.SyncRequest;

/**
 * Private fields of the framework's SyncRequest: the account that a request syncs.
 */
public class SyncFramework {
    public static final FieldAccessor<Account> mAccountToSync = new FieldAccessor<>(SyncRequest.class, "mAccountToSync");
}
