/*
 * Wraps the toolbar layout found under the activity's R.id.include view. init looks up the title,
 * back, delete and selector views, wires the back arrow to ToolbarCom.onBackPress or to finishing
 * the activity, and forwards selector and delete clicks to a ToolbarActionListener. The visibility
 * and title setters return this so calls can be chained. An exception during init is swallowed, so
 * wiring stops at the failing step.
 */
package com.lansato;

import android.app.Activity;
import androidx.appcompat.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.interfaces.ToolbarActionListener;
import com.cyrevio.R;

public class CustomToolbar {

    /**
     * Codes passed to actionPerformed, so one listener can tell the delete and select-all buttons
     * apart.
     */
    public static final int ACTION_DELETE=0;
    public static final int ACTION_SELECT_ALL=1;

    private Toolbar toolbar;
    private TextView title;
    private View include;
    private ImageView backArrow,img_delete,img_selector;
    private Activity activity;
    private ToolbarCom toolbarCom;
    private ToolbarActionListener toolbarActionListener=null;


    /**
     * Both fields are set before init, because init decides at that moment whether to wire the
     * action buttons.
     */
    public CustomToolbar(Activity activity, ToolbarActionListener actionListener, ToolbarCom toolbarCom) {
        this.toolbarActionListener=actionListener;
        this.toolbarCom=toolbarCom;
        init(activity,true);
    }

    public CustomToolbar(Activity activity) {
        this.toolbarActionListener=null;
         this.toolbarCom=null;
        init(activity,true);
    }

    public CustomToolbar(Activity activity, boolean showBack) {
        this.toolbarActionListener=null;
        // toolbarCom is never assigned here and stays null, so the back arrow finishes the
        // activity.
        init(activity,showBack);
    }

    private void init(Activity activity, boolean showBack) {
        try {
            this.activity=activity;
            include=activity.findViewById(R.id.include);
            toolbar=include.findViewById(R.id.toolbar);
            title=include.findViewById(R.id.toolbar_title);
            backArrow=include.findViewById(R.id.img_back);
            img_delete=include.findViewById(R.id.img_delete);
            img_selector=include.findViewById(R.id.img_selector);
            showBackArrow(showBack);
            if(showBack) {

                backArrow.setOnClickListener(view -> {
                    // toolbarCom is read at click time, not when the listener is attached.
                    if (toolbarCom != null)
                        toolbarCom.onBackPress();
                    else
                        activity.finish();
                });

            }

            // Without a listener, no click handlers are set here on the selector and delete views.
            if(toolbarActionListener!=null){
                img_selector.setOnClickListener(view -> toolbarActionListener.actionPerformed(ACTION_SELECT_ALL,img_selector));
                img_delete.setOnClickListener(view -> toolbarActionListener.actionPerformed(ACTION_DELETE,img_delete));
            }

        }catch (Exception e){
            //Ignored
        }
    }

    public CustomToolbar setTitle(String hint){
        title.setText(hint);
        return this;
    }

    public CustomToolbar setTitle(int hint){
        // The resource id is resolved through the activity saved in init.
        title.setText(activity.getString(hint));
        return this;
    }

    public void hideSelector() {
        img_selector.setVisibility(View.GONE);
    }

    public  CustomToolbar  showDelete(){
        img_delete.setVisibility(View.VISIBLE);
        return this;
    }

    public CustomToolbar hideDelete(){
        // INVISIBLE keeps the icon's space in the layout, while hideSelector uses GONE and frees
        // it.
        img_delete.setVisibility(View.INVISIBLE);
        return this;
    }


    public CustomToolbar showSelector(){
        img_selector.setVisibility(View.VISIBLE);
        return this;
    }



    private void showBackArrow(boolean show) {
        backArrow.setVisibility(show?View.VISIBLE:View.GONE);
    }
}
