package com.pelvara.app.oa.outdoor.moudle.fieldlocation.location.locator;

import com.pelvara.app.oa.outdoor.moudle.fieldlocation.location.provider.LocationProvider;

/**
 * Takes one fix for a field-work check (the sign-out position), through the vendor chain of
 * {@link LocationProvider}.
 */
public class FieldLocator extends LocationProvider {

    public FieldLocator() {
        super(0);
    }

    public void startLocation() {
        start();
    }

    /**
     * Asks again after a failed fix, with the listener already set.
     */
    public void restartLocation() {
        start();
    }
}
