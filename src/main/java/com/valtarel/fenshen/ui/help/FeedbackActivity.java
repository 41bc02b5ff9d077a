/*
 * Collects user feedback with a type picked from a spinner, a contact field and a content field,
 * and sends it through FeedbackSender. initViews wires the spinner, the inputs and the link; the
 * submit button is enabled once content has at least five characters. Choosing the VIP customer
 * support type disables and clears the contact field. Submitting shows a loading dialog, sends the
 * spinner position, contact and content (marked for members), and closes the screen only on
 * success. The link opens an external app through a custom URI scheme, and the click does nothing
 * when no app can open it.
 */
package com.valtarel.fenshen.ui.help;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.valtarel.fenshen.R;
import com.valtarel.fenshen.ui.BaseActivity;
import com.valtarel.fenshen.ui.commonui.CommonTitleBar;

import app.core.FeedbackCallback;
import app.core.FeedbackSender;
import app.core.LoadingDialog;
import app.core.MemberManager;
import app.core.ShareConfig;
import app.core.StatusBarUtil;

public class FeedbackActivity extends BaseActivity implements View.OnClickListener {

    public View submitButton;
    public TextView linkView;
    public Spinner typeSpinner;
    public EditText contactInput;
    public EditText contentInput;

    /**
     * True disables the contact field, clears it and shows the alternate hint; false re-enables it
     * with the normal hint and keeps any text.
     */
    public void setContactInputEnabled(boolean z) {
        Resources resources = getResources();
        this.contactInput.setEnabled(!z);
        this.contactInput.setHint(resources.getString(z ? R.string.local_simulation_feedback_hint : R.string.feedback_contact_hint));
        if (z) {
            this.contactInput.setText("");
        }
    }

    public void initViews() {
        final Resources resources = getResources();
        findViewById(2131296493).setVisibility(View.GONE);
        this.linkView = (TextView) findViewById(R.id.link);
        this.linkView.setOnClickListener(this);
        // Paint flag 8 is UNDERLINE_TEXT_FLAG, so the link text is drawn underlined.
        this.linkView.getPaint().setFlags(8);
        this.linkView.setText(ShareConfig.getInstance().groupText);
        this.submitButton = findViewById(R.id.submit_button);
        this.submitButton.setOnClickListener(this);
        this.typeSpinner = (Spinner) findViewById(R.id.type_spinner);
        final String[] typeNames = getResources().getStringArray(R.array.feedback_type);
        // Only the open dropdown uses the custom row layout, reusing a recycled row when one is
        // passed in; the closed spinner uses the adapter's standard view from
        // feedback_type_spinner.
        this.typeSpinner.setAdapter(new ArrayAdapter<String>(this, R.layout.feedback_type_spinner, typeNames) {
            public View getDropDownView(int i, View view, ViewGroup viewGroup) {
                if (view == null) {
                    view = LayoutInflater.from(FeedbackActivity.this).inflate(R.layout.feedback_type_spinner_dropdown, (ViewGroup) null);
                }
                ((TextView) view.findViewById(R.id.tv_dropdown_label)).setText(typeNames[i]);
                return view;
            }
        });
        this.contactInput = (EditText) findViewById(R.id.contact_input);
        this.contentInput = (EditText) findViewById(R.id.content_input);
        this.contentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                // Enabled at five or more characters and disabled below, counted untrimmed, so
                // four letters keep it off while five spaces turn it on.
                FeedbackActivity.this.submitButton.setEnabled(charSequence.length() >= 5);
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        this.typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long j) {
                // The type is matched by its label text rather than by position, so this keeps
                // working if the array order changes as long as the label matches the resource.
                setContactInputEnabled(TextUtils.equals(typeNames[i], resources.getString(R.string.feedback_vip_customer_support)));
                if (FeedbackActivity.this.contactInput != null) {
                    // Positions 0 and 1 get a numeric keyboard and the rest plain text; this runs
                    // after the enabled state above is set.
                    if (i == 0 || i == 1) {
                        FeedbackActivity.this.contactInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                    } else {
                        FeedbackActivity.this.contactInput.setInputType(InputType.TYPE_CLASS_TEXT);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                // With no selection the contact field is disabled and cleared, as for the VIP
                // support type.
                FeedbackActivity.this.setContactInputEnabled(true);
            }
        });
        CommonTitleBar titleBar = (CommonTitleBar) findViewById(R.id.normalTitleBar);
    }

    public void submitFeedback() {
        String str;
        // The raw spinner position is sent as the feedback type, so the order of the feedback_type
        // array is part of what the sender receives.
        int selectedItemPosition = this.typeSpinner.getSelectedItemPosition();
        String contact = this.contactInput.getText().toString();
        if (((MemberManager) MemberManager.getInstance()).isMemStatusAbove3()) {
            // Members get a fixed marker appended to their content so their feedback can be told
            // apart.
            str = this.contentInput.getText().toString() + " - 会员用户";
        } else {
            str = this.contentInput.getText().toString();
        }
        Dialog loadingDialog = new LoadingDialog(this, R.string.submitting);
        loadingDialog.show();
        // Both callbacks dismiss the loading dialog; only success closes the screen, so after a
        // failure the form keeps its text for another try.
        FeedbackSender.sendFeedback(selectedItemPosition, contact, str, new FeedbackCallback() {
            @Override
            public void onSuccess() {
                loadingDialog.dismiss();
                Toast.makeText(FeedbackActivity.this, R.string.feedback_sent, Toast.LENGTH_SHORT).show();
                finish();
            }

            @Override
            public void onFailure() {
                loadingDialog.dismiss();
                Toast.makeText(FeedbackActivity.this, R.string.feedback_failed, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void onClick(View view) {
        int id = view.getId();
        // Clicks from views other than the link and the submit button are ignored.
        if (id != R.id.link) {
            if (id == R.id.submit_button) {
                submitFeedback();
            }
            return;
        }
        Intent intent = new Intent();
        intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + "YOUR_QQ_GROUP_KEY"));
        // startActivity throws when no installed app handles the URI scheme; the exception is
        // swallowed, so the click then does nothing.
        try {
            startActivity(intent);
        } catch (Exception unused) {
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        StatusBarUtil.initWindow(this);
        StatusBarUtil.setStatusBarMode(this, true);
        setContentView(2131492898);
        // initViews looks up views, so it must run after setContentView.
        initViews();
    }
}
