/*
 * Callback given to ShareSender for the sinaBound share; both of its overloads have empty bodies.
 */
package com.taldatec.yueta.wishing;

class SendWishCallback implements com.c.a.a.b.h {
	final SendWishRunnable owner;

	SendWishCallback(SendWishRunnable owner) {
		this.owner = owner;
	}

	@Override
	public void a(com.c.a.a.l response) {
	}

	@Override
	public void a(String response) {
	}
}
