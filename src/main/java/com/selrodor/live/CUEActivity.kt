package com.selrodor.live

import androidx.appcompat.app.AppCompatActivity

/**
 * The CUE screen that the BLE notifications open with "arg:trigger"; its CUEFragment comes with
 * the live screens.
 */
class CUEActivity : AppCompatActivity()
