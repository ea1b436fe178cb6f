package com.dratatix.tvapp.ui.interfaces;

import android.view.KeyEvent;

/**
 * What a player or guide fragment asks of the activity hosting it (MainActivity, PlayerActivity).
 */
public interface FragmentHost {

    void goToDetail(Object item, String sourceScreen, String dayCode, String infoPath, String infoCode, String paneType, String targetPaths);

    void maximisePlayer();

    void minimizePlayer();

    void exitPlayer();

    void showPlayerController(Boolean show);

    void showPlayerLoading(boolean loading);

    void callPlayerOnResume();

    int getPlayerState();

    int getPlayerCurrentState();

    boolean callSuperOnKeyDown(int keyCode, KeyEvent event);

    boolean callSuperOnKeyUp(int keyCode, KeyEvent event);
}
