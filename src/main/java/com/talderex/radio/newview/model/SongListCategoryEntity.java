/*
 * Song list categories, each with a title and its items grouped into nested lists.
 */
package com.talderex.radio.newview.model;

import java.util.List;

public class SongListCategoryEntity {
    public List<Category> data;

    public static class Category {
        public String title;
        /**
         * Two levels deep: lists.get(0).get(1) is the second item of the first group.
         */
        public List<List<CategoryItem>> lists;

        public static class CategoryItem {
            public String name;
            public String picture;
            public String url;
            public String id;
            public String desc;
        }
    }
}
