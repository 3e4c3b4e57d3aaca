package com.dorvolio.king;

import android.os.Bundle;

import app.chess.ui.ChessActivity;

/**
 * The main screen in the 2D ("top") board mode.
 */
public class PortraitActivity extends ChessActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        isDarkTheme = false;
        super.onCreate(savedInstanceState);
    }
}
