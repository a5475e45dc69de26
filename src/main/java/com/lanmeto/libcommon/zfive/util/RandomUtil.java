/*
 * Produces random values: 16-character strings mixing digits with lower- and upper-case letters,
 * UUID strings, and a long made by offsetting the current millisecond clock by a random int. The
 * string helpers all draw from one static Random shared by every caller.
 */
package com.lanmeto.libcommon.zfive.util;

import java.util.Random;
import java.util.UUID;

public class RandomUtil {

    private static Random random = new Random();

    /**
     * 随机生成小写字母
     */
    private static String randomLowerLetter() {
        // 'a' plus 0..25 gives 97..122, which fits in a byte, so both casts leave the letter
        // unchanged; the upper-case helper works the same way from 65.
        return String.valueOf((char) (byte) (random.nextInt(26) + 'a'));
    }

    /**
     * 随机生成数字
     */
    private static String randomDigit() {
        return String.valueOf((random.nextInt(10)));
    }

    /**
     * 随机生成大写字母
     */
    private static String randomUpperLetter() {
        return String.valueOf((char) (byte) (random.nextInt(26) + 'A'));
    }

    /**
     * 随机生成16位字符，大小写、数字全有
     */
    public static String randomString(){
        String str = "";
        StringBuilder sb = new StringBuilder();
        for(int i=0;i<16;i++){
            // Each of the 16 positions first picks one of three classes with equal odds, so about
            // a third of the characters are digits rather than 10 in 62.
            switch (random.nextInt(3)){
                case 0:
                    str = randomDigit();
                    break;
                case 1:
                    str = randomLowerLetter();
                    break;
                case 2:
                    str = randomUpperLetter();
                    break;
            }
            sb.append(str);
        }
        return sb.toString();
    }

    /**
     * 随机uuid
     */
    public static String randomUuid(){
        return UUID.randomUUID().toString();
    }

    /**
     * 随机数字（当前时间戳加随机数）
     */
    public static long timeBasedId() {
        long timestamp = System.currentTimeMillis();
        Random random = new Random();
        int randomComponent = random.nextInt();
        // The random int may be negative, so the result can land up to about 2^31 ms (roughly 24.8
        // days) before or after the current time.
        return timestamp + randomComponent;
    }

}
