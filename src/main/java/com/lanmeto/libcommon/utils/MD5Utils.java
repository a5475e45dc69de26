/*
 * Turns bytes into hexadecimal text. getMD5 hashes a string's default-charset bytes and returns
 * lowercase hex, and byteArrayToHex renders any array as uppercase hex.
 */
package com.lanmeto.libcommon.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Utils {

    public static String getMD5(String val) throws NoSuchAlgorithmException {
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        md5.update(val.getBytes());
        byte[] m = md5.digest();//计算摘要
        StringBuilder sb = new StringBuilder();
        // Each signed byte widens to an int. Negatives get 256 added, so -1 becomes ff, and values
        // under 16 get a leading zero, so every byte gives two digits.
        for (int i : m) {
            if (i < 0) {
                i += 256;
            } else if (i < 16) {
                sb.append("0");
            }
            sb.append(Integer.toHexString(i));
        }
        return sb.toString();
    }
    /**
     * byte类型数组转换为16进制
     */
    public static String byteArrayToHex(byte[] data) {  
        char[] out = new char[data.length << 1];  
        char[] toDigits = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',  
                'A', 'B', 'C', 'D', 'E', 'F' }; //用来将字节转换成 16 进制表示的字符  
        for (int i = 0, j = 0; i < data.length; i++) {  
          // The masked high nibble is shifted down to pick the first digit; 0x3C gives '3' then
          // 'C'.
          out[j++] = toDigits[(0xF0 & data[i]) >>> 4 ];  
          out[j++] = toDigits[0x0F & data[i]];  
        }  
        return new String(out);  
      }  
}
