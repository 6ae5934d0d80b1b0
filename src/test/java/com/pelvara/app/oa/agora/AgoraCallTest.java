package com.pelvara.app.oa.agora;

import com.lanritor.contact.ContactManager;
import com.pelvara.host.AppTest;

import org.junit.After;
import org.junit.Before;

/** The call tests' base: no call of a former test left open, nor its address book, before and after each test. */
abstract class AgoraCallTest extends AppTest {

    @Before
    public void noCallYet() {
        AgoraSeeds.noCall();
        ContactManager.release();
    }

    @After
    public void endCall() {
        AgoraSeeds.noCall();
        ContactManager.release();
    }
}
