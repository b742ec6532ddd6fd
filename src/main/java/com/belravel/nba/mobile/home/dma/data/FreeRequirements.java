/*
 * Carries only the requirements of a free authorization value, through a public field.
 */
package com.belravel.nba.mobile.home.dma.data;

/**
 * One value of a free authorization object; only its requirements are read.
 */
public class FreeRequirements {

    public Requirements requirements;
}
