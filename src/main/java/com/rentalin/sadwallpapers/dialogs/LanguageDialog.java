/*
 * Shows a language picker dialog with buttons for English, Spanish and Portuguese. When it is
 * built, it reads the current language code once from FavoritesStore through getPreference("1",
 * "preferences"). Picking the language already in use only shows a toast. Picking another one sets
 * that locale on the app resources, saves the code through setValue and restarts the given
 * activity by finishing it and starting its own intent with a fade. Every button press then
 * dismisses the dialog.
 */
package com.rentalin.sadwallpapers.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.rentalin.sadwallpapers.R;
import com.rentalin.sadwallpapers.util.FavoritesStore;

import java.util.Locale;

public class LanguageDialog {

    /**
     * Kept as a field so the click listeners can write the chosen language through the same store.
     */
    FavoritesStore prefs;

    /**
     * ctx supplies resources, preferences and the toast, while act is the activity that gets
     * restarted after a change.
     */
    public LanguageDialog(final Context ctx, final Activity act){

        final Dialog dialog = new Dialog(ctx);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_lenguage);
        // Unlike the contact dialog, setCancelable is not called here, so back and outside-touch
        // behaviour is the Dialog default.
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

        //para que se haga una ventana personalizada y no ocupe toda la pantalla
        final WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        prefs = new FavoritesStore(ctx);
        // Read once when the dialog is built, so each listener compares against this snapshot and
        // not against any value saved later.
        final String actual = prefs.getPreference("1", "preferences").getValue(); //lenguaje actual de la app

        ImageView close = (ImageView)dialog.findViewById(R.id.bt_close);
        close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        /*--- COMIENZAN LOS BOTONES PARA CAMBIAR DE LENGUAJE -------------------------*/
        //boton para elegir INGLES
        Button ingles = (Button)dialog.findViewById(R.id.bt_ingles);
        ingles.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {

                // For example, if actual is "en" this button only shows a toast; if actual is "es"
                // the locale switches to English and the activity restarts.
                if(actual.equals("en")){
                    Toast.makeText(ctx, ctx.getResources().getString(R.string.dialog_language_toast)+" "+ctx.getResources().getString(R.string.dialog_language_button_en), Toast.LENGTH_SHORT).show(); //muestra un mensaje donde dice: El idioma actual es ingles

                } else{
                    // A new Configuration carrying only the locale is applied to ctx's resources,
                    // so strings loaded afterwards come from that language.
                    Locale locale = new Locale("en");
                    Configuration config = new Configuration();
                    config.locale = locale;
                    ctx.getResources().updateConfiguration(config, null);

                    // Stores the code under the same "1" and "preferences" pair that actual was
                    // read from.
                    prefs.setValue("1", "preferences", "language", "en");
                    // Restarts act with the intent it was launched with, calling finish before
                    // startActivity and then overridePendingTransition so the fade replaces the
                    // default animation.
                    Intent mIntent = act.getIntent();
                    act.finish();
                    act.startActivity(mIntent);
                    act.overridePendingTransition(R.anim.create_fade_in, R.anim.create_fade_out);
                }
                // Runs in both branches, so the dialog closes whether the language changed or not.
                dialog.dismiss();
            }
        });

        //boton para elegir ESPAÑOL
        Button espanol = (Button)dialog.findViewById(R.id.bt_espanol);
        // Same flow as the English button, with the code "es".
        espanol.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {

                if(actual.equals("es")){
                    Toast.makeText(ctx, ctx.getResources().getString(R.string.dialog_language_toast)+" "+ctx.getResources().getString(R.string.dialog_language_button_es), Toast.LENGTH_SHORT).show(); //muestra un mensaje donde dice: El idioma actual es ... "

                } else{
                    Locale locale = new Locale("es");
                    Configuration config = new Configuration();
                    config.locale = locale;
                    ctx.getResources().updateConfiguration(config, null);

                    //para guardar el nuevo idioma
                    prefs.setValue("1", "preferences", "language", "es");
                    Intent mIntent = act.getIntent();
                    act.finish();
                    act.startActivity(mIntent);
                    act.overridePendingTransition(R.anim.create_fade_in, R.anim.create_fade_out);
                }
                dialog.dismiss();
            }
        });

        //boton para elegir PORTUGUES
        Button portugues = (Button)dialog.findViewById(R.id.bt_portugues);
        // Same flow as the English button, with the code "pt".
        portugues.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {

                if(actual.equals("pt")){
                    Toast.makeText(ctx, ctx.getResources().getString(R.string.dialog_language_toast)+" "+ctx.getResources().getString(R.string.dialog_language_button_pt), Toast.LENGTH_SHORT).show(); //muestra un mensaje donde dice: El idioma actual es ... "

                } else{
                    Locale locale = new Locale("pt");
                    Configuration config = new Configuration();
                    config.locale = locale;
                    ctx.getResources().updateConfiguration(config, null);

                    //para guardar el nuevo idioma
                    prefs.setValue("1", "preferences", "language", "pt");
                    Intent mIntent = act.getIntent();
                    act.finish();
                    act.startActivity(mIntent);
                    act.overridePendingTransition(R.anim.create_fade_in, R.anim.create_fade_out);
                }
                dialog.dismiss();
            }
        });


        //mostramos el dialog
        dialog.show();
        // The wrap-content params are applied only after show(), as in the other dialogs.
        dialog.getWindow().setAttributes(lp);

    }

}
