/*
 * The class is itself the list of photos, read from the node's Image children, and it keeps a
 * cursor for cycling through them.
 */
package com.belravel.nba.mobile.home.data;

import com.belravel.common.android.xml.Node;

import java.util.ArrayList;

/**
 * The headline's background photos, {@code <FeatureImages BlurRadius><Image Url/>...</FeatureImages>}, shown in
 * turn, blurred by BlurRadius when it is above 0.
 */
public class HeadlinePhotoData extends ArrayList<HeadlinePhotoData.Photo>
{
    public static class Photo
    {
        public final String url;

        Photo(Node node)
        {
            url = node.getAttributeWithName("Url");
        }
    }

    public final int blurRadius;
    private int next;

    public HeadlinePhotoData(Node node)
    {
        // A missing BlurRadius gives 0, which means no blur.
        blurRadius = node.getIntAttributeWithName("BlurRadius", 0);
        for (Node image : node.getChildrenWithName("Image"))
            add(new Photo(image));
    }

    /** The photos in turn, from the first again after the last. */
    public Photo nextPhoto()
    {
        // With three photos, successive calls return indexes 0, 1, 2, 0. At least one photo is
        // needed, because with none the modulo by zero throws.
        return get(next++ % size());
    }
}
