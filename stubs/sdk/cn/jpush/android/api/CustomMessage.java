/*
 * Stand-in for the JPush SDK: a custom (in-app) message. The app only names the type in a callback
 * it leaves empty.
 */
package cn.jpush.android.api;

public class CustomMessage {
}
