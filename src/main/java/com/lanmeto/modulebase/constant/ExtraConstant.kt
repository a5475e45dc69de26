/*
 * Named string keys, grouped into nested classes named after screens and read as
 * ExtraConstant.Group.key through each group's companion object. The values are compile-time
 * constants, so they are inlined wherever they are used, and callers must be recompiled after a
 * value changes.
 */
package com.lanmeto.modulebase.constant

class ExtraConstant {

    class CommentActivity {
        companion object {
            const val commentDocidKey = "docid_comment"
            const val commentFilenameKey = "filename_comment"
        }
    }

    class InnerLinkActivity {
        companion object {
            const val bundleKey = "bundle"
            const val innerLinkKey = "innerLink"
            const val chooseShareKey = "chooseShare"
        }
    }

    class ShareActivity {
        companion object {
            const val fileKey = "file"
            const val linkInfoKey = "linkInfo"
            const val externalLinkInfoKey = "externalLinkInfo"
        }
    }

    class AttributeActivity {
        companion object {
            const val selectedKey = "selected"
            const val locationKey = "location"
        }
    }

    class LabelActivity {
        companion object {
            const val selectedListKey = "selectedList"
            const val tagsKey = "tags"
        }
    }
}
