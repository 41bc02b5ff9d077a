/*
 * Central access point for membership state and for the payment plugin, which is loaded through
 * RePlugin. Membership status is the integer stored under "mem_status", 2 by default. The
 * is*Allowed checks look that status up first in statusMap, which initBridge fills asynchronously
 * from the plugin's reply, and then in defaultStatusMap, parsed lazily from a bundled default. In
 * either map, flag 0 grants, any other value except -1 denies, and -1 or a missing entry defers to
 * the next source, ending in false. Every method that reaches the plugin calls ensurePluginLoaded
 * first.
 */
package app.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.dralerio.droidplugin.PluginApplication;
import com.qihoo360.replugin.RePlugin;

import java.util.List;
import java.util.Map;

public class MemberManager implements IMemberManager {

    /**
     * Lazily creates the single shared instance under the class lock and returns that same object
     * on later calls.
     */
    public static IMemberManager getInstance() {
        if (instance == null) {
            synchronized (MemberManager.class) {
                if (instance == null) {
                    instance = new MemberManager();
                }
            }
        }
        return instance;
    }

    public boolean isFirstInList(Context cxt,String packageName,int userId) {
        // True only when userId is the first id listed for the package. A null or empty list gives
        // false.
        List<Integer> integers = DockerPluginManager.getInstance().getUserIds(cxt, packageName);
        if (integers != null && integers.size()>0 && integers.get(0) == userId) {
            return true;
        }
        return false;
    }

    public String getMemEndTime() {
        // Empty string when no end time was ever stored.
        String memEndTime = AppUtils.getString("mem_end_time","");
        return memEndTime;
    }

    public int  getMemStatus() {
        // Status 2 is assumed when nothing is stored.
        return AppUtils.getInt("mem_status", 2);
    }

    /**
     * Example: if statusMap maps status 3 to statusFlag -1, the default map decides. If the
     * default map has 0 the result is true, with 1 it is false, and with no entry it is false.
     */
    public boolean isStatusAllowed() {
        int memStatus = getMemStatus();
        if (statusMap != null) {
            MemberStatusConfig status = statusMap.get(memStatus);
            if (status != null && status.statusFlag != -1) {
                return status.statusFlag == 0;
            }
        }
        if (defaultStatusMap == null) {
            // Parsed once and cached in the field, so later calls skip loading the default.
            defaultStatusMap = MemberStatusParser.parse(MemberStatusParser.loadDefault(PluginApplication.getAppContext()));
        }
        MemberStatusConfig status = defaultStatusMap.get(memStatus);
        if (status != null && status.statusFlag != -1) {
            return status.statusFlag == 0;
        }
        return false;
    }

    /**
     * Same two-level lookup as isStatusAllowed, using loginFlag.
     */
    public boolean isLoginAllowed() {
        int memStatus = getMemStatus();
        if (statusMap != null) {
            MemberStatusConfig status = statusMap.get(memStatus);
            if (status != null && status.loginFlag != -1) {
                return status.loginFlag == 0;
            }
        }
        if (defaultStatusMap == null) {
            defaultStatusMap = MemberStatusParser.parse(MemberStatusParser.loadDefault(PluginApplication.getAppContext()));
        }
        MemberStatusConfig status = defaultStatusMap.get(memStatus);
        if (status != null && status.loginFlag != -1) {
            return status.loginFlag == 0;
        }
        return false;
    }

    /**
     * Same two-level lookup, using payFlag.
     */
    public boolean isPayAllowed() {
        int memStatus = getMemStatus();
        if (statusMap != null) {
            MemberStatusConfig status = statusMap.get(memStatus);
            if (status != null && status.payFlag != -1) {
                return status.payFlag == 0;
            }
        }
        if (defaultStatusMap == null) {
            defaultStatusMap = MemberStatusParser.parse(MemberStatusParser.loadDefault(PluginApplication.getAppContext()));
        }
        MemberStatusConfig status = defaultStatusMap.get(memStatus);
        if (status != null && status.payFlag != -1) {
            return status.payFlag == 0;
        }
        return false;
    }

    /**
     * Same two-level lookup, using vipFlag.
     */
    public boolean isVipAllowed() {
        int memStatus = getMemStatus();
        if (statusMap != null) {
            MemberStatusConfig status = statusMap.get(memStatus);
            if (status != null && status.vipFlag != -1) {
                return status.vipFlag == 0;
            }
        }
        if (defaultStatusMap == null) {
            defaultStatusMap = MemberStatusParser.parse(MemberStatusParser.loadDefault(PluginApplication.getAppContext()));
        }
        MemberStatusConfig status = defaultStatusMap.get(memStatus);
        if (status != null && status.vipFlag != -1) {
            return status.vipFlag == 0;
        }
        return false;
    }


    /**
     * Requires 4 or more. Status 3 is tested separately by isMemStatusIs3, and the default of 2
     * fails both checks.
     */
    public boolean isMemStatusAbove3() {
        return AppUtils.getInt("mem_status",2) >=4;
    }

    public boolean isMemStatusIs3() {
        return AppUtils.getInt("mem_status",2) ==3;
    }

    /**
     * Asks the plugin for its status table. The reply arrives later through the callback, so the
     * checks use the default map until then.
     */
    public void initBridge() {
        BridgeCallback callback = new BridgeCallback() {
            @Override
            public void onSuccess(String reCookies) {
                if(!TextUtils.isEmpty(reCookies)){
                    // statusMap is replaced only by a non-empty reply. A failure or an empty reply
                    // keeps the previous map, or null.
                    statusMap = MemberStatusParser.parse(reCookies);
                }
            }

            @Override
            public void onFailure(int i) {

            }
        };
        // The plugin must be loaded before its binder can be fetched.
        MsPayPluginHelper.ensurePluginLoaded();

        try {
            // Any failure while fetching the binder or calling init is only logged, and the
            // callback is never invoked.
            IMsPayBridge msPayBridgeJoint = IMsPayBridge.Stub.asInterface(RePlugin.fetchBinder("mspay", "MSPayBridgeJoint"));
            msPayBridgeJoint.init(new InitBridgeCallback(callback));
        } catch (Exception e) {
            Log.e("fen.qe0", " + e");
        }


    }

    @Override
    public List<String> getPluginList(Context appContext) {
        return DockerPluginManager.getInstance().getPluginPackageNames(appContext);
    }

    /**
     * launch MemberInfoActivity
     */
    public void openMemberInfo(Activity context, String from) {
        MsPayPluginHelper.ensurePluginLoaded();
        Intent intent = null;
        // Builds an intent for an activity inside the "mspay" plugin. The extras below are read by
        // that activity, with both boolean flags passed as false.
        intent = RePlugin.createIntent("mspay", "com.bralemex.mspaysdk.member.MemberInfoActivity");

        intent.putExtra("pay_success_close", false);
        intent.putExtra("show_pay_instruction", false);
        intent.putExtra("from", from);

        RePlugin.startActivity(context, intent);
    }
    /**
     * Same as openMemberInfo, but the result returns to the caller's onActivityResult with
     * requestCode.
     */
    public void openMemberInfoForResult(Activity context, String from,int requestCode) {
        MsPayPluginHelper.ensurePluginLoaded();
        Intent intent = null;
        intent = RePlugin.createIntent("mspay", "com.bralemex.mspaysdk.member.MemberInfoActivity");

        intent.putExtra("pay_success_close", false);
        intent.putExtra("show_pay_instruction", false);
        intent.putExtra("from", from);

        RePlugin.startActivityForResult(context, intent,requestCode);
    }

    public void openDeviceList(Activity context) {
        MsPayPluginHelper.ensurePluginLoaded();
        Intent intent;
        intent = RePlugin.createIntent("mspay", "com.bralemex.mspaysdk.member.UserDeviceListActivity");

        // The account name, id and token are passed under the keys "qid", "Q" and "T".
        intent.putExtra("qid", AccountUiManager.getInstance().getUserName());
        intent.putExtra("Q", AccountUiManager.getInstance().getUserId());
        intent.putExtra("T", AccountUiManager.getInstance().getUserToken());

        RePlugin.startActivity(context, intent);
    }
    public void openDeviceListForResult(Activity context,int requestCode) {
        MsPayPluginHelper.ensurePluginLoaded();
        Intent intent;
        intent = RePlugin.createIntent("mspay", "com.bralemex.mspaysdk.member.UserDeviceListActivity");

        intent.putExtra("qid", AccountUiManager.getInstance().getUserName());
        intent.putExtra("Q", AccountUiManager.getInstance().getUserId());
        intent.putExtra("T", AccountUiManager.getInstance().getUserToken());

        RePlugin.startActivityForResult(context, intent, requestCode);
    }


        public static MemberManager instance;
   /**
    * statusMap comes from the plugin bridge, and defaultStatusMap from the bundled default.
    */
   public Map<Integer,MemberStatusConfig> statusMap,defaultStatusMap;

    public void fetchPayInfo(BridgeCallback callback) {
        MsPayPluginHelper.ensurePluginLoaded();

        try {
            IMsPayBridge msPayBridgeJoint = IMsPayBridge.Stub.asInterface(RePlugin.fetchBinder("mspay", "MSPayBridgeJoint"));
            // Null account fields are replaced by empty strings before the query is sent.
            String user_name="";
            if(AccountUiManager.getInstance().getUserName()!=null){
               user_name=  AccountUiManager.getInstance().getUserName();
            }
            String qid =user_name;
            String Q;
            if(AccountUiManager.getInstance().getUserId()!=null){
                Q= AccountUiManager.getInstance().getUserId();
            }else{
                Q="";
            }
            String T;
            if(AccountUiManager.getInstance().getUserToken()!=null){
                T= AccountUiManager.getInstance().getUserToken();
            }else{
                T="";
            }
            // The result reaches the caller through PayInfoBridgeCallback, which wraps the given
            // callback.
            msPayBridgeJoint.queryPayInfo(qid,Q,T,new PayInfoBridgeCallback(callback));
        } catch (Exception e) {
            Log.e("fen.qe0", " + e");
            if(callback!=null){
                // Failure is reported with code -123, but only when a callback was supplied.
                callback.onFailure(-123);
            }
        }
    }

    @Override
    public void resetMemStatus() {
        // Resets membership through the helper with status 2, an empty string and -1.
        MsPayPluginHelper.updateMemberStatus(2, "", -1);
    }

}
