package com.wellevia.global.core.web.models;

import android.content.Context;

/**
 * The game's player as the game last gave it.
 */
public class GameUserInfoHolder {
    private static final GameUserInfoHolder sInstance = new GameUserInfoHolder();
    private GameUserInfo mGameUserInfo;

    public static GameUserInfoHolder getInstance() {
        return sInstance;
    }

    public void saveGameUserInfo(Context context, GameUserInfo gameUserInfo) {
        mGameUserInfo = gameUserInfo;
    }

    /**
     * Null until the game gives one.
     */
    public GameUserInfo getGameUserInfo() {
        return mGameUserInfo;
    }
}
