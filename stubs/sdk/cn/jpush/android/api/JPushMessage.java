/*
 * Stand-in for the JPush SDK: the result of a tag, alias or mobile number operation. The app only
 * names the type in callbacks that do nothing.
 */
package cn.jpush.android.api;

public class JPushMessage {
}
