/*
 * Builds the settings screen in code: one category holding a checkbox and three single-choice
 * lists, all stored in the shared-preferences file named SelectPrefs. All of it happens in
 * onCreate, which picks the file, creates the screen, attaches each preference with its key,
 * labels and default, and finally installs the screen on the fragment.
 */
package com.brivirex.Select;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;

public final class SettingsFragment
  extends PreferenceFragment
{
  @Override
  public final void onCreate(Bundle paramBundle)
  {
    super.onCreate(paramBundle);
    // Set before any preference is created or added, because a preference reads and saves its
    // value through the manager's shared preferences once it is attached.
    getPreferenceManager().setSharedPreferencesName("SelectPrefs");
    PreferenceScreen localPreferenceScreen = getPreferenceManager().createPreferenceScreen(getActivity());
    PreferenceCategory localPreferenceCategory = new PreferenceCategory(getActivity());
    localPreferenceCategory.setTitle(Strings.settings);
    // The category joins the screen before its children, so it already belongs to the preference
    // manager when they are added to it.
    localPreferenceScreen.addPreference(localPreferenceCategory);
    CheckBoxPreference localCheckBoxPreference = new CheckBoxPreference(getActivity());
    localCheckBoxPreference.setKey("overlayAnimate");
    localCheckBoxPreference.setTitle(Strings.setting_overlay_animate);
    localCheckBoxPreference.setSummary(Strings.setting_overlay_animate_desc);
    // A default is written only when the key has no saved value, and it is applied as the
    // preference is attached, so setDefaultValue has to come before addPreference.
    localCheckBoxPreference.setDefaultValue(Boolean.valueOf(true));
    localPreferenceCategory.addPreference(localCheckBoxPreference);
    ListPreference localListPreference1 = new ListPreference(getActivity());
    localListPreference1.setKey("powerMode");
    localListPreference1.setTitle(Strings.setting_power_mode);
    localListPreference1.setSummary(Strings.setting_power_mode_desc);
    localListPreference1.setEntries(new CharSequence[] { getString(Strings.power_mode_save_energy), getString(Strings.power_mode_screen_dim), getString(Strings.power_mode_screen_bright) });
    // Entries and entry values are parallel arrays: the label at index i stores the string at
    // index i, so the default arrayOfString1[1] stores "screen_dim" under the
    // power_mode_screen_dim label.
    CharSequence[] arrayOfString1 = { "save_energy", "screen_dim", "screen_bright" };
    localListPreference1.setDefaultValue(arrayOfString1[1]);
    localListPreference1.setEntryValues(arrayOfString1);
    localPreferenceCategory.addPreference(localListPreference1);
    ListPreference localListPreference2 = new ListPreference(getActivity());
    localListPreference2.setKey("visualizerTimeout");
    localListPreference2.setTitle(Strings.setting_visualizer_timeout);
    localListPreference2.setSummary(Strings.setting_visualizer_timeout_desc);
    localListPreference2.setEntries(new CharSequence[] { getString(Strings.visualizer_timeout_off), getString(Strings.visualizer_timeout_30), getString(Strings.visualizer_timeout_60), getString(Strings.visualizer_timeout_120), getString(Strings.visualizer_timeout_300) });
    // Timeouts are stored as strings ("0" to "300"), not ints, so readers of visualizerTimeout
    // must parse them; default index 3 stores "120".
    CharSequence[] arrayOfString2 = { "0", "30", "60", "120", "300" };
    localListPreference2.setDefaultValue(arrayOfString2[3]);
    localListPreference2.setEntryValues(arrayOfString2);
    localPreferenceCategory.addPreference(localListPreference2);
    ListPreference localListPreference3 = new ListPreference(getActivity());
    localListPreference3.setKey("spectrumVizualizer");
    localListPreference3.setTitle(Strings.setting_spectrum_vizualizer);
    localListPreference3.setSummary(Strings.setting_spectrum_vizualizer_desc);
    localListPreference3.setEntries(new CharSequence[] { getString(Strings.spectrum_vizualizer_off), getString(Strings.spectrum_vizualizer_dimmed), getString(Strings.spectrum_vizualizer_on), getString(Strings.spectrum_vizualizer_auto) });
    CharSequence[] arrayOfString3 = { "off", "dimmed", "on", "auto" };
    // Default index 3 selects "auto"; the key is spelled spectrumVizualizer and must be read with
    // exactly that spelling.
    localListPreference3.setDefaultValue(arrayOfString3[3]);
    localListPreference3.setEntryValues(arrayOfString3);
    localPreferenceCategory.addPreference(localListPreference3);
    setPreferenceScreen(localPreferenceScreen);
  }
}
