package com.dorvolio.king;

import android.os.Bundle;

import app.chess.ui.ChessActivity;

/**
 * The main screen in the 3D ("front") board mode.
 */
public class LandscapeActivity extends ChessActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        isDarkTheme = true;
        super.onCreate(savedInstanceState);
    }
}
