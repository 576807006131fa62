/*
 * Keeps one shared list of navigation tabs, built from the saved login gender and from the client
 * config read once when the singleton is created. getInstance creates that singleton lazily.
 * reinitializeTabs rebuilds the list from the same config object but rereads the gender. Index and
 * position lookups both read this list, so they agree until the next rebuild.
 */
package com.obreren.android.routing;

import com.obreren.android.LuluApplication;
import com.obreren.android.R;
import com.obreren.android.api.model.ClientConfig;
import com.obreren.android.api.model.user.BaseUserProfile;
import com.obreren.android.authentication.AuthenticationManager;
import com.obreren.android.client.content.ClientConfigProxy;

import java.util.ArrayList;
import java.util.List;

public class NavigationManager {    

    private static NavigationManager instance;

    private List<NavigationTabs> enabledTabs;

    private ClientConfig mClientConfig;

    private NavigationManager() {
        mClientConfig = ClientConfigProxy.getCachedConfig();
        // Initialize enabled tabs
        setupEnabledTabs();
    }

    public static NavigationManager getInstance() {
        // lazily create the singleton
        if (instance == null) {
            instance = new NavigationManager();
        }
        return instance;
    }

    /**
     * Rebuilds only when the list is null or empty. A built list always has at least three tabs,
     * so callers normally get the existing mutable list itself.
     */
    public List<NavigationTabs> getEnabledTabs() {
        if (enabledTabs == null || enabledTabs.size() == 0) {
            setupEnabledTabs();
        }

        return enabledTabs;
    }

    public void reinitializeTabs(){
        setupEnabledTabs();
    }

    /**
     * The order fixes tab positions: ME for male accounts or GUYS otherwise, then TRUTHBOMB if
     * enabled, CHATROOMS, DEAR_DUDE if enabled, and NOTIFICATIONS. For example, a female user with
     * only truthbomb enabled gets GUYS, TRUTHBOMB, CHATROOMS, NOTIFICATIONS at positions 0 to 3.
     */
    private void setupEnabledTabs(){
        // Build the tabs based on dynamic settings
        enabledTabs = new ArrayList<NavigationTabs>();

        // check gender and add "me" or "guys" tab accordingly
        if(AuthenticationManager.get().getSavedApiKeyGender() == BaseUserProfile.Gender.MALE ){
            enabledTabs.add(NavigationTabs.ME);	
        }else{
            enabledTabs.add(NavigationTabs.GUYS);
        }

        if(mClientConfig.getTruthbombConfig().show()){
            enabledTabs.add(NavigationTabs.TRUTHBOMB);
        }

        enabledTabs.add(NavigationTabs.CHATROOMS);
        if(mClientConfig.getSexedConfig().show()){
            enabledTabs.add(NavigationTabs.DEAR_DUDE);
        }
        enabledTabs.add(NavigationTabs.NOTIFICATIONS);		
    }

    /**
     * Titles are read from string resources once, when the enum class is first initialized. The
     * application object must exist by then, and the titles stay fixed afterward.
     */
    public enum NavigationTabs{

        ME(LuluApplication.get().getString(R.string.tab_me), R.drawable.meicon_defaultstate, R.drawable.meicon_selectedstate), 
        GUYS(LuluApplication.get().getString(R.string.tab_guys),R.drawable.guysicon_defaultstate, R.drawable.guysicon_selectedstate),
        TRUTHBOMB(LuluApplication.get().getString(R.string.tab_truth_bomb),R.drawable.tbicon_defaultstate, R.drawable.tbicon_selectedstate),
        CHATROOMS(LuluApplication.get().getString(R.string.tab_chatrooms),R.drawable.chaticon_defaultstate,R.drawable.chaticon_selectedstate), 
        DEAR_DUDE(LuluApplication.get().getString(R.string.tab_dear_dude),R.drawable.sexedicon_defaultstate,R.drawable.sexedicon_selectedstate), 
        NOTIFICATIONS(LuluApplication.get().getString(R.string.tab_notifications),R.drawable.notificationicon_defaultstate, R.drawable.notificationicon_selectedstate);


        private String tabTitle;
        private int tabIcon;
        private int selectedIcon;

        NavigationTabs(String tabTitle, int tabIcon){
            this(tabTitle, tabIcon, tabIcon);
        }

        NavigationTabs(String tabTitle, int tabIcon, int tabSelectedIcon){
            this.tabTitle = tabTitle;
            this.tabIcon = tabIcon;
            this.selectedIcon = tabSelectedIcon;
        }
        public String getTabTitle(){
            return this.tabTitle;
        }

        public int getTabIcon(){
            return this.tabIcon;
        }

        public int getSelectedIcon() {
            return this.selectedIcon;
        }

        public static NavigationTabs getTab(int tabNumber){
            return null;
        }
    }

    public NavigationTabs getNavigationTagAtIndex(int index) {

        // Returns null for an index past the end. For example, with four tabs, index 4 fails 4 <=
        // 3.
        return enabledTabs != null && index <= enabledTabs.size() - 1? enabledTabs.get(index) : null;
    }

    /**
     * Compares by identity and returns -1 when the tab is not in the enabled list.
     */
    public int getPositionForNavigationTab(NavigationTabs type) {

        if(enabledTabs != null){
            for(int x = 0 ; x < enabledTabs.size() ; x++){	                       
                if(type == enabledTabs.get(x)){
                    return x;
                }
            }
        }
        return -1;	
    }
}
