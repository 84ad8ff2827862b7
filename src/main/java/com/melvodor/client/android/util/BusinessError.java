/*
 * Carries a response code alongside its message; being an Error and not an Exception, it escapes
 * catch (Exception) blocks.
 */
package com.melvodor.client.android.util;

/**
 * 业务异常类,继承自{@link Error}
 * code:表示appMsg的回应代码
 * msg:为appMsg提供的回应内容
 */
public class BusinessError extends Error {

    public final String code;

    public BusinessError(String code, String msg) {
        super(msg);
        this.code = code;
    }
}
