package com.selvelio.kingbooki.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.selvelio.kingbooki.R;
import com.selvelio.kingbooki.model.SliderModel;

import java.util.ArrayList;

/**
 * Home slider pages from sliderList, a public raw list of SliderModel that the caller assigns.
 * Each page shows its slide's image, and a tap opens the slide's link.
 */
public class SliderAdapter extends PagerAdapter {
    /**
     * A raw list, so the cast in instantiateItem is the only type check. An element that is not a
     * SliderModel throws ClassCastException when its page is built.
     */
    public ArrayList sliderList = new ArrayList();
    private Context context;
    private LayoutInflater mInflaters;

    public SliderAdapter(Context context) {
        this.context = context;
        this.mInflaters = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // Read live from the list. As with any PagerAdapter, the caller must call
        // notifyDataSetChanged after changing it.
        return sliderList.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inflated without attaching (false), so the addView below attaches it exactly once.
        View view = mInflaters.inflate(R.layout.custom_slider, container, false);
        AppCompatImageView imgSlider = view.findViewById(R.id.imgSlider);

        final SliderModel sliderModel = (SliderModel) sliderList.get(position);

        // Relative image paths are served from the same host as the other adapters' images.
        if (sliderModel.getImage().startsWith("http")) {
            // The "http" prefix test also covers "https" paths.
            Glide.with(context).load(sliderModel.getImage()).into(imgSlider);
        } else {
            Glide.with(context).load("https://media.example/" + sliderModel.getImage()).into(imgSlider);
        }

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goUrlActivity(sliderModel.getLink());
            }
        });

        // The page view itself is returned as the page key, which isViewFromObject compares by
        // identity.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the same view that instantiateItem added and returned.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * Only links starting with "http" open, in a Custom Tab. Anything else is ignored with no
     * message.
     */
    private void goUrlActivity(String url) {
        if (url.startsWith("http")) {
            CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
            builder.build().launchUrl(context, Uri.parse(url));
        }
    }
}
