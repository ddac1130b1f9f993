/*
 * Holds one eagerly created singleton whose saveGameUserInfo ignores both arguments, so calling it
 * repeatedly or with null leaves no state behind.
 */
package com.wellevia.global.core.web.models;

import android.content.Context;

/**
 * Takes the game's player (ActivitySdkImpl.setGameUserInfo); no part of the web activities reads
 * it back, so nothing is kept here.
 */
public class GameUserInfoHolder {
    private static final GameUserInfoHolder sInstance = new GameUserInfoHolder();

    public static GameUserInfoHolder getInstance() {
        return sInstance;
    }

    public void saveGameUserInfo(Context context, GameUserInfo gameUserInfo) {
    }
}
