// Stand-in for LocalizationActivity: an AppCompatActivity whose setLanguage applies the language to this activity's
// resources configuration.
package com.akexorcist.localizationactivity.ui;

import android.content.res.Configuration;
import android.content.res.Resources;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Locale;

public class LocalizationActivity extends AppCompatActivity {
    /**
     * This stub only changes the configuration of this activity's resources. The library's
     * LocalizationActivity also stores the chosen language and recreates the activity, and neither
     * happens here.
     */
    public void setLanguage(String language) {
        Resources resources = getResources();
        Configuration config = new Configuration(resources.getConfiguration());
        config.setLocale(new Locale(language));
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }
}
