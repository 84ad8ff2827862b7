// Stand-in for com.megvii.faceidiol.sdk.manager.UserDetectConfig (Megvii ID-card SDK, not served): holds the settings it is given.
package com.megvii.faceidiol.sdk.manager;

/**
 * ID-card capture settings: screen direction and which sides to capture.
 */
public class UserDetectConfig {
    private int screenDirection;
    private int captureImage;

    public void setScreenDirection(int screenDirection) {
        this.screenDirection = screenDirection;
    }

    public void setCaptureImage(int captureImage) {
        this.captureImage = captureImage;
    }
}
