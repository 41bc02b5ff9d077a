/*
 * Lets the user change an app's displayed name and disguise icon for one user id, picking from
 * twelve bundled icons. onCreate reads the extras written by createIntent, fills the previews and
 * the name input, and registers each tagged icon view so onClick can tell them apart by tag.
 * iconName carries the chosen icon path from the extra, through applyIcon, to the save. Icons at
 * index 8 and up need membership above level 3, and an activity result with request code 1002
 * reapplies the remembered selectedTag once that level is reached. Confirming saves name and icon
 * through DockerPluginManager, returns result 2000 and refreshes an existing shortcut.
 */
package com.valtarel.fenshen.ui.disguise;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.collection.ArrayMap;

import com.qihoo360.mobilesafe.report.ReportClient;
import com.valtarel.fenshen.R;
import com.valtarel.fenshen.ui.BaseActivity;

import app.core.AdUtils;
import app.core.AppListView;
import app.core.DisguiseNameWatcher;
import app.core.DockerPluginManager;
import app.core.IconEditAction;
import app.core.MemberManager;
import app.core.PluginUserRegistry;
import app.core.PopupDialog;
import app.core.PopupDialogCallback;
import app.core.ProgressListener;
import app.core.ShortcutHelper;
import app.core.StatusBarUtil;
import app.core.StringHelper;
import app.core.VipPromptDialog;

public class IconDisguiseDetailActivity extends BaseActivity implements View.OnClickListener, AppListView {

    public EditText inputEditText;
    public ImageView iconPreview;
    public TextView namePreview;
    public Button confirmButton;
    /**
     * Maps each icon view's tag to its asset path; vipIconMap holds only the member-only subset,
     * so onClick uses a non-null lookup there as the test for a gated icon.
     */
    public ArrayMap<String, String> iconMap = null;
    public ArrayMap<String, String> vipIconMap = null;

    /**
     * Starts as the icon passed in the extras, is replaced by applyIcon, and is the value written
     * on confirm; a tag missing from iconMap sets it to null.
     */
    public String iconName;
    public String packageName;
    public int userId;
    /**
     * Kept across the membership prompt so onActivityResult can apply the icon the user tapped
     * before upgrading.
     */
    public Object selectedTag = null;
    /**
     * Guard so enableConfirm restyles the button only on the first call; nothing sets it back to
     * false.
     */
    public boolean confirmEnabled = false;
    public ProgressListener resultListener;
    /**
     * The extra keys here must match the ones read in onCreate; disguiseNameStr may be empty, in
     * which case the screen falls back to appName.
     */
    public static Intent createIntent(Context context, String packageName, String appName, int userId, String disguiseNameStr, String disguiseIconName) {
        Intent intent = new Intent(context, IconDisguiseDetailActivity.class);

        intent.putExtra("app_pkg", packageName);
        intent.putExtra("app_name", appName);
        intent.putExtra("app_user_id", userId);
        intent.putExtra("app_disguise_name", disguiseNameStr);
        intent.putExtra("app_disguise_icon", disguiseIconName);
        return intent;
    }

    /**
     * The button starts disabled in onCreate and is enabled here after an icon is applied.
     */
    public final void enableConfirm() {
        if (!this.confirmEnabled) {
            this.confirmEnabled = true;
            this.confirmButton.setEnabled(true);
            this.confirmButton.setBackgroundResource(R.drawable.login_button_bg);
            this.confirmButton.setTextColor(getColor(android.R.color.white));
        }
    }

    @Override
    public void setProgressListener(ProgressListener progressListener) {
        this.resultListener = progressListener;
    }

    @Override
    public void onActivityResult(int i, int i2, Intent intent) {
        super.onActivityResult(i, i2, intent);
        // Only request code 1002 is handled, and only when membership is now above level 3;
        // otherwise the pending selection is dropped and the preview is unchanged.
        if (i == 1002 && ((MemberManager) MemberManager.getInstance()).isMemStatusAbove3()) {
            applyIcon(this.selectedTag);
        }
    }

    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.clear_input) {
            this.inputEditText.setText("");
        } else if (id == -1) {
            // Icon views have no id; they are identified by their tag.
            this.selectedTag = view.getTag();
            // A tag found in vipIconMap is blocked for users at level 3 or below: level exactly 3
            // gets PopupDialog, lower levels get the VIP prompt; any other tag is applied
            // directly.
            if (this.vipIconMap.get(this.selectedTag) != null && !((MemberManager) MemberManager.getInstance()).isMemStatusAbove3()) {
                if (((MemberManager) MemberManager.getInstance()).isMemStatusIs3()) {
                    new PopupDialog(this, new PopupDialogCallback(this)).show();
                    return;
                }
                IconEditAction iconEditAction = new IconEditAction(this);
                VipPromptDialog vipPromptDialog = new VipPromptDialog(this, iconEditAction);
                SpannableStringBuilder builder = new SpannableStringBuilder(getString(R.string.disguise_icon_edit_vip_content));
                String vipTip = getString(R.string.vip_tip);
                // The colour span covers only the appended tip: with a 20-character body and a
                // 6-character tip it spans 20 to 26, and because it is exclusive at both ends the
                // explanation appended next stays uncoloured.
                int lengthBefore = builder.length();
                builder.append(vipTip);
                int lengthAfter = builder.length();
                builder.setSpan(new ForegroundColorSpan(getColor(R.color.common_sub_title_text_color)), lengthBefore, lengthAfter, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.append(getString(R.string.explain_vip));
                vipPromptDialog.setContent(getString(R.string.disguise_change_icon), builder);
                vipPromptDialog.show();
                ReportClient.countReport("sk_vip_editicon");
            } else {
                applyIcon(this.selectedTag);
            }
        } else if (id == R.id.confirm_button) {
            ReportClient.countReport("sk_editicon_confirm");
            Editable text = this.inputEditText.getText();
            // With no Editable the screen closes without saving anything.
            if (text != null) {
                String content = text.toString().trim();
                // The name is trimmed first, so a name of only spaces is rejected here and the
                // screen stays open.
                if (TextUtils.isEmpty(content)) {
                    Toast.makeText(this, R.string.disguise_text_tip, Toast.LENGTH_SHORT).show();
                    return;
                }
                ((DockerPluginManager) DockerPluginManager.getInstance()).updatePluginLabels(this, this.packageName, this.userId, content, this.iconName);
                Intent intent = new Intent();
                intent.putExtra("is_update_list", true);
                // Result 2000 with is_update_list tells the caller to reload its list.
                setResult(2000, intent);
                if (this.resultListener != null) {
                    // Shortcut refresh needs a listener set through setProgressListener and an
                    // existing shortcut under the key built from package and user id.
                    String formatKey = ShortcutHelper.formatKey(this.packageName, this.userId);
                    if (this.resultListener.hasShortcut(formatKey)) {
                        this.resultListener.createShortcut(this.packageName, content, PluginUserRegistry.getInstance().getIcon(this, this.packageName, this.iconName), 1, false, formatKey);
                    }
                }
            }
            finish();
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        StatusBarUtil.initWindow(this);
        StatusBarUtil.setStatusBarMode(this, true);
        setContentView(2131492900);
        Intent intent = getIntent();
        this.packageName = intent.getStringExtra("app_pkg");
        String appLabel = intent.getStringExtra("app_name");
        // A missing user id extra becomes -1.
        this.userId = intent.getIntExtra("app_user_id", -1);
        String disguiseName = intent.getStringExtra("app_disguise_name");
        this.iconName = intent.getStringExtra("app_disguise_icon");
        ImageView pluginIcon = (ImageView) findViewById(R.id.plugin_icon);
        TextView appName = (TextView) findViewById(R.id.app_name);
        this.iconPreview = (ImageView) findViewById(2131296550);
        this.namePreview = (TextView) findViewById(R.id.disguise_preview_name);
        this.confirmButton = (Button) findViewById(R.id.confirm_button);
        this.confirmButton.setEnabled(false);
        this.inputEditText = (EditText) findViewById(R.id.disguise_input);
        View clearButton = findViewById(R.id.clear_input);
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.disguise_icons);
        this.confirmButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        PluginUserRegistry.getInstance().loadIcon(pluginIcon, this.packageName, this.iconName);
        PluginUserRegistry.getInstance().loadIcon(this.iconPreview, this.packageName, this.iconName);
        // An empty or absent disguise name falls back to the app label for the header, the preview
        // and the input.
        if (TextUtils.isEmpty(disguiseName)) {
            appName.setText(appLabel);
            this.namePreview.setText(appLabel);
            this.inputEditText.setText(appLabel);
        } else {
            appName.setText(disguiseName);
            this.namePreview.setText(disguiseName);
            this.inputEditText.setText(disguiseName);
        }
        // Attached after the initial setText, so filling in the starting name does not reach the
        // watcher.
        this.inputEditText.addTextChangedListener(new DisguiseNameWatcher(this));
        this.iconMap = new ArrayMap<>();
        this.vipIconMap = new ArrayMap<>();
        // Builds all twelve icon slots: index 3 has tag iv_icon_disguise_3 and path
        // disguise_icons/icon_disguise_3.png, while index 0 gets an empty path.
        for (int i = 0; i < 12; i++) {
            String tag = StringHelper.concat("iv_icon_disguise_", i);
            // The layout must contain a view for each of the twelve tags, since a missing one
            // gives null here and setOnClickListener would throw.
            ImageView imageView = (ImageView) linearLayout.findViewWithTag(tag);
            imageView.setOnClickListener(this);
            String iconPath = i == 0 ? "" : StringHelper.concatBuilder("disguise_icons/icon_disguise_", i, ".png").toString();
            this.iconMap.put(tag, iconPath);
            // Icons from index 8 on are reserved for members.
            if (i >= 8) {
                // Indices 8 to 11, four icons, go into vipIconMap with the same paths as in
                // iconMap.
                this.vipIconMap.put(tag, iconPath);
            }
            PluginUserRegistry.getInstance().loadIcon(imageView, this.packageName, iconPath);
        }
        AdUtils.bind(this, this);
        ReportClient.countReport("sk_editicon_select");
    }

    public final void applyIcon(Object tag) {
        if (tag != null) {
            // Called with the tag of a tapped icon view, so a tag present in iconMap yields its
            // path.
            this.iconName = this.iconMap.getOrDefault(tag, null);
            PluginUserRegistry.getInstance().loadIcon(this.iconPreview, this.packageName, this.iconName);
            enableConfirm();
        }
    }
}
