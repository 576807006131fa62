package com.obreren.android.ui.fragments.truthbombs;

/**
 * Callback to notify to a container when the Create Truth Bomb hint should be displayed and dismissed 
 */
public interface TruthBombHintListener {
    /**
     * This method is called when the "Create Truth Bomb" hint should be displayed
     */
    public void displayCreateTruthBombHint();
    
    /**
     * This method is called when the general truth bomb hint has been dismissed
     */
    public void onTruthBombGeneralHintDismissed();
}
