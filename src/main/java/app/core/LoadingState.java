/*
 * Loading phases the app can be in, as named constants.
 */
package app.core;

public enum LoadingState {
    GAME_STARING, WAITING_INTERNET_CONNECTION,SYNCING,WAITING_FOR_OPPONENT,GENERAL_PURPOSE,AD_LOADING
}
