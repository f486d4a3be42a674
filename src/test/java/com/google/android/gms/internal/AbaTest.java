/*
 * Checks that aba's a, run on two zb objects filled from the same seeded Random, leaves them with
 * equal field values that differ from a fresh fill.
 */
package com.google.android.gms.internal;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

public class AbaTest {

    private static zb start() throws IllegalAccessException {
        zb state = new zb();
        Random random = new Random(17);
        // Each declared field gets the next nextLong of seed 17, so every call fills an object
        // alike; setLong throws if a field cannot take a long.
        for (Field field : zb.class.getDeclaredFields()) {
            field.setLong(state, random.nextLong());
        }
        return state;
    }

    private static List<Long> values(zb state) throws IllegalAccessException {
        List<Long> values = new ArrayList<>();
        for (Field field : zb.class.getDeclaredFields()) {
            values.add(field.getLong(state));
        }
        return values;
    }

    @Test
    public void aRoundChangesTheSameStartTheSameWay() throws Exception {
        zb first = start();
        zb second = start();
        new aba(first).a(new byte[16], new byte[16]);
        new aba(second).a(new byte[16], new byte[16]);

        assertEquals(values(first), values(second));
        // start() again gives the untouched values, so the call must have changed at least one
        // field.
        assertNotEquals(values(start()), values(first));
    }
}
