/*
 * Gives the device a GPS fix and a shadowed Geocoder that reports one district, then registers
 * through RegisterFlow. A search that finds nothing shows the add-school link, whose span opens
 * the add screen. That screen shows the region from the location, refuses an empty name, and
 * closes through its confirm dialog. The results go back through the selector to the register
 * screen, and the new user's school and area are checked. The location must be set before the add
 * screen opens, because the screen reads it when it starts.
 */
package com.belnevik.danjuan.ui.school;

import static com.belnevik.danjuan.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.DialogFragment;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.belnevik.danjuan.R;
import com.belnevik.danjuan.core.account.AccountFacade;
import com.belnevik.danjuan.ui.login.RegisterActivity;
import com.belnevik.danjuan.widget.MultiViewSwitcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * A school the search does not find is added from the register screen, with its region
 * taken from the device location.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SchoolAddTest.TianheGeocoder.class)
public class SchoolAddTest {

    /** The place names the device's geocoder gives for any position: one district of Guangzhou. */
    @Implements(Geocoder.class)
    public static class TianheGeocoder {
        /**
         * Replaces getFromLocation for this test class and ignores its arguments. Any position
         * gives the same single address.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.CHINA);
            address.setAdminArea("广东省");
            address.setLocality("广州市");
            address.setSubLocality("天河区");
            return Collections.singletonList(address);
        }
    }

    @Test
    public void addAMissingSchoolInTheLocatedRegion() {
        Context app = RuntimeEnvironment.getApplication();
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(23.135);
        here.setLongitude(113.325);
        // The fix gets the current time along with its position.
        here.setTime(System.currentTimeMillis());
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // The provider is enabled and given a last known location, so a lookup of GPS gets this
        // fix.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        RegisterActivity register = RegisterFlow.openRegister("school-add");
        SchoolSelectorActivity selector = RegisterFlow.openSelector(register);
        EditText search = selector.findViewById(R.id.edt_search_input);
        search.setText("向阳小学");
        // Runs the search the way the keyboard's search key would.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        MultiViewSwitcher content = selector.findViewById(R.id.content_switcher);
        // Displayed child 2 is taken as the state that holds the add link.
        waitFor(() -> content.getDisplayedChild() == 2);
        TextView addLink = selector.findViewById(R.id.tv_add_school);
        assertEquals(View.VISIBLE, addLink.getVisibility());
        Spanned link = (Spanned) addLink.getText();
        // The link is a ClickableSpan, so its onClick is called directly instead of clicking the
        // TextView.
        link.getSpans(0, link.length(), ClickableSpan.class)[0].onClick(addLink);
        ShadowActivity.IntentForResult add = shadowOf(selector).getNextStartedActivityForResult();
        SchoolAddActivity adder = Robolectric.buildActivity(SchoolAddActivity.class, add.intent).setup().get();
        TextView area = adder.findViewById(R.id.tv_area);
        // The region is the address's admin area, locality and sub-locality joined with full-width
        // commas.
        waitFor(() -> "广东省，广州市，天河区".equals(area.getText().toString()));

        // No name: refused before anything is sent.
        adder.findViewById(R.id.btn_submit).performClick();
        // An empty name gives the hint toast, and the screen stays open.
        waitFor(() -> adder.getString(R.string.add_school_name_hint).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(adder.isFinishing());

        ((EditText) adder.findViewById(R.id.edt_input)).setText("向阳小学");
        adder.findViewById(R.id.btn_submit).performClick();
        // Submitting shows the confirm dialog under the "dlg" tag, and its OK button closes the
        // screen.
        waitFor(() -> adder.getSupportFragmentManager().findFragmentByTag("dlg") != null);
        DialogFragment done = (DialogFragment) adder.getSupportFragmentManager().findFragmentByTag("dlg");
        done.getView().findViewById(R.id.btn_ok).performClick();
        waitFor(adder::isFinishing);

        // The adder's result is handed to the selector, which is expected to finish after it.
        shadowOf(selector).receiveResult(add.intent, shadowOf(adder).getResultCode(), shadowOf(adder).getResultIntent());
        assertTrue(selector.isFinishing());
        // The register screen gets the selector's result and the account is created.
        RegisterFlow.register(register, selector);
        assertEquals("向阳小学", AccountFacade.getUser().school);
        // The area is the sub-locality from the geocoder.
        assertEquals("天河区", AccountFacade.getUser().area);
    }
}
