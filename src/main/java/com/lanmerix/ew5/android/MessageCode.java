/*
 * Integer codes carried in Message.what; ecHandler.handleMessage acts on GETUUID, SEND_MESSAGE1
 * and SEND_MESSAGE2.
 */
package com.lanmerix.ew5.android;

/*
 * ecHandler 接收并响应的消息码
 * */
public class MessageCode
{
    public static final int SEND_MESSAGE1 = 102;
    public static final int SEND_MESSAGE2 = 103;
    public static final int GETUUID = 104;
    public static final int ALIPAYINSTALL = 105;
    public static final int SEND_UPDATE = 106;
    public static final int SEND_NOTICE = 107;
}
