/*
 * Prints the app's first screen as text and as an image. After the start and three more seconds of
 * idling it writes the action bar title, every tab label, the category names of the rows now laid
 * out, and the chosen categories with their sort values. It then saves a screenshot of the decor
 * view and prints its path. It asserts nothing, so it fails only if starting or a lookup throws.
 */
package com.solletro.whb;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.solletro.whb.Fragments.frag_main_1;
import com.solletro.whb.Objects.Category_simple;
import com.solletro.whb.Helper.ThreadPoolAndBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app against the stub server and shows its first screen: run with
 * `mvn test -Dtest=AppLauncher` (surefire's default includes leave it out of the test run).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        MainActivity main = AppHost.start();
        AppHost.idle(3000);
        System.out.println("Title: " + main.getSupportActionBar().getTitle());
        for (int i = 0; i < MainActivity.tabLayout.getTabCount(); i++) {
            System.out.println("Tab: " + MainActivity.tabLayout.getTabAt(i).getText());
        }
        RecyclerView list = frag_main_1.frag_main_1_listview;
        // Only rows the RecyclerView has laid out are children, so categories off screen are not
        // printed; rows without the name view are skipped.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView name = row.findViewById(R.id.fragment_main_1_content_textview);
            if (name != null) {
                System.out.println("Category: " + name.getText());
            }
        }
        for (Category_simple cat : ThreadPoolAndBase.user_categories) {
            System.out.println("Chosen: " + cat.getName() + " (sort " + cat.getSortvalue() + ")");
        }
        System.out.println("Screen: " + AppHost.screenshot(main.getWindow().getDecorView(), "app-start").getAbsolutePath());
    }
}
