/*
 * Checks the rules behind both nearby lists, using the same launcher login and helpers as
 * NearbyJobsTest. The rules are the page size with its has-more footer, the filter icon for each
 * gender choice and how it lasts across a restart, and what the wishes page shows offline. Going
 * offline is simulated in two ways: both network types are cleared in the ConnectivityManager
 * shadow, and the app's connection is pointed at a local socket that accepts and reads but never
 * replies. The first list must load while the server still answers, so the restart has earlier
 * rows to show.
 */
package com.taldatec.yueta.wishnearby;

import static com.taldatec.yueta.wishnearby.NearbyJobsTest.drawable;
import static com.taldatec.yueta.wishnearby.NearbyJobsTest.footer;
import static com.taldatec.yueta.wishnearby.NearbyJobsTest.person;
import static com.taldatec.yueta.wishnearby.NearbyJobsTest.rows;
import static com.taldatec.yueta.wishnearby.NearbyJobsTest.wish;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;

import com.taldatec.yueta.AppHost;
import com.taldatec.yueta.R;
import com.taldatec.yueta.ServerClient;
import com.taldatec.yueta.YueTaTabHome;
import com.taldatec.yueta.abnormals.NetworkAbnormalDetailActivity;
import com.taldatec.yueta.service.MessageQueueService;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/** The rules the nearby lists rest on: pages of 6 and the has-more footer, the filter icon per gender, the cache and no network. */
@RunWith(RobolectricTestRunner.class)
public class NearbyRulesTest {
	@Rule
	public AppHost host = new AppHost();

	@Before
	public void emptyServer() {
		AppHost.freshServer();
	}

	/** From now on the app's connection goes to a server that takes its requests and never answers. */
	public static void serverStopsAnswering(AppHost host) throws Exception {
		// Port 0 lets the system pick a free port, bound on loopback with a backlog of 5;
		// getLocalPort passes the chosen one on.
		ServerSocket silent = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
		Thread accept = new Thread(() -> {
			try {
				while (true) {
					// Each accepted connection is read on its own daemon thread until it closes,
					// so the app's writes are taken in while nothing is ever written back. Daemon
					// threads keep these loops from holding the JVM open.
					InputStream in = silent.accept().getInputStream();
					Thread drain = new Thread(() -> {
						try {
							while (in.read() >= 0) {
							}
						} catch (Exception closed) {
						}
					});
					drain.setDaemon(true);
					drain.start();
				}
			} catch (Exception closed) {
			}
		});
		accept.setDaemon(true);
		accept.start();
		reconnectTo(host, silent.getLocalPort());
	}

	/** The app's next connection goes to this port. */
	public static void reconnectTo(AppHost host, int port) {
		// The port is set as a system property before the queue service is stopped, so a
		// connection made after the stop can read the new port.
		System.setProperty("yueta.port", String.valueOf(port));
		MessageQueueService.stopMessageQueue(host.app());
		host.pump();
	}

	@Test
	public void aFullPageOffersMoreAndAShortPageEndsIt() throws Exception {
		ServerClient she = person("she@yueta.test", "小红", 2, 0.01);
		// Six wishes exactly fill one page.
		for (int i = 1; i <= 6; i++) {
			wish(she, 1, "心愿" + i, 0);
		}
		for (int i = 1; i <= 5; i++) {
			// Five men at 0.01 to 0.05 north, plus her, make six people, which is also one full
			// page.
			person("p" + i + "@yueta.test", "人" + i, 1, 0.01 * i).close();
		}
		person("me@yueta.test", "我", 1, 0).close();
		NearbyJobsTest.login(host, "me@yueta.test");
		ListView wishes = WishNearbyActivity.instance.listView;
		ListView people = PeopleNearbyActivity.instance.listView;
		host.waitFor("both lists", () -> rows(wishes).size() == 6 && rows(people).size() == 6);
		assertEquals("上拉更多", footer(wishes));
		NearbyJobsTest.scrollToEnd(wishes);
		// A full page offers more even when nothing follows. The next page comes back empty, the
		// footer turns to no more, and the row count stays 6.
		host.waitFor("the empty next page", () -> "没有更多".equals(footer(wishes)));
		assertEquals(6, rows(wishes).size());
		// people: the 6 include her; a page of 6 offers more, and the next one (empty) ends it
		assertEquals("上拉更多", footer(people));
		NearbyJobsTest.scrollToEnd(people);
		host.waitFor("the empty next page", () -> "没有更多".equals(footer(people)));
		// a short first page ends paging at once
		host.click(PeopleNearbyActivity.instance, R.id.RelativeLayout01);
		ShadowDialog.getLatestDialog().findViewById(R.id.layoutCenter).performClick();
		// Men only leaves 5 people, fewer than a page, so the footer says there are no more
		// straight away.
		host.waitFor("the men", () -> rows(people).size() == 5);
		assertEquals("没有更多", footer(people));
	}

	@Test
	public void theFilterIconFollowsTheGenderOnBothPagesAndIsKept() throws Exception {
		person("me@yueta.test", "我", 1, 0).close();
		YueTaTabHome home = NearbyJobsTest.login(host, "me@yueta.test");
		WishNearbyActivity wishes = WishNearbyActivity.instance;
		View wishIcon = wishes.findViewById(R.id.btnSeeAll);
		View peopleIcon = PeopleNearbyActivity.instance.findViewById(R.id.btnSeeAll);
		// Before any choice, the unfiltered icon shows.
		assertEquals(R.drawable.icon_filter_adown, drawable(wishIcon));
		// Each entry holds the option to click, the up icon for that choice, and the down icon
		// shown once it is chosen.
		int[][] choices = {{R.id.layoutCenter, R.drawable.icon_filter_male_up, R.drawable.icon_filter_male_adown},
				{R.id.layoutRight, R.drawable.icon_filter_female_up, R.drawable.icon_filter_female_adown},
				{R.id.layoutleft, R.drawable.icon_filter_up, R.drawable.icon_filter_adown}};
		int shownUp = R.drawable.icon_filter_up;
		for (int[] choice : choices) {
			host.click(wishes, R.id.LayoutWishNearBy);
			// While the dialog is open, the icon is the up form of the previous choice, e.g. male
			// up in the second round after the first round chose men.
			assertEquals(shownUp, drawable(wishIcon));
			ShadowDialog.getLatestDialog().findViewById(choice[0]).performClick();
			host.pump();
			assertEquals(choice[2], drawable(wishIcon));
			// A choice made on the wishes page changes the icon on the people page as well.
			assertEquals(choice[2], drawable(peopleIcon));
			shownUp = choice[1];
		}
		host.click(wishes, R.id.LayoutWishNearBy);
		ShadowDialog.getLatestDialog().findViewById(R.id.layoutRight).performClick();
		host.pump();
		// the next start of the main screen keeps the choice
		host.start(new Intent(host.app(), YueTaTabHome.class));
		assertEquals(R.drawable.icon_filter_female_adown, drawable(WishNearbyActivity.instance.findViewById(R.id.btnSeeAll)));
		assertEquals(R.drawable.icon_filter_female_adown, drawable(PeopleNearbyActivity.instance.findViewById(R.id.btnSeeAll)));
	}

	@Test
	public void theLastListShowsAtTheNextStartAndNoNetworkOffersTheDetail() throws Exception {
		ServerClient she = person("she@yueta.test", "小红", 2, 0.01);
		wish(she, 1, "心愿一", 0);
		wish(she, 1, "心愿二", 0);
		person("me@yueta.test", "我", 1, 0).close();
		NearbyJobsTest.login(host, "me@yueta.test");
		host.waitFor("the list", () -> rows(WishNearbyActivity.instance.listView).size() == 2);

		ConnectivityManager connectivity = (ConnectivityManager) host.app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Both network types report no network info, so the app sees itself as offline.
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		serverStopsAnswering(host);
		// The restarted main screen has no answering server, so its two rows come from what the
		// first load kept.
		host.start(new Intent(host.app(), YueTaTabHome.class));
		WishNearbyActivity page = WishNearbyActivity.instance;
		assertEquals("心愿一", rows(page.listView).get(0).get(2));
		assertEquals(2, rows(page.listView).size());
		// With kept rows on screen, the no-network-with-cache entry appears and opens the network
		// detail screen.
		View withCache = page.findViewById(R.id.no_network_with_cache);
		assertEquals(View.VISIBLE, withCache.getVisibility());
		withCache.performClick();
		assertEquals(NetworkAbnormalDetailActivity.class, host.next().getClass());

		// men only: nothing cached, and a pull while offline shows the other entry
		host.click(page, R.id.LayoutWishNearBy);
		// Nothing was kept for men only, so the list is empty; pulling down while offline shows
		// the no-cache entry instead.
		ShadowDialog.getLatestDialog().findViewById(R.id.layoutCenter).performClick();
		host.pump();
		assertEquals(0, rows(page.listView).size());
		NearbyJobsTest.pullDown(page.listView);
		host.pump();
		View noCache = page.findViewById(R.id.no_network_no_cache);
		assertEquals(View.VISIBLE, noCache.getVisibility());
		noCache.performClick();
		assertEquals(NetworkAbnormalDetailActivity.class, host.next().getClass());
	}
}
