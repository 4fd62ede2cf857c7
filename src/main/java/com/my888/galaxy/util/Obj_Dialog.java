/*
 * Shows Android alert and progress dialogs owned by the Context passed to the constructor. The
 * alert methods show a non-cancelable dialog with one, two or three buttons. Apart from
 * showAlertDialog and the four-argument showAlertDialog1, each button calls the matching method of
 * the public buttonOnClick field. showProgressDialog keeps the shown dialog in a field so that
 * dismissProgressDialog can close it later.
 */
package com.my888.galaxy.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

public class Obj_Dialog {
    public Obj_Dialog(Context context) {
        this.context = context;
    }

    /**
     * Used as the owner of every dialog; only the constructor sets it.
     */
    Context context;
    ProgressDialog progressDialog;
    /**
     * Read only when a button is tapped, not when the dialog is shown, so it can be assigned after
     * the show call as long as that happens before the user taps.
     */
    public ButtonOnClick buttonOnClick; // Link interface

    /**
     * Button 1 is the positive or only button. Button 2 is the negative button of the two-button
     * dialog and the neutral button of the three-button dialog. Button 3 is the negative button of
     * the three-button dialog.
     */
    public interface ButtonOnClick { // interface
        public void onClickButton1(); // click event

        public void onClickButton2(); // click event

        public void onClickButton3(); // click event
    }

    /**
     * The single button only closes the dialog, since its listener does nothing.
     * setCancelable(false) means Back or a tap outside will not close it.
     */
    public void showAlertDialog(String dialog_Title, String dialog_Message, String button_Message) {
        new AlertDialog.Builder(context)
                .setTitle(dialog_Title)
                .setMessage(dialog_Message)
                .setCancelable(false)
                .setNegativeButton(button_Message, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .show();
    }

    /**
     * The single button calls buttonOnClick.onClickButton1(), so a null field throws when the
     * button is tapped.
     */
    public void showAlertDialog1(String dialog_Title, String dialog_Message, String button_Message) {
        new AlertDialog.Builder(context)
                .setTitle(dialog_Title)
                .setMessage(dialog_Message)
                .setCancelable(false)
                .setNegativeButton(button_Message, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        buttonOnClick.onClickButton1();
                    }
                })
                .show();
    }

    /**
     * Takes the listener as an argument, so buttonOnClick is not read and need not be set.
     */
    public void showAlertDialog1(String dialog_Title, String dialog_Message, String button_Message, final ButtonOnClick listener ) {
        new AlertDialog.Builder(context)
                .setTitle(dialog_Title)
                .setMessage(dialog_Message)
                .setCancelable(false)
                .setNegativeButton(button_Message, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onClickButton1();
                    }
                })
                .show();
    }


    /**
     * button_Message1 labels the positive button, which calls onClickButton1. button_Message2
     * labels the negative button, which calls onClickButton2.
     */
    public void showAlertDialog2(String dialog_Title, String dialog_Message, String button_Message1, String button_Message2) {

        new AlertDialog.Builder(context)
                .setTitle(dialog_Title)
                .setMessage(dialog_Message)
                .setCancelable(false)
                .setPositiveButton(button_Message1, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        buttonOnClick.onClickButton1();
                    }
                })
                .setNegativeButton(button_Message2, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        buttonOnClick.onClickButton2();
                    }
                })
                .show();
    }

    /**
     * The positive, neutral and negative buttons call onClickButton1, onClickButton2 and
     * onClickButton3 in that order.
     */
    public void showAlertDialog3(String dialog_Title, String dialog_Message, String button_Message1, String button_Message2, String button_Message3) {

        new AlertDialog.Builder(context)
                .setTitle(dialog_Title)
                .setMessage(dialog_Message)
                .setCancelable(false)
                .setPositiveButton(button_Message1, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        buttonOnClick.onClickButton1();
                    }
                })
                .setNeutralButton(button_Message2, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        buttonOnClick.onClickButton2();
                    }
                })
                .setNegativeButton(button_Message3, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        buttonOnClick.onClickButton3();
                    }
                })
                .show();
    }

    /**
     * Overwrites the stored reference, so if this is shown twice without dismissing, only the
     * latest dialog can be reached by dismissProgressDialog.
     */
    public void showProgressDialog(String dialog_Title, String dialog_Message) {
        progressDialog = ProgressDialog.show(context, dialog_Title, dialog_Message);
    }

    /**
     * Must follow showProgressDialog; before that the field is null and this throws
     * NullPointerException.
     */
    public void dismissProgressDialog() {
        progressDialog.dismiss();
    }
}
