/*
 * Produces identifiers: a device id for getDeviceInfo, random 16-character strings and upload task
 * numbers. getSameUUID first tries getWidevineId, which hashes the DRM device id with SHA-256 and
 * bytesToHex. If that yields nothing, it falls back to a UUID built from ANDROID_ID. One shared
 * Random serves the character helpers.
 */
package com.lanmeto.libcommon.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaDrm;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;

import java.security.MessageDigest;
import java.util.Random;
import java.util.UUID;

public class UUIDUtils {
    private static Random random = new Random();
    private static final char[] HEX_ARRAY = "0123456789ABCDEF".toCharArray();

    public static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        int v;
        for (int j = 0; j < bytes.length; j++) {
            // Masking with 0xFF turns the signed byte into 0 to 255, and the high nibble is
            // written first, so -1 becomes "FF" and 10 becomes "0A".
            v = bytes[j] & 0xFF;
            hexChars[j * 2] = HEX_ARRAY[v >>> 4];
            hexChars[j * 2 + 1] = HEX_ARRAY[v & 0x0F];
        }
        return new String(hexChars);
    }

    //生成随机数字和字母
    private static String createRandomNum() {
        return String.valueOf(random.nextInt(10));
    }
    private static String createRandomUpperLetter() {
        // 65 and 97 are the ASCII codes of 'A' and 'a', so these pick one of 26 letters.
        return String.valueOf((char) (random.nextInt(26) + 65));
    }
    private static String createRandomLowerLetter() {
        return String.valueOf((char) (random.nextInt(26) + 97));
    }

    public static String getRandomBundary() {
        StringBuilder sb = new StringBuilder();
        // Each of the 16 characters first picks digit, lower or upper letter with equal chance,
        // then a random member of that class.
        for (int i=0; i < 16; i++) {
            int type = random.nextInt(3);
            switch (type) {
                case 0:
                    sb.append(createRandomNum());
                    break;
                case 1:
                    sb.append(createRandomLowerLetter());
                    break;
                case 2:
                    sb.append(createRandomUpperLetter());
                    break;
            }
        }
        return sb.toString();
    }

    //寻找设备稳定并且唯一的标示
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getSameUUID(Context context) {
        String androidId;
        // Prefixing "" turns a null result into the text "null", so hashCode() below never sees
        // null.
        androidId =  "" + Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        //根据这个androidId获取一个唯一的uuid
        UUID uuid = new UUID(androidId.hashCode(),
                ((long) "null".hashCode() << 32) | "null".hashCode());
        // The fallback UUID's high 64 bits are the sign-extended hash of androidId and its low
        // bits are fixed, so it stays the same while ANDROID_ID does. A non-empty Widevine id
        // wins; it has 64 hex characters, and only the first 40 are returned.
        String widevineUuid = getWidevineId();
        if (TextUtils.isEmpty(widevineUuid)){
            return uuid.toString();
        }else {
            return widevineUuid.substring(0, 40);
        }
    }


    public static long getUploadTaskId() {
        // Adds any int, negatives included, to the current milliseconds, so the result can lie up
        // to about 24.8 days on either side of now.
        return System.currentTimeMillis() + new Random().nextInt();
    }

    /**
     * @return empty -> unable to obtain id using MediaDrm
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    public static String getWidevineId() {
        String widevineId = "";
        // If the scheme is unavailable or any step fails, MediaDrm or the digest throws; the
        // exception is printed and "" is returned.
        UUID WIDEVINE_UUID = new UUID(-0x121074568629b532L, -0x5c37d8232ae2de13L);
        MediaDrm wvDrm = null;
        try {
            wvDrm = new MediaDrm(WIDEVINE_UUID);

            final byte[] widevineIdBytes = wvDrm
                    .getPropertyByteArray(MediaDrm.PROPERTY_DEVICE_UNIQUE_ID);

            // SHA-256 摘要，转为 64 位十六进制字符串
            MessageDigest digest = null;
            // SHA-256 yields 32 bytes, which bytesToHex turns into 64 uppercase hex characters.
            digest = MessageDigest.getInstance("SHA-256");
            digest.update(widevineIdBytes);
            widevineId = bytesToHex(digest.digest());
        } catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            // close() exists from API 28, and older releases use release(). wvDrm stays null if
            // the constructor threw, so nothing is freed then.
            if(Build.VERSION.SDK_INT >=28) {
                if(wvDrm!=null){
                    wvDrm.close();
                }
            }
            else{
                if(wvDrm != null){
                    wvDrm.release();
                }
            }
        }
        return widevineId;
    }
}
