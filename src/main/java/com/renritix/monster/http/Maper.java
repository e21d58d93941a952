/*
 * Builds a HashMap from alternating keys and values, the first argument being the first key.
 */
package com.renritix.monster.http;

import java.util.HashMap;
import java.util.Map;

public class Maper {
    private Maper() {
    }

    public static Map<Object, Object> of(Object... objects) {
        Map<Object, Object> data = new HashMap<>();
        int len = objects.length;
        // The count must be even: an odd count throws ArrayIndexOutOfBoundsException at the last
        // key. A repeated key keeps its last value.
        for (int i = 0; i < len; i = i + 2) {
            data.put(objects[i], objects[i + 1]);
        }
        return data;
    }

    public static void main(String[] args) {
        Map<Object, Object> m = Maper.of(new Object[]{"a", 1, "b", "hello world!", 1, 1}, "11");
        System.out.println("m = " + m);
        System.out.println(m.get(1));
    }

}
