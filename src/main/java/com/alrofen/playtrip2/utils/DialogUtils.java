/*
 * Builds the app's styled dialogs by inflating custom layouts into AlertDialog windows. It also
 * manages one shared progress dialog, shows and hides the soft keyboard, and keeps a single
 * replaceable toast. Every AlertDialog helper follows the same sequence: inflate the layout, fill
 * in the header and text, show a non-cancelable builder dialog, set the inflated view as the
 * window content, then wire the buttons. The content is set after show() because the dialog
 * installs its own layout when it is first shown. The progress dialog and the toast live in static
 * fields, so at most one of each is tracked at a time.
 */
package com.alrofen.playtrip2.utils;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.alrofen.playtrip2.R;

@SuppressLint("InflateParams")
public class DialogUtils {

    /**
     * Delegates with the layout's default button label and centered text.
     */
    public static AlertDialog showMessage(Context context, String title, String message) {
        return showMessageWithGravity(context, title, message, null,false);
    }

    public static AlertDialog showCancelableMessage(Context context, String title, String message, OnCancelListener cancelListener) {
        return showCancelableDialog(context, title, message, cancelListener, null);
    }

    /**
     * setCancelable(false) blocks the back key and outside touches, so the listener is reached
     * only through the button.
     */
    public static AlertDialog showCancelableDialog(Context context, String title, String message, final OnCancelListener cancelListener,
            String buttonName) {
        @SuppressLint("InflateParams") View view = LayoutInflater.from(context).inflate(R.layout.dialog_cancel, null);
        ((TextView) view.findViewById(R.id.dialog_header)).setText(title);
        ((TextView) view.findViewById(R.id.dialog_text)).setText(message);
        final AlertDialog dialog = new AlertDialog.Builder(context).setCancelable(false).setOnCancelListener(cancelListener).show();
        dialog.getWindow().setContentView(view);
        Button button = (Button) view.findViewById(R.id.dialog_cancel);
        if (buttonName != null) {
            button.setText(buttonName);
        }
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // When a listener is given, the button calls onCancel directly and does not
                // dismiss the dialog, so the listener must dismiss it if the dialog should close.
                if (cancelListener != null) {
                    cancelListener.onCancel(dialog);
                } else {
                    dialog.dismiss();
                }
            }
        });
        return dialog;
    }

    /**
     * The listener is called unconditionally on click, so it must not be null.
     */
    public static AlertDialog showOkDialog(Context context, String title, String message, final DialogInterface.OnClickListener listener) {
        @SuppressLint("InflateParams") View view = LayoutInflater.from(context).inflate(R.layout.dialog_msg, null, false);
        ((TextView) view.findViewById(R.id.dialog_header)).setText(title);
        ((TextView) view.findViewById(R.id.dialog_text)).setText(message);
        final AlertDialog dialog = new AlertDialog.Builder(context).setCancelable(false).show();
        dialog.getWindow().setContentView(view);
        Button button = (Button) view.findViewById(R.id.dialog_ok);
        button.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the listener runs, so the listener may open
                // another dialog without this one staying on top.
                dialog.dismiss();
                listener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
            }
        });
        return dialog;
    }

    /**
     * One listener serves both buttons and tells them apart by BUTTON_POSITIVE or BUTTON_NEGATIVE.
     * A null label keeps the layout's own text. The listener must not be null.
     */
    public static AlertDialog showYesNoDialog(Context context, String title, String message, final DialogInterface.OnClickListener listener,
            String yesStr, String noStr) {
        @SuppressLint("InflateParams") View view = LayoutInflater.from(context).inflate(R.layout.dialog_yes_no, null);
        ((TextView) view.findViewById(R.id.dialog_header)).setText(title);
        ((TextView) view.findViewById(R.id.dialog_text)).setText(message);
        final AlertDialog dialog = new AlertDialog.Builder(context).setCancelable(false).show();
        dialog.getWindow().setContentView(view);
        Button yesButton = (Button) view.findViewById(R.id.dialog_yes);
        if (yesStr != null) {
            yesButton.setText(yesStr);
        }
        yesButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The listener runs before the dismiss here, the reverse of the order in
                // showOkDialog.
                listener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                dialog.dismiss();
            }
        });
        Button noButton = (Button) view.findViewById(R.id.dialog_no);
        if (noStr != null) {
            noButton.setText(noStr);
        }
        noButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                listener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                dialog.dismiss();
            }
        });
        return dialog;
    }

    public static AlertDialog showMessageWithGravity(Context context, String title, String message, String buttonName,boolean left) {
        @SuppressLint("InflateParams") View view = LayoutInflater.from(context).inflate(R.layout.dialog_msg, null, false);
        ((TextView) view.findViewById(R.id.dialog_header)).setText(title);
        TextView text = ((TextView) view.findViewById(R.id.dialog_text));
        text.setText(message);
        // With left set, the message is aligned left but stays vertically centered. Otherwise the
        // layout's own gravity applies.
        if (left) {
            text.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        }
        final AlertDialog dialog = new AlertDialog.Builder(context).setCancelable(false).show();
        dialog.getWindow().setContentView(view);
        Button button = (Button) view.findViewById(R.id.dialog_ok);
        if (buttonName != null) {
            button.setText(buttonName);
        }
        button.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        return dialog;
    }

    /**
     * Has no buttons and is not cancelable, so it closes only when the caller dismisses the
     * returned dialog. The caller must therefore keep that reference.
     */
    public static AlertDialog showBlockDialog(Context context, String title, String message) {
        @SuppressLint("InflateParams") View view = LayoutInflater.from(context).inflate(R.layout.dialog_block, null);
        ((TextView) view.findViewById(R.id.dialog_header)).setText(title);
        ((TextView) view.findViewById(R.id.dialog_text)).setText(message);
        final AlertDialog dialog = new AlertDialog.Builder(context).setCancelable(false).show();
        dialog.getWindow().setContentView(view);
        return dialog;
    }

    public static AlertDialog showDefaultDialog(Context context, String title, String message, final DialogInterface.OnClickListener listener) {
        return showYesNoDialog(context, title, message, listener, null, null);
    }

    /**
     * The context the cached progress dialog was built with, so a request from a different context
     * builds a new dialog.
     */
    private static Context dialogContext;
    private static Dialog progressDialog;

    /**
     * Any showing progress dialog is dismissed first. The cached instance is reused only when it
     * was built for the same context, otherwise a new centered, non-cancelable dialog replaces it.
     * This means calling it twice leaves exactly one showing.
     */
    public static void showProgress(Context context, String tip) {
        dismissProgress();
        if (progressDialog == null || dialogContext != context) {
            dialogContext = context;
            progressDialog = new Dialog(dialogContext, R.style.custom_progress_dialog);
            progressDialog.setCancelable(false);
            progressDialog.setContentView(R.layout.loading_dialog_layout);
            progressDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
        }
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /**
     * Only hides the dialog. The instance stays cached so the next showProgress with the same
     * context can reuse it.
     */
    public static void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * A null focus view does nothing. The keyboard is hidden through the view's window token.
     */
    public static void hideKeyboard(Context context, View focusView) {
        if (focusView != null) {
            InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
        }
    }

    public static void showKeyboard(Context context, View focusView) {
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The view is focused first so the input method attaches to it. focusView must therefore
        // not be null.
        focusView.requestFocus();
        manager.showSoftInput(focusView, 0);
    }

    public static void showToast(Context context, String msg, int length) {
        showToastReplacing(context, msg, length, true);
    }

    /**
     * Holds the last toast shown in replacing mode so that the next call or dismissToast can
     * cancel it.
     */
    private static Toast toast;

    /**
     * Always cancels the tracked toast first. A toast made with replacing false is not stored, so
     * later calls cannot cancel it. Both methods synchronize on the class so the toast field is
     * never read and written at once.
     */
    public static synchronized void showToastReplacing(Context context, String msg, int length, boolean replacing) {
        dismissToast();
        if (replacing) {
            toast = Toast.makeText(context, msg, length);
            toast.show();
        } else {
            Toast.makeText(context, msg, length).show();
        }
    }

    public static synchronized void dismissToast() {
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
    }
}
