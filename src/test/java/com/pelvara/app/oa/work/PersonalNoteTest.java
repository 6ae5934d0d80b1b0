package com.pelvara.app.oa.work;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.work.activity.EditPersonalNoteActivity;
import com.pelvara.app.oa.work.activity.MeDetailAcitvity;
import com.pelvara.host.AppTest;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * My personal note, edited from the profile: saved on the server and shown; a refused save keeps
 * the note screen open with the text; a note longer than 600 characters is cut.
 */
public class PersonalNoteTest extends AppTest {

    private void openNote() {
        WorkSeeds.openMePage(server, host);
        host.tap("#me_header");
        host.tap("#btn_personal_note");
        assertTrue(host.current() instanceof EditPersonalNoteActivity);
    }

    @Test
    public void savedNoteShowsOnTheProfile() throws Exception {
        openNote();
        host.type("#edittext_personal_note", "负责华东区销售");
        host.tap("#next_step");

        assertEquals("负责华东区销售", new JSONObject(server.lastBody("profile")).getString("introduction"));
        // The note screen closes itself through AppHelper.getTopActivity, which reads the
        // activity records' paused flags; the profile underneath shows the saved note.
        MeDetailAcitvity profile = null;
        for (Activity screen : host.activities()) {
            if (screen instanceof MeDetailAcitvity) {
                profile = (MeDetailAcitvity) screen;
            }
        }
        assertEquals("负责华东区销售", ((TextView) profile.findViewById(R.id.personal_note)).getText().toString());
    }

    @Test
    public void refusedSaveKeepsTheNoteOpen() {
        server.seed("{\"match\": {\"profile\": [{\"introduction\": \"never\"}]}}");
        openNote();
        host.type("#edittext_personal_note", "负责华东区销售");
        host.tap("#next_step");

        assertTrue(host.current() instanceof EditPersonalNoteActivity);
        assertEquals("负责华东区销售", ((EditText) host.find("#edittext_personal_note")).getText().toString());
    }

    @Test
    public void noteIsCutAtSixHundredCharacters() {
        openNote();
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 61; i++) {
            text.append("一二三四五六七八九十");
        }
        host.type("#edittext_personal_note", text.toString());
        assertEquals(600, ((EditText) host.find("#edittext_personal_note")).getText().length());
        assertTrue(host.takeToasts().contains("字数超出限制"));
    }
}
