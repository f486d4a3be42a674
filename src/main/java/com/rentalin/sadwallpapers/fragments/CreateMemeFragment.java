/*
 * Shows the shared create-item card with the meme title, description and picture, and opens a
 * small dialog when its start button is tapped. Each of the dialog's two source buttons closes it
 * and starts CreateMemesActivity with the "TIPO" extra set to "gallery" or "camera"; the close
 * button only dismisses. A new dialog is built on every tap, and the fragment keeps none of it.
 */
package com.rentalin.sadwallpapers.fragments;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.rentalin.sadwallpapers.R;
import com.rentalin.sadwallpapers.activities.CreateMemesActivity;

public class CreateMemeFragment extends Fragment {

    private View rootView;

    private TextView titleView;
    private TextView descriptionView;

    private Button startButton;
    private ImageView imageView;

    public static CreateMemeFragment newInstance() {
        CreateMemeFragment fragment = new CreateMemeFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_create_items, container, false);
        initViews();
        return rootView;
    }

    private void initViews() {
        titleView = (TextView) rootView.findViewById(R.id.title);
        descriptionView = (TextView) rootView.findViewById(R.id.description);

        imageView = (ImageView) rootView.findViewById(R.id.image);

        startButton = (Button) rootView.findViewById(R.id.btn_start);

        titleView.setText(getResources().getString(R.string.frag_create_create_meme_tit));
        descriptionView.setText(getResources().getString(R.string.frag_create_create_meme_des));

        imageView.setImageResource(R.drawable.img_meme);

        startButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                showCreateMemeDialog();

            }
        });


    }

    /**
     * Builds the dialog in a fixed order: window feature, content view and animation first, then
     * size params that are prepared here but applied only after show().
     */
    private void showCreateMemeDialog() {
        final Dialog dialog = new Dialog(getContext());
        // Must precede setContentView, because requesting a window feature after the content is
        // set throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_create_meme_origen);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        // Lets the back key dismiss the dialog as well as the close button.
        dialog.setCancelable(true);

        // Starting from a copy of the window's current attributes keeps the others, including the
        // animation style set just above, when the copy is written back after show().
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        // WRAP_CONTENT in both directions sizes the window to the dialog layout instead of the
        // default dialog width.
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        final AppCompatButton bt_camera = (AppCompatButton) dialog.findViewById(R.id.camera);
        final AppCompatButton bt_gallery = (AppCompatButton) dialog.findViewById(R.id.gallery);
        final ImageButton bt_close = (ImageButton) dialog.findViewById(R.id.bt_close);

        bt_gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first keeps the dialog from still being on screen when the user
                // returns from the started activity.
                dialog.dismiss();
                Intent intslider = new Intent(getContext(), CreateMemesActivity.class);
                // Only this extra value differs between the gallery and camera buttons; both start
                // the same activity.
                intslider.putExtra("TIPO", "gallery");
                startActivity(intslider);
            }
        });

        bt_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intslider = new Intent(getContext(), CreateMemesActivity.class);
                intslider.putExtra("TIPO", "camera");
                startActivity(intslider);
            }
        });

        bt_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }

        });

        dialog.show();
        // Applied after show() so the size takes effect on the window that is now displayed.
        dialog.getWindow().setAttributes(lp);
    }

}
