/*
 * Renders a row of clickable stars, with an optional cancel link, and keeps the vote total and
 * vote count on the server. init builds a container holding a hidden field, the cancel box and a
 * loop of stars. The container gets a generated id, which renderHead uses to start the jQuery
 * rating plugin once the DOM is ready. Each star click adds its value to the total until maxVote
 * votes are counted, then sends a script that resets the plugin display. Ids come from a static
 * registry and are released when the panel is removed.
 */
package com.zaldera.ratingpanel;

import java.util.HashSet;
import java.util.Random;
import java.util.Set;

import org.apache.wicket.ResourceReference;
import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.ajax.markup.html.AjaxFallbackLink;
import org.apache.wicket.behavior.HeaderContributor;
import org.apache.wicket.behavior.SimpleAttributeModifier;
import org.apache.wicket.markup.ComponentTag;
import org.apache.wicket.markup.html.CSSPackageResource;
import org.apache.wicket.markup.html.WebMarkupContainer;
import org.apache.wicket.markup.html.form.HiddenField;
import org.apache.wicket.markup.html.internal.HtmlHeaderContainer;
import org.apache.wicket.markup.html.list.Loop;
import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;

public class RatingPanel extends Panel {

    private static final String LASTCLICKEDSTARINDEX = "lastclickedstarindex";
    private static final long serialVersionUID = 5491413775124145376L;
    private static final String RATING_CONTAINER = "ratingcontainer";
    private static final String RATING_STARLINK = "starlink";
    private static final String RATING_STARS = "stars";
    private static final String RATING_STAR = "star";

    /**
     * These are instance fields so the setters can replace them; CancelImage reads IMG_CANCEL each
     * time its tag renders.
     */
    private ResourceReference IMG_STAR = new ResourceReference(RatingPanel.class, "star.gif");
    private ResourceReference IMG_CANCEL = new ResourceReference(RatingPanel.class, "delete.gif");

    // Default CSS
    private HeaderContributor CSS = CSSPackageResource.getHeaderContribution(RatingPanel.class, "rating.css");

    // Ajax JavaScript
    private static final ResourceReference JS_JQUERY = new ResourceReference(RatingPanel.class, "jquery-1.4.2.min.js");
    private static final ResourceReference JS_RATING = new ResourceReference(RatingPanel.class, "jquery-rating.js");

    // Store variables
    private Number defaultRating = 0;
    /**
     * Defaults used by the two short constructors: five stars, each star worth its 1-based
     * position, and at most ten counted votes.
     */
    private Integer starCount = 5;
    private Integer starValue = 1;
    private Integer maxVote = 10;
    private Integer userVoteValue = 0;
    private Integer userVoteCount = 0;
    private HiddenField<Integer> hiddenField;

    private boolean enableCancel = false;
    private String markupId = null;
    /**
     * Computed once in init from defaultRating, and put back into the hidden field when the vote
     * is cancelled.
     */
    private int defaultShinedStarIndex;

    /**
     * Call Back metods
     * 
     * @param newVote
     */
    public void onVote(Integer newVote) {
    }

    /**
     * Hook called after a cancel click has reset the totals; it is empty here and meant to be
     * overridden, as is onVote, which receives the value of a single vote.
     */
    public void onCancel() {
    }

    /**
     * Set Methods
     * 
     * @param image
     */
    public void setStarImage(ResourceReference image) {
        this.IMG_STAR = image;
    }

    public void setCancelImage(ResourceReference image) {
        this.IMG_CANCEL = image;
    }

    public void setCss(HeaderContributor css) {
        // The current contributor is removed before the new one is added, so only one stylesheet
        // is attached by this panel.
        remove(CSS);
        this.CSS = css;
        add(css);
    }

    public Integer getUserVoteValue() {
        return userVoteValue;
    }

    public Integer getUserVoteCount() {
        return userVoteCount;
    }

    public RatingPanel(String id, Number defaultRating) {
        this(id, defaultRating, false);
    }

    public RatingPanel(String id, Number defaultRating, boolean enableCancel) {
        super(id);
        this.enableCancel = enableCancel;
        this.defaultRating = defaultRating;
        init();
    }

    public RatingPanel(String id, Number defaultRating, Integer starCount, Integer starValue, Integer maxVote) {
        this(id, defaultRating, starCount, starValue, maxVote, false);
    }

    public RatingPanel(String id, Number defaultRating, Integer starCount, Integer starValue, Integer maxVote, boolean enableCancel) {
        super(id);

        // starValue and maxVote are checked only when they are non-null.
        if (starCount == null || starCount == 0) {
            throw new IllegalArgumentException("Count of star cannot be null or zero.");
        }
        if (starValue != null && starValue < 1) {
            throw new IllegalArgumentException("Value of star cannot be less than one.");
        }
        if (maxVote != null && maxVote < 1) {
            throw new IllegalArgumentException("Maximum voting cannot be less than one.");
        }

        this.defaultRating = defaultRating;
        this.starCount = starCount;
        this.starValue = starValue;
        this.maxVote = maxVote;
        this.enableCancel = enableCancel;
        init();

    }

    /**
     * The markup id must exist before the container's id modifier is added, and
     * defaultShinedStarIndex must exist before the hidden field's model is built.
     */
    private void init() {
        setDefaultModel(new Model(userVoteValue));

        markupId = UnqIdGenerator.generate();

        // Container
        final WebMarkupContainer ratingContainer = new WebMarkupContainer(RATING_CONTAINER);

        // Example: defaultRating 2.3 with starValue 1 gives floor(2.3) = 2; a rating of 7 with
        // starValue 2 gives 3.
        defaultShinedStarIndex = shineTillStar();

        // Hidden field
        hiddenField = new HiddenField<Integer>(LASTCLICKEDSTARINDEX, new Model(defaultShinedStarIndex));
        // Needed so the cancel link's Ajax target can re-render the hidden field.
        hiddenField.setOutputMarkupId(true);

        ratingContainer.add(hiddenField);
        ratingContainer.add(new CancelBox());
        // The loop runs starCount times, with iterations 0 to starCount - 1.
        ratingContainer.add(new RatingBar(new Model(starCount)));
        // The id is forced to the generated markupId, which the renderHead script and each star's
        // reset script select.
        ratingContainer.add(new SimpleAttributeModifier("id", markupId));
        ratingContainer.setOutputMarkupId(true);

        add(ratingContainer);
        add(CSS);
    }

    private int shineTillStar() {
        return (int) Math.floor(defaultRating.doubleValue() / starValue);
    }

    @Override
    public void renderHead(final HtmlHeaderContainer container) {

        super.renderHead(container);

        // Produces, for example, "$('#rtg_42').rating()".
        String javascript = new StringBuilder().append("$('#").append(markupId).append("').rating()").toString();

        // jQuery is referenced before the plugin script that depends on it.
        container.getHeaderResponse().renderJavascriptReference(JS_JQUERY);
        container.getHeaderResponse().renderJavascriptReference(JS_RATING);

        container.getHeaderResponse().renderOnDomReadyJavascript(javascript);
    }

    @Override
    protected void onRemove() {

        // The id is released so a later panel may reuse it.
        UnqIdGenerator.leave(markupId);

        super.onRemove();
    }

    /**
     * The static id set is shared by every panel in the JVM. The fixed seed makes the Random
     * produce the same sequence after each start, and the set keeps two live panels from getting
     * the same number.
     */
    private static class UnqIdGenerator {
        private static final String SEPARATOR = "_";
        private static final String PREFIX_MARKUPID = "rtg";
        private static final Random generator = new Random(9999);

        public static final Set<Integer> usedMarkupIds = new HashSet<Integer>();

        /**
         * On a collision, generate calls itself again to draw the next random int.
         */
        private static final String generate() {
            int seed = generator.nextInt();
            if (!usedMarkupIds.contains(seed)) {
                usedMarkupIds.add(seed);
                return new StringBuilder(PREFIX_MARKUPID).append(SEPARATOR).append(seed).toString();
            } else {
                return generate();
            }
        }

        public static void leave(String markupId) {
            // Takes the text after the first separator and parses it, so "rtg_-42" removes -42.
            usedMarkupIds.remove(Integer.valueOf(markupId.split(SEPARATOR)[1]));
        }
    }

    // Localize Inner Classes

    private class CancelBox extends WebMarkupContainer {

        private static final long serialVersionUID = 1L;

        public CancelBox() {
            super("cancelbox");
            add(new CancelButton());
        }

        @ Override
        public boolean isVisible() {

            // Evaluated on each render, so only the enableCancel value set at construction
            // matters.
            return enableCancel;
        }

        private class CancelButton extends AjaxFallbackLink {

            private static final long serialVersionUID = 1L;

            public CancelButton() {
                super("cancellink");
                add(new CancelImage());
            }

            private class CancelImage extends WebMarkupContainer {

                private static final long serialVersionUID = 1L;

                public CancelImage() {
                    super("cancel");
                }

                @Override
                protected void onComponentTag(ComponentTag tag) {
                    super.onComponentTag(tag);
                    tag.put("src", getRequestCycle().urlFor(IMG_CANCEL));
                }
            }

            /**
             * target is null when the link works through its non-Ajax fallback. The totals are
             * reset, and the hidden field gets a new model holding the default index.
             */
            public void onClick(AjaxRequestTarget target) {
                userVoteValue = 0;
                userVoteCount = 0;

                hiddenField.setDefaultModel(new Model(defaultShinedStarIndex));
                if (target != null) {
                    target.addComponent(hiddenField);
                }
                onCancel();
            }
        }
    }

    private class RatingBar extends Loop {

        private static final long serialVersionUID = 3529536271678723826L;

        public RatingBar(IModel<Integer> model) {
            super(RATING_STARS, model);
        }

        @Override
        protected void populateItem(Loop.LoopItem loopItem) {
            // Each star's model holds its 0-based iteration, which the star reads as its position.
            loopItem.add(new Star(new Model(loopItem.getIteration())));

            loopItem.setOutputMarkupId(true);
        }

        // Star clicking action

        private class Star extends AjaxFallbackLink<Integer> {

            private static final long serialVersionUID = 1L;

            private String jsMethodCaller;

            public Star(IModel<Integer> model) {
                super(RATING_STARLINK, model);

                // Built once with the 1-based star number; the third star (iteration 2) on panel
                // rtg_5 yields "$('#rtg_5').rating('reset', 3);".
                jsMethodCaller = new StringBuilder("$('#").append(markupId).append("').rating('reset', ").append(model.getObject() + 1).append(");").toString();

                add(new StarImage(model));
            }

            private class StarImage extends WebMarkupContainer {

                private static final long serialVersionUID = 1L;

                public StarImage(IModel<Integer> model) {

                    super(RATING_STAR, model);

                    add(new SimpleAttributeModifier("src", getRequestCycle().urlFor(IMG_STAR)));
                }
            }

            public void onClick(AjaxRequestTarget target) {

                // Star is added directly to its LoopItem in populateItem, so the parent is that
                // item.
                Loop.LoopItem loopItem = (Loop.LoopItem) getParent();

                // Once userVoteCount reaches maxVote, further clicks are ignored; with maxVote 10
                // the eleventh click does nothing until a cancel resets the count.
                if (userVoteCount < maxVote) {
                    clickStar(loopItem, target);
                }
            }

            public void clickStar(Loop.LoopItem loopItem, AjaxRequestTarget target) {
                int curStarIndex = loopItem.getIteration();

                // After voted rearrange the value
                userVoteValue += (curStarIndex + 1) * starValue;
                // Increase count of votes given so far
                userVoteCount++;

                // call onVote method
                onVote((curStarIndex + 1) * starValue);

                // In the non-Ajax fallback there is no target, so no reset script is sent.
                if (target != null) {
                    target.appendJavascript(jsMethodCaller);
                }
            }

        }
    }
}
