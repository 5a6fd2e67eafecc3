/*
 * Drives the rating panel through one shared WicketTester, either on the home page under the id
 * "rating" or alone under "panel" via startCancelCountingPanel, and clicks its star and cancel
 * links with or without Ajax. Each test then checks the vote value and count, markup in the last
 * response, calls to onCancel, constructor argument checks, or resources set after construction.
 * Link paths are built from the STARS and CANCEL suffixes, so a page or panel must be started
 * before its links are clicked.
 */
package com.zaldera.ratingpanel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zaldera.HomePage;
import com.zaldera.WicketApplication;
import com.zaldera.tagcloud.TagCloudPanel;

import org.apache.wicket.ResourceReference;
import org.apache.wicket.markup.html.CSSPackageResource;
import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.util.tester.TestPanelSource;
import org.apache.wicket.util.tester.WicketTester;
import org.junit.Test;

public class RatingPanelTest {

    /**
     * A zero-based star index and ":starlink" follow this prefix; on the home page, index 3 adds 4
     * points.
     */
    private static final String STARS = "ratingcontainer:stars:";
    private static final String CANCEL = "ratingcontainer:cancelbox:cancellink";

    private final WicketTester tester = new WicketTester(new WicketApplication());

    /** Counts the cancels it is told of; 2 points a star, at most one vote. */
    private static class CancelCountingPanel extends RatingPanel {
        private static final long serialVersionUID = 1L;

        int cancels;

        CancelCountingPanel(String id) {
            // Rating 2.3, five stars, 2 points a star and a single vote allowed.
            super(id, 2.3, 5, 2, 1, true);
        }

        @Override
        public void onCancel() {
            cancels++;
        }
    }

    private CancelCountingPanel startCancelCountingPanel() {
        tester.startPanel(new TestPanelSource() {
            private static final long serialVersionUID = 1L;

            public Panel getTestPanel(String panelId) {
                return new CancelCountingPanel(panelId);
            }
        });
        // WicketTester mounts a started panel under the id "panel", and the source above builds a
        // CancelCountingPanel, so the cast holds.
        return (CancelCountingPanel) tester.getComponentFromLastRenderedPage("panel");
    }

    private String lastResponse() {
        return tester.getServletResponse().getDocument();
    }

    @Test
    public void starClickCountsTheVoteAndShinesUpToIt() {
        tester.startPage(HomePage.class);
        RatingPanel rating = (RatingPanel) tester.getComponentFromLastRenderedPage("rating");

        // Index 0 adds 1 and index 3 adds 4, giving a value of 5 over 2 votes; the Ajax reply
        // resets the widget to the 4 stars last clicked.
        tester.clickLink("rating:" + STARS + "0:starlink", true);
        tester.clickLink("rating:" + STARS + "3:starlink", true);

        assertEquals(Integer.valueOf(5), rating.getUserVoteValue());
        assertEquals(Integer.valueOf(2), rating.getUserVoteCount());
        assertTrue(lastResponse(), lastResponse().contains("').rating('reset', 4);"));
    }

    @Test
    public void starAndCancelWithoutAjaxCountAndRenderThePageAgain() {
        tester.startPage(HomePage.class);
        RatingPanel rating = (RatingPanel) tester.getComponentFromLastRenderedPage("rating");

        // With false the plain links are followed; the vote still counts, and cancel later resets
        // the value to 0.
        tester.clickLink("rating:" + STARS + "3:starlink", false);
        assertEquals(Integer.valueOf(4), rating.getUserVoteValue());

        tester.clickLink("rating:" + CANCEL, false);
        assertEquals(Integer.valueOf(0), rating.getUserVoteValue());
        tester.assertRenderedPage(HomePage.class);
    }

    @Test
    public void votesPastMaxVoteCountNothing() {
        RatingPanel rating = startCancelCountingPanel();

        // Index 2 is 3 stars at 2 points, so 6; the second click exceeds the single allowed vote
        // and changes neither value nor count.
        tester.clickLink("panel:" + STARS + "2:starlink", true);
        tester.clickLink("panel:" + STARS + "4:starlink", true);

        assertEquals(Integer.valueOf(6), rating.getUserVoteValue());
        assertEquals(Integer.valueOf(1), rating.getUserVoteCount());
    }

    @Test
    public void cancelResetsVotesAndHiddenFieldThenCallsOnCancel() {
        CancelCountingPanel rating = startCancelCountingPanel();
        // Index 4 is 5 stars at 2 points, a value of 10, which uses up the one allowed vote.
        tester.clickLink("panel:" + STARS + "4:starlink", true);

        tester.clickLink("panel:" + CANCEL, true);

        assertEquals(Integer.valueOf(0), rating.getUserVoteValue());
        assertEquals(Integer.valueOf(0), rating.getUserVoteCount());
        assertEquals(1, rating.cancels);
        // floor(2.3 / 2) stars shine again
        assertTrue(lastResponse(), lastResponse().contains("value=\"1\""));

        // the vote limit starts afresh
        tester.clickLink("panel:" + STARS + "0:starlink", true);
        assertEquals(Integer.valueOf(1), rating.getUserVoteCount());
    }

    @Test
    public void constructorRejectsBadStarCountStarValueAndMaxVote() {
        // Each row holds star count, star value and max vote, with exactly one of them zero.
        Integer[][] bad = { { 0, 1, 10 }, { 5, 0, 10 }, { 5, 1, 0 } };
        for (Integer[] args : bad) {
            try {
                new RatingPanel("rating", 2.3, args[0], args[1], args[2]);
                // Reached only when the constructor accepts the arguments without throwing.
                fail("accepted " + java.util.Arrays.toString(args));
            } catch (IllegalArgumentException expected) {
            }
        }
    }

    @Test
    public void cssAndCancelImageSetAfterConstructionAreUsed() {
        tester.startPanel(new TestPanelSource() {
            private static final long serialVersionUID = 1L;

            public Panel getTestPanel(String panelId) {
                // The short constructor is used so that the CSS and cancel image come from the two
                // setters below.
                RatingPanel rating = new RatingPanel(panelId, 2.3, true);
                rating.setCss(CSSPackageResource.getHeaderContribution(TagCloudPanel.class, "tagcloud.css"));
                rating.setCancelImage(new ResourceReference(RatingPanel.class, "star.gif"));
                return rating;
            }
        });

        // A stylesheet from another package shows that the CSS given to setCss, not rating.css,
        // was added to the head.
        assertTrue(lastResponse().contains("com.zaldera.tagcloud.TagCloudPanel/tagcloud.css"));
        assertFalse(lastResponse().contains("rating.css"));
        // The cancel image tag carries the package resource URL of the image passed to
        // setCancelImage.
        assertEquals("resources/com.zaldera.ratingpanel.RatingPanel/star.gif", tester.getTagByWicketId("cancel").getAttribute("src"));
    }
}
