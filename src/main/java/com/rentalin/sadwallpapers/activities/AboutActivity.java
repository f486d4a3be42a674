/*
 * Shows a portrait about screen whose list rows come from the title and subtitle string arrays
 * plus a fixed icon array, and sends taps on three rows to other screens. Row 1 opens a
 * notification dialog. That dialog reads the "prefNotif" default shared preference, which counts
 * as true when it is absent. When OK is pressed it writes the new value and subscribes to or
 * unsubscribes from the "daily" messaging topic. Row 2 opens ContactDialog, row 3 starts
 * PolicyActivity, and the toolbar's up arrow goes back through onBackPressed.
 */
package com.rentalin.sadwallpapers.activities;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.messaging.FirebaseMessaging;
import com.rentalin.sadwallpapers.R;
import com.rentalin.sadwallpapers.adapters.AboutListAdapter;
import com.rentalin.sadwallpapers.dialogs.ContactDialog;
import com.rentalin.sadwallpapers.util.FavoritesStore;

public class AboutActivity extends AppCompatActivity {

    String[] titles;
    String[] subtitles;

    ListView listView;

    FavoritesStore prefs;

    private View rootView;

    /**
     * One icon per row, in list order; index 4 lines up with the subtitle that onCreate
     * overwrites.
     */
    Integer[] iconIds = {
            R.drawable.ic_other_home,
            R.drawable.ic_other_notifi,
            R.drawable.ic_contact,
            R.drawable.ic_policy,
            R.drawable.ic_other_version,
            R.drawable.ic_other_copyr
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //fuerza a la actividad a que actue de modo vertical por mas que el telefono este de modo horizontal


        // The list below is looked up through this content root rather than directly on the
        // activity.
        rootView = findViewById(android.R.id.content);

        prefs = new FavoritesStore(this);

        //Seteo del toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true); //ésta línea muestra la flecha para volver atrás
            actionBar.setDisplayShowHomeEnabled(true);
        }
        getSupportActionBar().setTitle(getResources().getString(R.string.name_activity_about)); //seteamos el titulo de la actividad


        titles = getResources().getStringArray(R.array.title);
        subtitles = getResources().getStringArray(R.array.subtitle);

        // Overwrites the fifth subtitle from the resources, so the row at position 4 shows "2.0"
        // whatever the array holds; the array needs at least five entries or this throws
        // ArrayIndexOutOfBoundsException.
        subtitles[4]= "2.0";

        // The adapter gets the three arrays side by side, so index i of each describes row i.
        AboutListAdapter adapter = new AboutListAdapter(this, titles, subtitles, iconIds);

        listView = (ListView) rootView.findViewById(R.id.list);
        listView.setAdapter(adapter);

        // Positions are zero-based, and a tap on any position other than 1, 2 or 3 falls through
        // all three checks and does nothing.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == 1) { //notificaciones
                    showNotificationDialog();
                }
                if (position == 2) { //contacto
                    // The ContactDialog constructor builds and shows its own dialog, so the
                    // instance is not kept.
                    new ContactDialog(AboutActivity.this);
                }
                if (position == 3) { //politica de privacidad
                    Intent intent = new Intent(AboutActivity.this, PolicyActivity.class);
                    startActivity(intent);
                }
            }
        });
    }


    //--------METODOS DEL TOOLBAR -----------//

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the up arrow is handled here; any other item goes to the superclass, and its result
        // is returned.
        boolean ret = true;
        switch (item.getItemId()) {

            case android.R.id.home:
                onBackPressed();
                break;

            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }
        return ret;
    }


    /**
     * While the dialog is open, the switch only changes the label. The preference and the topic
     * subscription change only on OK, so leaving through the close icon or by cancelling keeps the
     * stored setting.
     */
    private void showNotificationDialog(){

        final Dialog dialog = new Dialog(this);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_sw_notification);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialog.setCancelable(true);

        //para que se haga una ventana personalizada y no ocupe toda la pantalla
        final WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        final SwitchCompat swc = (SwitchCompat) dialog.findViewById(R.id.sw);
        final TextView swtxt = (TextView) dialog.findViewById(R.id.text_sw);

        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        final SharedPreferences.Editor editor=sharedPrefs.edit();

        Boolean prefNotif= sharedPrefs.getBoolean("prefNotif", true); //notificaciones activadas por defecto

        // The switch and its label start from the stored value; for example, a stored false shows
        // the "disable" text with the switch off.
        if(!prefNotif){
            swtxt.setText(getString(R.string.dialog_push_disable));
            swc.setChecked(false);
        } else{
            swtxt.setText(getString(R.string.dialog_push_enable));
            swc.setChecked(true);
        }

        // Keeps the label in step with the switch and saves nothing.
        swc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(swc.isChecked()){
                    swtxt.setText(getString(R.string.dialog_push_enable));
                } else{
                    swtxt.setText(getString(R.string.dialog_push_disable));
                }
            }
        });

        //Cerramos el dialog
        ImageView close = (ImageView)dialog.findViewById(R.id.bt_close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        //Aceptamos los cambios
        AppCompatButton ok = (AppCompatButton)dialog.findViewById(R.id.bt_ok);
        // Uses commit(), which writes synchronously, then changes the "daily" topic subscription
        // to match, so the stored flag and the subscription are only changed together here.
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(swc.isChecked()){
                    editor.putBoolean("prefNotif", true);
                    editor.commit();
                    FirebaseMessaging.getInstance().subscribeToTopic("daily");
                } else{
                    editor.putBoolean("prefNotif", false);
                    editor.commit();
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("daily");
                }
                dialog.dismiss();
            }
        });

        //mostramos el dialog
        dialog.show();
        dialog.getWindow().setAttributes(lp);
    }


    @Override
    protected void onResume() {
        super.onResume();
    }


}
