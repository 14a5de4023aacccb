// Stand-in for the Umeng analytics agent (com.umeng.a.b): the two switches the app calls, doing nothing.
package com.umeng.a;

public class b {

    public static void a(boolean enabled) {
    }

    public static void b(boolean enabled) {
    }
}
