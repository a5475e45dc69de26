/*
 * Integer codes held as public static final fields and split into three groups by blank lines.
 * Every value in the class is distinct, so each name can serve as its own switch case.
 */
package com.lanmeto.anyshare.zfive.global;

public class RequestCodes {
    public static final int ERROR_11111 = 11111;
    public static final int ERROR_6601 = 6601;
    public static final int ERROR_6611 = 6611;
    public static final int ERROR_6612 = 6612;
    public static final int ERROR_7701 = 7701;
    public static final int CODE_9 = 9;

    /**
     * The sequence 10008, 10009, 10011, 10012 skips 10010.
     */
    public static final int CODE_10008 = 10008;
    public static final int CODE_10009 = 10009;
    public static final int CODE_10011 = 10011;
    public static final int CODE_10012 = 10012;

    /**
     * In this group the first two digits repeat and the last digits count up within them, for
     * example 2201 to 2206 and 5501 to 5506.
     */
    public static final int CODE_1103 = 1103;
    public static final int CODE_2201 = 2201;
    public static final int CODE_2202 = 2202;
    public static final int CODE_2203 = 2203;
    public static final int CODE_2204 = 2204;
    public static final int CODE_2205 = 2205;
    public static final int CODE_2206 = 2206;
    public static final int CODE_3311 = 3311;
    public static final int CODE_3321 = 3321;
    public static final int CODE_3322 = 3322;
    public static final int CODE_3331 = 3331;
    public static final int CODE_3332 = 3332;
    public static final int CODE_3333 = 3333;
    public static final int CODE_4401 = 4401;
    public static final int CODE_5501 = 5501;
    public static final int CODE_5502 = 5502;
    public static final int CODE_5503 = 5503;
    public static final int CODE_5504 = 5504;
    public static final int CODE_5505 = 5505;
    public static final int CODE_5506 = 5506;
    public static final int CODE_88888 = 88888;

}
