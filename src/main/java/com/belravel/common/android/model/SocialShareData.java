/*
 * Reads from a Social node's Shareable child whether content may be shared. A null node, as for an
 * item without Social, means not shareable.
 */
package com.belravel.common.android.model;

import com.belravel.common.android.xml.Node;

import java.io.Serializable;

/** The Social node of shareable content: whether it may be shared (child Shareable). */
public class SocialShareData implements Serializable
{
    private static final long serialVersionUID = 1L;

    public boolean isShareable;

    public SocialShareData(Node node)
    {
        isShareable = node != null && node.getBooleanChildWithName("Shareable");
    }
}
