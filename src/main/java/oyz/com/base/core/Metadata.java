package oyz.com.base.core;

/**
 * Immutable holder; any field may be null.
 */
public class Metadata {
    @SuppressWarnings("unused")
    public final String name;
    public final String description;
    public final String category;
    public final String tag;

    public Metadata(String name, String description, String category, String tag) {
        this.name = name;
        this.description = description;
        this.category = category;
        this.tag = tag;
    }

    /**
     * Unset fields stay null. Each build call returns a new Metadata with the current values.
     */
    public static class MetadataBuilder {
        private String name;
        private String description;
        private String category;
        private String tag;

        public MetadataBuilder() {

        }

        public Metadata build() {
            return new Metadata(name, description, category, tag);
        }

        @SuppressWarnings("unused")
        public void setDescription(String description) {
            this.description = description;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setCategory(String category) {
            this.category = category;
        }

        public void setTag(String tag) {
            this.tag = tag;
        }
    }
}
