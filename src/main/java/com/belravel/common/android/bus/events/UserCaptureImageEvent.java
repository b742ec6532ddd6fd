package com.belravel.common.android.bus.events;

/** The user chose to take a new profile photo with the camera (posted by the screen that showed the photo options). */
public class UserCaptureImageEvent {
}
