/*
 * Shows a terms-of-service screen that, on first use, makes the user accept the terms in a dialog,
 * and otherwise hands control back to the caller. The constructor inflates the layout and then
 * calls initViews, setClickListeners and setupDialog in that order, because the listeners and the
 * dialog use the views and prefs that initViews sets. initViews reads the stored first_use_app
 * flag, which is -1 when unset, to choose the title and body text. Tapping the start message reads
 * the flag again: while it is -1 the dialog opens, and once the dialog's accept has stored 1, the
 * next tap calls PolicyCallback.onAccepted.
 */
package com.valtevex.ioscenter.volumecontrol.controller.activity;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.valtevex.ioscenter.volumecontrol.R;

import unnamed.AppHelper;
import unnamed.PrefsStore;

public class LayoutPolicy extends RelativeLayout {

    public PrefsStore prefs;
    public Context context;
    public View rootView;
    public TextView startMessageView;
    public TextView policyLinkView;
    public TextView bodyView;
    public TextView titleView;
    /**
     * Copy of the first_use_app preference, where -1 means the terms are not yet accepted; it is
     * re-read on every start-message tap.
     */
    public int firstUseState;
    public Dialog termsDialog;
    /**
     * Receives onAccepted when the start message is tapped after the terms were already accepted.
     */
    public PolicyCallback callback;

    public LayoutPolicy(@NonNull Context context, PolicyCallback callback) {
        super(context);
        this.context = context;
        // Inflating with this view as the root attaches the layout's children here, so the
        // findViewById calls in initViews can find them.
        rootView = LayoutInflater.from(context).inflate(R.layout.layout_policy, this);
        this.callback = callback;
        initViews();
        setClickListeners();
        setupDialog();
    }

    /**
     * Re-reads the flag so an acceptance made in the dialog since construction counts: after
     * accept stores 1, the next tap skips the dialog, sets the almost-done text and calls the
     * callback.
     */
    private void onStartMessageClick(View v) {
        firstUseState = prefs.getInt("first_use_app", -1);
        if (firstUseState == -1) {
            titleView.setText(getContext().getResources().getString(R.string.terms_service));
            bodyView.setText(getContext().getResources().getString(R.string.terms_service_text));
            showDialog();
        } else {
            titleView.setText(getContext().getResources().getString(R.string.almost_done));
            bodyView.setText(getContext().getResources().getString(R.string.finish_default));
            callback.onAccepted();
        }
    }

    public final void setClickListeners() {
        startMessageView.setOnClickListener(v -> onStartMessageClick(v));
        policyLinkView.setOnClickListener(v -> onPolicyLinkClick(v));
    }

    /**
     * Opens the URL held in the privacy_policy string resource through AppHelper.
     */
    private void onPolicyLinkClick(View v) {
        AppHelper.openUrl(getContext(), getResources().getString(
                R.string.privacy_policy));
    }

    public final void initViews() {
        startMessageView = findViewById(R.id.txt_start_message);
        policyLinkView = findViewById(R.id.txt_policy);
        bodyView = findViewById(R.id.txt_body);
        titleView = findViewById(R.id.txt_title);
        // prefs is created before the first read, and the click handler and the accept listener
        // both depend on it being set.
        prefs = new PrefsStore(context);
        firstUseState = prefs.getInt("first_use_app", -1);
        if (firstUseState == -1) {
            titleView.setText(getContext().getResources().getString(R.string.terms_service));
            bodyView.setText(getContext().getResources().getString(R.string.terms_service_text));
        } else {
            titleView.setText(getContext().getResources().getString(R.string.almost_done));
            bodyView.setText(getContext().getResources().getString(R.string.finish_default));
        }

    }

    /**
     * Builds the dialog once, at 95% of the screen width (a 1080 px display gives 1026 px) and
     * with its height wrapping the content.
     */
    public final void setupDialog() {
        termsDialog = new Dialog(getContext());
        termsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        termsDialog.setContentView(R.layout.dialog_terms);
        int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.95f);
        termsDialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);

        CheckBox cbAccept = termsDialog.findViewById(R.id.cb_accept);
        TextView txtDecline = termsDialog.findViewById(R.id.txt_decline);
        TextView txtAccept = termsDialog.findViewById(R.id.txt_accept);

        // The accept text is clickable, and shown in the accent colour, only while the checkbox is
        // checked.
        cbAccept.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    txtAccept.setClickable(true);
                    txtAccept.setTextColor(getContext().getResources().getColor(R.color.colorAccent));
                } else {
                    txtAccept.setClickable(false);
                    txtAccept.setTextColor(getContext().getResources().getColor(R.color.colorBlack));
                }
            }
        });
        // Declining only dismisses the dialog and leaves the flag at -1, so the next start-message
        // tap opens the dialog again.
        txtDecline.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (termsDialog != null) {
                    termsDialog.dismiss();
                }
            }
        });

        txtAccept.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Storing 1 makes later reads skip the dialog; the text switches to almost-done
                // here, but the callback fires only on the next start-message tap.
                prefs.putInt("first_use_app", 1);
                if (termsDialog != null) {
                    termsDialog.dismiss();
                }
                titleView.setText(getContext().getResources().getString(R.string.almost_done));
                bodyView.setText(getContext().getResources().getString(R.string.finish_default));


            }
        });
        // setOnClickListener made it clickable; it stays off until the box is checked.
        txtAccept.setClickable(false);
    }

    public final void showDialog() {
        if (termsDialog != null) {
            termsDialog.show();
        }
    }


    /**
     * Implemented by the host to go on once the terms are known to be accepted.
     */
    public interface PolicyCallback {
        void onAccepted();
    }
}
