/*
 * Builds device identifiers and random strings. getDeviceId prefers getDrmDeviceId, which hashes
 * the unique-id property of the MediaDrm created for WIDEVINE_UUID with SHA-256 and hex-encodes it
 * through bytesToHex. When that yields an empty string, getDeviceId falls back to a UUID derived
 * from ANDROID_ID. The random helpers share one Random instance.
 */
package com.lanmeto.anyshare.zfive.util;

import android.content.Context;
import android.media.MediaDrm;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;

import java.security.MessageDigest;
import java.util.Random;
import java.util.UUID;

public class DeviceIdUtils {

    private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();
    private static Random random = new Random();

    public static String getDeviceId(Context c) {

        // Concatenating with an empty string turns a null result into the text "null", so the
        // hashCode call below never gets null.
        String androidId = "" + Settings.System.getString(c.getContentResolver(), Settings.Secure.ANDROID_ID);

        // 由 ANDROID_ID 生成 UUID，"null".hashCode() 是字符串 "null" 的hash值
        UUID deviceUuid = new UUID(androidId.hashCode(), ((long) "null".hashCode() << 32) | "null".hashCode());


        String widevineId = getDrmDeviceId();


        if (TextUtils.isEmpty(widevineId)) {
            return deviceUuid.toString();

        }
        // The SHA-256 hex string is 64 characters long; only its first 40 are returned.
        return widevineId.substring(0, 40);
    }

    //产生一个随机数字（0-9）
    private static String randomDigit() {
        return String.valueOf(random.nextInt(10));//random生成10以内的随机数
    }

    //产生随机大写字母
    private static String randomUpperLetter() {
        return String.valueOf((char) ((byte) (random.nextInt(26) + 65)));//26个字母，65是A的assic码
    }

    //产生随机小写字母
    private static String randomLowerLetter() {
        // nextInt(26) + 97 spans 97 to 122, the codes of 'a' to 'z'.
        return String.valueOf((char) ((byte) (random.nextInt(26) + 97)));
    }

    //产生16位随机（数字，大小写随机）
    public static String randomMixedString() {
        StringBuilder mixed = new StringBuilder();
        for (int i = 0; i < 16; i++) {
            // Each of the 16 characters is picked as a digit, a lowercase letter or an uppercase
            // letter with equal odds.
            int count = random.nextInt(3);
            switch (count) {

                case 0:
                    mixed.append(randomDigit());
                    break;
                case 1:
                    mixed.append(randomLowerLetter());
                    break;
                case 2:
                    mixed.append(randomUpperLetter());

                default:
                    break;
            }
        }

        return mixed.toString();
    }


    public static String randomUuid() {
        return UUID.randomUUID().toString();
    }


    /**
     * Returns the SHA-256 hex string of the Widevine device unique id, or
     * an empty string if it is not available.
     */
    @RequiresApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public static String getDrmDeviceId() {

        final UUID WIDEVINE_UUID = new UUID(-0x121074568629b532L, -0x5c37d8232ae2de13L);
        MediaDrm wvDrm = null;

        try {
            wvDrm = new MediaDrm(WIDEVINE_UUID);
            byte[] wvId = wvDrm.getPropertyByteArray(MediaDrm.PROPERTY_DEVICE_UNIQUE_ID);
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(wvId);
            String widevineId = bytesToHex(digest.digest());
            return widevineId;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // This finally block also runs after the return above, so the MediaDrm is freed on
            // success and on failure; API 28 and up use close, older levels use release.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                if (wvDrm != null) {
                    wvDrm.close();
                }
            } else {
                if (wvDrm != null) {
                    wvDrm.release();
                }
            }

        }

        // Reached only when creating the MediaDrm, reading the property or hashing threw.
        return "";
    }

    public static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            // Masking with 0xFF keeps negative bytes in 0 to 255 so the table indexes stay valid;
            // byte 0xAB gives 171, whose high nibble 10 maps to 'A' and low nibble 11 to 'B'.
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = HEX_DIGITS[v >>> 4];
            hexChars[j * 2 + 1] = HEX_DIGITS[v & 0x0F];
        }
        return new String(hexChars);
    }

}
