// Stand-in for the Sina Weibo SDK's WeiboAuthListener (obfuscated com.c.a.a.g): the sign-in callback.
package com.c.a.a;

import android.os.Bundle;

public interface g {
	void a(Bundle values);

	void a(l e);

	void a(k e);

	void onCancel();
}
