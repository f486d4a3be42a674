/*
 * Builds and shows a title-less, wrap-content contact dialog as soon as it is constructed, so
 * callers only need to create an instance. It has a close icon and three buttons that each start
 * an email send intent to the same fixed recipient. The three differ only in their subject and
 * body string resources. Each subject gets the app name appended in parentheses, and each button
 * dismisses the dialog after launching the intent.
 */
package com.rentalin.sadwallpapers.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.AppCompatButton;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.rentalin.sadwallpapers.R;

public class ContactDialog {

    /**
     * ctx supplies the resources and is also used to start the email activity, so it has to be
     * able to show a dialog and launch activities.
     */
    public ContactDialog(final Context ctx){

        final Dialog dialog = new Dialog(ctx);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_contact);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialog.setCancelable(true);

        //para que se haga una ventana personalizada y no ocupe toda la pantalla
        final WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;


        // The close icon only dismisses; no intent is sent.
        ImageView close = (ImageView)dialog.findViewById(R.id.bt_close);
        close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });


        AppCompatButton desarrollo = (AppCompatButton)dialog.findViewById(R.id.bt_send_mail_des_app);
        desarrollo.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {

                String email = "contact@mail.example";
                final String[] TO = {email};
                // The recipient goes in as a one-element array because EXTRA_EMAIL expects a
                // String array.
                Intent emailIntent = new Intent(Intent.ACTION_SEND);

                emailIntent.setData(Uri.parse("mailto:"));
                emailIntent.putExtra(Intent.EXTRA_EMAIL, TO);
                // Subject is the resource text, a space, then the app name in parentheses, for
                // example "Text (AppName)".
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, ctx.getResources().getString(R.string.dialog_email_desarrollo_1)+" ("+ctx.getResources().getString(R.string.app_name)+")");
                emailIntent.putExtra(Intent.EXTRA_TEXT, ctx.getResources().getString(R.string.dialog_email_desarrollo_2));
                // The message/rfc822 type asks the system for apps that handle email messages.
                emailIntent.setType("message/rfc822");

                // The dialog is dismissed only after the email activity has been started.
                ctx.startActivity(emailIntent);
                dialog.dismiss();
            }
        });


        // Same flow as the button above, with the dialog_email_contratar subject and body strings.
        AppCompatButton contratar = (AppCompatButton)dialog.findViewById(R.id.bt_send_mail_con_pub);
        contratar.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {

                String email = "contact@mail.example";
                final String[] TO = {email};
                Intent emailIntent = new Intent(Intent.ACTION_SEND);

                emailIntent.setData(Uri.parse("mailto:"));
                emailIntent.putExtra(Intent.EXTRA_EMAIL, TO);
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, ctx.getResources().getString(R.string.dialog_email_contratar_1)+" ("+ctx.getResources().getString(R.string.app_name)+")");
                emailIntent.putExtra(Intent.EXTRA_TEXT, ctx.getResources().getString(R.string.dialog_email_contratar_2));
                emailIntent.setType("message/rfc822");

                ctx.startActivity(emailIntent);
                dialog.dismiss();
            }
        });

        // Same flow again, with the dialog_email_consulta subject and body strings.
        AppCompatButton consulta = (AppCompatButton)dialog.findViewById(R.id.bt_send_mail_gen);
        consulta.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {

                String email = "contact@mail.example";
                final String[] TO = {email};
                Intent emailIntent = new Intent(Intent.ACTION_SEND);

                emailIntent.setData(Uri.parse("mailto:"));
                emailIntent.putExtra(Intent.EXTRA_EMAIL, TO);
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, ctx.getResources().getString(R.string.dialog_email_consulta_1)+" ("+ctx.getResources().getString(R.string.app_name)+")");
                emailIntent.putExtra(Intent.EXTRA_TEXT, ctx.getResources().getString(R.string.dialog_email_consulta_2));
                emailIntent.setType("message/rfc822");

                ctx.startActivity(emailIntent);
                dialog.dismiss();
            }
        });

        //mostramos el dialog
        dialog.show();
        // Applying the wrap-content params after show() keeps the window sized to its content
        // instead of the default dialog size.
        dialog.getWindow().setAttributes(lp);

    }

}
