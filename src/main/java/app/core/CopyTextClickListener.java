/*
 * Click handler for a popup button that puts the shared text from ShareConfig on the clipboard as
 * plain text and confirms with a long toast. It then hides the optional container view and closes
 * the popup if it is still showing.
 */
package app.core;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.valtarel.fenshen.R;

/**
 * 弹框按钮，复制文本
 */
// 复制到剪切板
public final class CopyTextClickListener implements View.OnClickListener {
    public final Activity activity;
    public final View containerView;
    public final PopupWindow popup;

    public CopyTextClickListener(Activity activity, View view, PopupWindow popup) {
        this.activity = activity;
        this.containerView = view;
        this.popup = popup;
    }

    @Override
    public void onClick(View v) {
        Activity ato = activity;
        ClipboardManager cbm = (ClipboardManager) ato.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData cd = ClipData.newPlainText("simple text", ShareConfig.getInstance().text);
        cbm.setPrimaryClip(cd);
        Toast.makeText(ato, ato.getString(R.string.copy_success), Toast.LENGTH_LONG).show();
        if (null != containerView)
            containerView.setVisibility(View.GONE);
        // popup is dereferenced without a null check, so it must be supplied.
        if (popup.isShowing()) {
            popup.dismiss();
        }
    }
}
