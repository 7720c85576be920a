/*
 * Holds one page of collected items as plain serializable state: a total count, previous and next
 * strings, and a list of result entries, each of which may carry a SectionInfo. Nothing is
 * computed here. Values go in through setters and come back unchanged through getters, so the
 * meaning of count, previous and next depends entirely on whoever fills the object.
 */
package com.ralrano.modules;

import java.io.Serializable;
import java.util.List;

public class SBCollectEntity implements Serializable {

    /**
     * Fixed serial version. Changing it makes streams written with the old value fail to
     * deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = 7035517613045209242L;

    private int count;
    private String previous;
    private String next;
    /**
     * Null until setResults is called. The list is stored by reference, not copied, so later
     * changes the caller makes to it show through getResults.
     */
    private List<CollectResults> results;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getPrevious() {
        return previous;
    }

    public void setPrevious(String previous) {
        this.previous = previous;
    }

    public String getNext() {
        return next;
    }

    public void setNext(String next) {
        this.next = next;
    }

    public List<CollectResults> getResults() {
        return results;
    }

    public void setResults(List<CollectResults> results) {
        this.results = results;
    }


    /**
     * This is a non-static inner class, so each instance is tied to an enclosing SBCollectEntity.
     * Creating one needs outer.new CollectResults(), and serializing one also writes out that
     * enclosing object.
     */
    public class CollectResults implements Serializable {
        private static final long serialVersionUID = 5148682345307769014L;
        private int id;
        private String name;
        /**
         * The underscored field names differ from the camel-case accessors, so field-based and
         * getter-based access expose different property names.
         */
        private int collect_num;
        private String big_cover;
        private boolean is_check;
        private int view_count;
        private SectionInfo section_info;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getCollectNum() {
            return collect_num;
        }

        public void setCollectNum(int collect_num) {
            this.collect_num = collect_num;
        }

        public String getName() {
            return name;
        }

        public void setName(String title) {
            this.name = title;
        }

        public String getBigCover() {
            return big_cover;
        }

        public void setBigCover(String big_cover) {
            this.big_cover = big_cover;
        }

        public boolean getIsCheck() {
            return is_check;
        }

        public void setIsCheck(boolean is_check) {
            this.is_check = is_check;
        }

        public SectionInfo getSectionInfo() {
            return section_info;
        }

        public void setSectionInfo(SectionInfo section_info) {
            this.section_info = section_info;
        }

        public int getViewCount() {
            return view_count;
        }

        public void setViewCount(int view_count) {
            this.view_count = view_count;
        }
    }

    /**
     * Also non-static, so it follows the same enclosing-instance rule as CollectResults.
     */
    public class SectionInfo implements Serializable {

        private static final long serialVersionUID = 527310871620811700L;
        private int last_id;
        private int last_order;
        private int all_ratio;
        private int last_ratio;

        public int getLast_id() {
            return last_id;
        }

        public void setLast_id(int last_id) {
            this.last_id = last_id;
        }

        public int getLast_order() {
            return last_order;
        }

        public void setLast_order(int last_order) {
            this.last_order = last_order;
        }

        public int getAll_ratio() {
            return all_ratio;
        }

        public void setAll_ratio(int all_ratio) {
            this.all_ratio = all_ratio;
        }

        public int getLast_ratio() {
            return last_ratio;
        }

        public void setLast_ratio(int last_ratio) {
            this.last_ratio = last_ratio;
        }

    }
}
