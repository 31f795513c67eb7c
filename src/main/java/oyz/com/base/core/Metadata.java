/*
 * Immutable record of an item's id, name, date and preview strings. MetadataBuilder collects them
 * through setters, and any field left unset is null in the built Metadata.
 */
package oyz.com.base.core;

public class Metadata {
    @SuppressWarnings("unused")
    public final String id;
    public final String name;
    public final String date;
    public final String preview;

    public Metadata(String id, String name, String date, String preview) {
        this.id = id;
        this.name = name;
        this.date = date;
        this.preview = preview;
    }

    public static class MetadataBuilder {
        private String id;
        private String name;
        private String date;
        private String preview;

        public MetadataBuilder() {

        }

        /**
         * Each call returns a new Metadata from the builder's current values, so one builder can
         * build several.
         */
        public Metadata build() {
            return new Metadata(id, name, date, preview);
        }

        @SuppressWarnings("unused")
        public void setName(String name) {
            this.name = name;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public void setPreview(String preview) {
            this.preview = preview;
        }
    }
}
