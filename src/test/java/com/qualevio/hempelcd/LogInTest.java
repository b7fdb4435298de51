package com.qualevio.hempelcd;

import org.junit.Test;

public class LogInTest extends AppTestBase {

    @Test
    public void seededUserReachesAssortment() {
        logIn(USER, PASS);
        waitForText("Nordcoat Primer 100 NP100");
    }
}
