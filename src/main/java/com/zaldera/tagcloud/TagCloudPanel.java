package com.zaldera.tagcloud;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.wicket.Component;
import org.apache.wicket.Page;
import org.apache.wicket.behavior.HeaderContributor;
import org.apache.wicket.behavior.SimpleAttributeModifier;
import org.apache.wicket.markup.html.CSSPackageResource;
import org.apache.wicket.markup.html.basic.Label;
import org.apache.wicket.markup.html.link.BookmarkablePageLink;
import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.markup.repeater.AbstractRepeater;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;
import org.apache.wicket.util.collections.ReadOnlyIterator;
import org.mcavallo.opencloud.Cloud;
import org.mcavallo.opencloud.Tag;

/**
 * Tag cloud panel. Subclasses map each list element onto a TagItem in populate. The opencloud
 * Cloud supplies the tag order and weights.
 */
public abstract class TagCloudPanel extends Panel {

    private static final long serialVersionUID = 4768954129876874361L;

    public static enum FONT_SIZE_TYPE {
        EM("em"), PT("pt"), PX("px");

        private static DecimalFormatSymbols symbols;
        private static NumberFormat intFormatter;
        private static NumberFormat decFormatter;

        static {
            symbols = new DecimalFormatSymbols();
            // fixed ASCII separators regardless of the default locale
            symbols.setDecimalSeparator('.');
            symbols.setGroupingSeparator(',');
            // Both patterns have no grouping, and DecimalFormat rounds half-even. decFormatter
            // always uses '.' as the decimal separator.
            intFormatter = new DecimalFormat("0");
            decFormatter = new DecimalFormat("0.00", symbols);
        }

        private String name;

        private FONT_SIZE_TYPE(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }

        /**
         * Examples: EM with 1.5 gives "font-size: 1.50em;". PX with 12.5 gives "font-size: 12px;".
         */
        public String getFontStyle(double weight) {
            switch (this) {
                case EM:
                    return new StringBuilder("font-size: ").append(decFormatter.format(weight)).append("em;").toString();
                case PT:
                    return new StringBuilder("font-size: ").append(intFormatter.format(weight)).append("pt;").toString();
                case PX:
                    return new StringBuilder("font-size: ").append(intFormatter.format(weight)).append("px;").toString();
                default:
                    return new StringBuilder("font-size: ").append(decFormatter.format(weight)).append("em;").toString();
            }
        }
    }

    // Default CSS
    private HeaderContributor CSS = CSSPackageResource.getHeaderContribution(TagCloudPanel.class, "tagcloud.css");
    private List<Tag> tagList;
    private List<?> list;
    /**
     * Integer.MAX_VALUE means no limit.
     */
    private int viewSize = Integer.MAX_VALUE;
    /**
     * One Cloud per panel, cleared and refilled on every populate.
     */
    private Cloud cloud = new Cloud();
    private Cloud.Case tagCase;
    private Class<? extends Page> pageClass;

    private int baseFontSize;
    private double maxWeight;
    private double minWeight;
    private FONT_SIZE_TYPE sizeType = FONT_SIZE_TYPE.EM;

    /**
     * Constructor with repeated tags and link which will redirects clicking tag.
     * 
     * @param id - Wicket id which using in attached html
     * @param pageClass - Link for tag, tag name will be appended to URL
     * @param list - The list which populates TagItems
     * @param tagCase - Tag case
     */
    public TagCloudPanel(String id, Class<? extends Page> pageClass, List<?> list, Cloud.Case tagCase) {
        super(id);
        this.list = list;
        this.pageClass = pageClass;
        // Applies the case to the Cloud immediately.
        setTagCase(tagCase);
        add(new TagRepeater("tagitem"));
        add(CSS);
    }

    /**
     * Constructor with repeated tags and link which will redirects clicking tag.
     * 
     * @param id - Wicket id which using in attached html
     * @param pageClass - Link for tag, tag name will be appended to URL
     */
    public TagCloudPanel(String id, Class<? extends Page> pageClass) {
        super(id);
        // With no list, the repeater renders no tags.
        this.pageClass = pageClass;
        add(new TagRepeater("tagitem"));
        add(CSS);
    }

    /**
     * Implement the method which populates Tag items to the tag repeater
     * 
     * @param item
     */
    public abstract void populate(TagItem item);

    /**
     * Setters and Getters
     */
    public void setCSS(HeaderContributor css) {
        remove(CSS);
        this.CSS = css;
        add(css);
    }

    public TagCloudPanel setBaseFontSize(int baseFontSize) {
        // Negative sizes are clamped to 0.
        if (baseFontSize < 0) {
            baseFontSize = 0;
        }
        this.baseFontSize = baseFontSize;
        return this;
    }

    public FONT_SIZE_TYPE getSizeType() {
        return sizeType;
    }

    public TagCloudPanel setSizeType(FONT_SIZE_TYPE sizeType) {
        this.sizeType = sizeType;
        return this;
    }

    public int getBaseFontSize() {
        return baseFontSize;
    }

    public double getMaxWeight() {
        return maxWeight;
    }

    public TagCloudPanel setMaxWeight(double maxWeight) {
        // Forwarded to the Cloud right away. The weights read in onPopulate come from the Cloud.
        this.maxWeight = maxWeight;
        cloud.setMaxWeight(maxWeight);
        return this;
    }

    public double getMinWeight() {
        return minWeight;
    }

    public TagCloudPanel setMinWeight(double minWeight) {
        this.minWeight = minWeight;
        cloud.setMinWeight(minWeight);
        return this;
    }

    /**
     * If view size should be defined, this is used to limit view size.
     * 
     * Even if the tag repeater has more records, only view size records are
     * displayed. A negative size removes the limit.
     * 
     * @param size Number of records displayed
     * @return this panel
     */
    public final TagCloudPanel setViewSize(int size) {
        // A negative size means no limit. Zero shows no tags.
        viewSize = size;
        if (viewSize < 0)
            viewSize = Integer.MAX_VALUE;
        return this;
    }

    /**
     * Default Case property of Tag Cloud.
     * 
     * @param tagCase Capitalization of tags.
     * @return this panel
     */
    public final TagCloudPanel setTagCase(Cloud.Case tagCase) {
        this.tagCase = tagCase;
        cloud.setTagCase(this.tagCase);
        return this;
    }

    /**
     * Get View size of panel in terms how many tags displayed.
     * 
     * @return number of displayed tags
     */
    public final int getViewSize() {

        // Returns 0 before the first populate.
        if (tagList == null)
            return 0;

        // Example: viewSize 3 with 10 tags gives 3. viewSize 20 with 10 tags gives 10.
        if (viewSize != Integer.MAX_VALUE && viewSize <= this.tagList.size())
            return viewSize;
        else
            return this.tagList.size();
    }

    /**
     * Tag repeater which populates tags into panel.
     * 
     */
    private class TagRepeater extends AbstractRepeater {

        private static final long serialVersionUID = -3916473939446270389L;

        public TagRepeater(String id) {
            super(id);
        }

        /**
         * Builds tag items from the list and adds them in cloud order.
         */
        @ Override
        protected final void onPopulate() {
            // Drops the previous render's items and tags so they do not pile up across renders.
            removeAll();
            cloud.clear();
            if (list == null || list.isEmpty())
                return;

            int i = 0;

            for (Object o : list) {
                // Item ids are the list positions "0", "1" and so on. A non-Serializable element
                // throws ClassCastException.
                TagItem t = new TagItem(i++, new Model((Serializable) o));
                populate(t);
                // Every tag added is a WicketTag, which lets the cast below recover its TagItem.
                cloud.addTag(t.getTag());
            }

            tagList = cloud.tags();
            // Only the first getViewSize tags in Cloud order become children. The rest are never
            // added.
            for (Tag tag : tagList.subList(0, getViewSize())) {
                TagItem tagItem = ((WicketTag) tag).getTagItem();
                Label l = new Label("tag", new Model(tagItem.getTag().getName()));
                // Uses the Cloud-assigned weight, not the raw score, for the font size.
                l.add(new SimpleAttributeModifier("style", getSizeType().getFontStyle(tagItem.getTag().getWeight())));
                tagItem.add(l);
                add(tagItem);
            }
        }

        /**
         * Renders a single TagItem as child To change this please override
         * {@link #renderItem(TagItem)} method
         */
        @ Override
        protected final void renderChild(Component child) {
            renderItem((TagItem) child);
        }

        protected void renderItem(TagItem item) {
            item.render(getMarkupStream());
        }

        /**
         * @see org.apache.wicket.markup.repeater.AbstractRepeater#renderIterator()
         */
        @ Override
        protected Iterator<? extends Component> renderIterator() {

            // The size is fixed when the iterator is created.
            final int size = getViewSize();

            return new ReadOnlyIterator<Component>() {

                private int index = 0;
                private int counter = 0;

                public boolean hasNext() {

                    if (counter < size) {
                        return true;
                    } else
                        return false;
                }

                public Component next() {

                    // Ids follow list position, so visible items render in list order, not Cloud
                    // order.
                    String id = Integer.toString(index);
                    Component component = get(id);
                    index++;

                    // Ids of tags left out by the view size are absent and skipped. The loop ends
                    // after size components are returned.
                    if (component == null && hasNext()) {
                        return next();
                    }

                    counter++;
                    return component;
                }
            };
        }
    }

    /**
     * Tag Implementation for Wicket, It has a reverse connection to TagItem
     * 
     */
    public static final class WicketTag extends Tag {

        private static final long serialVersionUID = 1L;

        private TagItem tagItem;

        public TagItem getTagItem() {
            return tagItem;
        }

        public void setTagItem(TagItem tagItem) {
            this.tagItem = tagItem;
        }
    }

    /**
     * Represents each tag as a bookmarkable link in the page.
     * 
     */
    public final class TagItem<T extends Serializable> extends BookmarkablePageLink<T> {

        private static final long serialVersionUID = -2100893533856404174L;

        private WicketTag tag;

        public TagItem(int index, IModel<T> model) {
            super(Integer.toString(index), pageClass);
            setModel(model);
            tag = new WicketTag();
            tag.setTagItem(this);
        }

        public void setDate(Date date) {
            tag.setDate(date);
        }

        public void setLink(String link) {
            tag.setLink(link);
        }

        public void setName(String name) {
            tag.setName(name);
        }

        public void setNormScore(double normScore) {
            tag.setNormScore(normScore);
        }

        public void setScore(double score) {
            tag.setScore(score);
        }

        public void setWeight(double weight) {
            tag.setWeight(weight);
        }

        public void setTag(WicketTag tag) {
            this.tag = tag;
        }

        public WicketTag getTag() {
            return tag;
        }

        /**
         * Adds tag name parameter to URL
         */
        @ Override
        protected CharSequence getURL() {
            // Example: the name "Hibernate" sets tag=hibernate. toLowerCase follows the default
            // locale.
            setParameter("tag", tag.getName().toLowerCase());
            return super.getURL();
        }
    }
}
