/*
 * Vertical compound view with an icon above a title, inflated into itself from item_main_catalog
 * and set from the title, icon and titleColor XML attributes or later through the public setters.
 */
package com.torvetec.module.photoedit.main;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.v7.widget.LinearLayoutCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvetec.module.photoedit.R;

public class MenuItemView extends LinearLayoutCompat {

    private ImageView icon;
    private TextView title;

    public MenuItemView(Context context) {
        // With null attributes the title and icon stay empty and the title uses the default
        // colour.
        this(context, null);
    }

    public MenuItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attaching to this view makes the inflated children its own, so the findViewById calls
        // below find them.
        LayoutInflater.from(context).inflate(R.layout.item_main_catalog, this, true);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);

        title = findViewById(R.id.item_main_catalog_item_title);
        icon = findViewById(R.id.item_main_catalog_item_icon);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MenuItemView);

        String titleText = typedArray.getString(R.styleable.MenuItemView_title);
        Drawable iconDrawable = typedArray.getDrawable(R.styleable.MenuItemView_icon);
        setTitle(titleText);
        setIcon(iconDrawable);
        // A missing titleColor yields null here, so the fallback reads a single colour with the
        // fixed hex default; a colour state list is applied as is.
        ColorStateList titleColor = typedArray.getColorStateList(R.styleable.MenuItemView_titleColor);
        if (titleColor == null) {
            setTitleColor(typedArray.getColor(R.styleable.MenuItemView_titleColor, Color.parseColor("#616468")));
        } else {
            setTitleColor(titleColor);
        }
        // Overrides the earlier CENTER_HORIZONTAL, so children end up centered on both axes.
        setGravity(Gravity.CENTER);
        // Recycled only after every attribute has been read.
        typedArray.recycle();
    }

    public void setTitle(CharSequence titleText) {
        title.setText(titleText);
    }

    public void setTitleColor(ColorStateList color) {
        title.setTextColor(color);

    }

    public void setTitleColor(@ColorInt int color) {
        title.setTextColor(color);

    }

    public void setIcon(Drawable drawable) {
        icon.setImageDrawable(drawable);
    }

    public void setIconRes(@DrawableRes int resId) {
        icon.setImageResource(resId);
    }
}
