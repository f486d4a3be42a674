/*
 * Renders one page of a paged tutorial, chosen by a zero-based index. The index is passed to the
 * constructor and stored in the fragment's argument bundle. onAttach runs first and keeps the
 * hosting Activity. onCreateView then reads the index back from the bundle and fills a shared
 * layout with the page number, a title, a description and a remote image loaded through Glide.
 */
package com.rentalin.sadwallpapers.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.rentalin.sadwallpapers.R;

/**
 * The lint check is suppressed because of the non-default constructor; that constructor still
 * copies the index into the argument bundle, so the value survives when the framework re-creates
 * the fragment through the no-arg constructor.
 */
@SuppressLint("ValidFragment")
public class TutorialFragment extends Fragment {

    /**
     * Assigned in onAttach only when the context is an Activity, and used as the Glide context;
     * otherwise it stays null.
     */
    public Activity activity;
    /**
     * Zero-based page index, read from the arguments again in onCreateView.
     */
    int position;

    /**
     * The framework calls this when restoring; a caller that uses it directly must set a
     * "position" int argument, because onCreateView reads that argument without a null check.
     */
    public TutorialFragment() {
    }

    public TutorialFragment(int p){

        // This field value is later replaced by the bundle value in onCreateView; only the bundle
        // is kept across re-creation.
        position = p;
        Bundle args = new Bundle();
        args.putInt("position", p);
        setArguments(args);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Reads the index from the bundle rather than trusting the field, because a restored
        // instance is built with the no-arg constructor and its field would be 0.
        position = getArguments().getInt("position");
        View v = inflater.inflate(R.layout.fragment_tutorial, container, false);
        ImageView img = (ImageView) v.findViewById(R.id.imagePage);
        TextView txt_title = (TextView) v.findViewById(R.id.title);
        TextView txt_description = (TextView) v.findViewById(R.id.description);
        TextView txt_num = (TextView) v.findViewById(R.id.num);

        // The counter is shown one-based, so page index 0 displays "1" and index 7 displays "8".
        txt_num.setText(Integer.toString(position+1));


        // Only indexes 0 through 7 have content; any other value leaves the title, description and
        // image as the layout defines them, with only the counter set.
        switch (position){

            case 0:
                txt_title.setText(getString(R.string.tutorial_activity_title_1));
                txt_description.setText(getString(R.string.tutorial_activity_sub_1));
                // thumbnail(0.01f) first loads a copy at one percent of the target size and shows
                // it while the full image loads, so an 800-pixel-wide target starts from an
                // 8-pixel-wide preview.
                Glide
                        .with(activity)
                        .load("https://images.unsplash.com/photo-1500514539428-928548cce675?auto=format&fit=crop&w=800&q=100")
                        .thumbnail(0.01f)
                        .into(img);
                break;
            case 1:
                txt_title.setText(getString(R.string.tutorial_activity_title_3));
                txt_description.setText(getString(R.string.tutorial_activity_sub_3));
                Glide
                        .with(activity)
                        .load("https://images.unsplash.com/photo-1455218873509-8097305ee378?auto=format&fit=crop&w=334&q=100")
                        .thumbnail(0.01f)
                        .into(img);
                break;
            case 2:

                txt_title.setText(getString(R.string.tutorial_activity_title_2));
                txt_description.setText(getString(R.string.tutorial_activity_sub_2));
                Glide
                        .with(activity)
                        .load("https://images.unsplash.com/photo-1508788397430-55907b348ba8?auto=format&fit=crop&w=334&q=100")
                        .thumbnail(0.01f)
                        .into(img);
                break;
            case 3:
                txt_title.setText(getString(R.string.tutorial_activity_title_4));
                txt_description.setText(getString(R.string.tutorial_activity_sub_4));
                Glide
                        .with(activity)
                        .load("https://images.unsplash.com/photo-1508492205173-eaae3bb66888?auto=format&fit=crop&w=333&q=100")
                        .thumbnail(0.01f)
                        .into(img);
                break;
            case 4:
                txt_title.setText(getString(R.string.tutorial_activity_title_5));
                txt_description.setText(getString(R.string.tutorial_activity_sub_5));
                Glide
                        .with(activity)
                        .load("https://images.unsplash.com/photo-1509316975850-ff9c5deb0cd9?auto=format&fit=crop&w=334&q=100")
                        .thumbnail(0.01f)
                        .into(img);
                break;
            case 5:
                txt_title.setText(getString(R.string.tutorial_activity_title_6));
                txt_description.setText(getString(R.string.tutorial_activity_sub_6));
                Glide
                        .with(activity)
                        .load("https://images.unsplash.com/photo-1490131784822-b4626a8ec96a?auto=format&fit=crop&w=750&q=100")
                        .thumbnail(0.01f)
                        .into(img);
                break;
            case 6:
                txt_title.setText(getString(R.string.tutorial_activity_title_7));
                txt_description.setText(getString(R.string.tutorial_activity_sub_7));
                Glide
                        .with(activity)
                        .load("https://images.unsplash.com/photo-1444877466744-dc2f2af2b931?auto=format&fit=crop&w=889&q=100")
                        .thumbnail(0.01f)
                        .into(img);
                break;
            case 7:
                txt_title.setText(getString(R.string.tutorial_activity_title_8));
                txt_description.setText(getString(R.string.tutorial_activity_sub_8));
                Glide
                        .with(activity)
                        .load("https://images.unsplash.com/photo-1464602083226-de2c1675e946?auto=format&fit=crop&w=667&q=100")
                        .thumbnail(0.01f)
                        .into(img);
                break;
        }

        return v;

    }

    @Override
    public void onAttach(Context context) {
        // onAttach runs before onCreateView, so activity is set by the time the Glide calls above
        // use it.
        super.onAttach(context);
        if (context instanceof Activity){
            activity = (Activity) context;
        }
    }
}
