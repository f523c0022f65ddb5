// Stand-in for the Sina Weibo SDK's RequestListener (obfuscated com.c.a.a.b.h): the JSON answer of an API
// call, or its failure.
package com.c.a.a.b;

public interface h {
	void a(String response);

	void a(com.c.a.a.l e);
}
