// Stand-in for the analytics SDK's AnalyticsAgent: page views are not reported anywhere (does nothing).
package com.stats.analytics;

import android.content.Context;

public class AnalyticsAgent {
	public static void pageStart(Context context) {
	}

	public static void pageEnd(Context context) {
	}
}
