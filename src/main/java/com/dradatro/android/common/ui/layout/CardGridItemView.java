/*
 * Compound view that inflates the card grid item layout into itself and then exposes setters that
 * write to its image and text child views.
 */
package com.dradatro.android.common.ui.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradatro.android.common.AppResources;

public class CardGridItemView extends FrameLayout
{
    // Constructors
    public CardGridItemView(Context context)
    {
        super(context);
        // This is the only constructor, so attrs and defStyle always reach initViews as null and
        // 0, and initViews never reads them.
        initViews(context, null, 0);
    }

    ImageView imageView;
    TextView  textView;

    private void initViews(Context context, AttributeSet attrs, int defStyle)
    {
        LayoutInflater inflater = LayoutInflater.from(context);

        // With attachToRoot set to true, inflate adds the children to this FrameLayout and returns
        // this view, so the lookups below search this view's own children.
        View view = inflater.inflate(AppResources.LayoutIds.view_card_grid_item, this, true);

        imageView = (ImageView) view.findViewById(AppResources.IdIds.view_card_grid_item_image);
        textView = (TextView) view.findViewById(AppResources.IdIds.view_card_grid_item_text);
    }

    public void setImageRessource(int resId)
    {
        imageView.setImageResource(resId);
    }

    public void setText(String text)
    {
        textView.setText(text);
    }

    public void setText(int resId)
    {
        textView.setText(resId);
    }

}
