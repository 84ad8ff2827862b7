/*
 * Checks Coupon's natural ordering through Collections.sort: ascending by discount money. Savings
 * of 12.5, 0, 30 and 5 sort to b (0), d (5), a (12.5) and c (30), so the largest saving is last.
 */
package com.melvodor.client.android.entity;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/**
 * The order screens sort the usable coupons and take the last one as the default.
 */
public class CouponTest {

    /**
     * Sets only the id and the discount money, the only fields the sort order depends on here.
     */
    private static Coupon saving(String id, double money) {
        Coupon c = new Coupon();
        c.setId(id);
        c.setDiscountMoney(money);
        return c;
    }

    @Test
    public void sortingPutsTheBiggestSavingLast() {
        List<Coupon> list = new ArrayList<>();
        list.add(saving("a", 12.5));
        list.add(saving("b", 0));
        list.add(saving("c", 30));
        list.add(saving("d", 5));
        Collections.sort(list);
        assertEquals("b", list.get(0).getId());
        assertEquals("d", list.get(1).getId());
        assertEquals("a", list.get(2).getId());
        assertEquals("c", list.get(list.size() - 1).getId());
    }
}
