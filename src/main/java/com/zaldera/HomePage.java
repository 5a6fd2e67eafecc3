/*
 * Builds the application's home page from a text label, a rating panel and a tag cloud. The tag
 * cloud is fed a list of name and weight pairs, and the page's own class serves as the target of
 * every tag link. An anonymous subclass of the cloud panel supplies the populate hook that turns
 * each pair into a tag.
 */
package com.zaldera;

import com.zaldera.ratingpanel.RatingPanel;
import com.zaldera.tagcloud.TagCloudPanel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.wicket.PageParameters;
import org.apache.wicket.markup.html.WebPage;
import org.apache.wicket.markup.html.basic.Label;
import org.mcavallo.opencloud.Cloud;

public class HomePage extends WebPage {

    private static final long serialVersionUID = 1L;

    /**
     * Must be Serializable because TagCloudPanel wraps each list element in a Model and casts it
     * to Serializable.
     */
    private static class TagValue implements Serializable {
        private static final long serialVersionUID = 1L;

        public String name;

        public Integer weight;

        public TagValue(String name, Integer weight) {
            this.name = name;
            this.weight = weight;
        }
    }

    public HomePage(final PageParameters parameters) {
        add(new Label("message", "If you see this message wicket is properly configured and running"));

        // (new) RatingPanel with default stared 2.3 from 5 star
        add(new RatingPanel("rating", 2.3, true));

        // Add TagPanel to Index
        List<TagValue> list = new ArrayList<TagValue>();

        list.add(new TagValue("java", 4));
        list.add(new TagValue("D\u0130LER", 8));
        list.add(new TagValue("hibernate", 12));
        list.add(new TagValue("jsp", 2));
        list.add(new TagValue("java", 15));
        list.add(new TagValue("W\u0130CKET", 12));

        // TagCloudPanel extracts tag from TagValue (which are generic types) and
        // populates to tag repeater
        add(new TagCloudPanel("tagcloud", getClass(), list, Cloud.Case.LOWER) {
            private static final long serialVersionUID = 1L;

            @Override
            public void populate(TagCloudPanel.TagItem tag) {
                // The panel wraps each list element in the item's model, so the object here is one
                // of the TagValue entries above.
                TagValue value = (TagValue) tag.getDefaultModelObject();
                tag.setName(value.name);
                // The Integer weight is unboxed to double, so a null weight would throw here.
                tag.setScore(value.weight);
            }
        }.setMinWeight(0.0).setMaxWeight(1.5).setTagCase(Cloud.Case.CAPITALIZATION));
    }

}
