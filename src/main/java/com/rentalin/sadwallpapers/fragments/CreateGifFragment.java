/*
 * Shows a card built from the shared create-item layout, filling its title, description and
 * picture with the GIF texts and image, and opens CreateGifActivity when its start button is
 * tapped. newInstance takes no arguments, so the fragment holds no state beyond the views it looks
 * up when its view is created.
 */
package com.rentalin.sadwallpapers.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.rentalin.sadwallpapers.R;
import com.rentalin.sadwallpapers.activities.CreateGifActivity;

public class CreateGifFragment extends Fragment {

    private View rootView;

    private TextView titleView;
    private TextView descriptionView;

    private Button startButton;
    private ImageView imageView;

    public static CreateGifFragment newInstance() {
        CreateGifFragment fragment = new CreateGifFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment manager adds the returned view to
        // container itself; initViews must run after this because it reads rootView.
        rootView = inflater.inflate(R.layout.fragment_create_items, container, false);
        initViews();
        return rootView;
    }

    private void initViews() {
        titleView = (TextView) rootView.findViewById(R.id.title);
        descriptionView = (TextView) rootView.findViewById(R.id.description);

        imageView = (ImageView) rootView.findViewById(R.id.image);

        startButton = (Button) rootView.findViewById(R.id.btn_start);

        // Texts come from string resources, so they follow the device locale.
        titleView.setText(getResources().getString(R.string.frag_create_create_gif_tit));
        descriptionView.setText(getResources().getString(R.string.frag_create_create_gif_des));

        imageView.setImageResource(R.drawable.img_gif);

        startButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Starts the activity on top of the current one; this fragment stays in place and
                // asks for no result back.
                startActivity(new Intent(getActivity(), CreateGifActivity.class));
            }
        });


    }
}
