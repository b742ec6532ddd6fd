/*
 * Holds the platforms and form factors as public string lists, which stay null until assigned.
 */
package com.belravel.nba.mobile.home.dma.data;

import java.util.List;

/**
 * Publish-point requirements of a free authorization: the platforms and form factors it is open to.
 */
public class Requirements {

    public List<String> platform;
    public List<String> formFactor;
}
