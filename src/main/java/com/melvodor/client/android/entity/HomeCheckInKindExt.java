/*
 * Turns a session's status code into one of three check-in kinds, or null. Only the status and
 * business id from SessionInfo are read; the result's type tells the caller which case applies.
 */
package com.melvodor.client.android.entity;

public class HomeCheckInKindExt {
    /**
     * Examples: status 1 gives Welcome; status 2 with id "a" gives Roommate("a"); status 3 or 4
     * with id "a" gives Dorm("a"); status 2, 3 or 4 with a null id, or any other status, gives
     * null.
     */
    public static HomeCheckInKind initWithSessionInfo(SessionInfo info) {
        HomeCheckInKind result = null;
        // info must not be null, since its status is read with no check.
        switch(info.getStatus()){
            case 1://等待填写入住信息
                result = new Welcome();
                break;
            case 2://离宿舍入驻时间超过1个月
                if (info.getBusinessId() != null) {
                    result = new Roommate(
                            info.getBusinessId()
                    );
                }
                break;
            // Falls through into case 4 because no break follows, so statuses 3 and 4 both produce
            // Dorm.
            case 3://成功入住
            case 4://离入驻时间1个月
                if (info.getBusinessId() != null) {
                    result = new Dorm(
                            info.getBusinessId()
                    );
                }
                break;
            default:
                break;
        }

        return  result;
    }

    /**
     * The business id is final, so it is fixed at construction and cannot be reassigned.
     */
    public static class Dorm implements HomeCheckInKind {
        public final String businessID;
        public Dorm(String businessID) { this.businessID = businessID; }
    }

    public static class Roommate implements HomeCheckInKind {
        public final String businessID;
        public Roommate(String businessID) { this.businessID = businessID; }
    }

    public static class Welcome implements HomeCheckInKind {
    }
}
