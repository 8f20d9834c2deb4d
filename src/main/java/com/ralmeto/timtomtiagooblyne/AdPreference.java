/*
 * Defines a preference row that hosts a banner ad. When the row's view is created, the shared
 * progress is checked: for premium players, or when there is no progress, the row is hidden.
 * Otherwise a banner AdView is added to the row's layout and an ad request is sent.
 */
package com.ralmeto.timtomtiagooblyne;

import android.app.Activity;
import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ralmeto.timtomtiagooblyne.board.GameProgress;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

/**
 * Preference advertising<br>
 * Preferencja reklamowa
 */
public class AdPreference extends Preference {

    /**
     * Advertising view
     */
    private AdView adView;

    public AdPreference(Context context) {
        super(context);
    }

    public AdPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        View view = super.onCreateView(parent);

        // The preference must live in an Activity context, such as ActivityPreference. Any other
        // context makes this cast throw ClassCastException.
        Activity activity = ((Activity) getContext());
        GameProgress data = ApplicationGooblyne.getData();

        //If you have not bought extra content advertising is active<br>
        //Jeżeli nie kupiłeś dodatkowych treści aktywna jest reklama
        if ((data == null) || (data.isPremium)) {
            // The row is hidden rather than removed, so the preference stays in the screen's
            // hierarchy.
            view.setVisibility(View.GONE);
        } else {
            // A new AdView is made each time the row view is built, and it replaces the previous
            // reference.
            this.adView = new AdView(activity);
            adView.setAdSize(AdSize.BANNER);
            adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

            // Assumes the row's root view is a LinearLayout. Any other root type throws
            // ClassCastException here.
            LinearLayout layout = (LinearLayout) view;
            layout.addView(adView);

            AdRequest request = new AdRequest.Builder().build();
            adView.loadAd(request);
        }

        return view;
    }


}
