/*
 * Popup menu anchored to a view. Items collected with addItem become inflated rows in a scrolling
 * container when showMenu runs, and a tap on a row dismisses the popup and passes that row's item
 * to every registered listener. showMenu measures the content and picks an x position that keeps
 * it on screen. It places the menu above or below the anchor, whichever side has more room, and
 * shrinks the scroller when the content is taller than that space. QuickAction supplies the popup
 * window, its setup in show, and dismissal on outside touches.
 */
package com.mirorix.vipre.ui.popup;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.mirorix.vipre.business.resources.Ids;
import com.mirorix.vipre.business.resources.Layouts;
import com.mirorix.vipre.business.resources.StyleIds;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Popup menu.
 */
public class ActionMenu extends QuickAction implements View.OnClickListener {

    /**
     * Copy-on-write, so onClick iterates over a stable snapshot even if addListener runs
     * meanwhile.
     */
    private CopyOnWriteArrayList<ActionListener> listeners = new CopyOnWriteArrayList<ActionListener>();

    /**
     * Kept in insertion order, which becomes the row order on screen.
     */
    private ArrayList<ActionItem> items = new ArrayList<ActionItem>();

    private final View root;

    private ViewGroup tracks;

    private ScrollView scroller;

    private final Context context;

    private final LayoutInflater inflater;

    private int animationStyle;

    private ActionMenu(View anchor) {
        super(anchor);

        context = anchor.getContext();
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflated without a parent, so showMenu sets its layout params explicitly.
        root = (ViewGroup) inflater.inflate(Layouts.popup, null);

        setContentView(root);

        tracks = (ViewGroup) root.findViewById(Ids.tracks);
        scroller = (ScrollView) root.findViewById(Ids.scroller);
        // 5 matches no case in setAnimation, so the popup keeps the animation the PopupWindow
        // already has.
        animationStyle = 5;
    }

    public static ActionMenu create(View anchor) {
        return new ActionMenu(anchor);
    }

    public void addItem(ActionItem i) {
        items.add(i);
    }

    public void showMenu() {
        // show must run first: it applies the background, size and focus settings, and it throws
        // if no content view was set.
        show();

        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        Rect anchorRect = new Rect(location[0], location[1], location[0] + anchor.getWidth(), location[1] + anchor.getHeight());

        // Rows are appended to tracks on each call, so calling showMenu twice on one instance adds
        // the items twice.
        addItemViews();

        root.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        root.measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        final int rootHeight = root.getMeasuredHeight();
        final int rootWidth = root.getMeasuredWidth();

        final int screenWidth = windowManager.getDefaultDisplay().getWidth();
        final int screenHeight = windowManager.getDefaultDisplay().getHeight();
        int xPos;

        // Example: anchor left 300 and width 100, menu width 200, screen width 400; 300+200
        // exceeds 400, so x = 300-(200-100) = 200, which lines the menu's right edge up with the
        // anchor's right edge.
        if ((anchorRect.left + rootWidth) > screenWidth) {
            xPos = anchorRect.left - (rootWidth - anchor.getWidth());
        } else {
            // When the menu fits and the anchor is wider than it, the menu is centred on the
            // anchor; otherwise it starts at the anchor's left edge.
            if (anchor.getWidth() > rootWidth) {
                xPos = anchorRect.centerX() - (rootWidth / 2);
            } else {
                xPos = anchorRect.left;
            }
        }

        int topSpace = anchorRect.top;
        int bottomSpace = screenHeight - anchorRect.bottom;
        // The menu goes above only with strictly more room there; a tie places it below.
        boolean onTop = topSpace > bottomSpace;

        int yPos;

        if (onTop) {
            // Too tall for the space above: the menu is pinned at y 15 and the scroller is capped
            // at the space above minus the anchor height, for example 500-60 = 440.
            if (rootHeight > topSpace) {
                yPos = 15;
                // Shrink the view to fit
                scroller.getLayoutParams().height = topSpace - anchor.getHeight();
            } else {
                // Fits above, so the menu's bottom edge sits on the anchor's top.
                yPos = anchorRect.top - rootHeight;
            }
        } else {
            // Below, the top edge sits on the anchor's bottom, and the scroller is capped at the
            // remaining height only when the content would overflow.
            yPos = anchorRect.bottom;
            if (rootHeight > bottomSpace) {
                // Shrink the view to fit.
                scroller.getLayoutParams().height = bottomSpace;
            }
        }

        int fromTop = onTop ? Ids.arrow_down : Ids.arrow_up;
        adjustSize(fromTop, anchorRect.centerX() - xPos);

        setAnimation(screenWidth, anchorRect.centerX(), onTop);

        // With NO_GRAVITY, xPos and yPos are absolute screen offsets.
        popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, xPos, yPos);
    }

    private void setAnimation(int screenWidth, int anchorCenterX, boolean onTop) {
        switch (animationStyle) {
            case 1:
                // Left side of anchor
                popupWindow.setAnimationStyle(onTop ? StyleIds.Animations_PopUpMenu_Left : StyleIds.Animations_PopDownMenu_Left);
                break;

            case 2:
                // Right side of anchor
                popupWindow.setAnimationStyle(onTop ? StyleIds.Animations_PopUpMenu_Right : StyleIds.Animations_PopDownMenu_Right);
                break;

            case 3:
                // Center of anchor
                popupWindow.setAnimationStyle(onTop ? StyleIds.Animations_PopUpMenu_Center : StyleIds.Animations_PopDownMenu_Center);
                break;

            default:
                break;
        }
    }

    /**
     * Each row carries its ActionItem as its view tag, which onClick reads back. Hidden items
     * become GONE and take no space; disabled items stay listed but do not fire clicks.
     */
    private void addItemViews() {
        for (ActionItem item : items) {
            View container = createItemView(item.getTitle(), item.getIcon());
            container.setOnClickListener(this);
            container.setTag(item);
            container.setFocusable(true);
            container.setClickable(true);
            container.setEnabled(item.isEnabled());
            container.setVisibility(item.isVisible() ? View.VISIBLE : View.GONE);
            tracks.addView(container);
        }
    }

    private View createItemView(String title, Drawable icon) {
        LinearLayout layout = (LinearLayout) inflater.inflate(Layouts.action_item, null);

        ImageView img = (ImageView) layout.findViewById(Ids.icon);
        TextView txt = (TextView) layout.findViewById(Ids.title);

        // A null icon or title leaves that view as the layout defines it.
        if (icon != null) {
            img.setImageDrawable(icon);
        }

        if (title != null) {
            txt.setText(title);
        }
        return layout;
    }

    private void adjustSize(int where, int arrowPos) {
    }

    @Override
    public void onClick(View v) {
        // The popup is dismissed before listeners run, so it is already gone when they react.
        dismiss();
        ActionItem item = (ActionItem) v.getTag();
        for (ActionListener listener : listeners) {
            listener.onItemSelected(item);
        }
    }

    public void addListener(ActionListener l) {
        listeners.add(l);

    }
}
