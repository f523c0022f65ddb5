/*
 * Checks three rules of the wish detail screen: who may delete a comment, which mode the screen
 * opens in, and how comment pages are added. Each test sets up data through ServerClient calls,
 * logs the app in, opens the detail and reads its views. Deletion is probed through longPress,
 * which only reports a dialog that the press newly opened and left showing. Paging is checked by
 * sending the last comment-page broadcast again and counting rows before and after.
 */
package com.taldatec.yueta.wishing;

import static com.taldatec.yueta.wishing.WishDetailJobsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.taldatec.yueta.AppHost;
import com.taldatec.yueta.R;
import com.taldatec.yueta.ServerClient;
import com.taldatec.yueta.YueTaTabHome;
import com.taldatec.yueta.model.WishDetail;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** The rules the wish detail's jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class WishDetailRulesTest {
	@Rule
	public AppHost host = new AppHost();

	/**
	 * The writer's own client sends create_comment, so comment_user_id is the writer while uid
	 * names the wish's owner; type is always 1 here.
	 */
	static void comment(ServerClient who, int wishId, int ownerUid, String text) throws Exception {
		who.request("create_comment", "wish", new JSONObject().put("comment_user_id", who.uid).put("content", text)
				.put("type", 1).put("wish_id", wishId).put("uid", ownerUid));
	}

	/** Long-presses the comment row that shows the text; the delete dialog it opened, or null. */
	Dialog longPress(WishDetailMyActivity detail, String text) {
		// getLatestDialog keeps returning the last dialog ever shown, so the one from before the
		// press is kept to tell a new dialog from an old one.
		Dialog before = ShadowDialog.getLatestDialog();
		row(detail.commentListLayout, text).performLongClick();
		host.pump();
		Dialog after = ShadowDialog.getLatestDialog();
		// For example, after the visitor's dialog is dismissed, a press on the owner's comment
		// that opens nothing leaves that same dismissed dialog as latest, and the result is null.
		return after != before && after.isShowing() ? after : null;
	}

	@Test
	public void visitorMayDeleteOnlyOwnSentComments() throws Exception {
		ServerClient owner = person("rowner1@x.com", "规则主人1", 2);
		int wishId = createWish(owner, 1, "规则心愿1", 0);
		ServerClient me = person("rme1@x.com", "规则访客1", 1);
		comment(me, wishId, owner.uid, "我的评论");
		comment(owner, wishId, owner.uid, "主人的评论");
		me.close();
		setPosition(host, 30.0, 104.0);
		host.loginFromLauncher("rme1@x.com", "secret1");
		WishDetailMyActivity detail = openFromNearby(host, "规则心愿1");

		Dialog mine = longPress(detail, "我的评论");
		assertNotNull(mine);
		// Once dismissed it is no longer showing, and it serves as the old dialog for the next
		// press.
		mine.dismiss();
		assertNull(longPress(detail, "主人的评论"));

		// A third comment is posted from the screen itself by switching to text input, typing and
		// sending; that one is expected to offer no delete dialog either.
		host.click(detail, "文字");
		host.type(detail, R.id.message, "刚发的评论");
		host.click(detail, "发送");
		assertNull(longPress(detail, "刚发的评论"));
	}

	@Test
	public void ownWishOpensInOwnModeWhateverTheCallerAsks() throws Exception {
		ServerClient mine = person("rowner2@x.com", "规则主人2", 2);
		int wishId = createWish(mine, 1, "规则心愿2", 0);
		mine.close();
		setPosition(host, 30.0, 104.0);
		YueTaTabHome home = (YueTaTabHome) host.loginFromLauncher("rowner2@x.com", "secret1");
		WishDetail wish = new WishDetail();
		wish.wishId = wishId;
		wish.uid = mine.uid;
		wish.distance = 500;
		// true is passed here, but the wish belongs to the logged-in account, so the screen is
		// expected to open in its own mode; a distance is set so the hidden distance view shows it
		// went unused.
		WishDetailMyActivity.start(home, true, wish);
		WishDetailMyActivity detail = loaded(host, host.next());

		assertFalse(detail.isTaMode);
		assertEquals(View.GONE, detail.findViewById(R.id.textViewDistance).getVisibility());
		host.click(detail, R.id.btnDelete);
		View menu = shadowOf(host.app()).getLatestPopupWindow().getContentView();
		assertNotNull(AppHost.findByText(menu, "删除"));
		assertNull(AppHost.findByText(menu, "举报"));
		assertNull(AppHost.findByText(menu, "响应"));
	}

	@Test
	public void aCommentPageDeliveredTwiceIsAddedOnce() throws Exception {
		ServerClient owner = person("rowner3@x.com", "规则主人3", 2);
		int wishId = createWish(owner, 1, "规则心愿3", 0);
		for (int i = 1; i <= 21; i++) {
			comment(owner, wishId, owner.uid, "第" + i + "条");
		}
		loginApp(host, "rme3@x.com", "规则访客3");
		WishDetailMyActivity detail = openFromNearby(host, "规则心愿3");
		// 21 comments exist, but the first page shows only 20.
		assertEquals(20, detail.commentListLayout.getChildCount());

		scrollToBottom(host, detail);
		// The first comment created arrives only with the next page.
		host.waitFor("the next comment page", () -> row(detail.commentListLayout, "第1条") != null);
		assertEquals(21, detail.commentListLayout.getChildCount());

		List<Intent> sent = shadowOf(host.app()).getBroadcastIntents();
		Intent page = null;
		// The loop keeps the last matching broadcast, which is the one that delivered that second
		// page.
		for (Intent i : sent) {
			if (detail.actionGetComment.equals(i.getAction())) {
				page = i;
			}
		}
		host.app().sendBroadcast(page);
		// The condition never holds, so this only lets the host run through the wait, giving a
		// repeated page time to be added before the count is checked.
		host.waitFor(() -> false, 500);
		assertEquals(21, detail.commentListLayout.getChildCount());
	}
}
