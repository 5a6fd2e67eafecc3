/*
 * Renders tag clouds through one WicketTester, either the home page cloud or a LengthCloud started
 * alone, and reads the response markup as text. startLengthCloud sets weights from 10 to 20, a
 * font size unit and a view size, and count tallies rendered items by their wicket:id attribute.
 * The tests check item counts, shown names and link parameters, font sizes per unit, a second
 * render of the same page, following a tag link and a stylesheet set after construction.
 */
package com.zaldera.tagcloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zaldera.HomePage;
import com.zaldera.WicketApplication;

import java.util.Arrays;

import org.apache.wicket.markup.html.CSSPackageResource;
import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.util.tester.TestPanelSource;
import org.apache.wicket.util.tester.WicketTester;
import org.junit.Test;
import org.mcavallo.opencloud.Cloud;

public class TagCloudPanelTest {

    private final WicketTester tester = new WicketTester(new WicketApplication());

    /** A cloud of the tags "a", "bb" and "ccc", each scored by its length. */
    private static class LengthCloud extends TagCloudPanel {
        private static final long serialVersionUID = 1L;

        LengthCloud(String id) {
            super(id, HomePage.class, Arrays.asList("a", "bb", "ccc"), Cloud.Case.LOWER);
        }

        @Override
        public void populate(TagItem item) {
            String name = (String) item.getDefaultModelObject();
            item.setName(name);
            item.setScore(name.length());
        }
    }

    private String startLengthCloud(final TagCloudPanel.FONT_SIZE_TYPE sizeType, final int viewSize) {
        tester.startPanel(new TestPanelSource() {
            private static final long serialVersionUID = 1L;

            public Panel getTestPanel(String panelId) {
                // Each setter returns the panel, so the calls chain; weights 10 and 20 bound the
                // font sizes checked below.
                return new LengthCloud(panelId).setMinWeight(10).setMaxWeight(20).setSizeType(sizeType).setViewSize(viewSize);
            }
        });
        return tester.getServletResponse().getDocument();
    }

    private static int count(String text, String part) {
        // Splitting with limit -1 keeps trailing empty pieces, so a match at the very end still
        // counts: "xAyA" split on "A" gives three pieces, hence 2.
        return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
    }

    @Test
    public void homePageCloudMergesCapitalisesAndScalesTags() {
        tester.startPage(HomePage.class);
        String page = tester.getServletResponse().getDocument();

        assertEquals(5, count(page, "wicket:id=\"tagitem\""));
        // The link parameter keeps the lower-case tag while the shown name is capitalised.
        assertTrue(page, page.contains("?tag=java\"><span wicket:id=\"tag\" style=\"font-size: 1.50em;\">Java</span>"));
        assertTrue(page, page.contains("?tag=hibernate\"><span wicket:id=\"tag\" style=\"font-size: 0.95em;\">Hibernate</span>"));
    }

    @Test
    public void theSamePageRendersTheSameCloudASecondTime() {
        tester.startPage(HomePage.class);

        // Rendering the same page instance again must give the same five items and sizes without
        // scoring the tags a second time.
        tester.startPage(tester.getLastRenderedPage());

        String page = tester.getServletResponse().getDocument();
        assertEquals(5, count(page, "wicket:id=\"tagitem\""));
        assertTrue(page, page.contains("style=\"font-size: 1.50em;\">Java</span>"));
        // 4 + 15, not counted again
        TagCloudPanel.TagItem java = (TagCloudPanel.TagItem) tester.getComponentFromLastRenderedPage("tagcloud:tagitem:4");
        assertEquals(19.0, java.getTag().getScore(), 0);
    }

    @Test
    public void followingATagRendersThePage() {
        tester.startPage(HomePage.class);

        // The third tag item is itself the link clicked, and following it renders the home page.
        tester.clickLink("tagcloud:tagitem:2");

        tester.assertRenderedPage(HomePage.class);
    }

    @Test
    public void viewSizeLimitsTheTagsShownAndNegativeRemovesTheLimit() {
        // With three tags, a view size of 2 cuts the output to two items, while -1 keeps all
        // three.
        assertEquals(2, count(startLengthCloud(TagCloudPanel.FONT_SIZE_TYPE.EM, 2), "wicket:id=\"tagitem\""));
        assertEquals(3, count(startLengthCloud(TagCloudPanel.FONT_SIZE_TYPE.EM, -1), "wicket:id=\"tagitem\""));
    }

    @Test
    public void pointAndPixelSizesAreWholeNumbers() {
        // With weights 10 to 20, "ccc" with the top score gets 20pt and "a" with the lowest gets
        // 13px, both without decimals, unlike em sizes such as 1.50em.
        assertTrue(startLengthCloud(TagCloudPanel.FONT_SIZE_TYPE.PT, -1).contains("style=\"font-size: 20pt;\">ccc<"));
        assertTrue(startLengthCloud(TagCloudPanel.FONT_SIZE_TYPE.PX, -1).contains("style=\"font-size: 13px;\">a<"));
    }

    @Test
    public void cssSetAfterConstructionIsUsed() {
        tester.startPanel(new TestPanelSource() {
            private static final long serialVersionUID = 1L;

            public Panel getTestPanel(String panelId) {
                LengthCloud cloud = new LengthCloud(panelId);
                // Any package resource serves here; the assertions only check that its URL appears
                // and that tagcloud.css does not.
                cloud.setCSS(CSSPackageResource.getHeaderContribution(TagCloudPanel.class, "TagCloudPanel.html"));
                return cloud;
            }
        });
        String page = tester.getServletResponse().getDocument();

        assertTrue(page.contains("com.zaldera.tagcloud.TagCloudPanel/TagCloudPanel.html"));
        assertFalse(page.contains("tagcloud.css"));
    }
}
