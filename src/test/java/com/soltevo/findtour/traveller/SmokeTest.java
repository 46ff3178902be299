package com.soltevo.findtour.traveller;

import static org.junit.Assert.assertEquals;

import com.soltevo.findtour.traveller.model.Order;
import com.soltevo.findtour.traveller.model.User;

import org.junit.Test;

public class SmokeTest extends AppTestBase {
    @Test
    public void travellerAndOrder() {
        User u = newTraveller();
        Order o = newOrder(u, "1", "2027-01-01", "2027-01-02");
        assertEquals("1", o.getStatus());
    }
}
