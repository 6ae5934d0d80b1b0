/*
 * Each test builds ContractTermsCreateActivity through Robolectric from the intent its getIntent
 * factory makes, with a contract total of 2000, the percent already used by other terms and a
 * mode. It fills the percent field and presses OK through onOptionsItemSelected. Whether the
 * activity finishes tells acceptance from refusal, and the result intent carries the term back
 * under "ContractSpec" and "delete".
 */
package com.pelvara.app.oa.projects;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.contract.ContractTermsCreateActivity;
import com.pelvara.app.oa.projects.contract.model.ContractSpec;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The contract term editor: a term's amount is its share of the contract total, the shares of all
 * terms may not pass 100%, a term needs its date, and an edited term can be removed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ContractTermsEditorTest {

    /**
     * Fresco is set up on the Robolectric application before each test, ahead of building any
     * activity.
     */
    @Before
    public void setUp() {
        Fresco.initialize(RuntimeEnvironment.getApplication());
    }

    private ContractTermsCreateActivity open(ContractSpec spec, double otherPercent, int mode) {
        // getIntent needs an activity as its context, so a plain one is built first.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        Intent intent = ContractTermsCreateActivity.getIntent(caller, spec, "2000", 0, otherPercent, mode);
        return Robolectric.buildActivity(ContractTermsCreateActivity.class, intent).setup().get();
    }

    /**
     * A term with its execute date set, so only the percent decides the tests that use it.
     */
    private static ContractSpec datedSpec() {
        ContractSpec spec = new ContractSpec();
        spec.executeDate = 1700000000000L;
        return spec;
    }

    @Test
    public void termAmountIsItsShareOfTheTotal() {
        // Worked: 40% used elsewhere plus 15% is 55%, within 100, and 15% of the 2000 total is
        // 300.00; both come back with two decimals.
        ContractTermsCreateActivity activity = open(datedSpec(), 40, 1);
        ((EditText) activity.findViewById(R.id.terms_percent).findViewById(R.id.ed_content)).setText("15");

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.ok));

        assertTrue(activity.isFinishing());
        ContractSpec result = (ContractSpec) shadowOf(activity).getResultIntent().getSerializableExtra("ContractSpec");
        assertEquals("15.00", result.percent);
        assertEquals("300.00", result.amount);
        // The default of true means this passes only if the result explicitly sets delete to
        // false.
        assertFalse(shadowOf(activity).getResultIntent().getBooleanExtra("delete", true));
    }

    @Test
    public void sharesAboveOneHundredPercentAreRefused() {
        // 90% used elsewhere plus 20% is 110%, above 100, so the activity stays open.
        ContractTermsCreateActivity activity = open(datedSpec(), 90, 1);
        ((EditText) activity.findViewById(R.id.terms_percent).findViewById(R.id.ed_content)).setText("20");

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.ok));

        assertFalse(activity.isFinishing());
    }

    @Test
    public void termWithoutDateIsRefused() {
        // No executeDate, so 20% is refused although no other term uses any share.
        ContractTermsCreateActivity activity = open(new ContractSpec(), 0, 1);
        ((EditText) activity.findViewById(R.id.terms_percent).findViewById(R.id.ed_content)).setText("20");

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.ok));

        assertFalse(activity.isFinishing());
    }

    @Test
    public void editedTermCanBeRemoved() {
        ContractSpec spec = datedSpec();
        spec.percent = "30";
        spec.clientId = 2;
        // Mode 3 with a percent and clientId set; the delete button finishes with delete true and
        // the same clientId, so the caller can tell which term to drop.
        ContractTermsCreateActivity activity = open(spec, 50, 3);

        activity.findViewById(R.id.terms_delete).performClick();

        assertTrue(activity.isFinishing());
        Intent result = shadowOf(activity).getResultIntent();
        assertTrue(result.getBooleanExtra("delete", false));
        assertEquals(2, ((ContractSpec) result.getSerializableExtra("ContractSpec")).clientId);
    }
}
