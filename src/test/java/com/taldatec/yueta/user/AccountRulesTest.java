/*
 * Checks the rules the account screens apply on their own: which email addresses registration
 * accepts, misspelt common domains included; how the nick field keeps to 30 GBK bytes while
 * typing; and the order of the password-change checks. Screens start directly from the rule's host
 * rather than from the launcher, and typing goes one character at a time at the cursor, as a
 * keyboard does.
 */
package com.taldatec.yueta.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.taldatec.yueta.AppHost;
import com.taldatec.yueta.R;
import com.taldatec.yueta.util.Utils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the account jobs rest on: the email check, the nick's byte limit, the new password's checks. */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {
	@Rule
	public AppHost host = new AppHost();

	@Test
	public void emailCheckRefusesLookAlikeDomains() {
		assertTrue(UserRegistActivity.isValidEmail("amy.lee-1@mail.example.com"));
		// Case does not matter for accepted addresses, and an uppercase misspelt domain is still
		// refused.
		assertTrue(UserRegistActivity.isValidEmail("Amy@QQ.COM"));
		assertTrue(UserRegistActivity.isValidEmail("amy@gmail.com"));
		for (String refused : new String[] {"amy@example.con", "amy@example.cm", "amy@gmial.com", "amy@gamil.com",
				"amy@gmai.com", "AMY@GMAIL.CON"}) {
			assertFalse(refused, UserRegistActivity.isValidEmail(refused));
		}
		for (String malformed : new String[] {"amy", "amy@", "@example.com", "amy@example", "amy lee@example.com",
				"amy@@example.com"}) {
			assertFalse(malformed, UserRegistActivity.isValidEmail(malformed));
		}
	}

	@Test
	public void nickKeepsToThirtyGbkBytes() {
		// GBK counts an ASCII character as one byte and a Chinese one as two: 1+1+2+2+1 = 7.
		assertEquals(7, Utils.getGbkByteLength("ab一二c"));
		UserInfoFillActivity fill = host.start(new Intent(host.app(), UserInfoFillActivity.class));
		EditText nick = fill.nickNameEdit;
		// Thirty-one ASCII characters pass the 30-byte cap by one, so the last one typed is
		// dropped.
		typeKeys(nick, "abcdefghijklmnopqrstuvwxyz01234");
		assertEquals("abcdefghijklmnopqrstuvwxyz0123", nick.getText().toString());

		nick.setText("abcdefghijklmnopqrstuvwxyz012");
		// At 29 bytes a two-byte character would make 31, so it is refused whole and the text
		// stays as it was.
		nick.setSelection(29);
		typeKeys(nick, "一");
		assertEquals("abcdefghijklmnopqrstuvwxyz012", nick.getText().toString());

		nick.setText("一二三四五六七八九十一二三四五");
		// Fifteen Chinese characters already fill 30 bytes; an X typed at position 2 is taken out
		// again, so the refusal does not depend on where the cursor is.
		nick.setSelection(2);
		typeKeys(nick, "X");
		assertEquals("the character typed is the one taken out", "一二三四五六七八九十一二三四五", nick.getText().toString());
	}

	@Test
	public void newPasswordChecks() {
		Activity change = host.start(new Intent(host.app(), UserChangePasswordActivity.class));
		// The checks run in this order: empty old password, empty new one, mismatch, then length;
		// each toast names the first that fails, and the screen stays open.
		assertEquals("旧密码不能为空", save(change, "", "newpass1", "newpass1"));
		assertEquals("新密码不能为空", save(change, "secret1", "", ""));
		assertEquals("新密码和重复密码不一致", save(change, "secret1", "newpass1", "newpass2"));
		assertEquals("新密码不少于6位数字、字母或字符", save(change, "secret1", "new12", "new12"));
		assertFalse(change.isFinishing());
	}

	private String save(Activity change, String old, String fresh, String repeat) {
		host.type(change, R.id.old_edit, old);
		host.type(change, R.id.new_edit, fresh);
		host.type(change, R.id.repeat_edit, repeat);
		host.click(change, "保存");
		return AppHost.toast();
	}

	/** Types as a keyboard does: one character at a time at the cursor of the focused field. */
	private static void typeKeys(EditText edit, String text) {
		edit.requestFocus();
		shadowOf((Activity) edit.getContext()).setCurrentFocus(edit);
		for (char ch : text.toCharArray()) {
			edit.getText().insert(edit.getSelectionStart(), String.valueOf(ch));
		}
	}
}
