/*
 * Loads a card-prefix table from the bank_info.txt asset once, in the constructor, and finds the
 * bank for a card number by matching its prefix.
 */
package com.melvodor.client.android.util;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melvodor.client.android.entity.BankInfo;

import java.lang.reflect.Type;
import java.util.List;

public class BankHelper {

    public List<BankInfo> mList;

    public BankHelper(Context context) {
        String json = ViewHelper.getFromAssets(context, "bank_info.txt");

        Type type = new TypeToken<List<BankInfo>>() {
        }.getType();

        mList = new Gson().fromJson(json, type);
    }

    /**
     * 从银行卡号中获取卡片信息
     * 卡号以某一个卡bin开头,则返回对应的银行信息
     *
     * @param bankNo 银行卡号
     */
    public BankInfo getBankInfo(String bankNo) {
        if (StringUtil.isEmpty(bankNo)) {
            return null;
        }

        if (mList == null || mList.isEmpty()) {
            return null;
        }

        BankInfo info = null;

        // The first match wins, so list order decides between overlapping prefixes: if 12 comes
        // before 1234, a number starting 1234 returns the 12 entry. Returns null for an empty
        // number, an empty table or no match.
        for (int i = 0; i < mList.size(); i++) {
            if (bankNo.startsWith(mList.get(i).getCard_prefix())) {
                info = mList.get(i);
                break;
            }
        }
        return info;
    }
}
