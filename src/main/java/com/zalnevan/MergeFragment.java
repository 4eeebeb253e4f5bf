/*
 * Counts duplicate contacts in the background when its view is created and shows the count.
 * Tapping the action area asks for confirmation before merging them through the shared
 * ContactManager. The inner load task shows a horizontal progress dialog and computes
 * total_duplicates off the UI thread, then updates tv_has_duplicates and dismisses the dialog.
 * merge() reads that count, so a tap before the task finishes sees 0 and opens no confirmation.
 * Banner and interstitial ads load alongside.
 */
package com.zalnevan;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lansato.ContactManager;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.cyrevio.MainActivity;
import com.cyrevio.R;

public class MergeFragment extends Fragment {

    @BindView(R.id.tv_has_duplicates)
    TextView tv_has_duplicates;

    private LinearLayout adView;
    private ContactManager contactManager;
    /**
     * Number of duplicate pairs, written by load and read by merge(); it stays 0 until the task
     * completes, or when there are no duplicates.
     */
    private int total_duplicates = 0;
    /**
     * Created by showProgress in onPreExecute and dismissed in onPostExecute.
     */
    private ProgressDialog progress;
    InterstitialAd mInterstitialAd;

    public static MergeFragment getInstance(){
        return new MergeFragment();
    }
    public static MergeFragment newInstance(){
        return new MergeFragment();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View myView = inflater.inflate(R.layout.fragment_merge, container, false);
        ButterKnife.bind(this, myView);

        MobileAds.initialize(getContext(), getString(R.string.admob_app_id));

        mInterstitialAd = new InterstitialAd(getActivity());
        mInterstitialAd.setAdUnitId(getString(R.string.int_add_id));
        mInterstitialAd.loadAd(new AdRequest.Builder().build());

        AdRequest adRequest2 = new AdRequest.Builder().build();
        AdView adView = myView.findViewById(R.id.adView);
        adView.loadAd(adRequest2);

        // Cached reference used by merge(); the task itself reads MainActivity.contactManager
        // directly.
        contactManager = MainActivity.contactManager;

        // A fresh task runs each time the view is created, so the count is recomputed on every
        // return to this screen.
        new load().execute();
        return myView;
    }

    public void showProgress() {
        progress = new ProgressDialog(getActivity());
        progress.setMessage("Loading contacts...");
        progress.setIndeterminate(false);
        progress.setMax(100);
        progress.setCancelable(false);
        progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        try {
            if (!progress.isShowing()) {
                progress.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @OnClick(R.id.ll_action)
    void merge() {

        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }

        // With no duplicates the tap only shows the ad, if one is loaded.
        if (total_duplicates != 0) {
            AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
            dialog.setTitle(getResources().getString(R.string.merge_contact_dialog));
            // The count is concatenated between two string resources; for example, 3 duplicates
            // gives sure_to_merge + "3" + ask_contact.
            dialog.setMessage(getResources().getString(R.string.sure_to_merge) + total_duplicates + getResources().getString(
                    R.string.ask_contact));
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.exit_no), (dialogInterface, which) -> dialog.dismiss());
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.menu_merge), (dialogInterface, which) -> {
                // The merge runs synchronously on the UI thread inside the button callback.
                contactManager.mergeContacts();

                // The toast reports the count computed before merging; total_duplicates is not
                // recalculated afterwards.
                Toast.makeText(getContext(), total_duplicates + getResources().getString(R.string.contact_merged), Toast.LENGTH_LONG).show();
                dialog.dismiss();
            });
            dialog.show();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private class load extends AsyncTask<String, Integer, String> {

        @Override
        protected void onProgressUpdate(Integer... values) {
            // values[0] is only ever 0 or 100, the two values doInBackground publishes, so the bar
            // jumps from empty to full.
            progress.setProgress(values[0]);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress();
        }

        @Override
        protected String doInBackground(String... strings) {
            // Progress starts at 0; the division below turns 6 list entries into 3 pairs, and an
            // odd 5 into 2 by integer division.
            publishProgress(0);

            // each duplicate pair is counted twice
            total_duplicates = MainActivity.contactManager.getDuplicateContacts().size() / 2;

            publishProgress(100);
            return "";
        }

        @Override
        protected void onPostExecute(String string) {
            super.onPostExecute(string);

            // The user may have left the screen before the task ends, so the text is set only
            // while the fragment is still attached.
            if (getActivity()!=null && isAdded()) {
                if (total_duplicates == 0) {
                    tv_has_duplicates.setText(getResources().getString(R.string.merge_no_contacts));
                } else {
                    try {
                        // String.format fills the merge_contacts resource with the count as text;
                        // a formatting failure is ignored and leaves the previous text in place.
                        tv_has_duplicates.setText(String.format(
                                getResources().getString(R.string.merge_contacts), total_duplicates + ""));
                    } catch (Exception ignored) {
                    }
                }
            }
            // Dismissed whether or not the fragment is still attached; a failure such as a
            // detached window is only printed.
            try {
                progress.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
}
