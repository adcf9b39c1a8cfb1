/*
 * Sends and identifies in-process TalsaLia broadcasts through LocalBroadcastManager: a bare update
 * signal, a TalsaLia data payload, and an action payload. Subclasses supply onReceive and register
 * with getIntentFilter, which covers all three actions. getTalsaLiaAction pulls the action extra
 * back out of a received intent.
 */
package com.lormedor.common.talsalia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lormedor.common.retrofit.data.talsalia.TalsaLia;
import com.lormedor.common.retrofit.data.talsalia.TalsaLiaAction;

/**
 * Local broadcasts for TalsaLia updates, data and actions.
 */
public abstract class TalsaLiaBroadcastReceiver extends BroadcastReceiver {
    /**
     * Action strings that tell the three broadcasts apart. The ARG_ keys that follow name the
     * extras carried by the data and action broadcasts.
     */
    public static final String ACTION_UPDATE_TALSALIA = "TalsaLiaBroadcastReceiver.action.update_talsalia";
    public static final String ACTION_TALSALIA_DATA = "TalsaLiaBroadcastReceiver.action.talsalia_data";
    public static final String ACTION_SET_TALSALIA_ACTION = "TalsaLiaBroadcastReceiver.action.set_talsalia_action";

    public static final String ARG_TALSALIA_ACTION = "TalsaLiaBroadcastReceiver.arg.talsalia_action";
    public static final String ARG_TALSALIA_DATA = "TalsaLiaBroadcastReceiver.arg.talsalia_data";


    /**
     * Carries no extras; receivers only learn that an update was requested.
     */
    public static void broadcastUpdateTalsalia(Context context){
        Intent intent = new Intent();
        intent.setAction(ACTION_UPDATE_TALSALIA);

        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(context);

        broadcastManager.sendBroadcast(intent);
    }

    public static void broadcastTalsaliaData(Context context, TalsaLia talsaLia){
        Intent intent = new Intent();
        intent.setAction(ACTION_TALSALIA_DATA);
        intent.putExtra(ARG_TALSALIA_DATA, talsaLia);

        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(context);

        broadcastManager.sendBroadcast(intent);
    }

    public static void broadcastSetTalsaLiaAction(Context context, TalsaLiaAction action){
        Intent intent = new Intent();
        intent.setAction(ACTION_SET_TALSALIA_ACTION);
        intent.putExtra(ARG_TALSALIA_ACTION, action);

        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(context);

        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Returns a new filter each call, matching all three actions, so a receiver must check the
     * intent's action to tell them apart.
     */
    public static IntentFilter getIntentFilter(){
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_UPDATE_TALSALIA);
        intentFilter.addAction(ACTION_TALSALIA_DATA);
        intentFilter.addAction(ACTION_SET_TALSALIA_ACTION);
        return intentFilter;
    }

    /**
     * Returns null when the intent is null or has no action extra, such as for an update or data
     * broadcast.
     */
    public static TalsaLiaAction getTalsaLiaAction(Intent intent){
        if(intent != null && intent.hasExtra(ARG_TALSALIA_ACTION)){
            return intent.getParcelableExtra(ARG_TALSALIA_ACTION);
        }
        return null;
    }
}
