package com.melvodor.client.android.service.amap;

/**
 * Route types; getValue returns the fixed integer code, which does not depend on declaration
 * order.
 */
public enum RouteKind {
    DRIVE(0),//驾车
    BUS(1),//公交
    WALK(2),//步行
    BIKE(3),//单车
    TRAIN(4),//火车
    COACH(5);//客车
    private final int value;

    RouteKind(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
