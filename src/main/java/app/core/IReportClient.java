/*
 * Binder stub that receives report requests from another process and forwards them to the local
 * reporting client. onTransact compares the transaction code as a decimal string. The interface
 * query is answered with the descriptor. Codes 1 and 2 pass an event id, plus a map for code 2, to
 * ReportClient. Code 7 reports a payment only while a stored flag is still true. Any other code
 * goes to Binder's default handling. Each listed code checks the interface token before reading,
 * and the arguments must be read in the order the sender wrote them.
 */
package app.core;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.text.TextUtils;

import com.qihoo.sdk.report.QHStatAgent;
import com.qihoo360.mobilesafe.report.ReportClient;

import java.util.HashMap;

public interface IReportClient extends IInterface {
    abstract class Stub extends Binder implements IReportClient {

        public Stub() {
            // attachInterface registers this object under the descriptor, so a query in the same
            // process gets this object directly.
            this.attachInterface(this, "com.bralemex.mspay.IReportClient");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // 1598968902: IBinder.INTERFACE_TRANSACTION
            boolean vRes = false;
            // String.valueOf produces no leading zeros, so "1" matches only code 1.
            String vType = String.valueOf(code);
            if("1598968902".equals(vType))
            {
                reply.writeString("com.bralemex.mspay.IReportClient");
                vRes = true;
            }
            else
            {
                if("1".equals(vType))
                {
                    // enforceInterface reads and checks the token the caller wrote first, and
                    // throws SecurityException on a mismatch before any argument is read.
                    data.enforceInterface("com.bralemex.mspay.IReportClient");
                    vRes = true;
                    String vEventId = data.readString();
                    ReportClient.countReport(vEventId);
                    reply.writeNoException();
                }
                else if("2".equals(vType))
                {
                    data.enforceInterface("com.bralemex.mspay.IReportClient");
                    vRes = true;
                    String vEventId2 = data.readString();
                    // The map is rebuilt from the parcel, with this class's loader used for its
                    // values.
                    HashMap vDatas = data.readHashMap(this.getClass().getClassLoader());
                    ReportClient.countReport(vEventId2, vDatas); // 携带Map参数进行统计
                    reply.writeNoException();
                }
                else if("3".equals(vType))
                {
                    data.enforceInterface("com.bralemex.mspay.IReportClient");
                    vRes = true;
                    String vEventId3 = data.readString();
                    int vProgress = data.readInt();
                    reply.writeNoException();
                }
                else if("4".equals(vType))
                {
                    data.enforceInterface("com.bralemex.mspay.IReportClient");
                    vRes = true;
                    String vEventId4 = data.readString();
                    int vProgress2 = data.readInt();
                    HashMap vDatas2 = data.readHashMap(this.getClass().getClassLoader());
                    reply.writeNoException();
                }
                else if("5".equals(vType))
                {
                    data.enforceInterface("com.bralemex.mspay.IReportClient");
                    vRes = true;
                    int vAction = data.readInt();
                    HashMap vDatas3 = data.readHashMap(this.getClass().getClassLoader());
                    String vEventId5 = data.readString();
                    reply.writeNoException();
                }
                else if("6".equals(vType))
                {
                    data.enforceInterface("com.bralemex.mspay.IReportClient");
                    vRes = true;
                    String vEventId5 = data.readString();
                    String vEventId6 = data.readString();
                    double vPrice = data.readDouble();
                    reply.writeNoException();
                }
                else if("7".equals(vType))
                {
                    data.enforceInterface("com.bralemex.mspay.IReportClient");
                    vRes = true;
                    String vPayType = data.readString();
                    double vPrice2 = data.readDouble();
                    HashMap vDatas4 = data.readHashMap(this.getClass().getClassLoader());

                    // The user id stays empty when no account is logged in, which skips the
                    // account login call below.
                    String vUserId = "";
                    if (AccountUiManager.getInstance().isLoggedIn()) {
                        vUserId = AccountUiManager.getInstance().getUserId();
                    }
                    // The flag defaults to true and is set to false after the first report. Later
                    // code 7 calls then skip reporting but still reply with no exception.
                    boolean v_report = BundleUtil.getPrefBoolean("vip_first_pay", true);
                    if(v_report == true)
                    {
                        if (!TextUtils.isEmpty(vUserId))
                        {
                            QHStatAgent.onAccountLogin(vUserId);
                        }

                        if(vDatas4 != null)
                        {
                            // The received map is copied before it is handed to the payment
                            // report.
                            vDatas4 = new HashMap(vDatas4);
                            SceneIdUtils.reportPay(vPayType,vPrice2, vDatas4);
                        }
                        else
                        {
                            SceneIdUtils.reportPay(vPayType,vPrice2, null);
                        }

                        BundleUtil.setPrefBoolean("vip_first_pay", false);
                    }
                    reply.writeNoException();
                }
                else
                {
                    // The result of Binder's default handling is returned as is.
                    vRes = super.onTransact(code, data, reply, flags);
                }
            }
            return vRes;
        }
    }
}
