/*
 * Drives the tab bar's three buttons. A tap asks the optional handler; if it allows the tap, every
 * button is restyled so that only the chosen one shows the selected colour and icon, and the index
 * is recorded. The bar can also be shown or hidden as a whole. The activity's layout must be set
 * first, because all views are found by id.
 */
package com.melvodor.client.android.ui.main;

import android.app.Activity;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.Button;

import com.melvodor.client.android.R;

import java.util.Arrays;
import java.util.List;

public class MainTabPresenter {
    final ConstraintLayout constraintTabLayout;
    final Activity context;
    Button tabButton0, tabButton1, tabButton2;
    final TabItem[] tabItems;

    OnTabSelectHandler onTabSelectHandler;

    /**
     * Starts at 0 to match the setSelect(0) call in setup.
     */
    int selectedIndex = 0;

    interface OnTabSelectHandler {
        boolean shouldSelectTabAt(int index);
    }

    MainTabPresenter(Activity context, TabItem[] tabItems) {
        this.context = context;
        this.tabItems = tabItems;
        this.constraintTabLayout = (ConstraintLayout)context.findViewById(R.id.constraintTabLayout);
        this.tabButton0 = (Button)context.findViewById(R.id.tabButton0);
        this.tabButton1 = (Button)context.findViewById(R.id.tabButton1);
        this.tabButton2 = (Button)context.findViewById(R.id.tabButton2);
        this.setup();
    }

    List<Button> tabButtons() {
        // This order fixes each button's tab index; a new list is built on every call.
        return Arrays.asList(tabButton0, tabButton1, tabButton2);
    }

    public void setOnTabSelectHandler(OnTabSelectHandler onTabSelectHandler) {
        this.onTabSelectHandler = onTabSelectHandler;
    }

    private void setup() {
        this.setSelect(0);
        for (int i = 0; i < this.tabButtons().size(); i++) {
            Button tabButton = this.tabButtons().get(i);
            // Copied into a final local so each listener keeps its own index.
            final int tabIndex = i;
            tabButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean shouldSelectTab = true;
                    if (onTabSelectHandler != null) {
                        shouldSelectTab = onTabSelectHandler.shouldSelectTabAt(tabIndex);
                    }
                    // A refused tap leaves every button and selectedIndex unchanged.
                    if (shouldSelectTab) {
                        setSelect(tabIndex);
                    }
                }
            });
        }
    }

    public void setTabsShow(boolean isShow) {
        // GONE rather than INVISIBLE, so the bar takes no layout space while hidden.
        constraintTabLayout.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    @SuppressWarnings("deprecation")
    private void updateTabButtonWithItem (Button tabButton, TabItem tabItem, boolean isSelected) {
        int colorId = isSelected ? R.color.color_f6b243 : R.color.color_d2d2d2;
        int imageId = isSelected ? tabItem.selectedImageId : tabItem.unselectedImageId;

        tabButton.setText(tabItem.name);
        // getColor and getDrawable are the deprecated forms without a theme, hence the warning
        // suppression.
        tabButton.setTextColor(context.getResources().getColor(colorId));
        tabButton.setCompoundDrawablesWithIntrinsicBounds(null,
                context.getResources().getDrawable(imageId), null, null);
    }

    public void setSelect(int index) {
        // Loops over the buttons and reads tabItems by the same index, so tabItems needs at least
        // three entries. An index outside 0 to 2 marks no button as selected but is still stored.
        for (int i = 0; i < this.tabButtons().size(); i++) {
            TabItem tabItem = this.tabItems[i];
            Button tabButton = this.tabButtons().get(i);
            updateTabButtonWithItem(tabButton, tabItem, i == index);
        }
        this.selectedIndex = index;
    }
}
