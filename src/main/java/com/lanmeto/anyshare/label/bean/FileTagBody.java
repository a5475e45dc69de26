/*
 * Serializable data holder for a document's tag request, with a fluent builder that fills docid,
 * prefix, tag and tags. The fields unsettagnum, unsettags and suggestions have no builder setter,
 * so they stay at their defaults (0 or null) unless assigned directly.
 */
package com.lanmeto.anyshare.label.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class FileTagBody implements Serializable {

    public String docid;
    public String prefix;
    public String tag;
    public int unsettagnum;
    public ArrayList<String> tags;
    public ArrayList<String> unsettags;
    public ArrayList<String> suggestions;

    public static class FileTagBodyBuilder {

        private FileTagBody fileTagBody;

        public FileTagBodyBuilder() {
            this.fileTagBody = new FileTagBody();
        }

        public FileTagBodyBuilder withDocid(String docid) {
            this.fileTagBody.docid = docid;
            return this;
        }

        public FileTagBodyBuilder withPrefix(String prefix) {
            this.fileTagBody.prefix = prefix;
            return this;
        }

        public FileTagBodyBuilder withTag(String tag) {
            this.fileTagBody.tag = tag;
            return this;
        }

        public FileTagBodyBuilder withTags(ArrayList<String> tags) {
            this.fileTagBody.tags = tags;
            return this;
        }

        /**
         * Returns the one instance made in the constructor, so calling a with method after build
         * changes the object already returned.
         */
        public FileTagBody build() {
            return this.fileTagBody;
        }
    }
}
