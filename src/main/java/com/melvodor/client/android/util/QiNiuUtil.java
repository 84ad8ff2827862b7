/*
 * Uploads local images to a Qiniu bucket and signs each upload token on the device. uploadFile
 * runs one upload on a new thread under a generated key and reports through UploadListener.
 * uploadMutliFiles chains uploadFile calls one at a time, keeps its progress in the instance
 * fields index and urls, and reports one comma-joined result through UploadMutliListener. getToken
 * builds a one-hour put policy and signs it with HmacSHA1Encrypt.
 */
package com.melvodor.client.android.util;

import android.os.Handler;
import android.util.Log;

import com.qiniu.android.common.Zone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.qiniu.android.utils.UrlSafeBase64;

import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

public class QiNiuUtil {
    /**
     * 鉴权对象
     */
    private static String AccessKey = "YOUR_QINIU_ACCESS_KEY";

    /**
     * Used only as the HMAC key in getToken; unlike AccessKey, it never appears in the token
     * itself.
     */
    private static String SecretKey = "YOUR_QINIU_SECRET_KEY";

    private static String BucketName = "android";

    private static final String ENCODING = "UTF-8";

    private static final String MAC_NAME = "HmacSHA1";

    /**
     * Built for zone2 in the constructor; uploadFile rebuilds it if this public field has been set
     * to null.
     */
    public UploadManager uploadManager;
    public static String TAG = "QiNiu";
    /**
     * Batch state for uploadMutliFiles: urls collects each uploaded URL followed by a comma, and
     * index is the position of the file in flight. Both are reset on each call and shared by every
     * batch on this instance.
     */
    public String urls;
    public int index = 0;

    public QiNiuUtil() {
        Configuration config = new Configuration.Builder().zone(Zone.zone2).build();
        uploadManager = new UploadManager(config);
    }

    /**
     * A null filePath does nothing and calls no listener. Otherwise the upload runs on a new
     * thread with an empty progress handler. On success the listener gets "/" plus the key from
     * the reply, or "/" alone if that key can't be read.
     */
    public void uploadFile(final String filePath, final UploadListener uploadListener) {
        if (filePath != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (uploadManager == null) {
                        Configuration config = new Configuration.Builder().zone(Zone.zone2).build();
                        uploadManager = new UploadManager(config);
                    }
                    UploadOptions uploadOptions = new UploadOptions(null, null, false,
                            new UpProgressHandler() {
                                public void progress(String key, double percent) {
                                }
                            }, null);
                    // 上传文件
                    String stringFromTimeStamp = MD5Util.MD5(RequestParamsUtil.getTimeStamp());
                    // Stored path is "userfiles/" + MD5 of the timestamp + IMEI + ".jpg", whatever
                    // the file type.
                    String file_name = stringFromTimeStamp + RequestParamsUtil.getImei();
                    String file_path = "userfiles/" + file_name + ".jpg";
                    uploadManager.put(filePath, file_path, getToken(),
                            new UpCompletionHandler() {
                                public void complete(String key, ResponseInfo respInfo, JSONObject jsonData) {
                                    if (respInfo.isOK()) {
                                        print(jsonData.toString());
                                        String url = "";
                                        try {
                                            url = jsonData.getString("key");
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        uploadListener.onUploadSuccess("/" + url);
                                    } else {
                                        print(respInfo.error);
                                        uploadListener.onUploadFail(new Error("上传失败" + respInfo.error));
                                    }
                                }
                            }, uploadOptions);
                }
            }).start();
        }
    }

    /**
     * Uploads files strictly in order. Each success appends its URL, advances index and, if files
     * remain, posts the next uploadFile one second later, reusing the same listener. After the
     * last file the trailing comma is cut, so "/a.jpg,/b.jpg," becomes "/a.jpg,/b.jpg". The first
     * failure stops the chain and is reported once. A null or empty list does nothing and calls no
     * listener.
     */
    public void uploadMutliFiles(final List<String> filesUrls, final UploadMutliListener uploadMutliListener) {
        urls = "";
        index = 0;
        if (filesUrls != null && filesUrls.size() > 0) {
            uploadFile(filesUrls.get(index), new UploadListener() {
                @Override
                public void onUploadSuccess(String url) {
                    Log.d(TAG, "第" + (index + 1) + "张:" + url + "\t上传成功!");
                    index += 1;
                    urls += (url);
                    urls += (",");
                    if (index < filesUrls.size()) {
                        final UploadListener o = this;
                        // new Handler() binds to the Looper of the thread running this callback,
                        // so that thread must have one.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                uploadFile(filesUrls.get(index), o);
                            }
                        }, 1000L);
                    } else {
                        Log.d(TAG, "所有图片上传完成： url为" + urls.substring(0, urls.length() - 1));
                        uploadMutliListener.onUploadMutliSuccess(urls.substring(0, urls.length() - 1));
                    }
                }

                @Override
                public void onUploadFail(Error error) {
                    // index still points at the failed file here, since it only advances on
                    // success.
                    print("第" + (index + 1) + "张上传失败!" + filesUrls.get(index));
                    uploadMutliListener.onUploadMutliFail(error);
                }
            });
        }
    }

    public static void print(String msg) {
        Log.d("qiniu", msg);
    }

    /**
     * The policy expires one hour ahead: deadline is the current time in seconds plus 3600, so
     * 1000 s now gives 4600. The policy JSON is URL-safe Base64 encoded and signed with SecretKey,
     * and the token is AccessKey:encodedSign:encodedPutPolicy. If signing throws, sign stays an
     * empty array and a token is still returned.
     */
    public static String getToken() {
        JSONObject put_policy = new JSONObject();
        final long deadline = System.currentTimeMillis() / 1000 + 3600;
        try {
            put_policy.put("deadline", deadline);
            put_policy.put("scope", BucketName);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String encodedPutPolicy = UrlSafeBase64.encodeToString(put_policy
                .toString().getBytes());
        byte[] sign = new byte[0];
        try {
            sign = HmacSHA1Encrypt(encodedPutPolicy, SecretKey);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String encodedSign = UrlSafeBase64.encodeToString(sign);
        return AccessKey + ':' + encodedSign + ':' + encodedPutPolicy;
    }

    /**
     * 使用 HMAC-SHA1 签名方法对对encryptText进行签名
     *
     * @param encryptText 被签名的字符串
     * @param encryptKey  密钥
     */
    public static byte[] HmacSHA1Encrypt(String encryptText, String encryptKey)
            throws Exception {
        byte[] data = encryptKey.getBytes(ENCODING);
        // 根据给定的字节数组构造一个密钥,第二参数指定一个密钥算法的名称
        SecretKeySpec secretKey = new SecretKeySpec(data, MAC_NAME);
        // 生成一个指定 Mac 算法 的 Mac 对象
        Mac mac = Mac.getInstance(MAC_NAME);
        // 用给定密钥初始化 Mac 对象
        mac.init(secretKey);
        byte[] text = encryptText.getBytes(ENCODING);
        // 完成 Mac 操作
        return mac.doFinal(text);
    }


    /**
     * The batch callback receives either the comma-joined URLs or the error of the first file that
     * failed.
     */
    public interface UploadMutliListener {
        void onUploadMutliSuccess(String urls);

        void onUploadMutliFail(Error error);
    }

    public interface UploadListener {
        void onUploadSuccess(String url);

        void onUploadFail(Error error);
    }
}
