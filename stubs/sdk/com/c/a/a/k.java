// Stand-in for the Sina Weibo SDK's WeiboDialogError (obfuscated com.c.a.a.k): an error of the sign-in dialog.
package com.c.a.a;

public class k extends Exception {
}
