/*
 * Starts the home page in WicketTester and checks its message label, its rating and tag cloud
 * panels, and a star link inside the rating panel.
 */
package com.zaldera;

import com.zaldera.ratingpanel.RatingPanel;
import com.zaldera.tagcloud.TagCloudPanel;

import org.apache.wicket.ajax.markup.html.AjaxFallbackLink;
import org.apache.wicket.util.tester.WicketTester;
import org.junit.Test;

public class HomePageTest {

    @Test
    public void homePageRendersMessageAndBothPanels() {
        WicketTester tester = new WicketTester(new WicketApplication());
        tester.startPage(HomePage.class);

        tester.assertRenderedPage(HomePage.class);
        tester.assertLabel("message", "If you see this message wicket is properly configured and running");
        tester.assertComponent("rating", RatingPanel.class);
        tester.assertComponent("tagcloud", TagCloudPanel.class);
        // Index 4 is the fifth star, so at least five stars must be rendered.
        tester.assertComponent("rating:ratingcontainer:stars:4:starlink", AjaxFallbackLink.class);
    }
}
