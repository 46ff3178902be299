/*
 * Checks that the model classes passed in Intents survive writeToParcel and their CREATOR
 * unchanged. filled gives each public String field a distinct value, so two fields swapped while
 * reading cannot pass unnoticed. roundTrip writes and reads back, then requires the reader to
 * consume every byte written. assertSame compares field by field and descends into nested
 * Parcelable fields. Order nests User and Guide, and Recommend nests a Comment with a list of
 * media strings.
 */
package com.soltevo.findtour.traveller;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;
import android.os.Parcelable;

import com.soltevo.findtour.traveller.model.Comment;
import com.soltevo.findtour.traveller.model.Guide;
import com.soltevo.findtour.traveller.model.Order;
import com.soltevo.findtour.traveller.model.Recommend;
import com.soltevo.findtour.traveller.model.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;

/** The models that travel in Intents come back from a Parcel field for field, nested ones too. */
@RunWith(RobolectricTestRunner.class)
public class ModelParcelTest {

    /** Every String field gets its own value ("Class.field"), so a field read out of order shows. */
    private static <T> T filled(T model) throws Exception {
        // getFields sees only public fields, inherited ones included, so only public String
        // members get values; nested models and lists are set by the test itself.
        for (Field f : model.getClass().getFields()) {
            if (f.getType() == String.class && !Modifier.isStatic(f.getModifiers())) {
                // A String field f of Guide gets "Guide.f", so every field's value is unique
                // within the model.
                f.set(model, model.getClass().getSimpleName() + "." + f.getName());
            }
        }
        return model;
    }

    private static <T extends Parcelable> T roundTrip(T model, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        model.writeToParcel(parcel, 0);
        // The read must start from offset 0; without rewinding, the creator would read past the
        // written data.
        parcel.setDataPosition(0);
        T back = creator.createFromParcel(parcel);
        // Reading must stop exactly where writing ended; a creator that reads fewer or more values
        // than were written fails here even when the fields it read look right.
        assertEquals("all read", parcel.dataSize(), parcel.dataPosition());
        parcel.recycle();
        return back;
    }

    /**
     * Compares by value, not by identity despite the name: Parcelable fields are compared field by
     * field recursively, and anything else, lists included, goes through equals. A null expected
     * field takes the equals branch and requires null back.
     */
    private static void assertSame(Object expected, Object actual) throws Exception {
        for (Field f : expected.getClass().getFields()) {
            if (Modifier.isStatic(f.getModifiers())) continue;
            Object e = f.get(expected);
            Object a = f.get(actual);
            if (e instanceof Parcelable) {
                assertSame(e, a);
            } else {
                assertEquals(expected.getClass().getSimpleName() + "." + f.getName(), e, a);
            }
        }
    }

    @Test
    public void modelsSurviveAParcel() throws Exception {
        User user = filled(new User());
        assertSame(user, roundTrip(user, User.CREATOR));
        Guide guide = filled(new Guide());
        assertSame(guide, roundTrip(guide, Guide.CREATOR));

        Order order = filled(new Order());
        // Nested models are set after filled, which leaves non-String fields alone, so Order also
        // carries both nested Parcelables through the round trip.
        order.user = user;
        order.guide = guide;
        assertSame(order, roundTrip(order, Order.CREATOR));

        Comment comment = filled(new Comment());
        // Two entries make a dropped or reordered list element show up in the comparison.
        comment.medias = Arrays.asList("http://127.0.0.1/files/a.png", "http://127.0.0.1/files/b.png");
        assertSame(comment, roundTrip(comment, Comment.CREATOR));
        Recommend recommend = filled(new Recommend());
        recommend.comment = comment;
        assertSame(recommend, roundTrip(recommend, Recommend.CREATOR));
    }
}
