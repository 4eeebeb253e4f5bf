/*
 * Home dashboard that fills four RecyclerViews (accounts, duplicates, unnecessary contacts,
 * filters) with HomeModal tiles. Each list has its own HomeAdapter, which reports taps back to
 * this fragment as a Communicator. onCreateView binds views, loads a banner ad and hides the
 * content container. It then fills the lists with init_list and attaches the adapters in
 * background, which shows the container again. A tapped tile launches ContactListActivity with the
 * tile's name as the "__item_name" extra.
 */
package com.zalnevan;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.meldeto.HomeAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.interfaces.Communicator;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.cyrevio.ContactListActivity;
import com.cyrevio.MainActivity;
import com.cyrevio.R;
import com.cyravan.HomeModal;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends Fragment implements View.OnClickListener, Communicator {

    /**
     * Request code for the ContactListActivity launch; because the launch goes through
     * getActivity(), the result is delivered to the activity's onActivityResult.
     */
    public final static int REQUEST_CODE = 1200;

    @BindView(R.id.recycler_view_accounts)
    RecyclerView recycler_accounts;

    @BindView(R.id.recycler_view_duplicates)
    RecyclerView recycler_duplicates;

    @BindView(R.id.recycler_view_unnecessary)
    RecyclerView recycler_unnecessary;

    @BindView(R.id.recycler_view_filters)
    RecyclerView recycler_filters;

    @BindView(R.id.ll_contant)
    LinearLayout ll_contant;

    /**
     * Assigned by showProgress; null until that method is called.
     */
    ProgressDialog progress;

    private HomeAdapter adapter_accounts;
    private HomeAdapter adapter_duplicates;
    private HomeAdapter adapter_unnecessary;
    private HomeAdapter adapter_filters;
    private KProgressHUD loadDialog;

    public static HomeFragment getInstance() {
        return new HomeFragment();
    }

    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    /**
     * These lists live as long as the fragment instance, not its view, so init_list clears each
     * before refilling; otherwise recreating the view would append duplicate tiles.
     */
    private List<HomeModal> list_accounts = new ArrayList<>();
    private List<HomeModal> list_duplicates = new ArrayList<>();
    private List<HomeModal> list_unnecessary = new ArrayList<>();
    private List<HomeModal> list_filters = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View myView = inflater.inflate(R.layout.fragment_home, container, false);
        ButterKnife.bind(this, myView);

        MobileAds.initialize(getContext(), getString(R.string.admob_app_id));

        AdRequest adRequest2 = new AdRequest.Builder().build();
        AdView adView = myView.findViewById(R.id.adView);
        adView.loadAd(adRequest2);
        // Hidden until all four adapters are attached at the end of background.
        ll_contant.setVisibility(View.GONE);

        // Order matters: the lists are filled before the adapters are created over them, so each
        // adapter starts with its tiles.
        init_list();
        background();
        return myView;
    }

    public void showProgress() {
        progress = new ProgressDialog(getActivity());
        progress.setMessage("Loading contacts...");
        progress.setIndeterminate(false);
        progress.setMax(100);
        progress.setCancelable(false);
        progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // Showing can throw if the activity window is gone; the exception is only printed.
        try {
            if (!progress.isShowing()) {
                progress.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void background() {

        // Each of the four adapters receives this fragment as its Communicator and the same false
        // flag.
        adapter_accounts = new HomeAdapter(list_accounts, getActivity(), HomeFragment.this, false);
        recycler_accounts.setLayoutManager(new LinearLayoutManager(getActivity()));
        recycler_accounts.setAdapter(adapter_accounts);

        adapter_duplicates = new HomeAdapter(list_duplicates, getActivity(), HomeFragment.this, false);
        recycler_duplicates.setLayoutManager(new LinearLayoutManager(getActivity()));
        recycler_duplicates.setAdapter(adapter_duplicates);

        adapter_unnecessary = new HomeAdapter(list_unnecessary, getActivity(), HomeFragment.this, false);
        recycler_unnecessary.setLayoutManager(new LinearLayoutManager(getActivity()));
        recycler_unnecessary.setAdapter(adapter_unnecessary);

        adapter_filters = new HomeAdapter(list_filters, getActivity(), HomeFragment.this, false);
        recycler_filters.setLayoutManager(new LinearLayoutManager(getActivity()));
        recycler_filters.setAdapter(adapter_filters);

        ll_contant.setVisibility(View.VISIBLE);
    }

    private void init_list() {

        list_accounts.clear();
        // The all-contacts tile carries MainActivity.allContacts.size(), so that list must be
        // non-null before the view is created. Tiles built with three arguments get a fixed count
        // of 0; the others are built without a count argument.
        list_accounts.add(new HomeModal(get(R.string.home_all_contacts), R.drawable.ic_all_contacts, MainActivity.allContacts.size()));
        list_accounts.add(new HomeModal(get(R.string.home_all_accounts), R.drawable.ic_accounts));

        list_duplicates.clear();
        list_duplicates.add(new HomeModal(get(R.string.home_all_duplicate_contacts), R.drawable.ic_duplicate_contacts, 0));
        list_duplicates.add(new HomeModal(get(R.string.home_all_duplicate_phone), R.drawable.dup_phone, 0));
        list_duplicates.add(new HomeModal(get(R.string.home_all_duplicate_emails), R.drawable.dup_email, 0));
        list_duplicates.add(new HomeModal(get(R.string.home_all_similar_name), R.drawable.same_names, 0));

        list_unnecessary.clear();
        list_unnecessary.add(new HomeModal(get(R.string.home_all_no_name), R.drawable.same_names, 0));
        list_unnecessary.add(new HomeModal(get(R.string.home_all_no_phone), R.drawable.dup_email, 0));
        list_unnecessary.add(new HomeModal(get(R.string.home_all_no_phone_email), R.drawable.no_phone, 0));
        list_unnecessary.add(new HomeModal(get(R.string.home_all_no_group), R.drawable.no_gp));

        list_filters.clear();
        list_filters.add(new HomeModal(get(R.string.home_all_recently_added), R.drawable.ic_recently_added));
        list_filters.add(new HomeModal(get(R.string.home_all_company), R.drawable.ic_company, 0));
        list_filters.add(new HomeModal(get(R.string.home_all_job_title), R.drawable.ic_job_title));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        }
    }

    @Override
    public void onActionPerformed(HomeModal homeModal, int position) {
        // The extra carries the tile's display string from init_list, so its value depends on the
        // current locale's resources.
        getActivity().startActivityForResult(new Intent(getActivity(), ContactListActivity.class).putExtra("__item_name", homeModal.getName()), REQUEST_CODE);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only logs; nothing on the screen is refreshed here.
        Log.d("__DATA__", "Callback When any action");
    }

    /**
     * Short alias for getString used by init_list; like getString, it needs the fragment to be
     * attached.
     */
    private String get(int id) {
        return getString(id);
    }
}
