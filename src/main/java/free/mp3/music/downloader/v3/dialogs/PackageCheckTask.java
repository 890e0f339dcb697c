/*
 * Fetches a remote, Base64-encoded configuration off the UI thread and, back on the UI thread,
 * decides whether to show a dialog. doInBackground calls fetchConfig, which chains two header
 * lookups through the owning MainActivity, strips a prefix and splits the decoded text into
 * config. onPostExecute then passes the success flag to handleConfig. The dialogs' button
 * listeners read config after the task ends, so the array has to stay in place.
 */
package free.mp3.music.downloader.v3.dialogs;

import android.content.pm.PackageManager;
import android.os.AsyncTask;

import com.google.analytics.tracking.android.EasyTracker;

import free.mp3.music.downloader.v3.core.Base64Utils;
import free.mp3.music.downloader.v3.core.MessageDialog;

/**
 * Gets the configuration from the api host and evaluates the results, shows a dialog if necessary.
 */
public class PackageCheckTask extends AsyncTask {

    final MainActivity owner;

    /**
     * Starts true and is cleared only when a listed package matches this app, which stops the
     * second dialog from showing.
     */
    private Boolean forceShow = true;
    /**
     * Stays null when the fetch fails. Index 0 is compared as a version code, 1 as a package name
     * and 2 against "1". Index 3 holds a comma list of packages, and 4 and 5 are a title and a
     * message.
     */
    String[] config = null;

    public PackageCheckTask(MainActivity mainactivity) {
        super();
        owner = mainactivity;
    }

    /**
     * Fetches the config
     */
    protected Boolean fetchConfig(Void... avoid) {
        Boolean success = false;

        try {
            // The result of the first lookup is passed to a second lookup, and that second result
            // is the text that carries the config.
            String url = owner.fetchHeaderWithoutRedirects(Base64Utils.decodeString("4V1ZWb1UwMUhUa1ZpTTFwTlRUSlJlbHBJYXpGbFYxSlpWbTVzYTFWNlZuZFpiVEZoWkdjOVBRPT0="));
            url = owner.fetchHeaderWithoutRedirects(url);
            url = url.replaceAll(Base64Utils.decodeString("2YUhSMGNEb3ZMM0prZEdaNmRXbHBkWHAwTG1OdmJTOD0="), "");
            // The '|' is escaped because split takes a regex; a decoded "a|b|c" yields three
            // fields.
            config = Base64Utils.decodeString(url).split("\\|");
            success = true;
        }
        catch (Exception exception) {
            // Any failure leaves success false, which handleConfig treats as nothing to show.
            EasyTracker.getTracker().trackException(exception.getMessage(), false);
            exception.printStackTrace();
        }

        return success;
    }

    /**
     * Evaluates the config.
     */
    protected void handleConfig(Boolean isFetched) {
        try {
            // The update check below reads indexes 0 to 2, so it needs at least three fields; the
            // package dialog also needs six.
            if (isFetched && config != null && config.length > 2) {
                if (config.length > 5 && config[3] != null && !config[3].equals("")) {
                    String[] packages = config[3].split(",");
                    for (String packageName : packages) {
                        // Only the first matching package shows a dialog; break keeps duplicates
                        // in the list from showing more.
                        if (packageName.equals(owner.getPackageName())) {
                            forceShow = false;
                            MessageDialog messagedialog = new MessageDialog(owner);
                            messagedialog.setTitle(config[4]);
                            messagedialog.setMessage(config[5]);
                            messagedialog.setPositiveButton(Base64Utils.decodeString
                                    ("8Vm0weE5HRXlVWGhVV0doWVYwZFNUMVpzV25kalJsWnpXa1JTVjAxWGVIcFdWelZQWVVaS2MyTkdXbFpXTTFGM1ZrY3hTMU5IVWtWV2JGWlhZbGRvVVZkV1dtdFRNVnB6V2toT2FWSnNXbkJWYWtaTFRXeGtWMWR0UmxOaVZrWTBWa2Q0YzJGV1NuUmhTRUpXWVd0d2RsWkdXbXRqTVd0NllVWk9UbFl4U2toV1JFWmhZekZaZUZkclZsSldSM001"), new OpenLinkClickListener(this));
                            messagedialog.show();
                            break;
                        }
                    }

                }
                // Shown only when no package dialog was shown, field 2 is "1", and either the
                // remote version code is higher than the installed one or the remote package name
                // differs. For example, config[0] = "12" with an installed versionCode of 10 shows
                // it.
                if (forceShow && config[2].equals("1")
                        && ((Integer.valueOf(config[0]) > owner.getPackageManager().getPackageInfo(owner.getPackageName(), 0).versionCode) || !config[1].equals(owner.getPackageName()))) {
                    MessageDialog messagedialog = new MessageDialog(owner);
                    messagedialog.setTitle(Base64Utils.decodeString("DVjFjNU1VbEhSbmxhVTBJeFl6SnNkVnA1UW1oaWFVSjJZa2RSWjJSdFZubGpNbXgyWW1sQ2RscHBRakJoUjJ4NlNVZEdkMk5ETkQwPQ=="));
                    messagedialog.setMessage(Base64Utils.decodeString
                            ("GVm0xd1IyRnJOVlpOVm1oVlltdEtVMWxYZEhkaFJsbDNWbTVrVDJKSGVGaFhXSEJYWVRGYVdHVkZiRnBoTW1nelZUSjRTMDVzV25GVGJVWlRWbFJXUlZkWWNFdFRiVlpXVGxab1QxWXdXbGxWYkdRMFpGWlplRlZyY0U5V01VcEpWa2QwYjFVeVJuSlRiVGxYWVd0S00xcFhlR3RqTVZKeVZHczFUbUV4Y0dGV2JHTjNUbFpPYzFOcVdtaE5NbWhoVkZjeE5GSkdjRmhsU0dSWVZtczFlRlV5TVVkWFJrcFpVVlJLVjFKWFVuRmFSRVpPWlVaYWNtRkhlRk5OTW1ob1ZtcENWazFYVFhoVWJGcG9VbTFTY2xSV2FFTlRWbFowWTBWT1dsWnNWak5WTVdoclYyMUtkR1ZGVWxWV1YxSklWVEJhWVZkR2NFaGlSMnhYWWtkM01sWnFTalJpTVZGM1RWVmFhVkpYZUZsWmJHaHZZMVpzZEdONlJtdE5WM2g0VlRGU1ExbFZNWE5UYTJ4VlRVZFNjbFl5ZUd0U01rNUZVMnh3VjJKV1NsUldNbkJIWkRGa1YxUnVWbWxTTW5oUFZGVm9RazFzV2taYVIzQlFWbXRLVTFWR1VYZFFVVDA5"));
                    messagedialog.setPositiveButton(Base64Utils.decodeString("2UjJWMElIUm9aU0J1WlhjZ2RtVnljMmx2Ymc9PQ=="), new RetryClickListener(this));
                    messagedialog.show();
                }
            }
        }
        catch (PackageManager.NameNotFoundException namenotfoundexception) {
            // Failing to read this app's own package info is only reported; no dialog is shown.
            EasyTracker.getTracker().trackException(namenotfoundexception.getMessage(), false);
        }
    }

    @Override
    protected void onPostExecute(Object obj) {
        handleConfig((Boolean)obj);
    }

    @Override
    protected Object doInBackground(Object[] aobj) {
        return fetchConfig((Void[])aobj);
    }
}
