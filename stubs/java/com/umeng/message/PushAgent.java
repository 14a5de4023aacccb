// Stand-in for the Umeng push agent type that AppConfig holds; empty.
package com.umeng.message;

/**
 * Umeng's PushAgent is obtained through getInstance(Context); this stub has no methods at all,
 * only the implicit constructor.
 */
public class PushAgent {
}
