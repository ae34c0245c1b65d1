/*
 * Shows a switch preference using its own row layout, whose SettingsSwitchButton is kept in step
 * with the stored checked state. Each bind copies the state into the button and attaches one
 * shared listener, which either commits a toggle or rolls the button back.
 */
package com.zalvilor.android.keyboard.settings;

import android.content.Context;
import android.preference.SwitchPreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.zalvilor.android.keyboard.R;

public class CustomSwitchPreference extends SwitchPreference {
    private final Listener mListener = new Listener();

    public CustomSwitchPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }




    @Override
    protected View onCreateView(ViewGroup parent) {
        LayoutInflater li = LayoutInflater.from(getContext());
        // Inflated without a parent, so the root's layout params are not applied from a container.
        return li.inflate(R.layout.settings_custom_preference, null);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        final SettingsSwitchButton switchButton = (SettingsSwitchButton) view.findViewById(R.id.switchbutton);
        final ImageView divider = (ImageView) view.findViewById(R.id.divider);
        // Not focusable, so focus stays on the list row rather than the button; the key must be
        // non-null, since every check below calls getKey().equals.
        switchButton.setFocusable(false);
        switchButton.setChecked(isChecked());
        switchButton.setOnCheckedChangeListener(mListener);
        // These four keys show their rows with no divider.
        if(getKey().equals("auto_cap")){
            divider.setVisibility(View.GONE);
        }
        if(getKey().equals("sound_on")){
            divider.setVisibility(View.GONE);
        }
        if(getKey().equals("vibrate_on")){
            divider.setVisibility(View.GONE);
        }
        if(getKey().equals("popup_on")){
            divider.setVisibility(View.GONE);
        }
    }

    private class Listener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // When a change listener rejects the value, the button flips back, so the shown state
            // keeps matching the stored one.
            if (!callChangeListener(isChecked)) {
                buttonView.setChecked(!isChecked);
            } else {
                setChecked(isChecked);
            }
        }
    }
}
