/*
 * Renders the logon screen as text once it has settled. After AppDriver resets and starts
 * LogonActivity, the method waits for the logo's image. It then reads each child row of the domain
 * layout through tags built from that row's view id, prints one line per row and ends with the
 * logon button's label.
 */
package app.categories;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command's host part, not a test (the normal test run leaves it out): starts the stub
 * portal, launches LogonActivity as the launcher would, lets its tasks run and prints what the
 * logon screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppDriver.reset();
        LogonActivity logon = AppDriver.startLogon();
        ImageView logo = logon.findViewById(R.id.logon_logo);
        AppDriver.waitFor("the logo", () -> logo.getDrawable() != null);
        StringBuilder screen = new StringBuilder("\n== " + logon.getString(R.string.app_name) + ": logon screen ==\n");
        screen.append("logo shown: ").append(logo.getDrawable() != null).append('\n');
        LinearLayout rows = logon.findViewById(R.id.logon_domain_linear_layout);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            // Tags end in the row's view id, so a row whose id is 3 holds its name field under the
            // tag domainName3.
            String id = String.valueOf(row.getId());
            // No password text is printed: any non-empty one shows as four stars, and a row counts
            // as verified only when its mark image has a drawable.
            screen.append(String.format("[%s]  user: [%s]  password: [%s]  (Verify)  verified: %s  [%s] Use%n",
                    ((TextView) row.findViewWithTag("domainName" + id)).getText(),
                    ((TextView) row.findViewWithTag("userName" + id)).getText(),
                    ((TextView) row.findViewWithTag("userPassword" + id)).getText().length() > 0 ? "****" : "",
                    ((ImageView) row.findViewById(R.id.accountVerified)).getDrawable() != null ? "yes" : "no",
                    ((CheckBox) row.findViewWithTag("useAccount" + id)).isChecked() ? "x" : " "));
        }
        screen.append("(").append(((TextView) logon.findViewById(R.id.logon_logon)).getText()).append(")\n");
        System.out.println(screen);
    }
}
