/*
 * Inflates one menu row with an icon and a title and exposes type and url as public fields for
 * whoever handles the row. The header constructor passes only an image URL, so the title text is
 * null and no tint is applied.
 */
package com.belravel.residemenu;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

/**
 * One row of the reside menu: an entry's icon and name (icon tinted when a tint is given), or a
 * header image (an empty row when there is none).
 */
public class ResideMenuItem extends LinearLayout
{
    public final String type, url;
    private final ImageView icon;
    private final TextView title;

    public ResideMenuItem(Context context, String type, String url, String iconUri, String name, String tint)
    {
        super(context);
        this.type = type;
        this.url = url;
        LayoutInflater.from(context).inflate(R.layout.residemenu_item, this);
        icon = findViewById(R.id.iv_icon);
        title = findViewById(R.id.tv_title);
        title.setText(name);
        // A null or empty URI keeps the layout's icon; otherwise Picasso loads it asynchronously.
        if (!TextUtils.isEmpty(iconUri))
            Picasso.get().load(iconUri).into(icon);
        // Color.parseColor takes text such as "#FF0000" for red and throws
        // IllegalArgumentException on text it cannot parse.
        if (!TextUtils.isEmpty(tint))
            icon.setColorFilter(Color.parseColor(tint));
    }

    public ResideMenuItem(Context context, String headerImageUrl)
    {
        this(context, null, null, headerImageUrl, null, null);
    }
}
