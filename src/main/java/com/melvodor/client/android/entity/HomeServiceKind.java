/*
 * Lists the home-screen service entries and maps each one to an image resource name and a display
 * label. Both methods switch on this constant and return a fixed string.
 */
package com.melvodor.client.android.entity;

public enum HomeServiceKind {
    SERVICE,//客服
    LOCK,//智能门锁
    REPAIR,//我要报修
    POWER,//水电气费
    PARKING,//停车月卡
    ;

    /**
     * Returns a drawable name string, not a resource id, so the caller must resolve it. Each
     * constant has a case, so the null initial value is returned only if a constant is added
     * without a case.
     */
    public String  imageName() {
        String result = null;
        switch (this){
            case SERVICE:
                result = "icon_color_service";
                break;
            case LOCK:
                result = "icon_color_lock";
                break;
            case REPAIR:
                result = "icon_color_repair";
                break;
            case POWER:
                result = "icon_color_power";
                break;
            case PARKING:
                result = "icon_color_parking";
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * Starts from "" rather than null, so a constant without a case yields an empty label instead
     * of null.
     */
    public String nameTxt() {
        String result = "";
        switch (this){
            case SERVICE:
                result = "客服";
                break;
            case LOCK:
                result = "智能门锁";
                break;
            case REPAIR:
                result = "报修";
                break;
            case POWER:
                result = "水电";
                break;
            case PARKING:
                result = "停车月卡";
                break;
            default:
                break;
        }
        return result;
    }
}
