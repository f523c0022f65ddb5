/*
 * Pairs a total count with a list of items in one Serializable object.
 */
package com.taldatec.yueta.wishing;

import java.io.Serializable;
import java.util.List;

public class CommentListHolder implements Serializable {
	int total;
	public List items;

	public CommentListHolder(int total, List items) {
		this.total = total;
		this.items = items;
	}
}
