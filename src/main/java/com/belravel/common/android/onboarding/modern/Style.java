/*
 * Public-field holder for one look; no field has a default, so a colour the config leaves out
 * stays null.
 */
package com.belravel.common.android.onboarding.modern;

/**
 * The look of an onboarding page or button, from the onboarding config's styles (colours as
 * "#RRGGBB"). A button of type "BAR" is a flat rectangle; any other type is rounded.
 */
public class Style
{
    public String buttonType;
    public String backgroundColor;
    public String borderColor;
    public String textColor;
    public String gradientColor;
}
