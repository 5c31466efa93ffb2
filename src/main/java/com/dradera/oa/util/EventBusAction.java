/*
 * Integer codes naming event-bus actions; the values are distinct, so a receiver can switch on
 * them.
 */
package com.dradera.oa.util;

public class EventBusAction {
    public static final int EB_JUMP_01 =1;
    public static final int EB_JUMP_02 =2;
    public static final int EB_JUMP_03 =3;
    public static final int EB_SHOW_MSG_DIALOG =4;

    public static final int EB_SET_UNREAD_MSG_COUNT = 2305;//消息模块
}
