/*
 * Builds and shows a titleless, wrap-content dialog as soon as the constructor runs. The dialog
 * has a close icon and a share button; the share button sends a plain-text invitation with the
 * app's store link through ACTION_SEND, then closes the dialog.
 */
package com.rentalin.sadwallpapers.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.AppCompatButton;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.rentalin.sadwallpapers.R;

/**
 * Asks the user to share the app; its button sends the same share-app text as the main screen's menu.
 */
public class ShareDialog {

    public ShareDialog(final Context ctx){

        final Dialog dialog = new Dialog(ctx);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_share);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialog.setCancelable(true);

        // These size params are copied from the window now but applied only after show(), so
        // wrap-content replaces the size the window gets when it is shown.
        final WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        ImageView close = (ImageView)dialog.findViewById(R.id.bt_close);
        close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        AppCompatButton share = (AppCompatButton)dialog.findViewById(R.id.bt_share);
        share.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                // The link is built from the running package name, so it points at whatever
                // package this build is installed under.
                sendIntent.putExtra(Intent.EXTRA_TEXT, ctx.getString(R.string.download_this_app) + " http://play.google.com/store/apps/details?id=" + ctx.getPackageName());
                sendIntent.setType("text/plain");
                ctx.startActivity(sendIntent);
                // The dialog is dismissed once the send intent has started, so it is gone when the
                // user comes back.
                dialog.dismiss();
            }
        });

        dialog.show();
        dialog.getWindow().setAttributes(lp);

    }

}
