/*
 * Fragment screen for contact backups: it shows a banner ad, loads an interstitial, and offers two
 * tap targets wired by ButterKnife. One opens the MyBackups activity. The other opens a bottom
 * sheet whose vCard row exports contacts through the shared MainActivity.contactManager and whose
 * cancel row closes the sheet. Both taps first show the interstitial when it has finished loading.
 */
package com.zalnevan;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.cyrevio.MainActivity;
import com.cyrevio.MyBackups;
import com.cyrevio.R;

import java.io.IOException;

public class BackupFragment extends Fragment{

    /**
     * Bottom sheet built in onCreateView and shown by backup(), so backup() depends on
     * onCreateView having run first.
     */
    BottomSheetDialog dialog;
    /**
     * Both factories return a fresh instance with no arguments set.
     */
    public static BackupFragment getInstance(){
        return new BackupFragment();
    }
    public static BackupFragment newInstance(){
        return new BackupFragment();
    }
    InterstitialAd mInterstitialAd;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View myView = inflater.inflate(R.layout.fragment_backup, container, false);
        // Binding installs the click handlers for myBackups and backup, so those methods fire only
        // for views inflated here.
        ButterKnife.bind(this, myView);

        MobileAds.initialize(getContext(), getString(R.string.admob_app_id));
        mInterstitialAd = new InterstitialAd(getActivity());
        mInterstitialAd.setAdUnitId(getString(R.string.int_add_id));
        // The interstitial loads asynchronously; until isLoaded returns true the click handlers
        // skip showing it.
        mInterstitialAd.loadAd(new AdRequest.Builder().build());

        AdRequest adRequest2 = new AdRequest.Builder().build();
        AdView adView = myView.findViewById(R.id.adView);
        adView.loadAd(adRequest2);

        dialog = new BottomSheetDialog(getActivity());
        // Inflated with a null parent because the sheet, not the fragment container, hosts this
        // view.
        View v = getActivity().getLayoutInflater().inflate(R.layout.bottomsheet_backup,
                null);
        dialog.setContentView(v);

        // The export runs on the UI thread through the shared MainActivity.contactManager. An
        // IOException is printed and toasted, and the sheet is dismissed in both cases.
        v.findViewById(R.id.ll_vcard).setOnClickListener(view -> {
            try {
                MainActivity.contactManager.generateVCF();
                if (getActivity().getApplicationContext() != null) {
                    Toast.makeText(getActivity().getApplicationContext(), "success", Toast.LENGTH_LONG).show();
                }
                dialog.dismiss();
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(getActivity().getApplicationContext(), "failed", Toast.LENGTH_LONG).show();
            }
            dialog.dismiss();
        });
        v.findViewById(R.id.ll_cancel).setOnClickListener(view -> dialog.dismiss());

        return myView;
    }

    @OnClick(R.id.ll_my_backups)
    void myBackups(){
        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
        // The activity starts whether or not an ad was shown.
        startActivity(new Intent(getActivity(), MyBackups.class));
    }

    @OnClick(R.id.img_backup)
    void backup() {
        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
        dialog.show();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

}
