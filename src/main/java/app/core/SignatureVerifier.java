/*
 * Checks an app's signing certificates against a shared list of accepted MD5 hex strings.
 * verifySignatures returns false for null info or null signatures. Otherwise it returns true only
 * if every signature's digest matches an entry in knownHashes, so an empty signature array passes.
 * knownHashes has to be populated before any check can succeed.
 */
package app.core;

import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.text.TextUtils;
import android.util.Log;

import com.qihoo.news.zt.base.u.AESCoder;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

public class SignatureVerifier {
    public static final ArrayList<String> knownHashes = new ArrayList<>();

    public static final boolean verifySignatures(PackageInfo info) {
        int length;
        Signature[] signatures = null;
        byte[] result = null;
        if (info == null) {
            return false;
        }
        signatures = info.signatures;
        if (signatures == null) {
            return false;
        }
        length = signatures.length;
        for (int i1 = 0; i1 < length; i1++) {

            byte[] dat = signatures[i1].toByteArray();
            try {
                MessageDigest md5 = MessageDigest.getInstance("MD5");
                md5.update(dat, 0, dat.length);
                result = md5.digest();
            } catch (NoSuchAlgorithmException ex) {
                result = new byte[0];
            }
            // The digest is hex-encoded so it can be compared with the stored strings.
            String us = AESCoder.bytesToHex2(result);
            boolean found = false;
            for (String str : knownHashes) {
                if (TextUtils.equals(us, str)) {
                    found = true;
                    break;
                }
            }
            // The first unmatched signature is logged and ends the check with false.
            if (!found) {
                Log.e("ws001", "ibs: us " + us);
                return false;
            }
        }
        return true;
    }
}
