// Stand-in for the Tencent (QQ) open SDK's IUiListener (obfuscated com.tencent.tauth.b): the sign-in callback.
package com.tencent.tauth;

import org.json.JSONObject;

public interface b {
	void a(JSONObject response);

	void a(d error);

	void onCancel();
}
