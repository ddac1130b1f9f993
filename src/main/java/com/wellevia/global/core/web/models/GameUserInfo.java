package com.wellevia.global.core.web.models;

/**
 * The game's player as the game gives it to the web activities (IActivity.setGameUserInfo).
 */
public class GameUserInfo {
}
