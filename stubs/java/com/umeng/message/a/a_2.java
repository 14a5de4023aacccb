// Stand-in for the Umeng push agent type (com.umeng.message.a.a_2) that AppConfig holds; empty.
package com.umeng.message.a;

public class a_2 {
}
