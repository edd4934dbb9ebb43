/*
 * Returns usage stats for the last 24 hours at daily granularity, and never returns null.
 */
package com.zc.jxcrtech.android.appmarket.utils;

import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用使用情况；没有"有权查看使用情况"权限时为空列表
 */
public class UStats {

	public static List<UsageStats> getUsageStatsList(Context context) {
		UsageStatsManager usm = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
		long now = System.currentTimeMillis();
		// 24 * 60 * 60 * 1000L is 86,400,000 ms, one day back from now.
		List<UsageStats> list = usm.queryUsageStats(UsageStatsManager.INTERVAL_DAILY,
				now - 24 * 60 * 60 * 1000L, now);
		return list == null ? new ArrayList<UsageStats>() : list;
	}
}
