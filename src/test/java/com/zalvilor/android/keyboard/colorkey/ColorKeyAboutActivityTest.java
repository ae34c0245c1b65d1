package com.zalvilor.android.keyboard.colorkey;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.android.inputmethod.latin.utils.FeedbackUtils;
import com.zalvilor.android.keyboard.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J11: About, opened from the settings menu's About entry. */
@RunWith(RobolectricTestRunner.class)
public class ColorKeyAboutActivityTest {

    @Test
    public void showsVersionAndOpensStoreApp() {
        // Building the intent through FeedbackUtils rather than by class makes the test follow
        // wherever that helper points.
        Intent intent = FeedbackUtils.getAboutKeyboardIntent(RuntimeEnvironment.getApplication());
        ColorKeyAboutActivity activity = Robolectric.buildActivity(ColorKeyAboutActivity.class, intent).setup().get();
        assertEquals("V1.4.2", ((TextView) activity.findViewById(R.id.colorkeyabout_text_version)).getText().toString());
        activity.findViewById(R.id.colorkeyabout_layout_update).performClick();
        // getNextStartedActivity returns the intent the click started; its data string is the
        // store link.
        assertEquals("market://details?id=com.zalvilor.android.keyboard",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
