/*
 * Integer codes meant for combining with bitwise OR and testing with AND; TYPE_THREE equals
 * TYPE_ONE | TYPE_TWO, and each FLAG_ value has one bit set.
 */
package com.lanmeto.anyshare.zfive.util;

public interface ConstantsFlags {
    //以下这是一组对应位与或的值
    int TYPE_NONE = 0;// 0000 0000
    int TYPE_ONE = 1;// 0000 0001
    int TYPE_TWO = 2;// 0000 0010
    int TYPE_THREE = 3;// 0000 0011
    int TYPE_FOUR = 0x04;// 0000 0100
    //以下这是一组对应位与或的值
    int FLAG_SIXTEEN = 0x10;// 0001 0000
    int FLAG_EIGHT = 0x08;// 0000 1000
    int FLAG_TWO = 0x02;// 0000 0010
    int FLAG_ONE = 0x01;// 0000 0001

}
