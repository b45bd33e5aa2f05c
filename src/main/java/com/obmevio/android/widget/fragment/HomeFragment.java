/*
 * Main widget menu. It builds a list of menu items from the session and SDK settings, shows their
 * icons in a ViewPager laid out as a carousel, and keeps the title and selectedType in step with
 * the current page. The close and confirm buttons only forward to the HomeListener set through
 * setListener, and confirm passes selectedType. With no listener set, both buttons do nothing.
 */
package com.obmevio.android.widget.fragment;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmevio.android.R;
import com.obmevio.android.WGSDK;
import com.obmevio.android.widget.model.MenuItem;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends BaseWidgetFragment {
    public interface HomeListener {
        void onClose();
        void onConfirm(int menuType);
    }

    private HomeListener listener;
    private ViewPager pager;
    private Button closeButton;
    private List<MenuItem> menuItems;
    private TextView titleView;
    private Button confirmButton;
    /**
     * Starts at 0, the type of the first item, which is always added, so confirming before any
     * swipe picks that item.
     */
    private int selectedType;

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_widget_list_home;
    }

    @Override
    protected void initViews(View view) {
        // the last argument is the menu type handed to the listener on confirm
        menuItems = new ArrayList<>();
        // Account info is always first. The types used here are 0 account info, 2 payment details,
        // -1 question request, 1 Facebook share and -2 screen record.
        menuItems.add(new MenuItem(R.drawable.main_menu_account_icon, R.string.wgstring_account_info, 0));
        // Payment and question entries appear only for registered accounts, matching the screens
        // that fetch their data only for such accounts.
        if (WGSDK.get().getUserContext().isRegisteredAccount()) {
            menuItems.add(new MenuItem(R.drawable.main_menu_pay_icon, R.string.wgstring_pay_details, 2));
            menuItems.add(new MenuItem(R.drawable.main_menu_request_icon, R.string.wgstring_request_question, -1));
        }
        // Sharing is offered only when the SDK has a non-empty Facebook share URL.
        if (!TextUtils.isEmpty(WGSDK.get().getFacebookShareUrl())) {
            menuItems.add(new MenuItem(R.drawable.main_menu_facebook_icon, R.string.wgstring_share_facebook, 1));
        }

        if (WGSDK.get().hasScreenRecord()) {
            menuItems.add(new MenuItem(R.drawable.main_menu_record_icon, R.string.wgstring_screen_record, -2));
        }

        closeButton = (Button) view.findViewById(R.id.wg_close_widget);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClose();
                }
            }
        });

        titleView = (TextView) view.findViewById(R.id.wg_widgetlist_title);
        pager = (ViewPager) view.findViewById(R.id.wg_widgetlist_viewpager);
        pager.setAdapter(new MenuPagerAdapter());
        // A negative margin of half the content size pulls the neighbouring pages in, so they
        // overlap the edges of the current one.
        pager.setPageMargin(-getResources().getDimensionPixelSize(R.dimen.list_content_size) / 2);
        // Keeps two pages on each side built, so the partly visible neighbours are not destroyed
        // while swiping.
        pager.setOffscreenPageLimit(2);
        pager.setPageTransformer(false, new ViewPager.PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                // Fades pages by their distance from the centre. At 0 alpha is 1, at 0.25 it is 1
                // - 0.25 × 1.6 = 0.6, and from 0.5 outward it stays at 0.2, which is also where
                // the linear part ends, so the fade has no jump.
                if (Math.abs(position) >= 0.5) {
                    page.setAlpha(0.2f);
                } else if (position == 0) {
                    page.setAlpha(1);
                } else {
                    page.setAlpha((1 - Math.abs(position) * 1.6f));
                }
            }
        });
        pager.addOnPageChangeListener(pageListener);
        pager.setCurrentItem(0);
        titleView.setText(menuItems.size() > 0 ? getString(menuItems.get(0).getTitleRes()) : "");

        confirmButton = (Button) view.findViewById(R.id.button_confirm);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onConfirm(selectedType);
                }
            }
        });
    }

    private ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // position indexes menuItems directly, because the adapter creates its pages from the
            // same list in the same order.
            MenuItem menuItem = menuItems.get(position);
            titleView.setText(getString(menuItem.getTitleRes()));
            selectedType = menuItem.getType();
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    public void setListener(HomeListener listener) {
        this.listener = listener;
    }

    private class MenuPagerAdapter extends PagerAdapter {
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The object is the page view itself, as returned by instantiateItem.
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return menuItems.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Inflated without a parent and then added to the container by hand. The view also
            // serves as the page key that isViewFromObject compares by identity.
            View view = getActivity().getLayoutInflater().inflate(R.layout.item_content, null);
            ((ImageView) view.findViewById(R.id.imageview_icon)).setImageResource(menuItems.get(position).getIconRes());
            container.addView(view);
            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
