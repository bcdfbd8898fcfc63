package com.cyvenor.fusion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlatformJobsTest {

    private GameHarness game;

    @Before
    public void setUp() throws Exception {
        game = new GameHarness();
    }

    @Test
    public void initAndLogin() {
        String init = game.initialize(true);
        assertTrue(init, init.startsWith("100001|"));
        String login = game.login();
        assertTrue(login, login.contains("u_player1"));
    }
}
