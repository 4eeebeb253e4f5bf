/*
 * Lets the user pick a notification setting from a list built from a string array of labels and an
 * int array of values, pre-selecting the row whose value equals the stored selection. A row click
 * saves the choice through LocaleManager and builds two reminder times from string resources. It
 * passes them with the saved selection to NotificationScheduler.setReminder for AlarmReceiver,
 * then closes the dialog.
 */
package com.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.meldeto.NotificationAdapter;
import com.interfaces.DialogDismissListener;
import com.interfaces.RecycleviewOnItemClickListener;
import com.cyrevio.LocaleManager;
import com.cyrevio.R;
import com.cyravan.NotificationModal;
import com.cyravan.NotificationTimeInfo;
import com.notification.AlarmReceiver;
import com.notification.NotificationScheduler;

import java.util.ArrayList;

public class NotificationDialog extends Dialog {
    private Context context;
    String[] arraynotification = null;
    /**
     * Values compared with == against the stored selection; arraynotification must be at least as
     * long, since both are read with the same index.
     */
    int[] arraykey = null;
    ArrayList<NotificationModal> notificationModalArrayList = new ArrayList<>();
    ArrayList<NotificationTimeInfo> notificationTimeInfoArrayList = new ArrayList<>();
    /**
     * Row handed to the adapter; it remains 0 when no value matches the stored selection, and the
     * last match wins if values repeat.
     */
    int pos = 0;
    private LocaleManager localeManager;
    private DialogDismissListener dialogDismissListener;

    public NotificationDialog(@NonNull Context context, DialogDismissListener dialogDismissListener) {
        super(context);
        this.context = context;
        this.localeManager = new LocaleManager();
        this.dialogDismissListener = dialogDismissListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the language list layout, which is why the same recycler_view_list id is looked
        // up below.
        setContentView(R.layout.language_list);
        InitView();
    }

    private void InitView() {
        setTitle("Select Notification");
        arraynotification = context.getResources().getStringArray(R.array
                .notification_on_off_array);
        arraykey = context.getResources().getIntArray(R.array
                .notification_array);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int isSelectedNotification = LocaleManager.getSelectedNotification(context);
        for (int i = 0; i < arraykey.length; i++) {
            notificationModalArrayList.add(new NotificationModal(arraynotification[i], arraykey[i]));
            if (arraykey[i] == isSelectedNotification) {
                pos = i;
            }
        }
        RecyclerView recyclerView = findViewById(R.id.recycler_view_list);
        NotificationAdapter mAdapter = new NotificationAdapter(pos, notificationModalArrayList, context,new RecycleviewOnItemClickListener() {
            @Override
            public void Click(int pos) {
                // The choice is persisted first because setReminder below reads it back through
                // getSelectedNotification.
                LocaleManager.setnotification(context, notificationModalArrayList.get(pos).getDisplayNotification());
                // Each hour, minute and second resource is parsed with Integer.parseInt, so it
                // must hold a plain decimal integer such as "9", or the click throws
                // NumberFormatException. The first entry comes from the default_notification_*
                // resources and the second from the *_1 set.
                notificationTimeInfoArrayList.add(new NotificationTimeInfo(Integer.parseInt(context.getResources().getString(R.string.default_notification_hour))
                        , Integer.parseInt(context.getResources().getString(R.string.default_notification_min)), Integer.parseInt(context.getResources().getString(R.string.default_notification_sec))));
                notificationTimeInfoArrayList.add(new NotificationTimeInfo(Integer.parseInt(context.getResources().getString(R.string.default_notification_hour_1))
                        , Integer.parseInt(context.getResources().getString(R.string.default_notification_min_1)), Integer.parseInt(context.getResources().getString(R.string.default_notification_sec_1))));
                // The scheduler gets the value read back from storage rather than the clicked
                // row's own value, together with both reminder times.
                NotificationScheduler.setReminder(context, AlarmReceiver.class, LocaleManager.getSelectedNotification(context),notificationTimeInfoArrayList);
                dismiss();
            }
        });
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(mAdapter);
    }
}
