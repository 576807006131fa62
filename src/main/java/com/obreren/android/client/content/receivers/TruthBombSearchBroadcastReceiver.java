/*
 * Holds the intent action and extra-key constants for these search broadcasts; concrete subclasses
 * must still implement onReceive.
 */
package com.obreren.android.client.content.receivers;

import android.content.BroadcastReceiver;

public abstract class TruthBombSearchBroadcastReceiver extends BroadcastReceiver {
    public static final String ACTION_TB_SEARCH = "com.obreren.android.action.ACTION_TB_SEARCH";
    public static final String TB_SEARCH_TERM = "com.obreren.android.action.TB_SEARCH_TERM";
}
