package com.hikvision.keyboards.app;

/**
 * Held by AppState (getAppManager); the app's shared objects themselves are in AppState.
 */
public class AppManager {
}
