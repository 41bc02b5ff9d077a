/*
 * Shows a full-width dialog that cannot be cancelled. Its message text has two appended segments,
 * the privacy policy and the install protocol, each coloured and clickable. Clicking a segment
 * reads a URL from string resources and opens it with an ACTION_VIEW intent. The agree and cancel
 * buttons get click listeners that receive this dialog and the caller's PolicyCallback.
 */
package app.core;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.valtarel.fenshen.R;

import java.lang.ref.WeakReference;

public class PrivacyDialog extends Dialog {
    /**
     * An empty interface; this class only passes it through to the agree and cancel listeners.
     */
    public interface PolicyCallback {

    }

    public PrivacyDialog(final Activity ctx, PolicyCallback listener) {
        super(ctx, R.style.loading_dialog);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // 设置宽度全屏
        Window window = getWindow();
        // Window settings are applied only when the dialog has a window.
        if (window != null) {
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        // Taps outside the dialog and the back key both leave it open.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        setContentView(R.layout.dialog_privacy);
        TextView mMsg = findViewById(R.id.tv_msg);

        SpannableStringBuilder spannableString = new SpannableStringBuilder(ctx.getString(R.string.str_privacy_msg));

        // 隐私政策链接的位置
        String privacyPolicy = ctx.getString(R.string.str_private_policy);
        // Offsets are taken before and after each append, so each span covers exactly the inserted
        // link text. For example, a 20-character message followed by a 6-character link gives the
        // range 20 to 26.
        int privateIndex = spannableString.length();
        spannableString.append(privacyPolicy);
        int privateEndIndex = spannableString.length();

        spannableString.append(ctx.getString(R.string.str_conjunction));

        String protocol = ctx.getString(R.string.str_install_protocol);
        int protocolIndex = spannableString.length();
        spannableString.append(protocol);
        int protocolEndIndex = spannableString.length();

        spannableString.append(ctx.getString(R.string.str_day_tag));

        ForegroundColorSpan privateColorSpan = new ForegroundColorSpan(ctx.getColor(R.color.color_FF7100));
        PolicyLinkSpan policyLinkSpan = new PolicyLinkSpan(ctx, "private_policy");
        // With EXCLUSIVE_EXCLUSIVE, text inserted at either edge of a link does not become part of
        // it.
        spannableString.setSpan(policyLinkSpan, privateIndex, privateEndIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(privateColorSpan, privateIndex, privateEndIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        ForegroundColorSpan inStallColorSpan = new ForegroundColorSpan(ctx.getColor(R.color.color_FF7100));
        PolicyLinkSpan protocolLinkSpan = new PolicyLinkSpan(ctx, "install_protocol");
        spannableString.setSpan(protocolLinkSpan, protocolIndex, protocolEndIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(inStallColorSpan, protocolIndex, protocolEndIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        mMsg.setText(spannableString);

        // Without LinkMovementMethod, taps would not reach the ClickableSpans.
        mMsg.setMovementMethod(LinkMovementMethod.getInstance());

        findViewById(R.id.agreeTv).setOnClickListener(new PrivacyAgreeClickListener(this, listener));

        findViewById(R.id.cancelTv).setOnClickListener(new PrivacyCancelClickListener(this, listener));

    }

    /**
     * These static bridges are what the link span calls; each forwards to the matching instance
     * method.
     */
    public static void invokePrivacyPolicy(PrivacyDialog dialog, Activity ctx) {
        dialog.openPrivacyPolicy(ctx);
    }

    public static void invokeUserAgreement(PrivacyDialog dialog, Activity ctx) {
        dialog.openUserAgreement(ctx);
    }

    public final void openPrivacyPolicy(Activity ctx) {
        // The resource string is used directly as the URL given to openUrl.
        String privacyContent = ctx.getString(R.string.str_private_policy_content);
        String privacyPolicy = ctx.getString(R.string.str_private_policy).replace("《", "").replace("》", "");

        openUrl(ctx, privacyContent);
    }

    public final void openUserAgreement(Activity ctx) {
        // As with the privacy policy, the content string itself is the URL that gets opened.
        String installContent = ctx.getString(R.string.str_install_protocol_content);
        String protocol = ctx.getString(R.string.str_install_protocol).replace("《", "").replace("》", "");

        openUrl(ctx, installContent);

    }

    public final void openUrl(Activity context, String url) {
        // Parse or launch failures, such as no app able to handle the URI, are printed and
        // swallowed.
        try {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public class PolicyLinkSpan extends ClickableSpan {
        /**
         * A weak reference, so the span held by the text does not by itself keep the activity
         * alive.
         */
        public WeakReference<Activity> activityRef;
        /**
         * This must be "private_policy" or "install_protocol", the values passed in the
         * constructor above. Any other value makes clicks do nothing.
         */
        public String linkType;

        public PolicyLinkSpan(Activity activity, String type) {
            this.activityRef = new WeakReference<>(activity);
            this.linkType = type;
        }

        @Override
        public void onClick(View widget) {
            Activity activity = activityRef.get();
            // If the activity has been collected, the click is ignored.
            if (activity != null) {
                // 处理点击事件，例如打开链接或进行其他操作
                if (linkType.equals("private_policy")) {
                    // 处理隐私政策点击事件
                    invokePrivacyPolicy(PrivacyDialog.this, activity);
                } else if (linkType.equals("install_protocol")) {
                    // 处理安装协议点击事件
                    invokeUserAgreement(PrivacyDialog.this, activity);
                }
            }
        }
    }

    
}
