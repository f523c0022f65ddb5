/*
 * Shows the contacts screen as a two-page pager. Page 0 is a plain list of recent conversations,
 * with an optional greeting entry on top. Page 1 is a pull-to-refresh list that shows one of three
 * database cursors (follow, fans, friend), chosen from a drop-down popup on the second tab.
 * onCreate builds both lists, opens the three cursors, registers a receiver for contact broadcasts
 * and restores the tab and type that onPause saved in preferences. ContactBroadcastReceiver calls
 * back into reloadData, refreshCursor and updateTabLabels when background work reports new data,
 * and this activity owns the cursors it swaps and closes.
 */
package com.taldatec.yueta.contact;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.taldatec.widget.PullToRefreshListView;
import com.taldatec.yueta.BaseActivity;
import com.taldatec.yueta.R;
import com.taldatec.yueta.YuetaApp;
import com.taldatec.yueta.contact2.ContactType;
import com.taldatec.yueta.contact2.YuetaDatabaseHelper;
import com.taldatec.yueta.model.Gateway;
import com.taldatec.yueta.model.Gender;
import com.taldatec.yueta.model.Message2;
import com.taldatec.yueta.model.MsgValues;
import com.taldatec.yueta.model.ReadStatus;
import com.taldatec.yueta.util.UserInfoKeeper;
import com.taldatec.yueta.util.Util;

import java.util.ArrayList;

public class ContactActivity extends BaseActivity {
    ListView latestListView;
    View greetEntranceView;
    private ViewGroup latestTab;
    private ViewGroup otherTab;
    /**
     * Rows of the recent list, refilled by reloadData; ContactItemClickListener indexes into it by
     * item id.
     */
    ArrayList<Message2> contacts = new ArrayList<Message2>();
    /**
     * Greetings from non-friends. When this is non-empty, HeaderContactAdapter adds one entry row
     * above the recent list, and the list itself is passed to GreetActivity.
     */
    ArrayList<Message2> greetings = new ArrayList<Message2>();
    private LatestContactAdapter listAdapter = new HeaderContactAdapter(this, this);
    private BroadcastReceiver dataReceiver = new ContactBroadcastReceiver(this);
    private ViewPager pager;
    private PopupWindow popupWindow;
    private View popupView;
    PullToRefreshListView contactListView;
    /**
     * Which of the three cursors page 1 shows; its ordinal indexes the arrays in currentAdapter
     * and currentCursor.
     */
    ContactType currentType;
    /**
     * Stays null until switchTab runs, so it is still null if restoreLastPosition finds no login
     * info.
     */
    private ContactTab currentTab;
    private OtherContactAdapter followAdapter;
    private OtherContactAdapter fansAdapter;
    private OtherContactAdapter friendAdapter;
    /**
     * Opened in onCreate, replaced in refreshCursor and closed in onDestroy.
     */
    private Cursor friendCursor;
    private Cursor followCursor;
    private Cursor fansCursor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact);
        latestTab = (ViewGroup) findViewById(R.id.tab_contact_latest);
        otherTab = (ViewGroup) findViewById(R.id.tab_contact_other);
        pager = (ViewPager) findViewById(R.id.container);
        // Both list pages are built in code, and ContactPagerAdapter reads these fields, so they
        // are set before the pager adapter is attached.
        latestListView = new ListView(this);
        latestListView.setCacheColorHint(0);
        latestListView.setDivider(getResources().getDrawable(R.drawable.line_h));
        latestListView.setBackgroundColor(-1118482);
        latestListView.setFadingEdgeLength(0);
        contactListView = new PullToRefreshListView(this);
        contactListView.setCacheColorHint(0);
        contactListView.setDivider(getResources().getDrawable(R.drawable.line_h));
        contactListView.setBackgroundColor(-1118482);
        contactListView.setFadingEdgeLength(0);
        ContactPagerAdapter pagerAdapter = new ContactPagerAdapter(this);
        greetEntranceView = getLayoutInflater().inflate(R.layout.contact_greet_entrance, null);
        pager.setAdapter(pagerAdapter);
        latestListView.setOnItemClickListener(new ContactItemClickListener(this));
        latestListView.setOnItemLongClickListener(new ContactLongClickListener(this));
        pager.setOnPageChangeListener(new ContactTabPageListener(this));
        contactListView.setOnRefreshListener(new ContactRefreshListener(this));
        contactListView.setOnLoadListener(new ContactLoadMoreListener(this));
        latestListView.setAdapter(this.listAdapter);
        // Follow is the starting type, so updateTabLabels has a non-null type even when
        // restoreLastPosition picks none.
        this.currentType = ContactType.Follow;
        // All three cursors and adapters exist before restoreLastPosition runs, because it calls
        // switchType, which needs currentCursor() to be non-null.
        followCursor = YuetaDatabaseHelper.getInstance(this).queryTable(ContactType.Follow);
        fansCursor = YuetaDatabaseHelper.getInstance(this).queryTable(ContactType.Fans);
        friendCursor = YuetaDatabaseHelper.getInstance(this).queryTable(ContactType.Friend);
        followAdapter = new OtherContactAdapter(this, followCursor);
        fansAdapter = new OtherContactAdapter(this, fansCursor);
        friendAdapter = new OtherContactAdapter(this, friendCursor);
        // The receiver stays registered until onDestroy, so these broadcasts are also handled
        // while the activity is paused.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.taldatec.yueta.action.query_contact_result");
        filter.addAction("com.taldatec.yueta.action.contact_data_updated");
        filter.addAction("com.taldatec.yueta.action.latest_contact_data_updated");
        filter.addAction("com.taldatec.yueta.action.contacts_count_updated");
        filter.addAction("com.taldatec.yueta.action.new_contact_count_updated");
        this.registerReceiver(this.dataReceiver, filter);
        // Skipped entirely when the wish manager is null.
        if (YuetaApp.getInstance().getWishManager() != null) {
            YuetaApp.getInstance().getWishManager().requestContactCount();
            YuetaApp.getInstance().getWishManager().requestContactDistances();
        }

        // Runs last because switchTab and switchType need the views, cursors and adapters set up
        // above.
        restoreLastPosition();
    }

    /**
     * Re-reads both lists from the database and hands contacts to the adapter. greetings is
     * refilled before notifyDataSetChanged because HeaderContactAdapter's row count and rows
     * depend on its size.
     */
    final void reloadData() {
        contacts.clear();
        contacts.addAll(YuetaDatabaseHelper.getInstance(this).getRespondedContacts());
        greetings.clear();
        greetings.addAll(YuetaDatabaseHelper.getInstance(this).getNonFriendContacts());
        updateGreetEntrance();
        listAdapter.setItems(contacts);
        listAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        // The receiver is unregistered first, so no broadcast can reach refreshCursor after the
        // cursors below are closed.
        unregisterReceiver(dataReceiver);
        YuetaDatabaseHelper.getInstance(this).closeCursor(followCursor);
        YuetaDatabaseHelper.getInstance(this).closeCursor(fansCursor);
        YuetaDatabaseHelper.getInstance(this).closeCursor(friendCursor);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        dismissPopup();
        followAdapter.releaseLocator();
        fansAdapter.releaseLocator();
        friendAdapter.releaseLocator();
        // Storing the tab and type here lets the next onCreate reopen the same list.
        saveLastPosition();
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Being on the recent tab counts as having seen new messages, so the app-wide flag is
        // cleared before updateTabLabels reads it.
        if (currentTab == ContactTab.Latest) {
            YuetaApp.getInstance().setHasNewMessage(false);
        }
        reloadData();
        updateTabLabels();
        super.onResume();
    }

    /**
     * Replaces one list's cursor after its table changed: the old cursor is closed, the table is
     * queried again and the adapter is pointed at the new cursor. A type matching none of the
     * three leaves everything as is. currentCursor reads these fields, so needsRefresh sees the
     * new cursor afterwards.
     */
    void refreshCursor(ContactType type) {
        if (type == ContactType.Fans) {
            Util.logInfo("ContactActivity", "Fans data updated, change cursor. ");
            YuetaDatabaseHelper.getInstance(this).closeCursor(fansCursor);
            fansCursor = YuetaDatabaseHelper.getInstance(this).queryTable(ContactType.Fans);
            fansAdapter.changeCursor(fansCursor);
            fansAdapter.notifyDataSetChanged();
        } else if (type == ContactType.Follow) {
            Util.logInfo("ContactActivity", "Follows data updated, change cursor. ");
            YuetaDatabaseHelper.getInstance(this).closeCursor(followCursor);
            followCursor = YuetaDatabaseHelper.getInstance(this).queryTable(ContactType.Follow);
            followAdapter.changeCursor(followCursor);
            followAdapter.notifyDataSetChanged();
        } else if (type == ContactType.Friend) {
            Util.logInfo("ContactActivity", "Friends data updated, change cursor. ");
            YuetaDatabaseHelper.getInstance(this).closeCursor(friendCursor);
            friendCursor = YuetaDatabaseHelper.getInstance(this).queryTable(ContactType.Friend);
            friendAdapter.changeCursor(friendCursor);
            friendAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Marks the chosen tab, colours both tab buttons, moves the pager to the page whose index is
     * the tab's ordinal and closes the popup. Latest must therefore keep ordinal 0 to match page 0
     * of ContactPagerAdapter.
     */
    void switchTab(ContactTab tab) {
        currentTab = tab;
        latestTab.setBackgroundResource(tab == ContactTab.Latest ? R.drawable.tab_btn_selected : R.drawable.tab_btn);
        otherTab.setBackgroundResource(tab == ContactTab.Other ? R.drawable.tab_btn_selected : R.drawable.tab_btn);
        ((TextView) latestTab.findViewById(R.id.text)).setTextColor(tab == ContactTab.Latest ? 0xff2e3a48 : 0xffffffff);
        ((TextView) otherTab.findViewById(R.id.text)).setTextColor(tab == ContactTab.Other ? 0xff2e3a48 : 0xffffffff);
        pager.setCurrentItem(tab.ordinal());
        dismissPopup();
        if (currentTab == ContactTab.Other) {
            ((ImageView) otherTab.findViewById(R.id.arraw_icon)).setImageResource(R.drawable.icon_drop_blue_down);
        } else {
            // Showing the recent tab clears the new-message flag, so labels are refreshed to hide
            // its dot.
            YuetaApp.getInstance().setHasNewMessage(false);
            updateTabLabels();
            ((ImageView) otherTab.findViewById(R.id.arraw_icon)).setImageResource(R.drawable.icon_drop_white_down);
        }
    }

    /**
     * Reads the position saveLastPosition stored: 0 is the recent tab, 1 follow, 2 fans, 3 friend.
     * With nothing stored, the default depends on the login's sex value. A value of 1 means Male
     * and defaults to 1 (follow); any other value, including a missing key read as 2, means Female
     * and defaults to 2 (fans). Without login info, no tab is selected.
     */
    private void restoreLastPosition() {
        MsgValues mine = UserInfoKeeper.getLoginInfo(this);
        if (mine != null) {
            Gender myGender = mine.getInt("sex", 2) == 1 ? Gender.Male : Gender.Female;
            int lastPosition = YuetaApp.getInstance().getPrefs().getInt("com.taldatec.yueta.key.last_position",
                    myGender == Gender.Female ? 2 : 1);
            if (lastPosition == 0) {
                switchTab(ContactTab.Latest);
            } else {
                switchTab(ContactTab.Other);
                // A stored value other than 1, 2 or 3 opens the second tab with the type left at
                // Follow from onCreate.
                if (lastPosition == 2) {
                    switchType(ContactType.Fans);
                } else if (lastPosition == 1) {
                    switchType(ContactType.Follow);
                } else if (lastPosition == 3) {
                    switchType(ContactType.Friend);
                }
            }
        }
    }

    /**
     * Shows one of the three lists on page 1 and decides whether to ask the server for fresh data.
     * The answer arrives as a query_contact_result broadcast, which ends the refresh indicator and
     * swaps the cursor.
     */
    final void switchType(ContactType type) {
        // A refresh or load-more still running belongs to the previous list, so it is ended before
        // the adapter changes.
        if (contactListView.isRefreshing()) {
            contactListView.onRefreshComplete();
        }
        if (contactListView.isLoadingMore()) {
            contactListView.onLoadComplete(true);
        }
        currentType = type;
        contactListView.setAdapter(currentAdapter());
        // An empty table always triggers a refresh, whatever needsRefresh would return.
        if (currentCursor().getCount() == 0 || needsRefresh(type)) {
            contactListView.startRefreshing();
            YuetaApp.getInstance().getWishManager().refreshContacts(type);
        }
        // The list is seen now: its new-contact badge and updated flag are cleared.
        YuetaApp.getInstance().getContactManager().resetContactState(type);
        updateTabLabels();
    }

    /**
     * Encodes tab and type into the same numbers restoreLastPosition reads; on the second tab a
     * null type is stored as 1. For example, the Other tab showing Friend is stored as 3.
     */
    private void saveLastPosition() {
        int lastPosition = currentTab == ContactTab.Latest ? 0 :
                (currentType == ContactType.Fans ? 2 : (currentType == ContactType.Follow ? 1 :
                        (currentType == ContactType.Friend ? 3 : 1)));
        SharedPreferences.Editor editor = YuetaApp.getInstance().getPrefs().edit();
        editor.putInt("com.taldatec.yueta.key.last_position", lastPosition);
        // commit writes synchronously, so the value is stored before onPause goes on.
        editor.commit();
    }

    /**
     * True when the contact manager exists and at least one of these holds: new contacts are
     * counted for the type, the type is flagged as updated, or the wish manager's total differs
     * from the locally stored rows while the shown cursor does not hold exactly 10 rows. Example:
     * total 25 with 20 stored and 20 shown gives true; total 25 with 10 stored and 10 shown gives
     * false.
     */
    private boolean needsRefresh(ContactType type) {
        return YuetaApp.getInstance().getContactManager() != null
                && (YuetaApp.getInstance().getContactManager().getNewContactCount(type) > 0
                || YuetaApp.getInstance().getContactManager().isContactUpdated(type)
                || (YuetaApp.getInstance().getWishManager().getContactCount(type) != countRows(type)
                && currentCursor().getCount() != 10));
    }

    /**
     * Opens a separate cursor just to count rows, leaving the one shown in the list untouched;
     * finally closes it even if getCount throws.
     */
    private int countRows(ContactType type) {
        Cursor cursor = YuetaDatabaseHelper.getInstance(this).queryTable(type);
        try {
            return cursor.getCount();
        } finally {
            YuetaDatabaseHelper.getInstance(this).closeCursor(cursor);
        }
    }

    public void onBtnContactLatestClick(View v) {
        if (currentTab != ContactTab.Latest) {
            switchTab(ContactTab.Latest);
        }
    }

    /**
     * The first tap on the second tab only switches to it; later taps toggle the type popup.
     */
    public void onBtnContactOtherClick(View v) {
        if (currentTab != ContactTab.Other) {
            switchTab(ContactTab.Other);
        } else if (popupWindow != null && popupWindow.isShowing()) {
            dismissPopup();
        } else {
            showOtherPopup();
        }
    }

    /**
     * The popup view is inflated once and kept. Its size is 147 density-independent pixels square,
     * for example 294 pixels at density 2.0.
     */
    private void showOtherPopup() {
        if (popupWindow == null) {
            popupView = getLayoutInflater().inflate(R.layout.contact_other_list, null);
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            popupWindow = new PopupWindow(popupView, Math.round(metrics.density * 147), Math.round(metrics.density * 147));
        }
        // updateTabLabels fills the popup rows only when popupWindow is set, so it runs after
        // creation and before the popup is shown.
        updateTabLabels();
        popupWindow.showAsDropDown(otherTab);
        // The arrow points up while the popup is open; switchTab sets it back to a down arrow.
        int arrowRes = (currentTab == ContactTab.Other) ? R.drawable.icon_drop_blue_up : R.drawable.icon_drop_white_up;
        ((ImageView) otherTab.findViewById(R.id.arraw_icon)).setImageResource(arrowRes);
    }

    private void dismissPopup() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    /**
     * Indexed by ordinal, so the array order assumes Follow, Fans, Friend are ordinals 0, 1, 2;
     * any other order pairs a type with the wrong list.
     */
    private BaseAdapter currentAdapter() {
        return new BaseAdapter[]{followAdapter, fansAdapter, friendAdapter}[currentType.ordinal()];
    }

    /**
     * Uses the same ordinal indexing as currentAdapter and reads the fields at call time, so it
     * returns whatever refreshCursor stored last.
     */
    private Cursor currentCursor() {
        return new Cursor[]{followCursor, fansCursor, friendCursor}[currentType.ordinal()];
    }

    /**
     * Popup row handler that opens the Follow list.
     */
    public void onBtnInterestClick(View view) {
        if (popupWindow.isShowing()) {
            dismissPopup();
        }
        switchType(ContactType.Follow);
    }

    public void onBtnFansClick(View view) {
        if (popupWindow.isShowing()) {
            dismissPopup();
        }
        switchType(ContactType.Fans);
    }

    public void onBtnFriendClick(View view) {
        if (popupWindow.isShowing()) {
            dismissPopup();
        }
        switchType(ContactType.Friend);
    }

    /**
     * Fills the greeting entry row with three parts. The header gives the number of greetings; the
     * unread badge shows only when countUnread is above zero; the text line describes the last
     * greeting in the list and differs when that greeting came through the Wish gateway. With no
     * greetings the view is left unchanged, since HeaderContactAdapter does not show it then.
     */
    private void updateGreetEntrance() {
        if (greetings.size() > 0) {
            TextView nameView = (TextView) greetEntranceView.findViewById(R.id.name);
            TextView countView = (TextView) greetEntranceView.findViewById(R.id.count);
            TextView contentView = (TextView) greetEntranceView.findViewById(R.id.content);
            nameView.setText(String.format("有%s个人向你打招呼", greetings.size()));
            Message2 lastGreet = (Message2) greetings.get(greetings.size() - 1);
            int unreadCount = countUnread();
            countView.setVisibility(unreadCount > 0 ? View.VISIBLE : View.INVISIBLE);
            if (unreadCount > 0) {
                countView.setText(String.valueOf(unreadCount));
            }
            if (lastGreet.getGateway() == Gateway.Wish) {
                contentView.setText(String.format("%s响应了你的心愿", lastGreet.getNick()));
            } else {
                contentView.setText(String.format("%s向你打了个招呼", lastGreet.getNick()));
            }
        }
    }

    /**
     * Counts greetings whose response status is NotRead. GreetActivity marks them Read, so this
     * drops to zero on the next reloadData.
     */
    private int countUnread() {
        int unreadCount = 0;
        for (Message2 greeting : (ArrayList<Message2>) greetings) {
            unreadCount = greeting.getHasResponse() == ReadStatus.NotRead ? unreadCount + 1 : unreadCount;
        }
        return unreadCount;
    }

    /**
     * Builds one label per type from the wish manager's totals, adding the total in brackets only
     * when it is above zero; a fans total of 12 gives 粉丝(12), while zero gives 粉丝. The second tab
     * shows the current type's label. Once the popup exists, its rows show all three labels plus
     * new-contact badges taken from the contact manager.
     */
    final void updateTabLabels() {
        int friendTotal = YuetaApp.getInstance().getWishManager().getContactCount(ContactType.Friend);
        int fansTotal = YuetaApp.getInstance().getWishManager().getContactCount(ContactType.Fans);
        int followTotal = YuetaApp.getInstance().getWishManager().getContactCount(ContactType.Follow);
        int friendUnread = YuetaApp.getInstance().getContactManager().getNewContactCount(ContactType.Friend);
        int fansUnread = YuetaApp.getInstance().getContactManager().getNewContactCount(ContactType.Fans);
        String friendLabel = friendTotal > 0 ? String.format("好友(%s)", friendTotal) : "好友";
        String fansLabel = fansTotal > 0 ? String.format("粉丝(%s)", fansTotal) : "粉丝";
        String followLabel = followTotal > 0 ? String.format("关注(%s)", followTotal) : "关注";
        switch (currentType) {
            case Follow:
                ((TextView) otherTab.findViewById(R.id.text)).setText(followLabel);
                break;
            case Friend:
                ((TextView) otherTab.findViewById(R.id.text)).setText(friendLabel);
                break;
            case Fans:
                ((TextView) otherTab.findViewById(R.id.text)).setText(fansLabel);
                break;
            default:
                break;
        }

        if (popupWindow != null) {
            // The row with id friend is read into interestText. The friend and fans rows get
            // new-count badges, while the follow row's badge is always hidden.
            TextView interestText = (TextView) popupView.findViewById(R.id.friend).findViewById(R.id.text);
            TextView fansText = (TextView) popupView.findViewById(R.id.fans).findViewById(R.id.text);
            TextView followText = (TextView) popupView.findViewById(R.id.follow).findViewById(R.id.text);
            interestText.setText(friendLabel);
            fansText.setText(fansLabel);
            followText.setText(followLabel);
            TextView interestIcon = (TextView) popupView.findViewById(R.id.friend).findViewById(R.id.new_count);
            TextView fansIcon = (TextView) popupView.findViewById(R.id.fans).findViewById(R.id.new_count);
            TextView followIcon = (TextView) popupView.findViewById(R.id.follow).findViewById(R.id.new_count);
            if (friendUnread > 0) {
                interestIcon.setVisibility(View.VISIBLE);
                interestIcon.setText(String.valueOf(friendUnread));
            } else {
                interestIcon.setVisibility(View.GONE);
            }
            if (fansUnread > 0) {
                fansIcon.setVisibility(View.VISIBLE);
                fansIcon.setText(String.valueOf(fansUnread));
            } else {
                fansIcon.setVisibility(View.GONE);
            }
            followIcon.setVisibility(View.GONE);
        }

        // The second tab's dot reflects only friend and fans new counts, matching the popup
        // badges.
        boolean hasNewLatest = YuetaApp.getInstance().hasNewMessage();
        boolean hasNewOther = friendUnread > 0 || fansUnread > 0;
        latestTab.findViewById(R.id.new_icon).setVisibility(hasNewLatest ? View.VISIBLE : View.INVISIBLE);
        otherTab.findViewById(R.id.new_icon).setVisibility(hasNewOther ? View.VISIBLE : View.INVISIBLE);
    }
}
