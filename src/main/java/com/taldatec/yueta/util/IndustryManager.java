/*
 * Maps an English industry key to its Chinese name and an icon resource. The constructor reads the
 * industry_eng and industry_chs string arrays and, when their lengths match, fills both maps by
 * position: the i-th key gets the i-th Chinese name and the i-th entry of the fixed icon array.
 * getInstance keeps one instance built from the first non-null context and returns null while none
 * exists and the context is null.
 */
package com.taldatec.yueta.util;

import android.content.Context;

import com.taldatec.yueta.R;

import java.util.HashMap;

/**
 * 行业转换中英文工具类,可以获取到中文行业名称和对应的Icon
 */

public class IndustryManager {

    String[] engNames;
    String[] chsNames;
    /**
     * Pairing is by index, so this order must follow the order of the industry_eng array.
     */
    Integer[] icons = {R.drawable.icon_job_1, R.drawable.icon_job_2,
            R.drawable.icon_job_3, R.drawable.icon_job_4,
            R.drawable.icon_job_5, R.drawable.icon_job_6,
            R.drawable.icon_job_7, R.drawable.icon_job_8,
            R.drawable.icon_job_9, R.drawable.icon_job_10,
            R.drawable.icon_job_11, R.drawable.icon_job_12};
    Context context;
    HashMap industryNames = new HashMap<String, String>();
    HashMap iconMap = new HashMap<String, Integer>();
    static IndustryManager instance = null;

    public IndustryManager(Context context) {
        if (context != null) {
            this.context = context;
            engNames = this.context.getResources().getStringArray(
                    R.array.industry_eng);
            chsNames = this.context.getResources().getStringArray(
                    R.array.industry_chs);
            // If either array is null or their lengths differ, both maps stay empty and every
            // lookup returns null.
            if (engNames != null && chsNames != null
                    && engNames.length == chsNames.length) {
                int len = engNames.length;
                for (int i = 0; i < len; i++) {
                    industryNames.put(engNames[i], chsNames[i]);
                    iconMap.put(engNames[i], icons[i]);
                }
            }
        }
    }

    public static IndustryManager getInstance(Context context) {
        if (instance == null) {
            if (context == null) {
                return null;
            }
            instance = new IndustryManager(context);
        }

        return instance;
    }

    /**
     * A null key returns -1, while a key that is not in the map returns null, so callers must
     * handle both.
     */
    public Integer getIcon(String engName) {
        if (engName != null) {
            Integer inegerValue = (Integer) iconMap.get(engName);
            return inegerValue;
        }
        return -1;
    }

    /**
     * A null key returns an empty string, while a key that is not in the map returns null.
     */
    public String getChineseName(String engName) {
        if (engName != null) {
            String chinese = (String) industryNames.get(engName);
            return chinese;
        }
        return "";
    }
}
