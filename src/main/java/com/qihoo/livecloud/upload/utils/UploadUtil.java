package com.qihoo.livecloud.upload.utils;

import android.util.Base64;

import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Upload tokens: "ak:signature:policy", where the policy (URL-safe Base64 JSON) names the bucket,
 * the file, its size, an expiry one hour ahead and, for block uploads, the number of queues, and
 * the signature is the URL-safe Base64 HMAC-SHA1 of the policy with sk.
 */
public class UploadUtil {
    private static final int FLAGS = Base64.URL_SAFE | Base64.NO_WRAP;

    public static String getFormToken(File file, String bucket, String ak, String sk) {
        return getBlockToken(file, bucket, 0, ak, sk);
    }

    public static String getBlockToken(File file, String bucket, int queueNum, String ak, String sk) {
        try {
            JSONObject policy = new JSONObject();
            policy.put("bucket", bucket);
            policy.put("object", file.getName());
            policy.put("size", file.length());
            policy.put("deadline", System.currentTimeMillis() / 1000 + 3600);
            if (queueNum > 0) {
                policy.put("queue", queueNum);
            }
            String encoded = Base64.encodeToString(policy.toString().getBytes(StandardCharsets.UTF_8), FLAGS);
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(sk.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            String sign = Base64.encodeToString(mac.doFinal(encoded.getBytes(StandardCharsets.UTF_8)), FLAGS);
            return ak + ":" + sign + ":" + encoded;
        } catch (Exception e) {
            return null;
        }
    }
}
