/*
 * A Presentation draws in a window of its own on the display passed in. onCreate fills that window
 * with one plain black view, which shows only while the caller keeps the presentation shown.
 */
package com.callerix.dm.rn.android.modules.external

import android.app.Presentation
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.Display
import android.view.View

/**
 * Covers a secondary display with a plain black screen, so nothing of the app is mirrored on it.
 */
class ExternalDisplayPresentation(context: Context, display: Display) : Presentation(context, display) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(View(context).apply { setBackgroundColor(Color.BLACK) })
    }
}
