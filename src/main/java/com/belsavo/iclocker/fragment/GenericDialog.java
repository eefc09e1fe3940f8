/*
 * Shows a one-button dialog with no title, taking its message, description and icon from its
 * arguments bundle. onCreateView reads the message, description and type. It restyles the
 * description for the subscription case. It then picks the icon either for an offline
 * authentication job or from the type, through displayIcon. Back presses and outside touches
 * cannot cancel the dialog. A listener set through setOnDismiss hears each dismissal while the
 * fragment is still added.
 */
package com.belsavo.iclocker.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.belsavo.iclocker.R;
import com.belsavo.iclocker.events.AnswersLog;
import com.belsavo.iclocker.utils.OnDismissDialogListener;

public class GenericDialog extends DialogFragment {
    private static final String LOG_TAG = "GenericDialog";
    View view;
    /**
     * Type values read from the DIALOG_TYPE argument; displayIcon matches against them to choose
     * the icon.
     */
    public static final String WRONG_LOCATION = "wrong_location", SUCCESS = "success", NO_INTERNET="no_internet",
            WARNING = "warning", ERROR = "error";
    /**
     * Argument key for a boolean; when it is true, the description gets a bold lead.
     */
    public static final String FROM_SUBSCRIPTION = "FROM_SUBSCRIPTION";
    TextView okay_btn, tvMessage, tvDescription;
    ImageView dialogIcon;
    OnDismissDialogListener listener;
    /**
     * Argument keys for the message text, description text and dialog type read in onCreateView.
     */
    public static final String MSG = "message";
    public static final String DESC = "description";
    public static final String DIALOG_TYPE = "dialog_type";

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.generic_dialog_fragment, container);
        okay_btn = view.findViewById(R.id.okay_btn);
        dialogIcon = view.findViewById(R.id.success_icon);
        tvMessage = view.findViewById(R.id.tv_clockin_message);
        tvDescription = view.findViewById(R.id.tv_clockin_message_desc);
        //dismiss onclick
        okay_btn.setOnClickListener(view -> dismiss());

        String message = null;
        String dialogType = null;
        String description = null;

        // Without arguments, the layout's own texts and icon stay and no page view is logged.
        if (getArguments() != null) {
            message = getArguments().getString(MSG);
            dialogType = getArguments().getString(DIALOG_TYPE);
            description = getArguments().getString(DESC);

            tvMessage.setText(message);
            tvDescription.setText(description);

            // Both the key and a true value are needed. The first seven characters of the
            // description become bold and a newline is appended; with a description of "Welcome
            // back" the bold part is "Welcome".
            if (getArguments().containsKey(FROM_SUBSCRIPTION)) {
                if (getArguments().getBoolean(FROM_SUBSCRIPTION)) {
                    SpannableStringBuilder str = new SpannableStringBuilder(description);
                    str.setSpan(new StyleSpan(Typeface.BOLD), 0, 7, 0);
                    str.append("\n");
                    // Marks the rest of the text, including the appended newline, as normal
                    // weight.
                    str.setSpan(new StyleSpan(Typeface.NORMAL), 7, str.length(), 0);
                    String m = message;
                    tvMessage.setText(m);
                    tvDescription.setText(str);
                }
            }
            // An offline authentication job overrides the type: the button reads the got-it text
            // and the offline icon is shown.
            if (getArguments().containsKey("OFFLINE_AUTH_JOB") && getArguments().getBoolean("OFFLINE_AUTH_JOB")) {
                okay_btn.setText(R.string.got_it_text);
                dialogIcon.setImageResource(R.drawable.ic_offline);
            }else {
                displayIcon(dialogType);
            }

            // Logged with the type, which is null when no type was passed.
            AnswersLog.logPageView(LOG_TAG, dialogType);
        }
        // Back presses and outside touches do not close the dialog, so the okay button is the way
        // to dismiss it.
        setCancelable(false);
        return view;
    }


    /**
     * The arguments hold only LOCATION_ID and LATLNG. Because MSG, DESC and DIALOG_TYPE are
     * absent, onCreateView sets both texts from null and the type switch falls to its default.
     */
    public static GenericDialog newInstance(LatLng location, String LocationId) {
        GenericDialog genericDialog = new GenericDialog();
        Bundle argument = new Bundle();
        argument.putString("LOCATION_ID", LocationId);
        argument.putParcelable("LATLNG", location);
        genericDialog.setArguments(argument);

        return genericDialog;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Title removal must be requested before the window receives content, so it is done right
        // after the base dialog is built.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        if(dialog.getWindow() != null) {
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        return dialog;
    }




    public void setOnDismiss(OnDismissDialogListener listener){
        this.listener = listener;
    }

    /**
     * Forwards to the listener only when one is set and the fragment is still added to its host.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        if(listener == null)
            return;

        if(!isAdded()){
            return;
        }
        listener.onDismiss();
    }


    /**
     * Warning and error share the failed icon. A null or unknown type leaves whatever icon the
     * layout already shows.
     */
    private void displayIcon(String icon) {
        if(!isAdded()){
            return;
        }
        // A switch on a null String throws, so null is mapped to an empty string, which falls to
        // default.
        if(icon == null)
            icon = "";

        switch (icon){
            case SUCCESS:
                dialogIcon.setImageResource(R.drawable.successful_clockin);
                break;
            case WARNING:
                dialogIcon.setImageResource(R.drawable.failedclockin);
                break;
            case ERROR:
                dialogIcon.setImageResource(R.drawable.failedclockin);
                break;
            case WRONG_LOCATION:
                dialogIcon.setImageResource(R.drawable.wrong_location_map);
                break;
            case NO_INTERNET:
                dialogIcon.setImageResource(R.drawable.ic_no_connection);
                break;
            default:
                break;
        }
    }




}
