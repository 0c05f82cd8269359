// A small stand-in for the ResideMenu side-menu library, which no registry here serves: a
// full-screen layer over the activity's content with a background picture and a list of items.
package com.special.ResideMenu;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ResideMenu extends FrameLayout implements View.OnClickListener {

    private final ImageView background;
    private final LinearLayout items;
    private final int padding;

    public ResideMenu(Context context) {
        super(context);
        padding = (int) (24 * getResources().getDisplayMetrics().density);
        background = new ImageView(context);
        background.setScaleType(ImageView.ScaleType.CENTER_CROP);
        background.setBackgroundColor(Color.rgb(33, 33, 33));
        background.setColorFilter(Color.argb(120, 0, 0, 0));
        addView(background, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        items = new LinearLayout(context);
        items.setOrientation(LinearLayout.VERTICAL);
        items.setGravity(Gravity.CENTER_VERTICAL);
        items.setPadding(padding * 2, padding, padding, padding);
        addView(items, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // A tap beside the items closes the menu.
        setOnClickListener(this);
        setVisibility(GONE);
    }

    /**
     * Lays the menu over the activity's content, closed.
     */
    public void attachToActivity(Activity activity) {
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(this,
                new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Adds an item; a tap closes the menu, then runs the listener.
     */
    public void addMenuItem(String title, final View.OnClickListener listener) {
        TextView item = new TextView(getContext());
        item.setText(title);
        item.setTextColor(Color.WHITE);
        item.setTextSize(22);
        item.setPadding(0, padding / 2, 0, padding / 2);
        item.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                closeMenu();
                listener.onClick(view);
            }
        });
        items.addView(item);
    }

    public void setBackground(Uri uri) {
        background.setImageURI(uri);
    }

    public void openMenu() {
        setVisibility(VISIBLE);
    }

    public void closeMenu() {
        setVisibility(GONE);
    }

    public boolean isOpened() {
        return getVisibility() == VISIBLE;
    }

    @Override
    public void onClick(View view) {
        closeMenu();
    }
}
