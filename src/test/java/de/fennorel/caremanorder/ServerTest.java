package de.fennorel.caremanorder;

import org.junit.After;
import org.junit.Before;

import stubserver.StubServer;

/**
 * Base of the tests that talk to the stand-in servers: started before each test, with the app's
 * settings pointing at it, and stopped after it.
 */
public abstract class ServerTest {

    protected StubServer server;

    @Before
    public void startStubServer() throws Exception {
        server = TestSupport.startServer();
    }

    @After
    public void stopStubServer() {
        server.stop();
    }
}
