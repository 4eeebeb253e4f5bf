/*
 * Shows a dialog listing languages built from two parallel string resource arrays: display names
 * and locale keys. The index of the key matching the persisted locale (default "en") is passed to
 * the adapter as its starting position. A row click hands the chosen key to the
 * DialogDismissListener given to the constructor, and the dialog does not close itself.
 */
package com.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.meldeto.LanguageAdapter;
import com.interfaces.DialogDismissListener;
import com.interfaces.RecycleviewOnItemClickListener;
import com.cyrevio.LocaleManager;
import com.cyrevio.R;
import com.cyravan.LanguageModal;

import java.util.ArrayList;

public class LanguageDialog extends Dialog {
    private Context context;
    /**
     * Display names, indexed in step with arraykey; it must have at least as many entries, or
     * building the list throws ArrayIndexOutOfBoundsException.
     */
    String[] arraylanguage = null;
    String[] arraykey = null;
    ArrayList<LanguageModal> languageModalArrayList = new ArrayList<>();
    /**
     * Index of the key matching the saved locale; it stays 0 when no key matches, so the first row
     * is what the adapter receives.
     */
    int pos = 0;
    private DialogDismissListener dialogDismissListener;
    public LanguageDialog(@NonNull Context context, DialogDismissListener dialogDismissListener) {
        super(context);
        this.context = context;
        this.dialogDismissListener = dialogDismissListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.language_list);
        InitView();
    }

    private void InitView() {
        setTitle("Select Language");
        arraylanguage = context.getResources().getStringArray(R.array
                .language_name_array);
        arraykey = context.getResources().getStringArray(R.array
                .language_array);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The match below ignores case, so a stored "EN" still selects an "en" key; if several
        // keys match, the last one wins because the loop keeps overwriting pos.
        String lang = LocaleManager.getPersistedData(context, "en");
        for (int i = 0; i < arraykey.length; i++) {
            languageModalArrayList.add(new LanguageModal(arraylanguage[i], arraykey[i]));
            if (arraykey[i].equalsIgnoreCase(lang)) {
                pos = i;
            }
        }
        RecyclerView recyclerView = findViewById(R.id.recycler_view_list);
        LanguageAdapter mAdapter = new LanguageAdapter(pos, languageModalArrayList, context,new RecycleviewOnItemClickListener() {
            @Override
            public void Click(int pos) {
                dialogDismissListener.dismiss(languageModalArrayList.get(pos).getShortkeyword());
            }
        });
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(mAdapter);
    }
}
