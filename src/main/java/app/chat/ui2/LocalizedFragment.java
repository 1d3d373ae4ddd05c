package app.chat.ui2;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.LocaleList;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;

import com.zoho.livechat.android.ZohoLiveChat;
import com.zoho.livechat.android.utils.LiveChatUtil;

import java.util.Locale;

public abstract class LocalizedFragment extends Fragment {
    public abstract boolean isLocaleOverrideEnabled();

    @Override
    public void onResume() {
        super.onResume();
        if(ZohoLiveChat.getApplicationManager() != null && ZohoLiveChat.getApplicationManager().getMainHandler() != null) {
            // Schedules one more applyLocale() 1000 ms later; skipped entirely when
            // getApplicationManager() or its getMainHandler() is null.
            ZohoLiveChat.getApplicationManager().getMainHandler().postDelayed(this::applyLocale, 1000L);
        }
    }

    /**
     * Applies the configured locale to this Fragment's resources.
     * <p>
     * Supports special handling for:
     * - "zh_TW" mapped to Locale("zh", "TW")
     * - "id" mapped to Locale("in") (Java legacy Indonesian code)
     * </p>
     */
    protected void applyLocale() {
        try {
            String langCode = LiveChatUtil.getLanguageOrNull();
            Configuration config = new Configuration();
            Locale locale;

            // Null or blank codes fall back to the system locale and leave Locale.getDefault()
            // unchanged.
            if (langCode != null && !langCode.trim().isEmpty()) {
                if (langCode.equalsIgnoreCase("zh_TW") || langCode.equalsIgnoreCase("zh_tw")) {
                    // Special handling for Traditional Chinese (Taiwan)
                    locale = new Locale("zh", "TW");
                } else if (langCode.equalsIgnoreCase("id")) {
                    // Special handling for Indonesian - map to Java legacy "in"
                    locale = new Locale("in");
                } else {
                    // Any other code is used whole as the language, so "pt_BR" yields no separate
                    // region.
                    locale = new Locale(langCode);
                }

                // Set the default locale for the app
                Locale.setDefault(locale);
            } else {
                // Fallback to the system locale
                LocaleList locales = Resources.getSystem().getConfiguration().getLocales();
                // An empty list falls back to the older single-locale field.
                if (locales.isEmpty()) {
                    locale = Resources.getSystem().getConfiguration().locale;
                } else {
                    locale = locales.get(0);
                }
            }

            config.locale = locale;
            config.setLocale(locale);
            // Right-to-left languages also flip the layout direction.
            config.setLayoutDirection(locale);

            getResources().updateConfiguration(config, getResources().getDisplayMetrics());

        } catch (Exception ex) {
            // Any failure is only logged, never rethrown.
            LiveChatUtil.log(ex);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Locale is applied before, not after, the superclass call.
        applyLocale();
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        applyLocale();
    }

    /**
     * Handles options menu item selection.
     *
     * @param item The menu item that was selected.
     * @return true if the event was handled; false by default.
     */
    public boolean handleOptionsItem(MenuItem item)  {
        return false;
    }

    /**
     * Returns false unless a subclass overrides it.
     */
    public boolean handleContextItem(MenuItem item)  {
        return false;
    }

}
