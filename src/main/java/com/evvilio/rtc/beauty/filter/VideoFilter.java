/*
 * Lists the video filter kinds; a bare enum with no behaviour.
 */
package com.evvilio.rtc.beauty.filter;

public class VideoFilter {
    public enum FilterType {
        Normal, BilateralBlur, BeautyFace, BeautyFaceHigh
    }
}
