/*
 * Round-trips a JoinOptions through a Parcel and checks equality, its toString and that reading
 * consumes exactly what was written.
 */
package com.google.android.gms.cast;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

@RunWith(RobolectricTestRunner.class)
public class JoinOptionsTest {

    @Test
    public void joinOptionsWrittenToAParcelComeBackEqual() {
        JoinOptions invisible = new JoinOptions(2);
        Parcel parcel = Parcel.obtain();
        invisible.writeToParcel(parcel, 0);
        // Reading starts at the current position, which is at the end after writing.
        parcel.setDataPosition(0);

        JoinOptions read = JoinOptions.CREATOR.createFromParcel(parcel);
        assertEquals(invisible, read);
        assertNotEquals(new JoinOptions(), read);
        assertEquals("joinOptions(connectionType=INVISIBLE)", read.toString());
        // Equal size and position mean every written byte was read and no more.
        assertEquals(parcel.dataSize(), parcel.dataPosition());
        parcel.recycle();
    }
}
