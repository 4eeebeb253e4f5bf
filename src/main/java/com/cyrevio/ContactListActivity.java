/*
 * Shows one filtered view of the device contacts, chosen by the label text passed in the
 * KEY_ITEM_NAME extra, and lets the user delete selected contacts or merge duplicates. onCreate
 * sets up the progress spinner, ads and toolbar, then starts Loader. Loader's doInBackground fills
 * list from the shared ContactManager, and its onPostExecute builds the adapter and section
 * headers on the UI thread. getViewType turns the same label into a C_ key that the sort, the
 * merge branches and the header callbacks all switch on. Deleting or merging sets anyChanged, and
 * onBackPressed turns that flag into RESULT_OK or RESULT_CANCELED for the caller.
 */
package com.cyrevio;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.meldeto.ContactsAdapter;
import com.annimon.stream.Stream;
import com.lansato.Accessor;
import com.lansato.ContactManager;
import com.lansato.CustomToolbar;
import com.lansato.RecyclerSectionItemDecoration;
import com.lansato.ToolbarCom;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.interfaces.ToolbarActionListener;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.cyravan.ContactModal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Implementing ToolbarActionListener lets the toolbar report its delete and select-all taps to
 * actionPerformed.
 */
public class ContactListActivity extends AppCompatActivity implements ToolbarActionListener {
    //@formatter:off
    public static final String C_ALL                       = "__all__",    // This is for showing all contacts
            C_NO                        = "__no__",    // This is the default when no known item was passed
            C_DC                        = "__duplicate_contacts__",    // This is for showing duplicate contacts
            C_DP                        = "__duplicate_phones__",    // This is for showing duplicate phone numbers
            C_DE                        = "__duplicate_emails__",    // This is for showing duplicate email address
            C_SN                        = "__similar_names__",    // This is for showing similar names
            C_NN                        = "__no_names__",
            C_NP                        = "__no_phones__",
            C_NPE                       = "__no_phone_emails__",
            C_CMP                       = "__company__",
            C_JOB                       = "__job_title__",
            C_REC                       = "__recent_added__",
            KEY_ITEM_NAME               = "__item_name";
    //@formatter:on
    private List<ContactModal> list = new ArrayList<>();
    /**
     * ButterKnife.bind in onCreate runs before the Loader starts, so both bound views are ready
     * when onPostExecute uses them.
     */
    @BindView( R.id.contact_list )
    RecyclerView      recyclerView;
    /**
     * Made visible by onPostExecute when the loaded list is empty.
     */
    @BindView( R.id.tv_no_contact )
    TextView          tv_no_contact;
    // Class references variables
    private KProgressHUD        progress;
    /**
     * Created only in onPostExecute, once a non-empty list has loaded; actionPerformed reads the
     * selection from it.
     */
    private ContactsAdapter     adapter;
    /**
     * Taken from the static MainActivity.contactManager, so that field must already be set when
     * this screen opens.
     */
    private ContactManager      contactManager;
    private CustomToolbar       toolbar;
    InterstitialAd mInterstitialAd;
    /**
     * The label text of the chosen home item; every lookup compares it with string resources, so
     * it must match them exactly and in the same locale.
     */
    String     passed_item = "";
    /**
     * Written in doInBackground and read in onPostExecute; true only for the duplicate contacts,
     * phones, emails and similar-name lists.
     */
    private boolean hasMerge    = false;
    /**
     * onBackPressed maps this to RESULT_OK when true, otherwise RESULT_CANCELED.
     */
    boolean anyChanged =false;//indicates action performed

    @Override
    protected void onCreate( @Nullable Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        // Enables vector drawables from resources before setContentView inflates the layout that
        // may use them.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled( true );
        setContentView( R.layout.activity_contact_list );
        // Getting argument from previous intent
        passed_item = getIntent().getStringExtra( KEY_ITEM_NAME );
        // Progress bar
        progress = KProgressHUD.create( this ).setStyle( KProgressHUD.Style.SPIN_INDETERMINATE );
        // The user cannot dismiss the spinner; only onPostExecute does.
        progress.setCancellable( false );
        // Only the four duplicate searches get a label; other lists show the spinner without text.
        // A null extra matches none of these, since equals(null) is false.
        if (getString( R.string.home_all_duplicate_contacts ).equals( passed_item ))
        {
            progress.setLabel( "Finding Duplicate Contacts" );
        }
        else if (getString( R.string.home_all_duplicate_phone ).equals( passed_item ))
        {
            progress.setLabel( "Finding Duplicate Phones" );
        }
        else if (getString( R.string.home_all_duplicate_emails ).equals( passed_item ))
        {
            progress.setLabel( "Finding Duplicate Emails" );
        }
        else if (getString( R.string.home_all_similar_name ).equals( passed_item ))
        {
            progress.setLabel( "Finding Duplicate Names" );
        }
        // Class references obj
        contactManager = MainActivity.contactManager;
        // Butter knife init
        ButterKnife.bind( this );
        //for  adds
        MobileAds.initialize( getApplicationContext(), getString( R.string.admob_app_id ) );
        // The interstitial is created and loaded once here; actionPerformed shows it on a delete
        // tap only after it has loaded.
        mInterstitialAd = new InterstitialAd( this );
        mInterstitialAd.setAdUnitId( getString( R.string.int_add_id ) );
        mInterstitialAd.loadAd( new AdRequest.Builder().build() );
        ((AdView) findViewById( R.id.adView )).loadAd( new AdRequest.Builder().build() );
        // Top toolbar
        toolbar = new CustomToolbar( this, this, new ToolbarCom()
        {

            @Override
            public void onBackPress()
            {
                // Routing the toolbar's back button through onBackPressed makes sure the result
                // code is set before closing.
                onBackPressed();
            }
        } )
                .setTitle( R.string.title_contact_us )
                .showSelector();
        // setting title
        toolbar.setTitle( passed_item );
        // Loading contacts
        new Loader().execute();
    }

    // Get the selected view type based on args we have got
    final String getViewType()
    {
        // Returns "" when passed_item is blank after trimming, C_NO when it matches no known
        // label, and otherwise the matching key; for example, the home_all_company label gives
        // C_CMP. Each call repeats the getString comparisons, and the header callbacks call it for
        // every row.
        String type = "";
        if (passed_item.toString().trim().length() > 0)
        {
            if (passed_item.equals( getString( R.string.home_all_contacts ) ))
            {
                type = C_ALL;
            }
            else if (passed_item.equals( getString( R.string.home_all_duplicate_contacts ) ))
            {
                type = C_DC;
            }
            else if (passed_item.equals( getString( R.string.home_all_duplicate_phone ) ))
            {
                type = C_DP;
            }
            else if (passed_item.equals( getString( R.string.home_all_duplicate_emails ) ))
            {
                type = C_DE;
            }
            else if (passed_item.equals( getString( R.string.home_all_similar_name ) ))
            {
                type = C_SN;
            }
            else if (passed_item.equals( getString( R.string.home_all_no_name ) ))
            {
                type = C_NN;
            }
            else if (passed_item.equals( getString( R.string.home_all_no_phone ) ))
            {
                type = C_NP;
            }
            else if (passed_item.equals( getString( R.string.home_all_no_phone_email ) ))
            {
                type = C_NPE;
            }
            else if (passed_item.equals( getString( R.string.home_all_company ) ))
            {
                type = C_CMP;
            }
            else if (passed_item.equals( getString( R.string.home_all_job_title ) ))
            {
                type = C_JOB;
            }
            else if (passed_item.equals( getString( R.string.home_all_recently_added ) ))
            {
                type = C_REC;
            }
            else
            {
                type = C_NO;
            }
        }
        return type;
    }

    private void merge( int type, String name )
    {
        View dialogView = getLayoutInflater().inflate( R.layout.dialog_merge, null );
        EditText fname = dialogView.findViewById( R.id.et_fname );
        EditText lname = dialogView.findViewById( R.id.et_lname );
        String[] names = name.split( " " );
        fname.setText( names[ 0 ] );
        String fn = "";
        if (names.length != 1)
        {
            names[ 0 ] = "";
            fn = TextUtils.join( " ", names );
        }
        fname.setText( fn );
        AlertDialog.Builder builder = new AlertDialog.Builder( this );
        builder.setView( dialogView );
        builder.setCancelable( false );
        builder.setNegativeButton( getResources().getString( R.string.cancel ), ( dialog, which ) ->
        {
            Toast.makeText( getBaseContext(), "Cancel clicked", Toast.LENGTH_SHORT ).show();
        } );
        builder.setPositiveButton( getResources().getString( R.string.done ), ( dialog, which ) ->
        {
            String f_name = fname.getText().toString();
            String l_name = lname.getText().toString();
        } );
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public void onBackPressed()
    {
        // The returned intent carries no data; only the result code tells the caller whether
        // contacts were deleted or merged.
        Intent returnIntent = new Intent();
        // When this activity is embedded in a parent activity, the result is set on the parent
        // instead.
        if (getParent() == null)
        {
            setResult( anyChanged ? Activity.RESULT_OK : Activity.RESULT_CANCELED, returnIntent );
        }
        else
        {
            getParent().setResult( anyChanged ? Activity.RESULT_OK : Activity.RESULT_CANCELED, returnIntent );
        }
        // Closes the screen directly once the result is set.
        finish();
    }

    // Action listener
    @Override
    public void actionPerformed( int viewId, ImageView view )
    {
        if (viewId == CustomToolbar.ACTION_DELETE)// For deleting the contact
        {
            // The ad shows only if loading has finished; otherwise the confirmation dialog opens
            // without it.
            if (mInterstitialAd != null && mInterstitialAd.isLoaded())
            {
                mInterstitialAd.show();
            }
            // The same selected list supplies the count in the message, the ids to delete and the
            // count in the toast.
            List<ContactModal> selected = adapter.getSelected();
            AlertDialog alertDialog = new AlertDialog.Builder( this ).create();
            alertDialog.setTitle( getResources().getString( R.string.delete_this ) );
            // The message joins sure_delete, the count and contact_que; with three rows selected,
            // it is sure_delete followed by "3 " and contact_que.
            alertDialog.setMessage( getResources().getString( R.string.sure_delete ) + selected.size() + " " + getResources().getString( R.string.contact_que ) );
            alertDialog.setButton( DialogInterface.BUTTON_NEGATIVE, getResources().getString( R.string.keep ), ( dialog, which ) -> alertDialog.dismiss() );
            alertDialog.setButton( DialogInterface.BUTTON_POSITIVE, getResources().getString( R.string.remove ), ( dialog, which ) ->
            {
                // Set before the deletes, so the back call at the end returns RESULT_OK.
                anyChanged = true;
                // The UIDs are copied into an array in selection order, the form that
                // deleteContact and removeTMP take.
                String[] ids = new String[ selected.size() ];
                int index = 0;
                for (ContactModal cont : selected)
                {
                    ids[ index ] = cont.getUID();
                    index++;
                }
                Log.d( "__DATA__", "ID : {" + ids + "}" );
                contactManager.deleteContact( ids );
                contactManager.removeTMP( ids );
                Toast.makeText( getApplicationContext(), selected.size() + " " + getResources().getString( R.string.contact_del ), Toast.LENGTH_LONG ).show();
                alertDialog.dismiss();
                // Leave the screen and report the change
                ContactListActivity.this.onBackPressed();
            } );
            alertDialog.show();
        }
        else if (viewId == CustomToolbar.ACTION_SELECT_ALL)// For selecting or unselecting all contacts
        {
            // Select-all toggles: when every row is already selected, all are unselected and
            // delete is hidden; otherwise all are selected and delete is shown.
            if (adapter.isSelectedAll())
            {
                toolbar.hideDelete();
                adapter.unselectAll();
            }
            else
            {
                toolbar.showDelete();
                adapter.selectAll();
            }
        }
    }

    public String getHeaderName( int position )
    {
        // Returns the first character of the name at position, or "" when the position is out of
        // range or the name is empty; "Ann" gives "A". A caught exception is printed and leaves
        // name empty.
        String name = "";
        try
        {
            name = list.get( position ).getName();
        }
        catch (IndexOutOfBoundsException s)
        {
            s.printStackTrace();
        }
        catch ( Exception e )
        {
            e.printStackTrace();
        }
        if (name.equalsIgnoreCase( "" ))
        {
            return "";
        }
        // The comparison is exact, so "ann" and "Ann" give different headers.
        return name.subSequence( 0, 1 ).toString();
    }

    @Override
    protected void attachBaseContext( Context newBase )
    {
        // The base context goes through LocaleManager before any resources are read, so the
        // getString labels compared with passed_item come from that locale.
        super.attachBaseContext( LocaleManager.onAttach( newBase ) );
    }

    // Data loader class
    class Loader extends AsyncTask<Void, Void, Void>
    {

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            // Runs on the UI thread before loading; the spinner stays up until onPostExecute
            // dismisses it.
            progress.show();
        }

        @Override
        protected Void doInBackground( Void... params )
        {
            // Empties the current list before the branches replace it; if passed_item matches no
            // label, this empty list is what gets shown.
            list.clear();
            try
            {
                if (passed_item.equals( getResources().getString( R.string.home_all_contacts ) ))
                {
                    // This branch uses MainActivity.allContacts itself rather than a copy, so the
                    // unselect and the sort below also change that shared list.
                    list = MainActivity.allContacts;
                    hasMerge = false;
                }
                else if (passed_item.equals( getResources().getString( R.string.home_all_duplicate_contacts ) ))
                {
                    list = contactManager.getDuplicateContacts();
                    // hasMerge is true only for the four lists whose rows can be merged;
                    // onPostExecute hides the selector for them and passes the flag to the
                    // adapter.
                    hasMerge = true;
                }
                else if (passed_item.equals( getResources().getString( R.string.home_all_duplicate_phone ) ))
                {
                    list = contactManager.getDuplicateNumbers();
                    hasMerge = true;
                }
                else if (passed_item.equals( getResources().getString( R.string.home_all_duplicate_emails ) ))
                {
                    list = contactManager.getDuplicateEmails();
                    hasMerge = true;
                }
                else if (passed_item.equals( getResources().getString( R.string.home_all_similar_name ) ))
                {
                    list = contactManager.getDuplicateNames();
                    hasMerge = true;
                }
                else if (passed_item.equals( getResources().getString( R.string.home_all_no_name ) ))
                {
                    list = contactManager.getEmptyNames();
                    hasMerge = false;
                }
                else if (passed_item.equals( getResources().getString( R.string.home_all_no_phone ) ))
                {
                    list = contactManager.getEmptyPhone();
                    hasMerge = false;
                }
                else if (passed_item.equals( getResources().getString( R.string.home_all_no_phone_email ) ))
                {
                    list = contactManager.getEmptyPhoneEmail();
                    hasMerge = false;
                }
                else if (passed_item.equals( getResources().getString( R.string.home_all_recently_added ) ))
                {
                    list = contactManager.getRecentContact();
                    hasMerge = false;
                }
                else if (passed_item.equals( getResources().getString( R.string.home_all_company ) ))
                {
                    list = contactManager.getContactHasCompany();
                    hasMerge = false;
                }
                else if (passed_item.equals( getResources().getString( R.string.home_all_job_title ) ))
                {
                    list = contactManager.getContactJobTitle();
                    hasMerge = false;
                }
                //Select nothing from the list
                Stream.of( list ).forEach( modal -> modal.setSelected( false ) );
                // Duplicate contacts and duplicate phones are sorted by phone number so the same contacts stay together,
                // all other lists use their natural order
                if (getViewType().equals( C_DP ) || getViewType().equals( C_DC ))
                {
                    // Comparing phone numbers puts contacts that share a number next to each
                    // other, which is what the phone-based section check for the duplicate phones
                    // view relies on.
                    Collections.sort( list, ( p1, p2 ) -> p1.getPhoneNumber().compareTo( p2.getPhoneNumber() ) );
                }
                else
                {
                    // Uses ContactModal's own compareTo.
                    Collections.sort( list );
                }
            }
            catch (Exception e)
            {
            }
            // An exception while loading or sorting is caught with no handling, and onPostExecute
            // then shows whatever list holds at that point.
            return null;
        }

        @Override
        protected void onPostExecute( Void aVoid )
        {
            super.onPostExecute( aVoid );
            // With nothing to select, the selector is hidden.
            if (list.size() <= 0)
            {
                toolbar.hideSelector();
            }
            //No selection for lists that can be merged
            if (hasMerge)
            {
                toolbar.hideSelector();
            }
            //when no contacts
            if (list.size() == 0)
            {
                tv_no_contact.setVisibility( View.VISIBLE );
                if (progress != null)
                {
                    progress.dismiss();
                }
                // Returning here leaves adapter null and gives the recycler no adapter, so a later
                // delete tap has no selection to read.
                return;
            }
            // The adapter receives list by reference, the same object the section callback reads,
            // plus the toolbar and hasMerge. When onDeleted is called with a contact, this code
            // opens the merge dialog for that contact.
            adapter = new ContactsAdapter( list, ContactListActivity.this, toolbar, new Accessor()
            {
                @Override
                public void onDeleted( ContactModal contact )
                {
                    View dialogView = getLayoutInflater().inflate( R.layout.dialog_merge, null );
                    // The layout's own Cancel and Merge serve the current duplicate screens; this dialog has its own buttons.
                    ( (View) dialogView.findViewById( R.id.btn_merge ).getParent() ).setVisibility( View.GONE );
                    EditText fname = dialogView.findViewById( R.id.et_fname );
                    EditText lname = dialogView.findViewById( R.id.et_lname );
                    // Splits on single spaces, so a double space yields an empty token. An empty
                    // name gives a single empty token, so both fields start empty.
                    String[] names = contact.getName().split( " " );
                    Log.d( "__DATA__", "NAME : " + contact.getName() );
                    Log.d( "__DATA__", "NAME : " + names.length );
                    fname.setText( names[ 0 ] );
                    String fn = "";
                    if (names.length != 1)
                    {
                        // The first token goes to the first name field and the rest to the last
                        // name field. For "Ann Marie Lee", names is {"", "Marie", "Lee"} after
                        // blanking, and the trimmed join gives "Marie Lee". A
                        // one-word name leaves the last name empty.
                        names[ 0 ] = "";
                        fn = TextUtils.join( " ", names ).trim();
                    }
                    lname.setText( fn );
                    AlertDialog.Builder builder = new AlertDialog.Builder( ContactListActivity.this );
                    builder.setView( dialogView );
                    builder.setCancelable( false );
                    // Cancel closes the dialog with no change.
                    builder.setNegativeButton( getResources().getString( R.string.cancel ), ( dialog, which ) ->
                    {
                    } );
                    // Done joins the fields as first name, a space and last name, so an empty last
                    // name leaves a trailing space, as in "Lee ".
                    builder.setPositiveButton( "Done", ( dialog, which ) ->
                    {
                        String f_name = fname.getText().toString();
                        String l_name = lname.getText().toString();
                        // This reads the same static MainActivity.contactManager that the
                        // contactManager field holds.
                        ContactManager cm = MainActivity.contactManager;
                        // merge emails and Number/Phone of selected contacts and Add and delete all the selected contact
                        if (getViewType().equals( C_DP ) || getViewType().equals( C_DC ))
                        {
                            // Merging by phone collects the ids of every contact with the tapped
                            // contact's number and gathers the phones and emails of all of them.
                            String ids[] = cm.getIdByPhone( contact.getPhoneNumber() );
                            // Phones and emails are read by these ids before deleteContact removes
                            // the contacts. The new contact is added first, and only then are the
                            // old ones deleted.
                            String phone[] = cm.getPhoneById( ids );
                            String emails[] = cm.getEmailById( ids );
                            cm.addNewContact( f_name + " " + l_name, phone, emails );
                            cm.deleteContact( ids );
                            cm.removeTMP( ids );
                        }
                        else if (getViewType().equals( C_SN ))
                        {
                            // Similar-name merging takes every contact whose name equals the
                            // tapped contact's name exactly.
                            String ids[] = cm.getIdByName( contact.getName() );
                            String phone[] = cm.getPhoneById( ids );
                            String emails[] = cm.getEmailById( ids );
                            Log.d( "__DATA__", "ALL ID : " + ids );
                            Log.d( "__DATA__", "ALL Phones : " + phone );
                            Log.d( "__DATA__", "ALL Emails : " + emails );
                            cm.addNewContact( f_name + " " + l_name, phone, emails );
                            cm.deleteContact( ids );
                            cm.removeTMP( ids );
                        }
                        else if (getViewType().equals( C_DE ))
                        {
                            // Every contact with the same emails as the tapped one, as getDuplicateEmails groups them.
                            String ids[] = Stream.of( cm.getAllContacts() ).filter( c -> c.getEmail().equals( contact.getEmail() ) ).map( ContactModal::getUID ).distinct().toArray( String[]::new );
                            String phone[] = cm.getPhoneById( ids );
                            String emails[] = cm.getEmailById( ids );
                            Log.d( "__DATA__", "ALL ID : " + ids );
                            Log.d( "__DATA__", "ALL Phones : " + phone );
                            Log.d( "__DATA__", "ALL Emails : " + emails );
                            cm.addNewContact( f_name + " " + l_name, phone, emails );
                            cm.deleteContact( ids );
                            cm.removeTMP( ids );
                        }
                        // Set after whichever branch ran, so leaving returns RESULT_OK to the
                        // caller.
                        anyChanged = true;
                        Toast.makeText( getApplicationContext(), getResources().getString( R.string.contact_merge_sucess ), Toast.LENGTH_LONG ).show();
                        // Leaves the screen instead of reloading this list.
                        ContactListActivity.this.onBackPressed();
                    } );
                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
            }, hasMerge );
            recyclerView.setLayoutManager( new LinearLayoutManager( ContactListActivity.this, LinearLayoutManager.VERTICAL, false ) );
            // Always true here, because the empty case returned earlier.
            if (list.size() != 0)
            {
                // Header height comes from the recycler_section_header_height dimension resource.
                recyclerView.addItemDecoration( new RecyclerSectionItemDecoration( getResources().getDimensionPixelSize( R.dimen.recycler_section_header_height ), true, new RecyclerSectionItemDecoration.SectionCallback()
                {
                    @Override
                    public int getSelectionId()
                    {
                        return 0;
                    }

                    @Override
                    public boolean isSection( int position )
                    {
                        // A null row never starts a section.
                        if (list.get( position ) == null)
                        {
                            return false;
                        }
                        if (list.get( position ).getName().trim().length() != 0)
                        {
                            // Position 0 always starts a section, and with a blank view type it is
                            // the only one that does.
                            if (position == 0 || getViewType().equalsIgnoreCase( "" ))
                            {
                                return position == 0;
                            }
                            if (getViewType().equals( C_ALL ))
                            {
                                // All contacts are grouped by first character: for "Ann", "Amy",
                                // "Bob", sections start at rows 0 and 2.
                                return position == 0 || !getHeaderName( position ).equals( getHeaderName( position - 1 ) );
                            }
                            else if (getViewType().equals( C_SN ))
                            {
                                // Most views start a section whenever the full name differs from
                                // the row before, so a run of equal names shares one header.
                                return position == 0 || !list.get( position ).getName().equals( list.get( position - 1 ).getName() );
                            }
                            else if (getViewType().equals( C_NP ))
                            {
                                return position == 0 || !list.get( position ).getName().equals( list.get( position - 1 ).getName() );
                            }
                            else if (getViewType().equals( C_NN ))
                            {
                                return position == 0 || !list.get( position ).getName().equals( list.get( position - 1 ).getName() );
                            }
                            else if (getViewType().equals( C_CMP ))
                            {
                                // The company view groups rows by company name.
                                return position == 0 || !list.get( position ).getCompanyName().equals( list.get( position - 1 ).getCompanyName() );
                            }
                            else if (getViewType().equals( C_DP ))
                            {
                                // Duplicate phones are grouped by trimmed phone number, matching
                                // the phone sort in doInBackground.
                                return position == 0 || !list.get( position ).getPhoneNumber().trim().equals( list.get( position - 1 ).getPhoneNumber().trim() );
                            }
                            else if (getViewType().equals( C_DC ))
                            {
                                // Duplicate contacts are sorted by phone but grouped here by name.
                                return position == 0 || !list.get( position ).getName().equals( list.get( position - 1 ).getName() );
                            }
                            else if (getViewType().equals( C_DE ))
                            {
                                return position == 0 || !list.get( position ).getName().equals( list.get( position - 1 ).getName() );
                            }
                            else if (getViewType().equals( C_NPE ))
                            {
                                return position == 0 || !list.get( position ).getName().equals( list.get( position - 1 ).getName() );
                            }
                            else if (getViewType().equals( C_JOB ))
                            {
                                return position == 0 || !list.get( position ).getName().equals( list.get( position - 1 ).getName() );
                            }
                            else if (getViewType().equals( C_REC ))
                            {
                                return position == 0 || !list.get( position ).getName().equals( list.get( position - 1 ).getName() );
                            }
                        }
                        else
                        {
                            // A row with a blank name starts a section only at position 0.
                            if (position == 0)
                            {
                                return true;
                            }
                        }
                        // A view type with no branch above, such as C_NO, gets a section only at
                        // position 0.
                        return position == 0;
                    }

                    @Override
                    public CharSequence getSectionHeader( int position )
                    {
                        // The header text is empty for a blank view type, the full name for
                        // similar names, the phone number for no-name and duplicate-phone lists,
                        // and the company name for the company list; all other types use the first
                        // character from getHeaderName.
                        if (getViewType().equalsIgnoreCase( "" ))
                        {
                            return "";
                        }
                        else if (getViewType().equals( C_ALL ))
                        {
                            return getHeaderName( position );
                        }
                        else if (getViewType().equals( C_SN ))
                        {
                            return list.get( position ).getName();
                        }
                        else if (getViewType().equals( C_NP ))
                        {
                            return getHeaderName( position );
                        }
                        else if (getViewType().equals( C_NN ))
                        {
                            // Rows in the no-name list are labelled by phone number.
                            return list.get( position ).getPhoneNumber();
                        }
                        else if (getViewType().equals( C_CMP ))
                        {
                            return list.get( position ).getCompanyName();
                        }
                        else if (getViewType().equals( C_DP ))
                        {
                            return list.get( position ).getPhoneNumber();
                        }
                        else if (getViewType().equals( C_DC ))
                        {
                            return getHeaderName( position );
                        }
                        else if (getViewType().equals( C_DE ))
                        {
                            return getHeaderName( position );
                        }
                        else if (getViewType().equals( C_NPE ))
                        {
                            return getHeaderName( position );
                        }
                        else if (getViewType().equals( C_JOB ))
                        {
                            return getHeaderName( position );
                        }
                        else if (getViewType().equals( C_REC ))
                        {
                            return getHeaderName( position );
                        }
                        return getHeaderName( position );
                    }
                } ) );
            }
            recyclerView.setAdapter( adapter );
            if (progress != null)
            {
                // The spinner closes once the adapter is in place.
                progress.dismiss();
            }
        }
    }
}
