/*
 * Stand-in for the JPush SDK: the result of an SDK command. The app only names the type in a
 * callback it leaves empty.
 */
package cn.jpush.android.api;

public class CmdMessage {
}
