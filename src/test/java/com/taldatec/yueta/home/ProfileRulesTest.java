/*
 * Checks the rules behind the profile: how the completeness score weighs each field and lists what
 * is missing, the cap of twenty tags in the label editor, the age and star sign derived from a
 * birthday whose date is held within bounds, and the cap of fifteen photos on one's own page.
 * Tests build a UserFull directly or fill an account on the server, start activities through the
 * AppHost rule, and read the shown values back through the text helper.
 */
package com.taldatec.yueta.home;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.TextView;

import com.taldatec.yueta.AppHost;
import com.taldatec.yueta.R;
import com.taldatec.yueta.ServerClient;
import com.taldatec.yueta.model.Photo;
import com.taldatec.yueta.model.PhotoAlbum;
import com.taldatec.yueta.model.UserFull;
import com.taldatec.yueta.model.WishSummary;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

/** Issue 7: the rules the profile's jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class ProfileRulesTest {
	/**
	 * Every test starts its activities, waits and reads toasts through this rule.
	 */
	@Rule
	public AppHost host = new AppHost();

	@Test
	public void completenessWeighsEachItemAndListsWhatIsMissing() {
		UserFull page = new UserFull();
		// An empty page scores 0 and lists five items, each followed by a comma, so an empty
		// string means nothing is missing.
		assertEquals(0, page.computeCompleteness(true));
		assertEquals("相册,行业信息,个性签名,我的标签,心路历程,", page.getMissingItems());
		page.headImg = "h.jpg";
		page.nick = "甲";
		page.birthYear = 1990;
		page.job = "编辑";
		// Head image, nick, birth year and job never appear in the missing list, yet together they
		// bring the score from 0 to 18.
		assertEquals(18, page.computeCompleteness(true));
		assertEquals("相册,行业信息,个性签名,我的标签,心路历程,", page.getMissingItems());
		page.industries = "cul";
		page.introContent = "你好";
		// Industry and intro add 20 more (18 + 20 = 38), and the boolean argument makes no
		// difference to the score at this point.
		assertEquals(38, page.computeCompleteness(true));
		assertEquals(38, page.computeCompleteness(false));
		page.album = new PhotoAlbum();
		page.album.photos.add(Photo.fromUrl("a.jpg"));
		page.tag = "旅行";
		page.wishes.add(new WishSummary());
		// Album, tag and wish take the last 62 points, which brings the score to exactly 100 and
		// clears the list.
		assertEquals(100, page.computeCompleteness(true));
		assertEquals("", page.getMissingItems());
		// the counts from the page's reply stand in for the lists
		UserFull counted = new UserFull();
		counted.photoCount = 3;
		counted.wishCount = 1;
		// With no head, nick or job, the photo and wish counts alone give 37; with the 38 above,
		// that leaves 25 for the tag.
		assertEquals(37, counted.computeCompleteness(true));
		// Album and journey leave the list because of the counts, though both lists are empty.
		assertEquals("行业信息,个性签名,我的标签,", counted.getMissingItems());
	}

	@Test
	public void atMostTwentyTags() {
		UserFull page = new UserFull();
		page.uid = 10002;
		// The tags are joined with '|', giving 19 of them (t1 to t19) and room for one more.
		StringBuilder tags = new StringBuilder("t1");
		for (int i = 2; i <= 19; i++) {
			tags.append("|t").append(i);
		}
		page.tag = tags.toString();
		UserEdLabelActivity labels = host.start(new Intent(host.app(), UserEdLabelActivity.class).putExtra("mUserPage", page));
		// The first child of the label pager is the grid of the first page of labels, and its
		// positions pick the labels to add.
		GridView jobs = (GridView) ((ViewGroup) labels.findViewById(R.id.label_pager)).getChildAt(0);
		assertEquals("已有标签(19/20)", text(labels.findViewById(R.id.tx_label_count)));
		jobs.performItemClick(null, 0, 0);
		assertEquals("已有标签(20/20)", text(labels.findViewById(R.id.tx_label_count)));
		// The twentieth tag fills the limit, so a second pick is refused with a toast and the
		// count stays the same.
		jobs.performItemClick(null, 1, 1);
		assertEquals("最多只能选择20个标签", AppHost.toast());
		assertEquals("已有标签(20/20)", text(labels.findViewById(R.id.tx_label_count)));
		// taking one off makes room again
		jobs.performItemClick(null, 0, 0);
		jobs.performItemClick(null, 1, 1);
		assertEquals(20, labels.selectedLabels.size());
		assertEquals("设计师", labels.selectedLabels.get(19));
	}

	@Test
	public void ageAndConstellationFromTheBirthdayWithinItsBounds() {
		Calendar today = Calendar.getInstance();
		UserFull page = new UserFull();
		page.uid = 10002;
		page.nick = "甲";
		// born thirty years ago today: thirty already
		page.birthYear = today.get(Calendar.YEAR) - 30;
		page.birthMonth = today.get(Calendar.MONTH) + 1;
		page.birthDay = today.get(Calendar.DAY_OF_MONTH);
		UserEdActivity ed = host.start(new Intent(host.app(), UserEdActivity.class).putExtra("mUserPage", page));
		assertEquals("30岁", text(ed.findViewById(R.id.age)));
		DatePicker picker = ed.findViewById(R.id.date_picker);
		// DatePicker months run from 0, so (1990, 2, 20) is March 20 and the last day of Pisces,
		// while March 21 falls under Aries.
		picker.updateDate(1990, 2, 20);
		assertEquals("双鱼座", text(ed.findViewById(R.id.sign)));
		picker.updateDate(1990, 2, 21);
		assertEquals("白羊座", text(ed.findViewById(R.id.sign)));
		picker.updateDate(1990, 11, 31);
		assertEquals("摩羯座", text(ed.findViewById(R.id.sign)));
		// Month 11 on the picker is stored as birthMonth 12, so the stored month runs from 1.
		assertEquals(12, ed.userPage.birthMonth);
		// a day to come is taken back to today, one before 1913 to its first day
		picker.updateDate(today.get(Calendar.YEAR) + 1, 0, 1);
		// A date in the future is held to the current year, which makes the age 0.
		assertEquals(today.get(Calendar.YEAR), ed.userPage.birthYear);
		assertEquals("0岁", text(ed.findViewById(R.id.age)));
		// A date before 1913 is moved up to the first day of that year.
		picker.updateDate(1900, 5, 5);
		assertEquals("1913-01-01", text(ed.findViewById(R.id.birth)));
	}

	@Test
	public void ownPageAgeAndAtMostFifteenPhotos() throws Exception {
		Calendar today = Calendar.getInstance();
		// The helpers of ProfileJobsTest are reused; pointing its host at this rule makes them
		// drive the same app.
		ProfileJobsTest jobs = new ProfileJobsTest();
		jobs.host = host;
		ServerClient me = jobs.person("me", "阿甲", 1);
		// The birthday is set on the server rather than on a UserFull, so the own page must
		// compute the age from the server's reply.
		me.request("update", "user", new JSONObject().put("birth_year", today.get(Calendar.YEAR) - 30)
				.put("birth_month", today.get(Calendar.MONTH) + 1).put("birth_day", today.get(Calendar.DAY_OF_MONTH)));
		for (int i = 1; i <= 15; i++) {
			me.request("addPhoto", "album", new JSONObject().put("uid", me.uid).put("url", AppHost.server().filesUrl() + "album/p" + i + ".jpg"));
		}
		HomeActivity home = jobs.myPage("me");
		assertEquals("30岁", text(home.findViewById(R.id.user_age_me)));
		// The cap is only checked once all fifteen photos are shown, and the dialog count is taken
		// before the click.
		host.waitFor("the album", () -> home.imagesLayout.getChildCount() == 15);
		int dialogs = ShadowDialog.getShownDialogs().size();
		host.click(home, R.id.addPhoto);
		assertEquals("相片数已经达到上限", AppHost.toast());
		// An unchanged dialog count shows that the full album opens no photo picker and only shows
		// the toast.
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
	}

	/**
	 * Casts the view to TextView, so it throws a ClassCastException for any other kind of view.
	 */
	static String text(android.view.View v) {
		return ((TextView) v).getText().toString();
	}
}
